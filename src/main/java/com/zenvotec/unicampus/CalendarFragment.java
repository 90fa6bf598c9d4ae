/*
 * Keeps the shown month in m_nMonth (1-12) and m_nYear, starting from today in the constructor and
 * then taking the arguments in onCreate. onViewCreated and changeMonth set the title and call
 * refreshView, which rebuilds the week rows and enables the arrows through canShow. Arrow clicks
 * and flings both go through changeMonth, which refuses any step canShow rejects. Dates are
 * compared as yyyyMMdd strings from m_keyFormat, so only the day counts and any time of day is
 * ignored.
 */
package com.zenvotec.unicampus;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calendar.shared.CalendarListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One month of days in a grid of weeks (Sunday first), with arrows (and a sideways swipe) to the
 * month before or after, kept within the min and max dates. Arguments: "month" (1-12), "year",
 * "enableSwipe", "sixWeeksInCalendar". The listener hears onChangeMonth when the view first
 * appears and on every change of month, never from refreshView; a tap on a day in range is
 * onSelectDate. Days take the background set for them by setBackgroundResourceForDate once
 * refreshView runs.
 */
public class CalendarFragment extends Fragment
{
	static final String[] MONTH_NAMES = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST",
			"SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };
	static final String[] DAY_NAMES = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	int m_nMonth;
	int m_nYear;
	boolean m_bEnableSwipe = true;
	boolean m_bSixWeeks = true;
	Date m_minDate, m_maxDate;
	CalendarListener m_listener;
	/**
	 * Background resources keyed by yyyyMMdd; a later call for the same day replaces the earlier
	 * one.
	 */
	HashMap<String, Integer> m_hshBackgrounds = new HashMap<String, Integer>();
	String m_strTitle;
	Typeface m_typeFace;
	TextView m_tvTitle;
	Button m_btnPrev, m_btnNext;
	LinearLayout m_llDays;
	GestureDetector m_gestureDetector;
	/**
	 * Fixed-width year, month and day make string order match calendar order, so compareTo on two
	 * keys orders them by day.
	 */
	SimpleDateFormat m_keyFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

