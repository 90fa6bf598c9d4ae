/*
 * Robolectric tests for the forgot-password path, with only the school's partner and year in the
 * settings. requestOtp, enterOtp and confirmPassword each build one screen from the intent the
 * previous screen started. They fill in its fields and tap its button, then return the next intent
 * or the screen itself. OTPs and request ids are read from m_server's otp_requests rows, so no
 * code is guessed. The tests cover lookup by id and by a shared mobile number, wrong and resent
 * OTPs, and a mismatched confirmation. They also cover a rotation during the change and a sign-in
 * with the new password.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Forgot password: ForgotPass looks up the user and has an OTP sent, FirsttimePassword checks it,
 * ConfirmPassword sets the new password on the stand-in, and Login signs in with it.
 */
public class ForgotPassTest extends StandInTest
{
	@Before
	public void school()
	{
		settings("PartnerID", "101", "AcademicYearID", "7");
	}

	@Test
	public void byUserIdSetsANewPassword()
	{
		Intent otpScreen = requestOtp("S1001", "");
		assertEquals(FirsttimePassword.class.getName(), otpScreen.getComponent().getClassName());
		// The OTP screen receives the user's registered mobile number.
		assertEquals("9000000001", otpScreen.getStringExtra("MOBILE"));

		Intent confirmScreen = enterOtp(otpScreen, lastOtp("S1001").get("OTP"));
		assertEquals(ConfirmPassword.class.getName(), confirmScreen.getComponent().getClassName());

		// "=" and "," would cut the parameter text "{k=v, ...}" short, were the password sent as typed.
		ConfirmPassword confirm = confirmPassword(confirmScreen, "Mango=Tree,9", "Mango=Tree,9");
		// ConfirmPassword finishes only after the change's reply.
		waitFor(confirm::isFinishing);

		// Result code 1 marks a successful change.
		assertEquals(1, shadowOf(confirm).getResultCode());
		Intent login = new Intent(RuntimeEnvironment.getApplication(), Login.class);
		// Signing in through Login with the new password reaching Dashboard shows the server
		// stored it exactly as typed.
		assertEquals(Dashboard.class.getName(), OtherAccountTest.signIn(login, "S1001", "Mango=Tree,9").getComponent().getClassName());
	}

