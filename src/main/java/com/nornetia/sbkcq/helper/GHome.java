/*
 * Connects the game's MainActivity to the SJ platform SDK. A lazily created singleton passes init,
 * login, logout, pay, account switch, role data and Activity lifecycle events to the SDK, and
 * relays the SDK's listener results back to the game. setContext must run before initialize,
 * because initGameSDK reads appid, appkey and privatekey from the activity, and the listener uses
 * the static context. Each public action first stores its Callback in a field. The listener
 * registered in initGameSDK later fires that stored callback on the UI thread. A successful login
 * also records the current channel, which getChannelCode returns.
 */
package com.nornetia.sbkcq.helper;

import android.content.Intent;
import android.os.Bundle;

import com.mirorix.sj.bean.PayParams;
import com.mirorix.sj.bean.UserExtraData;
import com.mirorix.sj.callinterface.ISJSDKListener;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.plugin.SJUser;
import com.mirorix.sj.verify.UToken;
import com.nornetia.sbkcq.Callback;
import com.nornetia.sbkcq.Constants;
import com.nornetia.sbkcq.MainActivity;

import java.util.HashMap;
import java.util.Map;

import nine.sky.wzol.ReyunStatisticsManager;

public class GHome {

    /**
     * Created on the first getInstance call and reused after that; the constructor does nothing.
     */
    private static GHome instance = null;
    /**
     * Static, so the SDK listener and all instance methods share one activity. It must be set
     * through setContext before initialize, switchAccount or configurationChanged run.
     */
    public static MainActivity context;
    /**
     * The public method for each action overwrites the matching callback field, and the listener
     * reads it when the result arrives, so only the most recent caller is notified.
     */
    private Callback initCallback = null;
    private Callback loginCallback = null;
    private Callback payCallback = null;
    private Callback switchAccountCallback = null;
    private Callback logoutCallback = null;
    /**
     * Stays empty until onAuthResult stores the SDK's current channel after a successful login.
     */
    private String channelId = "";
    String TAG = "GHome";


    public static GHome getInstance() {
        if (instance == null) {
            instance = new GHome();
        }
        return instance;
    }

    private GHome() {

    }

