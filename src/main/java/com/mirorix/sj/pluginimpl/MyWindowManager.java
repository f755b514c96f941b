/*
 * Manages two overlays over the game's activity. One is a floating button drawn by
 * FloatButtonManager; the other is a control panel inflated from a layout and added directly to
 * the WindowManager. Clicking the button hides it and opens the panel; each panel button removes
 * the panel before acting, and the return button brings the float back once it has been set up.
 * controlView and controlWindowManager are set and cleared together, and a non-null controlView is
 * what keeps a second panel from opening.
 */
package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJUser;
import com.mirorix.sj.utils.ResourceHelper;

import nine.sky.wzol.FloatButtonManager;

/**
 * The demo channel's floating account button and the control panel it opens (switch login,
 * logout, test log, return). Both are panel windows over the game's activity.
 */
public class MyWindowManager {

	private static final String TAG = "SJSDK";

	private static MyWindowManager instance;

	/**
	 * Becomes true on the first createNormalView and is never reset. So the return button re-shows
	 * the float even after removeNormalView hid it.
	 */
	private boolean floatInited = false;
	/**
	 * Kept alongside the manager that added it, because removal goes through that same
	 * WindowManager.
	 */
	private View controlView;
	private WindowManager controlWindowManager;

	private MyWindowManager() {
	}

	public static synchronized MyWindowManager getInstance() {
		if (instance == null) {
			instance = new MyWindowManager();
		}
		return instance;
	}

	/**
	 * Panel windows need an activity window to sit on: the SDK's activity when it has one, else the
	 * context given.
	 */
	private Context windowContext(Context context) {
		Activity activity = SJSDK.getInstance().getContext();
		if (activity != null && !activity.isFinishing()) {
			return activity;
		}
		return context;
	}

	/**
	 * Shows the floating button; clicking it opens the control view.
	 */
	public void createNormalView(final Context context) {
		Context ctx = windowContext(context);
		FloatButtonManager floatButton = FloatButtonManager.getInstance();
		// Hide, re-init, then show: a repeat call rebinds the button's click handler and icon
		// before it reappears.
		floatButton.hide();
		floatButton.init(ctx, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatButtonManager.getInstance().hide();
				// Passes the original context, not ctx. createControlView resolves the window
				// context again at click time and so picks up the SDK's activity as it is then.
				createControlView(context);
			}
		}, ResourceHelper.getDrawableId(ctx, "hj_float"));
		floatInited = true;
		floatButton.show();
	}

	/**
	 * Hides the floating button and the control view.
	 */
	public void removeNormalView(Context context) {
		FloatButtonManager.getInstance().hide();
		removeControlView();
	}

	/**
	 * Shows the control view (layout sj_usercenter_view) unless it is already shown.
	 */
	public void createControlView(final Context context) {
		// While a panel is attached, further calls return at once; it stays until
		// removeControlView runs.
		if (controlView != null) {
			return;
		}
		final Context ctx = windowContext(context);
		// Layout and view ids are looked up by string name through ResourceHelper, so a renamed
		// resource only shows up as a failure when the panel opens.
		View view = LayoutInflater.from(ctx).inflate(
				ResourceHelper.getLayoutId(ctx, "sj_usercenter_view"), null);

		// Each button first removes the panel, so the action runs with no panel on screen and a
		// later open can build a fresh one.
		setClick(ctx, view, "switchlogin", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeControlView();
				SJUser.getInstance().switchLogin();
			}
		});
		setClick(ctx, view, "logout", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeControlView();
				SJUser.getInstance().logout();
			}
		});
		setClick(ctx, view, "Testlog", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeControlView();
				Intent intent = new Intent(ctx, DrameviaTestLog.class);
				// NEW_TASK is added because ctx may not be an activity, and starting an activity
				// from a non-activity context requires this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		});
		setClick(ctx, view, "sj_return", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeControlView();
				if (floatInited) {
					FloatButtonManager.getInstance().show();
				}
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.format = PixelFormat.RGBA_8888;
		// NOT_TOUCH_MODAL lets touches outside the panel reach the game beneath it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, params);
		// controlView is recorded only after addView returns, so an add that throws leaves the
		// guard open for another try.
		controlView = view;
		controlWindowManager = windowManager;
	}

	private void setClick(Context ctx, View root, String idName, View.OnClickListener listener) {
		View button = root.findViewById(ResourceHelper.getId(ctx, idName));
		if (button != null) {
			button.setOnClickListener(listener);
		} else {
			// A missing id only logs. The panel still opens, with that button inert.
			Log.e(TAG, "sj_usercenter_view has no view " + idName);
		}
	}

	private void removeControlView() {
		if (controlView != null) {
			try {
				controlWindowManager.removeView(controlView);
			} catch (IllegalArgumentException e) {
				// The fields below are cleared even when removal throws, so a stale reference
				// cannot block the next open.
				Log.e(TAG, "control view was not attached: " + e);
			}
			controlView = null;
			controlWindowManager = null;
		}
	}
}
