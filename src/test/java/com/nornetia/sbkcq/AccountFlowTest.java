/*
 * Robolectric tests that drive the account flows through the static WzolJni entry points the game
 * calls, and judge the results by the text GameStub records for calls back into the game, the
 * dialogs Robolectric's shadows report and the views held by the shadow window manager. Each test
 * starts from a freshly launched MainActivity with the record cleared. The helpers find and fill
 * the login dialog, wait for the asynchronous sign-in to reach the game and locate the float
 * button and panel windows. Most steps are followed by idle() because the code under test posts
 * its work to the main looper.
 */
package com.nornetia.sbkcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.DrameviaTestLog;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;

import java.util.List;

import nativegame.GameStub;
import nine.sky.wzol.FloatView;
import nine.sky.wzol.WzolJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Login, login check, logout, switch account, exit and the floating account panel, as the game drives them. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private MainActivity act;

    /**
     * Runs before every test, so each sees a new activity and an empty call record; a test needing
     * another start state changes fields or relaunches after this.
     */
    @Before
    public void launch() throws Exception {
        act = AppTestSupport.launchMain();
        AppTestSupport.clearNativeCalls();
    }

    // ---- helpers ----

    static AlertDialog loginDialog() {
        // The latest AlertDialog is the one created last, so after a retry this returns the new
        // dialog; requiring the username field tells a login dialog apart from the exit and retry
        // prompts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a login dialog is showing", d != null && d.isShowing() && d.findViewById(R.id.sj_username) != null);
        return d;
    }

    /** Fills the latest login dialog and presses its sign-in button. */
    static void signIn(String user, String password) {
        AlertDialog d = loginDialog();
        ((EditText) d.findViewById(R.id.sj_username)).setText(user);
        ((EditText) d.findViewById(R.id.sj_password)).setText(password);
        // Clicking the positive button runs the dialog's own handler, the same path as a user tap.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Signs in through the login dialog now showing; returns the game's loginSDKSucTX line. */
    static String signInToGame(String user) {
        // Clearing first means the awaited line can only come from this sign-in, not an earlier
        // one in the same test.
        AppTestSupport.clearNativeCalls();
        signIn(user, "pw");
        // The wait reads getSjUserID on every poll, because the id is only known once verification
        // has finished; the returned line rebuilds the call from SJSDK's user id and token with a
        // final 2, the exact text tests search the record for.
        AppTestSupport.waitFor("login reaches the game", () -> GameStub.calls().contains("loginSDKSucTX(" + SJSDK.getInstance().getSjUserID() + ","));
        return "loginSDKSucTX(" + SJSDK.getInstance().getSjUserID() + "," + SJSDK.getInstance().getSdkToken() + ",2)";
    }

    private List<View> windows() {
        // The views added straight to the window manager, which is where the tests look for the
        // float button and its panels.
        return ((ShadowWindowManagerImpl) Shadow.extract(act.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The window showing the float button (id 0) or holding the view with that id. */
    private View window(int id) {
        for (View v : windows()) {
            // Id 0 is never a valid resource id, so it serves as the marker for the FloatView
            // itself.
            if (id == 0 ? v instanceof FloatView : v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted dialogs and callbacks take effect
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View v) {
        // A down and an up at the same point 50 ms apart, sent straight to the view's
        // dispatchTouchEvent, stand in for a finger tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    // ---- flows ----

    @Test
    public void loginSignsInVerifiesAndTellsTheGame() {
        WzolJni.loginAcount();
        idle();
        String success = signInToGame("alice");
        String calls = GameStub.calls();
        // Checks that openServerList and the success line are adjacent and in that order, not
        // merely both present.
        assertTrue(calls, calls.contains("openServerList()\n" + success));
        // After login the push alias must equal the platform user id.
        assertEquals(SJSDK.getInstance().getSjUserID(), JPushInterface.getAlias());
        AppTestSupport.waitFor("float button shown", () -> window(0) != null);
    }

    @Test
    public void loginAskedBeforeInitIsHeldThenRunsOnce() throws Exception {
        // Clearing isSdkInit makes the login requests arrive before initialisation; two are sent,
        // no dialog may appear until setSdkInited, and then the count rises by exactly one, so the
        // held requests run once rather than twice.
        AppTestSupport.setField(null, WzolJni.class, "isSdkInit", false);
        int shown = ShadowDialog.getShownDialogs().size();
        WzolJni.loginAcount();
        WzolJni.loginAcount();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        WzolJni.setSdkInited();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        loginDialog();
    }

    @Test
    public void refusedSignInFailsAndLogsInAgain() {
        WzolJni.loginAcount();
        idle();
        AlertDialog first = loginDialog();
        // An empty password is expected to be refused: the test waits for a different login dialog
        // to replace the first, and the game must never see loginSDKSucTX.
        signIn("bob", "");
        AppTestSupport.waitFor("a new login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        loginDialog();
        assertFalse(GameStub.calls().contains("loginSDKSucTX"));
    }

    @Test
    public void cancelledLoginAsksToRetryOrQuit() {
        WzolJni.loginAcount();
        idle();
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling shows a prompt whose message is the cancel_login_msg config text; its
        // positive button reopens the login dialog, a second cancel must build a new prompt rather
        // than reuse the first, and only that prompt's negative button finishes the activity.
        assertEquals(act.getJsonData("cancel_login_msg"), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        loginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, again);
        assertFalse(act.isFinishing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void loginCheckAsksForLoginThenAsksTheAccountServer() {
        // A check before any login opens the login dialog; after signing in, a second check must
        // report loginCallback with 1, the user id and a ticket of word characters, and
        // doCheckLoginFirst must then report no failure.
        WzolJni.checkLoginInfo();
        idle();
        signInToGame("carol");
        AppTestSupport.clearNativeCalls();
        WzolJni.checkLoginInfo();
        idle();
        String calls = GameStub.calls();
        // (?s) lets .* cross the newlines between recorded calls.
        assertTrue(calls, calls.matches("(?s).*loginCallback\\(1," + SJSDK.getInstance().getSjUserID() + ",\\w+\\).*"));
        act.doCheckLoginFirst();
        idle();
        assertFalse(GameStub.calls().contains("loginCallback(0"));
    }

    @Test
    public void accountServerRefusesUnknownUserAndTicket() throws Exception {
        // An id and a ticket the account server never issued make checkLoginInfo and then
        // doCheckLoginFirst each report failure once. Splitting with limit -1 keeps trailing empty
        // pieces, so pieces minus one counts occurrences: "aXbX" split on X gives 3 pieces, 2
        // occurrences.
        AppTestSupport.setField(act, MainActivity.class, "GPlus_id", "1");
        AppTestSupport.setField(act, MainActivity.class, "ticket_id", "not-issued");
        WzolJni.checkLoginInfo();
        idle();
        assertEquals(1, GameStub.calls().split("loginCallback\\(0,,\\)", -1).length - 1);
        act.doCheckLoginFirst();
        idle();
        assertEquals(2, GameStub.calls().split("loginCallback\\(0,,\\)", -1).length - 1);
    }

    @Test
    public void logoutGoesBackToServerSelectAndLogsInAgain() {
        WzolJni.loginAcount();
        idle();
        signInToGame("dave");
        AppTestSupport.waitFor("float button shown", () -> window(0) != null);
        // Remembers the dialog from before logout, so the login dialog afterwards must be a new
        // one, and the float button window must be gone.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        WzolJni.logoutGameSDK();
        idle();
        assertTrue(GameStub.calls().contains("gotoSelectServer()"));
        assertNotSame(old, loginDialog());
        assertNull(window(0));
    }

    @Test
    public void switchAccountLogsOutAndSignsInAnotherUser() {
        WzolJni.loginAcount();
        idle();
        signInToGame("erin");
        String erin = SJSDK.getInstance().getSjUserID();
        AppTestSupport.clearNativeCalls();
        WzolJni.switchAccount();
        idle();
        assertTrue(GameStub.calls().contains("gotoSelectServer()"));
        WzolJni.checkLoginInfo();
        idle();
        // While the new login is pending after a switch, checkLoginInfo must send the game no
        // loginCallback at all.
        assertFalse(GameStub.calls().contains("loginCallback("));
        String frank = signInToGame("frank");
        // The new success line must not carry the previous user's id.
        assertFalse(frank.contains("(" + erin + ","));
        assertTrue(GameStub.calls().contains(frank));
    }

    @Test
    public void exitDialogCancelStaysConfirmEnds() {
        // The SDK back key shows the exit dialog titled sj_alertTitle: its negative button keeps
        // the activity, its positive one finishes it and kills the process.
        WzolJni.doSdkBackKeyEvent();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.sj_alertTitle), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(act.isFinishing());
        WzolJni.doSdkBackKeyEvent();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyAsksToExitAndGameSelfExitReachesTheGame() {
        // After backKeyPressed the exit dialog is showing and the activity already reports
        // finishing before any button is pressed; GameSelfExit must still reach the game as
        // doGameSelfExit.
        WzolJni.backKeyPressed();
        idle();
        assertEquals(act.getString(R.string.sj_alertTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(act.isFinishing());
        act.GameSelfExit();
        idle();
        assertTrue(GameStub.calls().contains("doGameSelfExit()"));
    }

    @Test
    public void floatPanelSwitchesLogsOutAndShowsTheTestLog() throws Exception {
        // The Testbean is set on SimpleDefaultSDK first and the activity is relaunched afterwards,
        // so the new activity starts with that bean in place.
        SimpleDefaultSDK.getInstance().setBean(new Testbean());
        act = AppTestSupport.launchMain();
        WzolJni.loginAcount();
        idle();
        signInToGame("gina");
        AppTestSupport.waitFor("float button shown", () -> window(0) != null);

        // A tap swaps the float button for the panel: the panel window appears and the button
        // window is removed.
        tap(window(0));
        View panel = window(R.id.switchlogin);
        assertNotNull(panel);
        assertNull(window(0));
        // The panel's logout leads back to the login dialog; after signing in again the switch
        // button does the same for another user, and the test log button closes the panel and
        // starts DrameviaTestLog.
        panel.findViewById(R.id.logout).performClick();
        idle();
        signInToGame("gina");
        AppTestSupport.waitFor("float button back", () -> window(0) != null);
        tap(window(0));
        window(R.id.switchlogin).findViewById(R.id.switchlogin).performClick();
        idle();
        signInToGame("hal");
        AppTestSupport.waitFor("float button back", () -> window(0) != null);
        tap(window(0));
        window(R.id.Testlog).findViewById(R.id.Testlog).performClick();
        assertNull(window(R.id.Testlog));

        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(DrameviaTestLog.class.getName(), started.getComponent().getClassName());
        ActivityController<DrameviaTestLog> log = Robolectric.buildActivity(DrameviaTestLog.class, started).setup();
        DrameviaTestLog screen = log.get();
        // The log screen must colour the logout, switch login and lifecycle rows green and leave
        // pay without a background, matching a run that logged out, switched and resumed but never
        // paid.
        int green = act.getColor(R.color.sj_green);
        for (int id : new int[] {R.id.sj_log_logout, R.id.sj_log_swlogin, R.id.sj_log_life}) {
            assertEquals(green, ((ColorDrawable) screen.findViewById(id).getBackground()).getColor());
        }
        assertEquals(act.getString(R.string.sj_test_ok), ((TextView) screen.findViewById(R.id.sj_log_logout_)).getText().toString());
        assertNull(screen.findViewById(R.id.sj_log_pay).getBackground());
        assertTrue(((TextView) screen.findViewById(R.id.sj_log_life_)).getText().toString().contains("onResume = true"));

        // Back finishes the log screen and leaves a panel with sj_return showing; pressing return
        // removes that panel and brings the float button back.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        panel = window(R.id.sj_return);
        panel.findViewById(R.id.sj_return).performClick();
        assertNull(window(R.id.sj_return));
        assertNotNull(window(0));
    }
}
