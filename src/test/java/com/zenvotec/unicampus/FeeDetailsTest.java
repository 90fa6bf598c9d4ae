/*
 * Robolectric tests of FeeDetails for a signed-in student, driven by the fee_dues and fee_payments
 * rows of the server tables. Dues are paid either by checking whole rows or by typing amounts,
 * depending on PARTIAL_FEE_PAYMENTS_PRIVILEGE. Each check reads the running "Pay online" total,
 * the toasts and alerts that reject a choice, and the extras of the intent sent to PaymentOptions.
 * The receipt tests tap a payment row and open the PDF written to the public Downloads folder,
 * then read its text with PdfTextExtractor and decode the QR image with ZXing. The helpers find a
 * due row's label, checkbox and amount field by row index.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * FeeDetails, the student's fee screen: dues picked whole (checkbox mode) or typed (the other
 * setting of PARTIAL_FEE_PAYMENTS_PRIVILEGE), the payments made and a payment's receipt.
 */
public class FeeDetailsTest extends FeeTestBase
{
	/**
	 * Runs before each test, so every test opens FeeDetails as the same student.
	 */
	@Before
	public void student()
	{
		signInStudent();
	}

	@Test
	public void checkedDuesAreTotalledForPayment()
	{
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		assertEquals(4, dues.getChildCount());
		assertEquals("Tuition Fee Term 2 12000.0", label(dues, 0));
		assertEquals("Oct 15 2026", ((TextView) dues.getChildAt(0).findViewById(R.id.tv_paymentDate)).getText().toString());
		assertEquals("Transport Fee 3000.0", label(dues, 2));

		checkBox(dues, 0).performClick();
		checkBox(dues, 1).performClick();
		// Checking a row fills its amount with the full due, so the two dues of 12000.0 total
		// 24000.0.
		assertEquals("12000.0", amount(dues, 1));
		assertEquals("Pay online 24000.0", text(fees, R.id.payonline));

		fees.findViewById(R.id.payonline).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(fees).getNextStartedActivityForResult();
		assertEquals(PaymentOptions.class.getName(), pay.intent.getComponent().getClassName());
		// The payment screen is started for a result with request code 10.
		assertEquals(10, pay.requestCode);
		assertEquals("24000.0", pay.intent.getStringExtra("amount"));
		// One entry is sent per checked due, joined by "#", with fields separated by "-" and the
		// due ids 5102 and 5103 second.
		assertEquals("2-5102-12000.0-0-0.0-0.0#3-5103-12000.0-0-0.0-0.0", pay.intent.getStringExtra("Feeheadidueidpayingamount"));
		assertEquals("Tuition Fee Term 2-Tuition Fee Term 3", pay.intent.getStringExtra("fee_header"));
		assertEquals("1", pay.intent.getStringExtra("pgmID"));
		assertEquals("PAYTM", pay.intent.getStringExtra("pgTypes"));
	}

	@Test
	public void aLaterDueCannotBeCheckedBeforeAnEarlierOne()
	{
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		// Row 2 cannot be checked while rows 0 and 1 are unchecked; the click is undone, so no box
		// stays checked.
		checkBox(dues, 2).performClick();
		assertEquals("Please check Previous Dues", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < dues.getChildCount(); i++)
		{
			assertEquals(false, checkBox(dues, i).isChecked());
		}
	}

