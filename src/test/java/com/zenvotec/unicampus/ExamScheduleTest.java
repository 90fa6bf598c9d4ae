/*
 * Robolectric tests of the exam screens, opened as the student: CCESchedule for a CBSE board and
 * Schedule for the board set to STATE. Each test picks an exam or term from a list and then waits
 * for the schedule or marks rows to appear. items reads an adapter's entries as strings, children
 * lists a layout's child views, and lines joins chosen text cells of each row, so one check can
 * compare whole rows. FA1_PAPERS is shared because both screens must show the same FA1 papers.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exams: CCESchedule (board CBSE) with the exams of the class, an exam's schedule, the basic marks
 * report and the term report; Schedule (other boards) with the exams and an exam's schedule.
 */
public class ExamScheduleTest extends StudentScreenTest
{
	/**
	 * Each entry is date, time and subject, in the form lines builds from three cells.
	 */
	static final List<String> FA1_PAPERS = List.of("13/07/2026 | 09:30 AM to 10:30 AM | English",
			"14/07/2026 | 09:30 AM to 10:30 AM | Mathematics", "15/07/2026 | 09:30 AM to 10:30 AM | Science");

	@Test
	public void cceExamsAndTheScheduleOfAPickedExam()
	{
		CCESchedule screen = opened();
		AutoCompleteTextView exams = screen.findViewById(R.id.spinner_schedule);
		// The exams of the class are listed in the order the server gives them.
		assertEquals(List.of("FA1", "FA2", "SA1", "FA3", "FA4", "SA2"), items(exams.getAdapter()));
		pick(exams, "FA1");
		ListView list = screen.findViewById(R.id.schedule_listview);
		// The schedule list stays hidden until an exam is picked and its papers have loaded.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(FA1_PAPERS, lines(rows(list), 3));
	}

	@Test
	public void basicMarksReportOfAPickedExam()
	{
		CCESchedule screen = opened();
		// This header switches the screen to its marks section.
		screen.findViewById(R.id.ll_mheader).performClick();
		pick(screen.findViewById(R.id.spinner_marks), "FA1");
		LinearLayout marks = screen.findViewById(R.id.marks_listview);
		waitFor(() -> marks.getChildCount() == 3);
		assertEquals(List.of("English | 20 | 18 | A2", "Mathematics | 25 | 22 | A2", "Science | 20 | 17 | A2"), lines(children(marks), 4));
		// The report request sends the picked exam's id as "examslist".
		assertEquals("11", m_server.lastRequest("BasicProgressReportData").get("examslist"));
	}

	@Test
	public void termReportOfAPickedTerm()
	{
		CCESchedule screen = opened();
		screen.findViewById(R.id.ll_mheader).performClick();
		// radio1 switches the marks section from exam reports to term reports.
		screen.findViewById(R.id.radio1).performClick();
		pick(screen.findViewById(R.id.spinner_marks), "Term 1");
		LinearLayout marks = screen.findViewById(R.id.marks_listview);
		waitFor(() -> marks.getChildCount() == 3);
		assertEquals("FA1 | FA2 | SA1 | Total (FA1+FA2+SA1)", cells(screen.findViewById(R.id.ll_marks), R.id.text_lmax, R.id.text_lact,
				R.id.text_lgrade, R.id.text_lgpa));
		// "--" marks a missing score, and the total adds the scores that exist: for example, 18 +
		// 16 + 68 gives 102, 22 + 24 gives 46, and the lone 17 stays 17.
		assertEquals(List.of("English | 18 | 16 | 68 | 102", "Mathematics | 22 | 24 | -- | 46", "Science | 17 | -- | -- | 17"),
				lines(children(marks), 5));
	}

	@Test
	public void examWithATermIdThatIsNoNumberIsStillListed()
	{
		// A term id stored as the text "null" must not drop the exam: all six are still listed.
		m_server.table("exams").first("ExaminationID", "16").put("CCETermID", "null");
		CCESchedule screen = opened();
		assertEquals(6, items(((AutoCompleteTextView) screen.findViewById(R.id.spinner_schedule)).getAdapter()).size());
	}

	@Test
	public void otherBoardsScheduleOfAPickedExam()
	{
		// Any other board value leads to Schedule, whose spinner shows a prompt before the exams.
		settings("BOARD_TYPE", "STATE");
		Schedule screen = start(Schedule.class);
		Spinner exams = screen.findViewById(R.id.spinner_exam);
		waitFor(() -> exams.getAdapter().getCount() > 1);
		assertEquals(List.of(screen.getString(R.string.txt_select_exam), "FA1", "FA2", "SA1", "FA3", "FA4", "SA2"), items(exams.getAdapter()));
		// Position 1 is the first exam after the prompt, which is FA1.
		exams.setSelection(1);
		ListView list = screen.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(FA1_PAPERS, lines(rows(list), 3));
	}

	/** CCESchedule started from the Examination tile, once both its exam and term lists are in. */
	CCESchedule opened()
	{
		CCESchedule screen = start(CCESchedule.class);
		// The term list is the one this helper waits on before the screen is used.
		waitFor(() -> screen.m_lstTermsValues.size() > 0);
		return screen;
	}

	static List<String> items(Adapter adapter)
	{
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// String.valueOf turns each item into text, so a null item would read as "null".
			items.add(String.valueOf(adapter.getItem(i)));
		}
		return items;
	}

	static List<View> children(LinearLayout layout)
	{
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			children.add(layout.getChildAt(i));
		}
		return children;
	}

	/** Each row's textView1 to textView<n>. */
	static List<String> lines(List<View> rows, int nCells)
	{
		// nCells takes the first ids from this list; the callers use 3 to 5.
		int[] ids = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		List<String> lines = new ArrayList<String>();
		for (View row : rows)
		{
			lines.add(cells(row, Arrays.copyOf(ids, nCells)));
		}
		return lines;
	}
}
