/*
 * Sends one POST request with a string body and reports the outcome to a callback Handler as an
 * SJNetMessage. run, which mTask wraps, calls handleNetRequest only when the SDK context is set.
 * That method makes up to three attempts, fetching a client again from SJHttpClientHelper before
 * each retry, and reads the body into memory for HTTP 200 or 206. handleSuccessEvent and
 * handleErrorEvent package the result and post it to mCbkHandler, tagged with this object's
 * hashCode so the receiver can match it to the request. The URL, body and callback Handler must be
 * set before run.
 */
package com.mirorix.sj.net;

import android.os.Handler;
import android.os.Message;

import com.mirorix.sj.platform.SJSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.FutureTask;

import nine.sky.wzol.net.KTCSBaseBean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class SJASIHttpRequest implements Runnable {

    private String mUrl;
    private String mRequestData;
    /**
     * Not read in this class; SJHttpImpl reads it back and passes it to the listener with the
     * result.
     */
    private int mRequestTag;
    /**
     * Wraps run with a null result; handleNetRequest cancels it after the third failed attempt.
     */
    private FutureTask<Object> mTask = new FutureTask<Object>(this, null);
    /**
     * When null, both result methods return without sending anything.
     */
    private Handler mCbkHandler;

    private SJLogUtil mLogger = SJLogUtil.getLogger(SJASIHttpRequest.class
            .getName());
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
     * constructing the request; that thread must have a Looper or construction throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };


    /**
     * @Title: handleErrorEvent
     * @Description: 处理请求失败事件
     * @param responseMsg
     * @param responseCode
     * @return void
     */
    private void handleErrorEvent(String responseMsg, int responseCode) {
        // Both result code fields carry the code as text, so -1 becomes "-1", and the message is
        // copied into both result and content. The request id is this object's hashCode, the same
        // value sendRequest returns to its callers.
        if (mCbkHandler != null) {
            SJNetMessage netMsg = new SJNetMessage();
            KTCSBaseBean baseBean = new KTCSBaseBean();
            baseBean.setMsg_code(responseCode + "");
            baseBean.setMsg_result(responseMsg);
            baseBean.setMsg_content(responseMsg);

            netMsg.setmMessageType(SJNetMessage.CLNetMessageType.NetFailure);
            netMsg.setmResult(baseBean);
            netMsg.setmResultcode(responseCode + "");
            netMsg.setmResultmsg(responseMsg);
            netMsg.setmRequestId(this.hashCode());

            Message msg = new Message();
            msg.obj = netMsg;
            mCbkHandler.sendMessage(msg);
        }
    }

    private void handleNetRequest() {

        HttpClient httpClient = SJHttpClientHelper.getHttpClient();

        // Defaults reported when no response ever arrives: an empty message and code -1.
        String respMsg = "";
        int respCode = -1;
        HttpResponse resp = null;

        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            HttpPost httpPostRequest = SJHttpClientHelper
                    .getHttpPostRequest(this.mUrl);
            mLogger.v("reqUrl===" + mUrl);

            // The body is encoded as UTF-8 whether it holds form parameters or JSON text.
            StringEntity stringEntity = new StringEntity(this.mRequestData,
                    "UTF-8");
            httpPostRequest.setEntity(stringEntity);

            // 请求失败时换新的客户端重试，最多三次
            try {
                resp = httpClient.execute(httpPostRequest);
                respMsg = resp.getStatusLine().getReasonPhrase();
                respCode = resp.getStatusLine().getStatusCode();
            } catch (Exception e1) {

                // Each retry reuses the same HttpPost and entity with a freshly fetched client.
                // After the third exception the caller gets code -1 with the message still empty,
                // and mTask is marked cancelled before returning.
                httpClient = SJHttpClientHelper.getHttpClient();

                try {
                    resp = httpClient.execute(httpPostRequest);
                    respMsg = resp.getStatusLine().getReasonPhrase();
                    respCode = resp.getStatusLine().getStatusCode();
                } catch (Exception e2) {
                    httpClient = SJHttpClientHelper.getHttpClient();
                    try {
                        resp = httpClient.execute(httpPostRequest);
                        respMsg = resp.getStatusLine().getReasonPhrase();
                        respCode = resp.getStatusLine().getStatusCode();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        handleErrorEvent(respMsg, -1);
                        this.mTask.cancel(true);
                        return;
                    }

                }

            }
            mLogger.v("resp=========:respcode_" + respCode + "&respMsg_"
                    + respMsg);

            baos = new ByteArrayOutputStream();

            if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {// 优化判断，ok或者断点续传，先解到内存
                is = resp.getEntity().getContent();
                // The body is copied in 10 KB chunks until read returns -1.
                byte[] buffer = new byte[1024 * 10];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // 服务器返回成功
                byte[] result = baos.toByteArray();// 获取协议

                // A 200 or 206 with an empty body is still a failure carrying that HTTP code. Any
                // other status, such as 404 with reason "Not Found", fails with code 404 and that
                // phrase.
                if (result.length != 0) {
                    handleSuccessEvent(result);
                } else {
                    // 失败 FAIL
                    handleErrorEvent(respMsg, respCode);
                }
            }else{
                // 失败 FAIL
                handleErrorEvent(respMsg, respCode);
            }

            if (is != null) {
                is.close();
                is = null;
            }

            if (baos != null) {
                baos.close();
                baos = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure after a response arrived, such as a read error, reports the HTTP code
            // already obtained. A failure before that, such as building the entity, reports -1 and
            // an empty message.
            handleErrorEvent(respMsg, respCode);

        }
    }

    /**
     * @Title: handleSuccessEvent
     * @Description: 处理请求成功事件
     * @param result
     * @return void
     */
    private void handleSuccessEvent(byte[] result) {
        // The body is decoded as UTF-8 and stored only as msg_content. The result code is read
        // from a bean on which nothing else was set, so it carries no server value. Unlike the
        // error path, a decoding or sending exception is only printed, and no message reaches the
        // handler.
        if (mCbkHandler != null) {
            SJNetMessage netMsg = new SJNetMessage();
            try {
                String stringResult = new String(result, "UTF-8");
                KTCSBaseBean bean = new KTCSBaseBean();
                bean.setMsg_content(stringResult);

                netMsg.setmMessageType(SJNetMessage.CLNetMessageType.NetSuccess);
                netMsg.setmResult(bean);
                netMsg.setmResultcode(bean.getMsg_code());
                netMsg.setmResultmsg(bean.getMsg_content());
                netMsg.setmRequestId(this.hashCode());

                Message msg = Message.obtain();
                msg.obj = netMsg;
                mCbkHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public Handler getmCbkHandler() {
        return mCbkHandler;
    }

    public String getmRequestData() {
        return mRequestData;
    }

    public int getmRequestTag() {
        return mRequestTag;
    }

    public FutureTask<Object> getmTask() {
        return mTask;
    }

    public String getmUrl() {
        return mUrl;
    }

    @Override
    public void run() {


        // Without an SDK context the request is never sent and no result message is posted, so the
        // listeners registered for it are not called.
        if (SJSDK.getInstance().getContext() != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
            handleNetRequest();
        }
    }

    public void setmCbkHandler(Handler mCbkHandler) {
        this.mCbkHandler = mCbkHandler;
    }

    public void setmRequestData(String mRequestData) {
        this.mRequestData = mRequestData;
    }

    public void setmRequestTag(int mRequestTag) {
        this.mRequestTag = mRequestTag;
    }

    /**
     * Replacing the task changes what getmTask returns and what handleNetRequest cancels on
     * failure.
     */
    public void setmTask(FutureTask<Object> mTask) {
        this.mTask = mTask;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

}
