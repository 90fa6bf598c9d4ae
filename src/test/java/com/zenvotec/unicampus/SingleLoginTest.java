/*
 * Covers SingleLogin's paths through real activities: requesting and entering an OTP, choosing
 * among several users on one number, the screen each role lands on, refusing a wrong OTP, the
 * offline rule, automatic sign-in and push routing from stored settings, the result of forgot
 * password, and back. Tests set up state by writing key and value pairs with settings(...) before
 * building the screen. They then check the intent started, m_settings, and the otp_requests rows
 * or the requests the server received. requestOtp is the shared first step and returns once the
 * OTP field is visible, because GenerateOTP's reply arrives after the click.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with a mobile number and an OTP (SingleLogin, as WalkThrough starts it), the screen a
 * role lands on, offline sign-in, auto sign-in and forgot password.
 */
public class SingleLoginTest extends SignInTest
{
	@Test
	public void otpSignInLandsOnDashboard()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		// The user, school and year are already stored when the OTP field appears, before the OTP
		// is typed.
		requestOtp(login, "9000000001");
		assertEquals("S1001", m_settings.getAppSetting("USERNAME"));
		assertEquals("101", m_settings.getAppSetting("PartnerID"));
		assertEquals("7", m_settings.getAppSetting("AcademicYearID"));

