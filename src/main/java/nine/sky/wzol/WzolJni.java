/*
 * Exposes static entry points that native game code calls, forwarding each to the shared
 * MainActivity held in act. SDK-dependent calls do nothing, or return 0 or -1, until setSdkInited
 * sets isSdkInit. A login requested before that point is remembered and replayed once init
 * completes. downloadServerList saves the server list file on a background thread and reports
 * progress through a volatile status field that serverListStatus polls. A nested trust manager
 * passes every certificate check to the platform's default X509 trust manager.
 */
package nine.sky.wzol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Holds only static state, so every caller shares one activity reference, one init flag and one
 * download status.
 */
public class WzolJni {

	/**
	 * Declared volatile so a value written by the download thread is seen by the thread that calls
	 * serverListStatus.
	 */
	public static volatile int _serverListStatus = 0;
	/**
	 * Methods gated by isSdkInit dereference this without a null check, so it must be set before
	 * setSdkInited runs.
	 */
	static MainActivity act = null;
	static boolean isSdkInit = false;
	/**
	 * Marks a login asked for before SDK init, so setSdkInited can replay it exactly once.
	 */
	private static boolean login_msg = false;
	public static String TAG = "WzolJni";
	/**
	 * These two flags are read back as 1 or 0 by isShowKTSdkLoginUI and isShowKTSdkSwitchUI.
	 */
	public static boolean isShowSdkLoginUI = false;
	public static boolean isShowSdkSwitchUI = false;
	public static String key = "VcUA7V2zBp8Hk1L0UetUlVOzDcVeuATgB7wIrAqyU6kE71i6UswB/grpBv5U7gLeVbRcvlrIBeIAsQvBVesD81W6AMhdwAb3B+RSwFHhVO1TuQ3pXr8EnwfICL8KvFOKBOdYhFLMAZwK5gaMVJkC4lW0XKJavQXrAL4L8FWcA8RVvQDcXb4GigeBUtRRnlSkU7gNsl6/BJ8HuQjLCsFTrgTlWJ5SuwHqCuYGnVQlAm5VaFwvWmkFJQBuC2NVPgNpVWoAfV1oBjQHN1JuUSVUOFNjDWVebwQhB2IIbgpjUzsE71j8UsoBtwroBuRUmQLEVctclFrQBfkAagtnVTADYlVnAGZdaAZhBzhSYFE8VDNTYQ1sXm8ENg==";
	/**
	 * Native methods implemented in the game library, called from Java to pass results and events
	 * back into the engine.
	 */
	public static native void loginCallback(int login_status, String avatarURL, String token);
	public static native String getPublicKey();
	public static native String getUseridFromGame();
	public static native void loginSDKSuc(String arg);
	public static native void loginSDKSucTX(String openid, String access_token, int pf);

	public static native void openServerList();
	public static native void openServerList2();
	public static native void setSDKInitSuccess();
	public static native void removeTXPlatformView();
	public static native void takeEffectTencentButton(int b);
	public static native int getCountOfYuanbao();
	
	public static native int getRoleID();
	public static native String getRoleName();
	public static native int getZoneId();
	public static native int getServerId();
	
	public static native void cgEndCallback();
	public static native void doGameSelfExit();
	public static native void doGameStop();
	public static native void doGamePause();
	public static native void doSDKInitFailed();
	public static native void gotoSelectServer();

	/**
	 * A payment requested before SDK init is dropped, not queued.
	 */
	public static void pay(final float amount) {
		if(isSdkInit) {
		 	act.gamePayMsg(amount);
		}
	}
	
	/**
	 * Before init the request is only flagged; setSdkInited later calls this method again, and it
	 * then reaches act.loginMsg.
	 */
	public static void loginAcount() {
		if(isSdkInit) {
			act.loginMsg();
		} else{
			login_msg = true;
		}
	}
	
	/**
	 * Unlike most methods here there is no null check, so act must already be set.
	 */
	public static void loginJNIQQ() {
		act.loginJNIQQ();
	}
   
	public static void loginJNIWeiXin() {
		act.loginJNIWeiXin();
	}
   
	public static void logoutGameSDK() {
		if (act != null) {
			act.logoutGameSDK(false);
		}
	}
	
	public static void switchAccount() {
		if(isSdkInit) {
			act.switchAccountMsg();
		}
	}
	
