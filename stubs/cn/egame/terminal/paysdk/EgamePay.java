package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for China Telecom's billing SDK. No billing service can be reached here: every payment
 * fails with NOT_PAID.
 */
public class EgamePay {

	public static final int NOT_PAID = -1;

	public static void init(Context context) {
	}

	public static void pay(Context context, Map<String, String> params,
			EgamePayListener listener) {
		listener.payFailed(params, NOT_PAID);
	}
}
