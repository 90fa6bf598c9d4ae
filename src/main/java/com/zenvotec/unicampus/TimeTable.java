/*
 * Shows a list of period, time and faculty rows from a LoadTimeTable request for the stored class,
 * section and one date, and builds a side drawer menu from the user's enabled modules. onCreate
 * requests today's rows at once. A date picked in the dialog goes through pickerListener, which
 * turns away Sundays with an alert and checks that month's holidays, loading them first through a
 * LoadAttendance request when the month is not cached. Both requests start in setupTask and return
 * to onTaskComplete, which branches on case number 8 (timetable rows) or 13 (holidays). The date
 * fields are shared between the picker callback and onTaskComplete, so a holiday response is
 * matched against the date picked before it was requested.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTable extends Activity implements ITaskCompleteListener{
	/**
	 * setupTask resets this manager before each new task, and onRetainNonConfigurationInstance
	 * passes its task on to the next instance.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	AlertClass m_alert;
	ListView m_lvTimeTable;
	AppSettings m_appSettings;
	KYCTask m_task;
	/**
	 * m_strDate is the date sent to LoadTimeTable in df's dd/MM/yy form; m_strPreviousDate is the
	 * last date a fetch was started for, so picking the same day again does not fetch again.
	 */
	String m_strURL,m_strTTURL,m_strDate = "",m_strPreviousDate = "",m_strUserName = "";
	private String m_strPartnerID, m_strAcademicYearID;
	private TextView m_tv_class, m_tv_Date;
	/**
	 * Each entry is one row stored as "PeriodID|FromTime|ToTime|FacultyInfo", split again by
	 * ListAdapter.getView.
	 */
	List<String> m_lstValues;
	ListAdapter m_Adapter;
	private String m_strClassId = "" ,m_strSectionId = "";
	private SimpleDateFormat df;
	/**
	 * Set just before a timetable request started from a date pick and cleared when any task
	 * completes; while it is set, further picks do not start another fetch.
	 */
	boolean b_RecordsFetched = false;
	/**
	 * Indexed by Calendar's 0-based month, so index 2 gives "Mar"; used for labels and for holiday
	 * keys such as "Mar-2024" and "05-Mar-2024".
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	static final int DATE_PICKER_ID = 1111;
	int day;
	int month;
	int year;
	/**
	 * m_strSelectedDate holds the picked day zero-padded as dd-MMM-yyyy, e.g. "05-Mar-2024", the
	 * same form as the keys in m_hshHolidaysMap.
	 */
	String m_strToDate = "",m_strFromDate="",m_strSelectedDate="";
	Date m_FromDate,m_ToDate;
	/**
	 * 0-based month of the last pick; onTaskComplete combines it with year to file a holiday
	 * response under its month key.
	 */
	int nSelectedMonth;
	int nCurrentMonth;
	/**
	 * Holiday date to reason for the month in use; m_hshHolidays caches these maps under keys such
	 * as "Mar-2024".
	 */
	HashMap<String, String> m_hshHolidaysMap;
	HashMap<String, HashMap<String, String>> m_hshHolidays;

	private DrawerGarment mDrawerGarment;
	Typeface m_TypeFace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timetable);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Takes back a task kept by onRetainNonConfigurationInstance across a configuration
		// change, so a request in flight still reports to this instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_hshHolidays = new HashMap<String, HashMap<String, String>>();

		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		// These stay null if the settings are not in "dd MMM yyyy" form; onCreateDialog uses them
		// as the picker's bounds.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.time_table));

		m_tv_class = (TextView) findViewById(R.id.tv_class);
		m_tv_Date = (TextView) findViewById(R.id.tv_Date);

		m_tv_class.setText(m_appSettings.getAppSetting("ClassName"));
		final Calendar c = Calendar.getInstance();
		// The label shows today as dd-MMM-yyyy in the default locale, e.g. "05-Mar-2024".
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());
		m_tv_Date.setText(m_strDate);
		
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		nCurrentMonth = c.get(Calendar.MONTH);
		
		// df is switched to dd/MM/yy here and never changed again; pickerListener reuses it, so
		// the date sent to the server is always in this short form, e.g. "05/03/24".
		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate = df.format(c.getTime());
		// Marking today as already fetched keeps a later pick of today from requesting it again.
		m_strPreviousDate = m_strDate;

		m_tv_Date.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				showDialog(DATE_PICKER_ID);
			}
		});

		m_lstValues = new ArrayList<String>();
		
		m_lvTimeTable = (ListView) findViewById(R.id.listView1);
				// Fetches today's rows straight away; unlike fetches started from a date pick,
				// this one does not set b_RecordsFetched.
				TimeTableDetails();

		mDrawerGarment = new DrawerGarment(TimeTable.this, R.layout.menuslide);
		ListView lst = (ListView) findViewById(R.id.list1);
		
		// 0 builds the full menu, 6 a short list with events and attendance, and any other value
		// events and fee management; each entry appears only if the user has that module, with
		// fixed entries appended.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> lstNameList = new ArrayList<String>();
		List<Integer> lstImgList = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Must run after m_LstUserModules is created, because getUserModules adds to the list
		// without creating it.
		getUserModules();
		if (m_LstUserModules != null) {
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					lstNameList.add(getString(R.string.txt_dash_al));
					lstImgList.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					lstNameList.add(getString(R.string.txt_dash_hw));
					lstImgList.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					lstNameList.add(getString(R.string.txt_dash_fd));
					lstImgList.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					lstNameList.add(getString(R.string.txt_dash_ev));
					lstImgList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstNameList.add(getString(R.string.txt_dash_at));
					lstImgList.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					lstNameList.add(getString(R.string.txt_dash_tt));
					lstImgList.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					lstNameList.add(getString(R.string.txt_dash_ex));
					lstImgList.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					lstNameList.add(getString(R.string.txt_dash_fb));
					lstImgList.add(R.drawable.feedback_ic);
				}
				lstNameList.add(getString(R.string.txt_dash_ma));
				lstImgList.add(R.drawable.my_account_ic);
				lstNameList.add(getString(R.string.txt_dash_lg));
				lstImgList.add(R.drawable.logout_ic);

			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					lstNameList.add(getString(R.string.txt_dash_ev));
					lstImgList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					lstNameList.add(getString(R.string.txt_dash_sat));
					lstImgList.add(R.drawable.attendance_ic);
				}
				lstNameList.add(getString(R.string.txt_dash_ma));
				lstImgList.add(R.drawable.my_account_ic);
				lstNameList.add(getString(R.string.txt_dash_lg));
				lstImgList.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					lstNameList.add(getString(R.string.txt_dash_ev));
					lstImgList.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {
					lstNameList.add(getString(R.string.txt_dash_fm));
					lstImgList.add(R.drawable.fee_ic);
				}
				lstNameList.add(getString(R.string.txt_dash_lg));
				lstImgList.add(R.drawable.logout_ic);
			}
		}
		
		lst.setAdapter(new ImageAndTextAdapter(TimeTable.this,R.layout.custom_listview, lstNameList, lstImgList));
		lst.setOnItemClickListener(new ClickItemListener(TimeTable.this, false,
				mDrawerGarment, 4, getString(R.string.txt_dash_tt)));

		View tabBck = findViewById(R.id.tabBar);
		ViewGroup header = (ViewGroup) tabBck.findViewById(R.id.header);
		ImageView menuBck = (ImageView) header.findViewById(R.id.menu);
		 TextView tv_logOut = (TextView) findViewById(R.id.options);
			m_TypeFace = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light_1.ttf");
			tv_logOut.setTypeface(m_TypeFace);
			title.setTypeface(m_TypeFace);
			m_tv_class.setTypeface(m_TypeFace);
			m_tv_Date.setTypeface(m_TypeFace);
			TextView tv_period = (TextView) findViewById(R.id.textView1);
			TextView tv_time = (TextView) findViewById(R.id.textView2);
			TextView tv_faculty = (TextView) findViewById(R.id.textView3);
			ImageView img_home = (ImageView) findViewById(R.id.home);
			tv_period.setTypeface(m_TypeFace);
			tv_time.setTypeface(m_TypeFace);
			tv_faculty.setTypeface(m_TypeFace);
			 img_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish(); 
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});

		menuBck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

	}

	@Override
	protected void onStop() {
		// Closing the drawer on stop means the activity does not come back with it still open.
		if (mDrawerGarment != null) {
			if (mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			}
		}
		super.onStop();
	}

	List<String> m_LstUserModules;

	/**
	 * Reads the "<USERNAME>_MODULES" setting, a colon-separated list such as "Alerts:Events", into
	 * m_LstUserModules with each name trimmed; a value with no colon is added whole, and an empty
	 * or missing setting leaves the list empty.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		String strAllModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strAllModules != null && !strAllModules.equalsIgnoreCase("")) {
			if (strAllModules.contains(":")) {
				String[] strarArray = strAllModules.trim().split(":");
				if (strarArray != null) {
					if (strarArray.length > 0) {
						for (String strFee : strarArray) {
							m_LstUserModules.add(strFee.trim());
						}
					}
				}
			} else {
				m_LstUserModules.add(strAllModules);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Back first closes an open drawer and returns false; otherwise it finishes with a slide
		// animation. Keys other than back always return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null) {
				if (mDrawerGarment.isDrawerOpened()) {
					mDrawerGarment.closeDrawer();
				} else {
					finish(); 
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					bResult = super.onKeyDown(keyCode, event);
				}
			} else {
				finish(); 
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				bResult = super.onKeyDown(keyCode, event);
			}
		}
		return bResult;
	}

	/**
	 * Serves m_lstValues to the list view; getItem returns the position, not the row text.
	 */
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstValues.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup paren) {
			// A fresh row is inflated on every call; the recycled view passed in is not used.
			View listitem = getLayoutInflater().inflate(R.layout.time_table_row,
					null, true);
			TextView tvperiod = (TextView) listitem.findViewById(R.id.textView1);
			TextView tvtime = (TextView) listitem.findViewById(R.id.textView2);
			TextView tvfaculty = (TextView) listitem.findViewById(R.id.textView3);
			// Odd positions get a grey background so the rows alternate.
			if (pos % 2 == 1) {
				tvperiod.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tvtime.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tvfaculty.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			// The pipe is escaped because split takes a regex; "1|09:00|09:45|X" gives four parts,
			// and the time cell shows "09:00to09:45".
			String[] strValues = m_lstValues.get(pos).trim().split("\\|");
			tvperiod.setText(strValues[0]);
			tvperiod.setTypeface(m_TypeFace);
			tvtime.setText(strValues[1] + "to" + strValues[2]);
			tvtime.setTypeface(m_TypeFace);
			tvfaculty.setText(strValues[3]);
			tvfaculty.setTypeface(m_TypeFace);
			return listitem;
		}
	}

	/**
	 * Parses "dd MMM yyyy" with English month names. Returns null when parsing fails.
	 */
	public Date convertStringToDate(String s) {
		final String INPUT_DATE_FORMAT = "dd MMM yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(INPUT_DATE_FORMAT, Locale.ENGLISH);
		Date date = null;
		try {
			// Catching Exception rather than only ParseException means any failure while parsing
			// ends in a null result.
			date = sdf.parse(s);

		} catch (Exception e) {
			System.out.println(e);
		}
		return date;
	}

	/**
	 * Handles a picked date: updates the shared date fields and label, then either shows a Sunday
	 * or holiday alert, loads the month's holidays, or fetches the timetable.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			 // m_strDate is the picked day in df's dd/MM/yy form.
			 Calendar picked = Calendar.getInstance();
			 picked.set(selectedYear, selectedMonth, selectedDay);
             // Only the date is set on the calendar, so the time of day stays at the current time;
             // df reduces it to dd/MM/yy anyway.
             m_strDate = df.format(picked.getTime());
				String strDay = "";
				try {
					// The picker month is 0-based, hence +1 for the yyyy-M-d pattern: 2024, 2, 5
					// becomes "2024-3-5", which formats as "Tuesday". If this fails, strDay stays
					// empty and the day is treated as not a Sunday.
					String strDate = String.format("%d-%d-%d", selectedYear, selectedMonth+1, selectedDay);
		            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d");
		            Date date = inputFormat.parse(strDate);
					SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
		             strDay = sdf.format(date);
				}catch (Exception e) {
				}
				

			nSelectedMonth = selectedMonth;

			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// The label is unpadded with a trailing space, e.g. "5-Mar-2024 ", unlike the padded
			// holiday keys.
			m_tv_Date.setText(day + "-" + months[month] + "-" + year + " ");
			   // With no network only a toast is shown, though the label and date fields have
			   // already changed.
			   if(NetWorkStatus.getNetWorkStatus()){
			if (!strDay.equalsIgnoreCase("Sunday")) {
				// Holidays are cached per month and year; load them when that month is not cached yet
				if (m_hshHolidays != null && !m_hshHolidays.containsKey(months[nSelectedMonth] + "-" + selectedYear)) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					// Zero-padding the day matches the keys onTaskComplete builds by turning
					// spaces in the response's dates into dashes.
					if(day<10){
						m_strSelectedDate = "0"+day + "-" + months[selectedMonth] + "-" + selectedYear;
					}
					else{
						m_strSelectedDate = day + "-" + months[selectedMonth] + "-" + selectedYear;
					}
					// Sends the 1-based month as text, e.g. "3"; the timetable fetch for the
					// picked day waits for this response in onTaskComplete.
					AttendanceDetails(String.valueOf(selectedMonth+1),String.valueOf(selectedYear));
				} else {
					if (m_hshHolidays != null && m_hshHolidays.containsKey(months[nSelectedMonth] + "-" + selectedYear))
						m_hshHolidaysMap = m_hshHolidays.get(months[nSelectedMonth] + "-" + selectedYear);
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					String strKey = "";
					if(day<10){
						strKey =  "0"+day + "-" + months[selectedMonth] + "-" + selectedYear;
					}
					else{
						strKey =  day + "-" + months[selectedMonth] + "-" + selectedYear;
					}
				   if(m_hshHolidaysMap==null)
				    	m_hshHolidaysMap = new HashMap<String, String>(); 
					if(!m_hshHolidaysMap.containsKey(strKey)){
					// A fetch is skipped when there is no date, a picker-started fetch is still
					// pending, or this date was the last one fetched.
					if(m_strDate.equalsIgnoreCase("") || b_RecordsFetched || m_strPreviousDate.equalsIgnoreCase(m_strDate)){
						
					}else{
						b_RecordsFetched = true;
						m_strPreviousDate = m_strDate;
						TimeTableDetails();
						
					}
					}else{
						// Clearing the rows keeps the previous day's timetable from showing behind
						// the holiday alert.
						if(m_lstValues != null){
							m_lstValues.clear();
						}
						if(m_Adapter != null)
							m_Adapter.notifyDataSetChanged();
						String strAlert = m_hshHolidaysMap.get(strKey);
						if(strAlert==null || strAlert.equalsIgnoreCase(""))
							strAlert = "Holiday";
						if (!m_alert.getAlertShowing()) {
							m_alert.showAlert("", "Selected date is "
								+ strAlert);}
					}
				}
			} else {
				if(m_lstValues != null){
					m_lstValues.clear();
				}
				if(m_Adapter != null)
					m_Adapter.notifyDataSetChanged();
				if (!m_alert.getAlertShowing()) {
					m_alert.showAlert("",
							"Selected date is Sunday");
				}
			}} else {
	    		m_alert.ShowToast(getString(R.string.netwrk_alert));
	    	}

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates this dialog once and reuses it, so the starting date set here is the
		// one at the first open.
		switch (id) {

		case DATE_PICKER_ID:
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd MMM yyyy");
			DatePickerDialog dp = new DatePickerDialog(
					this, pickerListener, year, month, day);
			String inputText = day + " " + months[month] + " " + year;

			try {
				dateFormat.parse(inputText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Limits the picker to the ToDate and FromDate settings parsed in onCreate.
			dp.getDatePicker().setMaxDate(m_ToDate.getTime());	
			dp.getDatePicker().setMinDate(m_FromDate.getTime());
			return dp ;
			
		}

		return null;
	}

	public void AttendanceDetails(String strMonth,String strYear) {
		Map<String,String> mapValues = new HashMap();				
		mapValues.put("UserId", m_strUserName);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("acdemicId", m_strAcademicYearID);
		mapValues.put("Month", strMonth);
		mapValues.put("Year", strYear);
		
		// "13" is the case number onTaskComplete tests for a holiday response; the parameters go
		// as the map's toString text, whose key order HashMap does not fix.
		String[] str = { "13", m_appSettings.getAppSetting("SettingURL") + "LoadAttendance/?", mapValues.toString() };
		setupTask(str);
	}
	public void TimeTableDetails() {

		if(NetWorkStatus.getNetWorkStatus()){
		Map<String,String> mapValues = new HashMap();				
		mapValues.put("ClassId", m_strClassId);
		mapValues.put("SectionId", m_strSectionId);
		mapValues.put("PartnerID", m_strPartnerID);
		mapValues.put("acdemicId", m_strAcademicYearID);
		mapValues.put("date", m_strDate);
		String strTTURL = m_appSettings.getAppSetting("SettingURL")
				+ "LoadTimeTable/?";
		// "8" is the case number onTaskComplete tests for timetable rows; the date sent is
		// m_strDate in dd/MM/yy form.
		String[] str = { "8", strTTURL,
				mapValues.toString() };
		setupTask(str);
		}  else {
    		m_alert.ShowToast(getString(R.string.netwrk_alert));
    	}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned task comes back through getLastNonConfigurationInstance in the next
		// onCreate.
		return (mAsyncTaskManager.retainTask());
	}

	/**
	 * Resets the manager before starting, and m_task always points at the newest task, which
	 * onTaskComplete reads for its case number.
	 */
	public void setupTask(String[] param) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), param);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> p_completedTask) {
		if (p_completedTask.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case is read from m_task, the last task set up, not from p_completedTask.
				int m_nCase = m_task.m_nCase;
				// Cleared before the branches, so the guard in the case-13 branch below never
				// skips because of it.
				b_RecordsFetched = false;
				String strOutput = p_completedTask.get().toString();
				strOutput = m_appSettings.convertStandardJSONString(strOutput);
				
				// The list is cleared for every response, including holiday loads, and the list view
				// is told at once.
				m_lstValues.clear();
				if(m_Adapter != null)
					m_Adapter.notifyDataSetChanged();
				if (strOutput == null
						|| strOutput.equalsIgnoreCase("")) {
					if(m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					if (!m_alert.getAlertShowing()) {
						m_alert.showAlert("Alert", "Server Problem");
					}
				} else if (m_appSettings.isJSONValid(strOutput)) {
					JSONObject mainJson = new JSONObject(strOutput);
					if (m_nCase == 8) {
						
						JSONArray arNotifyDetails = mainJson.getJSONArray("Table");
						for (int i = 0; i < arNotifyDetails.length(); i++) {
							JSONObject objVal = arNotifyDetails.getJSONObject(i);
							m_lstValues.add(objVal.getString("PeriodID")+"|"+objVal.getString("FromTime")+"|"+objVal.getString("ToTime")+"|"+objVal.getString("FacultyInfo"));
						}	
						 // With no rows the old adapter stays in place; the list was already
						 // cleared above, so the view shows nothing.
						 if(m_lstValues.size()>0){
							 m_Adapter = new ListAdapter();
								m_lvTimeTable.setAdapter(m_Adapter);
						 }
					} else if (m_nCase == 13) {
						String strFromDate = "";
						JSONArray arNotifyDetails = mainJson.getJSONArray("Table");
						m_hshHolidaysMap = new HashMap<String, String>();
						for (int i = 0; i < arNotifyDetails.length(); i++) {
							JSONObject objVal = arNotifyDetails.getJSONObject(i);
							strFromDate = objVal.getString("Date");
							// A date with spaces such as "05 Mar 2024" becomes "05-Mar-2024", the
							// form of m_strSelectedDate and the picker's keys.
							strFromDate = strFromDate.trim().replace(" ", "-");
							// Only rows of type "H" count as holidays; other rows are read and
							// dropped.
							if (objVal.getString("Type") != null && objVal.getString("Type").equalsIgnoreCase("H")) {
								m_hshHolidaysMap.put(strFromDate, objVal.getString("Reason"));
							}
						}
						if (m_hshHolidaysMap.size() > 0)
							m_hshHolidays.put(months[nSelectedMonth] + "-" + year, m_hshHolidaysMap);
						if(m_hshHolidaysMap==null)
					    	m_hshHolidaysMap = new HashMap<String, String>(); 
						// m_strSelectedDate was set by the picker just before the request, so this
						// checks the picked day against the fresh holidays.
						if (!m_hshHolidaysMap.containsKey(m_strSelectedDate)) {
							m_tv_Date.setText(day + "-" + months[month] + "-" + year + " ");
							// Same guard as in the picker, so a pick of the last fetched date
							// still shows no new request.
							if(m_strDate.equalsIgnoreCase("") || b_RecordsFetched || m_strPreviousDate.equalsIgnoreCase(m_strDate)){
								
							}else{
								if (NetWorkStatus.getNetWorkStatus()) {
								b_RecordsFetched = true;
								m_strPreviousDate = m_strDate;
								TimeTableDetails();
								}	else {
						    		m_alert.ShowToast(getString(R.string.netwrk_alert));
								}
							}
						}else{
							if (!m_alert.getAlertShowing()) {
								if(m_lstValues != null){
									m_lstValues.clear();
								}
								if(m_Adapter != null)
									m_Adapter.notifyDataSetChanged();
								String strAlert = m_hshHolidaysMap.get(m_strSelectedDate);
								if(strAlert != null && strAlert.equalsIgnoreCase(""))
									strAlert = "Holiday";
							m_alert.showAlert("", "Selected date is "
									+ strAlert);
							}
						}
					} 
				} else {
					// Output that is not valid JSON is shown in an alert as it came.
					if(m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					if (!m_alert.getAlertShowing())
					m_alert.showAlert("Alert", strOutput);
				}
			} catch (Exception e) {
				// A JSON key missing from the response lands here and stops parsing; the list
				// stays as far as it got.
				e.printStackTrace();
			}
		}
	}
}
