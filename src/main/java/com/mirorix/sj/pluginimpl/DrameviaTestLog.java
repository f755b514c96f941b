/*
 * Shows a read-only test report for the demo channel. On creation it inflates the sj_test_view
 * layout, looks up ten text views by name, and fills them from the shared Testbean and from the
 * payment and submitted-data text that SimpleDefaultSDK stored. Each SDK-call row is highlighted
 * only when its flag is set. The lifecycle row is always highlighted and lists all twelve callback
 * flags. Pressing back restores the floating control view and closes the screen.
 */
package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;

public class DrameviaTestLog extends Activity {

	/**
	 * Views come in pairs: the one whose id has no trailing underscore is the row label that gets
	 * the highlight, and the one whose id ends in an underscore receives the result text.
	 */
	TextView				tv_logout;
	TextView				tv_logouted;
	TextView				tv_swlogin;
	TextView				tv_swlogined;
	TextView				tv_sub;
	TextView				tv_subed;
	TextView				tv_pay;
	TextView				tv_payed;
	TextView				tv_life;
	TextView				tv_lifed;
	Testbean				bean;
	MyWindowManager			myWindowManager;
	/**
	 * Taken from SJSDK when the activity object is constructed, before onCreate runs; every
	 * resource id below is resolved through this context rather than through the activity itself.
	 */
	Context					context = SJSDK.getInstance().getContext();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("sj_test_view", "layout", getPackageName()));
		initView();
	}

	private void initView() {
		tv_logout = findViewById(ResourceHelper.getId(context, "sj_log_logout"));
		tv_logouted = findViewById(ResourceHelper.getId(context, "sj_log_logout_"));
		tv_swlogin = findViewById(ResourceHelper.getId(context, "sj_log_swlogin"));
		tv_swlogined = findViewById(ResourceHelper.getId(context, "sj_log_swlogin_"));
		tv_sub = findViewById(ResourceHelper.getId(context, "sj_log_sub"));
		tv_subed = findViewById(ResourceHelper.getId(context, "sj_log_sub_"));
		tv_pay = findViewById(ResourceHelper.getId(context, "sj_log_pay"));
		tv_payed = findViewById(ResourceHelper.getId(context, "sj_log_pay_"));
		tv_life = findViewById(ResourceHelper.getId(context, "sj_log_life"));
		tv_lifed = findViewById(ResourceHelper.getId(context, "sj_log_life_"));
		// The views are filled only once, here, so flags that change while this screen is open are
		// not shown until it is opened again.
		bean = SimpleDefaultSDK.getInstance().getBean();
		myWindowManager = MyWindowManager.getInstance();

		showView();
	}

	private void showView() {
		int highlightColor = ResourceHelper.getColorId(context, "sj_green");

		if ( bean.isLogouted() ) {
			tv_logout.setBackgroundColor(highlightColor);
			tv_logouted.setText(this.getResources().getString(ResourceHelper.getStringId(context, "sj_test_ok")));
		}
		if ( bean.isIssubed() ) {
			tv_sub.setBackgroundColor(highlightColor);
			// The text comes from SimpleDefaultSDK.submitExtraData, which stores it before it sets
			// the issubed flag.
			tv_subed.setText(SimpleDefaultSDK.getInstance().getSubStr());
		}
		if ( bean.isPayed() ) {
			String payStr = SimpleDefaultSDK.getInstance().getPayStr();
			tv_pay.setBackgroundColor(highlightColor);
			tv_payed.setText(payStr);
		}

		if ( bean.isIsswitchLogined() ) {
			tv_swlogin.setBackgroundColor(highlightColor);
			tv_swlogined.setText(this.getResources().getString(ResourceHelper.getStringId(context, "sj_test_ok")));
		}

		// Example: after init and a single resume, the text reads "onActivityResult = false", then
		// "onCreate = true", "onStart = false", "onPause = false", "onResume = true" and so on,
		// each on its own line.
		String str_boolean = "onActivityResult = " + bean.isOnActivityResult()
				+ "\n onCreate = " + bean.isOnCreate()
				+ "\n onStart = " + bean.isOnStart()
				+ "\n onPause = " + bean.isOnPause()
				+ "\n onResume = " + bean.isOnResume()
				+ "\n onNewIntent = " + bean.isOnNewIntent()
				+ "\n onStop = " + bean.isOnStop()
				+ "\n onDestroy = " + bean.isOnDestroy()
				+ "\n onRestart = " + bean.isOnRestart()
				+ "\n onBackPressed = " + bean.isOnBackPressed()
				+ "\n onConfigurationChanged = " + bean.isOnConfigurationChanged()
				+ "\n onRequestPermissionResult = " + bean.isOnRequestPermissionResult();

		tv_life.setBackgroundColor(highlightColor);
		tv_lifed.setText(str_boolean);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False is returned for every key, back included, so this method never reports a key event
		// as handled.
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			myWindowManager.createControlView(SJSDK.getInstance().getApplication());
			finish();
		}
		return false;
	}

}
