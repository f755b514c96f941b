/*
 * Receives application lifecycle events from the SJ SDK. Three of the four callbacks only log.
 * onProxyCreate initializes YvLoginInit with the Application held by the SDK and a fixed app ID
 * string.
 */
package com.nornetia.sbkcq.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.mirorix.sj.callinterface.IApplicationListener;
import com.mirorix.sj.platform.SJSDK;
import com.yunva.im.sdk.lib.YvLoginInit;

public class IApplicationProxy implements IApplicationListener {
    @Override
    public void onProxyAttachBaseContext(Context base) {
        Log.i("IApplicationProxy", "onProxyAttachBaseContext");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        Log.i("IApplicationProxy", "onProxyConfigurationChanged");
    }

    @Override
    public void onProxyCreate() {
        // getApplication must return a non-null Application at this point, because toString is
        // called on it here and the same object is passed to the init call below.
        Log.i("IApplicationProxy", "onProxyCreate  "+SJSDK.getInstance().getApplication().toString());
        YvLoginInit.initApplicationOnCreate(SJSDK.getInstance().getApplication(),"YUNVA_APP_ID");
    }

    @Override
    public void onProxyTerminate() {
        Log.i("IApplicationProxy", "onTerminate");
    }

}
