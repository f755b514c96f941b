package com.mirorix.ktdeviceutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id for this device: ANDROID_ID, or else a random id kept in the app's preferences.
 */
public class MiroRixDeviceUtil {

    private static final String PREFS = "mirorix_device";
    private static final String KEY_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many old devices share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    public static synchronized String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty() && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
