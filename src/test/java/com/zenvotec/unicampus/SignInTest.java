package com.zenvotec.unicampus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Base of the start and sign-in tests: the permissions the launcher and the sign-in ask for are
 * granted (as the user grants them on the first start), so the screens they start are the app's own.
 */
public abstract class SignInTest extends StandInTest
{
	@Before
	public void grantPermissions()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.CAMERA);
	}

	/** The stand-in's latest OTP request for the user (the OTP its SMS carried). */
	protected Map<String, String> lastOtp(String strUserId)
	{
		List<Map<String, String>> requests = m_server.table("otp_requests").where("UserID", strUserId);
		return requests.get(requests.size() - 1);
	}

}
