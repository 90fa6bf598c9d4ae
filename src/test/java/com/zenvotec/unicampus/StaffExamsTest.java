/*
 * Exercises three teacher screens built directly, with no sign-in flow: @Before writes the
 * settings they read. On each screen the pickers fill one after another, so choose waits until a
 * picker is enabled and holds the item, and it returns the list that was offered. Callers pick
 * class, section, exam, then subject in that order. shownRows waits for the list panel and lays
 * the ListView out, so its rows exist as child views. namesAndMarks reads each row's name and
 * hint. After button1 saves, waitForDialog waits for the result dialog, and examMark or coMark
 * read the stored value from the server's exam_marks or exam_cosch_marks rows.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Staff exam screens, started directly by a signed-in teacher: the CCE exam schedule of a class
 * section (CCEExams), exam marks entry per subject (CCEExamMarksUpdate) and co-scholastic marks
 * entry per descriptor (CoScholasticMarks).
 */
public class StaffExamsTest extends StandInTest
{
	/** The settings the sign-in and Dashboard's GetUserProfile leave for teacher T2001. */
	@Before
	public void signedInAsTeacher()
	{
		// Class and section settings are empty, so the screens depend on the pickers.
		// TeachingClassIds "5" and section 1 match the ClassId and SectionId that coMark queries.
		settings("USERNAME", "T2001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "6", "IS_LOGIN", "true",
				"ClassId", "", "SectionId", "", "ClassName", "", "BOARD_TYPE", "", "T2001_MODULES", "Alerts:Events:Attendance",
				"TeachingClassNames", "Class V", "TeachingClassIds", "5", "teachingsections", "1,2");
	}

	@Test
	public void examScheduleOfAPickedExam()
	{
		CCEExams screen = Robolectric.buildActivity(CCEExams.class).setup().get();
		// Class VI is offered even though TeachingClassNames holds only Class V.
		assertEquals(Arrays.asList("Class V", "Class VI"), choose(screen.findViewById(R.id.auto_class), "Class V"));
		assertEquals(Arrays.asList("A", "B"), choose(screen.findViewById(R.id.auto_section), "A"));
		// Exams are listed in this order, with SA1 after FA1 and FA2.
		assertEquals(Arrays.asList("FA1", "FA2", "SA1", "FA3", "FA4", "SA2"), choose(screen.findViewById(R.id.auto_exam), "SA1"));
		// shownRows returns only the rows that were laid out; rows.get(1) is the second of the
		// three.
		List<View> rows = shownRows(screen);

		assertEquals(3, rows.size());
		assertEquals("Mathematics", text(rows.get(1), R.id.text_sub));
		// Each exam cell shows the date and the start and end time joined by "-".
		assertEquals("23/09/2026 10:00 AM-12:30 PM", text(rows.get(1), R.id.text_exam));
		assertEquals("100", text(rows.get(1), R.id.text_marks));
	}

	@Test
	public void examMarksUpdateSavesTheChangedMarks()
	{
		CCEExamMarksUpdate screen = openExamMarks("A", "FA1", "English");
		List<View> rows = shownRows(screen);
		// The maximum is shown with two decimals.
		assertEquals("Max Marks:20.00", text(screen, R.id.text_max_marks));
		// Existing marks appear as hints with one decimal, not as typed text.
		assertEquals(Arrays.asList("Ravi Kumar 18.0", "Anita Rao 15.0", "Divya Singh 0.0"), namesAndMarks(rows));

		((EditText) rows.get(0).findViewById(R.id.text_marks)).setText("19");
		((EditText) rows.get(2).findViewById(R.id.text_marks)).setText("12");
		screen.findViewById(R.id.button1).performClick();
		// The success text is read from textView1 of the dialog that follows the save.
		assertEquals("Marks Updated Successfully", text(waitForDialog(), R.id.textView1));
		// examMark looks up exam 11, and SubjectID "51" is English here. A typed 19 is stored as
		// "19".
		assertEquals("19", examMark("S1001", "51"));
		// Anita's row was not typed into, and her stored 15 is unchanged.
		assertEquals("15", examMark("S1002", "51"));
		assertEquals("12", examMark("S1004", "51"));

		// A freshly built screen loads the saved marks back as hints.
		assertEquals(Arrays.asList("Ravi Kumar 19.0", "Anita Rao 15.0", "Divya Singh 12.0"),
				namesAndMarks(shownRows(openExamMarks("A", "FA1", "English"))));
	}

