package com.zenvotec.unicampus.shared;

/**
 * One student of an attendance list. Selected means absent on the server (or picked absent on
 * the school screens); the checked status is the college screens' local pick: 1 picked absent,
 * 0 present. The admission number is "" until set, since the lists sort by it.
 */
public class StudentObject
{
	String m_strName = "";
	String m_strLowerName = "";
	String m_strNumber = "";
	String m_strId = "";
	String m_strAdmissionNo = "";
	boolean m_bSelected = false;
	int m_nCheckedStatus = 0;

	public String getName()
	{
		return m_strName;
	}

	public void setName(String strName)
	{
		m_strName = strName;
	}

	public String getLowerName()
	{
		return m_strLowerName;
	}

	public void setLowerName(String strLowerName)
	{
		m_strLowerName = strLowerName;
	}

	/**
	 * The roll number.
	 */
	public String getNumber()
	{
		return m_strNumber;
	}

	public void setNumber(String strNumber)
	{
		m_strNumber = strNumber;
	}

	/**
	 * The student's UserID.
	 */
	public String getId()
	{
		return m_strId;
	}

	public void setId(String strId)
	{
		m_strId = strId;
	}

	public String getAdmissionNo()
	{
		return m_strAdmissionNo;
	}

	public void setAdmissionNo(String strAdmissionNo)
	{
		m_strAdmissionNo = strAdmissionNo;
	}

	public boolean isSelected()
	{
		return m_bSelected;
	}

	public void setSelected(boolean bSelected)
	{
		m_bSelected = bSelected;
	}

	public int getCheckedStatus()
	{
		return m_nCheckedStatus;
	}

	public void setCheckedStatus(int nCheckedStatus)
	{
		m_nCheckedStatus = nCheckedStatus;
	}
}
