/*
 * Robolectric tests that drive the admin fee screens the way a user would, with every test signed
 * in as the admin. openFeeModule builds FeeModule. searchStudent chains the class, section and
 * name pickers to load one student's payable items. startPayment types an amount and builds
 * FeePayment from the intent that FeeModule started for a result. Each step waits for the reply
 * its pick or click triggers, because every list is filled asynchronously. The tests then compare
 * the screens' text with m_server's rows, and hand FeePayment's result back to FeeModule by hand.
 * m_fees and m_toPayment are filled by these helpers and read later in the same test.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.fee.FeePayment;
import com.zenvotec.unicampus.fee.PaymentHistory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The admin's Fee Management: a class's dues by student, a student's payable items, an offline
 * payment recorded through FeePayment, and the student's payment history.
 */
public class FeeModuleTest extends FeeTestBase
{
	/**
	 * The for-result start captured by the latest startPayment. It gives the request intent for
	 * receiveResult and the "Date" extra that FeeModule sent.
	 */
	ShadowActivity.IntentForResult m_toPayment;
	/**
	 * Kept so a test can drive FeeModule's lifecycle after openFeeModule, for example a trip to
	 * the background and back.
	 */
	ActivityController<FeeModule> m_fees;

	/**
	 * Indexed by Calendar.MONTH, which counts from zero, to build the expected LastPaidDate text.
	 */
	static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Runs before each test, so every screen here sees the admin's settings, including the
	 * business-rule limits.
	 */
	@Before
	public void admin()
	{
		signInAdmin();
	}

	@Test
	public void aClassesDuesLeadToAStudentsItems()
	{
		FeeModule fees = openFeeModule();
		// Switches FeeModule to its dues view, which has its own class and section pickers.
		fees.findViewById(R.id.ll_due).performClick();
		pick(fees.findViewById(R.id.tv_fee_class), "Class V");
		AutoCompleteTextView section = fees.findViewById(R.id.tv_fee_section);
		// The section list only arrives after the class pick's reply, so picking earlier would
		// find no adapter.
		waitFor(() -> section.getAdapter() != null);
		pick(section, "A");
		ListView students = fees.findViewById(R.id.listview_fee);
		// Three rows means the dues reply for the picked class and section has been bound.
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 3);

		View ravi = students.getAdapter().getView(0, null, students);
		assertEquals("ADM1001", ((TextView) ravi.findViewById(R.id.tv_AdminNo)).getText().toString());
		assertEquals("Ravi Kumar", ((TextView) ravi.findViewById(R.id.tv_studName)).getText().toString());
		// Dues are shown with two decimals, while the payment totals further down use one.
		assertEquals("28500.00", ((TextView) ravi.findViewById(R.id.tv_FeeDue)).getText().toString());
		assertEquals("25500.00", ((TextView) students.getAdapter().getView(1, null, students).findViewById(R.id.tv_FeeDue)).getText().toString());