    /**
     * Reads the three credentials from the activity's JSON config, starts the statistics manager,
     * then initializes the SDK with a listener whose handlers switch to the UI thread before
     * touching game state. appid must parse as an int; otherwise Integer.parseInt throws
     * NumberFormatException after statistics are started but before the SDK is initialized.
     */
    private void initGameSDK() {
        String appId = context.getJsonData("appid");
        String appKey = context.getJsonData("appkey");
        String privateKey = context.getJsonData("privatekey");

        ReyunStatisticsManager.getInstance().init(context);

        SJSDK.getInstance().init(context, Integer.parseInt(appId), appKey, privateKey, new ISJSDKListener() {

            // Both onSwitchAccount overloads act the same way: only code 8 calls logoutImpl with
            // false, and the result string in the second overload is ignored.
            @Override
            public void onSwitchAccount(int code) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 8:
                                // 账号切换成功
                                context.logoutImpl(Constants.ERROR_CODE_SUCCESS, false);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount(int code, String result) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 8:
                                // 账号切换成功
                                context.logoutImpl(Constants.ERROR_CODE_SUCCESS, false);
                                break;
                        }
                    }
                });
            }

            // Only logs the message on the SDK's main thread; no game callback is invoked.
            @Override
            public void onResult(int code, final String msg) {
                SJSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SJSDK", "onResult:" + msg);
                    }
                });
            }

            // Code 1 reports success and code 2 reports init failure to the callback stored by
            // initialize; any other code produces no callback.
            @Override
            public void onInitResult(int code, String msg) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        switch (code) {
                            case 1:
                                initCallback.callback(Constants.ERROR_CODE_SUCCESS, "", null);
                                break;
                            case 2:
                                initCallback.callback(Constants.ERROR_INIT_FAILED, "", null);
                                break;
                        }
                    }
                });
            }

            // Code 10 calls logoutImpl with true; code 11 and any other code do nothing.
            @Override
            public void onLogout(int code) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 10:
                                // 登出成功，回到登录界面
                                context.logoutImpl(Constants.ERROR_CODE_SUCCESS, true);
                                break;
                            case 11:
                                break;
                        }
                    }
                });
            }

            // Code 4 reports failure and code 5 reports cancel to loginCallback, each with the SDK
            // message. Code 3 does not call loginCallback: it opens the account center when the
            // user plugin supports it, and the success callback comes later from onAuthResult.
            @Override
            public void onLoginResult(int code, final String msg) {
                Log.d("SJSDK", "The sdk login result is " + msg);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        switch (code) {
                            case 3:
                                if (SJUser.getInstance().isSupport("showAccountCenter")) {
                                    SJSDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SJUser.getInstance().showAccountCenter();//展示玩家中心
                                        }
                                    });
                                }

                                break;
                            case 4:
                                loginCallback.callback(Constants.ERROR_CODE_LOGIN_FAILED, msg, null);
                                break;
                            case 5:
                                loginCallback.callback(Constants.ERROR_CODE_LOGIN_CANCEL, msg, null);
                                break;
                        }

                    }
                });
            }

            // Login completes only for code 6 with a non-null result whose toString is not empty
            // and whose isSuc is true. In that case the channel is saved and loginCallback
            // receives a map with userid, channel and ticket. Every other case, including code 7,
            // gives no callback.
            @Override
            public void onAuthResult(int code, final UToken authResult) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 6:
                                if (authResult != null && !authResult.toString().equals("")) {
                                    if (authResult.isSuc()) {

                                        Log.d(TAG, "authResult:" + authResult.toString());
                                        channelId = SJSDK.getInstance().getCurrChannel();

                                        Map<String, String> param = new HashMap<String, String>();
                                        // Concatenating with an empty string turns the user ID
                                        // into the String the map needs.
                                        param.put("userid", "" + authResult.getUserID());
                                        param.put("channel", SJSDK.getInstance().getCurrChannel());
                                        param.put("ticket", authResult.getToken());

                                        loginCallback.callback(Constants.ERROR_CODE_SUCCESS, "", param);
                                    }
                                }
                                break;
                            case 7:
                                break;
                        }

                    }
                });
            }

            // Only code 12 reaches the game: payCallback gets success with null message and data,
            // and the statistics manager records the payment. Codes 13 to 15 and any other code
            // report nothing.
            @Override
            public void onPayResult(int code, String msg) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 12:
                                payCallback.callback(Constants.ERROR_CODE_SUCCESS, null, null);
                                ReyunStatisticsManager.getInstance().paySuccess();
                                break;
                            case 13:
                                break;
                            case 14:
                                break;
                            case 15:
                                break;
                        }

                    }
                });
            }

        });
    }

    private void login(String customParams) {
        // Starts SDK login; the outcome comes back through onLoginResult and then onAuthResult.
        SJUser.getInstance().login();
    }

    private void logout() {
        SJUser.getInstance().logout();
    }

    /**
     * Records the order ID and price with the statistics manager before handing the params to the
     * pay plugin; completion is recorded only in onPayResult for code 12.
     */
    private void pay(PayParams payInfo) {
        ReyunStatisticsManager.getInstance().payStart(payInfo.getOrderID(), payInfo.getPrice());
        SJPay.getInstance().pay(payInfo);
    }


    public void configurationChanged() {
        // Reads the configuration from the static context, so setContext must have run.
        SJSDK.getInstance().onConfigurationChanged(context.getResources().getConfiguration());
    }

    public void destroy(MainActivity mainActivity) {
        // Shuts down the SDK first, then the statistics manager.
        SJSDK.getInstance().onDestroy();

        ReyunStatisticsManager.getInstance().exitSDK();
    }

    public void doExtend(String extendType, Map<String, String> params, Callback callback) {

    }

    public void getAreaConfig(Callback callback) {

    }

    /**
     * Returns an empty string before the first successful auth. After that it keeps the last
     * channel, since only onAuthResult assigns it.
     */
    public String getChannelCode() {
        // 返回渠道code
        return channelId;
    }

    public void getTicket(String code, String type, Callback callback) {

    }

    public void initialize(String customId, Callback callback) {
        // The callback is stored before init starts because onInitResult reads it when the
        // asynchronous result arrives.
        this.initCallback = callback;
        initGameSDK();
    }

    public void login(Callback callback) {
        // Set before login starts, because the listener reads loginCallback only when the SDK
        // answers.
        this.loginCallback = callback;

        login("");
    }

    public void loginArea(String areaCode) {

    }

    public void logout(Callback callback) {
        this.logoutCallback = callback;
        logout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SJSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onGameExit() {

        // The exit flow of the user plugin runs on the SDK's main thread.
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SJUser.getInstance().exit();
            }
        });

    }

    public void onNewIntent(Intent intent) {
        SJSDK.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SJSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void pause() {
        SJSDK.getInstance().onPause();
    }

    public void pay(PayParams payParams, Callback callback) {
        // Replaces any earlier pay callback, so only the caller of the latest pay request hears of
        // success.
        this.payCallback = callback;
        pay(payParams);
    }

    public void reStart() {
        SJSDK.getInstance().onRestart();
    }

    public void resume() {
        // Resume and stop are forwarded to both the SDK and the statistics manager; start, pause
        // and restart go to the SDK only.
        SJSDK.getInstance().onResume();
        ReyunStatisticsManager.getInstance().onResume();
    }

    public void saveInstanceState(Bundle outState) {

    }

    public void setContext(MainActivity mainActivity) {
        GHome.context = mainActivity;
    }

    public void setShowType(int showType) {

    }

    public void showFloatIcon(boolean isShow, int position) {

    }

    public void start() {
        SJSDK.getInstance().onStart();
    }

    public void stop() {
        SJSDK.getInstance().onStop();

        ReyunStatisticsManager.getInstance().onStop();
    }

    /**
     * Maps the type string to the SDK data type: createRole gives 2, loginRole gives 3,
     * upgradeRole gives 4, and anything else leaves 0. type must not be null, since equals is
     * called on it.
     */
    public void submitExtendData(String roleId, String roleName, String vipLevel, String serverId, String server, String createTime, String levelUpTime, String type) {
        int dataType = 0;
        if (type.equals("createRole")) {
            dataType = 2;
        } else if (type.equals("loginRole")) {
            dataType = 3;
        } else if (type.equals("upgradeRole")) {
            dataType = 4;
        }

        UserExtraData userData = new UserExtraData();
        userData.setRoleID(roleId);//game role id
        userData.setRoleName(roleName);//game role name
        userData.setRoleLevel(vipLevel);// game role level
        userData.setZoneID(serverId);//game zone id
        userData.setZoneName(server);//game zone name
        // serverId is used both as the zone ID string and as the numeric server ID. For example,
        // "1001" gives zone "1001" and server 1001, while "s1" throws NumberFormatException before
        // anything is submitted.
        userData.setServerID(Integer.parseInt(serverId));
        userData.setServerName(server);
        userData.setRoleCreateTime(createTime); //role create time
        userData.setRoleLevelUpTime(levelUpTime);//role level up time
        userData.setDataType(dataType);//data type: create = 2, login = 3, level up = 4

        Log.e(TAG,"type+userData========="+type+userData);
        SJUser.getInstance().submitExtraData(userData);
    }

    public void switchAccount() {
        // Asks the SDK to switch login, then at once tells the activity to log out with false.
        // onSwitchAccount makes the same logoutImpl call when the SDK reports code 8.
        SJUser.getInstance().switchLogin();

        context.logoutImpl(Constants.ERROR_CODE_SUCCESS, false);
    }

    public void switchAccount(Callback callback) {
        this.switchAccountCallback = callback;
        switchAccount();
    }
}
