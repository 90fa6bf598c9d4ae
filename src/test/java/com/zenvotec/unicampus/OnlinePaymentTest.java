/*
 * Robolectric tests of paying fee dues online, each signed in as a student. A test ticks dues or
 * types amounts in FeeDetails, taps payonline and builds PaymentOptions from the started intent.
 * PaymentOptions sends the pending payment to m_server, and its pay button goes to the gateway the
 * intent names; that gateway's answer is posted back and shown in a message dialog. Closing the
 * dialog finishes PaymentOptions with a result, which is fed back into FeeDetails so it reloads
 * its dues and payments. Two static hooks, set through reflection, decide what the Paytm service
 * and the Easebuzz kit answer, and both are cleared after every test.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Paying dues online from FeeDetails: PaymentOptions registers the pending payment with the
 * stand-in, pays through the gateway of the dues (the Paytm and Easebuzz stand-ins answer "not
 * paid") and posts the gateway's answer back; HDFC 1Pay runs in Onepay's WebView.
 */
public class OnlinePaymentTest extends FeeTestBase
{
	@Before
	public void student()
	{
		signInStudent();
	}

	/** Only the tests make a payment succeed, through the Paytm and Easebuzz stand-ins' test hooks. */
	@After
	public void noTestAnswer() throws Exception
	{
		// Clearing both hooks after each test keeps a success set by one test from reaching the
		// next.
		paytmTestAnswer(null);
		easebuzzTestResponse(null);
	}

	@Test
	public void paytmAnswersNotPaidAndNothingIsRecorded()
	{
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		// Ticks only the first due, of 12000.
		FeeDetailsTest.checkBox(dues, 0).performClick();
		fees.findViewById(R.id.payonline).performClick();
		// FeeDetails starts PaymentOptions for a result, so that result can be handed back to it
		// later.
		ShadowActivity.IntentForResult toOptions = shadowOf(fees).getNextStartedActivityForResult();
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, toOptions.intent).setup().get();
		assertEquals("12000.0", text(options, R.id.et_nb_amt));
		// Lets the pending payment's registration reach m_server before its table is read.
		waitForReply();

		Map<String, String> pending = m_server.table("fee_online_payments").first("PaymentId", "2");
		assertEquals("pending", pending.get("Status"));
		assertEquals("ADM1001", pending.get("AdmissionNo"));
		// The due id 5102 and the amount 12000.0 are among this field's dash-joined values.
		assertEquals("2-5102-12000.0-0-0.0-0.0", pending.get("Feeheadidueidpayingamount"));
		assertEquals("9000000001", m_server.lastRequest("SaveGatewayFeePaymentDetailsByPG").get("mobile"));

		options.findViewById(R.id.btn_payMerchantDC).performClick();
		Dialog answer = waitForMessageDialog();
		// The dialog shows the order's reference number, the amount without its ".0", then the
		// gateway's answer.
		assertEquals("Referencenumber :700002\nAmount :12000\n\nPayment not made: Paytm is not available in this build", message(answer));
		assertEquals("ADM1001", m_server.lastRequest("SaveGatewayResponseDetailsPaytm").get("admissionno"));
		// The row map read before paying now reads failed, so the posted answer updated that same
		// row.
		assertEquals("failed", pending.get("Status"));
		// A payment not made leaves no fee_payments row for the due.
		assertTrue(m_server.table("fee_payments").where("FeeDueID", "5102").isEmpty());

