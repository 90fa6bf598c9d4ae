/*
 * Tests for the teacher attendance screens. They seed students and absentees in the server's
 * tables and drive AttendanceModule or MarkAttendance through their pickers and buttons. Then they
 * compare the shown lists and the saved att_absentees rows. The @Before method stores the
 * signed-in teacher's settings, so every test acts as that teacher; open, openMarks and
 * openDetails each start an activity and wait for its first reply. Some tests tap students and
 * save, then read back the absentees. Others check that picks are dropped when the section, date,
 * class or tab changes, and that Mark All needs a class. Others check the date pickers without a
 * FromDate or in French, and that class summaries leave out Class VI.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.attendance.MarkAttendance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Teacher attendance of a school (AttendanceModule, HOURLY_ATTENADANCE "false"): teacher T2001,
 * who teaches Class V sections A and B, marks absentees of a section on a date; the View tab's
 * class summary opens MarkAttendance.
 */
public class AttendanceModuleTest extends AttendanceTest
{
	/**
	 * The toast that saveRefused compares against.
	 */
	static final String NONE_PICKED = "Please Select Students to Mark Absent";

	@Before
	public void teacher()
	{
		// As the sign-in, the business rules and GetUserProfile (home_teaching) leave them.
		settings("USERNAME", "T2001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "6", "PartnerUserId", "5101",
				"FromDate", "01 Jun 2026", "ToDate", "31 May 2027", "HOURLY_ATTENADANCE", "false",
				"T2001_MODULES", "Alerts:Events:Attendance", "TeachingClassIds", "5", "TeachingClassNames", "Class V",
				"teachingsections", "1,2");
	}

	@Test
	public void marksTappedStudentsAbsentWithThoseAlreadySaved()
	{
		// Yesterday, so the date must be picked; S1002's earlier absence should show as already
		// marked.
		LocalDate yesterday = LocalDate.now().minusDays(1);
		absentOn(yesterday, "S1002");
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		pickDate(screen, R.id.et_date, yesterday, "GetMarkAbsentStudents");

		ListView students = screen.findViewById(R.id.lv_bookmark);
		assertEquals(List.of("Ravi Kumar", "Anita Rao", "Divya Singh"), names(students));
		assertTrue(absent(students, "Anita Rao"));
		assertFalse(absent(students, "Ravi Kumar"));

		// Ravi is S1001; saving adds him while Anita's (S1002) saved absence stays.
		tap(students, "Ravi Kumar");
		screen.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals(Set.of("S1001", "S1002"), absentees(yesterday, "1"));
	}

	@Test
	public void markAllMarksTheWholeSectionAbsent()
	{
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		// Counts earlier GetMarkAbsentStudents replies so the wait below matches the reload after
		// Mark All, not the one from picking the section.
		int nBefore = count("GetMarkAbsentStudents");
		screen.findViewById(R.id.tv_saveAll).performClick();
		assertEquals("Saved Successfully", waitForAlert());
		waitForReply("GetMarkAbsentStudents", nBefore);

		ListView students = screen.findViewById(R.id.lv_bookmark);
		assertTrue(absent(students, "Ravi Kumar") && absent(students, "Anita Rao") && absent(students, "Divya Singh"));
		assertEquals(Set.of("S1001", "S1002", "S1004"), absentees(LocalDate.now(), "1"));
		// Section B (id 2) gets nothing: Mark All covers only the picked section.
		assertEquals(Set.of(), absentees(LocalDate.now(), "2"));
	}

	@Test
	public void markAllBeforeAClassIsPickedAsksForOne()
	{
		// A bookmark binds the buttons as the screen opens.
		m_server.table("att_bookmarks").insert("PartnerID", "101", "UserId", "T2001", "ClassId", "5", "SectionId", "1", "Type", "a");
		AttendanceModule screen = open();
		screen.findViewById(R.id.tv_saveAll).performClick();
		assertEquals("Please Select Class and Section to mark Attendance", ShadowToast.getTextOfLatestToast());
		// Refused before any request, so MarkAllAbsentAttendance never reaches the server.
		assertNull(m_server.lastRequest("MarkAllAbsentAttendance"));
	}

