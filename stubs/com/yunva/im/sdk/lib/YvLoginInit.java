// Stand-in for the Yunva voice IM SDK's com.yunva.im.sdk.lib.YvLoginInit: keeps the Application
// and app id it is initialised with.
package com.yunva.im.sdk.lib;

import android.app.Application;

public class YvLoginInit {
    private static Application application = null;
    private static String appId = null;

    public static synchronized void initApplicationOnCreate(Application app, String yunvaAppId) {
        application = app;
        appId = yunvaAppId;
    }

    public static synchronized Application getApplication() {
        return application;
    }

    public static synchronized String getAppId() {
        return appId;
    }
}
