/*
 * Receives SMS purchase SDK callbacks, logs the init result, and passes each billing outcome as a
 * flag, pay code and trade ID to SMSPurchaseManager.
 */
package com.sydero.game.dotaAlliance.sms;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class SMSListener implements OnSMSPurchaseListener {
	@Override
	public void onInitFinish(int code) {
		System.out.println("初始化 结果::" + SMSPurchase.getReason(code));
	}

	@Override
	public void onBillingFinish(int code, HashMap payInfo) {
		String returncharge = "0";
		String paycode = ",";
		String tradeID = ",";
		// Only code 1001 keeps the flag "0" and reads the map; any other code sends "1" with both
		// IDs left as ",".
		if (code == 1001) {
			// With code 1001 but a null map, "0" is still sent with "," placeholders.
			if (payInfo != null) {
				paycode = (String) payInfo.get("Paycode");
				tradeID = (String) payInfo.get("TradeID");
			}
		} else {
			returncharge = "1";
		}
		System.out.println(returncharge + paycode + tradeID);
		SMSPurchaseManager.smsPurchaseCallBackC(returncharge, paycode, tradeID);
	}
}
