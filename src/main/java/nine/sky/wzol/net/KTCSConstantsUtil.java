/*
 * Holds shared static settings for the networking code: cache paths on external storage, relative
 * endpoint paths with matching integer request tags, JSON key names and fixed values, and
 * network-type and operator codes. The non-final fields are evaluated once when the class is first
 * loaded and can be reassigned at runtime.
 */
package nine.sky.wzol.net;

import android.os.Environment;

public class KTCSConstantsUtil {
	
	/**
	 * Public and not final, so any code can change it at runtime.
	 */
	public static boolean log_debug = true;
	
	/**
	 * Evaluated once, at class initialization, from the external storage root plus a fixed subpath
	 * ending in a slash, so a file name can be appended directly.
	 */
	public static String CACHE_USER_DIR = Environment
			.getExternalStorageDirectory() + "/ktcs/username/";

	public static String CACHE_USER_FILE = "username";
	public static String CACHE_BUG_MODE = Environment
			.getExternalStorageDirectory() + "/ktcs/ktcssdk/bug";

	public static final String URL_BASE_TEST = "http://192.168.1.23:89/v1_0";
	//Follows are basic constants

	public static final String URL_USERREG = "/user/namereg";
	/**
	 * Relative endpoint paths, each starting with a slash; URL_BASE_TEST ends without one, so
	 * concatenating base and path gives a single separator.
	 */
	public static final String URL_MOBILE_ACTCODE = "/user/regsendcode";
	public static final String URL_MOBILE_REG = "/user/mobilereg";
	public static final String URL_MOBILE_CHECK_ACTCODE = "/user/regchkcode";
	public static final String URL_USERLOGIN = "/user/login";
	public static final String URL_CHECK_USER = "/user/checkuser";
	public static final String URL_FIND_PWD_ACTCODE = "/user/sendcode";
	public static final String URL_CHECK_ACTCODE = "/user/checkcode";
	public static final String URL_RESET_PWD = "/user/resetpwd";
	public static final String URL_AUTH_EMAIL = "/user/authemail";
	public static final String URL_AUTH_MOBILE_ACTCODE = "/user/authphone";
	public static final String URL_AUTH_CHECK_ACTCODE = "/user/authchkcode";
	public static final String URL_USER_LOGOUT = "/user/logout";
	public static final String URL_MODIFY_PWD="/user/editpwd";
	public static final String URL_BINDPHONE_CHECKPWD = "/user/chkpasswd";
	public static final String URL_USERCENTER = "/user/getuserinfo";

	/**
	 * Each endpoint path above has a tag constant with the same suffix; the values 1 to 16 are
	 * distinct but not in declaration order, for example TAG_MOBILE_CHECK_ACTCODE is 14 while
	 * TAG_MOBILE_REG is 3.
	 */
	public static final int TAG_AUTH_CHECK_ACTCODE = 11;
	public static final int TAG_AUTH_MOBILE_ACTCODE = 10;
	public static final int TAG_AUTH_EMAIL = 9;

	public static final int TAG_USERREG = 1;
	public static final int TAG_MOBILE_ACTCODE = 2;
	public static final int TAG_MOBILE_REG = 3;
	public static final int TAG_MOBILE_CHECK_ACTCODE = 14;
	public static final int TAG_USERLOGIN = 4;
	public static final int TAG_CHECK_USER = 5;
	public static final int TAG_FIND_PWD_ACTCODE = 6;
	public static final int TAG_CHECK_ACTCODE = 7;
	public static final int TAG_RESET_PWD = 8;
	public static final int TAG_USER_LOGOUT = 12;
	public static final int TAG_MODIFY_PWD=13;
	public static final int TAG_USERCENTER = 15;
	public static final int TAG_BINDPHONE_CHECKPWD = 16;
	/**
	 * JSON key strings; msg_code, msg_result and msg_content match the field names of
	 * KTCSBaseBean.
	 */
	public static final String JSON_CHANNEL = "channel";
	public static final String JSON_GAMEID = "gameid";
	public static final String JSON_APPKEY = "appkey";
	public static final String JSON_APPID = "appid";
	public static final String JSON_DEVICE_ID = "device_id";
	public static final String JSON_DEVICE_TYPE = "device_type";
	public static final String JSON_OS_TYPE = "os_type";
	public static final String JSON_OS_VERSION = "os_version";
	public static final String JSON_UID = "uid";
	public static final String JSON_TIMESTAMP = "timestamp";
	public static final String JSON_TYPE = "type";
	/**
	 * A fixed value, the string "2" rather than a number, paired by name with the type key.
	 */
	public static final String JSON_TYPE_VALUE = "2";
	public static final String JSON_TOKEN = "token";
	public static final String JSON_MSG_CODE = "msg_code";
	public static final String JSON_MSG_RESULT = "msg_result";
	public static final String JSON_MSG_CONTENT = "msg_content";
	public static final String JSON_DATA = "data";
	public static final String JSON_USERNAME = "username";
	public static final String JSON_PASSWORD = "password";
	public static final String JSON_ACCOUNT = "account";
	public static final String JSON_SIGN = "sign";
	public static final String JSON_NICK_NAME = "nick_name";
	public static final String JSON_CPID = "cpid";
	public static final String JSON_INFO = "info";
	public static final String JSON_MOBILE = "mobile";
	public static final String JSON_ACTCODE = "actcode";
	public static final String JSON_VSTR = "vstr";
	public static final String JSON_AUTO = "auto";
	public static final String JSON_INTENT = "intent";
	public static final String JSON_UEMAIL = "uemail";
	public static final String JSON_NEWPASSWD = "newpasswd";
	/**
	 * The key string is authphone, not uphone, so match server fields by the value rather than by
	 * the constant's name.
	 */
	public static final String JSON_UPHONE = "authphone";
	public static final String JSON_NVSTR ="nvstr";
	public static final String JSON_OLDPASSWD = "oldpasswd";
	public static final String JSON_ERR_PWD_NUM = "errpwd_num";
	//crypto
	public static final String JSON_CRYPTOKEY_VALUE = "CRYPTO_KEY_PLACEHOLDER";
	public static final String JSON_INIT_VECTOR_VALUE = "INIT_VECTOR_PLACEHOLDER";
	public final static String JSON_MD5_KEY_VALUE = "MD5_KEY_PLACEHOLDER";
	public final static String JSON_EMAIL = "email";
	public final static String JSON_PHONE = "phone";
	public final static String JSON_CHANNEL_VALUE = "ktcs";
	public final static String JSON_USERIP = "userip";
	

	public final static int JSON_BIT_VALUE = 256;

	/**
	 * Network kinds: 0 when none is found, 1 for Wi-Fi, and 2 to 4 equal to the mobile generation
	 * number in each name.
	 */
	public static final int NOT_FIND = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_2G = 2;
	public static final int NET_3G = 3;
	public static final int NET_4G = 4;
	public static final int OPERATOR_CMCC = 10086;
	public static final int OPERATOR_CUCC = 10010;
	public static final int OPERATOR_CTCC = 10000;

}
