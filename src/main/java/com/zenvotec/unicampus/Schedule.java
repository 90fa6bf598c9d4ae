/*
 * Lets the student pick an exam and then lists its subjects with date and time. onCreate fills the
 * spinner with a prompt and asks for the exam names (case 21); picking a real exam stores it in
 * m_strSelectedExam and asks for its schedule (case 22). onTaskComplete tells the two replies
 * apart by the case number of m_task, the task last set up. It appends names to m_lstExams for
 * case 21 and replaces m_jsonSchedule, which ScheduleAdapter reads, for case 22.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
 * Exam schedule for a board other than CBSE: the exams of the student's class (LoadScheduleExams,
 * case 21), and for the exam picked its subjects with date and time (ViewCCEExamSchedule, case
 * 22), as CCESchedule's schedule tab does.
 */
public class Schedule extends Activity implements ITaskCompleteListener
{
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	Spinner m_spinExams;
	ListView m_lvSchedule;
	/**
	 * Spinner entries; index 0 is always the prompt, so exam names start at index 1.
	 */
	ArrayList<String> m_lstExams;
	/**
	 * Starts empty so the list shows no rows until a schedule arrives; each case-22 reply replaces
	 * it whole.
	 */
	JSONArray m_jsonSchedule = new JSONArray();
	ScheduleAdapter m_Adapter;
	/**
	 * The exam last requested; choosing it again sends no new request.
	 */
	String m_strSelectedExam = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.txt_dash_ex));
		tvTitle.setTypeface(m_TypeFace);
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

		m_lvSchedule = (ListView) findViewById(R.id.listView1);
		m_Adapter = new ScheduleAdapter();
		m_lvSchedule.setAdapter(m_Adapter);

		// The first entry asks for a pick; the exam names follow once they arrive.
		m_lstExams = new ArrayList<String>();
		m_lstExams.add(getString(R.string.txt_select_exam));
		m_spinExams = (Spinner) findViewById(R.id.spinner_exam);
		m_spinExams.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstExams));
		m_spinExams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0, the prompt, is skipped, which also covers the selection the spinner
				// reports when it is first shown; an exam equal to the last one asked for is
				// skipped too.
				if (position > 0 && !m_lstExams.get(position).equals(m_strSelectedExam))
				{
					m_strSelectedExam = m_lstExams.get(position);
					GetSchedule(22);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		// The exam list is requested once per creation; the network check sits inside GetSchedule,
		// so with no network this gives only a toast.
		GetSchedule(21);
	}

	public void GetSchedule(int nCase)
	{
		if (!NetWorkStatus.getNetWorkStatus())
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
			return;
		}
		HashMap<String, String> hshValues = new HashMap<String, String>();
		String strURL;
		// Both cases send the class and partner; case 21 adds the academic year under acdemicId,
		// and any other case is treated as 22, adding section, exam and the year under
		// AcademicYearID.
		hshValues.put("ClassId", m_appSettings.getAppSetting("ClassId"));
		hshValues.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		if (nCase == 21)
		{
			hshValues.put("acdemicId", m_appSettings.getAppSetting("AcademicYearID"));
			strURL = m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?";
		}
		else
		{
			hshValues.put("Section", m_appSettings.getAppSetting("SectionId"));
			hshValues.put("SelectedExam", m_strSelectedExam);
			hshValues.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
			strURL = m_appSettings.getAppSetting("SettingURL") + "ViewCCEExamSchedule/?";
		}
		// The case number goes first as text, for example "21", and comes back as the task's case
		// number in onTaskComplete.
		setupTask(new String[] { "" + nCase, strURL, hshValues.toString() });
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
			String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strResult.equals(""))
			{
				m_alert.showAlert("Alert", "Server Problem");
			}
			else if (!m_appSettings.isJSONValid(strResult))
			{
				m_alert.showAlert("Alert", strResult);
			}
			else if (m_task.m_nCase == 21)
			{
				JSONArray jArr = new JSONObject(strResult).getJSONArray("Table");
				for (int i = 0; i < jArr.length(); i++)
				{
					String strExam = jArr.getJSONObject(i).getString("Examination");
					// Names already in the list are skipped, so repeated rows or a repeated reply
					// add each exam only once.
					if (!m_lstExams.contains(strExam))
					{
						m_lstExams.add(strExam);
					}
				}
				((BaseAdapter) m_spinExams.getAdapter()).notifyDataSetChanged();
				// A size of 1 means only the prompt is there, so the reply gave no exam names.
				if (m_lstExams.size() == 1)
				{
					m_alert.showAlert("Alert", "No exams scheduled");
				}
			}
			else if (m_task.m_nCase == 22)
			{
				// The schedule rows come under the empty table name.
				m_jsonSchedule = new JSONObject(strResult).getJSONArray("");
				m_Adapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			// Bad JSON or a missing Table or Examination key in either reply lands here with the
			// Server Problem alert.
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		}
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
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Rows of exam_row: date, "from to to", subject; odd rows grey. */
	public class ScheduleAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The count follows m_jsonSchedule, so replacing that array and calling
			// notifyDataSetChanged is all a refresh needs.
			return m_jsonSchedule.length();
		}

		@Override
		public Object getItem(int position)
		{
			return m_jsonSchedule.opt(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Because a new row is inflated on each call, even rows need no background reset; only
			// odd rows get the grey below.
			View row = getLayoutInflater().inflate(R.layout.exam_row, parent, false);
			TextView tvDate = (TextView) row.findViewById(R.id.textView1);
			TextView tvTime = (TextView) row.findViewById(R.id.textView2);
			TextView tvSubject = (TextView) row.findViewById(R.id.textView3);
			JSONObject json = m_jsonSchedule.optJSONObject(position);
			// An entry that is not an object leaves the three texts as the layout has them;
			// missing keys give "", so a row without FromTime and ToTime reads " to ".
			if (json != null)
			{
				tvDate.setText(json.optString("ExamDate"));
				tvTime.setText(json.optString("FromTime") + " to " + json.optString("ToTime"));
				tvSubject.setText(json.optString("SubjectName"));
			}
			tvDate.setTypeface(m_TypeFace);
			tvTime.setTypeface(m_TypeFace);
			tvSubject.setTypeface(m_TypeFace);
			// Positions 1, 3, 5 and so on, the second, fourth and sixth rows, are shaded,
			// alternating with the default background.
			if (position % 2 == 1)
			{
				row.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			return row;
		}
	}
}
