// Stand-in for the Baidu channel SDK wrapper com.sj.sdk.BaiduSDK: a sign-in dialog whose
// credentials go to the SJ platform's simple sign-in; results are reported to SJSDK as a channel does.
package com.sj.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SDKParams;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.verify.SJVerify;

import org.json.JSONObject;

public class BaiduSDK {
    private static final String TAG = "BaiduSDK";
    private static BaiduSDK instance = null;
    private static AlertDialog loginDialog = null;

    private boolean inited = false;

    private BaiduSDK() {
    }

    public static synchronized BaiduSDK getInstance() {
        if (instance == null) {
            instance = new BaiduSDK();
        }
        return instance;
    }

    /** The sign-in dialog last shown (null before any). */
    public static AlertDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * Init succeeds when BAIDU_APPID is non-empty and reports code 2 when it is missing or empty;
     * the id is only checked here and is not sent to any Baidu service.
     */
    public void initSDK(SDKParams params) {
        String appId = params == null ? null : params.getString("BAIDU_APPID");
        inited = appId != null && appId.length() > 0;
        if (inited) {
            SJSDK.getInstance().onInitResult(1, "baidu init success");
        } else {
            SJSDK.getInstance().onInitResult(2, "baidu init failed");
        }
    }

    /**
     * Unlike the Baidu SDK, whose own account screens handle sign-in, this stub shows a plain user
     * and password dialog and checks the input against the SJ platform through
     * SJVerify.authSimpleLogin.
     */
    public void login(final Activity activity) {
        if (!inited) {
            SJSDK.getInstance().onLoginResult(4, "baidu not inited");
            return;
        }
        final EditText user = new EditText(activity);
        user.setHint("user");
        user.setSingleLine(true);
        final EditText password = new EditText(activity);
        password.setHint("password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(user);
        form.addView(password);

        loginDialog = new AlertDialog.Builder(activity)
                .setTitle("Baidu login")
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(activity, user.getText().toString(), password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SJSDK.getInstance().onLoginResult(5, "cancel");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SJSDK.getInstance().onLoginResult(5, "cancel");
                    }
                })
                .create();
        loginDialog.show();
    }

    /** Signs in off the main thread; the result is reported on the main thread. */
    private void signIn(final Activity activity, final String user, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 4;
                String result = "baidu login failed: no answer";
                try {
                    String body = SJVerify.authSimpleLogin(user, password);
                    if (body != null) {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("state") == 1) {
                            code = 3;
                            result = json.getJSONObject("data").toString();
                        } else {
                            result = json.optString("msg", "baidu login failed");
                        }
                    }
                } catch (Exception e) {
                    code = 4;
                    result = "baidu login failed: " + e;
                }
                Log.i(TAG, "login " + code + " " + result);
                final int loginCode = code;
                final String loginResult = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SJSDK.getInstance().onLoginResult(loginCode, loginResult);
                    }
                });
            }
        }, "BaiduSDK-login").start();
    }

    public void logout() {
        SJSDK.getInstance().onLogout(10);
    }

    public void exitSDK() {
        final Activity activity = SJSDK.getInstance().getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
