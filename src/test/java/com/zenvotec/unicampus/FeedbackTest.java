/*
 * Robolectric tests for the feedback screens, run as a student. Feedback's list is checked against
 * m_server's student_feedbacks rows. AddFeedback's submission is followed through its confirmation
 * dialog and result code back into Feedback's reloaded list. An empty description is checked to be
 * stopped before any request is made. lines reads every row of a list as its id, description,
 * status and remarks joined by " | ".
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Feedback lists the user's requests; AddFeedback sends a new one, listed on return. */
public class FeedbackTest extends StudentScreenTest
{
	@Test
	public void usersRequestsAreListed()
	{
		ListView list = start(Feedback.class).findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		// Remarks appear cut to nine characters followed by "...", and empty remarks appear as
		// "--".
		assertEquals(List.of("1 | Bonafide certificate for bus pass | Closed | Certifica...", "2 | Drinking water on the second floor | Pending | --"),
				lines(list));
	}

	/** A "|" typed in a description leaves the row's status and remarks in place. */
	@Test
	public void descriptionWithABarKeepsItsStatus()
	{
		// A description containing the same " | " separator that lines uses to join a row's cells.
		m_server.table("student_feedbacks").insert("Id", "4", "PartnerID", "101", "AcademicYearID", "7", "UserID", "S1001", "Subject",
				"Feed Back", "ComplaintDescription", "Fans | lights in room 5", "CreatedDate", "12 Dec 2026", "Status", "Pending", "Remarks", "");
		ListView list = start(Feedback.class).findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		// The third row is the inserted one. A bar inside the description must not shift the
		// status or remarks.
		assertEquals("Fans | lights in room 5 | Pending | --", cells(rows(list).get(2), R.id.textView2, R.id.textView4, R.id.textView5));
	}

	@Test
	public void newRequestIsListedOnReturn()
	{
		Feedback feedback = start(Feedback.class);
		ListView list = feedback.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		feedback.findViewById(R.id.add).performClick();
		// Feedback starts AddFeedback without launching it, so the intent is captured here.
		Intent addScreen = shadowOf(feedback).getNextStartedActivity();

		AddFeedback add = Robolectric.buildActivity(AddFeedback.class, addScreen).setup().get();
		((Spinner) add.findViewById(R.id.spin_RequestType)).setSelection(4);
		((EditText) add.findViewById(R.id.editText2)).setText("Study certificate for the scholarship form");
		// Idling lets the spinner's selection be handled before Submit reads it.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.button1).performClick();
		// The success dialog is the one with a textView2 button, which tells it apart from any
		// progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Feed Back Added Successfully.", text(alert, R.id.textView1));
		alert.findViewById(R.id.textView2).performClick();
		// Dismissing the dialog finishes AddFeedback with result code 1.
		assertEquals(1, shadowOf(add).getResultCode());

		// The result has to be passed back by hand, and Feedback reloads its list on it.
		shadowOf(feedback).receiveResult(addScreen, shadowOf(add).getResultCode(), null);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("4 | Study certificate for the scholarship form | Pending | --", lines(list).get(2));
		Map<String, String> kept = m_server.table("student_feedbacks").first("Id", "4");
		// Position 4 of the request types is saved as this subject, under the signed-in student's
		// id.
		assertEquals("S1001 Study Certificate", kept.get("UserID") + " " + kept.get("Subject"));
	}

	@Test
	public void emptyDescriptionIsRefusedBeforeAnyCall()
	{
		AddFeedback add = start(AddFeedback.class);
		((Spinner) add.findViewById(R.id.spin_RequestType)).setSelection(1);
		// Idling first means the refusal is due to the empty description, not to an unhandled
		// selection.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.button1).performClick();
		assertEquals(add.getString(R.string.toast_fill_fields), ShadowToast.getTextOfLatestToast());
		// No AddAppFeedBacks request proves the check ran before any call.
		assertNull(m_server.lastRequest("AddAppFeedBacks"));
	}

	static String text(Dialog dialog, int nId)
	{
		return ((TextView) dialog.findViewById(nId)).getText().toString();
	}

	/** Id, description, status and remarks of each row. */
	static List<String> lines(ListView list)
	{
		List<String> lines = new ArrayList<String>();
		// Each entry of lines is built by cells from four views of the row.
		for (View row : rows(list))
		{
			lines.add(cells(row, R.id.textView1, R.id.textView2, R.id.textView4, R.id.textView5));
		}
		return lines;
	}
}
