/*
 * Shows the last reported stop for the student's bus route as label and value rows. onCreate
 * builds the list and starts a request at once. GetRouteLocation checks the route and the network
 * and builds the request, and setupTask hands it to AsyncTaskManager, which calls onTaskComplete
 * with the reply. onTaskComplete fills m_lstRows, the list the adapter reads, from the first row
 * of Table1. Across a configuration change, onRetainNonConfigurationInstance keeps the running
 * task and onCreate passes it back to the manager before it sets up a new request.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transport: the last stop reported for the student's route (setting RouteID, from the
 * profile), from GetRouteLocation, which answers with the bus reports SendNotificationByLocation
 * made.
 */
public class TrackingActivity extends Activity implements ITaskCompleteListener
{
	/**
	 * Each pair is the JSON key, then the row label, and the array order is the display order. For
	 * example {"LocationName", "Last stop"} makes a row labelled "Last stop" holding the reply's
	 * LocationName.
	 */
	static final String[][] FIELDS = {
			{"LocationName", "Last stop"}, {"ReportedAt", "Reported at"}, {"Latitude", "Latitude"}, {"Longitude", "Longitude"}};

	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	TextView m_tvStatus;
	/**
	 * The adapter keeps this same list object, so it is cleared and refilled in place and followed
	 * by notifyDataSetChanged; assigning a new list here would leave the adapter showing the old
	 * one.
	 */
	List<Map<String, String>> m_lstRows = new ArrayList<Map<String, String>>();
	SimpleAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.transport));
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
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_tvStatus.setTypeface(typeFace);

		ListView listView = (ListView) findViewById(R.id.listView1);
		// Each row map's "key" entry goes to tv_key and its "value" entry goes to tv_value in
		// profile_row.
		m_adapter = new SimpleAdapter(this, m_lstRows, R.layout.profile_row, new String[]{"key", "value"},
				new int[]{R.id.tv_key, R.id.tv_value});
		listView.setAdapter(m_adapter);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		GetRouteLocation();
	}

	public void GetRouteLocation()
	{
		String strRouteId = m_appSettings.getAppSetting("RouteID");
		// A route id that trims to "" or "0" means no route, so no request is made; for example "
		// 0 " trims to "0" and only the status text is shown.
		if (strRouteId.trim().equals("") || strRouteId.trim().equals("0"))
		{
			m_tvStatus.setText("No bus route is set for you.");
			return;
		}
		// When offline, only a toast is shown and the list stays as it was.
		if (!NetWorkStatus.getNetWorkStatus())
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RouteId", strRouteId.trim());
		map.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		map.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		// map.toString() gives the "{RouteId=..., PartnerID=..., AcademicYearID=...}" form, and
		// HashMap decides the order of the entries.
		setupTask(new String[]{"1", m_appSettings.getAppSetting("SettingURL") + "GetRouteLocation/?", map.toString()});
	}

	public void setupTask(String[] strURL)
	{
		// The manager is reset before the new task is created and handed to it.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strURL);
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
		// A cancelled task only shows a toast, and the rows stay unchanged.
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			// An empty reply is reported as a server problem. A reply that is not valid JSON is
			// shown as the alert's own text.
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strResult.equals(""))
			{
				m_alert.showAlert("Alert", "Server Problem");
				return;
			}
			if (!m_appSettings.isJSONValid(strResult))
			{
				m_alert.showAlert("Alert", strResult);
				return;
			}
			// The rows are cleared before parsing, so a repeated reply replaces the rows instead
			// of adding to them.
			m_lstRows.clear();
			// optJSONArray returns null when Table1 is missing or is not an array, and that case
			// is treated the same as an empty table.
			JSONArray array = new JSONObject(strResult).optJSONArray("Table1");
			if (array == null || array.length() == 0)
			{
				m_tvStatus.setText("No stop has been reported for your route yet.");
			}
			else
			{
				// Only the first row is used. Any further rows in Table1 are ignored.
				JSONObject jsonObject = array.getJSONObject(0);
				m_tvStatus.setText("Route " + jsonObject.optString("RouteId"));
				for (String[] field : FIELDS)
				{
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("key", field[1]);
					// optString gives "" for a missing key, so each of the four rows is always
					// added, even with an empty value.
					row.put("value", jsonObject.optString(field[0]));
					m_lstRows.add(row);
				}
			}
			// This runs in both branches, so an empty reply also clears rows that were shown
			// earlier.
			m_adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Parsing may have cleared or partly filled the rows before the exception, so the list
			// is refreshed before the alert is shown.
			m_adapter.notifyDataSetChanged();
			m_alert.showAlert("Alert", "Server Problem");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