	@Test
	public void clearingASavedAbsenteeRevertsIt()
	{
		absentOn(LocalDate.now(), "S1002");
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		ListView students = screen.findViewById(R.id.lv_bookmark);
		int nBefore = count("GetMarkAbsentStudents");
		// Clearing a saved absentee deletes it on the server, and the list reloads afterwards.
		row(students, "Anita Rao").findViewById(R.id.btn_clear).performClick();
		assertEquals("Reverted successfully.", waitForAlert());
		waitForReply("GetMarkAbsentStudents", nBefore);

		assertFalse(absent(students, "Anita Rao"));
		assertEquals(Set.of(), absentees(LocalDate.now(), "1"));
	}

	@Test
	public void summaryOfADateOpensTheSectionOnThatDate()
	{
		LocalDate yesterday = LocalDate.now().minusDays(1);
		absentOn(yesterday, "S1002");
		MarkAttendance details = openDetails(yesterday);
		ListView students = details.findViewById(R.id.list_attendance);
		assertEquals(List.of("Ravi Kumar", "Anita Rao", "Divya Singh"), names(students));
		assertTrue(absent(students, "Anita Rao"));
	}

	@Test
	public void aStudentTappedTwiceInTheDetailsStaysPresent()
	{
		LocalDate yesterday = LocalDate.now().minusDays(1);
		MarkAttendance details = openDetails(yesterday);
		ListView students = details.findViewById(R.id.list_attendance);
		// Two taps on Ravi cancel out, so only Divya (S1004) is saved.
		tap(students, "Ravi Kumar");
		tap(students, "Ravi Kumar");
		tap(students, "Divya Singh");
		details.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		assertEquals(Set.of("S1004"), absentees(yesterday, "1"));
	}

	@Test
	public void aStudentTappedTwiceStaysPresent()
	{
		absentOn(LocalDate.now(), "S1002");
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		ListView students = screen.findViewById(R.id.lv_bookmark);
		tap(students, "Ravi Kumar");
		tap(students, "Ravi Kumar");
		// Anita is absent on the server: a tap makes her present.
		tap(students, "Anita Rao");
		tap(students, "Divya Singh");
		// Ravi's two taps cancel and Anita's one tap makes her present, so only Divya remains
		// picked.
		assertFalse(absent(students, "Ravi Kumar") || absent(students, "Anita Rao"));

		screen.findViewById(R.id.tv_save).performClick();
		assertEquals("Absent details saved successfully.", waitForAlert());
		// Anita's stored absence was removed by her tap, leaving S1004 alone.
		assertEquals(Set.of("S1004"), absentees(LocalDate.now(), "1"));
	}

	@Test
	public void picksAreDroppedOnAnotherSectionDateOrClass()
	{
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		ListView students = screen.findViewById(R.id.lv_bookmark);
		tap(students, "Ravi Kumar");

		// Switching to section B must drop Ravi's pick, so Save has nothing to send.
		pickSection(screen, "B");
		assertTrue(saveRefused(screen));

		// Farhan Ali is in the section B list now shown.
		tap(students, "Farhan Ali");
		pickDate(screen, R.id.et_date, LocalDate.now().minusDays(1), "GetMarkAbsentStudents");
		assertTrue(saveRefused(screen));

		// The teacher has one class: picking it again starts over as another class would.
		tap(students, "Farhan Ali");
		pick(screen.findViewById(R.id.et_class), "Class V");
		assertTrue(saveRefused(screen));

		// The Mark tab starts over on today's date.
		pickSection(screen, "A");
		tap(students, "Ravi Kumar");
		screen.findViewById(R.id.ll_mark).performClick();
		assertTrue(saveRefused(screen));
		// None of the refused saves sent a request.
		assertNull(m_server.lastRequest("MarkAllAbsentAttendance"));
	}

