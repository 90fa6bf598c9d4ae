package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zenvotec.unicampus.FirsttimePassword;

/**
 * Reads an incoming SMS for the OTP screen that registered it, as SingleSms does for the sign-in
 * screen: each message goes to ReceiveMessage(sender, body).
 */
public class IncomingSms extends BroadcastReceiver
{
	FirsttimePassword m_handler;

	public void setMainActivityHandler(FirsttimePassword handler)
	{
		m_handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle == null || m_handler == null)
		{
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null)
		{
			return;
		}
		for (Object pdu : pdus)
		{
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			if (message != null)
			{
				m_handler.ReceiveMessage(message.getDisplayOriginatingAddress(), message.getDisplayMessageBody());
			}
		}
	}
}
