/*
 * Lists the institutes in which the stored mobile number has a user, one row per partner with the
 * partner name and the user's name. onCreate binds a SimpleAdapter to m_lstRows and gives the
 * AsyncTaskManager any task retained by a previous instance. It calls GetUsers only when the
 * network check passes. GetUsers builds the MobileNo parameter, and setupTask runs it as a
 * KYCTask. The manager then calls onTaskComplete, which validates the reply, rebuilds the rows
 * from the Table array without repeating a partner, and refreshes the list. Back and home both
 * finish with a slide animation.
 */
package com.zenvotec.unicampus.superadmin;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvotec.unicampus.R;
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
 * My Institute: the institutes the signed-in mobile number (setting MOBILE_NO) has accounts in,
 * from GetUsersListByNo (SingleLogin's request), one row an institute with the account's name.
 */
public class MyInstitute extends Activity implements ITaskCompleteListener
{
	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	TextView m_tvStatus;
	/**
	 * The adapter reads this same list, so it is cleared and refilled in place.
	 */
	List<Map<String, String>> m_lstRows = new ArrayList<Map<String, String>>();
	SimpleAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_institute);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.myinstitute));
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
		m_adapter = new SimpleAdapter(this, m_lstRows, R.layout.profile_row, new String[]{"key", "value"},
				new int[]{R.id.tv_key, R.id.tv_value});
		listView.setAdapter(m_adapter);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Gets what onRetainNonConfigurationInstance returned before a configuration change, or
		// null on first start.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		if (NetWorkStatus.getNetWorkStatus())
		{
			GetUsers();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	void GetUsers()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MobileNo", m_appSettings.getAppSetting("MOBILE_NO"));
		// The map is sent in its toString form, {MobileNo=...}.
		setupTask(new String[]{"5", m_appSettings.getAppSetting("SettingURL") + "GetUsersListByNo/?", map.toString()});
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
		return mAsyncTaskManager.retainTask();
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		// get() would throw for a cancelled task, so the result is not read.
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			// An empty reply gets a generic server alert; a reply that is not JSON becomes the
			// alert text itself.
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
			// Emptied only once the reply has passed both checks, so a rejected reply keeps the
			// old list.
			m_lstRows.clear();
			// Partner ids already given a row; each contains check scans the ids seen so far.
			List<String> lstPartners = new ArrayList<String>();
			JSONArray array = new JSONObject(strResult).optJSONArray("Table");
			for (int i = 0; array != null && i < array.length(); i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				// One row an institute, as SingleLogin keeps one user a partner.
				String strPartnerId = jsonObject.optString("Partnerid");
				// Only the first entry of each partner is kept: for entries (101, A), (101, B),
				// (102, C) the list shows A's and C's names.
				if (!lstPartners.contains(strPartnerId))
				{
					lstPartners.add(strPartnerId);
					HashMap<String, String> row = new HashMap<String, String>();
					row.put("key", jsonObject.optString("PartnerName"));
					row.put("value", jsonObject.optString("Name"));
					m_lstRows.add(row);
				}
			}
			// An empty or missing Table leaves no rows and shows the status line; any row clears
			// it.
			m_tvStatus.setText(m_lstRows.isEmpty() ? "No institutes found for this number." : "");
			m_adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
