/*
 * Drives the TimeTable screen with the student signed in by StudentScreenTest, whose school year
 * runs from six months before the current month to five after, so the first Monday, Tuesday or
 * Sunday on or after its start lies inside it. Dates are picked through the DatePickerDialog as a
 * user would, then the tests check the server's last LoadTimeTable request, the list rows or the
 * alert message.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** TimeTable: the periods of a picked date; a holiday or a Sunday is said to be one. */
public class TimeTableTest extends StudentScreenTest
{
	@Test
	public void periodsOfAPickedDate()
	{
		Calendar monday = firstOnOrAfter(m_yearFrom, Calendar.MONDAY);
		// The form the request's date parameter takes: two-digit day, two-digit month, two-digit
		// year.
		String strDate = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(monday.getTime());
		TimeTable timetable = start(TimeTable.class);
		ListView list = timetable.findViewById(R.id.listView1);
		pickDate(timetable, monday);
		// Waits for both the request with this date and four rows, since an earlier load may
		// already have filled the list.
		waitFor(() -> m_server.lastRequest("LoadTimeTable").get("date").equals(strDate) && list.getAdapter() != null
				&& list.getAdapter().getCount() == 4);
		List<String> lines = new ArrayList<String>();
		for (View row : rows(list))
		{
			// Period number, then teacher and subject.
			lines.add(cells(row, R.id.textView1, R.id.textView3));
		}
		assertEquals(List.of("1 | Meena Iyer - Mathematics", "2 | Lakshmi N - English", "3 | Ravi Shankar - Science",
				"4 | Asha Das - Social Studies"), lines);
	}

	@Test
	public void holidayAndSundayAreShownAsSuch()
	{
		Calendar holiday = firstOnOrAfter(m_yearFrom, Calendar.TUESDAY);
		// Stored in the same "dd MMM yyyy" form as the year's dates.
		m_server.table("student_holidays").insert("PartnerID", "101", "AcademicYearID", "7", "Date",
				s_dayMonthYear.format(holiday.getTime()), "Reason", "Founders Day");
		TimeTable timetable = start(TimeTable.class);
		ListView list = timetable.findViewById(R.id.listView1);
		// Waits for the opening load so the request count taken later is not disturbed by it.
		waitFor(() -> m_server.lastRequest("LoadTimeTable") != null);

		pickDate(timetable, holiday);
		assertEquals("Selected date is Founders Day", waitForAlert());
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		int nRequests = m_server.requests().size();
		pickDate(timetable, firstOnOrAfter(m_yearFrom, Calendar.SUNDAY));
		assertEquals("Selected date is Sunday", waitForAlert());
		// An unchanged count shows that picking a Sunday sends no request.
		assertEquals(nRequests, m_server.requests().size());
	}

	/** The school year's dates in the settings ("01 Jun 2026") are read whatever the phone's language. */
	@Test
	@Config(qualifiers = "fr")
	public void pickerOpensOnAFrenchPhone()
	{
		TimeTable timetable = start(TimeTable.class);
		timetable.findViewById(R.id.tv_Date).performClick();
		// Opening the picker proves the year's dates were parsed under a French locale.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the date picker from the date label and sets the date, as a user does. */
	static void pickDate(TimeTable timetable, Calendar date)
	{
		timetable.findViewById(R.id.tv_Date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months and DatePicker months both count from zero, so they pass through
		// unchanged.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// The positive button delivers the date to the screen's date-set listener.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
