/*
 * Exercises services the native game reaches through WzolJni and MainActivity. These include
 * server-list and update downloads from StubServer's files, the hack-process check, the CG video
 * and the web notice. Also covered are native library staging across starts, value queries, and
 * the intents for settings, browser and restart. Tests launch with launchMain, then run the main
 * looper through waitFor while background work finishes. Several change process-wide static state,
 * such as WzolJni flags, CheckUpdate._check, GameHackCheck's cached lists and the activity's
 * jsonObj config, and set it back at the end.
 */
package nine.sky.wzol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.nornetia.sbkcq.AppTestSupport.launchMain;
import static com.nornetia.sbkcq.AppTestSupport.waitFor;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.nornetia.sbkcq.AppTestSupport;
import com.nornetia.sbkcq.FirstActivity;
import com.nornetia.sbkcq.ProcessCall;
import com.nornetia.sbkcq.R;
import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import nativegame.GameStub;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.StubServer;

/** Game services the native game starts through WzolJni and the activity. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /**
     * Same base the app's config uses for its file URLs, as the query test checks for the package
     * and hack-list URLs.
     */
    private static final String FILES = "http://127.0.0.1:18090/files/";
    /**
     * The app package's raw main resource, which every video view here must be playing.
     */
    private static final String VIDEO = "android.resource://com.nornetia.sbkcq/" + R.raw.main;

    @Test
    public void serverListIsWrittenAndAFailingAddressGivesStatus2() throws Exception {
        MainActivity act = launchMain();
        File list = new File(act.getFilesDir(), "serverlist.xml");
        // Status 1 means the list was fetched and written to serverlist.xml byte for byte; a
        // missing file gives 2 and removes the written list.
        assertEquals(1, serverList());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/files/serverlist.xml")), Files.readAllBytes(list.toPath()));
        act.jsonObj.put("serverListPath", FILES + "missing.xml");
        assertEquals(2, serverList());
        assertFalse(list.exists());
        // The config path is put back for later tests in the same process.
        act.jsonObj.put("serverListPath", FILES + "serverlist.xml");
    }

    private static int serverList() {
        // Reset to 0 first, because the wait treats 0 as not finished.
        WzolJni._serverListStatus = 0;
        WzolJni.downloadServerList();
        waitFor("server list", () -> WzolJni.serverListStatus() != 0);
        return WzolJni.serverListStatus();
    }

    @Test
    public void updateCheckInstallsANewerVersionAndIgnoresTheSameOne() throws Exception {
        MainActivity act = launchMain();
        // _check is set true so checkFroUpdate runs; isCharge starts at 0.
        CheckUpdate._check = true;
        assertEquals(0, WzolJni.isCharge());
        try {
            // Version code 1 with charge 1: only the charge switch changes and no update dialog
            // opens.
            StubServer.setFile("version.json", version(1, 1));
            CheckUpdate.checkFroUpdate();
            waitFor("charge switch read", () -> WzolJni.isCharge() == 1);
            // The sleep and one more looper pass give a late dialog time to appear before
            // asserting there is none.
            Thread.sleep(300);
            waitFor("idle", () -> true);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Version code 2 is newer: the download dialog fetches game.apk and an install intent
            // follows.
            StubServer.setFile("version.json", version(2, 0));
            CheckUpdate.checkFroUpdate();
            waitFor("install intent", () -> shadowOf(act).peekNextStartedActivity() != null);
        } finally {
            StubServer.setFile("version.json", null);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The download dialog ends at 100 percent and is already dismissed when the install
        // starts.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.updateProgress)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.updateText)).getText().toString());
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through a content URI with read permission granted, and its bytes
        // match the game.apk StubServer serves.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = act.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/files/game.apk")), in.readAllBytes());
        }
        // charge 0 in the second version.json resets isCharge.
        assertEquals(0, WzolJni.isCharge());
    }

    @Test
    public void hackCheckWarnsOnAListedProcessOnly() throws Exception {
        MainActivity act = launchMain();
        ShadowActivityManager am = shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE));
        // The app's own process, with this process's uid, plus one whose name the hack list must
        // contain for the warning case to pass.
        RunningAppProcessInfo own = new RunningAppProcessInfo(act.getPackageName(), Process.myPid(), null);
        own.uid = Process.myUid();
        RunningAppProcessInfo hack = new RunningAppProcessInfo("com.example.speedhack", 4242, null);
        JSONObject config = act.jsonObj;
        String path = config.getString("gameHackPath");
        try {
            // Cached lists are cleared, so the next check really fetches from the missing URL.
            resetHackList();
            config.put("gameHackPath", FILES + "missing.xml");
            am.setProcesses(Arrays.asList(own, hack));
            // An unreachable list gives no warning, even with the listed process running.
            assertNull("unreachable list", hackCheck(act));
            config.put("gameHackPath", path);
            am.setProcesses(Collections.singletonList(own));
            // A reachable list with only the app's own process running gives none.
            assertNull("nothing listed runs", hackCheck(act));
            am.setProcesses(Arrays.asList(own, hack));
            AlertDialog warning = hackCheck(act);
            // The warning shows the config's hacktip text and a visible positive button with a
            // fixed label.
            assertEquals(config.getString("hacktip"), shadowOf(warning).getMessage().toString());
            Button ok = warning.getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, ok.getVisibility());
            assertEquals("\u786e\u5b9a", ok.getText().toString());
        } finally {
            // Restored in finally: the config path, the update flag and the cached lists, so later
            // tests start clean.
            config.put("gameHackPath", path);
            CheckUpdate._check = true;
            resetHackList();
        }
    }

    @Test
    public void cgVideoCoversTheGameUntilTouchedOrFinished() {
        MainActivity act = launchMain();
        AppTestSupport.clearNativeCalls();
        // The content view's first child is the game's frame, and its first child is the game
        // view; the video is added on top as the frame's last child.
        ViewGroup frame = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        View game = frame.getChildAt(0);
        assertEquals(0, WzolJni.isCGEnd());
        // The video is ended once by touch and once by completion; each way must remove it, show
        // the game again and log cgEndCallback.
        for (boolean touch : new boolean[] {true, false}) {
            WzolJni.CGVideoBegin();
            waitFor("video shown", () -> frame.getChildAt(frame.getChildCount() - 1) instanceof MyVideoView);
            MyVideoView video = (MyVideoView) frame.getChildAt(frame.getChildCount() - 1);
            assertEquals(VIDEO, shadowOf(video).getVideoURIString());
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
            assertEquals(View.INVISIBLE, game.getVisibility());
            if (touch) {
                // A single down event is enough to end the video.
                video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            } else {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            waitFor("video ended", () -> video.getParent() == null);
            assertEquals(View.VISIBLE, game.getVisibility());
            assertEquals(1, WzolJni.isCGEnd());
        }
        // Pause then resume adds only doGamePause, so the log holds exactly two cgEndCallback
        // lines and then doGamePause.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(act);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(act);
        ShadowLooper.idleMainLooper();
        assertEquals("cgEndCallback()\ncgEndCallback()\ndoGamePause()\n", GameStub.calls());

        // MyVideoActivity plays the same resource as its only content child.
        MyVideoActivity full = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        MyVideoView video = (MyVideoView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void webNoticeOpensWithItsMarginsAndIsRemoved() {
        MainActivity act = launchMain();
        // Arguments are width, height, left margin and top margin, in that order, as the layout
        // params check shows.
        act.openWebView(300, 200, 10, 20);
        waitFor("notice", () -> act.m_webLinearLayout.getChildCount() == 1);
        WebView web = (WebView) act.m_webLinearLayout.getChildAt(0);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(300, 200, 10, 20), Arrays.asList(p.width, p.height, p.leftMargin, p.topMargin));
        assertEquals("http://ftp.notice-host.example/notice.html", shadowOf(web).getLastLoadedUrl());
        act.removeWebView();
        waitFor("notice removed", () -> act.m_webLinearLayout.getChildCount() == 0);
        // Removing the notice also destroys its WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void nativeLibraryIsStagedSwappedAtNextStartAndDroppedOnANewVersion() throws Exception {
        File data = new File("/data/data/com.nornetia.sbkcq"), created = data; // the code's own path
        while (!created.getParentFile().exists()) created = created.getParentFile();
        assertTrue(data.mkdirs() || data.isDirectory());
        File lib = new File(data, "libs/libgame.so"), staged = new File(data, "libs/libgame1.so");
        try {
            MainActivity act = launchMain();
            File source = new File(act.getFilesDir(), "libgame_new.so");
            Files.copy(Path.of("target/native/libgame.so"), source.toPath());
            // copy_soFile moves the file: the source is gone and its bytes are now in libgame1.so.
            WzolJni.copy_soFile(source.getPath());
            assertFalse(source.exists());
            assertArrayEquals(Files.readAllBytes(Path.of("target/native/libgame.so")), Files.readAllBytes(staged.toPath()));
            // Must run before the next launch loads the swapped library.
            bindNativesToTheLoadedGame();
            // The next start renames the staged file to libgame.so and loads it, as its path
            // appearing in /proc/self/maps shows.
            launchMain();
            assertFalse(staged.exists());
            assertTrue(Files.readString(Path.of("/proc/self/maps")).contains(lib.getPath()));

            // the disk fills while swapping: the staged library stays for the next start, the bundled one loads
            Files.copy(lib.toPath(), staged.toPath());
            Files.delete(lib.toPath());
            // A symlink to /dev/full makes every write to libgame.so fail with no space left.
            Files.createSymbolicLink(lib.toPath(), Path.of("/dev/full"));
            launchMain();
            // The staged file stays for another try, and the failed target is gone, link included.
            assertEquals(Arrays.asList(true, false), Arrays.asList(staged.exists(), Files.exists(lib.toPath(), LinkOption.NOFOLLOW_LINKS)));

            // a new app version: libraries and downloaded resources go, the default res version is saved
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File res = new File(act.getExternalFilesDir(""), "download_res");
            assertTrue(new File(res, "pack").mkdirs());
            Files.write(staged.toPath(), new byte[] {1});
            // VERKEY 0 and version 0.9 mark the saved data as coming from an older app version,
            // which triggers the cleanup on the next launch.
            act.getSharedPreferences("data", 0).edit().putInt(act.VERKEY, 0).putString("current-version-code", "0.9").commit();
            MainActivity next = launchMain();
            assertEquals(Arrays.asList(false, false, false), Arrays.asList(lib.exists(), staged.exists(), res.exists()));
            // The default res version 1.0.0 is saved and VERKEY becomes 1.
            assertEquals("1.0.0", next.getNativeData("current-version-code"));
            assertEquals(1, next.getSharedPreferences("data", 0).getInt(next.VERKEY, 0));
        } finally {
            // Deepest paths first, so each directory is empty when it is deleted.
            Files.walk(created.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void queriesAnswerFromTheConfigTheSdkAndTheDevice() throws Exception {
        MainActivity act = launchMain();
        assertEquals(Arrays.asList(FILES + "game.apk", "1.0", "1.0.0", "1", ""), Arrays.asList(
                WzolJni.callWithReturn(ProcessCall.GET_PACKAGEURL, ""), WzolJni.callWithReturn(ProcessCall.GET_APP_VER, ""),
                WzolJni.callWithReturn(ProcessCall.GET_DEFAULT_RES_VER, ""), WzolJni.callWithReturn(ProcessCall.GET_CG_ID, ""),
                WzolJni.callWithReturn(109, "")));
        assertEquals(Arrays.asList(FILES + "hacklist.xml", ""), Arrays.asList(act.getResString(2), act.getResString(7)));
        assertEquals(Arrays.asList(R.layout.downloaddialog, -1), Arrays.asList(act.getResId(3), act.getResId(6)));
        assertEquals(Arrays.asList(1, 10, 50000, 1, 1), Arrays.asList(WzolJni.getPlatformType(), WzolJni.getChargeValue(0),
                WzolJni.getChargeValue(8), WzolJni.getChargeValue(9), WzolJni.getChargeValue(-1)));
        // getPlatformType answers -1 while isSdkInit is false; the flag is restored in finally.
        WzolJni.isSdkInit = false;
        try {
            assertEquals(-1, WzolJni.getPlatformType());
        } finally {
            WzolJni.isSdkInit = true;
        }
        // A parseable time gives its epoch milliseconds in the given zone; text that does not
        // parse gives 0.
        assertEquals(1704135845000L, WzolJni.dateToUTC("2024-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss", "GMT+8"));
        assertEquals(0L, WzolJni.dateToUTC("tomorrow", "yyyy-MM-dd HH:mm:ss", "GMT+8"));
        act.saveNativeData(new HashMap<>(Map.of("lastServer", "7")));
        assertEquals("7", act.getNativeData("lastServer"));
        assertEquals("1.0", act.getAppVersion());

        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // Available memory in bytes is reported in megabytes: 512 × 1048576 bytes gives 512.
        mem.availMem = 512L * 1048576;
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        assertEquals(512, WzolJni.getSystemAvaialbeMemorySizeValue());
        assertFalse(WzolJni.isFringe());
        // isFringe follows a system feature flag on the package manager.
        shadowOf(act.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(WzolJni.isFringe());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000002");
        assertEquals("864000000000002", WzolJni.getDeviceId());
    }

    @Test
    public void settingsBrowserAndRestartStartTheirIntents() {
        MainActivity act = launchMain();
        // Drains intents left over from the launch, so each check reads the one its own call
        // started.
        while (shadowOf(act).getNextStartedActivity() != null) { }
        WzolJni.gotoWIFISetting();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        WzolJni.gotoROMSpaceingSetting();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        WzolJni.openUrlInBrowser(FILES + "notice.html");
        Intent browse = shadowOf(act).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, FILES + "notice.html"), Arrays.asList(browse.getAction(), browse.getDataString()));
        // restartGameApp starts FirstActivity with CLEAR_TOP and kills the app's own process.
        WzolJni.restartGameApp();
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Builds a version.json body; for example, version(2, 0) gives versionCode 2, versionName 2.0,
     * the game.apk URL and charge 0.
     */
    private static byte[] version(int code, int charge) {
        return ("{\"versionCode\":" + code + ",\"versionName\":\"" + code + ".0\",\"apk\":\"" + FILES
                + "game.apk\",\"charge\":" + charge + "}").getBytes();
    }

    /** Runs the game's hack check: the warning it showed, or null; update checks stop on a warning only. */
    private static AlertDialog hackCheck(MainActivity act) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Set true before each run: it ends false exactly when a new warning dialog appeared,
        // which the assert below checks.
        CheckUpdate._check = true;
        act.checkGameHack();
        waitFor("idle", () -> true);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shown == before, CheckUpdate._check);
        return shown == before ? null : shown;
    }

    /** GameHackCheck keeps the list it loaded for the process: forget it. */
    private static void resetHackList() throws Exception {
        for (String name : List.of("_processHack", "_nameHack")) {
            AppTestSupport.setField(null, GameHackCheck.class, name, null);
        }
    }

    /** A native is linked at its first call to any loaded library that has it: link all to the first libgame
     *  now (role and user go back to the stand-in's first state). */
    private static void bindNativesToTheLoadedGame() throws Exception {
        // Each native method of both classes is called once, with 0 for int parameters and an
        // empty string for every other type.
        for (Class<?> c : List.of(WzolJni.class, GameStub.class)) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isNative(m.getModifiers())) {
                    m.invoke(null, Arrays.stream(m.getParameterTypes()).map(t -> t == int.class ? (Object) 0 : "").toArray());
                }
            }
        }
        // Those calls are then dropped from the game's call log.
        GameStub.clearCalls();
    }
}
