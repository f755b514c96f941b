/*
 * Builds SJASIHttpRequest objects from form parameters or a JSON object, hands them to
 * SJHttpClientHelper, and routes each finished request back to its listener and callback.
 * sendRequest registers the request in two maps keyed by the request object and returns its
 * hashCode as the id. The inner HttpMsgHandler receives SJNetMessage results on the Looper it was
 * bound to. It finds the request whose hashCode equals the message's id, calls the SJNetListener,
 * passes a JSON string to the KTCSCallBackNet, and then drops both map entries.
 */
package com.mirorix.sj.net;

import android.os.Handler;
import android.os.Message;

import com.mirorix.sj.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import nine.sky.wzol.net.KTCSBaseBean;
import nine.sky.wzol.net.KTCSCallBackNet;

import org.json.JSONException;
import org.json.JSONObject;

public class SJHttpImpl implements SJHttpInterface {

    private SJLogUtil mLogger = SJLogUtil.getLogger(SJHttpImpl.class
            .getName());

    /**
     * Keys are the request objects themselves, and their hashCode is the id carried back in result
     * messages. The listener value is null for form-parameter requests.
     */
    private HashMap<SJASIHttpRequest, SJNetListener> mRequestQueue = new HashMap<SJASIHttpRequest, SJNetListener>(
            10);
    /**
     * Built with the no-argument constructor, so results are handled on the Looper of the thread
     * that constructs SJHttpImpl, which needs one.
     */
    private volatile Handler mHandler = new HttpMsgHandler();
    /**
     * Each outstanding request's callback, taken out when its result is handled.
     */
    private HashMap<SJASIHttpRequest, KTCSCallBackNet> mCallbacks = new HashMap<SJASIHttpRequest, KTCSCallBackNet>();

    private final class HttpMsgHandler extends Handler {

        /**
         * The listener gets the tag and the bean built by handleErrorEvent, then the callback gets
         * the JSON form. A message whose id matches no queued request is ignored, so a second
         * result for a request already handled does nothing.
         */
        private void doNetFailureResponse(SJNetMessage tmpMsg) {

            // 1、获取路由指向的Listener
            int reqId = tmpMsg.getmRequestId();
            Entry<SJASIHttpRequest, SJNetListener> findRequestListener = findRequestListenerById(reqId);
            if (findRequestListener != null) {
                // 获取请求Listener
                SJNetListener listener = findRequestListener.getValue();
                // 获取请求Tag
                int reqTag = findRequestListener.getKey().getmRequestTag();
                // 获取返回码
                String respCode = tmpMsg.getmResultcode();
                // 获取提示信息
                String respMsg = tmpMsg.getmResultmsg();

                // 获取返回协议数据体
                KTCSBaseBean responseBean = tmpMsg.getmResult();
                // 回调返回
                if (listener != null) {
                    listener.onNetResponseErr(reqTag, responseBean);
                }

                Log.i("SJSDK", "pay time8" + System.currentTimeMillis());
                mLogger.v("resp fail:reqTag_" + reqTag + "&code" + respCode
                        + "&msg_" + respMsg);
                // remove both fetches and clears the callback, so it fires at most once per
                // request.
                callBackData(tmpMsg, mCallbacks.remove(findRequestListener.getKey()));
                removeTask(findRequestListener.getKey());
            }
        }

        /**
         * Same sequence as the failure path but calls onNetResponse. For form-parameter requests
         * the listener is null, so only the KTCSCallBackNet hears the result.
         */
        private void doNetSuccessResponse(SJNetMessage tmpMsg) {
            // 1、获取路由指向的Listener
            int reqId = tmpMsg.getmRequestId();
            Entry<SJASIHttpRequest, SJNetListener> findRequestListener = findRequestListenerById(reqId);
            if (findRequestListener != null) {
                // 获取请求Listener
                SJNetListener listener = findRequestListener.getValue();
                // 获取请求Tag
                int reqTag = findRequestListener.getKey().getmRequestTag();
                // 获取返回码
                String respCode = tmpMsg.getmResultcode();
                // 获取提示信息
                String respMsg = tmpMsg.getmResultmsg();

                // 获取返回协议数据体
                KTCSBaseBean responseBean = tmpMsg.getmResult();

                // 回调返回

                if (listener != null) {
                    listener.onNetResponse(reqTag,responseBean);
                }

                mLogger.v("resp success:reqTag_" + reqTag + "&code" + respCode
                        + "&msg_" + respMsg);
                Log.i("SJSDK", "pay time7" + System.currentTimeMillis());
                callBackData(tmpMsg, mCallbacks.remove(findRequestListener.getKey()));
                removeTask(findRequestListener.getKey());
            }
        }

        @Override
        public void handleMessage(Message msg) {

            // The class must match exactly. Message types other than the two cases below are
            // dropped with no action.
            if (msg.obj.getClass().equals(SJNetMessage.class)) {
                SJNetMessage tmpMsg = (SJNetMessage) msg.obj;
                SJNetMessage.CLNetMessageType msgType = tmpMsg.getmMessageType();
                switch (msgType) {
                case NetSuccess:
                    doNetSuccessResponse(tmpMsg);
                    break;
                case NetFailure:
                    doNetFailureResponse(tmpMsg);
                    break;
                }
            }

        }

    }

