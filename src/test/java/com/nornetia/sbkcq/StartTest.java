/*
 * Checks how the app starts under Robolectric. FirstActivity forwards its intent to MainActivity
 * and finishes, and MainActivity's start reports SDK init success or failure through the game's
 * call log. A launch that only brings the task to front starts nothing. The failure case swaps
 * SJSDK's private sdkParams for a config holding only the BaiduUser plugin key. In a finally block
 * it restores the saved params and then runs SJUser.init again.
 */
package com.nornetia.sbkcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mirorix.sj.platform.SDKParams;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJUser;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import nativegame.GameStub;
import nine.sky.wzol.WzolJni;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWhichInitialisesTheSdk() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Uri data = Uri.parse("sbkcq://open?from=push");
        Intent launch = new Intent(Intent.ACTION_VIEW, data).setClass(app, FirstActivity.class);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();

        // The intent FirstActivity started must target MainActivity, keep the launch's URI data
        // and carry FLAG_ACTIVITY_NEW_TASK.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(data, main.getData());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(first.isFinishing());

        AppTestSupport.clearNativeCalls();
        // MainActivity is built from the forwarded intent, as the system would do.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppTestSupport.waitFor("SDK init reaches the game", () -> GameStub.calls().contains("setSDKInitSuccess()"));
        // getPlatformType answers -1 while isSdkInit is false, as GameServicesTest shows, so any
        // other value confirms init ran.
        assertNotEquals(-1, WzolJni.getPlatformType());
    }

    @Test
    public void channelInitFailureTellsTheGameAndShowsTheDialog() throws Exception {
        Field paramsField = SJSDK.class.getDeclaredField("sdkParams");
        paramsField.setAccessible(true);
        Object shipped = paramsField.get(SJSDK.getInstance());
        // A Baidu build whose config lacks the channel's app id: the channel refuses to init.
        paramsField.set(SJSDK.getInstance(), new SDKParams(new JSONObject().put("SJ_USER_PLUGIN", "com.sj.sdk.BaiduUser")));
        try {
            AppTestSupport.clearNativeCalls();
            MainActivity activity = AppTestSupport.launchMain();
            AppTestSupport.waitFor("init failure reaches the game", () -> GameStub.calls().contains("doSDKInitFailed()"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's message is the sdk_init_failed_msg entry of the activity's config data.
            assertEquals(activity.getJsonData("sdk_init_failed_msg"), shadowOf(dialog).getMessage().toString());
            // Its negative button must end the activity, checked by waiting on isFinishing.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppTestSupport.waitFor("the dialog's button quits", activity::isFinishing);
        } finally {
            paramsField.set(SJSDK.getInstance(), shipped);
            SJUser.getInstance().init();
        }
    }

    @Test
    public void launchThatBringsTheTaskToFrontFinishesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, FirstActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // setup runs the whole create-to-resume cycle; with FLAG_ACTIVITY_BROUGHT_TO_FRONT the
        // activity finishes at once and starts no MainActivity.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, launch).setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
