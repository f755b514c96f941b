/*
 * Dispatches integer action codes to the host MainActivity and the GHome helper, with request data
 * passed as tab-separated key=value text. callWithReturn answers GET_* queries from activity
 * config values or the installed package version. process handles crash dumps, role info
 * submission and LOG_* events, mapping some LOG codes to event names that then go to logevent. The
 * static helpers read and build the tab-separated format, and the class keeps no instance state.
 */
package com.nornetia.sbkcq;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.nornetia.sbkcq.helper.GHome;

import java.util.HashMap;
import java.util.Map;

import nine.sky.wzol.NativeCrashManager;

public class ProcessCall {

	/**
	 * WHAT_* codes occupy 1 to 17; of these, process handles only WHAT_SUBMITROLEINFO, and any
	 * other WHAT code matches no case and does nothing.
	 */
	public static final int WHAT_INITIALIZE = 1;
	public static final int WHAT_DESTROY = 2;
	public static final int WHAT_LOGIN = 3;
	public static final int WHAT_LOGINAREA = 4;
	public static final int WHAT_LOGOUT = 5;
	public static final int WHAT_PAY = 6;
	public static final int WHAT_GETTICKET = 7;
	public static final int WHAT_PAUSE = 8;
	public static final int WHAT_RESUME = 9;
	public static final int WHAT_SHOWFLOATICON = 10;
	public static final int WHAT_GETAREACONFIG = 11;
	public static final int WHAT_GETPRODUCTCONFIG = 12;
	public static final int WHAT_DOEXTEND = 13;
	public static final int WHAT_SETMARKETCODE = 14;
	public static final int WHAT_SWITCHACCOUNT = 15;
	public static final int WHAT_GETCHANNELCODE = 16;
	public static final int WHAT_SUBMITROLEINFO = 17;

	/**
	 * Query codes answered by callWithReturn rather than process.
	 */
	public static final int GET_THIRD_ID = 100;
	public static final int GET_PACKAGEURL = 101;
	public static final int GET_VERSIONFILEURL = 102;
	public static final int GET_APP_VER = 103;
	public static final int GET_DEFAULT_RES_VER = 104;
	public static final int GET_UPDATE_CHECK_URL = 105;
	public static final int GET_UPDATE_ZIP_URL = 106;
	public static final int GET_MAJIA_KEY = 108;
	public static final int GET_CG_ID = 110;
	public static final int GET_SKIN_NAME = 111;
	public static final int GET_ENABLE_FLAG = 112;

	
	public static final int ONCRASH = 10000;

	public static final int LOG_CREATE = 50;
	public static final int LOG_BEGIN = 50;
	public static final int LOG_LOGIN = 51;
	public static final int LOG_LOGOUT = 52;
	public static final int LOG_LEVELUP = 53;
	public static final int LOG_AGE = 54;
	public static final int LOG_GENDER = 55;
	public static final int LOG_RECHARGE = 56;
	public static final int LOG_TASKBEGIN = 57;
	public static final int LOG_TASKEND = 58;
	public static final int LOG_MONEYLOST = 59;
	public static final int LOG_MONEYGAIN = 60;
	public static final int LOG_ITEMPURCHASE = 61;
	public static final int LOG_ITEMCONSUME = 62;
	public static final int LOG_ITEMGET = 63;
	public static final int LOG_GAMELUNCH = 64;
	public static final int LOG_CGSTART = 65;
	public static final int LOG_CREATEUI = 66;
	public static final int LOG_GAMESTART = 67;
	public static final int LOG_GAMELODING = 68;
	public static final int LOG_FLASHSTART = 69;
	public static final int LOG_FLASHSKIP = 70;
	public static final int LOG_FLASHEND = 71;
	public static final int LOG_WELCOMEND = 72;

	/**
	 * The dump directory is the external storage root with "/log" appended.
	 */
	public static void onCrash(final MainActivity activity) {
		NativeCrashManager.handleDumpFiles(activity, Environment.getExternalStorageDirectory() + "/log");
	}

	/**
	 * Returns "" when the action matches no case, so callers cannot tell an unknown code from an
	 * empty config value; data is not read here.
	 */
	public String callWithReturn(int action, String data, MainActivity activity) {
		String result = "";
		switch (action) {
		case GET_THIRD_ID:
			result = activity.getChannelId();
			break;
		
		case GET_PACKAGEURL:
			result = activity.getJsonData("kt_package_url");
			break;
		case GET_VERSIONFILEURL:
			result = activity.getJsonData("kt_versionfile_url");
			break;
		case GET_APP_VER:
			// If the package lookup throws, the trace is printed and result stays "".
			try {
				PackageManager manager = activity.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						activity.getPackageName(), 0);
				result = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GET_UPDATE_CHECK_URL:
			result = activity.getJsonData("kt_update_check_url");
			break;
		case GET_UPDATE_ZIP_URL:
			result = activity.getJsonData("kt_update_zip_url");
			break;
		case GET_DEFAULT_RES_VER:
			result = activity.getJsonData("kt_default_res_ver");
			break;
		case GET_MAJIA_KEY:
			result = activity.getJsonData("majia_name");
			break;
		case GET_SKIN_NAME:
			result = activity.getJsonData("skin_name");
			break;
		case GET_ENABLE_FLAG:
			result = activity.getJsonData("enable_flag");
			break;
		case GET_CG_ID:
			result = activity.getJsonData("play_cg_flag");
			Log.i("GET_CG_ID", "play_cg_flag: " + result);
			break;
		}

		return result;
	}

