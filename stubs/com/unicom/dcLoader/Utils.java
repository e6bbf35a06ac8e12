package com.unicom.dcLoader;

import android.content.Context;

/**
 * Stand-in for China Unicom's billing SDK. No billing service can be reached here: every payment
 * answers PAY_FAILED.
 */
public class Utils {

	public static final int PAY_FAILED = 2;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	private static Utils instance;

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, int mode) {
	}

	public void pay(Context context, String code,
			UnipayPayResultListener listener) {
		listener.PayResult(code, PAY_FAILED, "未支付");
	}
}