	/**
	 * Returns -1 as a sentinel meaning the SDK is not ready yet.
	 */
	public static int getPlatformType() {
		if(isSdkInit) {
			return act.getPlatformType();
		} else{
			return -1;
		}
	}
	
	/**
	 * Converts the activity's boolean to 1 or 0 for native callers; before init the result is also
	 * 0.
	 */
	public static int chooseChargeBySdk() {
		if(isSdkInit) {
			if(act.chooseChargeBySdk()) {
				return 1;
			}
		}
		return 0;
	}
	
	public static int hasBBS() {
		if(isSdkInit) {
			if(act.isHaveBBS()) {
				return 1;
			}
		}
		return 0;
	}
	
	public static int isCharge() {
		if(isSdkInit) {
			if(act.isCharge()) {
				return 1;
			}
		}
		return 0;
	}
	
	public static int hasSwitchAccount() {
		if(isSdkInit) {
			if(act.isHaveSwitchAccount()) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Returns 0 before init, so callers cannot tell "not ready" from a real zero value.
	 */
	public static int getChargeValue(int index) {
		if(isSdkInit) {
			 return act.getChargeValue(index);
		} else{
			return 0;
		}
	}
	
	public static void RoleInfo(String roleId, int roleLevel, String roleName, int zoneId, int vipLevel, String zoneName) {
		if(isSdkInit) {
			act.RoleInfoMsg(roleId, roleLevel, roleName, zoneId, vipLevel, zoneName);
		}
	}
	
	/**
	 * type selects the report: 1 account, 2 role creation, 3 game login, 4 role level. Any other
	 * type, or a call before init, returns 0 after logging every argument.
	 */
	public static int loginGameInfo(int type, int roleid, String rolename, int rolelevel, int zoneId, String zoneName, String zoneNum, int accountId, String areaName) {
		Log.i(TAG, "type:" + type +", roleId:" + roleid + ", roleName:" + rolename +", roleLevel:" + rolelevel 
						+ ", zoneId:" + zoneId +", zoneName:" + zoneName + ", zoneNum:" + zoneNum
						+ ", accountId:" + accountId +", areaName:" + areaName);
		if(isSdkInit) {
			if(type==1) {
				return act.accountInfoMsg(roleid, rolename, rolelevel, zoneId, zoneName, zoneNum, accountId, areaName);
			} else if(type == 2) {
				return 	act.createRoleInfoMsg(roleid, rolename, rolelevel, zoneId, zoneName, zoneNum, accountId, areaName);
			} else if(type == 3) {
				return act.loginGameInfoMsg(roleid, rolename, rolelevel, zoneId, zoneName, zoneNum, accountId, areaName);
			} else if(type == 4) {
				return act.roleLevelInfoMsg(roleid, rolename, rolelevel, zoneId, zoneName, zoneNum, accountId, areaName);
			}
		}
		return 0;
	}
	
	public static void restartGameApp() {
		Log.v(TAG,"---------restartGameApp()  begin");
		if(act != null) {
			act.restartApp();
		}
		Log.v(TAG,"---------restartGameApp()  end");
	}
	
   public static void openBBS() {
	   if(isSdkInit) {
		   act.openBBS();
	   }
   }
   
   public static void postPaySuccessLog(float money) {
	   if(act != null) {
		   act.postPaySuccessLog(money);
	   }
   }
   
   /**
    * Opens the URL through an ACTION_VIEW intent; the warning is logged whether or not an activity
    * was present.
    */
   public static void openUrlInBrowser(String url) {
		if (act != null ) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);  
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			act.startActivity(intent);  
		}
		Log.w(TAG, "openUrlInBrowser url");
	}

	/**
	 * Always returns 0; the key handling is left to the activity.
	 */
	public static int backKeyPressed() {
		if (act != null) {
			act.sendBackKeyMsg();
		}
		return 0;
	}
	
	public static int continueKeyPressed() {
		if (act != null) {
			act.sendContinueKeyMsg();
		}
		return 0;
	}

	public static int doSdkBackKeyEvent() {
		if (act != null) {
			act.doSdkBackKeyEvent();
		}
		return 0;
	}

	/**
	 * Yields 0 when no activity is set; otherwise it returns whatever the activity reports.
	 */
	public static int haveBackKeyEvent() {
		return act != null ? act.haveBackKeyEvent() : 0;
	}

