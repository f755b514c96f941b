package com.nornetia.sbkcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import nativegame.GameStub;
import nine.sky.wzol.WzolJni;
import stubserver.StubServer;

/**
 * The start (README): Robolectric is the host. Starts the stubs/ server, launches FirstActivity as
 * the launcher would, follows it into MainActivity and prints the app's log. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, FirstActivity.class);
        Robolectric.buildActivity(FirstActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        System.out.println("FirstActivity started " + main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        System.out.println("SDK initialised, platform type " + WzolJni.getPlatformType());
        System.out.println("native game was told:\n" + GameStub.calls());
        StubServer.stop();
    }
}
