/*
 * Simulates a channel SDK. init stores the host activity and registers lifecycle callbacks; login
 * and pay show dialogs built on that activity and, once confirmed, verify through SJVerify on a
 * background thread before reporting numeric result codes to SJSDK. Calls must come in the order
 * init, login, pay, because login runs only after the inited flag is set and pay only after the
 * logined flag is set. Each step also records a Testbean flag, and pay and submitExtraData keep
 * display text for the test log screen.
 */
package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirorix.sj.bean.PayParams;
import com.mirorix.sj.bean.UserExtraData;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.verify.SJVerify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo channel implementation kept as a process-wide singleton. Its Testbean flags are read later
 * by DrameviaTestLog to show which calls have happened.
 */
public class SimpleDefaultSDK {

	/**
	 * Created lazily by getInstance and never reset, so the bean and the stored strings last as
	 * long as the process.
	 */
	private static SimpleDefaultSDK	instance	= null;

	private SimpleDefaultSDK() {
		// 私有构造保证单例模式
	}

	/**
	 * Host activity passed to init. Every dialog and the logout view removal use it, so it stays
	 * null until init has run.
	 */
	private Activity	context		= null;

	Testbean			bean		= new Testbean();

	/**
	 * Raw reply of the latest login verification, written from the background thread in loggingIn.
	 */
	String				loginresult	= "";
	String				payStr;
	String				subStr;

