// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxHelper: the writable path is the
// files directory of the context Cocos2dxActivity hands it.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getCocos2dxWritablePath() {
        if (sContext == null) {
            throw new IllegalStateException("Cocos2dxHelper used before Cocos2dxActivity.onCreate");
        }
        return sContext.getFilesDir().getAbsolutePath();
    }
}
