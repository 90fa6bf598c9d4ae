/*
 * Robolectric tests of the online classes screen for a student (MODULE 0) and a teacher (MODULE
 * 6), against m_server's online_classes and online_class_attendance tables. open starts the screen
 * and settles. row finds a listed class by subject and subjects lists them all, both building each
 * row through the adapter. Join starts MarkAttendanceStudent and Take attendance starts
 * Attendance, and the tests build both from the started intents. Attendance is keyed by an event
 * id made of the class number, a dash and today's date in yyyyMMdd form.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Today's online classes: a student's list and Join, a teacher's subject, class and section and
 * Take attendance. Class 3 (English, Class V A) and class 4 (Mathematics, Class V B) of the
 * stand-in run all day every day.
 */
public class OnlineClassesTest extends ToolsTest
{
	/**
	 * The settings of a signed-in student: user S1001 in class 5, section 1, with its module list.
	 */
	void signInAsStudent()
	{
		settings("USERNAME", "S1001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "0", "USER_TYPE", "STUDENT",
				"S1001_MODULES", "Alerts:Home Work:Fee Details:Events:Attendance:Time Table:Examination:Feed Back",
				"ClassId", "5", "SectionId", "1", "ClassName", "Class V", "RouteID", "1");
	}

	@Test
	public void studentSeesTodaysClasses()
	{
		signInAsStudent();
		OnlineClasses screen = open(0);
		View english = row(screen, "English");
		assertEquals("Meena Iyer", ((TextView) english.findViewById(R.id.tv_techer)).getText().toString());
		// The date column shows today in dd-MM-yyyy form, since the classes run every day.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), ((TextView) english.findViewById(R.id.tv_date)).getText().toString());
		assertTrue(english.findViewById(R.id.btn_joinclass).isEnabled());
		// Students get Join; the attendance button stays hidden from them.
		assertEquals(View.GONE, english.findViewById(R.id.btn_take_Online_Attendance).getVisibility());
		for (String strSubject : subjects(screen))
		{
			// first returns null when no row matches, so each listed subject must be a class of
			// class 5, section 1.
			assertNotNull(m_server.table("online_classes").first("SubjectName", strSubject, "ClassID", "5", "SectionID", "1"));
		}
	}

	/** The class times ("10:00 AM") are read the same whatever the phone's language. */
	@Test
	@Config(qualifiers = "ko")
	public void studentCanJoinOnAKoreanPhone()
	{
		signInAsStudent();
		OnlineClasses screen = open(0);
		assertTrue(row(screen, "English").findViewById(R.id.btn_joinclass).isEnabled());
	}

