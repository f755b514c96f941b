/*
 * Lists the account operations a channel's user plugin provides. isSupportMethod lets a caller ask
 * by method name whether one of them is really backed before calling it.
 */
package com.mirorix.sj.callinterface;

import com.mirorix.sj.bean.UserExtraData;

/**
 * A channel's user plugin.
 */
public interface IUser {

    void login();

    void loginCustom(String customData);

    void logout();

    void postGiftCode(String code);

    void showAccountCenter();

    void submitExtraData(UserExtraData extraData);

    void switchLogin();

    void exit();

    boolean isSupportMethod(String methodName);
}