		((EditText) login.findViewById(R.id.editText2)).setText(lastOtp("S1001").get("OTP"));
		// The same button1 that requested the OTP now submits it, since editText2 is visible.
		login.findViewById(R.id.button1).performClick();
		Intent dashboard = waitForStarted(login);
		assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
		assertEquals(0, dashboard.getIntExtra("MODULE", -1));
		assertEquals("true", m_settings.getAppSetting("IS_LOGIN"));
		assertEquals("STUDENT", m_settings.getAppSetting("USER_TYPE"));
		// A successful sign-in marks the latest OTP request row "Used".
		assertEquals("Used", lastOtp("S1001").get("Status"));
	}

	@Test
	public void severalUsersOnANumberArePickedFromAList()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText("9000000002");
		// 9000000002 belongs to two users, so the click shows the auto_cat picker instead of the
		// OTP field.
		login.findViewById(R.id.button1).performClick();
		AutoCompleteTextView users = login.findViewById(R.id.auto_cat);
		waitFor(() -> users.getVisibility() == View.VISIBLE);
		assertEquals(2, users.getAdapter().getCount());
		// No OTP row exists yet, because an OTP is requested only after a user is picked.
		assertTrue(m_server.table("otp_requests").rows().isEmpty());

		pick(users, "Arjun Rao (Green Valley School)");
		waitFor(() -> login.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);
		assertEquals("S1003", m_settings.getAppSetting("USERNAME"));
		// editText3 holds the RequestId of the OTP that was requested for the picked user, S1003.
		assertEquals(lastOtp("S1003").get("RequestId"), text(login, R.id.editText3));
	}

	@Test
	public void driverLandsOnUpdateLocation()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		// 9000000006 belongs to driver D4001, whose OTP row is read below.
		requestOtp(login, "9000000006");
		((EditText) login.findViewById(R.id.editText2)).setText(lastOtp("D4001").get("OTP"));
		login.findViewById(R.id.button1).performClick();
		Intent started = waitForStarted(login);
		assertEquals(UpdateLocation.class.getName(), started.getComponent().getClassName());
		assertEquals("DRIVER", m_settings.getAppSetting("USER_TYPE"));
	}

	@Test
	public void wrongOtpShowsTheServersStatusAndSignsNobodyIn()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		requestOtp(login, "9000000001");
		// Chooses a code certain to differ from the real OTP: if the OTP is "111111", "222222" is
		// used, otherwise "111111".
		String strWrong = lastOtp("S1001").get("OTP").equals("111111") ? "222222" : "111111";
		((EditText) login.findViewById(R.id.editText2)).setText(strWrong);
		login.findViewById(R.id.button1).performClick();
		assertEquals("Invalid OTP", waitForAlert());
		assertNotEquals("true", m_settings.getAppSetting("IS_LOGIN"));
		// MOBILE_NO stays empty after a failed attempt, so this number does not become the one
		// allowed to sign in offline.
		assertEquals("", m_settings.getAppSetting("MOBILE_NO"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Offline, only the number that signed in before (MOBILE_NO) may sign in, and it
	 * lands where that sign-in did (a driver on UpdateLocation).
	 */
	@Test
	public void offlineSignInOnlyForTheNumberThatSignedInBefore()
	{
		// settings(...) takes alternating keys and values, here the state a past driver sign-in
		// leaves. IS_LOGIN is "false", so no automatic sign-in happens on start.
		settings("MOBILE_NO", "9000000006", "IS_LOGIN", "false", "MODULE", "1", "USER_TYPE", "DRIVER", "USERNAME", "D4001", "PartnerID", "101");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network puts the device offline for SingleLogin.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		// The number field is filled from MOBILE_NO when the screen starts.
		assertEquals("9000000006", text(login, R.id.editText1));

		((EditText) login.findViewById(R.id.editText1)).setText("9000000001");
		login.findViewById(R.id.button1).performClick();
		// The main looper is run so that posted UI work, such as the toast, takes place before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.toast_offlineerror), ShadowToast.getTextOfLatestToast());
		// The other number gets only the toast; no offline dialog is opened.
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) login.findViewById(R.id.editText1)).setText("9000000006");
		login.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog offline = ShadowDialog.getLatestDialog();
		// tv_upg_yes is the confirming button of the offline dialog.
		offline.findViewById(R.id.tv_upg_yes).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdateLocation.class.getName(), started.getComponent().getClassName());
		// The stored MODULE "1" reaches UpdateLocation as the int extra 1.
		assertEquals(1, started.getIntExtra("MODULE", -1));
		assertEquals("offline", m_settings.getAppSetting("connectmode"));
		// The server received no request at all during the offline sign-in.
		assertTrue(m_server.requests().isEmpty());
	}

	/** The next start of a signed-in driver (WalkThrough starts SingleLogin with no extras). */
	@Test
	public void signedInDriverIsSignedInAgainOnTheNextStart()
	{
		// With IS_LOGIN "true", SingleLogin redirects on start without any input.
		settings("IS_LOGIN", "true", "MODULE", "1", "USER_TYPE", "DRIVER", "USERNAME", "D4001", "PartnerID", "101");
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdateLocation.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("MODULE", -1));
		// SingleLogin finishes itself after the redirect, so back does not return to it.
		assertTrue(login.isFinishing());
	}

	/** A push message for a signed-in teacher (module 6): Messages is for students, so Dashboard. */
	@Test
	public void pushMessageForASignedInTeacherOpensDashboard()
	{
		settings("IS_LOGIN", "true", "MODULE", "6", "USER_TYPE", "STAFF", "USERNAME", "T2001", "PartnerID", "101");
		// The push's MODULE extra is the string "6"; the started intent below carries it as the
		// int 6.
		Intent fromLauncher = new Intent().putExtra("MODULE", "6").putExtra("MESSAGE", "Staff meeting at 4");
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, fromLauncher).setup().get();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
		assertEquals(6, started.getIntExtra("MODULE", -1));
	}

	/** Forgot password opens ForgotPass; coming back with a new password keeps the mobile number. */
	@Test
	public void forgotPasswordOpensForgotPassAndKeepsTheNumber()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText("9000000001");
		// textView1 is the forgot password link, and ForgotPass is started for a result.
		login.findViewById(R.id.textView1).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(ForgotPass.class.getName(), forgot.getComponent().getClassName());

		// USERNAME is set before the result is delivered, matching the state after a password
		// reset.
		settings("USERNAME", "S1001");
		// Result code 1 with no data comes back on the ForgotPass intent.
		shadowOf(login).receiveResult(forgot, 1, null);
		assertEquals("9000000001", text(login, R.id.editText1));
	}

	/** Back asks whether to quit, and the screen stays until the user answers. */
	@Test
	public void backAsksBeforeQuitting()
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class, new Intent()).setup().get();
		// Back is sent as a full press, down and then up.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.common_alert_quit), waitForAlert());
		assertFalse(login.isFinishing());
	}

	/** Types the number, taps the button and waits for the OTP field that GenerateOTP's reply shows. */
	private static void requestOtp(SingleLogin login, String strMobile)
	{
		((EditText) login.findViewById(R.id.editText1)).setText(strMobile);
		login.findViewById(R.id.button1).performClick();
		// The OTP field becomes visible only once the reply arrives, so the caller's next step can
		// type the OTP.
		waitFor(() -> login.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);
	}
}
