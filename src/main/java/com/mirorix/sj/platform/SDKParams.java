package com.mirorix.sj.platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's parameters (asset sjsdk_config.data), read once by SJSDK.init.
 */
public class SDKParams {

    private final Map<String, String> values = new HashMap<String, String>();

    public SDKParams() {
    }

    public SDKParams(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                values.put(key, json.optString(key));
            }
        }
    }

    /**
     * The value of key, or null when the parameters do not name it.
     */
    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return "SDKParams" + values.keySet();
    }
}
