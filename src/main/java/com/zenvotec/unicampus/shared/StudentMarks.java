package com.zenvotec.unicampus.shared;

/**
 * One student's row on a marks-entry screen: who the student is, the marks held for the chosen
 * subject or descriptor, its maximum, and whether the teacher has edited the marks since they
 * were loaded. The marks are a Double so that "not read yet" (null) differs from 0.
 */
public class StudentMarks
{
	String m_strUserId = "";
	String m_strRollNo = "";
	String m_strAdmnNo = "";
	String m_strName = "";
	Double m_dMaxMarks = 0.0;
	Double m_dSecuredMarks;
	boolean m_bChanged = false;

	public String getUserId()
	{
		return m_strUserId;
	}

	public void setUserId(String strUserId)
	{
		m_strUserId = strUserId;
	}

	public String getRollNo()
	{
		return m_strRollNo;
	}

	public void setRollNo(String strRollNo)
	{
		m_strRollNo = strRollNo;
	}

	public String getAdmnNo()
	{
		return m_strAdmnNo;
	}

	public void setAdmnNo(String strAdmnNo)
	{
		m_strAdmnNo = strAdmnNo;
	}

	public String getName()
	{
		return m_strName;
	}

	public void setName(String strName)
	{
		m_strName = strName;
	}

	public Double getMaxMarks()
	{
		return m_dMaxMarks;
	}

	public void setMaxMarks(Double dMaxMarks)
	{
		m_dMaxMarks = dMaxMarks;
	}

	public Double getSecuredMarks()
	{
		return m_dSecuredMarks;
	}

	public void setSecuredMarks(Double dSecuredMarks)
	{
		m_dSecuredMarks = dSecuredMarks;
	}

	public boolean isChanged()
	{
		return m_bChanged;
	}

	public void setIsChanged(boolean bChanged)
	{
		m_bChanged = bChanged;
	}
}
