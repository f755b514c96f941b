package com.mirorix.sj.callinterface;

import com.mirorix.sj.verify.UToken;

/**
 * The game's listener for SJSDK results. Codes: init 1 ok / 2 fail; login 3 ok / 4 fail / 5 cancel;
 * auth 6 ok / 7 fail; switch account 8; logout 10 ok / 11 fail; pay 12 ok / 13 fail / 14 cancel / 15 unknown.
 */
public interface ISJSDKListener {

    void onResult(int code, String msg);

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onAuthResult(int code, UToken authResult);

    void onLogout(int code);

    void onSwitchAccount(int code);

    void onSwitchAccount(int code, String result);

    void onPayResult(int code, String msg);
}
