// Stand-in for the Easebuzz payment kit's com.easebuzz.payment.kit.PWECouponsActivity (not served here).
// It never takes a payment: it finishes at once, answering that no payment was made. Test hook: tests
// only may set the package-visible static s_strTestResponse; main code never sets it.
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started for a result with the extras access_key and pay_mode. It returns the String extras
 * "result" ("payment_failed") and "payment_response", a JSON text {"status":"failure",
 * "error_Message":..., "access_key":...}, which the payment screen posts back to the school's
 * server (SaveGatewayResponseDetailsGeneric).
 */
public class PWECouponsActivity extends Activity
{
	/** Tests only: when set, this is returned as a payment made instead of the not-paid answer. */
	static String s_strTestResponse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (s_strTestResponse != null)
		{
			data.putExtra("result", "payment_successfull");
			data.putExtra("payment_response", s_strTestResponse);
			setResult(RESULT_OK, data);
		}
		else
		{
			JSONObject response = new JSONObject();
			try
			{
				response.put("status", "failure");
				response.put("error_Message", "Payment not made: the Easebuzz kit is not available in this build");
				response.put("access_key", getIntent().getStringExtra("access_key"));
			}
			catch (JSONException e)
			{
				// Plain string values cannot fail.
			}
			data.putExtra("result", "payment_failed");
			data.putExtra("payment_response", response.toString());
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}
}
