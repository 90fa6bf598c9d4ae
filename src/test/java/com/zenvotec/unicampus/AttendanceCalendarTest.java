/*
 * Tests for the student attendance calendar: they seed the server's tables, start Attendance1,
 * then read its labels and day cells. The first test seeds an absence and a holiday in the
 * previous month and steps back a month. It checks the counts, the percentage, the cell colours,
 * the holiday reason, and that exactly two months were requested. The second steps forward and
 * checks that empty counts give no NaN. The third moves the year's start into this month and
 * checks that the earlier day is not coloured present. monthsAsked reads the recorded
 * LoadAttendance requests; day, background and color find cells by their Date tag and read their
 * colours.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Attendance1: the month calendar of the student's attendance, with the absences teachers marked
 * (the staff screens' att_absentees), holidays and the month's counts; the arrows load another
 * month, and the calendar asks for each month once.
 */
public class AttendanceCalendarTest extends StudentScreenTest
{
	@Test
	public void lastMonthShowsTheMarkedAbsenceHolidayAndCounts()
	{
		Calendar month = Calendar.getInstance();
		// Day 1 is set before stepping back, so month becomes the first of last month, the
		// starting point for both weekday lookups.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, -1);
		Date absent = firstOnOrAfter(month.getTime(), Calendar.MONDAY).getTime();
		Date holiday = firstOnOrAfter(month.getTime(), Calendar.TUESDAY).getTime();
		// Clears the partner's holidays so the holiday count below is the Sundays plus this one
		// date.
		m_server.table("student_holidays").delete("PartnerID", "101");
		m_server.table("student_holidays").insert("PartnerID", "101", "AcademicYearID", "7", "Date", s_dayMonthYear.format(holiday), "Reason", "Founders Day");
		// As MarkAllAbsentAttendance keeps a teacher's mark.
		m_server.table("att_absentees").insert("PartnerID", "101", "AcademicYearID", "7", "AttDate",
				new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(absent), "ClassId", "5", "SectionId", "1", "UserID", "S1001");

		Attendance1 screen = start(Attendance1.class);
		// Waits for the first load, the current month, before stepping back.
		waitFor(() -> monthsAsked().size() == 1);
		screen.findViewById(R.id.calendar_prev).performClick();
		int nMonth = month.get(Calendar.MONTH) + 1;
		// The absent label reads 1 only once last month's data is shown.
		waitFor(() -> text(screen, R.id.tv_abscent).equals("Absent: 1"));

		// nHolidays starts at 1 for the seeded holiday and adds each Sunday: a 30-day month with
		// four Sundays gives 5 holidays, and 30 - 5 - 1 = 24 present days.
		int nDays = month.getActualMaximum(Calendar.DAY_OF_MONTH), nHolidays = 1;
		for (int i = 1; i <= nDays; i++)
		{
			// This loop moves month's day but not its month or year, which the assertion on
			// monthsAsked still reads.
			month.set(Calendar.DAY_OF_MONTH, i);
			nHolidays += month.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : 0;
		}
		int nPresent = nDays - nHolidays - 1;
		assertEquals("Present: " + nPresent, text(screen, R.id.tv_present));
		assertEquals("Holidays: " + nHolidays, text(screen, R.id.tv_holiday));
		// The same float arithmetic as the label: 1 absence against 24 present days is (1f / 25) *
		// 100, so "Absent: 4.0%".
		assertEquals("Absent: " + ((1f / (nPresent + 1)) * 100) + "%", text(screen, R.id.tv_abscent_percentage));
		assertEquals(color(screen, R.color.lightbrown), background(day(screen, absent)));
		assertEquals(color(screen, R.color.lightyellow), background(day(screen, holiday)));

		day(screen, holiday).performClick();
		assertEquals("Founders Day", waitForAlert());
		Calendar today = Calendar.getInstance();
		// The current month first, then last month, each asked for once.
		assertEquals(List.of((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), nMonth + "/" + month.get(Calendar.YEAR)),
				monthsAsked());
	}

	@Test
	public void monthWithNoSchoolDaysYetShowsNoNaN()
	{
		Attendance1 screen = start(Attendance1.class);
		waitFor(() -> monthsAsked().size() == 1);
		screen.findViewById(R.id.calendar_next).performClick();
		// The Holidays label leaving 0 shows the next month is loaded; its Sundays alone make it
		// non-zero.
		waitFor(() -> monthsAsked().size() == 2 && !text(screen, R.id.tv_holiday).equals("Holidays: 0"));
		// With no school days yet the present percentage must read 0.0% and the absent one must
		// avoid 0/0.
		assertEquals("Present: 0.0%", text(screen, R.id.tv_present_percentage));
		assertFalse(text(screen, R.id.tv_abscent_percentage).contains("NaN"));
	}

	@Test
	public void daysBeforeAStartInThisYearAreNotShownPresent()
	{
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 2);
		// The server's year and the local FromDate setting both get the 2nd of this month, so
		// either source the screen reads agrees.
		m_server.table("academic_years").first("PartnerID", "101", "AcademicYearID", "7").put("FromDate", s_dayMonthYear.format(start.getTime()));
		settings("FromDate", s_dayMonthYear.format(start.getTime()));
		Attendance1 screen = start(Attendance1.class);
		// The 2nd gets a colour once the month is drawn, so the 1st can be checked after that.
		waitFor(() -> day(screen, start.getTime()).getBackground() instanceof ColorDrawable);
		start.set(Calendar.DAY_OF_MONTH, 1);
		View first = day(screen, start.getTime());
		// The 1st may have some colour, but not the present green.
		assertFalse(first.getBackground() instanceof ColorDrawable && background(first) == color(screen, R.color.lightgreen));
	}

	/** The months LoadAttendance was asked for, as "month/year", in order. */
	List<String> monthsAsked()
	{
		List<String> months = new ArrayList<String>();
		for (stubserver.Request request : m_server.requests())
		{
			if (request.m_strEndpoint.equalsIgnoreCase("LoadAttendance"))
			{
				months.add(request.get("Month") + "/" + request.get("Year"));
			}
		}
		return months;
	}

	/** The calendar's cell for the date in the month shown. */
	static View day(Attendance1 screen, Date date)
	{
		// Cells are matched on the calendar date alone; the time of day in the tag or the argument
		// is ignored.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		ViewGroup weeks = screen.findViewById(R.id.calendar_days);
		for (int w = 0; w < weeks.getChildCount(); w++)
		{
			ViewGroup week = (ViewGroup) weeks.getChildAt(w);
			for (int d = 0; d < week.getChildCount(); d++)
			{
				if (day.format(date).equals(day.format((Date) week.getChildAt(d).getTag())))
				{
					return week.getChildAt(d);
				}
			}
		}
		// Fails the test when the date has no cell in the displayed month.
		throw new AssertionError("no cell for " + date);
	}

	static int background(View cell)
	{
		// Throws ClassCastException when the cell's background is not a plain colour.
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	static int color(Attendance1 screen, int nColor)
	{
		return ContextCompat.getColor(screen, nColor);
	}
}
