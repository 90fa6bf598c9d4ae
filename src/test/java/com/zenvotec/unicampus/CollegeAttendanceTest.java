package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvotec.unicampus.attendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.attendance.MarkAttendance;
import com.zenvotec.unicampus.attendance.MarkAttendanceBatchRegular;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Hourly attendance of a college (AttendanceModulebatchregular, HOURLY_ATTENADANCE "true"):
 * lecturer L2101 opens a period of B.Sc I Year (regular) or of a lab batch in
 * MarkAttendanceBatchRegular, saves and resets its absentees; the View tabs report the periods
 * taken per subject.
 */
public class CollegeAttendanceTest extends AttendanceTest
{
	/**
	 * Gives the expected "Today ( d-Mon-yyyy )" text of the mark screen's view date; the index is
	 * the month value minus one, so March (3) gives index 2, "Mar".
	 */
	static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Arguments alternate key and value; theMarkScreensDatePickerOpensWithoutAFromDate later
	 * blanks FromDate over these.
	 */
	@Before
	public void lecturer()
	{
		// As the sign-in, the business rules and GetUserProfile (home_teaching) leave them.
		settings("USERNAME", "L2101", "PartnerID", "102", "AcademicYearID", "8", "MODULE", "6", "PartnerUserId", "6101",
				"FromDate", "01 Jul 2026", "ToDate", "30 Jun 2027", "HOURLY_ATTENADANCE", "true",
				"L2101_MODULES", "Events:Attendance", "TeachingClassIds", "21", "TeachingClassNames", "B.Sc", "teachingsections", "31");
	}

	/**
	 * Kiran Das and Mohan Lal are saved as C2001 and C2003, then read back on a second screen; the
	 * asserts show that resetting one row reverts both absentees of the period.
	 */
	@Test
	public void regularPeriodSavesAbsenteesShowsThemAgainAndResets()
	{
		// The same intent opens both screens, so the second is a fresh activity for the same
		// period and must show what the first saved.
		Intent period = regularPeriod();
		assertEquals(MarkAttendanceBatchRegular.class.getName(), period.getComponent().getClassName());
		// openPeriod counts GetCollegeAbsentees before building, so the wait ends on this screen's
		// own request and not an earlier screen's.
		MarkAttendanceBatchRegular marks = openPeriod(period, "GetCollegeAbsentees");
		assertEquals(marks.getString(R.string.attendance_staff), text(marks, R.id.title));
		ListView students = marks.findViewById(R.id.list_attendance);
		assertEquals(List.of("Kiran Das", "Lakshmi Nair", "Mohan Lal"), names(students));

		tap(students, "Kiran Das");
		tap(students, "Mohan Lal");
		marks.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals(Set.of("C2001", "C2003"), absentees("regular"));

		MarkAttendanceBatchRegular reopened = openPeriod(period, "GetCollegeAbsentees");
		students = reopened.findViewById(R.id.list_attendance);
		assertTrue(absent(students, "Kiran Das") && absent(students, "Mohan Lal"));
		assertFalse(absent(students, "Lakshmi Nair"));

		reset(students, "Mohan Lal");
		assertFalse(absent(students, "Kiran Das") || absent(students, "Mohan Lal"));
		assertEquals(Set.of(), absentees("regular"));
	}

	/**
	 * The rd_batch radio makes the module ask GetSemesters; a count of 0 holds because no
	 * GetSemesters request comes before that click in this test.
	 */
	@Test
	public void batchPeriodSavesAbsenteesShowsThemAgainAndResets()
	{
		AttendanceModulebatchregular module = open();
		module.findViewById(R.id.rd_batch).performClick();
		waitForReply("GetSemesters", 0);
		pick(module.findViewById(R.id.auto_semister), "Semester I", "GetBatches");
		pick(module.findViewById(R.id.auto_batch), "Physics Lab B1", "GetPeriodsOfBatch");
		// No endpoint here: picking a period starts the mark screen and no reply is awaited.
		pick(module.findViewById(R.id.auto_period), "Period 2");
		Intent period = waitForStarted(module);

		MarkAttendanceBatchRegular marks = openPeriod(period, "GetBatchAbsentees");
		ListView students = marks.findViewById(R.id.list_attendance);
		assertEquals(List.of("Kiran Das", "Lakshmi Nair"), names(students));
		tap(students, "Lakshmi Nair");
		marks.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals(Set.of("C2002"), absentees("batch"));

		MarkAttendanceBatchRegular reopened = openPeriod(period, "GetBatchAbsentees");
		students = reopened.findViewById(R.id.list_attendance);
		assertTrue(absent(students, "Lakshmi Nair"));
		assertFalse(absent(students, "Kiran Das"));

		reset(students, "Lakshmi Nair");
		assertFalse(absent(students, "Lakshmi Nair"));
		assertEquals(Set.of(), absentees("batch"));
	}

