/*
 * Connects the game's activity to an account and payment layer reached through GHome, and passes
 * results back to native code through WzolJni. Activity lifecycle callbacks are relayed one-to-one
 * to GHome. Requests from the game side arrive through overridden methods such as loginMsg,
 * accountInfoMsg and switchAccountMsg, which post Messages to a Handler; the handler switches on
 * the Integer code in msg.obj, updates the cached role and zone fields, and then calls the SDK.
 * The login, account-change and switch callbacks store the credential fields, which
 * checkLoginInfo, doCheckLogin, loginStatisticsInfo and pay later read. Server-side verification
 * posts form data over HTTP and reports the outcome to native code as VERIFY_SUCCESS or
 * VERIFY_FAILED.
 */
package com.nornetia.sbkcq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.mirorix.sj.bean.PayParams;
import com.mirorix.sj.platform.SJSDK;
import com.nornetia.sbkcq.helper.GHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nine.sky.wzol.GameConfig;
import nine.sky.wzol.KTPushManager;
import nine.sky.wzol.WzolJni;
import com.mirorix.sj.net.SJNetManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends nine.sky.wzol.MainActivity {
    private static String TAG = "GHome";

    public static final int gameId = 12;
    public static final String loginKey = "YOUR_LOGIN_KEY";
    public static final String pid = "YOUR_PID";
    public static int serverId = 1;
    public static String userId="";
    public static String Sign="";
    public static int testId = 0;
    
    /**
     * Credentials from the most recent successful login, account-change or switch callback.
     * switchGameSDKAccount sets them to null until the switch callback fills them again.
     */
    private String ticket_id = "";
    private String GPlus_id = "";
    private String Channel_id = "";
    private String phoneNum = null;
    
    private String OrderMsg;
    /**
     * Message codes carried as an Integer in msg.obj and dispatched by the handler's switch. Two
     * codes must not share a value.
     */
    private static final int GAME_LOGIN_FIRST = 0x01;
    private static final int GAME_LOGIN = 0x02;
    private static final int VERIFY_SUCCESS = 0x03;
    private static final int VERIFY_FAILED = 0x04;
    private static final int do_exit = 0x05;
    private static final int do_exit_gameself = 0x06;
    private static final int ACCOUNT_INFO = 0x07;
    private static final int CREATE_ROLE_INFO = 0x08;
    private static final int GET_GAMEINFO = 0x09;
    private static final int ROLE_LEVEL_INFO = 0x0a;
    private static final int SWITCH_ACCOUNT = 0x0b;
    
    /**
     * Role and zone data cached from the most recent role-info message. The SDK submission,
     * statistics and payment methods read these fields instead of asking native code.
     */
    private int roleid = 0;
    private String rolename = "";
    private int rolelevel = 0;
    private String areaName = "";
    private int zoneid = 0;
    private String zonename = "";
    private int accountID = 0;
    /**
     * uid returned by the verification server, stored by doCheckLogin and doCheckLoginFirst.
     */
    private String struid = "";
    private String zoneNum = "";
    
    /**
     * Amount of the current purchase. pay writes it just before calling payGameSDK, which reads it
     * for the price and the description.
     */
    private float GPlus_money = 0;
    private ProgressDialog progressDialog;

    private ProcessCall call = new ProcessCall();

    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that constructs
     * the activity, which is the main thread. Every case below therefore runs there, in the order
     * its messages were posted.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message must carry an Integer in obj. A null obj throws NullPointerException
			// on unboxing, and any other type throws ClassCastException. Codes with no case are
			// ignored.
			switch((Integer)msg.obj) {
			case GAME_LOGIN_FIRST:
				doCheckLoginFirst();
				break;
			case GAME_LOGIN:
				loginGameSDK();
				break;
			// The uid and szCode keys are the ones doCheckLogin puts into its Bundle. A result of
			// 1 tells native code that verification passed.
			case VERIFY_SUCCESS: {
			    	Bundle params = msg.getData();
			    	String uid = params.getString("uid");
			    	String szCode = params.getString("szCode");
			    	//call java method to verify result
			    	WzolJni.loginCallback(1,uid, szCode);
				}
				break;
			case VERIFY_FAILED: {
					//call java method to verify result
			    	WzolJni.loginCallback(0, "", "");
				}
				break;
			case do_exit: {

					doGameSDKExit();

				}
				break;
			case do_exit_gameself: {
					WzolJni.doGameSelfExit();
				}
				break;
			// Only refreshes the cache and makes no SDK call. The next three cases read the same
			// eight Bundle keys, filled by the matching *Msg method further down.
			case ACCOUNT_INFO: {
				   Bundle params = msg.getData();
			       roleid = params.getInt("roleid");
			       rolename = params.getString("rolename");
			       rolelevel = params.getInt("rolelevel");
			       zoneid = params.getInt("zoneid");		       
			       zonename = params.getString("zonename");
			       zoneNum = params.getString("zonenum");
			       accountID = params.getInt("accountid");
			       areaName = params.getString("areaname");
				}
				break;
			case CREATE_ROLE_INFO: {
				   Bundle params = msg.getData();
			       roleid = params.getInt("roleid");
			       rolename = params.getString("rolename");
			       rolelevel = params.getInt("rolelevel");
			       zoneid = params.getInt("zoneid");		       
			       zonename = params.getString("zonename");
			       zoneNum = params.getString("zonenum");
			       accountID = params.getInt("accountid");
			       areaName = params.getString("areaname");
			       // Called after the fields are written, because it builds its data from them.
			       doGameSDKCreateNewRoleExtend();
				}
				break;
			case GET_GAMEINFO: {
				   Bundle params = msg.getData();
			       roleid = params.getInt("roleid");
			       rolename = params.getString("rolename");
			       rolelevel = params.getInt("rolelevel");
			       zoneid = params.getInt("zoneid");
			       zonename = params.getString("zonename");
			       zoneNum = params.getString("zonenum");
			       accountID = params.getInt("accountid");
			       areaName = params.getString("areaname");
			       // Order matters: the role data is submitted first, then the enter-game command,
			       // then the statistics request, which reads accountID and the credentials.
			       doGameSDKGameinfoExtend();
			       doGameSDKEnter();
			       loginStatisticsInfo();
				}
				break;
			case ROLE_LEVEL_INFO: {
				Bundle params = msg.getData();
			    roleid = params.getInt("roleid");
			    rolename = params.getString("rolename");
			    rolelevel = params.getInt("rolelevel");
			    zoneid = params.getInt("zoneid");
			    zonename = params.getString("zonename");
			    zoneNum = params.getString("zonenum");
			    accountID = params.getInt("accountid");
			    areaName = params.getString("areaname");
			    doGameSDKGameinfoExtend();
				}
				break;
			case SWITCH_ACCOUNT: {// change user
					switchGameSDKAccount();
				}
				break;
			default:
				break;
			}
		}

		
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The context is handed to GHome before initialization, so the singleton already holds
    	// this activity when initialize runs.
    	GHome.getInstance().setContext(this);
    	initializeGameSDK("");
        // The order id is a random UUID, the current milliseconds, and the first two characters of
        // a rounded-up random percentage. For example, Math.random() = 0.423 gives ceil(42.3) =
        // 43.0, so "43.0" is cut to "43". A value of 0.05 gives "5.0", which is cut to "5.".
        GPlusSDKConfigure.orderId = UUID.randomUUID().toString() + "-" + String.valueOf(System.currentTimeMillis()) + "-" + String.valueOf(Math.ceil(Math.random() * 100)).substring(0, 2) + "-Android";
        Log.v(TAG, "PushSdkApi Initialize");
        KTPushManager.getInstance().init(this,false);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	 newIntentGameSDK(intent);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	GHome.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	activityResultGameSDK(requestCode, resultCode, data);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	GHome.getInstance().reStart();
    	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	GHome.getInstance().configurationChanged();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	startGameSDK();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	resumeGameSDK();
    	// After the resume call, a pause-page extend command is sent. Its callback ignores the
    	// result.
    	doGameSDKPauseOrResume();
        KTPushManager.getInstance().pushStatistics(KTPushManager.KTPushStatisticsType.KTONRESUME);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	pauseGameSDK();
        KTPushManager.getInstance().pushStatistics(KTPushManager.KTPushStatisticsType.KTONPAUS);
    }

    @Override
    protected void onStop() {
    	super.onStop();
        stopGameSDK();
    }
    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        GHome.getInstance().saveInstanceState(outState);
    }

    /**
     * Set by onGameExit, so that onDestroy does not log out a second time after GHome.onGameExit
     * has already run.
     */
    private boolean m_bLogouted = false;
    @Override
    protected void onDestroy()
    {    	
    	super.onDestroy();
    	if(!m_bLogouted)
    	{
    		// reLogin is false here, so a successful logout during destroy does not start a new
    		// login.
    		logoutGameSDK(false);
    	}
    	destroyGameSDK();
    }
    @Override
    protected void onGameExit()
    {    	    
    	m_bLogouted = true;
    	GHome.getInstance().onGameExit();
    	finish();
    }
    
    private void initializeGameSDK(String appKey) {
    	// A single callback receives both the initialization result and later account events. The
    	// events are told apart only by the code value, and each code is tested separately.
    	GHome.getInstance().initialize(appKey, new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				if(code == Constants.ERROR_CODE_SUCCESS) {
					Log.i(TAG, "-------initializeGameSDK  code == Constants.ERROR_CODE_SUCCESS" );
					WzolJni.setSdkInited();
					WzolJni.setSDKInitSuccess();
				}
				
				if(code == Constants.ERROR_INIT_FAILED) {
					Log.i(TAG, "-------initializeGameSDK  code == Constants.ERROR_INIT_FAILED" );
					WzolJni.doSDKInitFailed();
					// The callback thread is not known here, so the dialog is posted to the UI
					// thread, which builds views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showSDKInitFailedMessageDlg();
						}
					});
				}
				
				
				if(code == Constants.EVENT_ACCOUNT_LOGOUT) {
					Log.i(TAG, "-------initializeGameSDK  code == Constants.EVENT_ACCOUNT_LOGOUT" );
					// reLogin true: if the logout succeeds, logoutImpl goes back to server
					// selection and starts loginGameSDK again.
					logoutGameSDK(true);
				}else if (code == Constants.EVENT_ACCOUNT_CHANGED) {
					Log.i(TAG, "-------initializeGameSDK  code == Constants.EVENT_ACCOUNT_CHANGED" );
					WzolJni.gotoSelectServer();
					// The new account's credentials come from the map keys userid, ticket and
					// channel. They replace the cached ones before the server list is reopened.
					GPlus_id = map.get("userid");
					ticket_id = map.get("ticket");
					Channel_id = map.get("channel");
					WzolJni.openServerList();
					WzolJni.loginSDKSucTX(GPlus_id, ticket_id, GameConfig.ETVT_HaoJie);
				}

				Log.i(TAG, "initialize_callBack_code_" + code + "_message_" + message);
			}
		});
	}
    
    private void loginGameSDK() {
    	// On success, the credentials are stored and the game is told login succeeded. A cancel
    	// opens a retry dialog. Any other failure calls loginGameSDK again at once, so it keeps
    	// retrying for as long as the SDK keeps failing.
    	GHome.getInstance().login(new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				if(code == Constants.ERROR_CODE_SUCCESS) {
					GPlus_id = map.get("userid");
					ticket_id = map.get("ticket");
					Channel_id = map.get("channel");
					Log.i(TAG, "-----loginGameSDK--openServerList()--beglin-------------------");
					WzolJni.openServerList();
					Log.i(TAG, "-----loginGameSDK--openServerList()--end-------------------");
			    	// The game type defaults to ETVT_DrameVia. A non-empty "gameType" config value
			    	// overrides it through Integer.parseInt, which throws NumberFormatException
			    	// inside this callback if the value is not a whole number.
			    	int gameType = GameConfig.ETVT_DrameVia;
			    	String strGameType = getJsonData("gameType");
			    	if(!strGameType.equals(""))
			    	{
			    		gameType = Integer.parseInt(strGameType);
			    	}
				    WzolJni.loginSDKSucTX(GPlus_id,ticket_id,gameType);
				    Log.i(TAG, "-----loginGameSDK--SUCCESS--1-------------------");
				    // The push alias is the SDK user id, so push targeting follows whichever
				    // account last logged in.
				    KTPushManager.getInstance().setAlias(GPlus_id);
				}
				else {
					if (code == Constants.ERROR_CODE_LOGIN_CANCEL) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCancelLoginMessageDlg();
							}
						});
						Log.i(TAG, "-----cancel-----------------------");
					}
					else {
						loginGameSDK();
					}
					Log.i(TAG, "loginGameSDK_code_" + code + "_message_" + message);
				}
			}
		});
    }
    
    private void destroyGameSDK() {
    	GHome.getInstance().destroy(this);
    }
    
    private void activityResultGameSDK(int requestCode, int resultCode, Intent data) {
    	GHome.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    private void newIntentGameSDK(Intent intent) {
    	GHome.getInstance().onNewIntent(intent);
    } 
    
    private void startGameSDK() {
    	GHome.getInstance().start();
    }
    
    private void resumeGameSDK() {
    	GHome.getInstance().resume();
    }
    
    private void doGameSDKPauseOrResume() {
    	GHome.getInstance().doExtend(IGHomeApi.EXTEND_COMMAND_91_PAUSE_PAGE, null, new Callback() {
			
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				
			}
		});
    }
    
    private void pauseGameSDK() {
    	GHome.getInstance().pause(); 
    }
    
    private void stopGameSDK() {
    	GHome.getInstance().stop();
    }
    
    @Override
    public void logoutGameSDK(final boolean reLogin) {
    	// The logout outcome and the reLogin choice are both passed to logoutImpl, which decides
    	// whether to log in again.
    	GHome.getInstance().logout(new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				logoutImpl(code,reLogin);
			}
		});
    }
    
    private void showGameSDKFloatIcon(boolean isShow, int position) {
    	Log.i(TAG, "showFloatIcon isshow:" + isShow + "position" + position);
    }
    
    private void payGameSDK(final String orderId, final String serverCode, final String productId, String extension) {
    	Log.i(TAG, "..................payGameSDK.................0");
    	Log.i(TAG, "orderId:" + orderId);
    	// The buy count, coin number, ratio 10 and empty VIP and guild fields are fixed. Only the
    	// order, product, price, role and server fields change between calls.
    	PayParams pay = new PayParams();
    	pay.setOrderID(orderId);
    	pay.setBuyNum(1);
    	pay.setCoinNum(100);
    	pay.setExtension(extension);
    	pay.setPrice(GPlus_money);
    	pay.setProductId(productId);
    	pay.setProductName(getJsonData("kt_pay_prop_name"));
    	// The cast applies before the multiplication, so the fraction is dropped first. For
    	// example, GPlus_money 6.5 gives 6 * 10 = 60, and the description becomes "60" followed by
    	// the product name.
    	pay.setProductDesc(((int)GPlus_money*10) + getJsonData("kt_pay_prop_name"));
    	pay.setAccountId(accountID + "");
    	// The role id and role name are read live from native code, while the role level and
    	// server fields come from the cached handler data.
    	pay.setRoleId(getRoleId() + "");
    	pay.setRoleLevel(getRoleLevel());
    	pay.setRoleName(getRoleName());
    	pay.setServerId(zoneid+"");
    	pay.setZoneId(WzolJni.getZoneId()+"");
    	pay.setServerName(zonename);
    	pay.setVip("");
    	pay.setRatio(10);
    	pay.setGuildID("");
    	pay.setSj_extension("");
    	
		// The payment result is only logged. Nothing is reported back to native code from here.
		GHome.getInstance().pay(pay,new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
			    if(code == Constants.ERROR_CODE_SUCCESS) {
			    	Log.i(TAG, "..................payGameSDK.................success");
			    }else {
			    	Log.i(TAG, "..................payGameSDK.................fail");
			    }
			}
		});
    	
    }
    
    private void switchGameSDKAccount() {

	// Clearing the credentials makes checkLoginInfo send GAME_LOGIN rather than verify old
	// credentials while the switch is pending, because TextUtils.isEmpty treats null as empty.
	GPlus_id = null;
	ticket_id = null;
	Channel_id = null;
	
	// Resets the shared server-list state on the native bridge before the SDK shows its switch UI.
	nine.sky.wzol.WzolJni._serverListStatus = 0;
	GHome.getInstance().switchAccount(new Callback() {
	    @Override
	    public void callback(int code, String message, Map<String, String> map) {
		onSwitchAccount(code,message,map);
	    }
	});
    }
    
    private void doGameSDKEnter() {
    	GHome.getInstance().doExtend(IGHomeApi.EXTEND_COMMAND_ENTER_GAME, null, new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				
			}
		});
    }
    
    private void doGameSDKGameinfoExtend() {
    	JSONObject jsonObject = new JSONObject();
		// Role id and level are sent as strings, while zoneId uses getServerCodeInt. A
		// JSONException is swallowed, so a partly filled object can still be submitted.
		try {
			jsonObject.put("roleId", String.valueOf(roleid));
			jsonObject.put("roleName", rolename);
			jsonObject.put("roleLevel", String.valueOf(rolelevel));
			jsonObject.put("zoneId", getServerCodeInt());
			jsonObject.put("zoneName", zonename);
		}catch (JSONException e) {
		}
		Map<String, String> params = new HashMap<String, String>();
		// The action name and the JSON string travel as two entries of the extend map under the
		// keys ucAction and data.
		params.put("ucAction", "loginGameRole");
		params.put("data", jsonObject.toString());
		GHome.getInstance().doExtend(IGHomeApi.EXTEND_COMMAND_SUBMIT_EXTEND_DATA, params, new Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> map) {
				
			}
		});
    }
    
    private void doGameSDKCreateNewRoleExtend() {
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("roleId", String.valueOf(roleid));
			jsonObject.put("roleName", rolename);
			jsonObject.put("roleLevel", String.valueOf(rolelevel));
			jsonObject.put("zoneId", getServerCodeInt());
			jsonObject.put("zoneName", zonename);
		}catch (JSONException e) {
		}
    }
    
    private void doGameSDKExit() {
    	GHome.getInstance().onGameExit();
    }
    
    @Override
    protected int doSdkBackKeyEvent() {
    	// The exit request is posted to the handler, so GHome.onGameExit runs on the handler's
    	// thread and not inside the key-event call.
    	sendMsg(handler, do_exit);
		return 1;
    }
    
    @Override
	protected int haveBackKeyEvent() {
		return 1;
	}
    
    protected int GameSelfExit() {
    	sendMsg(handler, do_exit_gameself);
		return 1;
	}
    

    
    /**
     * On success the shared isLogoutSuccess flag is set and the game returns to server selection,
     * and login restarts only when reLogin is true. On failure the flag is cleared and a toast is
     * shown, and the game state is left unchanged.
     */
    public void logoutImpl(int errorCode, boolean reLogin){
		if(errorCode == Constants.ERROR_CODE_SUCCESS){
			GPlusSDKConfigure.isLogoutSuccess = true;
			WzolJni.gotoSelectServer();
			if(reLogin) {
				loginGameSDK();
			}
		} else{
			GPlusSDKConfigure.isLogoutSuccess = false;
			Toast.makeText(this, "LogoutFail", Toast.LENGTH_LONG).show();
		}
    }
	
    
	protected void loginStatisticsInfo(){
		try{
			// The request target comes from the "StatisticsServer_Login" config key. Any exception
			// is printed and swallowed, so a statistics failure never interrupts the GET_GAMEINFO
			// sequence.
			String urlStr = getJsonData("StatisticsServer_Login");
			Log.i(TAG, "------------loginStatisticsInfo:urlStr:" + urlStr);
			Map<String,String>params = new HashMap<String, String>();
	        params.put("uid"    	, GPlus_id );
	        params.put("area"   	, getAreaCode());
	        params.put("server" 		, getServerCode());
	        params.put("account_id" 	, String.valueOf(accountID));
	        params.put("third_type"     , GHome.getInstance().getChannelCode());
	        params.put("phone"     		, "");
	        params.put("channel"		, "" + GPlusSDKConfigure.platformType);
	        // The signature is the MD5 of the server code, a fixed salt and the account id joined
	        // in that order. For example, server "3" and account 1001 give MD5("3" + salt +
	        // "1001").
	        String keyString = getServerCode() + "YOUR_SIGN_SALT" + String.valueOf(accountID);
	        String keySign = getMD5String(keyString);
	        params.put("sign", keySign);
			SJNetManager.getHttpConnect().sendRequest(urlStr ,111111, params, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public String getUserId_2() {
	// Returns null after a switch has started and before its callback has run.
	return GPlus_id;
    }

    public void doCheckLogin()
    {
    	// Reports the server code (passed as the area argument) to the SDK before verifying.
    	loginGameSDKArea(String.valueOf(getServerCode()));
    	try {
    		// The POST is synchronous: DefaultHttpClient.execute and EntityUtils.toString block
    		// the calling thread until the whole response body has been read.
    		String urlStr = getSdkPath() + "CheckUserLogin.php";
    		HttpPost httpPost = new HttpPost(urlStr);
    		Map<String,String>params = new HashMap<String, String>();
            params.put("area"   , getAreaCode());
            params.put("server" , getServerCode());
            params.put("uid"    , GPlus_id );
            params.put("third_type" , Channel_id );
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (params != null && !params.isEmpty()) {
                   for (Map.Entry<String, String> entry : params.entrySet()) {
                           pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                   }
            }
            // The form body is URL-encoded as UTF-8, so non-ASCII values such as channel codes
            // arrive intact.
            HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
	 	    Log.i(TAG, "..................result.................0");
	 	    Log.i(TAG, getAreaCode());
	 	    Log.i(TAG, getServerCode());
	 	    Log.i(TAG, GPlus_id);
 	        httpPost.setEntity(entity);
 	        Log.i(TAG, "..................result.................1");
 	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
 	        Log.i(TAG, "..................result.................2");
 	        String result = EntityUtils.toString(httpResponse.getEntity());
 	        Log.i(TAG, "..................result.................3");
 	        Log.i(TAG, result);
 	        // A reply that starts with "[code]" is treated as an error marker and is not parsed as
 	        // JSON.
 	        if(result.startsWith("[code]"))
 	        {
 	        	sendMsg(handler, VERIFY_FAILED);
 	        }
 	        else
 	        {
	 	        JSONObject jsonObj = new JSONObject(result);
	 	        Log.i(TAG, "..................result.................4");
	 	        Log.i(TAG, "..................result.................5");
	 	        // getString throws JSONException when "uid" or "code" is missing. The outer catch
	 	        // turns that into VERIFY_FAILED, just as it does for network errors.
	 	        String tmp_uid = jsonObj.getString("uid");
	 	        if(tmp_uid.equals("") || tmp_uid.length() == 0) {
                    sendMsg(handler, VERIFY_FAILED);
	 	        } else {
	 	        	struid = tmp_uid;
	 	        	String szCode = jsonObj.getString("code");
	 	        	Bundle params2 = new Bundle();
	 	        	params2.putString("uid", struid);
	 	        	params2.putString("szCode", szCode);
                    // The uid and server code are handed over in a Bundle, so the native login
                    // callback runs on the handler's thread and not on this one.
                    sendMsg(handler, VERIFY_SUCCESS, params2);
	 	        }
 	        }
     	} catch (Exception e) {
     		e.printStackTrace();
             sendMsg(handler, VERIFY_FAILED);
     	}
    }
    
    @Override
    protected String getSdkPath(){
		return getJsonData("sdkServerPath");
    }
    
    @Override
    protected String getServerListPath(){
		return getResString(RES_SERVERLIST_PATH);
    }
 
	@Override
	public void checkLoginInfo() {
		// Verification runs only when both the ticket and the user id are present. Otherwise the
		// handler starts a fresh SDK login.
		if(!TextUtils.isEmpty(ticket_id) && !TextUtils.isEmpty(GPlus_id)) {
			doCheckLogin();
		}else {
			sendMsg(handler, GAME_LOGIN);
		}
	}

	@Override
	public void doCheckLoginFirst() {
		try {
    		// Sends only the ticket to "Checkticket.php", using the same blocking request pattern
    		// as doCheckLogin.
    		String urlStr = getSdkPath() + "Checkticket.php";
    		HttpPost httpPost = new HttpPost(urlStr);
    		Map<String, String> params = new HashMap<String, String>();
            params.put("ticket_id", ticket_id);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (params != null && !params.isEmpty()) {
                   for (Map.Entry<String, String> entry : params.entrySet()) {
                           pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                   }
            }
            HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
            Log.i(TAG, "................doCheckLoginFirst..result.................0");
	        httpPost.setEntity(entity);
	        Log.i(TAG, "................doCheckLoginFirst..result.................1");
	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
	        Log.i(TAG, "................doCheckLoginFirst..result.................2");
	        String result = EntityUtils.toString(httpResponse.getEntity());
	        Log.i(TAG, "................doCheckLoginFirst..result.................3");
	        Log.i(TAG, result);
	        JSONObject jsonObj = new JSONObject(result);
	        Log.i(TAG, "................doCheckLoginFirst..result.................4");
	        String tmp_uid = jsonObj.getString("uid");
	        // An empty uid, a uid shorter than two characters, or any exception posts
	        // VERIFY_FAILED. Otherwise the uid is only stored in struid, and this method posts no
	        // success message.
	        if(tmp_uid.equals("") || tmp_uid.length() == 0) {
                sendMsg(handler, VERIFY_FAILED);
	        } else {
 	        	struid = tmp_uid;
	 	        	Log.i(TAG, tmp_uid);
	 	        if(tmp_uid == "0" ||tmp_uid.length() <2) {
	 	        	sendMsg(handler, VERIFY_FAILED);
	 	        }
	        	
	        }
	        Log.i(TAG, "................doCheckLoginFirst..result.................5");
     	} catch (Exception e) {
     		e.printStackTrace();
			sendMsg(handler, VERIFY_FAILED);
         }
	}

    
	@Override
	public int getResId(int value) {
		// Codes not listed return -1. A listed name that the package lacks returns 0 from
		// getIdentifier.
		int result = -1;
		switch(value){
			case RES_DOWNLOAD_DIALOG:{
				result = getResources().getIdentifier("downloaddialog", "layout", getPackageName());
				break;
			}
			case RES_UPDATE_PROGRESS:{
				result = getResources().getIdentifier("updateProgress", "id", getPackageName());
				break;
			}
			case RES_UPDATE_TEXT:{
				result = getResources().getIdentifier("updateText", "id", getPackageName());
				break;
			}
	    }
		return result;
	}

	@Override
	public String getResString(int value) {
		// Each listed code maps to a config key. Codes not listed return the empty string.
		String result = "";
		switch(value){
			case RES_UPDATE_ADDR:{
				result = getJsonData("updateAddr");
				break;
			}
			case RES_HACK_TIP:{
				result = getJsonData("hacktip");
				break;
			}
			case RES_HACK_PATH:{
				result = getJsonData("gameHackPath");
				break;
			}
			case RES_SERVERLIST_PATH:{
				result = getJsonData("serverListPath");
				break;
			}
			case RES_SERVER_PATH:{
				result = getJsonData("sdkServerPath");
				break;
			}
	    }
		return result;
	}
	
	@Override
	public void loginMsg() {
		// Builds the Message by hand with obj set, the same shape the handler's switch expects
		// from sendMsg.
		Message msg = new Message();
		msg.obj = GAME_LOGIN;
		handler.sendMessage(msg);
	}

	@Override
	public int accountInfoMsg(int roleId, String roleName, int roleLevel,
							  int zoneId, String zoneName, String zoneNum, int accountId, String areaName) {

		// The Bundle keys must match exactly the keys handleMessage reads. A missing key reads as
		// 0 or null, and the mismatch produces no error.
		Bundle params = new Bundle();
		params.putInt("roleid", roleId);
		params.putString("rolename", roleName);
		params.putInt("rolelevel", roleLevel);
		params.putInt("zoneid", zoneId);
		params.putString("zonename", zoneName);
		params.putString("zonenum", zoneNum);
		params.putInt("accountid", accountId);
		params.putString("areaname", areaName);

		Log.i(TAG, "accountInfoMsg: roleId:"+roleId+" roleLevel:"+roleLevel+" zoneId:"+zoneId
				+" roleName:"+roleName+" zoneName:"+zoneName);
		sendMsg(handler, ACCOUNT_INFO, params);
		// Returns 1 as soon as the message is queued. The fields are updated later on the
		// handler's thread.
		return 1;
	}

	@Override
	public int roleLevelInfoMsg(int roleId, String roleName, int roleLevel,
								int zoneId, String zoneName, String zoneNum, int accountId, String areaName) {
		Bundle params = new Bundle();
		params.putInt("roleid", roleId);
		params.putString("rolename", roleName);
		params.putInt("rolelevel", roleLevel);
		params.putInt("zoneid", zoneId);
		params.putString("zonename", zoneName);
		params.putString("zonenum", zoneNum);
		params.putInt("accountid", accountId);
		params.putString("areaname", areaName);

		Log.i(TAG, "loginGameInfoMsg: roleId:"+roleId+" roleLevel:"+roleLevel+" zoneId:"+zoneId
				+" roleName:"+roleName+" zoneName:"+zoneName);
		sendMsg(handler, ROLE_LEVEL_INFO, params);
		return 1;
	}
	
	@Override
	public int createRoleInfoMsg(int roleId, String roleName, int roleLevel,
								 int zoneId, String zoneName, String zoneNum, int accountId, String areaName) {
		Bundle params = new Bundle();
		params.putInt("roleid", roleId);
		params.putString("rolename", roleName);
		params.putInt("rolelevel", roleLevel);
		params.putInt("zoneid", zoneId);
		params.putString("zonename", zoneName);
		params.putString("zonenum", zoneNum);
		params.putInt("accountid", accountId);
		params.putString("areaname", areaName);

		Log.i(TAG, "createRoleInfoMsg: roleId:"+roleId+" roleLevel:"+roleLevel+" zoneId:"+zoneId
				+" roleName:"+roleName+" zoneName:"+zoneName);
		sendMsg(handler, CREATE_ROLE_INFO, params);
		return 1;
	}
	
	@Override
	public int loginGameInfoMsg(int roleId, String roleName, int roleLevel,
								int zoneId, String zoneName, String zoneNum, int accountId, String areaName) {
		Bundle params = new Bundle();
		params.putInt("roleid", roleId);
		params.putString("rolename", roleName);
		params.putInt("rolelevel", roleLevel);
		params.putInt("zoneid", zoneId);
		params.putString("zonename", zoneName);
		params.putString("zonenum", zoneNum);
		params.putInt("accountid", accountId);
		params.putString("areaname", areaName);

		Log.i(TAG, "loginGameInfoMsg: roleId:"+roleId+" roleLevel:"+roleLevel+" zoneId:"+zoneId
				+" roleName:"+roleName+" zoneName:"+zoneName);
		sendMsg(handler, GET_GAMEINFO, params);
		return 1;
	}

	public int getRoleId() {
		return WzolJni.getRoleID();
	}

	/**
	 * Unlike getRoleId and getRoleName, this returns the cached value, which is only as fresh as
	 * the last role-info message.
	 */
	public int getRoleLevel() {
		return rolelevel;
	}

	public String getRoleName() {
		return WzolJni.getRoleName();
	}

	@Override
	public void restartApp() {
		// getLaunchIntentForPackage returns null when the package has no launcher activity. The
		// relaunch is started before the process kills itself, so a new instance replaces this
		// one.
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	} 
	
	@Override
	public String getChannelId() {
		return GHome.getInstance().getChannelCode();
	}
	
	@Override
	public int getPlatformType() {
		// Channel names in the first list map to thirdType_haojie and those in the second list to
		// thirdType_dramevia. Any other channel stays thirdType_Other.
		int Ptt = GPlusSDKConfigure.thirdType_Other;
		String gphome_ptt = SJSDK.getInstance().getCurrChannel();
		if(gphome_ptt.equals("gaea")
				||gphome_ptt.equals("ewan")
				||gphome_ptt.equals("52tt")
				||gphome_ptt.equals("yy")
				||gphome_ptt.equals("wdj")
				||gphome_ptt.equals("dangle")
				||gphome_ptt.equals("xxzhushou")) {
			Ptt = GPlusSDKConfigure.thirdType_haojie;
		}
		
		else if(gphome_ptt.equals("moguwan") || gphome_ptt.equals("pyw") || gphome_ptt.equals("anzhi")) {
			Ptt = GPlusSDKConfigure.thirdType_dramevia;
		}
		return  Ptt;
		
	}

	@SuppressLint("NewApi")
	public String getChannelCode() {
		String tempChannel =GHome.getInstance().getChannelCode();
		// An empty channel code is returned as null, so callers have only one "no channel" case to
		// test.
		if (tempChannel.isEmpty()) {
			return null;
		}
		return tempChannel;
	}

    @Override
    public void pay(float SBOKMoney) {
    	// Packs area, server, account, channel and zone name joined by underscores, ending in 1.
    	// For example, "1", "3", 1001, "c", "S3" give "1_3_1001_c_S3_1", which is then
    	// Base64-encoded and sent as the payment extension.
    	String param = getAreaCode()+"_"+getServerCode()+"_"+accountID+"_"+Channel_id +"_"+ zonename+"_" + 1;
    	System.out.println(param);

    	// Each purchase gets a new order id, replacing the one set in onCreate.
    	GPlusSDKConfigure.orderId = "SBKCQ" + UUID.randomUUID().toString();
        GPlus_money = SBOKMoney;
        // The product id is the amount's float text, so 6 becomes "6.0".
        String productId = String.valueOf(SBOKMoney);
        byte[] bytes = Base64.encode(param.getBytes(), Base64.DEFAULT);
        String base64Str = new String(bytes);
        int length = base64Str.length();
        String tempstr = base64Str.substring(length - 1);
        // Base64.DEFAULT also wraps output every 76 characters, and only the final character is
        // checked and removed here.
        if(tempstr.equals("\n")){// drop the trailing newline added by Base64.DEFAULT
               base64Str = base64Str.substring(0,length - 1);
        }

        payGameSDK(GPlusSDKConfigure.orderId, getServerCode(), productId, base64Str);
    }

	@Override
	public void processCall(int calltype, String param) {
		// Both call entry points delegate to the single ProcessCall instance and pass this
		// activity, so it can reach the methods above.
		call.process(calltype, param, this);
	}

	@Override
	public String callWithReturn(int calltype, String param) {
		return call.callWithReturn(calltype, param, this);
	}

	@Override
	public boolean isHaveSwitchAccount() {
		return true;
	}

	@Override
	public void switchAccountMsg() {
		Log.v("INFO", "-----------switchAccountMsg()");
		sendMsg(handler, SWITCH_ACCOUNT);
	}

	public void onSwitchAccount(int errorCode, String message, Map<String, String> map) {
		Log.i(TAG, "--------------switchGameSDKAccount");
		// Only ERROR_CODE_SWITCHACCOUNT counts as a completed switch. Any other code shows the
		// cancel dialog, whose confirm button starts a regular login and not a new switch.
		if (errorCode == Constants.ERROR_CODE_SWITCHACCOUNT) {
			GPlus_id = map.get("userid");
			ticket_id = map.get("ticket");
			Channel_id = map.get("channel");

			WzolJni.openServerList();
			WzolJni.loginSDKSucTX(GPlus_id,ticket_id,GameConfig.ETVT_HaoJie);

		}else {
			showCancelLoginMessageDlg();
			
		}
	}

	private void showCancelLoginMessageDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getJsonData("message"));
		builder.setMessage(getJsonData("cancel_login_msg"));
		// The dialog cannot be dismissed with back, so the user must choose. The positive button
		// retries login, and the negative button finishes the activity and broadcasts
		// ACTION_INTENT_KILL_FATHER_MSG.
		builder.setCancelable(false);
		builder.setPositiveButton("\u786e\u5b9a",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loginGameSDK();
			}
		});
		builder.setNegativeButton("\u53d6\u6d88",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				sendBroadcast(new Intent(ACTION_INTENT_KILL_FATHER_MSG));
			}
		});
		builder.create().show();
	}

	private void showSDKInitFailedMessageDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getJsonData("message"));
		builder.setMessage(getJsonData("sdk_init_failed_msg"));
		builder.setCancelable(false);
		// Only a negative button is offered, and it closes the game the same way the cancel-login
		// dialog does.
		builder.setNegativeButton(getJsonData("sdk_init_failed_msg"),new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				sendBroadcast(new Intent(ACTION_INTENT_KILL_FATHER_MSG));
			}
		});
		builder.create().show();
	}

	protected void showLoading() {
		// Each call creates a new dialog and overwrites the reference, so hideLoading cancels only
		// the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("......");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	protected void showLoading(String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	protected void hideLoading() {
		if (null != progressDialog) {
			// Clearing the reference makes a second hideLoading call do nothing.
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	protected String getStatisticsServer() {
		return getJsonData("StatisticsServer");
	}
	
	private void doBaiduRestart(){
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void doSdkSwitchAccount(){
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    private void loginGameSDKArea(String areaID){
    	GHome.getInstance().loginArea(areaID);
    }
}