	/**
	 * Builds login JSON from one user id. For example, userId "42" gives userID "42", sdkUserID
	 * "sj_42", token "42" and the given extension. A failing put is only printed, and the partly
	 * filled object is still returned.
	 */
	private String encodeLoginResult(
			String userId, String extension) {
		JSONObject result = new JSONObject();
		try {
			result.put("userID", userId);
			result.put("sdkUserID", "sj_"+userId);
			result.put("token", userId);
			result.put("extension", extension);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized SimpleDefaultSDK getInstance() {
		if ( instance == null ) {
			instance = new SimpleDefaultSDK();
		}
		return instance;
	}



	private void tip(String msg) {
		Toast.makeText(SJSDK.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
	}



	public Testbean getBean() {
		return bean;
	}

	public String getPayStr() {
		return payStr;
	}

	public String getSubStr() {
		return subStr;
	}

	/**
	 *	初始化
	 */
	public void init(Activity context) {
		this.context = context;

		// 如果使用活动全局回调接口，初始化接口中必须设置该回调
		bean.setOnCreate(true);

		// 活动全局回调，这里仅仅当做演示，并没有处理真实业务逻辑
		SJSDK.getInstance().setActivityCallback(new IActivityCallback() {
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { bean.setOnActivityResult(true); }
			@Override public void onBackPressed() { bean.setOnBackPressed(true); }
			@Override public void onConfigurationChanged(Configuration newConfig) { bean.setOnConfigurationChanged(true); }
			// Left empty; the onCreate flag is set directly in init instead.
			@Override public void onCreate() { }
			@Override public void onDestroy() {	bean.setOnDestroy(true); }
			@Override public void onNewIntent(Intent intent) { bean.setOnNewIntent(true); }
			@Override public void onPause() { bean.setOnPause(true); }
			@Override public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { bean.setOnRequestPermissionResult(true); }
			@Override public void onRestart() { bean.setOnRestart(true); }
			@Override public void onResume() { bean.setOnResume(true); }
			@Override public void onStart() { bean.setOnStart(true); }
			@Override public void onStop() { bean.setOnStop(true); }
		});
		tip("初始化成功！");
		SJSDK.getInstance().onInitResult(1, "init success");
		// Set last, after the init result is reported, so login proceeds only once this whole
		// method has run.
		bean.setInited(true);
	}

	/**
	 * 登录
	 */
	public void login() {
		if ( bean.isInited() ) {
			// Set as soon as the dialog is shown, before any credentials are checked, so pay is
			// allowed even if the user cancels or verification fails.
			bean.setLogined(true);

			View content = View.inflate(context, ResourceHelper.getLayoutId(context, "sj_dialog_login"), null);
			final EditText username = content.findViewById(ResourceHelper.getId(context, "sj_username"));
			final EditText password = content.findViewById(ResourceHelper.getId(context, "sj_password"));

			AlertDialog.Builder loginAlert = new AlertDialog.Builder(context);
			loginAlert.setView(content);
			loginAlert.setTitle(ResourceHelper.getStringId(context, "sj_loginAlert_title"));
			loginAlert.setPositiveButton(ResourceHelper.getStringId(context, "sj_loginAlert_num1"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("SJSDK","username="+username.getText().toString());
					// Verification runs off the UI thread; this handler only passes the two
					// entered texts on.
					loggingIn(username.getText().toString(), password.getText().toString());
				}
			});
			loginAlert.setNegativeButton(ResourceHelper.getStringId(context, "sj_loginAlert_num2"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling reports login code 5.
					SJSDK.getInstance().onLoginResult(5 , "取消登陆回调");
				}
			});
			loginAlert.show();

		} else {
			tip("初始化未成功，请检查是否初始化接口是否接入");
		}
	}




	/**
	 * Runs the verification off the UI thread. Login code 3 is reported when state is 1, and code
	 * 4 for any other state, a null reply or one that is not JSON with a state.
	 */
	protected void loggingIn(final String username, final String password) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// 模拟登陆
				loginresult = SJVerify.authSimpleLogin(username,password);
				// Example: a reply {"state":1,"data":{...}} reports code 3 with the data object as
				// text. A reply {"state":0} reports code 4 with "state =0". A reply with state 1
				// but no data fails in getJSONObject before code 3 is sent, and ends in the catch
				// with code 4.
				if(loginresult!=null){
					try {
						JSONObject json = new JSONObject(loginresult);
						int state = json.getInt("state");
						if (state == 1){

							Log.i("SJSDK","JSONObject==========================================2");
							JSONObject jsonBody = json.getJSONObject("data");
							Log.i("SJSDK","jsonData====1=========="+jsonBody);
							// The login result callback is made on the worker thread; only the
							// drawing of the control view is moved to the UI thread through the
							// SJSDK context activity.
							SJSDK.getInstance().onLoginResult(3,jsonBody.toString());

							// 绘制控制栏
							SJSDK.getInstance().getContext().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyWindowManager.getInstance().createNormalView(SJSDK.getInstance().getApplication());

								}
							});
						}else {
							Log.d("SJSDK", "auth failed. the state is " + state);
							SJSDK.getInstance().onLoginResult(4,"login fail ,state ="+state);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SJSDK.getInstance().onLoginResult(4,"login fail ");
					}

				}else {
					SJSDK.getInstance().onLoginResult(4,"login fail ");
				}
			}
		});

	}

	/**
	 * 退出
	 */
	public void logout() {
		SJSDK.getInstance().onLogout(10);
		// Removes the floating view that was added after a successful login.
		MyWindowManager.getInstance().removeNormalView(context);
		bean.setLogouted(true);
	}

	/**
	 * 切换登录
	 */
	public void switchLogin() {
		// The flag is set first. logout then reports code 10, and login reopens the dialog, which
		// again depends on the inited flag.
		bean.setIsswitchLogined(true);

		logout();
		login();
	}

	/**
	 * 发起支付
	 */
	public void pay(final PayParams param) {
		if ( bean.isLogined() ) {
			bean.setPayed(true);
			// payStr is stored in the same call that sets the payed flag, so DrameviaTestLog can read
			// it whenever that flag is true.
			setPayStr(param.toString());
			AlertDialog.Builder payAlert = new AlertDialog.Builder(context);
			payAlert.setMessage(payStr);
			payAlert.setTitle(ResourceHelper.getStringId(context, "sj_payAlert_title"));
			payAlert.setPositiveButton(ResourceHelper.getStringId(context, "sj_payAlert_success"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The price is turned into a string by concatenation before it is verified.
					paying(param.getOrderID(), param.getPrice()+"");
				}
			});
			payAlert.setNegativeButton(ResourceHelper.getStringId(context, "sj_payAlert_cancal"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling reports pay code 14.
					SJSDK.getInstance().onPayResult(14, "Pay cancal!");
				}
			});
			payAlert.show();

		} else {
			tip("支付前请先登录");
		}

	}

	/**
	 * Only a msg_code of 200 counts as success. A null reply, or one that is not JSON or lacks
	 * msg_code, reports code 15.
	 */
	protected void paying(final String orderid, final String money) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				String payResult = SJVerify.authSimplePay(orderid, money);
				if(payResult!=null){

					try {
						JSONObject json = new JSONObject(payResult);

						int msg_code = json.getInt("msg_code");
						// optString gives an empty string when msg_content is absent, so only a
						// missing or non-integer msg_code ends in the catch.
						String msg_content = json.optString("msg_content");
						if (msg_code == 200){

							// Success is reported twice: once as a general result and once as the
							// pay result, both with code 12.
							SJSDK.getInstance().onResult(12,"模拟支付成功");
							SJSDK.getInstance().onPayResult(12 , "Pay Success! msg_content="+msg_content);
						}else {
							// Any other msg_code, for example 500, reports code 13 together with
							// the content text.
							SJSDK.getInstance().onPayResult(13 , "Pay Fail! "+msg_content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
					}

				}else{
					SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
				}
			}
		});

	}

	public void setBean(Testbean bean) {
		// The lifecycle callbacks write through this field, so replacing the bean redirects them
		// too. A test log screen that is already open keeps the bean it read earlier.
		this.bean = bean;
	}

	public void setPayStr(String payStr) {
		this.payStr = payStr;
	}

	public void setSubStr(String subStr) {
		this.subStr = subStr;
	}

	/**
	 * 提交用户数据
	 */
	public void submitExtraData(UserExtraData data) {
		// The text is kept so DrameviaTestLog can show it once the submitted flag is set.
		setSubStr(data.toString());
		// The toast shows the text just stored, read back through getSubStr.
		tip("提交数据内容：" + getSubStr());
		bean.setIssubed(true);
	}

}
