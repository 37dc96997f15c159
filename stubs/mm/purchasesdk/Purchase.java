/*
 * Stand-in for the operator's billing SDK, which no package registry serves. It takes no payment
 * and reaches no server: every order is answered unpaid through onBillingFinish, unless a test's
 * own call to answerPaid makes it answer paid.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

	public static final int INIT_DONE = 100;

	public static final int ORDER_PAID = 102;

	public static final int ORDER_UNPAID = 401;

	private static Purchase instance;

	private static boolean paid = false;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/**
	 * For tests only: whether the following orders are answered paid.
	 */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_DONE:
			return "initialised";
		case ORDER_PAID:
			return "paid";
		case ORDER_UNPAID:
			return "not paid";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_DONE);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(paid ? ORDER_PAID : ORDER_UNPAID, new HashMap<String, String>());
	}
}
