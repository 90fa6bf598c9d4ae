// Stand-in for Paytm's payment SDK interface com.paytm.pgsdk.PaytmPaymentTransactionCallback (the SDK is not served here).
package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * How the payment screen hears how a transaction ended. onTransactionResponse gets the answer as
 * String values: STATUS (TXN_SUCCESS or TXN_FAILURE), RESPMSG and the order's details.
 */
public interface PaytmPaymentTransactionCallback
{
	void someUIErrorOccurred(String strError);

	void onTransactionResponse(Bundle response);

	void networkNotAvailable();

	void clientAuthenticationFailed(String strError);

	void onErrorLoadingWebPage(int nErrorCode, String strDescription, String strFailingUrl);

	void onBackPressedCancelTransaction();

	void onTransactionCancel(String strError, Bundle response);
}
