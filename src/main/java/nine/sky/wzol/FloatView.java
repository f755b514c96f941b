/*
 * An image view that the user can drag around a window-manager overlay and tap like a button.
 * onTouchEvent turns raw screen coordinates into coordinates below the status bar. On press it
 * records where the finger sits inside the view; on move and release it sets the window position
 * to the finger point minus that offset. A release less than 5 pixels from the press point on both
 * axes counts as a click and goes to the listener.
 */
package nine.sky.wzol;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatView extends ImageView {
    private float mTouchX;
    private float mTouchY;
    private float x;
    private float y;
    private float mStartX;
    private float mStartY;

    private View.OnClickListener mClickListener;
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

    public FloatView(Context context, View.OnClickListener clickListener) {
        super(context);
        mClickListener = clickListener;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return windowManagerParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        x = event.getRawX();//获取触摸事件触摸位置的原始X坐标
        y = event.getRawY() - statusBarHeight;//获取触摸事件触摸位置的原始Y坐标
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mTouchX =  event.getX(); //获取相对View的X坐标
                mTouchY =  event.getY(); //获取相对View的Y坐标
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                mTouchX = mTouchY=0;
                if ((x - mStartX) < 5 && (x - mStartX) > -5
                        && (y - mStartY) < 5 && (y - mStartY) > -5) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                break;
        }
        // Consuming every event keeps the later move and up events of the gesture coming to this
        // view.
        return true;
    }

    //实现View跟随手指移动
    private void updateViewPosition(){
        windowManagerParams.x= (int) (x-mTouchX);
        windowManagerParams.y= (int) (y-mTouchY) ;

        windowManager.updateViewLayout(this,windowManagerParams);
    }

    /**
     * Snaps the view to the left edge or to the display width, depending on which half the last
     * touch x falls in, and keeps the same vertical offset.
     */
    private void updateViewPositionUp(){
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int middle = point.x / 2;
        if (x > middle) {
            windowManagerParams.x = point.x;
        } else {
            windowManagerParams.x = 0;
        }
        windowManagerParams.y= (int) (y-mTouchY) ;

        windowManager.updateViewLayout(this,windowManagerParams);
    }
}
