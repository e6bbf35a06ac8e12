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
	public void onBillingFinish(int code, HashMap arg1) {
		String Paycode = ",";
		String TradeID = ",";
		String result = "1";
		if (code == 1001) {
			result = "0";
			if (arg1 != null) {
				Paycode = (String) arg1.get("Paycode");
				TradeID = (String) arg1.get("TradeID");
			}
		}

		System.out.println(result + Paycode + TradeID);
		SMSPurchaseManager.smsPurchaseCallBackC(result, Paycode, TradeID);

	}

}
