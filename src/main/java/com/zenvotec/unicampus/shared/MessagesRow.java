package com.zenvotec.unicampus.shared;

/**
 * One message of the Alerts screens: who sent it, its status, body, subject and date, as plain
 * strings.
 */
public class MessagesRow
{
	String m_strFromId;
	String m_strStatus;
	String m_strBody;
	String m_strSubject;
	String m_strDate;

	public MessagesRow(String strFromId, String strStatus, String strBody, String strSubject, String strDate)
	{
		m_strFromId = strFromId;
		m_strStatus = strStatus;
		m_strBody = strBody;
		m_strSubject = strSubject;
		m_strDate = strDate;
	}

	public String getBody()
	{
		return m_strBody;
	}

	public String getSubject()
	{
		return m_strSubject;
	}

	public String getDate()
	{
		return m_strDate;
	}
}