	/**
	 * Cases that return directly skip the logevent step at the end, as do ONCRASH and the LOG
	 * codes with an empty body, since their result stays "".
	 */
	public void process(int action, String data, MainActivity activity) {

		String result = "";
		switch (action) {
		case ONCRASH:
			onCrash(activity);
			break;

		case LOG_LOGIN:
			loglogin(data);
			return;

		case LOG_LOGOUT:
			loglogout(data);
			return;

		case LOG_LEVELUP:
			loglevelup(data);
			return;

		case LOG_CREATE:
			logcreate(data);
			return;

			// 公司埋点
		case LOG_CGSTART:
			result = "cgStart";
			break;

		case LOG_CREATEUI:
			result = "setRole";
			break;

		case LOG_GAMESTART:
			result = "gameStart";
			break;

		case LOG_GAMELODING:
			result = "loding1";
			break;

		case LOG_FLASHSTART:
			result = "flashStart";
			break;

		case LOG_FLASHSKIP:
			result = "skip";
			break;

		case LOG_FLASHEND:
			result = "loding2";
			break;

		case LOG_WELCOMEND:
			result = "endWelcome";
			break;

		case WHAT_SUBMITROLEINFO:
			submitRoleInfo(data);
			return;
		case LOG_AGE:
			break;

		case LOG_GENDER:
			break;

		case LOG_RECHARGE:
			break;

		case LOG_TASKBEGIN:
			break;

		case LOG_TASKEND:
			break;

		case LOG_MONEYLOST:
			break;

		case LOG_MONEYGAIN:
			break;

		case LOG_ITEMPURCHASE:
			break;

		case LOG_ITEMCONSUME:
			break;

		case LOG_ITEMGET:
			break;

		case LOG_GAMELUNCH:
			result = "start";
			break;
		}
		// Only the cases that assign an event name reach logevent, for example LOG_GAMELUNCH sends
		// "start".
		if (!result.equals("")) {
			logevent(result);
		}

	}

	private void logevent(String name) {
	}

	private void loglogin(String data) {
		String account = parse(data, "accountId");
		String group = parse(data, "serverId");
	}
	
	private void logcreate(String data) {
		String account = parse(data, "accountId");
		String group = parse(data, "serverId");
	}
	
	private void logLoginSdk(String data){
		String sdkAccount = parse(data, "sdkid");
	}

	private void loglogout(String data) {
	}

	private void loglevelup(String data) {
		String account = parse(data, "accountId");
		int level = parseInt(data, "level");
	}
	
	/**
	 * Absent keys come back from parse as "", so GHome receives empty strings rather than null for
	 * missing fields.
	 */
	private void submitRoleInfo(String data){
		String roleId = parse(data, "roleId");
		String roleName = parse(data, "roleName");
		String roleLevel = parse(data, "roleLevel");
		String zoneId = parse(data, "zoneId");
		String zoneName = parse(data, "zoneName");
		String type = parse(data, "type");
		String createTime = parse(data, "roleCTime");
		String levelUpTime = parse(data, "roleLevelMTime");
		
		GHome.getInstance().submitExtendData(roleId, roleName, roleLevel, zoneId, zoneName, createTime, levelUpTime, type);
	}
	

	/**
	 * Entries are split on tabs and only the first "=" separates key from value, so "a=b=c" maps a
	 * to "b=c". An entry beginning with "=" or lacking one is skipped, and a repeated key keeps
	 * its last value.
	 */
	public static HashMap<String, String> dataToMap(String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] strs = data.split("\t");
		for (int i = 0; i < strs.length; i++) {
			if (null != strs[i]) {
				String substr = strs[i].trim();
				if (substr.length() == 0)
					continue;
				int pos = substr.indexOf("=");
				if (pos > 0) {
					map.put(substr.substring(0, pos),
							substr.substring(pos + 1));
				}
			}
		}
		return map;
	}

	/**
	 * A missing key or empty value gives 0, but any other non-numeric text makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static int parseInt(String string, String want) {
		String str = parse(string, want);
		if (str.equals("")) {
			return 0;
		}
		return Integer.parseInt(str);
	}

	// Looks up the value of "want" in tab-separated key=value data
	public static String parse(String string, String want) {
		// Wrapping the input in tabs lets the first and last pairs be matched like inner ones, and
		// the leading tab in head stops "xserverId=" from matching a search for "serverId". For
		// "accountId=7\tserverId=3" and want "serverId", start lands just after "\tserverId=", kuo
		// finds the appended trailing tab, and the result is "3".
		String all = "\t" + string + "\t";
		String head = "\t" + want + "=";
		// Only the first occurrence of the key is used, unlike dataToMap, where the last one wins.
		int start = all.indexOf(head);
		if (start < 0) {
			return "";
		}
		start += head.length();
		int kuo = all.indexOf("\t", start);
		if (kuo < 0) {
			return "";
		}
		return all.substring(start, kuo);
	}

	@SuppressWarnings("unused")
	private static String mapToData(Map<String, String> paramsMap) {
		String paramsData = "";
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			paramsData += entry.getKey() + "=" + entry.getValue();
			paramsData += "\t";
		}
		return paramsData;
	}
}
