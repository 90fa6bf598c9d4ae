package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online. The launcher builds it once with the app's context, which
 * is kept for the static check every screen makes.
 */
public class NetWorkStatus
{
	static Context m_context;

	public NetWorkStatus(Context context)
	{
		m_context = context.getApplicationContext();
	}

	public static boolean getNetWorkStatus()
	{
		if (m_context == null)
		{
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