	@Test
	public void typedAmountsAreTotalledForOneGatewayOnly()
	{
		settings("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "false");
		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		// In typed mode the total follows the typed amount.
		type(amountField(dues, 0), "5000");
		assertEquals("Pay online 5000.0", text(fees, R.id.payonline));

		type(amountField(dues, 1), "13000");
		// An amount above the due of 12000.0 is rejected with a toast and the field is cleared.
		assertEquals("Amount should be less than or equal to 12000.0", ShadowToast.getTextOfLatestToast());
		assertEquals("", amount(dues, 1));

		type(amountField(dues, 2), "3000");
		// With row 0 already holding an amount, typing into another head raises an alert and
		// clears that field, so the total stays 5000.0.
		assertEquals("Please Select Only One Fee Head.", waitForAlert());
		assertEquals("", amount(dues, 2));
		assertEquals("Pay online 5000.0", text(fees, R.id.payonline));

		fees.findViewById(R.id.payonline).performClick();
		Intent pay = shadowOf(fees).getNextStartedActivity();
		assertEquals("5000.0", pay.getStringExtra("amount"));
		// A typed amount is sent as typed ("5000") inside the entry, while the "amount" extra has
		// the decimal form.
		assertEquals("2-5102-5000-0-0-0", pay.getStringExtra("Feeheadidueidpayingamount"));
		assertEquals("PAYTM", pay.getStringExtra("pgTypes"));
	}

	/**
	 * A fine of 12.5 (one 30-day period past the due date, at FineAmount 12.5) is carried in both
	 * modes; the fine's text once had to end in ".0".
	 */
	@Test
	public void aFractionalFineIsCarriedInBothModes()
	{
		settings("Fine_Process", "true", "FineDays", "30");
		SimpleDateFormat dueDate = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
		String[] dueIds = { "5102", "5103", "5104", "5105" };
		for (int i = 0; i < dueIds.length; i++)
		{
			// Term 2 fell due 45 days ago; the later dues keep their order after it.
			Date due = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(i == 0 ? -45 : 30 * i));
			m_server.table("fee_dues").first("FeeDueID", dueIds[i]).put("Duedate", dueDate.format(due));
		}

		FeeDetails fees = openFeeDetails();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		checkBox(dues, 0).performClick();
		// The checked amount includes the fine: 12000 + 12.5 = 12012.5.
		assertEquals("12012.5", amount(dues, 0));
		fees.findViewById(R.id.payonline).performClick();
		Intent pay = shadowOf(fees).getNextStartedActivity();
		// The fine is carried in the entry's last two fields and also in the separate
		// "Fine_amount" extra.
		assertEquals("2-5102-12012.5-0-12.5-12.5", pay.getStringExtra("Feeheadidueidpayingamount"));
		assertEquals("12.5", pay.getStringExtra("Fine_amount"));

		settings("PARTIAL_FEE_PAYMENTS_PRIVILEGE", "false");
		FeeDetails typed = openFeeDetails();
		LinearLayout typedDues = typed.findViewById(R.id.due_listView);
		type(amountField(typedDues, 0), "100");
		typed.findViewById(R.id.payonline).performClick();
		// In typed mode the fine fields stay 12.5 even though only 100 is typed.
		assertEquals("2-5102-100-0-12.5-12.5", shadowOf(typed).getNextStartedActivity().getStringExtra("Feeheadidueidpayingamount"));
	}

	@Test
	public void paymentsAreListedAndAReceiptIsWritten() throws Exception
	{
		FeeDetails fees = openFeeDetails();
		fees.findViewById(R.id.ll_payment).performClick();
		LinearLayout payments = fees.findViewById(R.id.pay_listView);
		waitFor(() -> payments.getChildCount() == 2);
		// The totals add up every payment row: 15000.0 paid and no fine.
		assertEquals("15000.0", text(fees, R.id.text_paytotalvalue));
		assertEquals("0.0", text(fees, R.id.text_finetotalValue));
		View transport = payments.getChildAt(1);
		assertEquals("Transport Fee", ((TextView) transport.findViewById(R.id.text_head)).getText().toString());
		assertEquals("3000", ((TextView) transport.findViewById(R.id.text_amount)).getText().toString());
		assertEquals("02 Aug 2026", ((TextView) transport.findViewById(R.id.text_date)).getText().toString());

		transport.findViewById(R.id.text_ViewPdfBill).performClick();
		assertEquals("Check Downloads For Payment Receipt", message(waitForMessageDialog()));
		// The file name follows the payment's PaymentDetailsID; the next test's payment 6 gives
		// Receipt_6.pdf.
		File receipt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Receipt_2.pdf");
		PdfReader reader = new PdfReader(receipt.getPath());
		// Each row of the table, label and value, with the line breaks of the narrow cells taken out.
		String strText = new PdfTextExtractor(reader).getTextFromPage(1).replaceAll("\\s", "");
		for (String strRow : new String[] { "PaymentReceipt", "ReceiptNo1002", "LastPaidDate02Aug2026", "ModeOfPaymentOnlinePayment",
				"PaidAmount3000", "FineAmount0", "FeeHeadNameTransportFee", "TransactionStatusSuccess", "ClientTransactionID700001",
				"PGTransactionIDEZ700001" })
		{
			assertTrue(strRow + " in " + strText, strText.contains(strRow));
		}
		// The QR text holds the receipt's values, one per line, in the same order as the table
		// rows.
		assertEquals("1002\n02 Aug 2026\nOnline Payment\n3000\n0\nTransport Fee\nSuccess\n700001\nEZ700001", qrCode(reader));
	}