	/** A class of another day cannot be joined, even within its times of day. */
	@Test
	public void yesterdaysClassCannotBeJoined()
	{
		signInAsStudent();
		OnlineModelClass yesterday = new OnlineModelClass();
		// The start date takes the form "dd-MM-yyyy HH:mm:ss", while the times are in 12-hour form
		// with AM/PM.
		yesterday.setEventStartDate(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 00:00:00");
		yesterday.setEventStartTime("12:00 AM");
		yesterday.setEventEndTime("11:59 PM");
		// The adapter is built directly with one class, leaving out the screen and the server.
		OnlineClassCustomAdapter adapter = new OnlineClassCustomAdapter(RuntimeEnvironment.getApplication(), new ArrayList<OnlineModelClass>(List.of(yesterday)));
		// The class's times cover the whole day, so only its date can disable Join.
		assertFalse(adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication())).findViewById(R.id.btn_joinclass).isEnabled());
	}

	@Test
	public void teacherPicksSubjectClassAndSection()
	{
		signInAsTeacher();
		// MODULE 6 opens the screen in its teacher form.
		OnlineClasses screen = open(6);
		assertEquals(List.of("Mathematics", "English"), StudentPhotoUploadingTest.items(screen.findViewById(R.id.auto_subject)));
		pick(screen.findViewById(R.id.auto_subject), "English");
		// Picking a class loads its sections, so settle is needed before they are read.
		pick(screen.findViewById(R.id.et_class), "Class V");
		settle();
		assertEquals(List.of("A", "B"), StudentPhotoUploadingTest.items(screen.findViewById(R.id.et_section)));
		pick(screen.findViewById(R.id.et_section), "B");
		settle();
		// Section B of Class V lists only class 4.
		assertEquals(List.of("Mathematics"), subjects(screen));
		// Teachers get the attendance button.
		assertEquals(View.VISIBLE, row(screen, "Mathematics").findViewById(R.id.btn_take_Online_Attendance).getVisibility());
	}

	@Test
	public void joinMarksTheStudentPresentAndOpensTheClass()
	{
		signInAsStudent();
		OnlineClasses screen = open(0);
		row(screen, "English").findViewById(R.id.btn_joinclass).performClick();
		// The Join click starts MarkAttendanceStudent, whose intent carries the eventID checked
		// below.
		Intent join = shadowOf(screen).getNextStartedActivity();
		MarkAttendanceStudent joined = Robolectric.buildActivity(MarkAttendanceStudent.class, join).setup().get();
		WebView web = joined.findViewById(R.id.webView_Join);
		// The WebView's URL is set only after the join is handled, so the test waits for it.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		assertEquals("https://school.example/online/5a-english-doubts", shadowOf(web).getLastLoadedUrl());
		// The join also records S1001 under the intent's eventID.
		assertNotNull(m_server.table("online_class_attendance").first("EventID", join.getStringExtra("eventID"), "UserID", "S1001"));
	}

	@Test
	public void takeAttendanceListsWhoJoined()
	{
		signInAsTeacher();
		OnlineClasses screen = open(6);
		pick(screen.findViewById(R.id.et_class), "Class V");
		settle();
		pick(screen.findViewById(R.id.et_section), "A");
		settle();
		View english = row(screen, "English");
		// English is class 3, so its event id today is "3-" followed by today's date in yyyyMMdd
		// form.
		String strEvent = "3-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Only S1002 is recorded as joined, so only the second listed student reads Present.
		m_server.table("online_class_attendance").insert("EventID", strEvent, "PartnerID", "101", "AcademicYearID", "7", "UserID", "S1002");

		english.findViewById(R.id.btn_take_Online_Attendance).performClick();
		Intent take = shadowOf(screen).getNextStartedActivity();
		assertEquals(strEvent, take.getStringExtra("eventID"));
		// Attendance takes the event id from the intent and loads who joined it.
		Attendance attendance = Robolectric.buildActivity(Attendance.class, take).setup().get();
		settle();
		ListView list = attendance.findViewById(R.id.lv_attendance);
		List<String> rows = new ArrayList<String>();
		// Rows are built through the adapter, so rows outside the visible area are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_status)).getText());
		}
		assertEquals(List.of("Ravi Kumar Absent", "Anita Rao Present", "Divya Singh Absent"), rows);
	}

	/** Cancelling the join request's progress dialog tells the task was cancelled. */
	@Test
	public void cancelledJoinSaysSo()
	{
		signInAsStudent();
		Intent join = new Intent().putExtra("urlLink", "https%3A%2F%2Fschool.example%2Fonline%2F5a-english-doubts")
				.putExtra("eventID", "3-" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
		MarkAttendanceStudent joined;
		// The stand-in answers under its own lock, so holding it keeps the join open until it is cancelled.
		synchronized (m_server)
		{
			joined = Robolectric.buildActivity(MarkAttendanceStudent.class, join).setup().get();
			((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
		}
		// The toast comes only after the background request sees it was cancelled, so the test
		// waits for it.
		waitFor(() -> joined.getString(R.string.task_cancelled).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void joinWithoutALinkLeavesTheScreenFree()
	{
		signInAsStudent();
		String strEvent = "3-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		// With no urlLink extra, the screen must still come up and record the join.
		Robolectric.buildActivity(MarkAttendanceStudent.class, new Intent().putExtra("eventID", strEvent)).setup();
		settle();
		assertNotNull(m_server.table("online_class_attendance").first("EventID", strEvent, "UserID", "S1001"));
	}

	/** Starts the screen as the drawer does. */
	OnlineClasses open(int nModule)
	{
		// MODULE picks the student or teacher form, as the drawer sets it.
		Intent intent = new Intent().putExtra("MODULE", nModule).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		OnlineClasses screen = Robolectric.buildActivity(OnlineClasses.class, intent).setup().get();
		settle();
		return screen;
	}

	static List<String> subjects(OnlineClasses screen)
	{
		ListView list = screen.findViewById(R.id.listViewOnline);
		List<String> subjects = new ArrayList<String>();
		// A list with no adapter yet gives an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
		{
			subjects.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_subject)).getText().toString());
		}
		return subjects;
	}

	static View row(OnlineClasses screen, String strSubject)
	{
		ListView list = screen.findViewById(R.id.listViewOnline);
		ListAdapter adapter = list.getAdapter();
		// Rows are built fresh through the adapter rather than read from the ListView's children.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, list);
			if (strSubject.equals(((TextView) row.findViewById(R.id.tv_subject)).getText().toString()))
			{
				return row;
			}
		}
		// A missing subject fails the test with its name instead of returning null.
		throw new AssertionError(strSubject + " is not listed");
	}
}
