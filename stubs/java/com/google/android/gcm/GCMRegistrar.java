// Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which no Maven repository serves; only the members Login calls.
package com.google.android.gcm;

import android.content.Context;

/**
 * Push registration. There is no push service here: the device is never registered, so the
 * registration id stays "" and register() asks for nothing.
 */
public final class GCMRegistrar
{
	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
	}

	public static void checkManifest(Context context)
	{
	}

	public static String getRegistrationId(Context context)
	{
		return "";
	}

	public static void register(Context context, String... senderIds)
	{
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		return false;
	}
}