	public static void call(final int calltype,final String param) {
		if (act != null) {
			act.processCall(calltype, param);
		}
	}
	
	/**
	 * Returns an empty string when there is no activity to answer.
	 */
	public static String callWithReturn(final int calltype,final String param) {
		if (act != null) {
			return act.callWithReturn(calltype, param);
		}
		return "";
	}
	
	public static void CGVideoBegin() {
		if (act != null) {
			act.CGVideoBegin();
		}
	}
	
	public static int isCGEnd() {
		 if (act != null && act.isCGEnd()) {
			return 1;	
		 }
		return 0;
	}

	/**
	 * No null check on act. Only IOException is caught and printed; any other exception propagates
	 * to the caller.
	 */
	public static void copy_soFile(final String soPath) {
		try {
			System.out.println("------------ JNI copy_soFile begin");
			act.copySo(soPath);
			System.out.println("------------ JNI copy_soFile end");
		} catch (IOException e) {
			System.out.println("------------ JNI copy_soFile Exception");
			e.printStackTrace();
		}
	}
	public static int getSystemAvaialbeMemorySizeValue() {
		if (act != null) {
			return act.getSystemAvaialbeMemorySizeValue();
		}
		return 0;
	}

	public static int getUseMemorySizeValue() {
		if (act != null) {
			return act.getUseMemorySizeValue();
		}
		return 0;
	}
	
