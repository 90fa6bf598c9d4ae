package com.zenvotec.unicampus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * What the attendance tests share: waiting for a reply of a chain of requests, the alert shown
 * among progress dialogs, a date picked in a screen's picker, and the student list's rows.
 */
public abstract class AttendanceTest extends StandInTest
{
	/** Touches the date field and sets the date in its picker, then waits for the endpoint's reply. */
	void pickDate(Activity screen, int nField, LocalDate date, String strEndpoint)
	{
		int nBefore = count(strEndpoint);
		setDate(screen, nField, date);
		waitForReply(strEndpoint, nBefore);
	}

	/** Touches the date field and sets the date in its picker. */
	static void setDate(Activity screen, int nField, LocalDate date)
	{
		touch(screen.findViewById(nField));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Touches a field, so that the picker it opens is showing. */
	static void touch(View field)
	{
		field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the View tab and waits for its summary of the teacher's classes. */
	void openViewTab(Activity screen)
	{
		int nBefore = count("GetAllClassesAttendance");
		screen.findViewById(R.id.ll_view).performClick();
		waitForReply("GetAllClassesAttendance", nBefore);
	}


	/** Picks the item from a drop-down and waits for the reply of the endpoint it calls. */
	void pick(AutoCompleteTextView picker, String strItem, String strEndpoint)
	{
		int nBefore = count(strEndpoint);
		pick(picker, strItem);
		waitForReply(strEndpoint, nBefore);
	}

	/** Waits until the endpoint has had more than nBefore requests and no request is in flight. */
	void waitForReply(String strEndpoint, int nBefore)
	{
		waitFor(() -> count(strEndpoint) > nBefore && ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
	}

	int count(String strEndpoint)
	{
		return (int) m_server.requests().stream().filter(r -> r.m_strEndpoint.equalsIgnoreCase(strEndpoint)).count();
	}

	static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			names.add(texts(list.getAdapter().getView(i, null, list), R.id.tv_name).get(0));
		}
		return names;
	}

	static View row(ListView list, String strName)
	{
		int nPosition = names(list).indexOf(strName);
		assertTrue(strName + " is not listed", nPosition >= 0);
		return list.getAdapter().getView(nPosition, null, list);
	}

	/** A student's row is drawn absent: it has the clear button. */
	static boolean absent(ListView list, String strName)
	{
		return row(list, strName).findViewById(R.id.btn_clear).getVisibility() == View.VISIBLE;
	}

	static void tap(ListView list, String strName)
	{
		int nPosition = names(list).indexOf(strName);
		assertTrue(strName + " is not listed", nPosition >= 0);
		list.performItemClick(row(list, strName), nPosition, nPosition);
	}

	static List<String> texts(View row, int... ids)
	{
		List<String> texts = new ArrayList<String>();
		for (int nId : ids)
		{
			texts.add(((TextView) row.findViewById(nId)).getText().toString());
		}
		return texts;
	}
}
