package com.mirorix.sj.pluginimpl;

import com.mirorix.sj.bean.UserExtraData;
import com.mirorix.sj.callinterfaceimpl.SJUserAdapter;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.Util;

/**
 * The demo channel's user plugin, used when the SDK parameters name none. It has no exit of its
 * own, so SJUser asks for confirmation itself.
 */
public class SimpleDefaultUser extends SJUserAdapter {

	private String[] supportedMethods = {"login", "logout", "switchLogin", "submitExtraData"};

	public SimpleDefaultUser() {
		SimpleDefaultSDK.getInstance().init(SJSDK.getInstance().getContext());
	}

	@Override
	public void login() {
		SimpleDefaultSDK.getInstance().login();
	}

	@Override
	public void logout() {
		SimpleDefaultSDK.getInstance().logout();
	}

	@Override
	public void switchLogin() {
		SimpleDefaultSDK.getInstance().switchLogin();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		SimpleDefaultSDK.getInstance().submitExtraData(extraData);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Util.contain(supportedMethods, methodName);
	}
}