	/** Remarks with the transaction markers but no gateway name: the receipt still shows its paid date. */
	@Test
	public void aReceiptWithShortRemarksShowsItsPaidDate() throws Exception
	{
		// The new payment becomes the third row, so the test waits for three rows and taps index
		// 2.
		m_server.table("fee_payments").insert("PaymentDetailsID", "6", "ReceiptNo", "1005", "PartnerID", "101", "AcademicYearID", "7",
				"AdmissionNo", "ADM1001", "FeeDueID", "5103", "HeadID", "3", "FeeHeadName", "Tuition Fee Term 3", "PaidAmount", "500",
				"FinePaid", "0", "LastPaidDate", "05 Sep 2026", "ModeOfPayment", "Online Payment", "PaidBy", "Parent", "AccNo", "",
				"remarks", "Status: Success<br/>ClientTransactionID:700005 PGTransactionID:EZ700005", "Status", "Success");
		FeeDetails fees = openFeeDetails();
		fees.findViewById(R.id.ll_payment).performClick();
		LinearLayout payments = fees.findViewById(R.id.pay_listView);
		waitFor(() -> payments.getChildCount() == 3);

		payments.getChildAt(2).findViewById(R.id.text_ViewPdfBill).performClick();
		assertEquals("Check Downloads For Payment Receipt", message(waitForMessageDialog()));
		File receipt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Receipt_6.pdf");
		String strText = new PdfTextExtractor(new PdfReader(receipt.getPath())).getTextFromPage(1).replaceAll("\\s", "");
		assertTrue(strText, strText.contains("LastPaidDate05Sep2026"));
	}

	/** The text of the QR code image on the first page. */
	static String qrCode(PdfReader reader) throws Exception
	{
		// Every image on page 1 is an entry in the page's XObject resources.
		PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		for (PdfName name : images.getKeys())
		{
			PRStream image = (PRStream) PdfReader.getPdfObject(images.get(name));
			int nWidth = image.getAsNumber(PdfName.WIDTH).intValue();
			int nHeight = image.getAsNumber(PdfName.HEIGHT).intValue();
			byte[] rgb = PdfReader.getStreamBytes(image);
			// Only streams of exactly three bytes per pixel are read as raw RGB; any other image
			// is skipped.
			if (rgb.length != nWidth * nHeight * 3)
			{
				continue;
			}
			int[] pixels = new int[nWidth * nHeight];
			for (int i = 0; i < pixels.length; i++)
			{
				// Each byte is masked with 0xFF because Java bytes are signed, and full alpha is
				// set; for example, bytes 10, 20 and -1 give 0xFF0A14FF.
				pixels[i] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF);
			}
			try
			{
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(nWidth, nHeight, pixels)));
				// The PURE_BARCODE hint fits an image that holds the code alone with no
				// background; a decode that finds nothing moves on to the next image.
				return new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
			}
			catch (NotFoundException e)
			{
				// The logo.
			}
		}
		// The test fails if no image on the page decodes as a QR code.
		throw new AssertionError("no QR code in the receipt");
	}

	static String label(LinearLayout dues, int nRow)
	{
		return ((TextView) dues.getChildAt(nRow).findViewById(R.id.tv_feeHead)).getText().toString();
	}

	static CheckBox checkBox(LinearLayout dues, int nRow)
	{
		return dues.getChildAt(nRow).findViewById(R.id.ckbox);
	}

	/** The row's amount field: FeeDetails gives it the row index as id and tag. */
	static EditText amountField(LinearLayout dues, int nRow)
	{
		View row = dues.getChildAt(nRow);
		// The tag must be an Integer, because findViewWithTag compares with equals and a String
		// tag "0" would not match.
		return row.findViewWithTag(Integer.valueOf(nRow));
	}

	static String amount(LinearLayout dues, int nRow)
	{
		return amountField(dues, nRow).getText().toString();
	}
}
