/*
 * Robolectric tests that drive the game through WzolJni's static calls, KTPushManager, the
 * activity and Application lifecycle, CheckPermission and ProgressDlg, then check the effects. The
 * effects are read from the stub SDKs (JPushInterface, Testbean, ReYunTrack, YvLoginInit) and from
 * Robolectric shadows of AlarmManager, NotificationManager, dialogs and the log. The helpers find
 * a scheduled alarm by its trigger time, fire it with the main looper drained, and count log lines
 * by tag and message prefix. Most tests begin from AppTestSupport.launchMain. Static state a test
 * depends on (CheckPermission.isPermissioned, ProgressDlg.instance) is reset by reflection before
 * launch.
 */
package nine.sky.wzol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import com.dramevia.checkpermission.CheckPermission;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;
import com.mirorix.sj.platform.SJSDK;
import com.nornetia.sbkcq.AppTestSupport;
import com.nornetia.sbkcq.FirstActivity;
import com.nornetia.sbkcq.GameApplication;
import com.nornetia.sbkcq.MainActivity;
import com.nornetia.sbkcq.R;
import com.reyun.sdk.ReYunTrack;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.text.ParseException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nativegame.GameStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Local push, lifecycle forwarding, the Application proxy, CheckPermission and ProgressDlg. */
@RunWith(RobolectricTestRunner.class)
public class PushLifecycleTest {

    private static final String FIRE_DATE = "2035-03-04 08:30:00";
    /**
     * 08:30 at GMT+8 is 00:30 UTC, so this is the epoch millisecond an alarm for FIRE_DATE must
     * carry when the date text is read as GMT+8.
     */
    private static final long FIRE_AT = Instant.parse("2035-03-04T00:30:00Z").toEpochMilli();

