/*
 * Fetches the notices once in onCreate through a KYCTask under the AsyncTaskManager, and
 * onTaskComplete turns each row of the reply's "Rows" array into a map from its keys to trimmed
 * text. These maps sit in m_lstNotices, the one list that NoticeAdapter reads for the list rows
 * and showDetailsPopup reads for a tapped row. The list is therefore refilled in place, and the
 * adapter is told afterwards. The empty-state text follows the list's size after every reply that
 * is not cancelled.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notices of the class and section held in AppSettings (a teacher's: of the classes and
 * sections taught): HomeWork's call with TaskOrNotice "N". A row shows date and title; a tap shows
 * its details, where the attachment opens in PreviewClass.
 */
public class NoticeActivity extends Activity implements ITaskCompleteListener
{
	/**
	 * Sets which fields the details popup shows and in what order; fields of a notice that are not
	 * in this list are not shown.
	 */
	static final String[] DETAIL_KEYS = { "Title", "CreatedDate", "ClassName", "SectionName", "AttachmentName" };

	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	ArrayList<HashMap<String, String>> m_lstNotices;
	ListView m_lvNotices;
	TextView m_tvEmpty;
	NoticeAdapter m_Adapter;
	Typeface m_TypeFace;
	Dialog m_listDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_lstNotices = new ArrayList<HashMap<String, String>>();

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.txt_dash_notice));
		tvTitle.setTypeface(m_TypeFace);
		TextView tvClass = (TextView) findViewById(R.id.tv_class);
		tvClass.setText(m_appSettings.getAppSetting("ClassName"));
		tvClass.setTypeface(m_TypeFace);
		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView ivHome = (ImageView) findViewById(R.id.home);
		ivHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		m_tvEmpty = (TextView) findViewById(R.id.tv_empty);
		m_lvNotices = (ListView) findViewById(R.id.listView1);
		m_Adapter = new NoticeAdapter();
		m_lvNotices.setAdapter(m_Adapter);
		m_lvNotices.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes m_lstNotices directly, which works because NoticeAdapter
				// shows the list in the same order.
				showDetailsPopup(m_lstNotices.get(position));
			}
		});

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept from before a configuration change; the fetch below still starts
		// whenever the network is up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		if (NetWorkStatus.getNetWorkStatus())
		{
			NoticeDetails();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	public void NoticeDetails()
	{
		HashMap<String, String> hshData = new HashMap<String, String>();
		hshData.put("userID", "");
		// A teacher (MODULE 6) asks for the classes and sections taught, "~" standing for ",".
		boolean bTeacher = m_appSettings.getModule("MODULE") == 6;
		// For any module other than 6, the single ClassId and SectionId settings are sent instead.
		hshData.put("classID", bTeacher ? m_appSettings.getAppSetting("TeachingClassIds").replace(",", "~") : m_appSettings.getAppSetting("ClassId"));
		hshData.put("sectionID", bTeacher ? m_appSettings.getAppSetting("teachingsections").replace(",", "~") : m_appSettings.getAppSetting("SectionId"));
		hshData.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
		hshData.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
		hshData.put("TaskID", "0");
		hshData.put("TaskOrNotice", "N");
		// Case "11" is the number onTaskComplete checks through m_task.m_nCase before it parses
		// the reply.
		setupTask(new String[] { "11",
				"https://appserv.school-portal.example/student/StudentService.svc/GetStudentAllTaskNotices/?", hshData.toString() });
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
			// Cleared before any branch, so an empty, invalid or failed reply leaves the list and
			// the screen empty rather than showing old notices.
			m_lstNotices.clear();
			if (strJSON.equals(""))
			{
				m_alert.showAlert("Alert", "Server Problem");
			}
			else if (!m_appSettings.isJSONValid(strJSON))
			{
				m_alert.showAlert("Alert", strJSON);
			}
			else if (m_task.m_nCase == 11)
			{
				// getJSONArray throws when "Rows" is missing, which lands in the "Server Problem"
				// alert with the list still empty.
				JSONArray jArray = new JSONObject(strJSON).getJSONArray("Rows");
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jsonRecord = jArray.getJSONObject(i);
					HashMap<String, String> hshNotice = new HashMap<String, String>();
					Iterator<?> itr = jsonRecord.keys();
					while (itr.hasNext())
					{
						String strKey = (String) itr.next();
						// Every value is read with getString and trimmed, so numbers arrive as
						// their text and an empty field becomes "".
						hshNotice.put(strKey, jsonRecord.getString(strKey).trim());
					}
					m_lstNotices.add(hshNotice);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		}
		// These run after the try in every case that is not cancelled, so the list and the empty
		// text are updated even after an alert.
		m_Adapter.notifyDataSetChanged();
		m_tvEmpty.setVisibility(m_lstNotices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public void showDetailsPopup(final HashMap<String, String> hshNotice)
	{
		// A new dialog is built on each tap and kept in m_listDialog, which the done handler below
		// dismisses.
		m_listDialog = new Dialog(this, R.style.LightThemeSelector);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_listDialog.setContentView(R.layout.homework_popup);
		// A tap outside the popup closes it, just as the done text (textView4) does.
		m_listDialog.setCanceledOnTouchOutside(true);

		// Keys are added in DETAIL_KEYS order and only when the notice has them, so the popup
		// skips fields that are missing.
		final ArrayList<String> lstKeys = new ArrayList<String>();
		for (String strKey : DETAIL_KEYS)
		{
			if (hshNotice.containsKey(strKey))
			{
				lstKeys.add(strKey);
			}
		}
		ListView listView = (ListView) m_listDialog.findViewById(R.id.listView1);
		listView.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return lstKeys.size();
			}

			@Override
			public Object getItem(int position)
			{
				return lstKeys.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = getLayoutInflater().inflate(R.layout.profile_row, parent, false);
				TextView tvKey = (TextView) row.findViewById(R.id.tv_key);
				TextView tvValue = (TextView) row.findViewById(R.id.tv_value);
				String strKey = lstKeys.get(position);
				String strValue = hshNotice.get(strKey);
				tvKey.setText(strKey);
				// A field that is present but empty shows as "--".
				tvValue.setText(strValue.equals("") ? "--" : strValue);
				tvKey.setTypeface(m_TypeFace);
				tvValue.setTypeface(m_TypeFace);
				// The link comes from the notice's "AttachementUrl" field; when that is missing or
				// empty, the attachment name stays plain text.
				final String strUrl = hshNotice.get("AttachementUrl");
				if (strKey.equals("AttachmentName") && strUrl != null && !strUrl.equals(""))
				{
					tvValue.setPaintFlags(tvValue.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					tvValue.setTextColor(Color.BLUE);
					tvValue.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(NoticeActivity.this, PreviewClass.class);
							intent.putExtra("URL", strUrl);
							startActivity(intent);
						}
					});
				}
				return row;
			}
		});

		TextView tvDone = (TextView) m_listDialog.findViewById(R.id.textView4);
		tvDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_listDialog.dismiss();
			}
		});
		m_listDialog.show();
	}

	void goBack()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back leaves the same way as the home icon.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Rows of notice_row: the date the notice was made and its title, odd rows grey. */
	public class NoticeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_lstNotices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_lstNotices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is not reused, so nothing from
			// an earlier row, such as the grey background, carries over.
			View row = getLayoutInflater().inflate(R.layout.notice_row, parent, false);
			TextView tvDate = (TextView) row.findViewById(R.id.textView1);
			TextView tvTitle = (TextView) row.findViewById(R.id.textView2);
			HashMap<String, String> hshNotice = m_lstNotices.get(position);
			tvDate.setText(hshNotice.get("CreatedDate"));
			tvDate.setTypeface(m_TypeFace);
			tvTitle.setText(hshNotice.get("Title"));
			tvTitle.setTypeface(m_TypeFace);
			// Positions 1, 3, 5 and so on get the grey background; even rows keep the layout's own
			// background.
			if (position % 2 == 1)
			{
				row.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			return row;
		}
	}
}
