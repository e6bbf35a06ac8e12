/*
 * Game activity that, on creation, builds the SMS purchase manager for the SIM's carrier type and
 * listens for the minute time-tick broadcast through DataChangeReceiver until it is destroyed. The
 * native layer calls the static order method, which forwards to the manager kept in a static
 * field. Each creation replaces that manager, so purchases go through whichever activity was
 * created last.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.sydero.game.dotaAlliance.sms.SMSPurchaseManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	/**
	 * Static so the native layer can reach it from order; order only works after some AppActivity
	 * has run onCreate.
	 */
	private static SMSPurchaseManager purchaseManager;

	private DataChangeReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchaseManager = new SMSPurchaseManager(this, getSimType());

		// 整点登陆奖励：每分钟检查一次时间
		receiver = new DataChangeReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver field must still hold that same
		// instance here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 0 移动，1 联通，2 电信
	 */
	private int getSimType() {
		// Any operator string outside the two lists, including an empty one, falls through to type
		// 0.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if ("46001".equals(operator) || "46006".equals(operator)
				|| "46009".equals(operator)) {
			return 1;
		} else if ("46003".equals(operator) || "46005".equals(operator)
				|| "46011".equals(operator)) {
			return 2;
		}
		return 0;
	}

	// 由native层调用支付
	public static void order(String paycode, String text) {
		purchaseManager.order(paycode, text);
	}
}
