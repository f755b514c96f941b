/*
 * Runs the app with the shipped SDK config changed to name com.sj.sdk.BaiduUser as the user
 * plugin. It then drives login, account switch, logout and the back key through WzolJni, and
 * checks what the game's call log and the dialogs show. The @Before swaps SJSDK's private
 * sdkParams before launchMain, so the altered config is the one in place when the app starts. The
 * @After puts the saved object back and runs SJUser.init again. Sign-in fills the dialog's first
 * two EditTexts and waits for loginSDKSucTX with the current user id.
 */
package com.nornetia.sbkcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mirorix.sj.platform.SDKParams;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJUser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nativegame.GameStub;
import nine.sky.wzol.WzolJni;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Baidu channel: the SDK config names com.sj.sdk.BaiduUser as user plugin. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPluginTest {

    private Field paramsField;
    private Object shipped;
    private MainActivity act;

    @Before
    public void configureBaiduChannel() throws Exception {
        paramsField = SJSDK.class.getDeclaredField("sdkParams");
        paramsField.setAccessible(true);
        shipped = paramsField.get(SJSDK.getInstance());
        // The shipped SDK config with the one line a Baidu build adds.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("sjsdk_config.data")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Only the user plugin key changes; every other setting stays as read from the shipped
            // asset.
            config.put("SJ_USER_PLUGIN", "com.sj.sdk.BaiduUser");
            paramsField.set(SJSDK.getInstance(), new SDKParams(config));
        }
        // Launch comes after the swap, so the app starts with the altered config already present.
        act = AppTestSupport.launchMain();
        // Drops what launch logged, so later checks see only calls made by the login flow.
        AppTestSupport.clearNativeCalls();
    }

    @After
    public void restoreDemoChannel() throws Exception {
        // Order matters: the shipped params go back first, then SJUser.init runs again while they
        // are in place.
        paramsField.set(SJSDK.getInstance(), shipped);
        SJUser.getInstance().init();
    }

    /**
     * Fails the test unless the latest AlertDialog is showing and carries the channel's login
     * title.
     */
    private static AlertDialog baiduDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("Baidu login", shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * Depth-first walk that appends EditTexts in child order; signIn relies on that order to take
     * the first as user name and the second as password.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Signs in through the Baidu dialog now showing; returns the user id the game was given. */
    private static String signIn(String user) {
        AlertDialog d = baiduDialog();
        List<EditText> fields = new ArrayList<>();
        collect(d.getWindow().getDecorView(), fields);
        // Fields are used by position: the first gets the given user name, the second a fixed
        // password.
        fields.get(0).setText(user);
        fields.get(1).setText("pw");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait matches the id SJSDK holds now, followed by a comma, so a loginSDKSucTX for a
        // different id does not end it.
        AppTestSupport.waitFor("Baidu login reaches the game",
                () -> GameStub.calls().contains("loginSDKSucTX(" + SJSDK.getInstance().getSjUserID() + ","));
        return SJSDK.getInstance().getSjUserID();
    }

    @Test
    public void loginSwitchLogoutAndExitRunThroughBaidu() {
        // loginAcount shows the channel's dialog through the main looper; idling lets it appear
        // before signIn looks it up.
        WzolJni.loginAcount();
        ShadowLooper.idleMainLooper();
        String first = signIn("baidu-ann");

        // Cleared so the gotoSelectServer check can only be satisfied by switchAccount.
        AppTestSupport.clearNativeCalls();
        WzolJni.switchAccount();
        ShadowLooper.idleMainLooper();
        assertTrue(GameStub.calls().contains("gotoSelectServer()"));
        // A second sign-in under another name must give the game a different user id.
        assertNotEquals(first, signIn("baidu-ben"));

        // Kept so the check after logout can prove a new dialog object was shown, not the earlier
        // one still on record.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppTestSupport.clearNativeCalls();
        WzolJni.logoutGameSDK();
        ShadowLooper.idleMainLooper();
        assertTrue(GameStub.calls().contains("gotoSelectServer()"));
        assertNotSame(before, baiduDialog());
        // After logout SJSDK holds an empty user id.
        assertEquals("", SJSDK.getInstance().getSjUserID());

        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // The back key finishes the activity; the latest dialog staying the same login dialog
        // shows no SDK exit dialog was opened.
        WzolJni.doSdkBackKeyEvent();
        ShadowLooper.idleMainLooper();
        assertTrue(act.isFinishing());
        assertSame("Baidu's own exit, no SDK exit dialog", login, ShadowAlertDialog.getLatestAlertDialog());
    }
}
