/*
 * Drives payment and role reporting as the game does, through WzolJni, usually after signing in
 * through the SDK's login dialog. Results are checked at three ends: the codes SJSDK hands the
 * game's listener, the events ReYunTrack records and the requests StubServer receives.
 * recordSdkResults wraps SJSDK's listener in a proxy that logs onResult and onPayResult codes into
 * sdkResults, so tests that check codes must go through launchAndLogin first. A pay shows a
 * loading dialog and then an AlertDialog whose message lists the signed order. Cases that change
 * private state (the SDK bean, the private key, WzolJni.isSdkInit) restore it in finally blocks.
 */
package com.nornetia.sbkcq;

import static com.nornetia.sbkcq.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;
import com.mirorix.sj.utils.Util;
import com.mirorix.sj.view.LoadingDialog;
import com.reyun.sdk.ReYunTrack;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import nativegame.GameStub;
import nine.sky.wzol.WzolJni;
import stubserver.StubServer;

/** Role reports, role data submit and pay, from the game's WzolJni calls on. */
@RunWith(RobolectricTestRunner.class)
public class PayAndRoleReportTest {

    /** onResult/onPayResult codes as SJSDK hands them to the game's listener. */
    private final List<String> sdkResults = new CopyOnWriteArrayList<>();

    /**
     * An order StubServer has not marked paid answers onPayResult 13; once markPaid is called for
     * the order, the same flow gives onResult 12, onPayResult 12 and one ReYunTrack payment event.
     */
    @Test
    public void payUnpaidGives13AndPaidOrderReachesGameAndStatistics() {
        launchAndLogin();
        GameStub.setRole(77, "hero", 3, 5);
        AlertDialog pay = openPayDialog(6f);
        String order = shadowOf(pay).getMessage().toString();
        // The 6f amount shows as price=6.0, and the role set just before on GameStub appears as
        // roleId and roleName.
        assertTrue(order, order.contains("price=6.0") && order.contains("roleId=77") && order.contains("roleName=hero"));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("unpaid order answered", () -> sdkResults.contains("onPayResult 13"));

        pay = openPayDialog(6f);
        // markPaid must succeed for the id cut from this second dialog's text, so the confirm
        // below finds that order paid.
        assertTrue(StubServer.markPaid(orderIdOf(pay)));
        // Counted before the confirm, so the wait looks for exactly one new event, which then sits
        // at index events.
        int events = ReYunTrack.events().size();
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("ReYun paySuccess", () -> ReYunTrack.events().size() == events + 1);
        String paid = ReYunTrack.events().get(events);
        // The event names an order id beginning with SBKCQ and the amount 6.0.
        assertTrue(paid, paid.startsWith("payment(orderId=SBKCQ") && paid.contains("amount=6.0"));
        // Comparing the whole list also proves that nothing else reached the listener between or
        // after these results.
        assertEquals(List.of("onPayResult 13", "onResult 12", "onPayResult 12"), sdkResults);
        // GHome, the game's listener, logs the success line once the forwarded result arrives.
        assertTrue(ShadowLog.getLogsForTag("GHome").stream().anyMatch(l -> l.msg.contains("payGameSDK.................success")));
    }

