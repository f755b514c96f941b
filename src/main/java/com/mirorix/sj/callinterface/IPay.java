package com.mirorix.sj.callinterface;

import com.mirorix.sj.bean.PayParams;

/**
 * A channel's pay plugin.
 */
public interface IPay {

    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
