/*
 * Receives results from the SMSPurchase SDK. Initialisation is only logged, while each billing
 * result is reduced to a "0" or "1" result plus pay code and trade id and passed to native code.
 */
package com.sydero.game.dotaAlliance.sms;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class SMSListenerMM implements OnSMSPurchaseListener {

	@Override
	public void onInitFinish(int code) {
		System.out.println("初始化 结果::" + SMSPurchase.getReason(code));
	}

	@Override
	public void onBillingFinish(int code, HashMap payInfo) {
		String Paycode = ",";
		String TradeID = ",";
		String result = "1";
		// Only code 1001 yields "0" and reads the map. Otherwise native code receives "1" with ","
		// for both pay code and trade id.
		if (code == 1001) {
			result = "0";
			if (payInfo != null) {
				Paycode = (String) payInfo.get("Paycode");
				TradeID = (String) payInfo.get("TradeID");
			}
		}

		System.out.println(result + Paycode + TradeID);
		SMSPurchaseManager.smsPurchaseCallBackC(result, Paycode, TradeID);

	}

}
