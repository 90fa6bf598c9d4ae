package com.zenvotec.unicampus.shared;

/**
 * The web-service client of the background worker: it holds the service's base URL, which the
 * worker sets again on every pass from the SettingURL setting.
 */
public class KYCWSClient
{
	String m_strURL;

	public KYCWSClient(String strURL)
	{
		m_strURL = strURL;
	}

	public void setURL(String strURL)
	{
		m_strURL = strURL;
	}
}
