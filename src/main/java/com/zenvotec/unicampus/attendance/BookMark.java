package com.zenvotec.unicampus.attendance;

/**
 * A class and section pair. The attendance screens also keep a student in it: the roll number
 * as the class name and the student's name as the section name.
 */
public class BookMark
{
	String m_strClassName = "";
	String m_strSectionName = "";

	public void setClassName(String strClassName)
	{
		m_strClassName = strClassName;
	}

	public void setSectionName(String strSectionName)
	{
		m_strSectionName = strSectionName;
	}
}
