package com.zenvotec.unicampus.shared;

import android.os.Messenger;

/**
 * Holds the Messenger to MessengerService once a sign-in screen has bound it. It is kept
 * statically, so other screens can send the service its codes (3 route stops, 6 logout, 7 log
 * client) after the screen that bound it has finished.
 */
public class ServiceHandler
{
	static Messenger m_messenger;

	public ServiceHandler()
	{
	}

	public void putHandler(Messenger messenger)
	{
		m_messenger = messenger;
	}

	/** The service's Messenger, or null before a screen has bound it. */
	public static Messenger getHandler()
	{
		return m_messenger;
	}
}
