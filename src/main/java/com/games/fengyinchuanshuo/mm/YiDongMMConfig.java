/*
 * Sets up an in-app purchase SDK and places orders through it. initConfig fills a table from
 * string keys to pay codes, gets the shared Purchase instance, sets its app credentials and
 * initializes it with a listener. paySdk relies on the static purchase field, so initConfig must
 * run first; it looks up the pay code for a key and orders it.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class YiDongMMConfig {

	public static Purchase purchase;

	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";

	/**
	 * Keys "1" to "5" map to pay codes; a repeated initConfig overwrites the same keys.
	 */
	public static HashMap<String, String> mapPay = new HashMap<String, String>();

	public static void initConfig(Activity activity_game) {
		mapPay.put("1", "YOUR_MM_PAYCODE_01");
		mapPay.put("2", "YOUR_MM_PAYCODE_02");
		mapPay.put("3", "YOUR_MM_PAYCODE_03");
		mapPay.put("4", "YOUR_MM_PAYCODE_04");
		mapPay.put("5", "YOUR_MM_PAYCODE_05");
		purchase = Purchase.getInstance();

		// A failure here is only printed; init still runs afterwards.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		purchase.init(activity_game, new OnPurchaseListener() {

			@Override
			public void onAfterApply() {
			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onBeforeApply() {
			}

			@Override
			public void onBeforeDownload() {
			}

			@Override
			public void onBillingFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onInitFinish(int code) {
				String reason = "" + Purchase.getReason(code);
			}

			@Override
			public void onQueryFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onUnsubscribeFinish(int arg0) {
			}

		});

	}

	public void paySdk(String obj, Activity activity_game) {
		// A key not in mapPay yields null, which is passed on to order.
		final String strMoney = mapPay.get(obj);
		// Every callback of this listener is empty, so nothing here reacts to the outcome of the
		// order.
		purchase.order(activity_game, strMoney, new OnPurchaseListener() {
			@Override
			public void onAfterApply() {
			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onBeforeApply() {
			}

			@Override
			public void onBeforeDownload() {
			}

			@Override
			public void onBillingFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onInitFinish(int code) {
			}

			@Override
			public void onQueryFinish(int arg0, HashMap arg1) {
			}

			@Override
			public void onUnsubscribeFinish(int arg0) {
			}
		});

	}

}
