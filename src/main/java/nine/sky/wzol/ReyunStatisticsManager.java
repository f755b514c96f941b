package nine.sky.wzol;

import android.content.Context;
import android.util.Log;

import com.reyun.sdk.ReYunTrack;

public class ReyunStatisticsManager {
	private static final String TAG = "KT_REYUN";
	// 静态私有成员对象，只初始化一次
	private static volatile ReyunStatisticsManager instance = null;
	boolean isActive = true;

	private String orderId = "";
	private float money = 0;
	private Context context = null;

	// 私有化构造方法，确保外部不能new该引用
	private ReyunStatisticsManager() {

	}

	// 双重检查加锁，保证只创建一个实例
	public static ReyunStatisticsManager getInstance() {
		if (instance == null) {
			synchronized (ReyunStatisticsManager.class) {
				if (instance == null) {
					instance = new ReyunStatisticsManager();
				}
			}
		}
		return instance;
	}

	public static void loginSuccessBusiness() {
		Log.i(TAG, "ReyunStatisticsManager loginSuccessBusiness!");
		ReYunTrack.setLoginSuccessBusiness(ReYunTrack.getDeviceId());
	}

	// 以手机设备ID作为账号ID进行注册
	public static void registerWithDeviceID() {
		Log.i(TAG, "ReyunStatisticsManager registerWithDeviceID!");
		ReYunTrack.setRegisterWithAccountID(ReYunTrack.getDeviceId());
	}

	public void exitSDK() {
		Log.i(TAG, "ReyunStatisticsManager exitSDK!");
		ReYunTrack.exitSdk();
	}

	// 初始化SDK
	public void init(Context context) {
		Log.i(TAG, "ReyunStatisticsManager init!");
		this.context = context;
		ReYunTrack.initWithKeyAndChannelId(this.context.getApplicationContext(),
				"", "");
	}

	public void onResume() {
		if (!isActive) {
			Log.i(TAG, "ReyunStatisticsManager onResume!");
			ReYunTrack.startHeartBeat(this.context.getApplicationContext());
			isActive = true;
		}
	}

	// 应用不在前台时停止心跳
	public void onStop() {
		if (!ReYunTrack.isAppOnForeground()) {
			Log.i(TAG, "ReyunStatisticsManager onStop!");
			ReYunTrack.stopHeartBeat();
			isActive = false;
		}
	}

	public void payStart(final String orderid, final float money) {
		Log.i(TAG, "ReyunStatisticsManager payStart! orderId:" + orderid
				+ " money:" + money);
		this.orderId = orderid;
		this.money = money;
		ReYunTrack.setPayment(this.orderId, "unknown", "", this.money);
	}

	public void paySuccess(){
		Log.i(TAG, "ReyunStatisticsManager paySuccess! orderId:" + orderId
				+ " money:" + money);
		ReYunTrack.setPayment(this.orderId, "unknown", "", this.money);
		this.orderId = "";
		this.money = 0;
	}
}
