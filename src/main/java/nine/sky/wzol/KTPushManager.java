/*
 * Wraps the JPush client behind a lazily created singleton that keeps the context given to init.
 * init must come before every other instance method: they all read that context, and
 * pushLocalNotification also uses the app label that init loads as the notification title. Alias
 * and tag requests report through one shared callback. When the callback receives code 6002 and
 * the device is online, it posts the same alias or tags to a handler. The handler retries after 60
 * seconds and reports through the callback again, so repeated timeouts keep scheduling retries.
 */
package nine.sky.wzol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * KT设置推送服务管理器
 */
public class KTPushManager {
    public static enum KTPushStatisticsType { KTONPAUS, KTONRESUME };

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile KTPushManager instance = null;
    private Context context = null;
    private final String TAG = "KTPushManager";

    private static final int MSG_SET_ALIAS 	= 1001;
    private static final int MSG_SET_TAGS 	= 1002;

    /**
     * Stays empty if reading the label in init fails, and then local notifications get an empty
     * title.
     */
    private String appName = "";

    private KTPushManager() {
    }

    public static KTPushManager getInstance() {
        if (instance == null) {
            synchronized (KTPushManager.class) {
                if (instance == null) {
                    instance = new KTPushManager();
                }
            }
        }
        return instance;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
    
    public static boolean isValidTagAndAlias(String s) {
        // Accepts only CJK ideographs from U+4E00 to U+9FA5, digits, ASCII letters, underscore and
        // hyphen; the {0,} quantifier means an empty string also matches.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * 清除推送消息
     */
    public void clearAllNotification() {
        Log.i(TAG, "clearAllNotification-----------");
        JPushInterface.clearLocalNotifications(context.getApplicationContext());
    }

    /**
     * 初始化推送渠道
     * @param context
     * @param isDebug debug标志
     */
    public void init(Context context, boolean isDebug) {
        this.context = context;
        JPushInterface.init(context.getApplicationContext());
        JPushInterface.setDebugMode(isDebug);
        // Limits the notification bar to the 5 most recent notifications from this app.
        JPushInterface.setLatestNotificationNumber(context.getApplicationContext(), 5);
        try {
            appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送本地消息
     *
     * @param fireDate 	触发日期（yyyy-MM-dd HH:mm:ss）
     * @param alertBody 通知内容
     * @param index		通知下标，仅用于日志
     * @param alertAction 通知动作，仅用于日志
     * @param NotificationKey 通知ID
     * @throws ParseException
     */
    @SuppressLint("SimpleDateFormat")
    public void pushLocalNotification(String fireDate, String alertBody, int index, String alertAction, String NotificationKey) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The fire date is read as GMT+8 wall time whatever the device zone; for example, 12:00:00
        // on a given day becomes the instant 04:00:00 UTC that day, and getTime gives it in
        // milliseconds.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date pushDateUTCTime = formatter.parse(fireDate);
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setContent(alertBody);
        ln.setTitle(appName);
        // NotificationKey must hold a decimal integer, or Integer.valueOf throws
        // NumberFormatException, which is not the declared ParseException.
        ln.setNotificationId(Integer.valueOf(NotificationKey));
        ln.setBroadcastTime(pushDateUTCTime.getTime());
        JPushInterface.addLocalNotification(context.getApplicationContext(), ln);
        Log.i(TAG, "firedate:" + fireDate + " alertBody:" + alertBody + " badge:" + index + " alertAction:" + alertAction + " notificationKey:" + NotificationKey + " pushDateUTCTime:" + pushDateUTCTime.getTime());
    }

    /**
     * 统计
     *
     * @param type 统计类型 KTONPAUS 或 KTONRESUME
     */
    public void pushStatistics(KTPushStatisticsType type) {
        switch (type)
        {
            case KTONRESUME:
                JPushInterface.onResume(context);
                Log.i(TAG, "pushStatistics onResume!");
                break;
            case KTONPAUS:
                JPushInterface.onPause(context);
                Log.i(TAG, "pushStatistics  onPause!");
                break;
            default:
                break;
        }
    }

    /**
     * 设置别名
     *
     * @param alias 指定别名
     */
    public void setAlias(String alias) {
        // The result arrives later in the shared callback, not as a return value.
        JPushInterface.setAlias(context, alias, callback);
    }

    /**
     * 设置推送时间
     *
     * @param startTime 设定推送开始时间(时)
     * @param endTime 设定推送结束时间(时)
     */
    public void setPushTime(int startTime, int endTime) {
        // 开始时间不能晚于结束时间
        if(startTime > endTime) {
            Log.e(TAG, "Time type is error!");
            return;
        }

        // Days 0 to 6 cover the whole week, so pushes are allowed every day between the two hours.
        Set<Integer> days = new HashSet<>();
        for (int i = 0; i < 7 ; ++i) {
            days.add(i);
        }
        JPushInterface.setPushTime(context.getApplicationContext(), days, startTime, endTime);
    }

    /**
     * 设定静默时间
     *
     * @param startHour 静默-起始:小时
     * @param startMinute 静默-起始:分钟
     * @param endHour 静默-结束:小时
     * @param endMinute 静默-结束:分钟
     */
    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        JPushInterface.setSilenceTime(context.getApplicationContext(), startHour, startMinute, endHour, endMinute);
    }

    /**
     * 设置标签
     *
     * @param tags 设置需求的标签
     */
    public void setTags(Set <String> tags) {
        JPushInterface.setTags(context, tags, callback);
    }

    /**
     * 设置推送开关状态
     *
     * @param open true为开，false为关
     */
    public void switchPushState(boolean open) {
        // A false value stops push entirely until a later call with true resumes it.
        if (open)
            JPushInterface.resumePush(context.getApplicationContext());
        else
            JPushInterface.stopPush(context.getApplicationContext());
    }

    /**
     * Shared by setAlias, setTags and the handler's retries; only codes 0 and 6002 are acted on,
     * and any other code is ignored without a log line.
     */
    private TagAliasCallback callback = new TagAliasCallback() {
        // 设置别名和标签回调
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;

                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    if (isConnected(context.getApplicationContext())) {
                        if (null != alias) {
                            // Alias is checked first, so a timed-out request that had both alias
                            // and tags is retried as alias only; 1000 * 60 milliseconds gives the
                            // 60 second delay.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                        } else if (tags.size() > 0){
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                        }
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // Handler部分
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what selects the kind of retry and msg.obj carries the alias string or tag set
            // posted by the callback; both are sent again through the same callback.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAlias(context.getApplicationContext(), (String) msg.obj, callback);
                    break;

                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    Set <String>tags = (Set <String> )msg.obj;
                    JPushInterface.setTags(context.getApplicationContext(), tags, callback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

}
