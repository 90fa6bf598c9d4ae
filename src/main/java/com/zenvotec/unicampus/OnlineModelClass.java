/*
 * Holds the text fields of one row from a server reply. The fields are filled through setters
 * after the reply is parsed and read back through getters by the screens that list classes or
 * attendance. Each field is independent: no setter checks or changes another field, and only
 * setUserPresentStatus alters the value it is given.
 */
package com.zenvotec.unicampus;

/**
 * One online class (an event) as the server lists it, or, on the Attendance screen, one person
 * with UserPresentStatus "1" when present. Every field is text and starts as "".
 */
public class OnlineModelClass
{
	/**
	 * All seventeen fields share one declaration and start as the empty string, so a getter called
	 * before its setter returns "" rather than null.
	 */
	String m_strServerClassName = "", m_strClassID = "", m_strDisplayJoinLink = "", m_strEventendDate = "",
			m_strEventEndTime = "", m_strEventID = "", m_strEventStartDate = "", m_strEventStartTime = "",
			m_strEventTime = "", m_strName = "", m_strSection = "", m_strSubjectID = "", m_strSubjectName = "",
			m_strUrlName = "", m_strUserId = "", m_strMonitorStaffID = "", m_strUserPresentStatus = "";

	public void setServerClassName(String strValue)
	{
		m_strServerClassName = strValue;
	}

	public void setClassID(String strValue)
	{
		m_strClassID = strValue;
	}

	public void setDisplayJoinLink(String strValue)
	{
		m_strDisplayJoinLink = strValue;
	}

	public void setEventendDate(String strValue)
	{
		m_strEventendDate = strValue;
	}

	public void setEventEndTime(String strValue)
	{
		m_strEventEndTime = strValue;
	}

	public String getEventEndTime()
	{
		return m_strEventEndTime;
	}

	public void setEventID(String strValue)
	{
		m_strEventID = strValue;
	}

	public String getEventID()
	{
		return m_strEventID;
	}

	public void setEventStartDate(String strValue)
	{
		m_strEventStartDate = strValue;
	}

	public String getEventStartDate()
	{
		return m_strEventStartDate;
	}

	public void setEventStartTime(String strValue)
	{
		m_strEventStartTime = strValue;
	}

	public String getEventStartTime()
	{
		return m_strEventStartTime;
	}

	public void setEventTime(String strValue)
	{
		m_strEventTime = strValue;
	}

	public String getEventTime()
	{
		return m_strEventTime;
	}

	public void setName(String strValue)
	{
		m_strName = strValue;
	}

	public String getName()
	{
		return m_strName;
	}

	public void setSection(String strValue)
	{
		m_strSection = strValue;
	}

	public void setSubjectID(String strValue)
	{
		m_strSubjectID = strValue;
	}

	public void setSubjectName(String strValue)
	{
		m_strSubjectName = strValue;
	}

	public String getSubjectName()
	{
		return m_strSubjectName;
	}

	public void setUrlName(String strValue)
	{
		m_strUrlName = strValue;
	}

	public String getUrlName()
	{
		return m_strUrlName;
	}

	public void setUserId(String strValue)
	{
		m_strUserId = strValue;
	}

	public String getUserId()
	{
		return m_strUserId;
	}

	public void setMonitorStaffID(String strValue)
	{
		m_strMonitorStaffID = strValue;
	}

	public void setUserPresentStatus(String strValue)
	{
		// A null here is stored as "", so getUserPresentStatus never returns null and callers can
		// call equals on it without a null check; every other setter stores its argument as given,
		// null included.
		m_strUserPresentStatus = strValue == null ? "" : strValue;
	}

	public String getUserPresentStatus()
	{
		return m_strUserPresentStatus;
	}
}
