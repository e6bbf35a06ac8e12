/*
 * Converts each dcLoader Utils pay result into the shared native callback, with an empty trade id.
 */
package com.sydero.game.dotaAlliance.sms;

import com.unicom.dcLoader.Utils;

public class SMSListenerUtils implements Utils.UnipayPayResultListener {

	@Override
	public void PayResult(String paycode, int flag, String desc) {
		// Flags 9 and 15 give "0". Every other flag, 2 and 3 included, gives "1".
		String result = "1";
		if (flag == 9) {
			result = "0";
		} else if (flag == 2) {
			result = "1";
		} else if (flag == 15) {
			result = "0";
		} else if (flag == 3) {
			result = "1";
		}

		SMSPurchaseManager.smsPurchaseCallBackC(result, paycode, "");

	}

}