    /**
     * Returns the first scheduled alarm whose trigger time equals when exactly, or null, so one
     * alarm can be picked out when several are pending.
     */
    private static ScheduledAlarm alarmAt(Context ctx, long when) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == when) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as AlarmManager would: taken off the schedule, its PendingIntent's broadcast delivered. */
    private static void fire(Context ctx, ScheduledAlarm alarm) {
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // Draining the main looper lets the delivered broadcast run its receiver before the caller
        // asserts on notifications.
        ShadowLooper.idleMainLooper();
    }

    private static NotificationManager notifications(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Counts entries under tag whose message starts with text; tests compare counts taken before
     * and after a call, so lines logged earlier do not matter.
     */
    private static int logCount(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void localNotificationIsScheduledAtTheGmt8InstantShownAndCleared() throws Exception {
        MainActivity activity = AppTestSupport.launchMain();
        // The last argument is the notification key: "42" becomes id 42, and the
        // NumberFormatException test shows it is parsed as a number.
        WzolJni.pushNotificationMessage(FIRE_DATE, "Boss fight", 1, "open", "42");
        // A second entry one day later stays pending, so the clear call can be shown to cancel
        // scheduled alarms as well as shown notifications.
        WzolJni.pushNotificationMessage("2035-03-05 08:30:00", "Later", 2, "open", "43");

        ScheduledAlarm alarm = alarmAt(activity, FIRE_AT);
        assertNotNull("alarm at 2035-03-04 08:30 GMT+8", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        fire(activity, alarm);
        Notification shown = shadowOf(notifications(activity)).getNotification(42);
        assertNotNull("notification 42 shown", shown);
        assertEquals(activity.getString(R.string.app_name),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Boss fight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        WzolJni.clearAllNotificationMessage();
        assertNull(shadowOf(notifications(activity)).getNotification(42));
        // 86400000 ms is one day, the trigger time of key 43's alarm if it had survived the clear.
        assertNull("the later one is no longer scheduled", alarmAt(activity, FIRE_AT + 86400000L));
    }

    @Test
    public void textThatIsNoDateOrKeyThatIsNoNumberSchedulesNothing() {
        MainActivity activity = AppTestSupport.launchMain();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Both bad inputs surface as exceptions from the call itself, and the empty schedule
        // afterwards shows parsing happens before anything is scheduled.
        assertThrows(ParseException.class,
                () -> WzolJni.pushNotificationMessage("tomorrow at eight", "x", 1, "open", "7"));
        assertThrows(NumberFormatException.class,
                () -> WzolJni.pushNotificationMessage(FIRE_DATE, "x", 1, "open", "boss"));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushTagAndLoginAliasAreKeptAndAnswered() {
        MainActivity activity = AppTestSupport.launchMain();
        // Taken before setPushTag so only answers caused by this test are compared.
        int answered = logCount("KTPushManager", "Set tag and alias success");
        WzolJni.setPushTag("guild_7");
        // The JPush stub posts tag/alias answers to the main looper, so the log line only appears
        // after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("guild_7"), JPushInterface.getTags());
        assertEquals(answered + 1, logCount("KTPushManager", "Set tag and alias success"));

        // the login sets the account id as alias
        AppTestSupport.clearNativeCalls();
        WzolJni.loginAcount();
        ShadowLooper.idleMainLooper();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.sj_username)).setText("pushuser");
        ((EditText) login.findViewById(R.id.sj_password)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login finishes asynchronously, so this polls until a second answer (the alias set
        // after login) has been logged.
        AppTestSupport.waitFor("login alias answered",
                () -> logCount("KTPushManager", "Set tag and alias success") == answered + 2);
        String calls = GameStub.calls();
        // 14 is the length of "loginSDKSucTX(", so this takes the call's first argument, up to the
        // first comma, as the user id.
        String userId = calls.substring(calls.indexOf("loginSDKSucTX(") + 14).split(",")[0];
        assertEquals(userId, JPushInterface.getAlias());
        assertFalse(userId.isEmpty());
    }

    @Test
    public void pushTimeSilenceTimeAndSwitchReachJPushAndStoppedPushShowsNothing() throws Exception {
        MainActivity activity = AppTestSupport.launchMain();
        KTPushManager push = KTPushManager.getInstance();
        // Only hours are given here; the assertion on seven push days shows every weekday is
        // passed along.
        push.setPushTime(9, 21);
        assertEquals(9, JPushInterface.getPushStartHour());
        assertEquals(21, JPushInterface.getPushEndHour());
        assertEquals(7, JPushInterface.getPushDays().size());
        // A silence window that crosses midnight, 23:30 to 07:15, is passed through unchanged in
        // that order.
        push.setSilenceTime(23, 30, 7, 15);
        assertArrayEquals(new int[] {23, 30, 7, 15}, JPushInterface.getSilenceTime());

        // With push switched off, firing the alarm for key 51 must leave no notification with that
        // id.
        push.switchPushState(false);
        WzolJni.pushNotificationMessage(FIRE_DATE, "Stopped", 1, "open", "51");
        fire(activity, alarmAt(activity, FIRE_AT));
        assertNull(shadowOf(notifications(activity)).getNotification(51));

        push.switchPushState(true);
        // Key 51's alarm was taken off the schedule by fire, so alarmAt now finds key 52's alarm
        // at the same instant.
        WzolJni.pushNotificationMessage(FIRE_DATE, "Resumed", 1, "open", "52");
        fire(activity, alarmAt(activity, FIRE_AT));
        assertNotNull(shadowOf(notifications(activity)).getNotification(52));
    }

    @Test
    public void pushTimeWithStartAfterEndIsRefused() {
        AppTestSupport.launchMain();
        KTPushManager.getInstance().setPushTime(8, 20);
        // Start 22 after end 6 is refused, and the window set just before stays in JPush.
        KTPushManager.getInstance().setPushTime(22, 6);
        assertEquals(8, JPushInterface.getPushStartHour());
        assertEquals(20, JPushInterface.getPushEndHour());
    }

    @Test
    public void lifecycleReachesTheSdkCallbackPushAndReyun() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // FirstActivity starts MainActivity; its started intent is replayed into a controller so
        // the test can step MainActivity's lifecycle itself.
        Robolectric.buildActivity(FirstActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, FirstActivity.class)).setup();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Flags are cleared after launch so that only callbacks from the transitions below turn
        // them true.
        Testbean bean = SimpleDefaultSDK.getInstance().getBean();
        bean.setOnStart(false);
        bean.setOnResume(false);
        bean.setOnPause(false);
        bean.setOnStop(false);
        bean.setOnConfigurationChanged(false);
        // Index into JPush's event list, so only events recorded from here on are checked.
        int push = JPushInterface.events().size();

        controller.pause().stop();
        assertTrue(bean.isOnPause() && bean.isOnStop());
        assertFalse("heartbeat stopped in the background", ReYunTrack.isHeartBeating());
        controller.restart().start().resume();
        assertTrue(bean.isOnRestart() && bean.isOnStart() && bean.isOnResume());
        assertTrue("heartbeat back in the foreground", ReYunTrack.isHeartBeating());
        List<String> pushEvents = JPushInterface.events().subList(push, JPushInterface.events().size());
        // events() returns a copy, so filtering this sub-list does not touch the stub's own
        // record; only pause/resume entries remain.
        pushEvents.removeIf(e -> !e.startsWith("onPause(") && !e.startsWith("onResume("));
        String name = MainActivity.class.getName();
        // Exactly one pause then one resume, each named by MainActivity's class, as the stub
        // records context.getClass().getName().
        assertEquals(Arrays.asList("onPause(" + name + ")", "onResume(" + name + ")"), pushEvents);

        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {0});
        assertTrue(bean.isOnNewIntent() && bean.isOnActivityResult() && bean.isOnRequestPermissionResult());
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertTrue(bean.isOnConfigurationChanged());
    }

    @Test
    public void manifestApplicationDrivesTheProxyAndInitsYunva() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the Application named in the manifest, and its attach and create each
        // reach the proxy exactly once.
        assertTrue(app instanceof GameApplication);
        assertSame(app, SJSDK.getInstance().getApplication());
        assertSame(app, YvLoginInit.getApplication());
        assertEquals("YUNVA_APP_ID", YvLoginInit.getAppId());
        assertEquals(1, logCount("IApplicationProxy", "onProxyAttachBaseContext"));
        assertEquals(1, logCount("IApplicationProxy", "onProxyCreate"));

        // Each of the two calls must be forwarded to the proxy once.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        app.onTerminate();
        assertEquals(1, logCount("IApplicationProxy", "onProxyConfigurationChanged"));
        assertEquals(1, logCount("IApplicationProxy", "onTerminate"));
    }

    @Test
    public void checkPermissionsRequestsOnlyMissingOnesAndHintDialogAsksAgainOrFinishes() throws Exception {
        // CheckPermission keeps isPermissioned in a static field; it is forced to false before
        // launch so this test starts from the not-yet-permitted state.
        AppTestSupport.setField(null, CheckPermission.class, "isPermissioned", false);
        MainActivity activity = AppTestSupport.launchMain();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        String[] perms = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
        CheckPermission.checkPermissions(activity, perms);
        // INTERNET was granted beforehand, so only READ_PHONE_STATE is requested, with request
        // code 1, and success is not reported yet.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertFalse(CheckPermission.isSuc());

        CheckPermission.showHintDialog(activity, Arrays.asList(Manifest.permission.CAMERA));
        // The positive button asks again for exactly the permissions given to the dialog and
        // leaves the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());
        CheckPermission.showHintDialog(activity, Arrays.asList(Manifest.permission.CAMERA));
        // The negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAlreadyGrantedAreNotRequestedAndSucceed() throws Exception {
        AppTestSupport.setField(null, CheckPermission.class, "isPermissioned", false);
        MainActivity activity = AppTestSupport.launchMain();
        shadowOf((Application) activity.getApplicationContext())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        CheckPermission.checkPermissions(activity,
                new String[] {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE});
        // With every permission already granted, no request is made at all and success is reported
        // at once.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(CheckPermission.isSuc());
    }

    @Test
    public void progressDlgShowsOneIndeterminateDialogAndStopCancelsIt() throws Exception {
        // The singleton is cleared so getInstance builds its dialog on this test's activity.
        AppTestSupport.setField(null, ProgressDlg.class, "instance", null);
        MainActivity activity = AppTestSupport.launchMain();
        int before = ShadowDialog.getShownDialogs().size();
        ProgressDlg.getInstance(activity).show("Loading map");
        ProgressDlg.getInstance(activity).show("Loading role");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertTrue(((ProgressDialog) dialog).isIndeterminate());
        assertEquals("Loading role", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // Of the dialogs shown since the baseline, only one distinct dialog exists: the second
        // show reuses it and only replaces the message.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().skip(before).distinct().count());

        ProgressDlg.getInstance(activity).stop();
        assertFalse(dialog.isShowing());

        MainActivity next = AppTestSupport.launchMain();
        // After a new activity, getInstance(next) must build the dialog on next, whose context
        // wraps next as its base.
        ProgressDlg.getInstance(next).show("Loading map");
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
