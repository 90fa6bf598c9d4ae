package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.GsmAlphabet;
import com.zenvotec.unicampus.shared.MessagesRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SMS_RECEIVED as the phone delivers it (a PDU per text): SingleSms fills the sign-in OTP and
 * keeps the texts of the OTP's sender (the school's) for the Messages tab; IncomingSms fills
 * FirsttimePassword's OTP.
 */
public class SmsTest extends StandInTest
{
	@Test
	public void otpTextSignsInAndNamesTheSchoolsSender() throws Exception
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText("9000000001");
		login.findViewById(R.id.button1).performClick();
		waitFor(() -> m_server.lastRequest("GenerateOTP") != null && login.findViewById(R.id.editText2).isShown());

		Map<String, String> otp = lastOtp("S1001");
		receiveSms("VM-GVSOTP", lastSms("9000000001"));
		assertEquals(otp.get("OTP"), text(login, R.id.editText2));
		assertEquals(otp.get("RequestId"), text(login, R.id.editText3));
		waitForScreen(login, Dashboard.class);
		assertEquals("true", m_settings.getAppSetting("IS_LOGIN"));

		// the OTP's sender is the school's: its later texts are kept for the Messages tab, others are not
		receiveSms("VM-GVSOTP", "School stays closed tomorrow.");
		receiveSms("VM-OTHERS", "Win a prize now.");
		Activity messages = Robolectric.buildActivity(Messages.class).setup().get();
		messages.findViewById(R.id.ll_msg).performClick();
		ListView list = messages.findViewById(R.id.listView1);
		// the OTP text and the school's, in either order: both arrive within the second the list sorts by
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			rows.add(((MessagesRow) list.getAdapter().getItem(i)).getSubject() + ": " + ((MessagesRow) list.getAdapter().getItem(i)).getBody());
		}
		assertEquals(2, rows.size());
		assertTrue(rows.contains("VM-GVSOTP: School stays closed tomorrow."));
	}

	/**
	 * Forgot password from the sign-in screen: the OTP text fills FirsttimePassword's field, and the
	 * sign-in screen underneath (stopped) does not validate the OTP for itself.
	 */
	@Test
	public void otpTextFillsTheForgotPasswordOtp() throws Exception
	{
		ActivityController<SingleLogin> login = Robolectric.buildActivity(SingleLogin.class).setup();
		login.get().ForgotPassword(null);
		Intent forgotScreen = waitForScreen(login.get(), ForgotPass.class);
		login.pause().stop();
		ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class, forgotScreen).setup().get();
		((EditText) forgot.findViewById(R.id.userid)).setText("S1001");
		forgot.findViewById(R.id.btn_go).performClick();
		FirsttimePassword otpScreen = Robolectric.buildActivity(FirsttimePassword.class, waitForScreen(forgot, FirsttimePassword.class))
				.setup().get();

		receiveSms("VM-GVSOTP", lastSms("9000000001"));
		assertEquals(lastOtp("S1001").get("OTP"), text(otpScreen, R.id.editText1));
		assertNull(m_server.lastRequest("SAdminValidateOTP"));
		assertEquals("Sent", lastOtp("S1001").get("Status"));
	}

	/** "and" in a word before "Request ID is" (a name in the greeting). */
	@Test
	public void otpTextWithAndBeforeTheRequestIdFillsTheSignInOtp() throws Exception
	{
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText("9000000001");
		login.findViewById(R.id.button1).performClick();
		waitFor(() -> m_server.lastRequest("GenerateOTP") != null && login.findViewById(R.id.editText2).isShown());

		receiveSms("VM-GVSOTP", "Dear Anand, " + lastSms("9000000001"));
		assertEquals(lastOtp("S1001").get("OTP"), text(login, R.id.editText2));
	}

	@Test
	public void otpTextWithAndBeforeTheRequestIdFillsTheForgotPasswordOtp() throws Exception
	{
		FirsttimePassword otpScreen = Robolectric.buildActivity(FirsttimePassword.class).setup().get();
		receiveSms("VM-GVSOTP", "Dear Anand, your Request ID is 12 and Password is 345678.Please do not share it.");
		assertEquals("345678", text(otpScreen, R.id.editText1));
	}

	/** Waits for the activity to start the screen, passing over other intents (the permission request). */
	static Intent waitForScreen(Activity activity, Class<?> screen)
	{
		while (true)
		{
			Intent started = waitForStarted(activity);
			if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName()))
			{
				return started;
			}
		}
	}

	/** Delivers SMS_RECEIVED with the text as one PDU, as the phone does, to every receiver. */
	static void receiveSms(String strSender, String strText) throws Exception
	{
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(strSender, strText) });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, text in the GSM 7-bit alphabet. */
	static byte[] pdu(String strSender, String strText) throws Exception
	{
		byte[] sender = GsmAlphabet.stringToGsm7BitPacked(strSender);
		byte[] text = GsmAlphabet.stringToGsm7BitPacked(strText);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write((sender[0] * 7 + 3) / 4); // sender length in semi-octets
		out.write(0xD0); // alphanumeric sender
		out.write(sender, 1, sender.length - 1);
		out.write(0x00); // protocol
		out.write(0x00); // GSM 7-bit
		out.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }); // sent 17/12/26 12:00:00
		out.write(text); // length in septets, then the packed text
		return out.toByteArray();
	}

	/** The stand-in gateway's latest text to the number. */
	private String lastSms(String strMobile)
	{
		List<Map<String, String>> texts = m_server.table("sms_outbox").where("Mobile", strMobile);
		return texts.get(texts.size() - 1).get("Text");
	}

	private Map<String, String> lastOtp(String strUserId)
	{
		List<Map<String, String>> requests = m_server.table("otp_requests").where("UserID", strUserId);
		return requests.get(requests.size() - 1);
	}
}
