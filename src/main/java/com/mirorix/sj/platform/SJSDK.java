/*
 * Process-wide singleton at the centre of the SDK. init stores the game's activity, ids and
 * listener, loads the encrypted parameter asset once and then starts the user and pay plugins, so
 * it must run before anything reads parameters or plugins. Channel code reports outcomes through
 * the on*Result methods, which log them and pass them to the game's listener. A successful login
 * also starts a background verification, whose token then backs the user-id and token getters. The
 * lifecycle methods pass straight through to whatever IActivityCallback a channel registered.
 */
package com.mirorix.sj.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.plugin.SJUser;
import com.mirorix.sj.verify.SJVerify;
import com.mirorix.sj.verify.UToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import nine.sky.wzol.AESOperator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SJ SDK: holds the game's activity, ids and listener, the SDK parameters and the verified
 * login, hands channel results to the listener and lifecycle calls to the channel's callback.
 */
public class SJSDK {

    private static final String TAG = "SJSDK";
    /**
     * Asset holding the encrypted JSON parameters. Its text is decrypted by AESOperator before
     * parsing.
     */
    private static final String SDK_PARAMS_ASSET = "sjsdk_config.data";

    private static SJSDK instance;

    /**
     * Replaced on every init, so it always refers to the latest activity passed in. PluginFactory
     * and MyWindowManager read it through getContext.
     */
    private Activity context;
    /**
     * Set either by setApplication or, on init, from the activity when still null. init never
     * overwrites a value already present.
     */
    private Application application;
    private int appID;
    private String appKey;
    private String privateKey;
    private ISJSDKListener listener;
    private IActivityCallback activityCallback;
    private SDKParams sdkParams;
    /**
     * Volatile because the auth thread writes it while getters on other threads read it. Each
     * getter copies it to a local once, so a concurrent logout cannot null it between the check
     * and the use.
     */
    private volatile UToken tokenData;
    /**
     * Built lazily on the main looper by runOnMainThread.
     */
    private Handler mainHandler;

    private SJSDK() {
    }

    public static synchronized SJSDK getInstance() {
        if (instance == null) {
            instance = new SJSDK();
        }
        return instance;
    }

    /**
     * Keeps the game's activity, ids and listener, reads the SDK parameters (first call only) and
     * starts the user and pay plugins.
     */
    public void init(Activity activity, int appId, String appKey, String privateKey,
            ISJSDKListener listener) {
        // Ids and listener are overwritten on each call, so a second init switches the listener
        // without rereading parameters.
        this.context = activity;
        this.appID = appId;
        this.appKey = appKey;
        this.privateKey = privateKey;
        this.listener = listener;
        if (application == null && activity != null) {
            application = activity.getApplication();
        }
        // Parameters load at most once per process. A later init keeps the first set, even when
        // the first read failed and produced an empty one.
        if (sdkParams == null) {
            sdkParams = loadSDKParams(activity);
        }
        Log.i(TAG, "init appID=" + appId + " channel=" + getCurrChannel() + " " + sdkParams);
        // Plugins start only after sdkParams is assigned, so anything they read through
        // getSDKParams sees the loaded values.
        SJUser.getInstance().init();
        SJPay.getInstance().init();
    }

