/*
 * Gathers the homework of every class and section a teacher teaches and shows it as one list.
 * onCreate turns the two comma-separated settings into m_lstClassSections, pairing every class
 * with every section, and starts the chain. Each reply handled in onTaskComplete adds its homework
 * rows to m_lstFetched and, while pairs remain, asks for the next one through HomeworkDetails.
 * Only after the last pair does showFetched copy the collected rows into m_lstArray, the list the
 * adapter reads, so the screen fills once; m_nNext is the shared cursor that moves the chain along
 * one request at a time.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import java.util.Iterator;
import java.util.List;

/**
 * The teacher's homework: GetStudentAllTaskNotices with TaskOrNotice "H" (HomeWork's request)
 * for each of the teacher's classes and sections (settings TeachingClassIds and teachingsections,
 * comma-separated, from the profile), one request after another, shown in HomeWork's rows.
 */
public class StaffHomework extends Activity implements ITaskCompleteListener
{
	/**
	 * Every request goes to this fixed address rather than to one built from the SettingURL
	 * setting.
	 */
	static final String URL = "https://appserv.school-portal.example/student/StudentService.svc/GetStudentAllTaskNotices/?";

	AsyncTaskManager mAsyncTaskManager;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	Typeface m_TypeFace;
	ListView m_listView;
	TextView m_tvStatus;
	ListAdapter m_adapter;
	/**
	 * Class and section id pairs in request order; filled once in onCreate and not changed
	 * afterwards.
	 */
	List<String[]> m_lstClassSections = new ArrayList<String[]>();
	/**
	 * Index of the next pair to request; HomeworkDetails advances it, and onTaskComplete compares
	 * it with the pair count to choose between another request and showFetched.
	 */
	int m_nNext = 0;
	ArrayList<HashMap<String, String>> m_lstArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows collected across all replies; kept apart from m_lstArray so the adapter's list changes
	 * only once, when the chain ends.
	 */
	ArrayList<HashMap<String, String>> m_lstFetched = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.staff_homework);

		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.homework));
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
		TextView tvClasses = (TextView) findViewById(R.id.tv_Homework);
		tvClasses.setText(m_appSettings.getAppSetting("TeachingClassNames"));
		tvClasses.setTypeface(m_TypeFace);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_tvStatus.setTypeface(m_TypeFace);

		m_listView = (ListView) findViewById(R.id.listView1);
		m_adapter = new ListAdapter();
		m_listView.setAdapter(m_adapter);

		// With TeachingClassIds "4,5" and teachingsections "A,B" the pairs are (4,A), (4,B),
		// (5,A), (5,B); blank pieces from empty settings or stray commas are dropped, so empty
		// settings leave the list empty.
		for (String strClassId : m_appSettings.getAppSetting("TeachingClassIds").split(","))
		{
			for (String strSectionId : m_appSettings.getAppSetting("teachingsections").split(","))
			{
				if (!strClassId.trim().equals("") && !strSectionId.trim().equals(""))
				{
					m_lstClassSections.add(new String[]{strClassId.trim(), strSectionId.trim()});
				}
			}
		}

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// With no pairs nothing is requested, which also keeps HomeworkDetails from reading past
		// the end of the list.
		if (m_lstClassSections.isEmpty())
		{
			m_tvStatus.setText("No classes are assigned to you.");
		}
		else if (NetWorkStatus.getNetWorkStatus())
		{
			HomeworkDetails();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/** Asks for the next class and section in turn. */
	public void HomeworkDetails()
	{
		// Reads the pair at m_nNext and then advances it; every caller calls this only while
		// m_nNext is below the pair count.
		String[] classSection = m_lstClassSections.get(m_nNext++);
		HashMap<String, String> hshData = new HashMap<String, String>();
		hshData.put("userID", "");
		hshData.put("classID", classSection[0]);
		hshData.put("sectionID", classSection[1]);
		hshData.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
		hshData.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
		hshData.put("TaskID", "0");
		hshData.put("TaskOrNotice", "H");
		setupTask(new String[]{"11", URL, hshData.toString()});
	}

	public void setupTask(String[] strURL)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strURL);
		mAsyncTaskManager.setupTask(m_task);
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
			if (strJSON.equals(""))
			{
				m_alert.showAlert("Alert", "Server Problem");
				return;
			}
			if (!m_appSettings.isJSONValid(strJSON))
			{
				m_alert.showAlert("Alert", strJSON);
				return;
			}
			// optJSONArray gives null when Rows is absent, and the loop test then adds nothing for
			// this pair.
			JSONArray jArray = new JSONObject(strJSON).optJSONArray("Rows");
			for (int j = 0; jArray != null && j < jArray.length(); j++)
			{
				JSONObject jsonRecord = jArray.getJSONObject(j);
				HashMap<String, String> hshMap = new HashMap<String, String>();
				Iterator<String> keys = jsonRecord.keys();
				while (keys.hasNext())
				{
					String strKey = keys.next();
					// Each value is kept as trimmed text under its own key, so the adapter can
					// look up SubjectName, Title and the others by name.
					hshMap.put(strKey, jsonRecord.getString(strKey).trim());
				}
				// Notices are NoticeActivity's; this list keeps homework only, as HomeWork does.
				if (!"Notice".equalsIgnoreCase(hshMap.get("TypeName")))
				{
					m_lstFetched.add(hshMap);
				}
			}
			// Requests the next pair while any remain; otherwise shows everything gathered.
			if (m_nNext < m_lstClassSections.size())
			{
				HomeworkDetails();
			}
			else
			{
				showFetched();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed pair costs only its own rows: after the toast the chain goes on exactly as
			// after a good reply.
			m_alert.ShowToast("Some homework could not be loaded.");
			if (m_nNext < m_lstClassSections.size())
			{
				HomeworkDetails();
			}
			else
			{
				showFetched();
			}
		}
	}

	private void showFetched()
	{
		// Clear and addAll, instead of assignment, keep m_lstArray the same list object the
		// adapter reads.
		m_lstArray.clear();
		m_lstArray.addAll(m_lstFetched);
		m_adapter.notifyDataSetChanged();
		// The status line is cleared when there are rows and says none were found when every reply
		// was empty or held only notices.
		m_tvStatus.setText(m_lstArray.isEmpty() ? "No homework found." : "");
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

	public class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_lstArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_lstArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = LayoutInflater.from(StaffHomework.this).inflate(R.layout.homework_row, parent, false);
			HashMap<String, String> hshMap = m_lstArray.get(position);
			// The two arrays pair up index by index: SubjectName to textView1, Title to textView2,
			// DueDate to textView3 and StatusName to textView4; a missing key shows "".
			String[] strKeys = {"SubjectName", "Title", "DueDate", "StatusName"};
			int[] nIds = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
			for (int i = 0; i < nIds.length; i++)
			{
				TextView textView = (TextView) row.findViewById(nIds[i]);
				String strValue = hshMap.get(strKeys[i]);
				textView.setText(strValue == null ? "" : strValue);
				// With more than one class or section, the subject says whose homework it is.
				if (i == 0 && m_lstClassSections.size() > 1 && hshMap.get("ClassName") != null)
				{
					// For example, SubjectName Maths with ClassName 7 and SectionName A reads
					// "Maths (7 A)"; without a SectionName it reads "Maths (7 )".
					textView.append(" (" + hshMap.get("ClassName") + " " + (hshMap.get("SectionName") == null ? "" : hshMap.get("SectionName")) + ")");
				}
				textView.setTypeface(m_TypeFace);
				// Odd positions are shaded on each TextView rather than on the row, so the row's
				// own background stays as the layout sets it.
				if (position % 2 == 1)
				{
					textView.setBackgroundColor(Color.parseColor("#EAEAEA"));
				}
			}
			return row;
		}
	}
}