	@Test
	public void theDatePickerOpensWithoutAFromDate()
	{
		// An empty FromDate must still let the picker open.
		settings("FromDate", "");
		AttendanceModule screen = open();
		pickClassAndSection(screen, "A");
		pickDate(screen, R.id.et_date, LocalDate.now().minusDays(1), "GetMarkAbsentStudents");
		assertEquals(List.of("Ravi Kumar", "Anita Rao", "Divya Singh"), names(screen.findViewById(R.id.lv_bookmark)));
	}

	@Test
	public void aMarkDateAfterAViewPickDoesNotCrash()
	{
		AttendanceModule screen = open();
		openViewTab(screen);
		// The View tab's class pick also waits for GetSectionsbyAcademicYear.
		pick(screen.findViewById(R.id.et_class), "Class V", "GetSectionsbyAcademicYear");
		pick(screen.findViewById(R.id.et_section), "A");
		screen.findViewById(R.id.ll_mark).performClick();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		setDate(screen, R.id.et_date, yesterday);
		// Idling the main looper lets the date listener run before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the day and separator are checked: yesterday the 5th gives "5-".
		assertTrue(text(screen, R.id.et_date).startsWith(yesterday.getDayOfMonth() + "-"));
	}

	@Test
	public void aClassSummaryLeavesOutClassesWithALongerName()
	{
		settings("TeachingClassIds", "5,6", "TeachingClassNames", "Class V,Class VI");
		AttendanceModule screen = open();
		openViewTab(screen);
		pick(screen.findViewById(R.id.et_class), "Class V", "GetSectionsbyAcademicYear");
		// Only Class V's sections A and B; Class VI's sections would add rows.
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv_abscentlist)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "fr")
	public void detailsDatePickerOpensOnADeviceInAnotherLanguage()
	{
		// The year's dates ("01 Jun 2026", "31 May 2027") are in English on a French device too.
		MarkAttendance marks = openMarks();
		openViewTab(marks);
		touch(marks.findViewById(R.id.et_date));
		// the year's first day still bounds the picker
		assertEquals(LocalDate.of(2026, 6, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
				((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
		pickDate(marks, R.id.et_date, LocalDate.now().minusDays(1), "GetAllClassesAttendance");
		// The request's Date stays d/M/yyyy whatever the device language.
		assertEquals(dmy(LocalDate.now().minusDays(1)), m_server.lastRequest("GetAllClassesAttendance").get("Date"));
	}

	@Test
	public void detailsSummaryOfAClassLeavesOutAClassWhoseNameStartsTheSame()
	{
		settings("TeachingClassIds", "5,6", "TeachingClassNames", "Class V,Class VI");
		MarkAttendance marks = openMarks();
		openViewTab(marks);
		pick(marks.findViewById(R.id.et_class), "Class V", "LoadSections");

		ListView summary = marks.findViewById(R.id.lv_abscentlist);
		assertEquals(2, summary.getAdapter().getCount());
		// Both rows name exactly Class V, not Class VI.
		for (int i = 0; i < 2; i++)
		{
			assertEquals("Class V", texts(summary.getAdapter().getView(i, null, summary), R.id.tv_getclass).get(0));
		}
	}

	/** Opens MarkAttendance for Class V A today, as the View tab's summary row does. */
	private MarkAttendance openMarks()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkAttendance.class);
		// The extras a summary row sets, with today's date in d/M/yyyy.
		intent.putExtra("ClassId", "5").putExtra("SectionId", "1").putExtra("ClassName", "Class V").putExtra("SectionName", "A")
				.putExtra("IsBookmark", "false").putExtra("MODULE", 6).putExtra("DATE", dmy(LocalDate.now()));
		// Counted before the build so the wait matches the reply this activity triggers.
		int nBefore = count("GetMarkAbsentStudents");
		MarkAttendance marks = Robolectric.buildActivity(MarkAttendance.class, intent).setup().get();
		waitForReply("GetMarkAbsentStudents", nBefore);
		return marks;
	}

	/** Opens the screen as Dashboard does for a teacher's attendance tile. */
	private AttendanceModule open()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceModule.class);
		intent.putExtra("MODULE", 6);
		AttendanceModule screen = Robolectric.buildActivity(AttendanceModule.class, intent).setup().get();
		// Waits for the first GetBookMarks reply, which the screen requests as it opens.
		waitForReply("GetBookMarks", 0);
		return screen;
	}

	/**
	 * The View tab's summary for the date: the sections of the classes the teacher teaches. Its
	 * first row (Class V A) opens MarkAttendance, which loads the students and absentees.
	 */
	private MarkAttendance openDetails(LocalDate date)
	{
		AttendanceModule screen = open();
		openViewTab(screen);
		pickDate(screen, R.id.et_date_view, date, "GetAllClassesAttendance");

		ListView summary = screen.findViewById(R.id.lv_abscentlist);
		// Two rows: Class V sections A and B.
		assertEquals(2, summary.getAdapter().getCount());
		View rowA = summary.getAdapter().getView(0, null, summary);
		// Row A: 3 students, present is 3 minus the stored absentees for the date, absent is their
		// count; one absentee gives 3, 2, 1.
		assertEquals(List.of("Class V", "A", "3", String.valueOf(3 - absentees(date, "1").size()), String.valueOf(absentees(date, "1").size())),
				texts(rowA, R.id.tv_getclass, R.id.tv_getsection, R.id.tv_getTotal, R.id.tv_getPresent, R.id.tv_getAbsent));

		// The click starts MarkAttendance; the started intent is read back and built into an
		// activity below.
		summary.performItemClick(rowA, 0, 0);
		Intent details = waitForStarted(screen);
		assertEquals(MarkAttendance.class.getName(), details.getComponent().getClassName());
		assertEquals(dmy(date), details.getStringExtra("DATE"));
		int nBefore = count("GetMarkAbsentStudents");
		MarkAttendance marks = Robolectric.buildActivity(MarkAttendance.class, details).setup().get();
		waitForReply("GetMarkAbsentStudents", nBefore);
		return marks;
	}

	private void pickClassAndSection(AttendanceModule screen, String strSection)
	{
		pick(screen.findViewById(R.id.et_class), "Class V", "GetSectionsbyAcademicYear");
		pickSection(screen, strSection);
	}

	/** Picks a section and waits for its students and their absentees. */
	private void pickSection(AttendanceModule screen, String strSection)
	{
		pick(screen.findViewById(R.id.et_section), strSection, "GetMarkAbsentStudents");
	}

	/** True when Save sends nothing and asks for students to be picked. */
	private boolean saveRefused(AttendanceModule screen)
	{
		// The count before the click keeps an older toast with the same text from passing as this
		// refusal.
		int nToasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.tv_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.shownToastCount() > nToasts && NONE_PICKED.equals(ShadowToast.getTextOfLatestToast());
	}

	private void absentOn(LocalDate date, String strUserId)
	{
		// The student's own class and section are copied so the absence lands in the right
		// section.
		Map<String, String> student = m_server.table("students").first("UserID", strUserId);
		// AttDate uses LocalDate's yyyy-MM-dd form, the same form absentees looks up.
		m_server.table("att_absentees").insert("PartnerID", "101", "AcademicYearID", "7", "AttDate", date.toString(), "ClassId",
				student.get("ClassId"), "SectionId", student.get("SectionId"), "UserID", strUserId);
	}

	/** The students the stand-in holds absent on the date in a section of Class V. */
	private Set<String> absentees(LocalDate date, String strSectionId)
	{
		// Duplicate rows for one student collapse to a single id.
		Set<String> ids = new TreeSet<String>();
		for (Map<String, String> row : m_server.table("att_absentees").where("PartnerID", "101", "AttDate", date.toString(), "ClassId", "5",
				"SectionId", strSectionId))
		{
			ids.add(row.get("UserID"));
		}
		return ids;
	}

	/** The date as the school screens send it: d/M/yyyy. */
	static String dmy(LocalDate date)
	{
		// No zero padding: 5 March 2027 gives 5/3/2027.
		return date.getDayOfMonth() + "/" + date.getMonthValue() + "/" + date.getYear();
	}
}
