// Stand-in for the JPush SDK's cn.jpush.android.service.AlarmReceiver: receives a local
// notification's alarm and shows it through NotificationManager unless push is stopped.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_LOCAL_NOTIFICATION = "cn.jpush.android.intent.LOCAL_NOTIFICATION";
    public static final String EXTRA_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_CONTENT = "cn.jpush.android.NOTIFICATION_CONTENT";
    public static final String EXTRA_BUILDER_ID = "cn.jpush.android.BUILDER_ID";
    public static final String CHANNEL_ID = "jpush_local";
    private static final String TAG = "JPush";

    /** ids of the notifications shown, oldest first */
    private static final Set<Integer> shown = new LinkedHashSet<Integer>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_LOCAL_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        int id = (int) intent.getLongExtra(EXTRA_ID, 0);
        if (JPushInterface.isPushStopped(context)) {
            Log.i(TAG, "push stopped, local notification " + id + " not shown");
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications",
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(id, builder.build());
        Log.i(TAG, "local notification " + id + " shown");

        // keep only the latest N notifications shown
        List<Integer> evicted = new ArrayList<Integer>();
        synchronized (shown) {
            shown.remove(id);
            shown.add(id);
            Iterator<Integer> it = shown.iterator();
            while (shown.size() > JPushInterface.getLatestNotificationNumber() && it.hasNext()) {
                evicted.add(it.next());
                it.remove();
            }
        }
        for (int old : evicted) {
            nm.cancel(old);
        }
    }

    /** Removes every notification this receiver showed. */
    public static void cancelShown(Context context) {
        List<Integer> ids;
        synchronized (shown) {
            ids = new ArrayList<Integer>(shown);
            shown.clear();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : ids) {
            nm.cancel(id);
        }
    }
}