    /**
     * @Title: addTaskToQueue
     * @Description: 添加任务在请求Listener一起放入，供管理使用
     * @param task
     * @param l
     * @param call
     * @return void
     */
    private void addTaskToQueue(SJASIHttpRequest task, SJNetListener l, KTCSCallBackNet call) {
        mRequestQueue.put(task, l);
        mCallbacks.put(task, call);
        SJHttpClientHelper.execute(task);// 通过这种方法把请求丢入网络控制线程
    }

    /**
     * Only non-empty fields are written. A request that failed all three attempts has code "-1"
     * with empty message and content, giving {"msg_code":"-1"}. On success the body text lands
     * under both msg_result and msg_content, because the success message uses it for both. The
     * string is passed even when it is just {}.
     */
    private void callBackData(SJNetMessage tmpMsg, KTCSCallBackNet callback) {
        if (callback != null && tmpMsg != null) {
            JSONObject jso = new JSONObject();
            try {
                String reqCode, reqMsg, reqError,reqToken;
                reqCode = tmpMsg.getmResultcode();
                reqMsg = tmpMsg.getmResultmsg();
                reqError = tmpMsg.getmResult().getMsg_content();
                reqToken = tmpMsg.getmResult().getMsg_token();
                if (reqCode != null && !reqCode.isEmpty()) {
                    jso.put("msg_code", reqCode);
                }
                if (reqMsg != null && !reqMsg.isEmpty()) {
                    jso.put("msg_result", reqMsg);
                }
                if (reqError != null && !reqError.isEmpty()) {
                    jso.put("msg_content", reqError);
                }
                if (reqToken != null && !reqToken.isEmpty()) {
                }
                callback.onNetResponse(jso.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts <code>parameters</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeParameters(Map<String, String> params) {
        // Keys and values are each URL-encoded as UTF-8 and joined in the map's iteration order.
        // For example, a="1 2" then b="x&y" gives "a=1+2&b=x%26y". An empty map gives an empty
        // array. Java requires UTF-8 support, so the RuntimeException wrap only satisfies the
        // checked exception.
        StringBuilder encodedParams = new StringBuilder();
        try {

            Iterator<Entry<String, String>> iterator = params.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();

                Log.d("SJSDK", "SJHttpImpl encodeParameters uee:"
                        + entry.toString());
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                if (iterator.hasNext()) {
                    encodedParams.append('&');
                }
            }
            Log.i(this.getClass().getName(), encodedParams.toString());

            return encodedParams.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + "UTF-8", uee);
        }
    }

    /**
     * Linear scan comparing the id with each key's hashCode. It returns the first match, or null,
     * which both handlers treat as an unknown request.
     */
    private Entry<SJASIHttpRequest, SJNetListener> findRequestListenerById(
            int requestId) {
        Entry<SJASIHttpRequest, SJNetListener> resultRequestListener = null;

        Set<Entry<SJASIHttpRequest, SJNetListener>> requestSet = mRequestQueue
                .entrySet();

        for (Entry<SJASIHttpRequest, SJNetListener> entry : requestSet) {
            if (requestId == entry.getKey().hashCode()) {
                resultRequestListener = entry;
                break;
            }

        }

        return resultRequestListener;
    }

    /**
     * @Title: removeTask
     * @Description: 移除任务
     * @param task
     * @return void
     */
    private void removeTask(SJASIHttpRequest task) {

        if (mRequestQueue.containsKey(task)) {
            mRequestQueue.remove(task);
        }
    }

    @Override
    public int sendRequest(String url, int reqTag, Map<String, String> params,
            KTCSCallBackNet call) {
        // The encoded text is plain ASCII, so decoding it with the default charset leaves it
        // unchanged.
        byte[] tmpParams = encodeParameters(params);
        String stringData = new String(tmpParams);

        SJASIHttpRequest request = new SJASIHttpRequest();
        request.setmUrl(url);
        request.setmRequestData(stringData);
        request.setmRequestTag(reqTag);
        request.setmCbkHandler(this.mHandler);
        // No SJNetListener for form requests; only the callback is told of the result.
        addTaskToQueue(request, null, call);
        // The returned id is the request's hashCode, the same value stamped on its result message.
        return request.hashCode();
    }

    @Override
    public int sendRequest(String url, int reqTag, JSONObject message, SJNetListener l,
            KTCSCallBackNet call) {
        // The JSON text is sent as the raw POST body, unlike the form-encoded overload.
        String jsonStr = message.toString();
        mLogger.v("req:jsonstr_" + jsonStr);
        Log.i("SJSDK", "pay time6" + System.currentTimeMillis());
        SJASIHttpRequest request = new SJASIHttpRequest();
        request.setmUrl(url);
        request.setmRequestData(jsonStr);
        request.setmRequestTag(reqTag);
        request.setmCbkHandler(mHandler);
        addTaskToQueue(request, l, call);
        return request.hashCode();
    }

}
