// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity: an Activity whose
// content is mFrameLayout holding the GL view the subclass makes in onCreateView().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    protected FrameLayout mFrameLayout = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);

        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        if (mGLSurfaceView != null) {
            mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        setContentView(mFrameLayout);
    }

    /** The engine's view; subclasses override it to configure their own. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void setGameViewShow(boolean show) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
