/*
 * Starts SMS purchases through one of three billing SDKs, picked by the integer given to the
 * constructor. The constructor also initialises that SDK, so an instance must exist before order
 * is called. order turns one shared set of pay codes into the chosen SDK's own code and starts
 * payment with a listener for that SDK. Each listener reports back through the native method
 * smsPurchaseCallBackC with a result string, "0" or "1", plus pay code and trade id where the SDK
 * gives them.
 */
package com.sydero.game.dotaAlliance.sms;

import android.app.AlertDialog;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.cpp.AppActivity;

public class SMSPurchaseManager {

	public AppActivity mContext;

	public SMSListenerMM mListener;

	/**
	 * Set only by initMM, so it is null unless type is 0, and order uses it only on that path.
	 */
	public SMSPurchase purchase;

	// 支付结果回调，由native层实现
	public static native void smsPurchaseCallBackC(String result,
			String paycode, String tradeid);

	/**
	 * Selects the SDK: 0 is SMSPurchase, 1 is dcLoader Utils, 2 is EgamePay. Any other value
	 * initialises nothing and makes order only log.
	 */
	private int type = 0;

	public SMSPurchaseManager(AppActivity context, int t) {
		this.mContext = context;
		type = t;
		if (type == 0) {
			initMM();
		} else if (type == 1) {
			Utils.getInstances().initSDK(mContext, 1);
		} else if (type == 2) {
			EgamePay.init(context);
		}

	}

	/**
	 * 调用SDK支付
	 * 
	 * @param mPaycode
	 */

	public void order(String mPaycode, String strText) {

		// Every exception is printed and swallowed, so no result reaches smsPurchaseCallBackC for
		// that order. This includes a null mPaycode reaching equals on types 1 and 2.
		try {
			System.out.println("order::" + mPaycode + "," + strText);
			String code = "";
			if (type == 0) {
				purchase.smsOrder(mContext, mPaycode, new SMSListenerMM());
			} else if (type == 1) {
				// Maps the twelve shared pay codes to this SDK's codes, e.g. 30000865670305 gives
				// 005. An unlisted code leaves code empty, and the empty code is still sent to
				// pay.
				if (mPaycode.equals("30000865670301")) {
					code = "001";
				} else if (mPaycode.equals("30000865670302")) {
					code = "002";
				} else if (mPaycode.equals("30000865670303")) {
					code = "003";
				} else if (mPaycode.equals("30000865670304")) {
					code = "004";
				} else if (mPaycode.equals("30000865670305")) {
					code = "005";
				} else if (mPaycode.equals("30000865670306")) {
					code = "006";
				} else if (mPaycode.equals("30000865670307")) {
					code = "007";
				} else if (mPaycode.equals("30000865670308")) {
					code = "008";
				} else if (mPaycode.equals("30000865670309")) {
					code = "009";
				} else if (mPaycode.equals("30000865670310")) {
					code = "010";
				} else if (mPaycode.equals("30000865670311")) {
					code = "011";
				} else if (mPaycode.equals("30000865670312")) {
					code = "012";
				}
				System.out.println("联通");
				Utils.getInstances().pay(mContext, code, new SMSListenerUtils());

			} else if (type == 2) {

				// Maps the same twelve codes for EgamePay, e.g. 30000865670305 gives 5081954,
				// which is passed under the toolsAlias key.
				if (mPaycode.equals("30000865670301")) {
					code = "5081950";
				} else if (mPaycode.equals("30000865670302")) {
					code = "5081951";
				} else if (mPaycode.equals("30000865670303")) {
					code = "5081952";
				} else if (mPaycode.equals("30000865670304")) {
					code = "5081953";
				} else if (mPaycode.equals("30000865670305")) {
					code = "5081954";
				} else if (mPaycode.equals("30000865670306")) {
					code = "5081955";
				} else if (mPaycode.equals("30000865670307")) {
					code = "5081956";
				} else if (mPaycode.equals("30000865670308")) {
					code = "5081957";
				} else if (mPaycode.equals("30000865670309")) {
					code = "5081958";
				} else if (mPaycode.equals("30000865670310")) {
					code = "5081959";
				} else if (mPaycode.equals("30000865670311")) {
					code = "5081960";
				} else if (mPaycode.equals("30000865670312")) {
					code = "5081961";
				}

				HashMap<String, String> payParams = new HashMap<String, String>();
				payParams.put("toolsAlias", code);
				System.out.println("电信");
				Pay(payParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Pay(HashMap<String, String> payParams) {
		new AlertDialog.Builder(mContext).setTitle("支付");
		// Unlike the SMSPurchase path, every EgamePay outcome reports an empty pay code and trade
		// id.
		EgamePay.pay(mContext, payParams, new EgamePayListener() {
			// 回调码 "0" 成功，"1" 失败或取消
			@Override
			public void paySuccess(Map<String, String> params) {
				SMSPurchaseManager.smsPurchaseCallBackC("0", "", "");
			}

			@Override
			public void payFailed(Map<String, String> params,
					int errorInt) {
				SMSPurchaseManager.smsPurchaseCallBackC("1", "", "");
			}

			@Override
			public void payCancel(Map<String, String> params) {
				SMSPurchaseManager.smsPurchaseCallBackC("1", "", "");
			}
		});
	}

	private void initMM() {
		purchase = SMSPurchase.getInstance();
		try {
			purchase.setAppInfo(getAppid(), getAppkey());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// The init result is delivered to SMSListenerMM.onInitFinish, which only logs it.
			purchase.smsInit(mContext, new SMSListenerMM());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after smsInit and outside any try, so an exception here propagates out of the
		// constructor.
		purchase.setAppInfo(getAppid(), getAppkey(), 2);
	}

	private String getAppid() {
		return "YOUR_MM_APP_ID";
	}

	private String getAppkey() {
		return "YOUR_MM_APP_KEY";
	}
}
