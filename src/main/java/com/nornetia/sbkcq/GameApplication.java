/*
 * Gives SJSDK this Application and forwards attach, create, configuration change and terminate to
 * a single IApplicationProxy created with the instance.
 */
package com.nornetia.sbkcq;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mirorix.sj.callinterface.IApplicationListener;
import com.mirorix.sj.platform.SJSDK;
import com.nornetia.sbkcq.helper.IApplicationProxy;

/**
 * The manifest's Application: gives SJSDK its Application and drives the SDK's application
 * listener (IApplicationProxy) through attach, create, configuration change and terminate.
 */
public class GameApplication extends Application {

    private final IApplicationListener proxy = new IApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // SJSDK is given the Application before onProxyAttachBaseContext runs, so the proxy's
        // attach step follows that hand-over.
        SJSDK.getInstance().setApplication(this);
        proxy.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // The proxy hears terminate before the framework's onTerminate, the reverse of create,
        // where it runs after super.
        proxy.onProxyTerminate();
        super.onTerminate();
    }
}
