package com.zenvotec.unicampus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The fee screens' tests: the student and the admin signed in as the sign-in, profile and business
 * rules leave the settings, and the waits and dialogs these screens use.
 */
public abstract class FeeTestBase extends StandInTest
{
	/** Ravi Kumar (S1001, ADM1001) as the sign-in and his profile leave the settings. */
	protected void signInStudent()
	{
		settings("USERNAME", "S1001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "0", "MOBILE_NO", "9000000001",
				"AdmissionNo", "ADM1001", "S1001_MODULES", "Alerts:Home Work:Fee Details:Events:Attendance:Time Table:Examination:Feed Back",
				"FromDate", "01 Jun 2026", "ToDate", "31 May 2027", "PARTIAL_FEE_PAYMENTS_PRIVILEGE", "true");
	}

	/** The office admin (A3002, module 1) with partner 101's business rules. */
	protected void signInAdmin()
	{
		settings("USERNAME", "A3002", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "1", "MOBILE_NO", "9000000005",
				"A3002_MODULES", "Alerts:Events:Fee Management:Communication:Analytics:Update student profile:My Account",
				"FromDate", "01 Jun 2026", "ToDate", "31 May 2027", "PARTIAL_FEE_PAYMENTS_PRIVILEGE", "true",
				"BACKDAYS_RESTRICTION", "7", "Fee_Daysrestriction", "30");
	}

	/** FeeDetails as Dashboard's Fee Details tile starts it, with its dues shown. */
	protected FeeDetails openFeeDetails()
	{
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), FeeDetails.class).putExtra("MODULE", 0);
		FeeDetails fees = Robolectric.buildActivity(FeeDetails.class, tile).setup().get();
		LinearLayout dues = fees.findViewById(R.id.due_listView);
		waitFor(() -> dues.getChildCount() > 0);
		return fees;
	}

	/** Waits until the progress dialog of a request has gone, as the user does. */
	protected static void waitForReply()
	{
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * Waits for a custom_alert dialog (the screens' own message dialog) to show and returns it; a
	 * request sent right after it may have opened a progress dialog on top.
	 */
	protected static Dialog waitForMessageDialog()
	{
		final Dialog[] shown = new Dialog[1];
		waitFor(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (int i = dialogs.size() - 1; i >= 0 && shown[0] == null; i--)
			{
				if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(R.id.textView1) != null)
				{
					shown[0] = dialogs.get(i);
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	protected static String message(Dialog dialog)
	{
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	/** A touch on the field, then the text typed into it. */
	protected static void type(EditText field, String strText)
	{
		long lNow = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.requestFocus();
		field.setText(strText);
	}
}