	public CalendarFragment()
	{
		Calendar today = Calendar.getInstance();
		// Calendar months run 0-11, so the +1 gives the 1-12 form the rest of this class uses.
		m_nMonth = today.get(Calendar.MONTH) + 1;
		m_nYear = today.get(Calendar.YEAR);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			m_nMonth = args.getInt("month", m_nMonth);
			m_nYear = args.getInt("year", m_nYear);
			m_bEnableSwipe = args.getBoolean("enableSwipe", true);
			m_bSixWeeks = args.getBoolean("sixWeeksInCalendar", true);
			// Limits set through setMinDate or setMaxDate before onCreate are kept; the arguments
			// only fill a limit that is still null.
			if (m_minDate == null && args.containsKey("minDate"))
			{
				m_minDate = new Date(args.getLong("minDate"));
			}
			if (m_maxDate == null && args.containsKey("maxDate"))
			{
				m_maxDate = new Date(args.getLong("maxDate"));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.calendar_month, container, false);
		m_tvTitle = (TextView) view.findViewById(R.id.calendar_title);
		m_btnPrev = (Button) view.findViewById(R.id.calendar_prev);
		m_btnNext = (Button) view.findViewById(R.id.calendar_next);
		m_llDays = (LinearLayout) view.findViewById(R.id.calendar_days);

		LinearLayout llWeekDays = (LinearLayout) view.findViewById(R.id.calendar_weekdays);
		for (String strDay : DAY_NAMES)
		{
			llWeekDays.addView(newCell(strDay));
		}

		m_btnPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeMonth(-1);
			}
		});
		m_btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeMonth(1);
			}
		});
		m_gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float fVelocityX, float fVelocityY)
			{
				// The fling is ignored when swipes are off, when its start event is missing, or
				// when the motion is more vertical than sideways.
				if (!m_bEnableSwipe || e1 == null || Math.abs(fVelocityX) < Math.abs(fVelocityY))
				{
					return false;
				}
				// A leftward fling (negative X velocity) moves to the next month, and a rightward
				// one to the previous month.
				changeMonth(fVelocityX < 0 ? 1 : -1);
				return true;
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// MONTH_NAMES is indexed from 0, hence m_nMonth - 1, which needs the month to be in 1-12.
		m_strTitle = MONTH_NAMES[m_nMonth - 1] + " " + m_nYear;
		refreshView();
		applyTitle();
		if (m_listener != null)
		{
			m_listener.onCaldroidViewCreated();
			m_listener.onChangeMonth(m_nMonth, m_nYear);
		}
	}

	@Override
	public void onDestroyView()
	{
		// With these null, a refreshView or title change after the view is gone returns without
		// touching the old views.
		m_tvTitle = null;
		m_llDays = null;
		super.onDestroyView();
	}

	public void setCaldroidListener(CalendarListener listener)
	{
		m_listener = listener;
	}

	public void setMinDate(Date minDate)
	{
		m_minDate = minDate;
	}

	public void setMaxDate(Date maxDate)
	{
		m_maxDate = maxDate;
	}

	/** Sets the month title shown above the grid, and its font when one is given. */
	public void refreshMonthTitleTextView(String strTitle, Typeface typeFace)
	{
		m_strTitle = strTitle;
		m_typeFace = typeFace;
		applyTitle();
	}

	/** Keeps the background for the date; it shows from the next refreshView. */
	public void setBackgroundResourceForDate(int nResId, Date date)
	{
		if (date != null)
		{
			m_hshBackgrounds.put(m_keyFormat.format(date), nResId);
		}
	}

	/** The month, year, options and limits under the key, for restoreStatesFromKey. */
	public void saveStatesToKey(Bundle outState, String strKey)
	{
		Bundle state = new Bundle();
		state.putInt("month", m_nMonth);
		state.putInt("year", m_nYear);
		state.putBoolean("enableSwipe", m_bEnableSwipe);
		state.putBoolean("sixWeeksInCalendar", m_bSixWeeks);
		if (m_minDate != null)
		{
			state.putLong("minDate", m_minDate.getTime());
		}
		if (m_maxDate != null)
		{
			state.putLong("maxDate", m_maxDate.getTime());
		}
		outState.putBundle(strKey, state);
	}

	/** Takes the state saved under the key as this fragment's arguments; call before it is added. */
	public void restoreStatesFromKey(Bundle savedState, String strKey)
	{
		if (savedState != null && savedState.containsKey(strKey))
		{
			// The saved bundle becomes the arguments that onCreate reads, so it only takes effect
			// if onCreate has not run yet.
			setArguments(savedState.getBundle(strKey));
		}
	}

	/** Draws the days of the month shown again, with their backgrounds; the month stays. */
	public void refreshView()
	{
		if (m_llDays == null)
		{
			return;
		}
		m_llDays.removeAllViews();
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time and every other field, so the set below gives midnight on
		// the 1st of the month.
		cal.clear();
		cal.set(m_nYear, m_nMonth - 1, 1);
		int nDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Counts the days of the previous month shown before the 1st: 0 when the 1st is a Sunday,
		// 6 when it is a Saturday.
		int nLead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Gives six rows when asked for, otherwise only the weeks needed. A 31-day month starting
		// on a Friday gives (5 + 31 + 6) / 7 = 6 weeks, and a 28-day month starting on a Sunday
		// gives (0 + 28 + 6) / 7 = 4.
		int nWeeks = m_bSixWeeks ? 6 : (nLead + nDaysInMonth + 6) / 7;
		// Steps back to the Sunday that opens the first row; the loop then moves one day forward
		// for each cell.
		cal.add(Calendar.DAY_OF_MONTH, -nLead);
		for (int nWeek = 0; nWeek < nWeeks; nWeek++)
		{
			LinearLayout llWeek = new LinearLayout(getActivity());
			llWeek.setOrientation(LinearLayout.HORIZONTAL);
			for (int nDay = 0; nDay < 7; nDay++)
			{
				llWeek.addView(dayCell(cal.getTime(), cal.get(Calendar.MONTH) == m_nMonth - 1));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			m_llDays.addView(llWeek);
		}
		// The arrows are set again on every redraw, because the month or the limits may have
		// changed since the last one.
		m_btnPrev.setEnabled(canShow(-1));
		m_btnNext.setEnabled(canShow(1));
	}

	void changeMonth(int nStep)
	{
		// canShow is checked here as well as on the arrows, so a fling cannot pass a limit that a
		// disabled arrow would have stopped.
		if (!canShow(nStep))
		{
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(m_nYear, m_nMonth - 1, 1);
		// Calendar carries the year: December plus one gives January of the next year, and January
		// minus one gives December of the year before.
		cal.add(Calendar.MONTH, nStep);
		m_nMonth = cal.get(Calendar.MONTH) + 1;
		m_nYear = cal.get(Calendar.YEAR);
		m_strTitle = MONTH_NAMES[m_nMonth - 1] + " " + m_nYear;
		applyTitle();
		refreshView();
		if (m_listener != null)
		{
			m_listener.onChangeMonth(m_nMonth, m_nYear);
		}
	}

	/** Whether the month nStep away from the one shown has a day between the min and max dates. */
	boolean canShow(int nStep)
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(m_nYear, m_nMonth - 1, 1);
		cal.add(Calendar.MONTH, nStep);
		String strFirst = m_keyFormat.format(cal.getTime());
		// Moves to the last day of that month, so the test covers the whole month and not only its
		// first day.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String strLast = m_keyFormat.format(cal.getTime());
		// The month is refused when it ends before the min date or starts after the max date. For
		// example, with a min date on the 10th of the month shown, a step of -1 is refused because
		// the previous month's last-day key sorts below the min key.
		if (m_minDate != null && strLast.compareTo(m_keyFormat.format(m_minDate)) < 0)
		{
			return false;
		}
		return m_maxDate == null || strFirst.compareTo(m_keyFormat.format(m_maxDate)) <= 0;
	}

	boolean inRange(Date date)
	{
		String strKey = m_keyFormat.format(date);
		// Both limits are inclusive, and a null limit sets no bound on its side.
		return (m_minDate == null || strKey.compareTo(m_keyFormat.format(m_minDate)) >= 0)
				&& (m_maxDate == null || strKey.compareTo(m_keyFormat.format(m_maxDate)) <= 0);
	}

	void applyTitle()
	{
		if (m_tvTitle != null)
		{
			m_tvTitle.setText(m_strTitle);
			if (m_typeFace != null)
			{
				m_tvTitle.setTypeface(m_typeFace);
			}
		}
	}

	TextView newCell(String strText)
	{
		TextView cell = new TextView(getActivity());
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
		cell.setText(strText);
		return cell;
	}

	TextView dayCell(final Date date, boolean bThisMonth)
	{
		TextView cell = newCell(new SimpleDateFormat("d", Locale.ENGLISH).format(date));
		cell.setTag(date);
		// Worked out once when the cell is built, so a later setMinDate or setMaxDate only reaches
		// the cells after the next refreshView.
		final boolean bInRange = inRange(date);
		if (!bThisMonth || !bInRange)
		{
			cell.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
		}
		// Looked up by the same yyyyMMdd key that setBackgroundResourceForDate stores under.
		Integer nBackground = m_hshBackgrounds.get(m_keyFormat.format(date));
		if (nBackground != null)
		{
			cell.setBackgroundResource(nBackground);
		}
		cell.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (bInRange && m_listener != null)
				{
					m_listener.onSelectDate(date, v);
				}
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (bInRange && m_listener != null)
				{
					m_listener.onLongClickDate(date, v);
				}
				// Returns true either way, so a long press on an out-of-range day is still
				// consumed and no click follows it.
				return true;
			}
		});
		cell.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A sideways swipe over the days changes the month; taps go on to the day.
				return m_gestureDetector.onTouchEvent(event);
			}
		});
		return cell;
	}
}
