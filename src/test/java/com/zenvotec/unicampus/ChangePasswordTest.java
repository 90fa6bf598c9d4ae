package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * ChangePassword for a signed-in student: IntiateLogin, then ChangeLogin with the hashed old and
 * new passwords; the stand-in checks the old one and keeps the new one's hash.
 */
public class ChangePasswordTest extends SignInTest
{
	@Before
	public void signedIn()
	{
		settings("USERNAME", "S1001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "0", "IS_LOGIN", "true",
				"S1001_MODULES", "Alerts:Home Work:Fee Details:Events:Attendance:Time Table:Examination:Feed Back");
	}

	@Test
	public void newPasswordSignsInAndTheOldOneNoLonger()
	{
		ChangePassword change = changePassword("ravi@123", "new@456", "new@456");
		waitFor(change::isFinishing);
		// not remembered at sign-in: the new password is not kept
		assertEquals("", m_settings.getAppSetting("PASSWORD"));

		settings("IS_LOGIN", "false");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), Login.class);
		OtherAccountTest.tapSignIn(login, "S1001", "ravi@123");
		assertEquals("Invalid username or password", waitForAlert());
		assertEquals(Dashboard.class.getName(), OtherAccountTest.signIn(login, "S1001", "new@456").getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordIsRefused()
	{
		ChangePassword change = changePassword("wrong@1", "new@456", "new@456");
		assertEquals("Old password is incorrect", waitForAlert());
		assertFalse(change.isFinishing());
		assertTrue(m_server.table("password_hashes").rows().isEmpty());
	}

	@Test
	public void newPasswordChangedAfterItsConfirmationIsRefused()
	{
		ChangePassword change = changePassword("ravi@123", "Chalk55", "Chalk77");
		assertEquals(change.getString(R.string.txt_password_notmatched), ShadowToast.getTextOfLatestToast());
	}

	/** The screen turns while the change runs (stopped first, so no reply comes before it turns). */
	@Test
	public void passwordIsChangedWhenTheScreenTurnsDuringTheChange()
	{
		settings("REMEMBER", "true", "PASSWORD", "ravi@123");
		ActivityController<ChangePassword> screen = Robolectric.buildActivity(ChangePassword.class).setup();
		screen.pause().stop();
		changePassword(screen.get(), "ravi@123", "new@456", "new@456");
		ChangePassword turned = screen.recreate().get();
		waitFor(turned::isFinishing);
		assertEquals("new@456", m_settings.getAppSetting("PASSWORD"));
	}

	private static ChangePassword changePassword(String strOld, String strNew, String strNewAtSubmit)
	{
		return changePassword(Robolectric.buildActivity(ChangePassword.class).setup().get(), strOld, strNew, strNewAtSubmit);
	}

	/**
	 * Types the old password, then the new one twice, touching each field first as a user does,
	 * then the new one again as strNewAtSubmit, and submits.
	 */
	private static ChangePassword changePassword(ChangePassword change, String strOld, String strNew, String strNewAtSubmit)
	{
		((EditText) change.findViewById(R.id.et_oldpass)).setText(strOld);
		touch(change.findViewById(R.id.et_newpass)).setText(strNew);
		touch(change.findViewById(R.id.et_confirmpass)).setText(strNew);
		((EditText) change.findViewById(R.id.et_newpass)).setText(strNewAtSubmit);
		change.findViewById(R.id.button1).performClick();
		return change;
	}

	private static EditText touch(EditText field)
	{
		long lNow = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return field;
	}
}
