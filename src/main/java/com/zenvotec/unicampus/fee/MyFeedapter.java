/*
 * Lists fee dues by admission number. The constructor copies the given map into a TreeMap ordered
 * by compareAdmissionNo, then takes its values into a list. getView binds that list by position,
 * so later changes to the caller's map do not show here.
 */
package com.zenvotec.unicampus.fee;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.unicampus.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The class-wise fee dues list of FeeModule: one row (fee_due_row) per student, in admission
 * number order, with the admission number, name, due and a "Pay" cell. The rows come keyed by
 * admission number; each row's map holds the ClassWiseFeeDues keys ("Admission No",
 * "Student Name", "Fee Due").
 */
public class MyFeedapter extends BaseAdapter
{
	LayoutInflater m_inflater;
	List<HashMap<String, String>> m_lstRows;

	public MyFeedapter(Context context, HashMap<String, HashMap<String, String>> hshRows)
	{
		m_inflater = LayoutInflater.from(context);
		TreeMap<String, HashMap<String, String>> tmRows = new TreeMap<String, HashMap<String, String>>(new Comparator<String>()
		{
			@Override
			public int compare(String strA, String strB)
			{
				return compareAdmissionNo(strA, strB);
			}
		});
		// Distinct keys never compare as equal, because compareAdmissionNo ends with a plain
		// string compare. So no student row is lost when the map is copied.
		tmRows.putAll(hshRows);
		m_lstRows = new ArrayList<HashMap<String, String>>(tmRows.values());
	}

	@Override
	public int getCount()
	{
		return m_lstRows.size();
	}

	@Override
	public Object getItem(int nPosition)
	{
		return m_lstRows.get(nPosition);
	}

	@Override
	public long getItemId(int nPosition)
	{
		return nPosition;
	}

	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent)
	{
		// A recycled row is reused, and all three texts and the background are set again below.
		View row = convertView != null ? convertView : m_inflater.inflate(R.layout.fee_due_row, parent, false);
		HashMap<String, String> hshRow = m_lstRows.get(nPosition);
		((TextView) row.findViewById(R.id.tv_AdminNo)).setText(value(hshRow, "Admission No"));
		((TextView) row.findViewById(R.id.tv_studName)).setText(value(hshRow, "Student Name"));
		((TextView) row.findViewById(R.id.tv_FeeDue)).setText(value(hshRow, "Fee Due"));
		// Rows at odd positions are shaded grey and rows at even positions are white.
		row.setBackgroundColor(nPosition % 2 != 0 ? Color.parseColor("#EAEAEA") : Color.WHITE);
		return row;
	}

	/**
	 * When both keys are all digits, leading zeros are stripped, and the lookahead keeps one
	 * digit, so "000" becomes "0". The shorter number then sorts first, so "99" comes before "100"
	 * with no numeric overflow. Equal values such as "007" and "7" fall through to the string
	 * compare, where "007" comes first. If either key has a non-digit, plain string order is used,
	 * so "A10" comes before "A9".
	 */
	private static int compareAdmissionNo(String strA, String strB)
	{
		if (strA.matches("\\d+") && strB.matches("\\d+"))
		{
			String strX = strA.replaceFirst("^0+(?=.)", "");
			String strY = strB.replaceFirst("^0+(?=.)", "");
			if (strX.length() != strY.length())
				return strX.length() - strY.length();
			int nCmp = strX.compareTo(strY);
			if (nCmp != 0)
				return nCmp;
		}
		return strA.compareTo(strB);
	}

	static String value(HashMap<String, String> hshRow, String strKey)
	{
		// A key missing from the row gives "" in place of null.
		String strValue = hshRow.get(strKey);
		return strValue != null ? strValue : "";
	}
}
