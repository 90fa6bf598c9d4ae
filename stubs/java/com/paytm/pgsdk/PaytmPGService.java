// Stand-in for Paytm's payment SDK class com.paytm.pgsdk.PaytmPGService (the SDK is not served here).
// It never takes a payment: every transaction is answered as NOT paid. Test hook: tests only may set
// the package-visible static s_testAnswer to hand a different answer; main code never sets it.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers a started transaction, soon after on the main thread as the SDK's own screen would, with
 * onTransactionResponse: STATUS "TXN_FAILURE" and a RESPMSG saying no payment was made, plus the
 * order's ORDERID, MID and TXNAMOUNT. The payment screen posts that answer back to the school's
 * server (SaveGatewayResponseDetailsPaytm), which records nothing as paid.
 */
public class PaytmPGService
{
	/** Tests only: when set, this answer is handed to onTransactionResponse instead. */
	static Bundle s_testAnswer = null;

	PaytmOrder m_order;

	public static PaytmPGService getProductionService()
	{
		return new PaytmPGService();
	}

	public void initialize(PaytmOrder order, Object certificate)
	{
		m_order = order;
	}

	public void startPaymentTransaction(Context context, boolean bHideHeader, boolean bSendAllChecksumResponseParamsToPG,
			final PaytmPaymentTransactionCallback callback)
	{
		final Bundle answer;
		if (s_testAnswer != null)
		{
			answer = new Bundle(s_testAnswer);
		}
		else
		{
			Map<String, String> order = m_order != null ? m_order.m_params : new HashMap<String, String>();
			answer = new Bundle();
			answer.putString("STATUS", "TXN_FAILURE");
			answer.putString("RESPMSG", "Payment not made: Paytm is not available in this build");
			answer.putString("ORDERID", order.containsKey("ORDER_ID") ? order.get("ORDER_ID") : "");
			answer.putString("MID", order.containsKey("MID") ? order.get("MID") : "");
			answer.putString("TXNAMOUNT", order.containsKey("TXN_AMOUNT") ? order.get("TXN_AMOUNT") : "");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onTransactionResponse(answer);
			}
		});
	}
}
