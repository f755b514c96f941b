package com.mirorix.sj.platform;

import android.app.Activity;

import com.mirorix.sj.log.Log;

/**
 * Builds the channel plugin the SDK parameters name: type 1 user (SJ_USER_PLUGIN), type 2 pay
 * (SJ_PAY_PLUGIN). The class is constructed with the SDK's activity.
 */
public class PluginFactory {

    private static final String TAG = "SJSDK";
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;

    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * The plugin of that type, or null when none is named or it cannot be built.
     */
    public Object initPlugin(int type) {
        String key;
        switch (type) {
            case PLUGIN_TYPE_USER:
                key = "SJ_USER_PLUGIN";
                break;
            case PLUGIN_TYPE_PAY:
                key = "SJ_PAY_PLUGIN";
                break;
            default:
                Log.e(TAG, "unknown plugin type " + type);
                return null;
        }
        String className = SJSDK.getInstance().getSDKParams().getString(key);
        if (className == null || className.trim().isEmpty()) {
            Log.d(TAG, "no " + key + " configured, the demo plugin is used");
            return null;
        }
        className = className.trim();
        try {
            Class<?> clazz = Class.forName(className);
            Object plugin = clazz.getConstructor(Activity.class)
                    .newInstance(SJSDK.getInstance().getContext());
            Log.d(TAG, key + " " + className + " created");
            return plugin;
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "cannot create plugin " + className + ": " + cause);
            return null;
        }
    }
}