		// Clicking a dues row loads that student's payable items into the same ll_PayList that the
		// Payments tab's search fills.
		students.performItemClick(ravi, 0, 0);
		LinearLayout items = fees.findViewById(R.id.ll_PayList);
		waitFor(() -> items.getChildCount() == 4);
		// Each item's head view shows the head name and amount joined by a colon.
		assertEquals("Tuition Fee Term 2:12000", ((TextView) items.getChildAt(0).findViewById(R.id.tv_feeHead)).getText().toString());
		assertEquals("Transport Fee:3000", ((TextView) items.getChildAt(2).findViewById(R.id.tv_feeHead)).getText().toString());
		// For this item the date column holds a period label instead of a date.
		assertEquals("Annual", ((TextView) items.getChildAt(2).findViewById(R.id.tv_paymentDate)).getText().toString());
	}

	@Test
	public void aChequePaymentIsRecordedAndTheNextDuesReadShowsIt()
	{
		FeeModule fees = openFeeModule();
		LinearLayout items = searchStudent(fees);
		FeePayment payment = startPayment(fees, items);
		// The total carried into FeePayment is the 12000 typed by startPayment, formatted as a
		// double.
		assertEquals("Total Amount 12000.0", text(payment, R.id.text_amount_paid));

		// Choosing cheque starts the request for the account list, which is why the next step
		// waits for its adapter.
		payment.findViewById(R.id.radio1_cheque).performClick();
		AutoCompleteTextView account = payment.findViewById(R.id.et_Account);
		waitFor(() -> account.getAdapter() != null);
		pick(account, "State Bank of India");
		((EditText) payment.findViewById(R.id.et_Banks)).setText("State Bank of India");
		((EditText) payment.findViewById(R.id.et_ChequeNo)).setText("482916");
		EditText chequeDate = payment.findViewById(R.id.et_ChequeDate);
		long lNow = SystemClock.uptimeMillis();
		// The date field opens its picker on a touch-down, not on a click, so a raw ACTION_DOWN is
		// dispatched.
		chequeDate.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 11 is the twelfth month.
		picker.updateDate(2026, 11, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field shows day, month and year with two digits for day and month and dashes between
		// them. The remarks below use a short month name instead.
		waitFor(() -> chequeDate.getText().toString().equals("10-12-2026"));

		payment.findViewById(R.id.btn_paymethod).performClick();
		// A progress dialog may sit over the receipt dialog, so the search looks for the topmost
		// dialog that has a message view.
		Dialog receipt = waitForMessageDialog();
		assertEquals("Receipt Number - 1005", message(receipt));
		// The row is looked up by the receipt number the dialog showed, which ties the message to
		// what was saved.
		Map<String, String> recorded = m_server.table("fee_payments").first("ReceiptNo", "1005");
		assertEquals("5102", recorded.get("FeeDueID"));
		assertEquals("12000", recorded.get("PaidAmount"));
		assertEquals("Cheque", recorded.get("ModeOfPayment"));
		// The account number and the bank picked from the account list are joined with a dash.
		assertEquals("30012345678-State Bank of India", recorded.get("AccNo"));
		assertEquals("Cheque No:482916 Date: 10 Dec 2026 Bank Name: State Bank of India", recorded.get("remarks"));
		// LastPaidDate is the day the payment was recorded, not the cheque date. Its day number is
		// not zero-padded.
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR),
				recorded.get("LastPaidDate"));

		// textView2 dismisses the receipt dialog, which finishes FeePayment with PAY=true in its
		// result intent.
		receipt.findViewById(R.id.textView2).performClick();
		assertTrue(shadowOf(payment).getResultIntent().getBooleanExtra("PAY", false));
		// Robolectric does not deliver the result on its own, so it is passed back with the
		// request intent so that FeeModule's result handling runs.
		shadowOf(fees).receiveResult(m_toPayment.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());

		LinearLayout itemsAfter = searchStudent(fees);
		// One item fewer, with the next term first, shows that the paid item is no longer offered.
		waitFor(() -> itemsAfter.getChildCount() == 3);
		assertEquals("Tuition Fee Term 3:12000", ((TextView) itemsAfter.getChildAt(0).findViewById(R.id.tv_feeHead)).getText().toString());
	}

	/** The due is paid online meanwhile: the save fails, and only a receipt number counts as saved. */
	@Test
	public void aSaveThatFailsKeepsThePaymentScreen()
	{
		FeeModule fees = openFeeModule();
		FeePayment payment = startPayment(fees, searchStudent(fees));
		// The new row copies the date and remarks of an existing online row, so its fields have
		// the same form as real online payments.
		Map<String, String> online = m_server.table("fee_payments").first("PaymentDetailsID", "2");
		// This row settles the same due for the full 12000, with the receipt number the offline
		// save got in the cheque test, before Pay is tapped.
		m_server.table("fee_payments").insert("PaymentDetailsID", "6", "ReceiptNo", "1005", "PartnerID", "101", "AcademicYearID", "7",
				"AdmissionNo", "ADM1001", "FeeDueID", "5102", "HeadID", "2", "FeeHeadName", "Tuition Fee Term 2", "PaidAmount", "12000",
				"FinePaid", "0", "LastPaidDate", online.get("LastPaidDate"), "ModeOfPayment", "Online Payment", "PaidBy", "Parent", "AccNo", "",
				"remarks", online.get("remarks"), "Status", "Success");

		payment.findViewById(R.id.btn_paymethod).performClick();
		// The server's failure reaches the user as an alert carrying its text.
		assertEquals("Failed: Tuition Fee Term 2 is paid more than its due", waitForAlert());
		// On failure FeePayment stays open so the admin can act on it.
		assertFalse(payment.isFinishing());
		// A single row for the due means the failed offline save added none.
		assertEquals(1, m_server.table("fee_payments").where("FeeDueID", "5102").size());
	}

	@Test
	public void paymentHistoryListsTheStudentsPayments()
	{
		FeeModule fees = openFeeModule();
		searchStudent(fees);
		fees.findViewById(R.id.button_payhistory).performClick();
		// History is started plainly, not for a result. The "Due" extra carries the student's due
		// exactly as FeeModule showed it.
		Intent toHistory = shadowOf(fees).getNextStartedActivity();
		assertEquals("28500.00", toHistory.getStringExtra("Due"));

		PaymentHistory history = Robolectric.buildActivity(PaymentHistory.class, toHistory).setup().get();
		ListView payments = history.findViewById(R.id.lv_paymentHistory);
		// Two rows means the student's payments have been loaded.
		waitFor(() -> payments.getAdapter().getCount() == 2);
		assertEquals("Ravi Kumar", text(history, R.id.tv_AdminName));
		View transport = payments.getAdapter().getView(1, null, payments);
		assertEquals("Transport Fee", ((TextView) transport.findViewById(R.id.tv_feeHead)).getText().toString());
		assertEquals("3000", ((TextView) transport.findViewById(R.id.tv_amountPaid)).getText().toString());
		// The history date is shown with a two-digit day and a short month name.
		assertEquals("02 Aug 2026", ((TextView) transport.findViewById(R.id.tv_paymentDate)).getText().toString());
		// The total paid is the sum of the two rows, shown with one decimal. With transport at
		// 3000 out of 15000, the other payment is 12000.
		assertEquals("15000.0", text(history, R.id.tv_totAmnt));
		// The due shown in history is the "Due" extra passed through unchanged.
		assertEquals("28500.00", text(history, R.id.tv_totAmnt1));
	}

	/** Partial payments are not allowed: a lone decimal point is cleared as the field loses focus. */
	@Test
	public void aDecimalPointAloneIsClearedOnLeavingItsField()
	{
		FeeModule fees = openFeeModule();
		LinearLayout items = searchStudent(fees);
		waitFor(() -> items.getChildCount() == 4);
		// Each item's amount field is tagged with its row index as an Integer, so tag 0 is the
		// first item's field.
		EditText amount = items.getChildAt(0).findViewWithTag(Integer.valueOf(0));
		type(amount, ".");
		// The clearing is done when focus leaves the field, so the text is checked only after
		// clearFocus.
		amount.clearFocus();
		assertEquals("", amount.getText().toString());
	}

	/** Partial payments are not allowed: 11000 against a due of 12000 is refused. */
	@Test
	public void aPartialAmountIsRefusedWhenPartialPaymentsAreNotAllowed()
	{
		FeeModule fees = openFeeModule();
		LinearLayout items = searchStudent(fees);
		waitFor(() -> items.getChildCount() == 4);
		EditText amount = items.getChildAt(0).findViewWithTag(Integer.valueOf(0));
		// 11000 against the first item's due of 12000 is rejected on entry, before any focus
		// change.
		type(amount, "11000");
		assertEquals("", amount.getText().toString());
		// Nothing was accepted, so the running total stays at zero.
		assertEquals("0.0", text(fees, R.id.tv_amountNO));
	}

	/** Yesterday is picked, the app goes to the background and back: the date sent is the one shown. */
	@Test
	public void theDateSentAfterAReturnIsTheDateShown()
	{
		FeeModule fees = openFeeModule();
		LinearLayout items = searchStudent(fees);
		EditText date = fees.findViewById(R.id.et_payment_date);
		long lNow = SystemClock.uptimeMillis();
		// The touch opens the payment date picker, as with the cheque date.
		date.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar's fields go straight into the picker, since both count months from zero.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker closes once its OK is handled, and by then the field holds the picked date.
		waitFor(() -> !picker.isShowing());

		// This is the callback order Android uses for a trip to the background and back. The
		// activity is kept, not recreated.
		m_fees.pause().stop().restart().start().resume();
		startPayment(fees, items);
		// FeePayment receives the shown date with slashes where the field shows dashes.
		assertEquals(date.getText().toString().replace('-', '/'), m_toPayment.intent.getStringExtra("Date"));
	}

	/** On a French device the payment and cheque dates can be picked, and a cheque date picker cancelled is not the end. */
	@Test
	@Config(qualifiers = "fr")
	public void datesCanBePickedOnAFrenchDevice()
	{
		FeeModule fees = openFeeModule();
		LinearLayout items = searchStudent(fees);
		long lNow = SystemClock.uptimeMillis();
		// Under the French locale the touch must still open a DatePickerDialog.
		fees.findViewById(R.id.et_payment_date).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		// Cancelling leaves the payment date as it was, and the flow goes on to payment.
		ShadowDialog.getLatestDialog().cancel();

		FeePayment payment = startPayment(fees, items);
		payment.findViewById(R.id.radio1_cheque).performClick();
		// The cheque choice starts the account request, and the cheque date is touched only after
		// its progress dialog has gone.
		waitForReply();
		EditText chequeDate = payment.findViewById(R.id.et_ChequeDate);
		chequeDate.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowDialog.getLatestDialog().cancel();
		// Idling runs whatever the cancel posted before the field's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// After a cancelled picker the cheque date field stays usable.
		assertTrue(chequeDate.isEnabled());
	}

	/** FeeModule as Dashboard's Fee Management tile starts it, with its classes loaded. */
	FeeModule openFeeModule()
	{
		// MODULE 1 matches the admin's module in the settings.
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), FeeModule.class).putExtra("MODULE", 1);
		// setup runs create, start and resume. The controller is kept in m_fees for lifecycle
		// steps later in the test.
		m_fees = Robolectric.buildActivity(FeeModule.class, tile).setup();
		FeeModule fees = m_fees.get();
		AutoCompleteTextView classes = fees.findViewById(R.id.actv_class);
		// The class list comes from a request, so the screen is ready only once its adapter is
		// set.
		waitFor(() -> classes.getAdapter() != null);
		return fees;
	}

	/** Class V, section A, Ravi Kumar on the Payments tab, then Search: his payable items. */
	LinearLayout searchStudent(FeeModule fees)
	{
		pick(fees.findViewById(R.id.actv_class), "Class V");
		AutoCompleteTextView section = fees.findViewById(R.id.actv_section);
		// The section picker is filled and enabled only after the class pick's reply.
		waitFor(() -> section.getAdapter() != null && section.isEnabled());
		pick(section, "A");
		AutoCompleteTextView name = fees.findViewById(R.id.actv_name);
		// Likewise, the name picker waits on the section pick's reply.
		waitFor(() -> name.getAdapter() != null && name.isEnabled());
		pick(name, "Ravi Kumar");
		// Picking a name fills the admission number, which Search then uses.
		assertEquals("ADM1001", text(fees, R.id.et_adminNo));
		fees.findViewById(R.id.btn_paymentSearch).performClick();
		// The items are read only after the search's progress dialog has gone.
		waitForReply();
		return fees.findViewById(R.id.ll_PayList);
	}

	/** 12000 on Tuition Fee Term 2, then Pay: FeePayment as FeeModule starts it. */
	FeePayment startPayment(FeeModule fees, LinearLayout items)
	{
		// Four items means the search reply has been bound.
		waitFor(() -> items.getChildCount() == 4);
		type(items.getChildAt(0).findViewWithTag(Integer.valueOf(0)), "12000");
		// The running total follows each typed amount, formatted as a double.
		assertEquals("12000.0", text(fees, R.id.tv_amountNO));
		fees.findViewById(R.id.button_pay).performClick();
		// FeePayment is started for a result. The captured intent is kept so that the result can
		// be returned later.
		m_toPayment = shadowOf(fees).getNextStartedActivityForResult();
		assertEquals(FeePayment.class.getName(), m_toPayment.intent.getComponent().getClassName());
		// Robolectric does not launch the started activity, so FeePayment is built from the
		// captured intent.
		return Robolectric.buildActivity(FeePayment.class, m_toPayment.intent).setup().get();
	}
}
