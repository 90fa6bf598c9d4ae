// Stand-in for Paytm's payment SDK class com.paytm.pgsdk.PaytmOrder (the SDK is not served here): the order's parameters.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The order as PaymentOptions builds it (MID, ORDER_ID, TXN_AMOUNT, ...).
 */
public class PaytmOrder
{
	final Map<String, String> m_params;

	public PaytmOrder(Map<String, String> params)
	{
		m_params = new HashMap<String, String>(params);
	}
}
