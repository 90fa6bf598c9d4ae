package com.zenvotec.unicampus.fee;

import java.io.Serializable;

/**
 * One payable fee head of a student, from a LoadFeeDueDetailsByAdmNo row, with the amount the
 * admin enters for it. It travels from FeeModule to FeePayment inside an ArrayList extra.
 */
public class FeePaymentItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	String m_strTotalAmount;
	String m_strFeeDueID;
	String m_strHeadID;
	String m_strFeeFor;
	String m_strActualAmount;
	String m_strAmountPaid;
	double m_dPaidAmount;

	/**
	 * totalAmount is the row's "label:due" text; actualAmount and amountPaid are the head's full
	 * amount and what was paid before; paidAmount is what is being paid now.
	 */
	public FeePaymentItem(String strTotalAmount, String strFeeDueID, String strHeadID, String strFeeFor,
			String strActualAmount, String strAmountPaid, double dPaidAmount)
	{
		m_strTotalAmount = strTotalAmount;
		m_strFeeDueID = strFeeDueID;
		m_strHeadID = strHeadID;
		m_strFeeFor = strFeeFor;
		m_strActualAmount = strActualAmount;
		m_strAmountPaid = strAmountPaid;
		m_dPaidAmount = dPaidAmount;
	}

	/** The "label:due" text, e.g. "Tuition Fee Term 1:7000". */
	public String getFeeHead()
	{
		return m_strTotalAmount;
	}

	public String getFeeDueID()
	{
		return m_strFeeDueID;
	}

	public String getHeadID()
	{
		return m_strHeadID;
	}

	public String getFeeFor()
	{
		return m_strFeeFor;
	}

	public double getPaidAmount()
	{
		return m_dPaidAmount;
	}

	public void setPaidAmount(double dPaidAmount)
	{
		m_dPaidAmount = dPaidAmount;
	}
}
