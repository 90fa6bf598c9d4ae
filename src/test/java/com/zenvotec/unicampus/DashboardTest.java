/*
 * Robolectric tests of the signed-in Dashboard, run against the server tables in m_server and the
 * settings in m_settings that the base class provides. Each test first writes the settings a
 * sign-in would leave, then builds the activity and waits for its asynchronous start-up chain
 * before it reads anything. The helpers read the tags of the item views of the tile grid and the
 * drawer list, click items by label, and then idle the main looper so that posted work has run.
 * Tests find the screen a tap opened through the next intent the shadow of the activity recorded.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Dashboard signed in: the start-up chain (device id, profile, business rules), the tiles of each
 * role online and offline, and the drawer with its rows and Logout.
 */
public class DashboardTest extends StandInTest
{
	@Test
	public void startUpChainRegistersTheDeviceThenLoadsProfileAndRules()
	{
		// signIn only writes settings, so the dashboard built afterwards starts from them, as it
		// would after a real sign-in.
		signIn("S1001", "0", "STUDENT", "9000000001");
		// The route is Transport's: moving the student to another route shows in the profile.
		m_server.table("transport_students").first("UserID", "S1001").put("RouteId", "2");
		Dashboard dashboard = startDashboard();

		// The registration id is kept in the "RegisterGCM" preferences, and the home_devices row
		// below proves that start-up sent it to the server with the user.
		String strRegId = dashboard.getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE).getString("REG_ID", "");
		assertTrue(strRegId.startsWith("device-"));
		assertNotNull(m_server.table("home_devices").first("UserID", "S1001", "DeviceId", strRegId));
		// Whitespace runs are collapsed to one space, so line breaks in the greeting's layout do
		// not affect the match.
		assertEquals("Welcome Ravi Kumar", text(dashboard, R.id.tv_hi).replaceAll("\\s+", " "));
		// stored joins the values in argument order, so "5|1|ADM1001|CBSE|2" reads as ClassId 5,
		// SectionId 1 and so on, ending with the changed route.
		assertEquals("5|1|ADM1001|CBSE|2", stored("ClassId", "SectionId", "AdmissionNo", "BOARD_TYPE", "RouteID"));
		// These three settings are saved from the business rules, the last request in the chain.
		assertEquals("false|30|30", stored("HOURLY_ATTENADANCE", "FineDays", "Fee_Daysrestriction"));
		assertEquals(Arrays.asList("Alerts", "Home Work", "Fee Details", "Events", "Attendance", "Time Table", "Examination", "Feed Back",
				"My Account", "Notices"), tiles(dashboard));
		// No Play Store here: the update check finds nothing, and the dashboard stays.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertFalse(dashboard.isFinishing());
	}

	@Test
	public void eachRoleSeesTheTilesOfItsModulesAndATapOpensTheScreen()
	{
		// A user before on this device had children: the Switch tile is not inherited.
		settings("HAS_CHILDREN", "TRUE");
		signIn("S1001", "0", "STUDENT", "9000000001");
		assertTap(startDashboard(), Arrays.asList("Alerts", "Home Work", "Fee Details", "Events", "Attendance", "Time Table", "Examination",
				"Feed Back", "My Account", "Notices"), "Examination", CCESchedule.class);

		// Signing in again overwrites the same keys; startDashboard counts requests first, so the
		// earlier dashboard's requests cannot end this wait.
		signIn("T2001", "6", "STAFF", "9000000003");
		Dashboard teacher = startDashboard();
		// A teacher's sections are stored comma-joined, here sections 1 and 2 of class 5.
		assertEquals("5|1,2|Class V", stored("TeachingClassIds", "teachingsections", "TeachingClassNames"));
		assertTap(teacher, Arrays.asList("Alerts", "Events", "Student Attendance", "Home Work", "Update student profile", "Notices", "Apply Leave"),
				"Student Attendance", AttendanceModule.class);

		signIn("P3001", "11", "USER_PARTNER", "9000000004");
		// signIn does not write ismainbranch, so it is set afterwards for this role.
		settings("ismainbranch", "0");
		assertTap(startDashboard(), Arrays.asList("Alerts", "Analytics", "Events", "My Account", "My Institute", "Fee Management"),
				"My Institute", MyInstitute.class);

		signIn("A3002", "1", "ADMIN", "9000000005");
		assertTap(startDashboard(), Arrays.asList("Alerts", "Events", "Fee Management", "Communication", "Analytics", "Update student profile",
				"My Account"), "Communication", Communication.class);
	}

	@Test
	public void teachersNoticesAreThoseOfTheClassesTaught()
	{
		signIn("T2001", "6", "STAFF", "9000000003");
		Dashboard dashboard = startDashboard();
		tap((GridView) dashboard.findViewById(R.id.gridView1), "Notices");
		// Notices is started for a result, so its intent comes from the for-result queue; building
		// NoticeActivity from that intent carries the MODULE extra.
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
		// The list is still empty when setup returns, so the test waits for it to fill.
		waitFor(() -> !notices.m_lstNotices.isEmpty());
		// Both sections of Class V; Class VI's science fair is not the teacher's.
		assertEquals(Arrays.asList("Parent-teacher meeting on 19 Dec", "Winter break from 24 Dec to 1 Jan"),
				notices.m_lstNotices.stream().map(notice -> notice.get("Title")).collect(Collectors.toList()));
	}

	@Test
	public void offlineTheTilesComeFromTheStoredModulesAlone()
	{
		signIn("S1001", "0", "STUDENT", "9000000001");
		// The stored modules are separated by ":", and the space after it is not kept, so this
		// gives the tiles "Alerts" and "Time Table".
		settings("S1001_MODULES", "Alerts: Time Table");
		// Removing the active network makes the device look offline.
		offline();
		// startDashboard cannot be used here, because it waits for a GetIECONBusinessRules request
		// that is never sent offline.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		waitFor(() -> tiles(dashboard).size() > 0);

		// "My Account" and "Notices" follow the stored modules even though they are not stored.
		assertEquals(Arrays.asList("Alerts", "Time Table", "My Account", "Notices"), tiles(dashboard));
		assertEquals(Arrays.asList("Alerts", "Time Table", "My Account", "Notices", "Logout"), rows(dashboard));
		// An empty request log shows that offline start-up made no server call at all.
		assertTrue(m_server.requests().isEmpty());
	}

	@Test
	public void drawerOpensFromMenuAndClosesFromHome()
	{
		signIn("S1001", "0", "STUDENT", "9000000001");
		Dashboard dashboard = startDashboard();
		dashboard.findViewById(R.id.menu).performClick();
		assertTrue(dashboard.mDrawerGarment.isDrawerOpened());
		dashboard.findViewById(R.id.home).performClick();
		assertFalse(dashboard.mDrawerGarment.isDrawerOpened());
	}

	@Test
	public void everyDrawerRowOfEachRoleOpensItsScreen()
	{
		// Offline, start-up loads no profile or rules, so the settings that those would leave are
		// written in advance.
		settings("BOARD_TYPE", "CBSE", "HOURLY_ATTENADANCE", "false", "ismainbranch", "0");
		offline();
		// For the student, 8 stored modules give 10 rows: "My Account" adds Profile and "Notices"
		// adds NoticeActivity.
		assertRows("S1001", "0", "Alerts:Home Work:Fee Details:Events:Attendance:Time Table:Examination:Feed Back", Messages.class, HomeWork.class,
				FeeDetails.class, Events.class, Attendance1.class, TimeTable.class, CCESchedule.class, Feedback.class, Profile.class,
				NoticeActivity.class);
		// For the teacher, 3 stored modules give 7 rows, so this role adds four screens of its own
		// after them.
		assertRows("T2001", "6", "Alerts:Events:Attendance", Messages.class, Events.class, AttendanceModule.class, StaffHomework.class,
				Profile.class, NoticeActivity.class, ApplyLeaveActivity.class);
		assertRows("P3001", "11", "Alerts", Messages.class, Analytics.class, Events.class, Profile.class, MyInstitute.class, FeeModule.class);
		// For the admin, 7 stored modules give exactly 7 rows, with nothing added.
		assertRows("A3002", "1", "Alerts:Events:Fee Management:Communication:Analytics:Update student profile:My Account", Messages.class,
				Events.class, FeeModule.class, Communication.class, Analytics.class, StudentPhotoUploading.class, Profile.class);
	}

	@Test
	public void logoutAsksThenReturnsToSingleLoginSignedOut()
	{
		signIn("S1001", "0", "STUDENT", "9000000001");
		Dashboard dashboard = startDashboard();
		dashboard.findViewById(R.id.menu).performClick();
		tapRow(dashboard, "Logout");

		// The logout question is on screen, and the drawer has already closed behind it.
		assertEquals(dashboard.getString(R.string.common_alert_logout), waitForAlert());
		assertFalse(dashboard.mDrawerGarment.isDrawerOpened());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper is idled before the settings and the
		// finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// signIn wrote "true", so the value "false" proves the logout ran.
		assertEquals("false", m_settings.getAppSetting("IS_LOGIN"));
		assertTrue(dashboard.isFinishing());
		assertEquals(SingleLogin.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToExitAndTheDashboardStays()
	{
		signIn("S1001", "0", "STUDENT", "9000000001");
		Dashboard dashboard = startDashboard();
		// A full press is dispatched, first down and then up.
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The exit question uses a custom layout, so its text is read from textView1 of the latest
		// dialog.
		TextView exit = ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
		assertTrue(exit.isShown());
		assertEquals(dashboard.getString(R.string.common_alert_exit), exit.getText().toString());
		// The dashboard does not finish until the question is answered.
		assertFalse(dashboard.isFinishing());
	}

	/** The settings SingleLogin leaves after a sign-in with the mobile number's OTP. */
	void signIn(String strUserId, String strModule, String strUserType, String strMobile)
	{
		// settings takes alternating keys and values; "connectmode" is set to online here, while
		// the offline tests also cut the network.
		settings("USERNAME", strUserId, "PartnerID", "101", "AcademicYearID", "7", "MODULE", strModule, "IS_LOGIN", "true",
				"USER_TYPE", strUserType, "MOBILE_NO", strMobile, "connectmode", "online", "FromDate", "01 Jun 2026", "ToDate", "31 May 2027");
	}

	/** Starts the dashboard and waits for the end of its start-up chain (the IECON rules) and its tiles. */
	Dashboard startDashboard()
	{
		// Only requests made after this count can end the wait, which keeps an earlier dashboard's
		// requests from ending it.
		int nRules = m_server.requests().size();
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		// Start-up is over when the newest request is GetIECONBusinessRules, its
		// Fee_Daysrestriction setting has been saved, and the grid has tiles.
		waitFor(() -> m_server.requests().size() > nRules && m_server.requests().get(m_server.requests().size() - 1).m_strEndpoint.equals("GetIECONBusinessRules")
				&& !m_settings.getAppSetting("Fee_Daysrestriction").isEmpty() && tiles(dashboard).size() > 0);
		return dashboard;
	}

	String stored(String... names)
	{
		// Collects the settings in argument order and joins them with "|"; for example, values 5
		// and 1 give "5|1".
		List<String> values = new ArrayList<String>();
		for (String strName : names)
		{
			values.add(m_settings.getAppSetting(strName));
		}
		return String.join("|", values);
	}

	static void offline()
	{
		// A null active network makes the device look offline to code that asks
		// ConnectivityManager.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	static List<String> tiles(Dashboard dashboard)
	{
		// gridView1 holds the tiles and list1 holds the drawer rows.
		return tags(dashboard.findViewById(R.id.gridView1));
	}

	static List<String> rows(Dashboard dashboard)
	{
		return tags(dashboard.findViewById(R.id.list1));
	}

	/** The tag of every item view, as the click handlers read it. */
	static List<String> tags(AdapterView<?> view)
	{
		List<String> tags = new ArrayList<String>();
		// With no adapter yet the list is empty rather than an error, so waits can poll before the
		// grid is filled.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh view; the cast requires the tag
			// to be a String.
			tags.add((String) view.getAdapter().getView(i, null, view).getTag());
		}
		return tags;
	}

	static void tap(AdapterView<?> view, String strLabel)
	{
		// The label must be among the tags, because indexOf gives -1 otherwise; the position is
		// passed as the id too.
		int nPosition = tags(view).indexOf(strLabel);
		view.performItemClick(view.getAdapter().getView(nPosition, null, view), nPosition, nPosition);
		// Idling runs the click's posted work before the caller looks at the next started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapRow(Dashboard dashboard, String strLabel)
	{
		tap((ListView) dashboard.findViewById(R.id.list1), strLabel);
	}

	static void assertTap(Dashboard dashboard, List<String> tiles, String strTile, Class<?> screen)
	{
		assertEquals(tiles, tiles(dashboard));
		tap((GridView) dashboard.findViewById(R.id.gridView1), strTile);
		Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The opened screen must receive the dashboard's own nModule as its MODULE extra.
		assertEquals(dashboard.nModule, intent.getIntExtra("MODULE", -1));
	}

	/** An offline dashboard of the user with the stored modules: each row but Logout opens its screen. */
	void assertRows(String strUserId, String strModule, String strModules, Class<?>... screens)
	{
		// Drawer rows do not depend on the user type or mobile number, so both are left empty.
		signIn(strUserId, strModule, "", "");
		settings(strUserId + "_MODULES", strModules);
		// The caller has already cut the network, so start-up reads the stored modules alone.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		List<String> rows = rows(dashboard);
		assertEquals("Logout", rows.get(rows.size() - 1));
		// Each screen class matches one row, in the same order; Logout is the extra row.
		assertEquals(screens.length, rows.size() - 1);
		for (int i = 0; i < screens.length; i++)
		{
			tapRow(dashboard, rows.get(i));
			Intent intent = shadowOf(dashboard).getNextStartedActivity();
			// The row label names the failing row; a null intent compares as null rather than
			// throwing.
			assertEquals(rows.get(i), screens[i].getName(), intent == null ? null : intent.getComponent().getClassName());
		}
	}
}
