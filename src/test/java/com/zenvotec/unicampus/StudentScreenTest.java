package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the student and parent screen tests: Ravi Kumar (S1001, class V A of school 101) signed
 * in as the sign-in and his profile leave the settings, in a school year around today.
 */
public abstract class StudentScreenTest extends StandInTest
{
	static final SimpleDateFormat s_dayMonthYear = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

	/** First and last day of the school year: six months before today's month to five after. */
	protected Date m_yearFrom, m_yearTo;

	@Before
	public void signIn()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, -6);
		m_yearFrom = cal.getTime();
		cal.add(Calendar.MONTH, 12);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		m_yearTo = cal.getTime();
		String strFrom = s_dayMonthYear.format(m_yearFrom);
		String strTo = s_dayMonthYear.format(m_yearTo);
		m_server.table("academic_years").first("PartnerID", "101", "AcademicYearID", "7").put("FromDate", strFrom);
		m_server.table("academic_years").first("PartnerID", "101", "AcademicYearID", "7").put("ToDate", strTo);
		settings("USERNAME", "S1001", "PartnerID", "101", "AcademicYearID", "7", "ClassId", "5", "SectionId", "1",
				"ClassName", "Class V", "MODULE", "0", "FromDate", strFrom, "ToDate", strTo, "BOARD_TYPE", "CBSE",
				"S1001_MODULES", "Alerts:Home Work:Fee Details:Events:Attendance:Time Table:Examination:Feed Back");
	}

	/** Starts the screen as a Dashboard tile or drawer row does (extra MODULE 0). */
	protected <T extends Activity> T start(Class<T> screen)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("MODULE", 0);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The rows the list shows, each as its adapter draws it. */
	protected static List<View> rows(ListView list)
	{
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The texts of the views with these ids in a row, joined by " | ". */
	protected static String cells(View row, int... ids)
	{
		StringBuilder text = new StringBuilder();
		for (int nId : ids)
		{
			text.append(text.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(nId)).getText());
		}
		return text.toString();
	}

	/** The first day on or after the date that falls on the week day (Calendar.MONDAY ...). */
	protected static Calendar firstOnOrAfter(Date date, int nWeekDay)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		while (cal.get(Calendar.DAY_OF_WEEK) != nWeekDay)
		{
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal;
	}
}
