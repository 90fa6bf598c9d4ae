/*
 * Robolectric tests of the screens that the dashboard tiles and drawer rows open, each built
 * directly with the role's MODULE extra rather than through a tap. signIn fills the settings from
 * the user's row in the server's users table, and the tests edit or insert server rows before a
 * screen is opened, so that screen loads them. The screens load asynchronously, so each test waits
 * for a list or a text before it reads it. rows turns each item of listView1 into "key=value", and
 * pickDate drives the date picker and returns the date the field shows.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The screens the dashboard and the drawer open that the first commit names but does not hold:
 * My Account, Switch, the teacher's homework, Apply Leave, Transport, Analytics, My Institute.
 */
public class DrawerScreensTest extends StandInTest
{
	@Test
	public void profileShowsTheSignedInUsersAccount()
	{
		// Profile reads the account of the user that signIn stored.
		signIn("S1001", "0");
		Profile profile = open(Profile.class);
		waitFor(() -> rows(profile).size() > 0);
		assertEquals(Arrays.asList("Name=Ravi Kumar", "Admission No=ADM1001", "Class Name=Class V", "Section=A", "Institution=Green Valley School",
				"Institution Address=12 Lake Road, Hyderabad", "Academic Year=2026-2027"), rows(profile));
	}

	@Test
	public void aChildPickedFromTheListBecomesTheUserAndTheDashboardReloads()
	{
		// Anita and Arjun share their parent's number: each one's profile lists both in Table3.
		signIn("S1002", "0");
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		waitFor(() -> DashboardTest.tiles(dashboard).contains("Switch"));
		DashboardTest.tap((GridView) dashboard.findViewById(R.id.gridView1), "Switch");
		Intent switchScreen = shadowOf(dashboard).getNextStartedActivity();
		// The Switch screen receives the children's names, in order, in the "userlist" extra.
		assertEquals(Arrays.asList("Anita Rao", "Arjun Rao"), switchScreen.getStringArrayListExtra("userlist"));

		SwitchingActivity switching = Robolectric.buildActivity(SwitchingActivity.class, switchScreen).setup().get();
		ListView accounts = switching.findViewById(R.id.listView1);
		// The child is picked by their index in the extra, and that index is also the position in
		// the list.
		int nArjun = switchScreen.getStringArrayListExtra("userlist").indexOf("Arjun Rao");
		accounts.performItemClick(accounts.getAdapter().getView(nArjun, null, accounts), nArjun, nArjun);
		// The click changes USERNAME at once, with no looper idle, before the reload intent is
		// read.
		assertEquals("S1003", m_settings.getAppSetting("USERNAME"));
		Intent reload = shadowOf(switching).getNextStartedActivity();
		assertEquals(Dashboard.class.getName(), reload.getComponent().getClassName());

		Dashboard arjun = Robolectric.buildActivity(Dashboard.class, reload).setup().get();
		// The wait is for ClassId to change to the new child's class, since the stored value
		// before that is the first child's.
		waitFor(() -> m_settings.getAppSetting("ClassId").equals("6") && DashboardTest.tiles(arjun).size() > 0);
		assertEquals("Welcome Arjun Rao", text(arjun, R.id.tv_hi).replaceAll("\\s+", " "));
		assertEquals("3", m_settings.getAppSetting("SectionId"));
		assertEquals("ADM1003", m_settings.getAppSetting("AdmissionNo"));
	}