    private SDKParams loadSDKParams(Activity activity) {
        InputStream in = null;
        try {
            in = activity.getAssets().open(SDK_PARAMS_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole asset into memory in 4 KB chunks, since its length is not known up
            // front.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded as UTF-8, decrypted, and parsed as one JSON object.
            String text = AESOperator.getInstance().decrypt(out.toString("UTF-8"));
            return new SDKParams(new JSONObject(text));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read SDK params " + SDK_PARAMS_ASSET + ": " + e);
            return new SDKParams();
        } finally {
            // Closing in finally releases the asset stream on both the success and error paths. A
            // close error is ignored because the content has already been read or has already
            // failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void runOnMainThread(Runnable runnable) {
        synchronized (this) {
            // Handler creation is locked so two threads cannot each build one. The post happens
            // outside the lock, and the runnable runs later on the main thread even when this is
            // called from it.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    // ---- parameters ----

    public SDKParams getSDKParams() {
        // Before parameters are loaded, this returns a fresh empty set on each call, so callers
        // never get null and every lookup yields null.
        if (sdkParams == null) {
            return new SDKParams();
        }
        return sdkParams;
    }

    private String param(String key) {
        String value = getSDKParams().getString(key);
        // Maps an absent key to "", so the string getters below never return null.
        return value == null ? "" : value;
    }

    /**
     * getPChannel and getCurrChannel both read SJ_CHANNEL and always return the same value.
     */
    public String getPChannel() {
        return param("SJ_CHANNEL");
    }

    public String getCurrChannel() {
        return param("SJ_CHANNEL");
    }

    public int getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getSj_appid() {
        try {
            // Trims before parsing: " 1024 " gives 1024, while an absent key (which arrives here
            // as "") or "abc" gives 0.
            return Integer.parseInt(param("SJ_APPID").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSj_appkey() {
        return param("SJ_APPKEY");
    }

    public String getSj_privateKey() {
        return param("SJ_PRIVATEKEY");
    }

    public String getVersion() {
        return param("SJ_VERSION");
    }

    /**
     * SJ_SERVER_URL without a trailing '/'; "" when not set.
     */
    public String getServerURL() {
        String url = param("SJ_SERVER_URL");
        // Strips every trailing slash, so "host/api//" becomes "host/api" and getPayURL's suffix
        // joins with exactly one slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public String getPayURL() {
        // With SJ_SERVER_URL unset, this yields just "/pay/getOrderID".
        return getServerURL() + "/pay/getOrderID";
    }

    /**
     * The first non-loopback IPv4 address of this device, else 127.0.0.1.
     */
    public String getNetIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null on a device with no interfaces, hence the null
            // check.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 and loopback addresses are skipped. The first match wins, so with
                    // several networks the result follows the enumeration order.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getNetIP: " + e);
        }
        // Fallback when nothing matches or enumeration throws.
        return "127.0.0.1";
    }

    // ---- the verified login ----

    public String getSjUserID() {
        UToken token = tokenData;
        // With no verified login this gives "" rather than a default id.
        return token == null ? "" : "" + token.getUserID();
    }

    public String getSDKUserID() {
        UToken token = tokenData;
        return token == null || token.getSdkUserID() == null ? "" : token.getSdkUserID();
    }

    public String getSdkToken() {
        UToken token = tokenData;
        return token == null || token.getToken() == null ? "" : token.getToken();
    }

    public String getSjExtension() {
        UToken token = tokenData;
        return token == null || token.getExtension() == null ? "" : token.getExtension();
    }

    // ---- channel results, handed to the game's listener ----

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onInitResult(int code, String msg) {
        Log.d(TAG, "onInitResult " + code + " " + msg);
        if (listener != null) {
            listener.onInitResult(code, msg);
        }
    }

    /**
     * Code 3 (the channel signed in) also verifies the login with the platform off the main
     * thread and reports onAuthResult 6 with the token, or 7 when the verification failed.
     */
    public void onLoginResult(int code, final String data) {
        Log.d(TAG, "onLoginResult " + code + " " + data);
        if (listener != null) {
            // The listener hears the raw login result first. For code 3, the verification outcome
            // arrives later as a separate onAuthResult.
            listener.onLoginResult(code, data);
        }
        if (code == 3) {
            // Verification gets its own fresh thread so the caller is not held up. Two quick
            // logins start two threads, and whichever succeeds last sets tokenData.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    verify(data);
                }
            }, "SJSDK-auth").start();
        }
    }

    private void verify(String data) {
        UToken token = null;
        try {
            // Only RuntimeException is caught here. A failed call leaves token null, which falls
            // into the code 7 branch.
            token = SJVerify.auth(data);
        } catch (RuntimeException e) {
            Log.e(TAG, "auth failed: " + e);
        }
        // A token counts only when isSuc is true. An unsuccessful one is still handed to the
        // listener with code 7, and tokenData keeps any earlier value.
        if (token != null && token.isSuc()) {
            tokenData = token;
            Log.d(TAG, "auth success: " + token);
            if (listener != null) {
                // Listener calls from here run on the SJSDK-auth thread, not the main thread. A
                // listener that touches UI must switch threads itself, for example with
                // runOnMainThread.
                listener.onAuthResult(6, token);
            }
        } else {
            Log.d(TAG, "auth failed: " + token);
            if (listener != null) {
                listener.onAuthResult(7, token);
            }
        }
    }

    /**
     * Code 10 (logged out) forgets the verified login.
     */
    public void onLogout(int code) {
        Log.d(TAG, "onLogout " + code);
        // Only a successful logout (10) clears the token. A failed one (11) leaves the verified
        // login in place.
        if (code == 10) {
            tokenData = null;
        }
        if (listener != null) {
            listener.onLogout(code);
        }
    }

    public void onSwitchAccount(int code) {
        Log.d(TAG, "onSwitchAccount " + code);
        if (listener != null) {
            listener.onSwitchAccount(code);
        }
    }

    public void onSwitchAccount(int code, String result) {
        Log.d(TAG, "onSwitchAccount " + code + " " + result);
        if (listener != null) {
            listener.onSwitchAccount(code, result);
        }
    }

    public void onPayResult(int code, String msg) {
        Log.d(TAG, "onPayResult " + code + " " + msg);
        if (listener != null) {
            listener.onPayResult(code, msg);
        }
    }

    // ---- activity lifecycle, handed to the channel's callback ----

    public void onStart() {
        // Every lifecycle call below is dropped while no channel has registered a callback.
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
