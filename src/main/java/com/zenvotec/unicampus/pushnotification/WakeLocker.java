package com.zenvotec.unicampus.pushnotification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a push message is handled: acquire on arrival, release when done.
 */
public abstract class WakeLocker
{
	static PowerManager.WakeLock s_wakeLock;

	public static void acquire(Context context)
	{
		release();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		s_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "unicampus:push");
		s_wakeLock.acquire(60 * 1000L);
	}

	public static void release()
	{
		if (s_wakeLock != null && s_wakeLock.isHeld())
		{
			s_wakeLock.release();
		}
		s_wakeLock = null;
	}
}
