// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: local notifications scheduled with
// AlarmManager (shown by service.AlarmReceiver); alias, tags, push/silence time and push switch kept here.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.AlarmReceiver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stub";
    private static final String KEY_STOPPED = "push_stopped";

    // answer codes of the SDK's tag/alias calls
    public static final int CODE_OK = 0;
    public static final int CODE_INVALID_SETTING = 6001;
    public static final int CODE_ALIAS_INVALID = 6003;
    public static final int CODE_ALIAS_TOO_LONG = 6004;
    public static final int CODE_TAG_INVALID = 6005;
    public static final int CODE_TAG_TOO_LONG = 6006;
    private static final int MAX_BYTES = 40;
    private static final Pattern VALID = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");

    private static final List<String> events = new ArrayList<String>();
    private static final Set<Long> scheduled = new LinkedHashSet<Long>();
    private static boolean debugMode = false;
    private static int latestNotificationNumber = 5;
    private static String alias = null;
    private static Set<String> tags = null;
    private static Set<Integer> pushDays = null;
    private static int pushStartHour = 0;
    private static int pushEndHour = 23;
    private static int[] silenceTime = null;

    private static synchronized void record(String event) {
        events.add(event);
        if (debugMode) {
            Log.d(TAG, event);
        }
    }

    /** What the app told the SDK, in order ("init", "onResume(<class>)", "setAlias(a)", ...). */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    public static void init(Context context) {
        // Only records the call; the JPush SDK's init starts its push service and registers the
        // device with the JPush server, which this stub does not do.
        record("init");
    }

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
        record("setDebugMode(" + debug + ")");
    }

    public static synchronized void setLatestNotificationNumber(Context context, int maxNum) {
        if (maxNum > 0) {
            latestNotificationNumber = maxNum;
        }
        record("setLatestNotificationNumber(" + maxNum + ")");
    }

    public static synchronized int getLatestNotificationNumber() {
        return latestNotificationNumber;
    }

    /** Schedules the notification to be shown at its broadcast time; the same id replaces an earlier one. */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        long id = notification.getNotificationId();
        Intent intent = alarmIntent(context, id);
        intent.putExtra(AlarmReceiver.EXTRA_ID, id);
        intent.putExtra(AlarmReceiver.EXTRA_TITLE, notification.getTitle());
        intent.putExtra(AlarmReceiver.EXTRA_CONTENT, notification.getContent());
        intent.putExtra(AlarmReceiver.EXTRA_BUILDER_ID, notification.getBuilderId());
        PendingIntent operation = PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), operation);
        synchronized (JPushInterface.class) {
            scheduled.add(id);
        }
        record("addLocalNotification(" + id + "," + notification.getBroadcastTime() + ")");
    }

    /** Cancels every local notification still scheduled and removes the ones shown. */
    public static void clearLocalNotifications(Context context) {
        List<Long> ids;
        synchronized (JPushInterface.class) {
            ids = new ArrayList<Long>(scheduled);
            scheduled.clear();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (long id : ids) {
            PendingIntent operation = PendingIntent.getBroadcast(context, (int) id, alarmIntent(context, id),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (operation != null) {
                am.cancel(operation);
                operation.cancel();
            }
        }
        AlarmReceiver.cancelShown(context);
        record("clearLocalNotifications");
    }

    private static Intent alarmIntent(Context context, long id) {
        Intent intent = new Intent(AlarmReceiver.ACTION_LOCAL_NOTIFICATION);
        intent.setClass(context, AlarmReceiver.class);
        intent.setData(Uri.parse("jpush-local://notification/" + id));
        return intent;
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getName() + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getName() + ")");
    }

    /** Answers callback.gotResult(code, alias, null) on the main thread. */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        int code;
        if (newAlias == null) {
            code = CODE_INVALID_SETTING;
        } else if (!VALID.matcher(newAlias).matches()) {
            code = CODE_ALIAS_INVALID;
        } else if (newAlias.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            code = CODE_ALIAS_TOO_LONG;
        } else {
            code = CODE_OK;
            synchronized (JPushInterface.class) {
                alias = newAlias;
            }
        }
        record("setAlias(" + newAlias + ")=" + code);
        answer(callback, code, newAlias, null);
    }

    /** Replaces the tags; answers callback.gotResult(code, null, tags) on the main thread. */
    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        int code = newTags == null ? CODE_INVALID_SETTING : CODE_OK;
        if (newTags != null) {
            for (String tag : newTags) {
                if (tag == null || !VALID.matcher(tag).matches()) {
                    code = CODE_TAG_INVALID;
                    break;
                }
                if (tag.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
                    code = CODE_TAG_TOO_LONG;
                    break;
                }
            }
        }
        if (code == CODE_OK) {
            synchronized (JPushInterface.class) {
                tags = new LinkedHashSet<String>(newTags);
            }
        }
        record("setTags(" + newTags + ")=" + code);
        answer(callback, code, null, newTags);
    }

    private static void answer(final TagAliasCallback callback, final int code, final String a, final Set<String> t) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, a, t);
            }
        });
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
    }

    /** weekDays 0 (Sunday) to 6; hours 0 to 23. */
    public static synchronized void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        pushDays = weekDays == null ? null : new HashSet<Integer>(weekDays);
        pushStartHour = startHour;
        pushEndHour = endHour;
        record("setPushTime(" + weekDays + "," + startHour + "," + endHour + ")");
    }

    public static synchronized Set<Integer> getPushDays() {
        return pushDays == null ? null : Collections.unmodifiableSet(new HashSet<Integer>(pushDays));
    }

    public static synchronized int getPushStartHour() {
        return pushStartHour;
    }

    public static synchronized int getPushEndHour() {
        return pushEndHour;
    }

    public static synchronized void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[] { startHour, startMinute, endHour, endMinute };
        record("setSilenceTime(" + startHour + "," + startMinute + "," + endHour + "," + endMinute + ")");
    }

    /** {startHour, startMinute, endHour, endMinute}, or null when never set. */
    public static synchronized int[] getSilenceTime() {
        return silenceTime == null ? null : silenceTime.clone();
    }

    public static void stopPush(Context context) {
        // Only stores a flag that the stub's isPushStopped reads back; the SDK's stopPush stops
        // its push service, which this stub does not do.
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
        record("stopPush");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
        record("resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
