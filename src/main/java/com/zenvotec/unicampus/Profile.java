/*
 * Shows the signed-in user's profile as a list of label and value rows. onCreate builds the list
 * over m_lstProfile and, when the network is up, GetProfileData sends one GetUserProfile request
 * through setupTask. onTaskComplete then refills m_lstProfile from the first row of the reply's
 * Table1 and tells the adapter. The shared list is the adapter's own data, so it is changed only
 * by clearing and re-adding, never replaced.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageLoader;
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
 * My Account: the signed-in user's profile (GetUserProfile, the request Dashboard makes), one
 * key and value a row as StudentPhotoUploading shows a student's, with the photo when there is
 * one. Fields the reply leaves out or empty are not shown.
 */
public class Profile extends Activity implements ITaskCompleteListener
{
	/**
	 * Pairs of reply key and on-screen label; the array order is the row order, and each key is
	 * looked up in the reply exactly as spelled here, SchoolAdress included.
	 */
	static final String[][] FIELDS = {
			{"Name", "Name"}, {"EnrollNo", "Admission No"}, {"ClassName", "Class Name"}, {"SectionName", "Section"},
			{"TeachingClassNames", "Teaching Classes"}, {"SchoolName", "Institution"}, {"SchoolAdress", "Institution Address"},
			{"AcademicYear", "Academic Year"}};

	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	Typeface m_TypeFace;
	ListView m_listView;
	ImageView m_ivPhoto;
	/**
	 * Backs m_adapter directly, which is why onTaskComplete clears and refills this same list
	 * instead of assigning a new one.
	 */
	List<Map<String, String>> m_lstProfile = new ArrayList<Map<String, String>>();
	SimpleAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_account);

		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.txt_dash_ma));
		title.setTypeface(m_TypeFace);
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		m_ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		m_listView = (ListView) findViewById(R.id.listView1);
		m_adapter = new SimpleAdapter(this, m_lstProfile, R.layout.profile_row, new String[]{"key", "value"},
				new int[]{R.id.tv_key, R.id.tv_value});
		m_listView.setAdapter(m_adapter);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept over a configuration change by onRetainNonConfigurationInstance,
		// so a reply still running reaches this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		if (NetWorkStatus.getNetWorkStatus())
		{
			GetProfileData();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	public void GetProfileData()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		map.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
		map.put("acdemicId", m_appSettings.getAppSetting("AcademicYearID"));
		// The leading "3" is the case number the task carries; the parameters travel as the map's
		// toString text, as in {UserId=..., partnerId=..., acdemicId=...}, whose entry order
		// HashMap does not fix.
		setupTask(new String[]{"3", m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?", map.toString()});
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
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			// An empty result means no usable reply, and a non-JSON one is server text shown as
			// the message; only valid JSON reaches the parsing below.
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
				JSONArray array = new JSONObject(strResult).getJSONArray("Table1");
				// Cleared first so a second reply never doubles the rows; notifyDataSetChanged
				// runs even when Table1 is empty, so the list then shows nothing.
				m_lstProfile.clear();
				if (array.length() > 0)
				{
					JSONObject jsonObject = array.getJSONObject(0);
					for (String[] field : FIELDS)
					{
						// isNull is checked first so a JSON null counts as empty instead of being
						// read as text; with {"Name":" Ann ","EnrollNo":null} only one row is
						// added, Name with the value Ann.
						String strValue = jsonObject.isNull(field[0]) ? "" : jsonObject.optString(field[0]).trim();
						if (!strValue.equals(""))
						{
							HashMap<String, String> row = new HashMap<String, String>();
							row.put("key", field[1]);
							row.put("value", strValue);
							m_lstProfile.add(row);
						}
					}
					String strPhoto = jsonObject.isNull("PhotoPath") ? "" : jsonObject.optString("PhotoPath").trim();
					if (!strPhoto.equals(""))
					{
						m_ivPhoto.setVisibility(View.VISIBLE);
						// The photo path is handed to ImageLoader along with def_image; with no
						// PhotoPath the photo view's visibility is left as it was.
						new ImageLoader(this).DisplayImage(strPhoto, m_ivPhoto, R.drawable.def_image);
					}
				}
				else
				{
					m_alert.showAlert("Alert", "Oops! No data found!");
				}
				m_adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			// Any failure while reading the reply, such as a missing Table1, ends here with the
			// same Server Problem alert as an empty result.
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Back leaves the same way as the home button, with the same slide animation.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
