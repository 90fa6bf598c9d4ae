// Stand-in for Google Cloud Messaging's client library class com.google.android.gcm.GCMRegistrar (push registration is a Google service that cannot be had here): it hands out a registration id made on this device.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The members Login and GcmRegistration call. register() makes a random id on this device and
 * keeps it; no Google server is asked and no push message will ever arrive for it.
 */
public final class GCMRegistrar
{
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/** GCM's check that the device can receive pushes; the stand-in has nothing to check. */
	public static void checkDevice(Context context)
	{
	}

	/** GCM's check of the manifest's push declarations; the stand-in needs none. */
	public static void checkManifest(Context context)
	{
	}

	/** The id kept by register(), or "" before it. */
	public static String getRegistrationId(Context context)
	{
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Makes and keeps this device's id, once; later calls keep the same id. */
	public static void register(Context context, String... senderIds)
	{
		if (getRegistrationId(context).isEmpty())
		{
			preferences(context).edit().putString(PROPERTY_REG_ID, "device-" + UUID.randomUUID()).commit();
		}
	}

	/**
	 * Whether the app recorded that its own server knows the id. Nothing in the app records
	 * that through the registrar, so it is never known.
	 */
	public static boolean isRegisteredOnServer(Context context)
	{
		return false;
	}

	static SharedPreferences preferences(Context context)
	{
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
