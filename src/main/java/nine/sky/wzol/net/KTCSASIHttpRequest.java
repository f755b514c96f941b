/*
 * Sends one HTTP POST of a string body to a set URL and reports the outcome as an SJNetMessage to
 * a caller-supplied Android Handler. Callers set the URL, body and callback handler, then run the
 * object directly or through the FutureTask built in the constructor. handleNetRequest posts,
 * retries on transport failure, reads the body for status 200 or 206 and passes the bytes to
 * handleSuccessEvent; the other outcomes go through handleErrorEvent.
 */
package nine.sky.wzol.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.FutureTask;

import com.mirorix.sj.net.SJHttpClientHelper;
import com.mirorix.sj.net.SJLogUtil;
import com.mirorix.sj.net.SJNetMessage;

import nine.sky.wzol.WzolJni;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class KTCSASIHttpRequest implements Runnable {
	private String mUrl;
	private String mRequestData;
	private Handler mCbkHandler;
	private int mRequestTag;
	/**
	 * Wraps this runnable with a null result, so submitting it to an executor calls run(); the
	 * final failed retry cancels it with interruption.
	 */
	private FutureTask<Object> mTask;
	private SJLogUtil mLogger;
	public KTCSASIHttpRequest() {
		mTask = new FutureTask<Object>(this, null);
		mLogger = SJLogUtil.getLogger(KTCSASIHttpRequest.class.getName());
	}
	
	/**
	 * Reports a failure only when a callback handler is set; with none the error is dropped. The
	 * code is stored as text in both bean and message, so errcode -1 becomes "-1", and the message
	 * text fills both result and content.
	 */
	private void handleErrorEvent(String errmsg, int errcode) {
		if (mCbkHandler != null) {
			
			SJNetMessage netmsg = new SJNetMessage();		
			KTCSBaseBean resultBean = new KTCSBaseBean();
			resultBean.setMsg_code(errcode + "");
			resultBean.setMsg_result(errmsg);
			resultBean.setMsg_content(errmsg);
			netmsg.setmMessageType(SJNetMessage.CLNetMessageType.NetFailure);
			netmsg.setmResult(resultBean);
			netmsg.setmResultcode(errcode + "");
			netmsg.setmResultmsg(errmsg);
			// The request id is this object's identity hash, which lets the receiver tell
			// concurrent requests apart.
			netmsg.setmRequestId(hashCode());
			
			Message message = new Message();
			message.obj = netmsg;

			mCbkHandler.sendMessage(message);
		}
	}

	private void handleSuccessEvent(byte[] bytes) {

		String jsonStringone = null;

		if (mCbkHandler != null) {
			
			SJNetMessage netmsg = new SJNetMessage();		
			KTCSBaseBean resultBean ;

			 resultBean = new KTCSBaseBean();
			try {
				// Decodes with the platform default charset, and only msg_content is set, so
				// msg_code stays null and the message's result code is null on success.
				jsonStringone = new String(bytes);	
				mLogger.v("===resp AES==="+jsonStringone);
				resultBean =  new KTCSBaseBean();

				resultBean.setMsg_content(jsonStringone);
			} catch (Exception e) {
				e.printStackTrace();
			}

			netmsg.setmMessageType(SJNetMessage.CLNetMessageType.NetSuccess);
			netmsg.setmResult(resultBean);
			netmsg.setmResultcode(resultBean.getMsg_code());
			netmsg.setmResultmsg(resultBean.getMsg_content());
			netmsg.setmRequestId(hashCode());
			
			Message message = Message.obtain();
			message.obj = netmsg;
			mCbkHandler.sendMessage(message);
		}
	}

	/**
	 * Created during construction, so the constructing thread needs a Looper, as the no-argument
	 * Handler constructor requires.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};

	private void handleNetRequest() {
		// Defaults reported when no response is obtained: code -1 and an empty reason phrase, as
		// in the error sent after the third failed attempt.
		int statusCode = -1;
		String statusErrMsg = "";
		HttpClient httpClient = SJHttpClientHelper.getHttpClient();
		InputStream content = null;
		ByteArrayOutputStream bos = null;
		HttpPost hpr_HttpPostRequest = null;
		HttpResponse httpResponse = null;
		try {
			hpr_HttpPostRequest = SJHttpClientHelper
					.getHttpPostRequest(mUrl);
			mLogger.v("reqUrl==="+mUrl);
			// The body string is encoded as UTF-8 for the POST entity.
			StringEntity httpbody = new StringEntity(mRequestData,
					"UTF-8");
			hpr_HttpPostRequest.setEntity(httpbody);
			try{
				httpResponse = httpClient.execute(hpr_HttpPostRequest);
				statusErrMsg = httpResponse.getStatusLine().getReasonPhrase();
				statusCode = httpResponse.getStatusLine().getStatusCode();
			}catch(Exception eas){
				// retry up to two more times with a fresh client
				httpClient = SJHttpClientHelper.getHttpClient();
				try{
				httpResponse = httpClient.execute(hpr_HttpPostRequest);
				}catch(Exception eas2){
					httpClient = SJHttpClientHelper.getHttpClient();
					try {
						httpResponse = httpClient.execute(hpr_HttpPostRequest);
					} catch (Exception eas3) {
						eas3.printStackTrace();
						handleErrorEvent(statusErrMsg, -1);
						mTask.cancel(true);
						return;
					}
				}
				statusErrMsg = httpResponse.getStatusLine().getReasonPhrase();
				statusCode = httpResponse.getStatusLine().getStatusCode();
			}
			mLogger.v("resp=========:" + "respcode_"
					+ statusCode + "&respMsg_" + statusErrMsg);
			bos = new ByteArrayOutputStream();
			if ((statusCode == HttpURLConnection.HTTP_OK)
					|| (statusCode == HttpURLConnection.HTTP_PARTIAL)) {
				content = httpResponse.getEntity().getContent();
				// Copies the body in 10240-byte chunks until read returns -1, so the whole body is
				// gathered in memory before the callback.
				byte[] tmpData = new byte[1024 * 10];
				int len = 0;
				while ((len = content.read(tmpData)) != -1) {
					bos.write(tmpData, 0/* offset */, len);
				}
				// read response bytes
				byte[] bytes = bos.toByteArray();
				if (bytes.length != -1) {
					handleSuccessEvent(bytes);
				} else {
					handleErrorEvent(statusErrMsg, statusCode);
				}
			} else {
				// Any other status, for example 404, is reported with that code and the server's
				// reason phrase.
				handleErrorEvent(statusErrMsg, statusCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleErrorEvent(statusErrMsg, statusCode);
		} finally {
			// Closes the body stream and buffer on every path, including the early return after
			// the retries fail.
			try {
				if (content != null) {
					content.close();
					content = null;
				}
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (IOException e) {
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

	/**
	 * Does nothing, and sends no callback, when WzolJni.getAct() returns null; otherwise it posts
	 * to the internal handler and then runs the whole request on the current thread.
	 */
	public void run() {
		if (WzolJni.getAct() != null) {
			boolean isAvailable = false;
			Message msg = Message.obtain();
			if (isAvailable) {
				msg.what = 2;
			} else{
				msg.what = 1;
			}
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

	public void setmTask(FutureTask<Object> mTask) {
		this.mTask = mTask;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
