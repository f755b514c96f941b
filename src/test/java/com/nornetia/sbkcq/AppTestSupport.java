package com.nornetia.sbkcq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mirorix.sj.pluginimpl.MyWindowManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nativegame.GameStub;
import nine.sky.wzol.FloatButtonManager;
import stubserver.StubServer;

/** Starts the app as its users do: the stubs/ server, FirstActivity, then the MainActivity it starts. */
public class AppTestSupport {

    /**
     * The float button and panel are process-wide singletons whose windows die with each test's
     * looper: every launch starts with none shown.
     */
    public static MainActivity launchMain() {
        setField(null, FloatButtonManager.class, "floatButtonManager", null);
        setField(null, MyWindowManager.class, "instance", null);
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, FirstActivity.class);
        Robolectric.buildActivity(FirstActivity.class, launch).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sets a private field of target (null for a static one) declared by owner. */
    public static void setField(Object target, Class<?> owner, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Empties the native game's call log (loading libgame the way MainActivity does, if not yet loaded). */
    public static void clearNativeCalls() {
        System.loadLibrary("game");
        GameStub.clearCalls();
    }

    /** Runs the main looper until the condition holds; background work (HTTP, threads) goes on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
