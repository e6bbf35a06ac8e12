package mm.sms.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for China Mobile's MM SMS billing SDK: the listener the SDK reports to.
 */
public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