		answer.findViewById(R.id.textView2).performClick();
		assertTrue(options.isFinishing());
		// textView2 closes the dialog and finishes PaymentOptions with result code 10.
		assertEquals(10, shadowOf(options).getResultCode());
	}

	/** The server's amount, paise and all, goes to the gateway and is shown with its answer. */
	@Test
	public void anAmountWithPaiseReachesTheGateway()
	{
		// The due's stored amount is changed before FeeDetails loads it.
		m_server.table("fee_dues").first("FeeDueID", "5102").put("HeadAmount", "7250.50");
		FeeDetails fees = openFeeDetails();
		FeeDetailsTest.checkBox(fees.findViewById(R.id.due_listView), 0).performClick();
		fees.findViewById(R.id.payonline).performClick();
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, shadowOf(fees).getNextStartedActivity()).setup().get();
		waitForReply();
		options.findViewById(R.id.btn_payMerchantDC).performClick();
		// 7250.50 is shown as 7250.5: the trailing zero goes but the paise stay.
		assertEquals("Referencenumber :700002\nAmount :7250.5\n\nPayment not made: Paytm is not available in this build",
				message(waitForMessageDialog()));
		// The same 7250.5 is what Paytm's answer carries as TXNAMOUNT.
		assertTrue(m_server.lastRequest("SaveGatewayResponseDetailsPaytm").get("Response").contains("\"TXNAMOUNT\":\"7250.5\""));
	}

	/**
	 * Checkbox mode: Terms 2 and 3 with Transport go through Transport's gateway (Easebuzz) and,
	 * paid, leave only the Exam Fee due.
	 */
	@Test
	public void duesOfTwoGatewaysArePaidTogether() throws Exception
	{
		// Transport's due gets paise, and the .75 reaches the total shown below.
		m_server.table("fee_dues").first("FeeDueID", "5104").put("HeadAmount", "6000.75");
		easebuzzTestResponse("{\"status\":\"success\",\"txnid\":\"EZ700002\"}");
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		// Ticks the first three dues.
		for (int i = 0; i < 3; i++)
		{
			FeeDetailsTest.checkBox(dues, i).performClick();
		}
		fees.findViewById(R.id.payonline).performClick();
		ShadowActivity.IntentForResult toOptions = shadowOf(fees).getNextStartedActivityForResult();
		// pgTypes names the one gateway used for all ticked dues; here it is Easebuzz.
		assertEquals("EASEBUZZ", toOptions.intent.getStringExtra("pgTypes"));
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, toOptions.intent).setup().get();
		waitForReply();
		options.findViewById(R.id.btn_payMerchantDC).performClick();
		ShadowActivity.IntentForResult toKit = shadowOf(options).getNextStartedActivityForResult();
		Activity kit = Robolectric.buildActivity(PWECouponsActivity.class, toKit.intent).setup().get();
		// receiveResult delivers the kit's result code and intent to PaymentOptions as if the kit
		// had returned.
		shadowOf(options).receiveResult(toKit.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
		Dialog answer = waitForMessageDialog();
		assertEquals("Referencenumber :1005\nAmount :27000.75\n\nPayment successful. Receipt No 1005", message(answer));

		answer.findViewById(R.id.textView2).performClick();
		// Hands PaymentOptions' result back to FeeDetails, which reloads until only one due is
		// left.
		shadowOf(fees).receiveResult(toOptions.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		waitFor(() -> dues.getChildCount() == 1);
		assertEquals("Exam Fee 1500.0", FeeDetailsTest.label(dues, 0));
	}

	/**
	 * The student looks at the Payments tab, pays a due, and looks again: the payment made is
	 * there.
	 */
	@Test
	public void aPaymentMadeShowsInTheDuesAndPaymentsTabs() throws Exception
	{
		Bundle paid = new Bundle();
		// A Bundle in Paytm's answer form marking order 700002 paid.
		paid.putString("STATUS", "TXN_SUCCESS");
		paid.putString("RESPMSG", "Txn Success");
		paid.putString("TXNID", "PTM9001");
		paid.putString("ORDERID", "700002");
		paytmTestAnswer(paid);

		FeeDetails fees = openFeeDetails();
		LinearLayout payments = fees.findViewById(R.id.pay_listView);
		fees.findViewById(R.id.ll_payment).performClick();
		// Before paying, the payments tab holds two children.
		waitFor(() -> payments.getChildCount() == 2);
		fees.findViewById(R.id.ll_due).performClick();
		// Going back to the dues tab reloads them, and waitForReply lets that finish.
		waitForReply();

		LinearLayout dues = fees.findViewById(R.id.due_listView);
		FeeDetailsTest.checkBox(dues, 0).performClick();
		fees.findViewById(R.id.payonline).performClick();
		ShadowActivity.IntentForResult toOptions = shadowOf(fees).getNextStartedActivityForResult();
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, toOptions.intent).setup().get();
		waitForReply();
		options.findViewById(R.id.btn_payMerchantDC).performClick();
		Dialog answer = waitForMessageDialog();
		assertEquals("Referencenumber :1005\nAmount :12000\n\nPayment successful. Receipt No 1005", message(answer));
		List<Map<String, String>> recorded = m_server.table("fee_payments").where("FeeDueID", "5102");
		// Exactly one fee_payments row is recorded for due 5102, with the receipt number the
		// dialog showed.
		assertEquals(1, recorded.size());
		assertEquals("12000", recorded.get(0).get("PaidAmount"));
		assertEquals("1005", recorded.get(0).get("ReceiptNo"));

		answer.findViewById(R.id.textView2).performClick();
		shadowOf(fees).receiveResult(toOptions.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		waitFor(() -> dues.getChildCount() == 3);
		// The paid due is gone, so Term 3 now heads the list.
		assertEquals("Tuition Fee Term 3 12000.0", FeeDetailsTest.label(dues, 0));

		fees.findViewById(R.id.ll_payment).performClick();
		waitFor(() -> payments.getChildCount() == 3);
		// The payments total after the new payment.
		assertEquals("27000.0", text(fees, R.id.text_paytotalvalue));
	}

	@Test
	public void easebuzzAnswersNotPaidAndItIsPostedBack()
	{
		// Under this setting the third due is paid by the amount typed into its field, not by
		// ticking it.
		settings("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "false");
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		type(FeeDetailsTest.amountField(dues, 2), "3000");
		fees.findViewById(R.id.payonline).performClick();
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, shadowOf(fees).getNextStartedActivity()).setup().get();
		waitForReply();
		// The request may carry "3000.0"; removing ".0" lets both "3000" and "3000.0" match.
		assertEquals("3000", m_server.lastRequest("SaveGatewayFeePaymentDetailsbyGenericPGMID").get("Amount").replace(".0", ""));

		options.findViewById(R.id.btn_payMerchantDC).performClick();
		ShadowActivity.IntentForResult toKit = shadowOf(options).getNextStartedActivityForResult();
		assertEquals(PWECouponsActivity.class.getName(), toKit.intent.getComponent().getClassName());
		// The kit receives the access key that m_server stored for payment 2.
		assertEquals(m_server.table("fee_online_payments").first("PaymentId", "2").get("AccessKey"), toKit.intent.getStringExtra("access_key"));
		Activity kit = Robolectric.buildActivity(PWECouponsActivity.class, toKit.intent).setup().get();
		shadowOf(options).receiveResult(toKit.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());

		assertEquals("Referencenumber :700002\nAmount :3000\n\nPayment not made: the Easebuzz kit is not available in this build",
				message(waitForMessageDialog()));
		assertEquals("ADM1001", m_server.lastRequest("SaveGatewayResponseDetailsGeneric").get("admissionno"));
		// The generic gateway's failed answer also marks the pending row failed.
		assertEquals("failed", m_server.table("fee_online_payments").first("PaymentId", "2").get("Status"));
	}

	/**
	 * Under Robolectric the WebView loads nothing, so the test drives the code path the 1Pay
	 * page's result takes: the page finishing at the return URL with "status=Success".
	 */
	@Test
	public void onepayPageResultDecidesAndReturnsToFeeDetails()
	{
		settings("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "false");
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		// The fourth due's 1500 goes through HDFC 1Pay, which PaymentOptions opens in Onepay
		// instead of starting for a result.
		type(FeeDetailsTest.amountField(dues, 3), "1500");
		fees.findViewById(R.id.payonline).performClick();
		PaymentOptions options = Robolectric.buildActivity(PaymentOptions.class, shadowOf(fees).getNextStartedActivity()).setup().get();
		options.findViewById(R.id.btn_payMerchantDC).performClick();
		Intent toOnepay = shadowOf(options).getNextStartedActivity();
		assertEquals(Onepay.class.getName(), toOnepay.getComponent().getClassName());

		Onepay onepay = Robolectric.buildActivity(Onepay.class, toOnepay).setup().get();
		WebView page = onepay.findViewById(R.id.webview_onepay);
		ShadowWebView shadowPage = shadowOf(page);
		// The WebView's client is set after the screen starts, so the test waits for it before
		// calling it.
		waitFor(() -> shadowPage.getWebViewClient() != null);
		Map<String, String> pending = m_server.table("fee_online_payments").first("PaymentId", "2");
		assertEquals("HDFC1PAY", pending.get("pgtype"));
		assertEquals("pending", pending.get("Status"));
		assertEquals("9000000001", m_server.lastRequest("SaveGatewayFeePaymentDetailsbyGenericPGMID").get("mobile"));

		// The return URL, with this payment's PaymentTransactionID and status=Success, is what
		// decides the result.
		shadowPage.getWebViewClient().onPageFinished(page,
				"https://pay.campus.example/CloudPGPayService.svc/OnepayResponse/?txnId=" + pending.get("PaymentTransactionID") + "&status=Success");
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Success", shadowOf(result).getMessage().toString());
		// The positive button sends the student back to FeeDetails.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent back = waitForStarted(onepay);
		assertEquals(FeeDetails.class.getName(), back.getComponent().getClassName());
		// Exactly FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP are set, so an existing
		// FeeDetails is brought back with the screens above it cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertTrue(onepay.isFinishing());
	}

	/** The Paytm stand-in's test hook: the answer its next transaction gets (null: not paid). */
	static void paytmTestAnswer(Bundle answer) throws Exception
	{
		// The field is static, so set takes a null receiver; setAccessible lets the test write it
		// whatever its access.
		Field hook = Class.forName("com.paytm.pgsdk.PaytmPGService").getDeclaredField("s_testAnswer");
		hook.setAccessible(true);
		hook.set(null, answer);
	}

	/** The Easebuzz stand-in's test hook: the payment_response its kit returns (null: not paid). */
	static void easebuzzTestResponse(String strResponse) throws Exception
	{
		// Same as for Paytm: a static field written with a null receiver, so the next kit run
		// returns this response.
		Field hook = PWECouponsActivity.class.getDeclaredField("s_strTestResponse");
		hook.setAccessible(true);
		hook.set(null, strResponse);
	}
}
