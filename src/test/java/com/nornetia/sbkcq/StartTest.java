package com.nornetia.sbkcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(data, main.getData());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(first.isFinishing());

        AppTestSupport.clearNativeCalls();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        AppTestSupport.waitFor("SDK init reaches the game", () -> GameStub.calls().contains("setSDKInitSuccess()"));
        assertNotEquals(-1, WzolJni.getPlatformType());
    }

    @Test
    public void launchThatBringsTheTaskToFrontFinishesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, FirstActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, launch).setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
