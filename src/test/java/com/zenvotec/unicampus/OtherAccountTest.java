/*
 * Drives the whole other-account path through real activities: SingleLogin's link opens Register,
 * Register's lookup of a mobile number opens LoginOtherAccount, and the account picked there opens
 * Login. pickAccount runs that chain for one account label and returns the Login intent. signIn or
 * tapSignIn then builds Login from that intent, types the user id and password, and taps the
 * button. Each test checks the screen that starts next, the values left in m_settings, or that a
 * key press neither finishes the screen nor starts another one. signIn and tapSignIn are static
 * and package-visible, so other tests in the package can reuse them.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.zenvotec.unicampus.shared.DBHandler;

/**
 * Signing in to another account: Register saves the accounts of a mobile number, LoginOtherAccount
 * picks one, Login signs in with its user id and password (IntiateLogin, then AppStudentLogin
 * with the hashed password, which the stand-in checks).
 */
public class OtherAccountTest extends SignInTest
{
	@Test
	public void adminSignsInToTheDashboardWithTheAdminsTiles()
	{
		// The label is resolved by pickAccount, and the user id and password then go through
		// Login, so both halves of the path run in one call.
		Intent dashboard = signIn(pickAccount("Office Admin (Green Valley School)"), "A3002", "admin@123");
		assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
		Dashboard screen = Robolectric.buildActivity(Dashboard.class, dashboard).setup().get();
		// The tiles fill in after the screen is set up, so the test waits for the first tile
		// before it compares the whole list in order.
		waitFor(() -> DashboardTest.tiles(screen).size() > 0);
		assertEquals(Arrays.asList("Alerts", "Events", "Fee Management", "Communication", "Analytics", "Update student profile", "My Account"),
				DashboardTest.tiles(screen));
	}

	@Test
	public void anotherAccountSignsInWithItsPassword()
	{
		Intent login = pickAccount("Anita Rao (Green Valley School)");
		// Picking the account already stores the school's PartnerID and AcademicYearID, before any
		// user id or password is typed.
		assertEquals("101", m_settings.getAppSetting("PartnerID"));
		assertEquals("7", m_settings.getAppSetting("AcademicYearID"));

		Intent dashboard = signIn(login, "S1002", "anita@123");
		assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
		// A default of -1 tells a missing MODULE extra apart from the expected 0.
		assertEquals(0, dashboard.getIntExtra("MODULE", -1));
		assertEquals("true", m_settings.getAppSetting("IS_LOGIN"));
		// After a successful sign-in the PASSWORD setting is left empty.
		assertEquals("", m_settings.getAppSetting("PASSWORD"));
		// The modules setting key is the user id plus "_MODULES", so for S1002 it is
		// "S1002_MODULES", and it must equal AccessModules from that user's home_profiles row.
		assertEquals(m_server.table("home_profiles").first("UserID", "S1002").get("AccessModules"), m_settings.getAppSetting("S1002_MODULES"));
	}

	@Test
	public void aServerVersionOlderThanTheAppStillSignsIn()
	{
		// Sets VersionNo in school 101's home_schools row to "0.9", which the test name treats as
		// older than the app. The test then asserts that sign-in still reaches Dashboard.
		m_server.table("home_schools").first("PartnerID", "101").put("VersionNo", "0.9");
		Intent dashboard = signIn(pickAccount("Anita Rao (Green Valley School)"), "S1002", "anita@123");
		assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
	}

	@Test
	public void backOnLoginAsksToQuitAndStays()
	{
		Login screen = Robolectric.buildActivity(Login.class).setup().get();
		// A full key press is sent, down and then up, as a real back press would arrive.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.common_alert_quit), waitForAlert());
		// The quit question is showing, but the screen has not started finishing, so it stays
		// until the user answers.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aVolumeKeyLeavesTheAccountPickerOpen()
	{
		LoginOtherAccount accounts = Robolectric.buildActivity(LoginOtherAccount.class).setup().get();
		accounts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		accounts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(accounts.isFinishing());
		// No intent was started either, so the volume key has no effect on navigation.
		assertNull(shadowOf(accounts).getNextStartedActivity());
	}

	/**
	 * From SingleLogin's "sign in another account": Register with the number of the account's
	 * user (all its accounts), then LoginOtherAccount's pick; returns the Login intent it starts.
	 */
	private Intent pickAccount(String strAccount)
	{
		// An empty intent carries no extras.
		SingleLogin single = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		// textView2 is the link to add another account; the next assertion confirms that it opens
		// Register.
		single.findViewById(R.id.textView2).performClick();
		Intent register = shadowOf(single).getNextStartedActivity();
		assertEquals(Register.class.getName(), register.getComponent().getClassName());

		// The user's name is the label up to " (", so "Anita Rao (Green Valley School)" gives
		// "Anita Rao", and the first users row with that name supplies the mobile number. A label
		// without " (" makes indexOf return -1, and substring then throws.
		String strMobile = m_server.table("users").first("Name", strAccount.substring(0, strAccount.indexOf(" ("))).get("Mobile");
		Register add = Robolectric.buildActivity(Register.class, register).setup().get();
		((EditText) add.findViewById(R.id.editText1)).setText(strMobile);
		add.findViewById(R.id.button1).performClick();
		// The Register lookup finishes after the click, so the test waits for the next started
		// intent instead of reading it at once.
		Intent other = waitForStarted(add);
		assertEquals(LoginOtherAccount.class.getName(), other.getComponent().getClassName());
		// Each users row that shares the mobile number must become one organization in the local
		// DBHandler store.
		assertEquals(m_server.table("users").where("Mobile", strMobile).size(), new DBHandler(RuntimeEnvironment.getApplication()).getOrganizations().size());

		LoginOtherAccount accounts = Robolectric.buildActivity(LoginOtherAccount.class, other).setup().get();
		// The spinner entry is chosen by its label, so the label must match the picker's text
		// exactly.
		pick(accounts.findViewById(R.id.spinner), strAccount);
		accounts.findViewById(R.id.button1).performClick();
		Intent login = waitForStarted(accounts);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		return login;
	}

	/** Types the user id and password into Login and taps it; returns the screen it opens. */
	static Intent signIn(Intent login, String strUserId, String strPassword)
	{
		// The intent returned is whatever Login starts after a successful sign-in, for example
		// Dashboard.
		return waitForStarted(tapSignIn(login, strUserId, strPassword));
	}

	static Login tapSignIn(Intent login, String strUserId, String strPassword)
	{
		// Login is built with the intent from pickAccount, so it receives the account that was
		// picked.
		Login screen = Robolectric.buildActivity(Login.class, login).setup().get();
		((EditText) screen.findViewById(R.id.editText1)).setText(strUserId);
		((EditText) screen.findViewById(R.id.editText2)).setText(strPassword);
		screen.findViewById(R.id.button1).performClick();
		// The screen itself is returned so that a caller can check an alert when no activity
		// starts.
		return screen;
	}
}