	/** The maximum is read again for each subject (it stayed at the first subject's 20). */
	@Test
	public void secondSubjectShowsItsOwnMaximum()
	{
		CCEExamMarksUpdate screen = openExamMarks("A", "FA1", "English");
		// The maximum loads after the subject is picked, so the test waits for English's 20.00.
		waitFor(() -> text(screen, R.id.text_max_marks).equals("Max Marks:20.00"));
		pick(screen.findViewById(R.id.auto_subjects), "Mathematics");
		// After Mathematics is picked, its own maximum of 25.00 replaces English's.
		waitFor(() -> text(screen, R.id.text_max_marks).equals("Max Marks:25.00"));

		List<View> rows = shownRows(screen);
		assertEquals(Arrays.asList("Ravi Kumar 22.0", "Anita Rao 19.5", "Divya Singh 0.0"), namesAndMarks(rows));
		((EditText) rows.get(2).findViewById(R.id.text_marks)).setText("24");
		// 24 is kept because it does not exceed 25; under English's maximum of 20 it would be cut
		// back, as marksAboveTheMaximumAreRefused shows.
		assertEquals("24", text(rows.get(2), R.id.text_marks));
	}

	/** Subjects are those the signed-in teacher teaches, and marks are saved in their name (not "demo_faculty"). */
	@Test
	public void subjectsAndSavedMarksAreTheSignedInTeachers()
	{
		// Section B of Class V holds only Farhan Ali, S1005.
		CCEExamMarksUpdate screen = openExamMarks("B", "FA1", "Mathematics");
		List<View> rows = shownRows(screen);
		assertEquals(Arrays.asList("Farhan Ali 0.0"), namesAndMarks(rows));
		// Only the subjects that T2001 teaches are offered.
		assertEquals(Arrays.asList("English", "Mathematics"), items(screen.findViewById(R.id.auto_subjects)));

		((EditText) rows.get(0).findViewById(R.id.text_marks)).setText("21");
		screen.findViewById(R.id.button1).performClick();
		waitForDialog();
		// lastRequest gives the parameters of the latest updateExamMarks call.
		assertEquals("T2001", m_server.lastRequest("updateExamMarks").get("facultyUserId"));
		// SubjectID "52" is Mathematics in this data.
		assertEquals("T2001", m_server.table("exam_marks").first("ExaminationID", "11", "SubjectID", "52", "UserID", "S1005").get("FacultyUserID"));
	}

	/** A mark typed and then cleared is not sent (the typed one was). */
	@Test
	public void examMarkTypedThenClearedIsNotSaved()
	{
		CCEExamMarksUpdate screen = openExamMarks("A", "FA1", "English");
		List<View> rows = shownRows(screen);
		EditText marks = rows.get(0).findViewById(R.id.text_marks);
		// The mark is typed and then cleared on the same row, so the row ends up empty.
		marks.setText("19");
		marks.setText("");
		((EditText) rows.get(2).findViewById(R.id.text_marks)).setText("12");
		screen.findViewById(R.id.button1).performClick();
		waitForDialog();
		// The cleared row keeps its stored 18.
		assertEquals("18", examMark("S1001", "51"));
		assertEquals("12", examMark("S1004", "51"));
	}

	/** Picking another exam hides the marks shown, so they are not saved under that exam. */
	@Test
	public void anotherExamHidesTheMarksShown()
	{
		CCEExamMarksUpdate screen = openExamMarks("A", "FA1", "English");
		shownRows(screen);
		// Changing the exam after rows are shown must hide them.
		pick(screen.findViewById(R.id.auto_exam), "FA2");
		// The list panel is GONE, so button1 has no rows from FA1 to save under FA2.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_list).getVisibility());
	}

