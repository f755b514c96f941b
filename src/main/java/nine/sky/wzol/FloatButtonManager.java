/*
 * Keeps one lazily created floating button, which is added to and removed from the window manager
 * on demand. init must run before show. It builds the FloatView, gets the WindowManager and fills
 * the layout params that the view itself holds; show later passes those params to addView. hide
 * and show both test isShow, so repeated calls never add the view twice or remove a view that is
 * not attached.
 */
package nine.sky.wzol;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮球管理类
 */
public class FloatButtonManager {
    private static FloatButtonManager floatButtonManager = null;
    private FloatView floatView = null;
    private WindowManager windowManager = null;
    private boolean isShow = false;

    public static FloatButtonManager getInstance() {
        if (floatButtonManager == null) {
            floatButtonManager = new FloatButtonManager();
        }
        return floatButtonManager;
    }

    /**
     * 隐藏悬浮球
     */
    public void hide() {
        if (isShow) {
            windowManager.removeView(floatView);
            isShow = false;
        }
    }

    /**
     * 初始化
     */
    public void init(Context context, View.OnClickListener listener, int imageId) {
        floatView = new FloatView(context, listener);
        floatView.setOnClickListener(listener);
        floatView.setImageResource(imageId);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = floatView.getLayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = 50;
        layoutParams.height = 50;
        // Places the button near the right edge and a little above the vertical centre; for
        // example, on a 1080 by 1920 display x is 1030 and y is 900.
        layoutParams.x = screenWidth - 50;
        layoutParams.y = screenHeight / 2 - 60;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        if (!isShow) {
            WindowManager.LayoutParams layoutParams = floatView.getLayoutParams();
            windowManager.addView(floatView, layoutParams);
            isShow = true;
        }
    }
}
