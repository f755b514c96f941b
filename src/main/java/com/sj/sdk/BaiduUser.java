/*
 * Adapts a channel SDK to the SJ user plugin interface. The constructor initializes the channel
 * SDK singleton with the platform's SDK params, and login, logout, switchLogin and exit each pass
 * their work to that singleton. isSupportMethod answers from a fixed list of four names.
 */
package com.sj.sdk;

import android.app.Activity;

import com.mirorix.sj.callinterfaceimpl.SJUserAdapter;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.Util;

public class BaiduUser extends SJUserAdapter {
    private Activity context;

    /**
     * Only these names are reported as supported; Util.contain checks a requested name against
     * this list.
     */
    private String[] supportedMethods = {"login", "switchLogin", "logout", "exit"};

    public BaiduUser(Activity context) {
        this.context = context;
        BaiduSDK.getInstance().initSDK(SJSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        BaiduSDK.getInstance().login(context);
    }

    @Override
    public void switchLogin() {
        // A switch is a logout followed at once by a fresh login with the activity given to the
        // constructor.
        BaiduSDK.getInstance().logout();
        BaiduSDK.getInstance().login(context);
    }

    @Override
    public void logout() {
        BaiduSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        BaiduSDK.getInstance().exitSDK();
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Util.contain(supportedMethods, method);
    }
}
