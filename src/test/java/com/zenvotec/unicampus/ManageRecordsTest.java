/*
 * Robolectric tests of the admin's records screens against the test server m_server, signed in as
 * admin before each test. open starts a screen with the drawer's MODULE 1 extra and lets its
 * start-up work settle. pick and settle drive the class and section pickers, whose section choices
 * load only after a class is picked. rows reads the result rows out of the ll_history layout,
 * column reads one TextView from each, and details taps a row and reads back its popup.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin's records screens, each opened as the drawer (ClickItemListener) opens it: student
 * details of a class and section, staff details, leave approval and enquiries.
 */
public class ManageRecordsTest extends ToolsTest
{
	@Before
	public void admin()
	{
		signInAsAdmin();
	}

	@Test
	public void studentsOfAClassSectionAndARowsDetails()
	{
		ManageStudentDetailsActivity screen = open(ManageStudentDetailsActivity.class);
		assertEquals("Student Details", text(screen, R.id.title));
		// Settling between the two picks lets the chosen class's sections load before one is
		// picked from them.
		pick(screen.findViewById(R.id.auto_select_class), "Class V");
		settle();
		pick(screen.findViewById(R.id.auto_select_section), "A");
		screen.findViewById(R.id.btn_submit).performClick();
		// The second settle lets the submit's student list arrive and be laid out as rows.
		settle();
		List<View> rows = rows(screen);
		assertEquals(List.of("Ravi Kumar", "Anita Rao", "Divya Singh"), column(rows, R.id.taskid));
		// The row's title view holds the student's phone number, not a name.
		assertEquals("9000000001", ((TextView) rows.get(0).findViewById(R.id.title)).getText().toString());

		// Each details call taps the row again and reads the newest popup, so the two calls here
		// open two popups.
		assertEquals("Student Details", details(rows.get(2)).get(0));
		assertTrue(details(rows.get(2)).contains("AdmissionNo: ADM1004"));
	}

	/** A section picked under one class is not sent with another class. */
	@Test
	public void anotherClassNeedsItsOwnSection()
	{
		ManageStudentDetailsActivity screen = open(ManageStudentDetailsActivity.class);
		pick(screen.findViewById(R.id.auto_select_class), "Class V");
		settle();
		pick(screen.findViewById(R.id.auto_select_section), "B");
		// Picking Class VI after section B drops that section, so the submit is refused before any
		// request goes out; lastRequest gives null for a call never made.
		pick(screen.findViewById(R.id.auto_select_class), "Class VI");
		settle();
		screen.findViewById(R.id.btn_submit).performClick();
		settle();
		assertEquals("Please Select Class & Section", ShadowToast.getTextOfLatestToast());
		assertNull(m_server.lastRequest("GetStudentsForMobileApp"));
	}

	/** The student screen's drawer opens the staff list; a row shows its details. */
	@Test
	public void staffListFromTheStudentScreensDrawer()
	{
		ManageStudentDetailsActivity students = open(ManageStudentDetailsActivity.class);
		ListView drawer = students.findViewById(R.id.list1);
		// Drawer entries are found by tag, not by position. If none is tagged Staff Details,
		// nothing is started and the next lines fail.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
		{
			View row = drawer.getAdapter().getView(i, null, drawer);
			if ("Staff Details".equals(row.getTag()))
			{
				// The row's position doubles as its id.
				drawer.performItemClick(row, i, i);
			}
		}
		Intent opened = shadowOf(students).getNextStartedActivity();
		assertEquals(ManageStaffDetailsActivity.class.getName(), opened.getComponent().getClassName());

		// The staff screen is built from the very intent the drawer started, so it gets the
		// drawer's extras.
		ManageStaffDetailsActivity staff = Robolectric.buildActivity(ManageStaffDetailsActivity.class, opened).setup().get();
		settle();
		assertEquals("Staff Details", text(staff, R.id.title));
		List<View> rows = rows(staff);
		assertEquals(List.of("T2001", "T2002", "A3002"), column(rows, R.id.taskid));
		assertEquals(List.of("Teacher", "Teacher", "Admin"), column(rows, R.id.type));
		List<String> details = details(rows.get(1));
		assertEquals("Staff Details", details.get(0));
		assertTrue(details.contains("Name: Kiran Das"));
	}

	@Test
	public void staffScreenOffersTheClassesAndTheirSections()
	{
		ManageStaffDetailsActivity staff = open(ManageStaffDetailsActivity.class);
		pick(staff.findViewById(R.id.auto_select_class), "Class V");
		settle();
		pick(staff.findViewById(R.id.auto_select_section), "B");
		staff.findViewById(R.id.btn_submit).performClick();
		assertEquals("Sucess", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leaveApprovalAsksForDetails()
	{
		LeaveApproval screen = open(LeaveApproval.class);
		assertEquals("Leave Approval", text(screen, R.id.title));
		// Submitting with nothing filled in is refused with a toast.
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please Fill Details", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enquiryButtonsNameThemselves()
	{
		ViewEnquiries screen = open(ViewEnquiries.class);
		assertEquals("View Enquiries", text(screen, R.id.title));
		List<String> toasts = new ArrayList<String>();
		// Each button's toast is read right after its own click, so the list keeps the buttons'
		// order.
		for (int nButton : new int[] { R.id.btn_enquiry, R.id.btn_application, R.id.btn_admission })
		{
			screen.findViewById(nButton).performClick();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		assertEquals(List.of("Enquiry", "Application", "Admission"), toasts);
	}

	/** Starts the screen with the intent the drawer gives it. */
	<T extends Activity> T open(Class<T> screen)
	{
		// MODULE 1 and FLAG_ACTIVITY_NEW_TASK match what the drawer puts on the intent.
		Intent intent = new Intent().putExtra("MODULE", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// settle lets whatever the screen starts on creation finish before the test touches it.
		settle();
		return activity;
	}

	/** The list's rows under its header. */
	static List<View> rows(Activity screen)
	{
		LinearLayout history = screen.findViewById(R.id.ll_history);
		List<View> rows = new ArrayList<View>();
		// Index 0 is the header, so counting starts at 1; a layout holding only the header gives
		// an empty list.
		for (int i = 1; i < history.getChildCount(); i++)
		{
			rows.add(history.getChildAt(i));
		}
		return rows;
	}

	static List<String> column(List<View> rows, int nId)
	{
		List<String> values = new ArrayList<String>();
		for (View row : rows)
		{
			// Every row must hold a TextView with id nId; its text is read as shown.
			values.add(((TextView) row.findViewById(nId)).getText().toString());
		}
		return values;
	}

	/** Taps a row: the popup's title, then its "key: value" lines. */
	static List<String> details(View row)
	{
		row.performClick();
		// Idling the main looper lets the tap's popup be shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		List<String> lines = new ArrayList<String>();
		// The first line is the popup's title, taken from R.id.tv.
		lines.add(((TextView) popup.findViewById(R.id.tv)).getText().toString());
		LinearLayout list = popup.findViewById(R.id.ll_list);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View line = list.getChildAt(i);
			// Each ll_list child gives one line: its tv_key text followed directly by its tv_value
			// text.
			lines.add(((TextView) line.findViewById(R.id.tv_key)).getText() + "" + ((TextView) line.findViewById(R.id.tv_value)).getText());
		}
		return lines;
	}
}
