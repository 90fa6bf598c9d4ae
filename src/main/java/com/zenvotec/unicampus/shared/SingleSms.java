/*
 * Receives incoming SMS broadcasts, passes each message part to the running SingleLogin instance,
 * and, when the sender address contains the configured MESSAGE_SENDER value, stores the joined
 * text under a timestamp key in a per-user preferences file.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.zenvotec.unicampus.SingleLogin;

public class SingleSms extends BroadcastReceiver {
	SingleLogin main = null;
	
	public void setMainActivityHandler(SingleLogin main) {
		this.main = main;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		AppSettings appSettings = new AppSettings(context);
		String strMessage="";
		String strMessageRev="";
		String strSender="";
		
		if (bundle != null) {
			try {

				// Each pdus entry is the raw bytes of one part; a long SMS arrives as several
				// parts.
				Object[] pdu = (Object[]) bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdu.length];

				String senderNum = "";
				String message = "";
				
				for (int i = 0; i < pdu.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
					strSender=senderNum = messages[i]
							.getDisplayOriginatingAddress();
					strMessage = messages[i].getDisplayMessageBody();
					// Parts are joined in arrival order, while strSender ends as the last part's
					// address.
					strMessageRev += strMessage;
					message  = strMessage;
					Log.i("SmsReceiver", "senderNum: " + senderNum);
					SingleLogin inst = SingleLogin.instance();
					if(inst != null)
					inst.ReceiveMessage(senderNum, message);

				}
				String smsSender = appSettings.getAppSetting("MESSAGE_SENDER"); 
				
				// Substring match, e.g. a setting "ABC" matches a sender "XY-ABCDEF".
				if (smsSender != null && smsSender.length() > 0
						&& strSender.contains(smsSender)) {
					String strUserName = appSettings.getAppSetting("USERNAME");
					String strSenderMessage = strSender+":::"+strMessageRev;
					// The key is the current time in ms, so two saves in the same millisecond
					// overwrite each other.
					saveMessage(context, strUserName, System.currentTimeMillis()+"", strSenderMessage);
					
				}

				
			} catch (Exception e) {
				// Any failure, such as a missing "pdus" extra, is logged and the message is
				// neither forwarded further nor stored.
				Log.e("SmsReceiver", "Exception smsReceiver" + e);

			}
		}
	}
	
	private static void saveMessage(Context context, String strUserName, String strKey, String strValue) {
        // The file name is the username plus "Msg_storage", giving each user a separate store;
        // commit writes synchronously.
        SharedPreferences prefs = context.getSharedPreferences(strUserName+"Msg_storage",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(strKey, strValue);
        editor.commit();
 }
}