	@Test
	public void aClearedPickIsNotSaved()
	{
		MarkAttendanceBatchRegular marks = openPeriod(regularPeriod(), "GetCollegeAbsentees");
		ListView students = marks.findViewById(R.id.list_attendance);
		tap(students, "Kiran Das");
		tap(students, "Lakshmi Nair");
		row(students, "Kiran Das").findViewById(R.id.btn_clear).performClick();
		assertFalse(absent(students, "Kiran Das"));

		marks.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals(Set.of("C2002"), absentees("regular"));
	}

	/**
	 * Kiran Das starts as a saved absentee, so tapping her row turns her back to present; the
	 * save's selectedUserIDs then holds only C2002, not C2001.
	 */
	@Test
	public void aSavedAbsenteeTappedBackIsNotSentAsAbsent()
	{
		taken("101", "1", "C2001");
		MarkAttendanceBatchRegular marks = openPeriod(regularPeriod(), "GetCollegeAbsentees");
		ListView students = marks.findViewById(R.id.list_attendance);
		tap(students, "Kiran Das");
		assertFalse(absent(students, "Kiran Das"));
		tap(students, "Lakshmi Nair");
		marks.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals("C2002", m_server.lastRequest("MarkClgAttendance").get("selectedUserIDs"));
	}

	/**
	 * Report rows count periods, not absentees: Physics (101) has two periods with one absentee
	 * and shows 2, Chemistry (102) has one period and shows 1.
	 */
	@Test
	public void viewTabReportsThePeriodsTakenPerSubject()
	{
		taken("101", "1", "C2001");
		taken("101", "2");
		taken("102", "1", "C2003");
		AttendanceModulebatchregular module = open();
		module.findViewById(R.id.ll_view).performClick();
		choosePeriod(module, "GetSubjectWiseAbsenteesforReport");

		LinearLayout report = module.findViewById(R.id.ll_abscentlist);
		assertEquals(2, report.getChildCount());
		assertEquals(List.of("B.Sc", "Physics", "2"), texts(report.getChildAt(0), R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal));
		assertEquals(List.of("B.Sc", "Chemistry", "1"), texts(report.getChildAt(1), R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal));

		// A row opens the class's students in MarkAttendance, the subject's absentees marked.
		report.getChildAt(0).performClick();
		Intent details = waitForStarted(module);
		assertEquals(MarkAttendance.class.getName(), details.getComponent().getClassName());
		// Counted before the MarkAttendance screen is built, so the wait is for the request that
		// screen sends.
		int nBefore = count("GetSubjectAbsentees");
		MarkAttendance marks = Robolectric.buildActivity(MarkAttendance.class, details).setup().get();
		waitForReply("GetSubjectAbsentees", nBefore);
		ListView students = marks.findViewById(R.id.list_attendance);
		assertEquals(List.of("Kiran Das", "Lakshmi Nair", "Mohan Lal"), names(students));
		assertTrue(absent(students, "Kiran Das"));
		assertFalse(absent(students, "Lakshmi Nair") || absent(students, "Mohan Lal"));
	}

	/**
	 * Choosing batch first does not change what the View tab reports: the regular Physics period
	 * still shows with a total of 1.
	 */
	@Test
	public void viewTabReportsAfterBatchWasChosen()
	{
		taken("101", "1");
		AttendanceModulebatchregular module = open();
		module.findViewById(R.id.rd_batch).performClick();
		waitForReply("GetSemesters", 0);
		module.findViewById(R.id.ll_view).performClick();
		choosePeriod(module, "GetSubjectWiseAbsenteesforReport");
		LinearLayout report = module.findViewById(R.id.ll_abscentlist);
		assertEquals(List.of("B.Sc", "Physics", "1"), texts(report.getChildAt(0), R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal));
	}

	/**
	 * The mark screen's own View tab asks GetDepartments and starts with today's date; Chemistry
	 * is the second report row, and its details carry ClassId 21 and the USERNAME setting as
	 * facultyUserid.
	 */
	@Test
	public void markScreensViewTabReportsFromTodayAndOpensDetailsForTheLecturer()
	{
		taken("102", "1");
		MarkAttendanceBatchRegular marks = openPeriod(regularPeriod(), "GetCollegeAbsentees");
		int nBefore = count("GetDepartments");
		marks.findViewById(R.id.ll_view).performClick();
		waitForReply("GetDepartments", nBefore);
		LocalDate today = LocalDate.now();
		assertEquals("Today ( " + today.getDayOfMonth() + "-" + MONTHS[today.getMonthValue() - 1] + "-" + today.getYear() + " )",
				text(marks, R.id.et_date_view));

		choosePeriod(marks, "GetSubjectWiseAbsenteesforReport");
		LinearLayout report = marks.findViewById(R.id.ll_abscentlist);
		assertEquals(List.of("B.Sc", "Chemistry", "1"), texts(report.getChildAt(1), R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal));

		report.getChildAt(1).performClick();
		Intent details = waitForStarted(marks);
		assertEquals(MarkAttendance.class.getName(), details.getComponent().getClassName());
		assertEquals("21", details.getStringExtra("ClassId"));
		assertEquals("L2101", details.getStringExtra("facultyUserid"));
	}

