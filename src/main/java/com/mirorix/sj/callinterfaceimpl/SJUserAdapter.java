/*
 * Base class for user plugins in which every IUser method has an empty body. A subclass overrides
 * only what its channel offers, and the rest stay silent no-ops.
 */
package com.mirorix.sj.callinterfaceimpl;

import com.mirorix.sj.bean.UserExtraData;
import com.mirorix.sj.callinterface.IUser;

/**
 * IUser that does nothing and supports nothing; plugins override what they have.
 */
public class SJUserAdapter implements IUser {

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void exit() {
    }

    /**
     * Returns false for every name, including methods a subclass has filled in. A subclass must
     * therefore override this as well to report them.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
