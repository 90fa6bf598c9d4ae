/*
 * Builds a leave request from two picked dates and a typed reason, sends it as a KYCTask run by
 * the AsyncTaskManager, and receives the reply in onTaskComplete. The manager is created in
 * onCreate and handed any task retained across a configuration change, so a request still running
 * when the screen rotates reports to the new activity. Submit checks that all three fields are
 * filled and the network is up before anything is sent.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A teacher applies for leave: from date, to date (picked, dd/MM/yyyy) and a reason go to
 * ApplyLeave; the server's Table1[0].status is shown, and the form is cleared when it was taken.
 */
public class ApplyLeaveActivity extends Activity implements ITaskCompleteListener
{
	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	TextView m_tvFromDate, m_tvToDate;
	EditText m_etReason;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply_leave);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.txt_dash_apply_leave));
		title.setTypeface(typeFace);
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		m_tvFromDate = (TextView) findViewById(R.id.tv_from_date);
		m_tvToDate = (TextView) findViewById(R.id.tv_to_date);
		m_etReason = (EditText) findViewById(R.id.et_reason);
		m_tvFromDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickDate(m_tvFromDate);
			}
		});
		m_tvToDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickDate(m_tvToDate);
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ApplyLeave();
			}
		});

		// The manager must exist before any submit, since setupTask and
		// onRetainNonConfigurationInstance both use it. The object retained by the previous
		// instance, if there is one, is reattached here.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	/**
	 * Opens a picker on today's date and writes the chosen day into the field it is given, so the
	 * same method serves both the from field and the to field.
	 */
	void pickDate(final TextView tvDate)
	{
		Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int nYear, int nMonth, int nDay)
			{
				// DatePicker months count from 0, hence the +1: day 5 of month index 2 becomes
				// "05/03/" followed by the four-digit year. Locale.ENGLISH keeps the digits
				// Western whatever the device language is.
				tvDate.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", nDay, nMonth + 1, nYear));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public void ApplyLeave()
	{
		String strFromDate = m_tvFromDate.getText().toString().trim();
		String strToDate = m_tvToDate.getText().toString().trim();
		String strReason = m_etReason.getText().toString().trim();
		if (strFromDate.equals("") || strToDate.equals("") || strReason.equals(""))
		{
			m_alert.showAlert("Alert", "Please choose both dates and give a reason");
			return;
		}
		if (!NetWorkStatus.getNetWorkStatus())
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		map.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		map.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		map.put("FromDate", strFromDate);
		map.put("ToDate", strToDate);
		// The parameters travel as "{k=v, ...}" text split on "," and "=": KYCTask turns "~" back
		// into ",", and "=" cannot be sent.
		map.put("Reason", strReason.replace(",", "~").replace("=", "-").replace("\n", " "));
		// The task gets case "1", the endpoint built from the SettingURL setting, and the map's
		// "{k=v, ...}" text, whose entry order HashMap leaves unspecified.
		setupTask(new String[]{"1", m_appSettings.getAppSetting("SettingURL") + "ApplyLeave/?", map.toString()});
	}

	public void setupTask(String[] strURL)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strURL);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the running task to the next instance of this activity, whose onCreate passes it
		// to handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			// The reply is normalised by convertStandardJSONString before it is tested. Empty
			// means a server problem, text that is not JSON is shown as the message itself, and
			// only valid JSON is parsed.
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strResult.equals(""))
			{
				m_alert.showAlert("Alert", "Server Problem");
			}
			else if (!m_appSettings.isJSONValid(strResult))
			{
				m_alert.showAlert("Alert", strResult);
			}
			else
			{
				// Expects Table1 with at least one row; a missing table or row throws and ends in
				// the "Server Problem" alert below.
				String strStatus = new JSONObject(strResult).getJSONArray("Table1").getJSONObject(0).getString("status");
				m_alert.showAlert(getString(R.string.txt_dash_apply_leave), strStatus);
				// Matched case-insensitively as a substring, so a status such as "Leave Applied
				// Successfully" clears the form. Any other status leaves the entries in place for
				// another try.
				if (strStatus.toLowerCase(Locale.ENGLISH).contains("success"))
				{
					m_tvFromDate.setText("");
					m_tvToDate.setText("");
					m_etReason.setText("");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen with the same slide animation as the home icon.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
