package com.mirorix.sj.net;

/**
 * The one SJHttpImpl. It is created on first use; call this first on the main thread, since its
 * results are delivered on the creating thread's looper.
 */
public class SJNetManager {

    private static SJHttpImpl httpConnect;

    public static synchronized SJHttpInterface getHttpConnect() {
        if (httpConnect == null) {
            httpConnect = new SJHttpImpl();
        }
        return httpConnect;
    }
}