	@Test
	public void marksAboveTheMaximumAreRefused()
	{
		CCEExamMarksUpdate screen = openExamMarks("A", "FA1", "English");
		EditText marks = shownRows(screen).get(1).findViewById(R.id.text_marks);
		// 25 is above English's maximum of 20.
		marks.setText("25");

		// The field is cut back to "2", the text before the digit that took it over 20.
		assertEquals("2", marks.getText().toString());
		assertEquals("Entered marks greater than Max marks", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coScholasticMarksUpdateSavesWhatChanged()
	{
		CoScholasticMarks screen = Robolectric.buildActivity(CoScholasticMarks.class).setup().get();
		choose(screen.findViewById(R.id.auto_class), "Class V");
		choose(screen.findViewById(R.id.auto_section), "A");
		assertEquals(Arrays.asList("Life Skills", "Attitudes and Values", "Co-Curricular Activities"),
				choose(screen.findViewById(R.id.auto_exam), "Life Skills"));
		assertEquals(Arrays.asList("Thinking Skills", "Social Skills", "Emotional Skills"),
				choose(screen.findViewById(R.id.auto_subjects), "Thinking Skills"));
		List<View> rows = shownRows(screen);
		// On this screen text_marks holds the descriptor's name rather than a mark.
		assertEquals("Thinking Skills", text(screen, R.id.text_marks));
		assertEquals(Arrays.asList("Ravi Kumar 4.0", "Anita Rao 3.0", "Divya Singh 0.0"), namesAndMarks(rows));

		((EditText) rows.get(1).findViewById(R.id.text_marks)).setText("2");
		((EditText) rows.get(2).findViewById(R.id.text_marks)).setText("5");
		screen.findViewById(R.id.button1).performClick();
		assertEquals("Co-Scholastic Marks updated successfully", text(waitForDialog(), R.id.textView1));
		// S1001 was not typed into, and the stored 4 stays.
		assertEquals("4", coMark("S1001"));
		assertEquals("2", coMark("S1002"));
		assertEquals("5", coMark("S1004"));
	}

	/** A co-scholastic mark typed and then cleared is not sent (the typed one was). */
	@Test
	public void coScholasticMarkTypedThenClearedIsNotSaved()
	{
		CoScholasticMarks screen = Robolectric.buildActivity(CoScholasticMarks.class).setup().get();
		choose(screen.findViewById(R.id.auto_class), "Class V");
		choose(screen.findViewById(R.id.auto_section), "A");
		choose(screen.findViewById(R.id.auto_exam), "Life Skills");
		choose(screen.findViewById(R.id.auto_subjects), "Thinking Skills");
		List<View> rows = shownRows(screen);
		EditText marks = rows.get(0).findViewById(R.id.text_marks);
		marks.setText("2");
		marks.setText("");
		((EditText) rows.get(2).findViewById(R.id.text_marks)).setText("5");
		screen.findViewById(R.id.button1).performClick();
		waitForDialog();
		// The cleared row keeps 4, while the typed 5 for S1004 is saved.
		assertEquals("4", coMark("S1001"));
		assertEquals("5", coMark("S1004"));
	}

	/** Opens exam marks entry and picks Class V, the section, the exam and the subject. */
	private CCEExamMarksUpdate openExamMarks(String strSection, String strExam, String strSubject)
	{
		// Each picker fills only after the one before it is picked, so the four calls must run in
		// this order.
		CCEExamMarksUpdate screen = Robolectric.buildActivity(CCEExamMarksUpdate.class).setup().get();
		choose(screen.findViewById(R.id.auto_class), "Class V");
		choose(screen.findViewById(R.id.auto_section), strSection);
		choose(screen.findViewById(R.id.auto_exam), strExam);
		choose(screen.findViewById(R.id.auto_subjects), strSubject);
		return screen;
	}

	/** Waits for the picker's list to hold the item, picks it and returns the list. */
	private static List<String> choose(AutoCompleteTextView picker, String strItem)
	{
		// A list is loaded after the previous pick, so both being enabled and holding the item are
		// required before picking.
		waitFor(() -> picker.isEnabled() && items(picker).contains(strItem));
		// The items are read before the pick so the caller sees what was offered.
		List<String> shown = items(picker);
		pick(picker, strItem);
		return shown;
	}

	private static List<String> items(AutoCompleteTextView picker)
	{
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = picker.getAdapter();
		// A picker that has no adapter yet yields an empty list, and no exception is thrown.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	/** Waits for the list under ll_list to show, lays it out and returns its rows. */
	private static List<View> shownRows(Activity screen)
	{
		View panel = screen.findViewById(R.id.ll_list);
		ListView list = screen.findViewById(R.id.listView1);
		waitFor(() -> panel.getVisibility() == View.VISIBLE && list.getAdapter() != null && !list.getAdapter().isEmpty());
		// A ListView creates child rows only when laid out, so it is measured and laid out at
		// exactly 720 by 2000 pixels. Rows beyond that height are not created.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** "Name marks" of each row, the marks being the hint the row shows. */
	private static List<String> namesAndMarks(List<View> rows)
	{
		List<String> shown = new ArrayList<String>();
		for (View row : rows)
		{
			// The marks come from the hint, so these are saved values, not newly typed ones.
			shown.add(text(row, R.id.text_name) + " " + ((EditText) row.findViewById(R.id.text_marks)).getHint());
		}
		return shown;
	}

	private static String text(View row, int nId)
	{
		return ((TextView) row.findViewById(nId)).getText().toString();
	}

	/** Waits for the closing dialog the update opens. */
	private static Dialog waitForDialog()
	{
		// A ProgressDialog can be the latest dialog while saving, so it is passed over until the
		// result dialog shows.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int nId)
	{
		return ((TextView) dialog.findViewById(nId)).getText().toString();
	}

	private String examMark(String strUserId, String strSubjectId)
	{
		// The exam is always 11, the FA1 row that these tests write.
		return m_server.table("exam_marks").first("ExaminationID", "11", "SubjectID", strSubjectId, "UserID", strUserId).get("SecuredMarks");
	}

	private String coMark(String strUserId)
	{
		// The rows are fixed to descriptor 1, class 5 and section 1, the Thinking Skills marks of
		// Class V section A.
		return m_server.table("exam_cosch_marks").first("PartnerDescriptorId", "1", "ClassId", "5", "SectionId", "1", "UserID", strUserId).get("SecuredMarks");
	}
}
