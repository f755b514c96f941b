package com.nornetia.sbkcq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        MainActivity activity = AppTestSupport.launchMain();
        System.out.println("started " + activity.getLocalClassName());
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        System.out.println("SDK initialised, platform type " + WzolJni.getPlatformType());
        System.out.println("native game was told:\n" + GameStub.calls());
        StubServer.stop();
    }
}
