/*
 * A VideoView that swallows the Back key and measures itself with getDefaultSize against static
 * WIDTH and HEIGHT values, which must be set before the first measure.
 */
package nine.sky.wzol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class MyVideoView extends VideoView{
    public static int HEIGHT;

    public static int WIDTH;

    public MyVideoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /*
     * 重写按键处理例程，屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                return ret;
            default:
                ret = super.onKeyDown(keyCode,event);

        }
        return ret;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY specs, and the static value
        // only for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(WIDTH,  widthMeasureSpec),getDefaultSize(HEIGHT, heightMeasureSpec));
    }

}
