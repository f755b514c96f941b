/*
 * Holds integer channel identifiers as static fields. Some share a value; for example, the first
 * entry and ETVT_HaoJie both hold 1. Two fields bound the range 2000 to 3000.
 */
package nine.sky.wzol;

//游戏配置
public class GameConfig {
    //37玩
	public static int ETVT_37Wan		= 1;
    //百度
	public static int ETVT_Baidu        = 1001;
    //GAEA
    public static int ETVT_Gaea         = 1002;
    //360
    public static int ETVT_360          = 1003;
    //应用宝微信
    public static int ETVT_YYB_WX       = 1004;
    //应用宝QQ
    public static int ETVT_YYB_QQ       = 1005;
    public static int ETVT_HaoJie       = 1;

    public static int ETVT_DrameVia        = 2;

    public static int ETVT_GJiaMin = 2000;
    public static int ETVT_GJiaMax = 3000;

    //渔丸
    public static int ETVT_YuWan = 1008;
}
