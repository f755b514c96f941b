package com.mirorix.sj.net;

import nine.sky.wzol.net.KTCSBaseBean;

/**
 * Hears the outcome of a request sent with a listener, by the request's tag.
 */
public interface SJNetListener {

    void onNetResponse(int tag, KTCSBaseBean result);

    void onNetResponseErr(int tag, KTCSBaseBean result);
}
