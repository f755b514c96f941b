/*
 * Static configuration: a fixed game id, key and channel type codes, plus a mutable order id,
 * amount, active platformType and logout flag that other code can read and overwrite at runtime.
 */
package com.nornetia.sbkcq;

public class GPlusSDKConfigure {

	public final static String haojie = "gaea";

	//设置游戏id
	public final static int APPId = 0;
	
	public static String orderId = "test";
	public static int orderMoney = 0;
	//渠道类型
	public final static int thirdType_Other = 1;
	public final static int thirdType_haojie = 1006;
	public final static int thirdType_dramevia = 1007;
	public static int platformType = 1;

	//设置游戏密钥
	public final static String APPKEY = "YOUR_APP_KEY";
	//log out status
	public static boolean isLogoutSuccess = false;
}
