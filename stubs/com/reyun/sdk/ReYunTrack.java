// Stand-in for the ReYun statistics SDK's com.reyun.sdk.ReYunTrack: records what it is told as
// event strings (events()) and tracks whether one of the app's activities is resumed.
package com.reyun.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReYunTrack {
    private static final List<String> events = new ArrayList<String>();
    private static Context context = null;
    private static boolean heartBeat = false;
    private static Application trackedApp = null;
    private static int resumedActivities = 0;

    /**
     * The stub keeps every event as a string in this in-memory list and sends nothing, whereas the
     * ReYun SDK reports events to its statistics server; events() returns a copy for tests to
     * read.
     */
    private static synchronized void record(String event) {
        events.add(event);
    }

    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }

    public static synchronized boolean isHeartBeating() {
        return heartBeat;
    }

    public static void initWithKeyAndChannelId(Context ctx, String appKey, String channelId) {
        Context app = ctx.getApplicationContext();
        synchronized (ReYunTrack.class) {
            context = app;
            heartBeat = true;
            if (app instanceof Application && app != trackedApp) {
                // from here on the SDK follows the app's activities (one Application per process)
                trackedApp = (Application) app;
                resumedActivities = 0;
                trackedApp.registerActivityLifecycleCallbacks(new ForegroundTracker(trackedApp));
            }
        }
        record("init(appKey=" + appKey + ",channelId=" + channelId + ")");
    }

    private static class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        private final Application app;

        ForegroundTracker(Application app) {
            this.app = app;
        }

        private void change(int delta) {
            synchronized (ReYunTrack.class) {
                if (trackedApp == app) {
                    resumedActivities = Math.max(0, resumedActivities + delta);
                }
            }
        }

        public void onActivityResumed(Activity a) { change(1); }
        public void onActivityPaused(Activity a) { change(-1); }
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    /**
     * The device id the SDK reports: the ANDROID_ID, or else an id made once for this install and
     * kept in its preferences; "unknown" before init.
     */
    public static String getDeviceId() {
        Context ctx;
        synchronized (ReYunTrack.class) {
            ctx = context;
        }
        if (ctx == null) {
            return "unknown";
        }
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        synchronized (ReYunTrack.class) {
            SharedPreferences prefs = ctx.getSharedPreferences("reyun_stub", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).commit();
            }
            return id;
        }
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register(accountId=" + accountId + ")");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login(accountId=" + accountId + ")");
    }

    public static void setPayment(String orderId, String paymentType, String currencyType, float currencyAmount) {
        record("payment(orderId=" + orderId + ",type=" + paymentType + ",currency=" + currencyType
                + ",amount=" + currencyAmount + ")");
    }

    /**
     * This only sets the flag and records the call, and the Context is ignored; unlike the SDK,
     * which reports to its server, this stub never sends a heartbeat.
     */
    public static void startHeartBeat(Context ctx) {
        synchronized (ReYunTrack.class) {
            heartBeat = true;
        }
        record("startHeartBeat");
    }

    public static void stopHeartBeat() {
        synchronized (ReYunTrack.class) {
            heartBeat = false;
        }
        record("stopHeartBeat");
    }

    /** True while one of the app's activities is resumed (followed from init on). */
    public static synchronized boolean isAppOnForeground() {
        return resumedActivities > 0;
    }

    public static void exitSdk() {
        synchronized (ReYunTrack.class) {
            heartBeat = false;
        }
        record("exit");
    }
}
