package com.zenvotec.unicampus.pushnotification;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.zenvotec.unicampus.Dashboard;
import com.zenvotec.unicampus.SingleLogin;

/**
 * Gets this device's push id from GCM's registrar (registering first when it has none) and hands
 * it to the screen that asked, through that screen's storeRegistrationId(id, registered), on its
 * UI thread. The screen stores the id and sends it on to the school's server.
 */
public class GcmRegistration
{
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GcmRegistration()
	{
	}

	public void initial(final Dashboard caller)
	{
		final String strRegId = getRegistrationId(caller);
		caller.runOnUiThread(new Runnable()
		{
			public void run()
			{
				caller.storeRegistrationId(strRegId, !strRegId.isEmpty());
			}
		});
	}

	public void initial(final SingleLogin caller)
	{
		final String strRegId = getRegistrationId(caller);
		caller.runOnUiThread(new Runnable()
		{
			public void run()
			{
				caller.storeRegistrationId(strRegId, !strRegId.isEmpty());
			}
		});
	}

	String getRegistrationId(Activity activity)
	{
		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		String strRegId = GCMRegistrar.getRegistrationId(activity);
		if (strRegId.isEmpty())
		{
			GCMRegistrar.register(activity, SENDER_ID);
			strRegId = GCMRegistrar.getRegistrationId(activity);
		}
		return strRegId;
	}
}
