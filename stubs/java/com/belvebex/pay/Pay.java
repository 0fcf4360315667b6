// Stand-in for the payment library (com.belvebex.pay), a billing service no registry here serves.
package com.belvebex.pay;

import android.app.Activity;
import android.util.Log;

/**
 * Billing. No payment can be made here: StarPay answers unpaid, so it reports nothing (no
 * "PAY_OK" broadcast); the order stays unpaid.
 */
public class Pay {

	private static final String TAG = "Pay";

	private Activity activity;
	private String rsaPrivate;

	public Pay(Activity activity) {
		this.activity = activity;
	}

	public void setRSA_PRIVATE(String rsaPrivate) {
		this.rsaPrivate = rsaPrivate;
	}

	/** Starts paying the order in json for the company comId; it stays unpaid. */
	public void StarPay(String json, String comId) {
		Log.i(TAG, "unpaid: " + comId + " " + json);
	}
}