	@Test
	public void staffHomeworkListsTheHomeworkOfEveryClassTheTeacherTeaches()
	{
		signIn("T2001", "6");
		// No dashboard start-up runs here, so the teaching classes are written directly: class 5
		// with sections 1 and 2.
		settings("TeachingClassNames", "Class V", "TeachingClassIds", "5", "teachingsections", "1,2");
		StaffHomework homework = open(StaffHomework.class);
		ListView list = homework.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() > 0);

		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each adapter item is a map, and its "Title" entry is what the check reads.
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("Title").toString());
		}
		// Both sections of Class V, homework only: no notices, nothing of Class VI.
		assertEquals(Arrays.asList("Map of rivers", "Draw a plant cell", "Essay: My school", "Fractions: exercise 3.2", "Read chapter 4"), titles);
	}

	@Test
	public void appliedLeaveIsStoredAndItsStatusShown()
	{
		signIn("T2001", "6");
		ApplyLeaveActivity leave = open(ApplyLeaveActivity.class);
		Calendar day = Calendar.getInstance();
		// The leave runs from tomorrow to three days after today, because the second add is 2 more
		// days on top of the first.
		day.add(Calendar.DAY_OF_MONTH, 1);
		String strFrom = pickDate(leave, R.id.tv_from_date, day);
		day.add(Calendar.DAY_OF_MONTH, 2);
		String strTo = pickDate(leave, R.id.tv_to_date, day);
		// A comma in the reason survives the "{k=v, ...}" parameter text.
		((EditText) leave.findViewById(R.id.et_reason)).setText("Fever, doctor's rest");
		leave.findViewById(R.id.btn_submit).performClick();

		assertEquals("Leave applied successfully", waitForAlert());
		// The saved row is found by user and school, and its AcademicYearID of 7 comes from the
		// settings.
		Map<String, String> stored = m_server.table("home_leaves").first("UserID", "T2001", "PartnerID", "101");
		assertEquals(strFrom + "|" + strTo + "|Fever, doctor's rest|Pending|7",
				String.join("|", stored.get("FromDate"), stored.get("ToDate"), stored.get("Reason"), stored.get("Status"), stored.get("AcademicYearID")));
		// After a successful submit the form is cleared, so the from-date field is empty again.
		assertEquals("", text(leave, R.id.tv_from_date));
	}

	@Test
	public void trackingShowsTheLastStopReportedForTheStudentsRoute()
	{
		signIn("S1001", "0");
		// As the profile leaves it: the student's route from Transport's transport_students.
		settings("RouteID", m_server.table("transport_students").first("UserID", "S1001").get("RouteId"));
		TrackingActivity empty = open(TrackingActivity.class);
		// With no reports yet, the screen shows the empty-route message.
		waitFor(() -> text(empty, R.id.tv_status).equals("No stop has been reported for your route yet."));

		// Reports as the bus's worker leaves them (BusStopServiceTest has the app send one).
		for (String[] report : new String[][] {{"1", "1", "12"}, {"2", "2", "23"}})
		{
			m_server.table("route_reports").insert("ReportId", report[0], "PartnerID", "101", "AcademicYearID", "7", "RouteId", report[1],
					"LocationId", report[2], "ReportedAt", "01/06/2026 08:10:00");
		}
		// A new screen is opened, because the first one loaded before the reports existed.
		TrackingActivity tracking = open(TrackingActivity.class);
		waitFor(() -> rows(tracking).size() > 0);
		assertEquals("Route 1", text(tracking, R.id.tv_status));
		assertEquals("Last stop=Hitech City", rows(tracking).get(0));
	}

	@Test
	public void analyticsShowsTheSchoolsCounts()
	{
		signIn("P3001", "11");
		Analytics analytics = open(Analytics.class);
		waitFor(() -> rows(analytics).size() > 0);
		assertEquals(Arrays.asList("Users in the school=8", "StudentCount=5", "StaffCount=3"), rows(analytics));
	}

	@Test
	public void myInstituteListsTheSchoolsOfTheSignedInNumber()
	{
		signIn("P3001", "11");
		MyInstitute institutes = open(MyInstitute.class);
		waitFor(() -> rows(institutes).size() > 0);
		assertEquals(Arrays.asList("Green Valley School=Suresh Reddy (Green Valley School)", "Green Valley College=Suresh Reddy (Green Valley College)"),
				rows(institutes));
	}

	/** The settings SingleLogin and the dashboard's profile leave for a user of school 101. */
	void signIn(String strUserId, String strModule)
	{
		// The user must exist in the users table, because the row supplies the stored UserType and
		// Mobile.
		Map<String, String> user = m_server.table("users").first("UserID", strUserId);
		settings("USERNAME", strUserId, "PartnerID", "101", "AcademicYearID", "7", "MODULE", strModule, "IS_LOGIN", "true",
				"USER_TYPE", user.get("UserType"), "MOBILE_NO", user.get("Mobile"), "FromDate", "01 Jun 2026", "ToDate", "31 May 2027");
	}

	/** Opens the screen as the dashboard does, with the role in MODULE. */
	<T extends Activity> T open(Class<T> screen)
	{
		// MODULE must already hold a number, so signIn has to run first or parseInt fails.
		Intent intent = new Intent().putExtra("MODULE", Integer.parseInt(m_settings.getAppSetting("MODULE")));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** "key=value" of each profile_row of the screen's listView1. */
	static List<String> rows(Activity activity)
	{
		List<String> rows = new ArrayList<String>();
		ListView list = activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// A fresh item view is built for each row, and its tv_key and tv_value texts are
			// joined with "=".
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_key)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_value)).getText());
		}
		return rows;
	}

	/** Taps the date field, sets the day in the picker and confirms; returns the date as shown. */
	static String pickDate(Activity activity, int nField, Calendar day)
	{
		// A click on the field opens the picker, which is then taken as the latest dialog.
		activity.findViewById(nField).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, which is the same form DatePickerDialog.updateDate takes.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the field update from the confirmed date before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String strShown = text(activity, nField);
		// The field must show the picked day in dd/MM/yyyy form.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()), strShown);
		return strShown;
	}
}