	/**
	 * The default locale is restored in finally so later tests keep theirs; the test only checks
	 * that the picker opens at all.
	 */
	@Test
	public void theDatePickerOpensOnAFrenchDevice()
	{
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try
		{
			AttendanceModulebatchregular module = open();
			touch(module.findViewById(R.id.et_date));
			assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	/**
	 * Picking "I Year" must send YearID 31, the section id in teachingsections and the YearID the
	 * seeded periods use.
	 */
	@Test
	public void periodsAreAskedForTheChosenYear()
	{
		choosePeriod(open(), null);
		assertEquals("31", m_server.lastRequest("GetPeriods").get("YearID"));
	}

	@Test
	public void theMarkScreensDatePickerOpensWithoutAFromDate()
	{
		// The intent is built first, so FromDate is blanked only for the mark screen, not for the
		// module screen that picked the period.
		Intent period = regularPeriod();
		settings("FromDate", "");
		touch(openPeriod(period, "GetCollegeAbsentees").findViewById(R.id.et_date));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
	}

	/** Opens the module screen as Dashboard does for a lecturer's attendance tile. */
	private AttendanceModulebatchregular open()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceModulebatchregular.class);
		// MODULE is put as an int, as Dashboard's tile intent carries it.
		intent.putExtra("MODULE", 6);
		AttendanceModulebatchregular module = Robolectric.buildActivity(AttendanceModulebatchregular.class, intent).setup().get();
		// Each test opens the module once before any other GetDepartments request, so 0 is the
		// count to exceed.
		waitForReply("GetDepartments", 0);
		return module;
	}

	/** Department, semester, class, section and subject, then Period 1. */
	private void choosePeriod(android.app.Activity screen, String strEndpoint)
	{
		// Each pick waits for the list its choice fetches next; the semester pick fetches nothing,
		// so it is not awaited.
		pick(screen.findViewById(R.id.auto_dept), "Science", "GetSemesters");
		pick(screen.findViewById(R.id.auto_semister), "Semester I");
		pick(screen.findViewById(R.id.et_class), "B.Sc", "GetCollegeYears");
		pick(screen.findViewById(R.id.et_section), "I Year", "GetCollegeSubjects");
		pick(screen.findViewById(R.id.auto_subject), "Physics", "GetPeriods");
		// With no endpoint the period pick starts the mark screen; on a View tab it instead sets
		// off the report request named by strEndpoint.
		if (strEndpoint == null)
		{
			pick(screen.findViewById(R.id.auto_period), "Period 1");
		}
		else
		{
			pick(screen.findViewById(R.id.auto_period), "Period 1", strEndpoint);
		}
	}

	/** The mark screen that Period 1 of Physics of B.Sc I Year starts. */
	private Intent regularPeriod()
	{
		AttendanceModulebatchregular module = open();
		choosePeriod(module, null);
		return waitForStarted(module);
	}

	/**
	 * The count is taken before the screen is built, since building it sends the absentees request
	 * at once.
	 */
	private MarkAttendanceBatchRegular openPeriod(Intent period, String strAbsenteesEndpoint)
	{
		int nBefore = count(strAbsenteesEndpoint);
		MarkAttendanceBatchRegular marks = Robolectric.buildActivity(MarkAttendanceBatchRegular.class, period).setup().get();
		waitForReply(strAbsenteesEndpoint, nBefore);
		return marks;
	}

	/** The clear button of a saved absentee, and Yes in the confirmation. */
	private void reset(ListView students, String strName)
	{
		row(students, strName).findViewById(R.id.btn_clear).performClick();
		// Running the main looper lets the confirmation dialog show before it is read from
		// ShadowDialog.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
		assertEquals("Attendance is successfully reverted.", waitForAlert());
	}

	/** A period of B.Sc I Year taken today for the subject, with its absentees. */
	private void taken(String strSubjectId, String strPeriodId, String... absentees)
	{
		// Column names alternate with values; the same array keys both tables, so each absentee
		// row carries its period's date, class, year, subject and period, while TakenBy goes only
		// on the attendance row.
		String[] period = { "Kind", "regular", "PartnerID", "102", "AcademicYearID", "8", "SemesterID", "1", "AttDate",
				LocalDate.now().toString(), "PeriodsID", strPeriodId, "ClassID", "21", "YearID", "31", "SubjectID", strSubjectId, "BatchID", "" };
		m_server.table("clg_attendance").insert(period).put("TakenBy", "L2101");
		for (String strUserId : absentees)
		{
			m_server.table("clg_absentees").insert(period).put("UserID", strUserId);
		}
	}

	/** The students the stand-in holds absent today, of regular periods or of batches. */
	private Set<String> absentees(String strKind)
	{
		// A TreeSet collapses a student listed twice, and comparing it with Set.of ignores order.
		Set<String> ids = new TreeSet<String>();
		for (Map<String, String> row : m_server.table("clg_absentees").where("Kind", strKind, "PartnerID", "102", "AttDate",
				LocalDate.now().toString()))
		{
			ids.add(row.get("UserID"));
		}
		return ids;
	}
}