	@Test
	public void newPasswordChangedAfterItsConfirmationIsRefused()
	{
		// The confirmation matched when it was typed. The new password was then changed, so the
		// check happens at Submit.
		ConfirmPassword confirm = confirmPassword(enterOtp(requestOtp("S1001", ""), lastOtp("S1001").get("OTP")), "Chalk55", "Chalk77");
		assertEquals(confirm.getString(R.string.txt_password_notmatched), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void byMobileSharedByTwoUsersListsBothNames()
	{
		ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
		((EditText) forgot.findViewById(R.id.mobile)).setText("9000000002");
		forgot.findViewById(R.id.btn_go).performClick();
		AutoCompleteTextView picker = forgot.findViewById(R.id.spinner);
		// The names for the shared number arrive in the picker's adapter after the lookup's reply.
		waitFor(() -> picker.getAdapter() != null);

		List<String> names = new ArrayList<String>();
		ListAdapter adapter = picker.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			names.add((String) adapter.getItem(i));
		}
		assertTrue(names.contains("Anita Rao") && names.contains("Arjun Rao"));

		// Picking a name starts the OTP screen for that user alone.
		pick(picker, "Arjun Rao");
		Intent otpScreen = waitForStarted(forgot);
		assertEquals(FirsttimePassword.class.getName(), otpScreen.getComponent().getClassName());
		assertEquals("S1003", lastOtp("S1003").get("UserID"));
	}

	/** The screen turns while the change runs (stopped first, so no reply comes before it turns). */
	@Test
	public void newPasswordIsKeptWhenTheScreenTurnsDuringTheChange()
	{
		Intent confirmScreen = enterOtp(requestOtp("S1001", ""), lastOtp("S1001").get("OTP"));
		ActivityController<ConfirmPassword> screen = Robolectric.buildActivity(ConfirmPassword.class, confirmScreen).setup();
		// Stopping first keeps the change's reply from arriving before the recreate.
		screen.pause().stop();
		confirmPassword(screen.get(), "Mango9", "Mango9");
		// recreate returns a new ConfirmPassword instance. The finish and the result must still
		// reach it.
		ConfirmPassword turned = screen.recreate().get();
		waitFor(turned::isFinishing);
		assertEquals(1, shadowOf(turned).getResultCode());
		// The new password is also saved in the app settings.
		assertEquals("Mango9", m_settings.getAppSetting("PASSWORD"));
	}

	@Test
	public void byMobileSharedByTwoUsersOfOneNameEitherCanBePicked()
	{
		// A second user with the same name and mobile number, so the picker holds two equal
		// entries.
		m_server.table("users").insert("UserID", "S1004", "PartnerID", "101", "Name", "Arjun Rao", "Mobile", "9000000002",
				"Password", "arjun@456", "Module", "0", "UserType", "STUDENT", "PartnerUserId", "5004");
		ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
		((EditText) forgot.findViewById(R.id.mobile)).setText("9000000002");
		forgot.findViewById(R.id.btn_go).performClick();
		AutoCompleteTextView picker = forgot.findViewById(R.id.spinner);
		waitFor(() -> picker.getAdapter() != null);

		pick(picker, "Arjun Rao");
		waitForStarted(forgot);
		// Picking the shared name still sends an OTP. The first request goes to the earlier user,
		// S1003.
		assertEquals("S1003", m_server.table("otp_requests").rows().get(0).get("UserID"));
	}

	@Test
	public void wrongOtpIsRefusedWithTheServersStatus()
	{
		Intent otpScreen = requestOtp("S1001", "");
		// Any code other than the one sent will do, so the choice avoids the real OTP.
		String strWrong = lastOtp("S1001").get("OTP").equals("111111") ? "222222" : "111111";
		FirsttimePassword otp = Robolectric.buildActivity(FirsttimePassword.class, otpScreen).setup().get();
		((EditText) otp.findViewById(R.id.editText1)).setText(strWrong);
		otp.findViewById(R.id.btn_submit).performClick();
		// The alert shows the status text from the server's reply.
		assertEquals("Invalid OTP", waitForAlert());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyCall()
	{
		ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
		forgot.findViewById(R.id.btn_go).performClick();
		// Idling lets any request or toast be posted before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(forgot.getString(R.string.toast_fill_fields), ShadowToast.getTextOfLatestToast());
		// No request at all was made for the empty fields.
		assertTrue(m_server.requests().isEmpty());
	}

	@Test
	public void resentOtpIsTheOneThatWorks()
	{
		Intent otpScreen = requestOtp("S1001", "");
		String strFirstRequest = lastOtp("S1001").get("RequestId");
		FirsttimePassword otp = Robolectric.buildActivity(FirsttimePassword.class, otpScreen).setup().get();
		otp.findViewById(R.id.btn_resend).performClick();
		// The resend is complete once a new request id exists and the OTP-sent toast has shown.
		waitFor(() -> !lastOtp("S1001").get("RequestId").equals(strFirstRequest)
				&& otp.getString(R.string.txt_otp_msg).equals(ShadowToast.getTextOfLatestToast()));

		Map<String, String> resent = lastOtp("S1001");
		((EditText) otp.findViewById(R.id.editText1)).setText(resent.get("OTP"));
		otp.findViewById(R.id.btn_submit).performClick();
		Intent confirmScreen = waitForStarted(otp);
		assertEquals(ConfirmPassword.class.getName(), confirmScreen.getComponent().getClassName());
		// ConfirmPassword receives the id of the request whose OTP was accepted, not the first
		// request's id.
		assertEquals(resent.get("RequestId"), confirmScreen.getStringExtra("REQUEST"));
		assertNotEquals(strFirstRequest, confirmScreen.getStringExtra("REQUEST"));
	}

	/** Runs ForgotPass with a user id or a mobile number and returns the OTP screen it starts. */
	private Intent requestOtp(String strUserId, String strMobile)
	{
		ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class).setup().get();
		((EditText) forgot.findViewById(R.id.userid)).setText(strUserId);
		((EditText) forgot.findViewById(R.id.mobile)).setText(strMobile);
		forgot.findViewById(R.id.btn_go).performClick();
		return waitForStarted(forgot);
	}

	private Intent enterOtp(Intent otpScreen, String strOtp)
	{
		Activity otp = Robolectric.buildActivity(FirsttimePassword.class, otpScreen).setup().get();
		((EditText) otp.findViewById(R.id.editText1)).setText(strOtp);
		otp.findViewById(R.id.btn_submit).performClick();
		return waitForStarted(otp);
	}

	/**
	 * ConfirmPassword with the new password typed twice, the confirmation touched first as a user
	 * does, then the new one again as strNewAtSubmit; Submit tapped.
	 */
	private static ConfirmPassword confirmPassword(Intent confirmScreen, String strNew, String strNewAtSubmit)
	{
		// Builds ConfirmPassword from the intent and then fills it in with the overload below.
		return confirmPassword(Robolectric.buildActivity(ConfirmPassword.class, confirmScreen).setup().get(), strNew, strNewAtSubmit);
	}

	private static ConfirmPassword confirmPassword(ConfirmPassword confirm, String strNew, String strNewAtSubmit)
	{
		((EditText) confirm.findViewById(R.id.editnewpass)).setText(strNew);
		EditText confirmField = confirm.findViewById(R.id.editconfirmpass);
		// The touch on the confirmation field comes before its text, as a user's tap would.
		confirmField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		confirmField.setText(strNew);
		((EditText) confirm.findViewById(R.id.editnewpass)).setText(strNewAtSubmit);
		confirm.findViewById(R.id.btn_submit).performClick();
		return confirm;
	}

	/** The stand-in's latest OTP request for the user. */
	private Map<String, String> lastOtp(String strUserId)
	{
		List<Map<String, String>> requests = m_server.table("otp_requests").where("UserID", strUserId);
		// The last row is the latest request. If the user has no request, get fails with an index
		// of -1.
		return requests.get(requests.size() - 1);
	}
}
