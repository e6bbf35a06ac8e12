package mm.sms.purchasesdk;

import android.content.Context;

/**
 * Stand-in for China Mobile's MM SMS billing SDK. No billing service can be reached here: init
 * reports INIT_DONE, and every order answers NOT_PAID with no paycode or trade id.
 */
public class SMSPurchase {

	public static final int INIT_DONE = 100;
	public static final int NOT_PAID = 400;

	private static SMSPurchase instance;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public static String getReason(int code) {
		if (code == INIT_DONE) {
			return "初始化完成";
		} else if (code == NOT_PAID) {
			return "未支付";
		}
		return "未知结果 " + code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void setAppInfo(String appId, String appKey, int mode) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_DONE);
	}

	public void smsOrder(Context context, String paycode,
			OnSMSPurchaseListener listener) {
		listener.onBillingFinish(NOT_PAID, null);
	}
}
