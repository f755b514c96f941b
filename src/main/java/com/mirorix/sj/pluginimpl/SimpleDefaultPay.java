/*
 * Implements IPay by forwarding pay to the SimpleDefaultSDK singleton and reporting every method
 * name as supported.
 */
package com.mirorix.sj.pluginimpl;

import com.mirorix.sj.bean.PayParams;
import com.mirorix.sj.callinterface.IPay;

public class SimpleDefaultPay implements IPay {

	@Override
	public void pay(PayParams payParams) {
		SimpleDefaultSDK.getInstance().pay(payParams);
	}

	@Override
	public boolean isSupportMethod(String method) { return true; }

}
