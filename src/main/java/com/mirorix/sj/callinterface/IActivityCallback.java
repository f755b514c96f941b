/*
 * Defines the callbacks a channel implements to hear activity events. SJSDK passes the lifecycle,
 * new-intent, configuration, activity-result and permission calls to the registered callback, and
 * only when one is set.
 */
package com.mirorix.sj.callinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle events a channel wants to hear, set with SJSDK.setActivityCallback.
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
