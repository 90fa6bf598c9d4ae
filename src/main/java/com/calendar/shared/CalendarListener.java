package com.calendar.shared;

import android.view.View;

import java.util.Date;

/**
 * What a CalendarFragment tells its screen: a date tapped or long-tapped, the month shown (month
 * 1-12, on first show and on every change of month) and the view built.
 */
public abstract class CalendarListener
{
	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view)
	{
	}

	public void onChangeMonth(int nMonth, int nYear)
	{
	}

	public void onCaldroidViewCreated()
	{
	}
}
