package com.mirorix.sj.callinterface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application events handed on by the app's Application class.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyCreate();

    void onProxyTerminate();
}
