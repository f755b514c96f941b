/*
 * Forwards user-account actions to a user plugin chosen at init, falling back to SimpleDefaultUser
 * when the factory returns none. These actions include login, logout, account center, gift codes
 * and extra data. Every action returns without effect until init has run. exit delegates to the
 * plugin when it reports support for "exit"; otherwise it asks for confirmation and then ends the
 * process.
 */
package com.mirorix.sj.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mirorix.sj.bean.UserExtraData;
import com.mirorix.sj.callinterface.IUser;
import com.mirorix.sj.platform.PluginFactory;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultUser;
import com.mirorix.sj.utils.ResourceHelper;

public class SJUser {

	private static SJUser instance;
	private IUser userPlugin;

	private SJUser() {

	}

	public static SJUser getInstance() {
		if (instance == null) {
			instance = new SJUser();
		}
		return instance;
	}

	public void exit() {
		if (userPlugin == null) {
			return;
		} else {
			if (userPlugin.isSupportMethod("exit")) {
				userPlugin.exit();
			} else {
				// the plugin has no exit of its own: ask for confirmation, then kill the process
				AlertDialog.Builder builder = new AlertDialog.Builder(SJSDK
						.getInstance().getContext());
				builder.setTitle(ResourceHelper.getStringId(SJSDK.getInstance()
						.getContext(), "sj_alertTitle"));
				builder.setMessage(ResourceHelper.getStringId(SJSDK
						.getInstance().getContext(), "sj_alertContext"));
				// The dialog cannot be cancelled, so it closes only through one of its two
				// buttons.
				builder.setCancelable(false);
				builder.setPositiveButton(ResourceHelper.getStringId(SJSDK
						.getInstance().getContext(), "sj_enter"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The activity is finished first and then the current process is
								// killed, ending the app outright.
								SJSDK.getInstance().getContext().finish();
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}

						});
				builder.setNegativeButton(ResourceHelper.getStringId(SJSDK
						.getInstance().getContext(), "sj_cancle"),
						new DialogInterface.OnClickListener() {

							// Tapping cancel only closes the dialog, and the app keeps running.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * After this call userPlugin is never null, because a missing factory result is replaced by
	 * the default implementation. Calling init again requests a plugin from the factory anew.
	 */
	public void init() {
		userPlugin = (IUser) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
		if (userPlugin == null) {
			userPlugin = new SimpleDefaultUser();
		}

	}

	/**
	 * Returns false before init; afterwards the answer comes entirely from the plugin.
	 */
	public boolean isSupport(String function) {
		if (null == userPlugin) {
			return false;
		} else {
			return userPlugin.isSupportMethod(function);
		}
	}

	public void login() {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.login();
		}
	}

	/**
	 * Passes the string unchanged to the plugin's loginCustom rather than its login.
	 */
	public void login(String customer) {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.loginCustom(customer);
		}
	}

	public void logout() {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.logout();
		}
	}

	public void postGiftCode(String code) {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.postGiftCode(code);
		}
	}

	public void showAccountCenter() {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.showAccountCenter();
		}
	}

	public void submitExtraData(UserExtraData data) {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.submitExtraData(data);
		}
	}

	public void switchLogin() {
		if (userPlugin == null) {
			return;
		} else {
			userPlugin.switchLogin();
		}
	}
}