	/**
	 * Parses date with the given pattern in the given zone and returns epoch milliseconds. For
	 * example, "1970-01-02" with "yyyy-MM-dd" in "GMT" gives 86400000. A ParseException yields 0,
	 * and an unknown zone ID falls back to GMT.
	 */
	public static long dateToUTC(String date, String dateFormat, String timeZone) {
		long srcTime = 0;

		SimpleDateFormat ff = new SimpleDateFormat(dateFormat);
		ff.setTimeZone(TimeZone.getTimeZone(timeZone));

		try {
			Date ffDate = ff.parse(date);
			srcTime = ffDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return srcTime;
	}
	
	public static void gotoWIFISetting() {
		if (act != null) {
			act.gotoWIFISetting();
		}
	}
	
	public static void gotoROMSpaceingSetting() {
		if (act != null) {
			act.gotoROMSpaceingSetting();
		}
	}
	
	/**
	 * Same path as loginGameInfo with type 2, minus the logging.
	 */
	public static int createRoleInfo(int roleid, String rolename, int rolelevel,
			int zoneId, String zoneName, String zoneNum,
			int accountId, String areaName) {
		
		if (isSdkInit) {
			return act.createRoleInfoMsg(roleid, rolename, rolelevel, zoneId, zoneName, zoneNum, accountId, areaName);
		} else {
			return 0;
		}
	}
	
	public static int isCheckVersionOK() {
		return 1;
	}

	public static void mdsSendSoVersion() {
	}

	/**
	 * Looks up the telephony service through act, so act must be non-null.
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static void checkLoginInfo() {
		if (act != null) {
			act.checkLoginInfo();
		}
	}
	
	/**
	 * The flag is cleared before loginAcount runs, so the replayed call, which now sees isSdkInit
	 * true, goes straight to act.loginMsg.
	 */
	public static void setSdkInited() {
		isSdkInit = true;
		if(login_msg) {
			login_msg = false;
			loginAcount();
		}
	}

	public static void init_Uld_Sdk() {
	}
	
	/**
	 * Dereferences getAct() without a null check.
	 */
	public static boolean isFringe() {
		return getAct().isFringe();
	}

	public static int isShowKTSdkLoginUI() {
		return isShowSdkLoginUI ? 1 : 0;
	}

	public static int isShowKTSdkSwitchUI() {
		return isShowSdkSwitchUI ? 1 : 0;
	}

	public static void mdsSetUserInfo(String user_id, String user_job, String user_level, String ext_key) {
		Log.i(TAG, "user_id" + user_id + "user_job" + user_job + "user_Level" + user_level +  "ext_key" + ext_key);
	}
	
	public static MainActivity getAct() {
		return act;
	}
	
	// Downloads serverlist.xml in the background; status 1 = done, 2 = failed
	public static int downloadServerList() {
		File file = new File(
				Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml");
		if (file.exists()) {
			file.delete();
		}
		_serverListStatus = 0;
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] buf = new byte[1024];
					int len = 0;
					InputStream is = null;
					int filesize = 0;

					// The URL comes from a string resource held by the activity.
					URL url = new URL(act.getResString(MainActivity.RES_SERVERLIST_PATH));
					Log.i(TAG, act.getResString(MainActivity.RES_SERVERLIST_PATH));
					Log.i(TAG, "url :"+ url);
					String protocol = url.getProtocol();
					Log.i(TAG, url.getProtocol() + "  " + url.getHost() + "  " +url.getAuthority());
					// For a protocol other than http or https, is stays null and filesize stays 0,
					// so the status becomes 2.
					if (protocol.equalsIgnoreCase("https")) {
						HttpsURLConnection sConn = (HttpsURLConnection) url.openConnection();
						sConn.setReadTimeout(5000);
						sConn.setRequestMethod("GET");
						sConn.setReadTimeout(5000);
						sConn.setRequestProperty("Charser","GBK,utf-8;q=0.7,*;q=0.3");
						// getContentLength gives -1 when the length is unknown; that is nonzero,
						// so the body is still copied.
						filesize = sConn.getContentLength();
						System.out.print("---------------- ");
						is = sConn.getInputStream();
					} else if(protocol.equalsIgnoreCase("http")) {
						HttpURLConnection sConn = (HttpURLConnection) url.openConnection();
						sConn.setReadTimeout(5000);
						sConn.setRequestMethod("GET");
						sConn.setReadTimeout(5000);
						sConn.setRequestProperty("Charser","GBK,utf-8;q=0.7,*;q=0.3");
						filesize = sConn.getContentLength();
						System.out.print("---------------- ");
						is = sConn.getInputStream();
					}
					System.out.println(filesize);
					if (filesize != 0) {
						File f2 = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/serverlist.xml");
						FileOutputStream fos = new FileOutputStream(f2);
						// Copies 1024-byte chunks until read returns -1 at end of stream.
						while ((len = is.read(buf)) >= 0) {
							fos.write(buf, 0, len);
						}
						fos.close();
						is.close();
						// Set only after both streams are closed, so a poller seeing 1 can read a
						// complete file.
						_serverListStatus = 1;
					} else {
						_serverListStatus = 2;
					}
					System.out.print("-----------_serverListStatus = ?  -------- ");
				} catch (Exception e) {
					e.printStackTrace();
					_serverListStatus = 2;
					System.out.print("-----------_serverListStatus = 2 2  -------- ");
				}
			}
		}).start();
		return 0;
	}
	
	/**
	 * Stays 0 until the latest download thread finishes, then holds its 1 or 2.
	 */
	public static int serverListStatus() {
		return _serverListStatus;
	}
	
	/**
	 * Delegates scheduling to KTPushManager; a ParseException it raises passes through to the
	 * caller.
	 */
	public static void pushNotificationMessage(String title, String content, int gap, String timeType, String extras) throws ParseException {
		KTPushManager.getInstance().pushLocalNotification(title, content, gap, timeType, extras);
	}

	/**
	 * Wraps the single tag in a set, so setTags receives exactly one element.
	 */
	public static void setPushTag(String tag) {
		Set<String> tags = new HashSet<String>();
		tags.add(tag);
		KTPushManager.getInstance().setTags(tags);
	}

	 public static void clearAllNotificationMessage(){
		 KTPushManager.getInstance().clearAllNotification();
	 }

	/**
	 * Accepts nothing on its own: every client and server check goes to the platform's default
	 * X509 trust manager, so a chain the system store rejects still
	 * fails with CertificateException.
	 */
	public static class PlatformTrustManager implements X509TrustManager {
		/**
		 * Builds a fresh default TrustManagerFactory on every call. The null KeyStore selects the
		 * system trust store, and the first X509TrustManager it offers is returned. Setup errors
		 * and the no-manager case both surface as CertificateException.
		 */
		private static X509TrustManager platformTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager available");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			platformTrustManager().checkClientTrusted(certificates, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			platformTrustManager().checkServerTrusted(certificates, authType);
		}

		/**
		 * This method cannot throw a checked exception, so a failure to get the platform manager
		 * returns an empty array instead.
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}
	}
}