    @Test
    public void payCancelledNotLoggedInBadlySignedOrBeforeInit() throws Exception {
        launchAndLogin();
        openPayDialog(6f).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("cancel", () -> sdkResults.contains("onPayResult 14"));

        // The logged-in bean is swapped for a fresh Testbean for one pay and put back in finally,
        // so the later steps still pay as signed in.
        SimpleDefaultSDK sdk = SimpleDefaultSDK.getInstance();
        Testbean bean = sdk.getBean();
        sdk.setBean(new Testbean());
        try {
            WzolJni.pay(6f);
            waitFor("login-first toast", () -> "支付前请先登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            sdk.setBean(bean);
        }

        // SDKParams keeps its settings in a private map named values; replacing SJ_PRIVATEKEY
        // there changes the key the next pay is signed with, as the refused-sign toast shows.
        Map<String, String> params = field(SJSDK.getInstance().getSDKParams(), "values");
        String key = params.get("SJ_PRIVATEKEY");
        // A fresh 1024-bit RSA key, stored as Base64 of its encoded private key, replaces the
        // configured one for a single pay.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        params.put("SJ_PRIVATEKEY", Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded()));
        try {
            WzolJni.pay(6f);
            waitFor("refused sign", () -> "pay fail code =2".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            params.put("SJ_PRIVATEKEY", key);
        }

        // With isSdkInit false, pay must add neither a ReYunTrack event nor a loading dialog; the
        // looper is idled so any queued work would have run before counting.
        AppTestSupport.setField(null, WzolJni.class, "isSdkInit", false);
        try {
            int events = ReYunTrack.events().size();
            long loadings = loadingDialogsShown();
            WzolJni.pay(6f);
            ShadowLooper.idleMainLooper();
            assertEquals(events, ReYunTrack.events().size());
            assertEquals(loadings, loadingDialogsShown());
        } finally {
            AppTestSupport.setField(null, WzolJni.class, "isSdkInit", true);
        }
        // Only the cancel reached the listener; the three refusals produced no result code.
        assertEquals(List.of("onPayResult 14"), sdkResults);
    }

    @Test
    public void orderWithEmptyAndZeroFieldsIsSignedAsThePlatformChecksIt() {
        launchAndLogin();
        GameStub.setRole(0, "", 0, 0);
        // A type 4 report with zeros and empty strings, which feeds the order fields below.
        WzolJni.loginGameInfo(4, 0, "", 0, 0, "", "", 0, "");
        String order = shadowOf(openPayDialog(1f)).getMessage().toString();
        assertTrue(order, order.contains("roleId=0,") && order.contains("roleName=,") && order.contains("serverId=0,"));
        // getSignData leaves out the sign key and joins the rest as key=value with &. Since Map.of
        // has no fixed order, the expected uid=7&zone=3 holds only if keys are sorted.
        assertEquals("uid=7&zone=3", Util.getSignData(Map.of("sign", "x", "uid", "7", "zone", "3")));
    }

    @Test
    public void roleReportsFeedPayAndPostSignedLoginStatistics() throws Exception {
        String userId = launchAndLogin();
        GameStub.setRole(77, "hero", 3, 5);
        int stats = StubServer.loginStats().size();
        // While isSdkInit is false both reports answer 0; the flag is restored in finally so the
        // rest runs initialised.
        AppTestSupport.setField(null, WzolJni.class, "isSdkInit", false);
        try {
            assertEquals(0, WzolJni.loginGameInfo(3, 77, "hero", 12, 3, "Zone3", "s3", 4242, "north"));
            assertEquals(0, WzolJni.createRoleInfo(77, "hero", 1, 3, "Zone3", "s3", 4242, "north"));
        } finally {
            AppTestSupport.setField(null, WzolJni.class, "isSdkInit", true);
        }
        // Type 5 answers 0 even when initialised, while types 1 and 2 and createRoleInfo answer 1.
        assertEquals(0, WzolJni.loginGameInfo(5, 77, "hero", 12, 3, "Zone3", "s3", 4242, "north"));
        assertEquals(1, WzolJni.loginGameInfo(1, 77, "hero", 1, 3, "Zone3", "s3", 4242, "north"));
        assertEquals(1, WzolJni.loginGameInfo(2, 77, "hero", 1, 3, "Zone3", "s3", 4242, "north"));
        assertEquals(1, WzolJni.createRoleInfo(77, "hero", 1, 3, "Zone3", "s3", 4242, "north"));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        WzolJni.pay(6f); // the order is out when the login statistics are posted
        // The type 3 report posts the login statistics with the account id of this call, 4243, not
        // the 4242 of the earlier reports.
        assertEquals(1, WzolJni.loginGameInfo(3, 77, "hero", 12, 3, "Zone3", "s3", 4243, "north"));
        waitFor("login statistics", () -> StubServer.loginStats().size() > stats);
        // The pay started before the report must still show its dialog; it is then dismissed with
        // the negative button.
        waitFor("pay dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The new post is the entry at index stats; server 5 can only come from the role set on
        // GameStub, third_type is fixed at sj, and signOk is StubServer's verdict on the post's
        // signature.
        Map<String, String> stat = StubServer.loginStats().get(stats);
        assertEquals(userId, stat.get("uid"));
        assertEquals("3", stat.get("area"));
        assertEquals("5", stat.get("server"));
        assertEquals("4243", stat.get("account_id"));
        assertEquals("sj", stat.get("third_type"));
        assertEquals("true", stat.get("signOk"));

        // A type 4 report updates roleLevel, serverName and accountId in the next order but posts
        // no statistics, as the final size check shows.
        assertEquals(1, WzolJni.loginGameInfo(4, 77, "hero", 13, 3, "Zone3b", "s3", 4244, "north"));
        AlertDialog pay = openPayDialog(6f);
        String order = shadowOf(pay).getMessage().toString();
        assertTrue(order, order.contains("roleLevel=13,") && order.contains("serverName=Zone3b,")
                && order.contains("accountId=4244,") && order.contains("serverId=3,"));
        pay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(stats + 1, StubServer.loginStats().size());
    }

    @Test
    public void roleDataFromTheGameReachesTheUserPlugin() {
        AppTestSupport.launchMain();
        Testbean bean = SimpleDefaultSDK.getInstance().getBean();
        // Cleared first, so the true checked afterwards can only come from this submit.
        bean.setIssubed(false);
        WzolJni.call(ProcessCall.WHAT_SUBMITROLEINFO, "roleId=77\troleName=hero\troleLevel=12\tzoneId=3\tzoneName=Zone3"
                + "\ttype=createRole\troleCTime=1700000000\troleLevelMTime=1700000100");
        assertEquals("提交数据内容：UserExtraData{dataType=2, roleID=77, roleName=hero, roleLevel=12, serverID=3, "
                + "serverName=Zone3, zoneID=3, zoneName=Zone3, roleCreateTime=1700000000, roleLevelUpTime=1700000100}",
                ShadowToast.getTextOfLatestToast());
        assertTrue(bean.isIssubed());
    }

    @Test
    public void roleDataTypeMapsToDataType() {
        AppTestSupport.launchMain();
        // Type names match case-sensitively: loginRole gives 3 and upgradeRole 4, while CreateRole
        // and a missing type both fall to 0.
        String[][] cases = {{"\ttype=loginRole", "3"}, {"\ttype=upgradeRole", "4"}, {"\ttype=CreateRole", "0"}, {"", "0"}};
        for (String[] c : cases) {
            WzolJni.call(ProcessCall.WHAT_SUBMITROLEINFO, "roleId=1\tzoneId=2" + c[0]);
            assertTrue(c[0], SimpleDefaultSDK.getInstance().getSubStr().startsWith("UserExtraData{dataType=" + c[1] + ","));
        }
    }

    @Test
    public void processCallParsesTabSeparatedData() {
        // Keys match whole, so xroleId is not roleId; the first match wins, a value may contain
        // '=', and both a missing key and an empty value give an empty string.
        assertEquals("7", ProcessCall.parse("xroleId=5\troleId=7", "roleId"));
        assertEquals("1", ProcessCall.parse("k=1\tk=2", "k"));
        assertEquals("a=b", ProcessCall.parse("k=a=b", "k"));
        assertEquals("", ProcessCall.parse("k=1", "roleId"));
        assertEquals("", ProcessCall.parse("k=", "k"));
        // parseInt turns an empty value into 0.
        assertEquals(0, ProcessCall.parseInt("level=\tx=1", "level"));
        assertEquals(12, ProcessCall.parseInt("x=1\tlevel=12", "level"));
        // dataToMap trims spaces and skips empty entries, entries without '=' and entries with an
        // empty key. It splits at the first '=', and unlike parse, a later duplicate key wins (k2
        // becomes 2).
        assertEquals(Map.of("a", "1", "k", "x=y", "k2", "2"),
                ProcessCall.dataToMap("  a=1  \t\t \tnoeq\t=v\tk=x=y\tk2=1\tk2=2"));
    }

    // ---- helpers ----

    /** Launches the app, signs in through the SDK's login dialog and returns the user id the game got. */
    private String launchAndLogin() {
        AppTestSupport.launchMain();
        // The recorder goes in after launch, so it wraps the listener SJSDK holds once the app has
        // started.
        recordSdkResults();
        AppTestSupport.clearNativeCalls();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        WzolJni.loginAcount();
        // Waits for a different dialog object than the latest one before the call, because an
        // older dialog may still be on record.
        waitFor("login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.sj_username)).setText("payer");
        ((EditText) login.findViewById(R.id.sj_password)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("loginSDKSucTX", () -> GameStub.calls().contains("loginSDKSucTX("));
        // The user id is the first argument of the logged call: the text after loginSDKSucTX( up
        // to the next comma, so loginSDKSucTX(123,...) gives 123.
        String call = GameStub.calls().substring(GameStub.calls().indexOf("loginSDKSucTX(") + "loginSDKSucTX(".length());
        return call.substring(0, call.indexOf(','));
    }

    /** The game pays: the loading dialog shows, then the pay plugin's dialog with the signed order. */
    private AlertDialog openPayDialog(float amount) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        long loadings = loadingDialogsShown();
        WzolJni.pay(amount);
        waitFor("pay dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Exactly one more LoadingDialog must have been shown by this pay before its dialog.
        assertEquals(loadings + 1, loadingDialogsShown());
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pay.isShowing());
        assertFalse(orderIdOf(pay).isEmpty());
        return pay;
    }

    private static String orderIdOf(AlertDialog pay) {
        String text = shadowOf(pay).getMessage().toString();
        // Takes the text from just after orderID= (8 characters) up to the message's first comma,
        // so orderID must be the first field listed; for example, orderID=A1,price=6.0 gives A1.
        return text.substring(text.indexOf("orderID=") + 8, text.indexOf(','));
    }

    private static long loadingDialogsShown() {
        // Counts every LoadingDialog shown so far, whether still showing or not, so callers
        // compare a before and an after count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).count();
    }

    /** Puts a recorder between SJSDK and the game's listener (GHome), passing every call on. */
    private void recordSdkResults() {
        try {
            Field f = SJSDK.class.getDeclaredField("listener");
            f.setAccessible(true);
            Object game = f.get(SJSDK.getInstance());
            // The proxy implements only ISJSDKListener, so it fits the field only if the field's
            // type is that interface or a supertype of it.
            f.set(SJSDK.getInstance(), Proxy.newProxyInstance(ISJSDKListener.class.getClassLoader(),
                    new Class<?>[] {ISJSDKListener.class}, (p, m, args) -> {
                        if (m.getName().equals("onPayResult") || m.getName().equals("onResult")) {
                            // args[0] is logged as the result code, next to the method's name.
                            sdkResults.add(m.getName() + " " + args[0]);
                        }
                        // Every call, recorded or not, goes on to the original listener with the
                        // same arguments, so the game still reacts as before.
                        return m.invoke(game, args);
                    }));
        } catch (ReflectiveOperationException e) {
            // Any reflective failure fails the test directly.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only at fields declared by the object's own runtime class, not its superclasses;
        // the unchecked cast means a wrong T fails only where the caller uses the result.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
