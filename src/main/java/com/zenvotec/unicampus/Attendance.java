/*
 * Reads the event and host user from the intent, asks the server once in onCreate for that class's
 * attendance, and fills m_lstStudents from the reply. The list object is created once and shared
 * with the AttendanceAdapter, so onTaskComplete clears and refills it in place and then tells the
 * adapter to redraw. The request runs as a KYCTask under the AsyncTaskManager, which also carries
 * a running task across a configuration change.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who attended one online class. The teacher's "Take attendance" button opens it with the class's
 * eventID, eventEndTime and host userId; GetOnlineClassAttendance lists the class's students with
 * UserPresentStatus "1" for those who joined, shown Present or Absent by AttendanceAdapter.
 */
public class Attendance extends Activity implements ITaskCompleteListener
{
	AppSettings m_appSettings;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	/**
	 * The "" defaults are overwritten in onCreate, and either extra may be absent and leave these
	 * null. GetOnlineClassAttendance then sends an empty string in its place.
	 */
	String m_strEventID = "", m_strUserId = "";
	ArrayList<OnlineModelClass> m_lstStudents;
	ListView m_lvAttendance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_attendance);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_strEventID = getIntent().getStringExtra("eventID");
		m_strUserId = getIntent().getStringExtra("userId");

		((TextView) findViewById(R.id.title)).setText(getString(R.string.attendance));
		m_lvAttendance = (ListView) findViewById(R.id.lv_attendance);
		m_lstStudents = new ArrayList<OnlineModelClass>();
		// The adapter holds this same list object, so the list must only be cleared and refilled,
		// never replaced, or the adapter would keep showing the old one.
		m_lvAttendance.setAdapter(new AttendanceAdapter(this, m_lstStudents));

		((ImageView) findViewById(R.id.home)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GoBack();
			}
		});

		// Without a network, only a toast appears and the list stays empty.
		if (NetWorkStatus.getNetWorkStatus())
		{
			GetOnlineClassAttendance();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	private void GetOnlineClassAttendance()
	{
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("eventID", m_strEventID == null ? "" : m_strEventID);
		hmap.put("userId", m_strUserId == null ? "" : m_strUserId);
		hmap.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
		hmap.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
		// Case "54", the endpoint built from SettingURL, and the map's "{k=v, ...}" text together
		// make up the task's parameters.
		setupTask(new String[] { "54", m_appSettings.getAppSetting("SettingURL") + "GetOnlineClassAttendance/?", hmap.toString() });
	}

	public void setupTask(String[] params)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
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
			String strJSON = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strJSON.equalsIgnoreCase(""))
			{
				m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
			}
			else if (!m_appSettings.isJSONValid(strJSON))
			{
				m_alert.showAlert("Alert", strJSON);
			}
			else
			{
				// Cleared before parsing, so a later reply replaces the rows rather than adding to
				// them.
				m_lstStudents.clear();
				// optJSONArray gives null for a missing "Table", which the loop condition treats
				// as no rows. optString likewise gives "" for any missing field.
				JSONArray jArray = new JSONObject(strJSON).optJSONArray("Table");
				for (int i = 0; jArray != null && i < jArray.length(); i++)
				{
					JSONObject jRow = jArray.getJSONObject(i);
					OnlineModelClass student = new OnlineModelClass();
					student.setUserId(jRow.optString("UserID"));
					student.setName(jRow.optString("Name"));
					student.setUserPresentStatus(jRow.optString("UserPresentStatus"));
					m_lstStudents.add(student);
				}
				((AttendanceAdapter) m_lvAttendance.getAdapter()).notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			// A parse failure is only logged: no alert is shown, and the adapter is not told of
			// any rows already added before the failure.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back runs the same GoBack as the home icon, so both ways out end with the slide
			// animation.
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void GoBack()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
