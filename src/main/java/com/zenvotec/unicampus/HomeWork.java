/*
 * Shows a student's homework list. onCreate reads class, section, partner and academic-year
 * settings, builds the slide-out menu from the user's enabled modules and, when the network is up,
 * calls HomeworkDetails, which hands a request to the AsyncTaskManager. onTaskComplete receives
 * the JSON reply and turns each element of "Rows" into a key/value map in m_lstArray. It then
 * sorts the maps by due date, drops pending entries and notices, and binds ListAdapter. Tapping a
 * row's title or status passes that map through MapToList to showDetailsPopup, whose
 * PopupListAdapter lists the fields and opens the attachment in PreviewClass.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results of the request come back through onTaskComplete, which the AsyncTaskManager created in
 * onCreate calls with this activity as its listener.
 */
public class HomeWork extends Activity implements ITaskCompleteListener{

	AsyncTaskManager mAsyncTaskManager = null;
	TextView m_tv_date,m_tv_Homework;
	/**
	 * Replaced by a fresh map for every JSON row, so the entries added to m_lstArray never share
	 * one map.
	 */
	HashMap<String,String> m_hshMap;
	/**
	 * Backing list read live by ListAdapter. It is cleared on each reply that is not empty and
	 * rebuilt from the rows.
	 */
	ArrayList<HashMap<String,String>> m_lstArray;
	ListView m_lvHomeWork;
	Typeface m_TypeFace;
	private DrawerGarment mDrawerGarment;
	AppSettings m_appSettings;
	ListAdapter m_Adapter;
	AlertClass m_alert;
	KYCTask m_task;
	String m_strPartnerID,m_strAcademicYearID;
	List<String> m_LstUserModules;
	Dialog m_listDialog;

	String m_strURL;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111; 
	/**
	 * Indexed by the zero-based Calendar month, so months[0] is "Jan" and monthsNumeric[0] is
	 * "01".
	 */
	String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	String[] monthsNumeric = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	/**
	 * year, month and day start as today in onCreate, are updated by pickerListener, and seed the
	 * picker in onCreateDialog.
	 */
	private int year;
	private int month;
	private int day;
	private String m_strClassId = "",m_strSectionId = "";
	/**
	 * Reassigned in onCreate: first "dd-MMM-yyyy" for the label, then "dd/MM/yy" for m_strDate.
	 */
	SimpleDateFormat df;
	Date m_FromDate,m_ToDate;
	/**
	 * m_strPreviousDate holds the last date a fetch was started for, so picking the same date
	 * again does not refetch.
	 */
	String m_strDate ="",m_strPreviousDate = "";
	/**
	 * Set when the picker starts a fetch and cleared at the top of onTaskComplete's result
	 * handling, so a second picker fetch cannot start while one is pending.
	 */
	boolean b_RecordsFetched = false;

	String m_strToDate = "",m_strFromDate = "";
	String m_strUserName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homework);
		
		TextView lblTitle	= (TextView)findViewById(R.id.title);
		lblTitle.setText(getString(R.string.homework));

		m_tv_date				= (TextView)findViewById(R.id.tv_date);
		m_tv_Homework			= (TextView)findViewById(R.id.tv_Homework);

		m_hshMap				= new HashMap<String, String>();
		m_lstArray		 		= new ArrayList<HashMap<String,String>>();
		m_lvHomeWork			= (ListView) findViewById(R.id.listView1);


		m_alert = new AlertClass(HomeWork.this);
		m_appSettings = new AppSettings (HomeWork.this);
		// The user name must be read before getUserModules, which builds its settings key from it.
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL 			= m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID 		= m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		m_strClassId	= m_appSettings.getAppSetting("ClassId");
		m_strSectionId	= m_appSettings.getAppSetting("SectionId");
		m_strToDate		= m_appSettings.getAppSetting("ToDate");
		m_strFromDate 	= m_appSettings.getAppSetting("FromDate");


		// Both settings are parsed as "dd MMM yyyy", for example "05 Jun 2015". Text that does not
		// parse gives null. onCreateDialog uses these dates as the picker's bounds.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate =  convertStringToDate(m_strToDate);
		m_tv_Homework.setText(m_appSettings.getAppSetting("ClassName"));

		mAsyncTaskManager	= new AsyncTaskManager(HomeWork.this, this);
		// Reattaches a task kept across a configuration change. It pairs with
		// onRetainNonConfigurationInstance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView = (ListView)findViewById(R.id.list1);
		// The module type picks the menu. 0 gets the student modules plus My Account and Logout, 6
		// gets Events and attendance plus My Account and Logout, and any other value gets Events,
		// Fee Management and Logout. list and aL are appended in step, so the label at index i
		// pairs with the icon at index i.
		int nUserType = m_appSettings.getModule("MODULE");
		List<String> list = new ArrayList<String>();
		List<Integer> aL = new ArrayList<Integer>();

		m_LstUserModules = new ArrayList<String>();
		// Must run after m_LstUserModules is created, since getUserModules clears and fills that
		// list.
		getUserModules();
		if(m_LstUserModules != null){
			if(nUserType == 0){
				if(m_LstUserModules.contains("Alerts")){
					list.add(getString(R.string.txt_dash_al));
					aL.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					list.add(getString(R.string.txt_dash_hw));
					aL.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					list.add(getString(R.string.txt_dash_fd));
					aL.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					list.add(getString(R.string.txt_dash_ev));
					aL.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					list.add(getString(R.string.txt_dash_at));
					aL.add(R.drawable.attendance_ic);	
				}
				if(m_LstUserModules.contains("Time Table")){
					list.add(getString(R.string.txt_dash_tt));
					aL.add(R.drawable.time_table_ic);
				}

				if(m_LstUserModules.contains("Examination")){
					list.add(getString(R.string.txt_dash_ex));
					aL.add(R.drawable.exams_ic);
				}

				if(m_LstUserModules.contains("Feed Back")){
					list.add(getString(R.string.txt_dash_fb));
					aL.add(R.drawable.feedback_ic);
				}

				list.add(getString(R.string.txt_dash_ma));
				aL.add(R.drawable.my_account_ic);
				list.add(getString(R.string.txt_dash_lg));
				aL.add(R.drawable.logout_ic);	
			}else if(nUserType == 6){
				if(m_LstUserModules.contains("Events")){
					list.add(getString(R.string.txt_dash_ev));
					aL.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					list.add(getString(R.string.txt_dash_sat));
					aL.add(R.drawable.attendance_ic);	
				}
				list.add(getString(R.string.txt_dash_ma));
				aL.add(R.drawable.my_account_ic);
				list.add(getString(R.string.txt_dash_lg));
				aL.add(R.drawable.logout_ic);
			}
			else{
				if(m_LstUserModules.contains("Events")){
					list.add(getString(R.string.txt_dash_ev));
					aL.add(R.drawable.events_ic);
				}

				if(m_LstUserModules.contains("Fee Management")){
					list.add(getString(R.string.txt_dash_fm));
					aL.add(R.drawable.fee_ic);
				}

				list.add(getString(R.string.txt_dash_lg));
				aL.add(R.drawable.logout_ic);		
			}

		}

		listView.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, list, aL));
		listView.setOnItemClickListener(new ClickItemListener(HomeWork.this, false, mDrawerGarment,3,getString(R.string.txt_dash_hw)));
		

		View layoutDialog = findViewById(R.id.tabBar);
		ViewGroup relativeLayout = (ViewGroup) layoutDialog.findViewById(R.id.header);
		ImageView menu = (ImageView) relativeLayout.findViewById(R.id.menu);

		TextView options = (TextView)findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		options.setTypeface(m_TypeFace);
		lblTitle.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);
		m_tv_Homework.setTypeface(m_TypeFace);

		TextView lblSubject		= (TextView) findViewById(R.id.textView1);
		TextView lblTitle222	= (TextView)findViewById(R.id.textView2);
		TextView lblDate		= (TextView)findViewById(R.id.textView3);
		TextView lblStatus		= (TextView)findViewById(R.id.textView4);

		lblSubject.setTypeface(m_TypeFace);
		lblTitle222.setTypeface(m_TypeFace);
		lblDate.setTypeface(m_TypeFace);
		lblStatus.setTypeface(m_TypeFace);


		ImageView m_lvHomeWorkBack = (ImageView)findViewById(R.id.home);
		m_lvHomeWorkBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
			}});

		menu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();}

		});

		// Today is shown as, for example, "07-Mar-2015". It is stored in dd/MM/yy form as both
		// m_strDate and m_strPreviousDate.
		final Calendar c = Calendar.getInstance();
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());

		m_tv_date.setText(m_strDate);
		year  = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day   = c.get(Calendar.DAY_OF_MONTH);

		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate = df.format(c.getTime());
		m_strPreviousDate = m_strDate;

		m_tv_date.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID); 
			}});

		// While the label is gone, its click listener above cannot be reached.
		m_tv_date.setVisibility(View.GONE);

		// Without a network only a toast is shown, and the list stays empty.
		if(NetWorkStatus.getNetWorkStatus())
		{
			HomeworkDetails();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	protected void onStop() {
		// Closes the drawer on stop so it is not left open.
		if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// selectedMonth is zero-based. Picking 2015, 2, 9 gives the label "9-Mar-2015 " and
		// m_strDate "9/03/15". substring(2) keeps the last two digits of a four-digit year.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			year  = selectedYear;
			month = selectedMonth;
			day   = selectedDay;

			m_tv_date.setText(day + "-" +months[month] + "-" + year + " ");
			String _yearStr	= ("" + year).substring(2);
			m_strDate = day + "/" + monthsNumeric[month] + "/" + _yearStr;

			// A fetch starts only when none is pending and the date differs from the last one
			// fetched. Without a network only a toast appears, and b_RecordsFetched stays false.
			if(!m_strDate.equalsIgnoreCase("") && !b_RecordsFetched && !m_strPreviousDate.equalsIgnoreCase(m_strDate)){
				if(NetWorkStatus.getNetWorkStatus()){
					b_RecordsFetched = true;
					m_strPreviousDate = m_strDate;
					HomeworkDetails();
				}else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}

			}	

		}
	}; 

	/**
	 * Reads "<username>_MODULES" as a colon-separated list. For example, "Alerts: Home
	 * Work:Events" becomes "Alerts", "Home Work" and "Events", each trimmed. A value without a
	 * colon is added whole and untrimmed. A null or empty value leaves the list empty.
	 */
	public void getUserModules(){
		if(m_LstUserModules != null){
			m_LstUserModules.clear();
		}

		String strModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");

		if(strModules != null && !strModules.equalsIgnoreCase("")){
			if(strModules.contains(":")){
				String[] strModule = strModules.trim().split(":");
				if(strModule != null && strModule.length > 0){
					for(String strName : strModule){
						m_LstUserModules.add(strName.trim());	
					}
				}
			}else{
				m_LstUserModules.add(strModules);	
			}
		}	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			
			//This is for parsing dates
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			
			DatePickerDialog _date = new DatePickerDialog(this, pickerListener, year, month,day);
			
			
			String date = day +" "+months[month]+" "+year;
			try {
				sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			_date.setCancelable(false);
			// Uses the dates parsed from the FromDate and ToDate settings in onCreate.
			_date.getDatePicker().setMaxDate(m_ToDate.getTime());
			_date.getDatePicker().setMinDate(m_FromDate.getTime());
			
			return _date;
		}
		return null;
	}

	/**
	 * Parses "dd MMM yyyy" with the default locale. On any exception it prints the error and
	 * returns null.
	 */
	public Date convertStringToDate(String strDate) {


		SimpleDateFormat originalFormat 	= new SimpleDateFormat("dd MMM yyyy");
		Date date = null;
		try {

			date = originalFormat.parse(strDate);

		} catch (Exception e) {
			System.out.println(e);
		}
		return date;
	}

	/**
	 * userID is empty, TaskID is "0" and TaskOrNotice is "H". The map travels as its HashMap
	 * toString text, such as "{classID=..., sectionID=...}", whose key order is not fixed. The
	 * leading "11" is the same value onTaskComplete compares m_task.m_nCase with before it parses
	 * rows.
	 */
	public void HomeworkDetails(){

		HashMap<String, String>	hshData	= new HashMap<String, String>();

		hshData	= new HashMap<String, String>();
		hshData.put("userID", "");
		hshData.put("classID", m_strClassId);
		hshData.put("sectionID", m_strSectionId);

		hshData.put("partnerId", m_strPartnerID);
		hshData.put("academicyearid", m_strAcademicYearID);
		hshData.put("TaskID", "0");
		hshData.put("TaskOrNotice", "H");
		setupTask(new String[]{"11",
				"https://appserv.school-portal.example/student/StudentService.svc/GetStudentAllTaskNotices/?",hshData.toString()});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the system so handleRetainedTask in onCreate can pick it up
		// after a configuration change.
		return mAsyncTaskManager.retainTask();
	}
	
	
	public void setupTask(String[] urls)
	{
		// Resets the manager before the new task is created. m_task is kept so onTaskComplete can
		// read its m_nCase.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), urls);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the drawer open, Back only closes it and returns false. Otherwise Back finishes the
		// activity with the slide animation. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK){ 
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
				mDrawerGarment.closeDrawer();
				return false;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
			return super.onKeyDown(keyCode, event);
		}else{
			return false;
		}
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task only shows a toast, and the list is left as it was.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		} else {

			try {
				// Cleared before parsing, so the picker can start another fetch even if this reply
				// fails.
				b_RecordsFetched = false;
				int nCase		= m_task.m_nCase;
				String strJSON = task.get().toString();
  	
				// equalsIgnoreCase(null) is false, so only an empty reply takes this branch. An
				// exception from get() or toString() falls to the catch and shows "Server
				// Problem".
				if(strJSON.equalsIgnoreCase(null) || strJSON.equalsIgnoreCase("")){
					if(m_Adapter != null){m_Adapter.notifyDataSetChanged();}
					m_alert.showAlert("Alert", "Server Problem");
				}else{	
					// Cleared before the validity check, so a reply that is not JSON leaves the
					// list empty. notifyDataSetChanged then redraws it.
					m_lstArray.clear();

					// A reply that is not valid JSON is shown word for word as the alert text.
					if(!m_appSettings.isJSONValid(strJSON)){
						if(m_Adapter != null){m_Adapter.notifyDataSetChanged();}
						m_alert.showAlert("Alert", strJSON);
						return;
					}

					JSONObject	jsonObject	= new JSONObject(strJSON);
					JSONObject	jsonRecord;

					// Every key of each row is copied with its value as trimmed text. For example,
					// {"Title":" Essay "} gives Title = "Essay".
					if(nCase == 11){
						JSONArray jArray = jsonObject.getJSONArray("Rows");
						for(int j = 0; j < jArray.length(); j++){
							jsonRecord  = jArray.getJSONObject(j);
							m_hshMap	= new HashMap<String, String>();

							Iterator<?> itr_T =  jsonRecord.keys();

							while (itr_T.hasNext()) {
								String key_T = (String) itr_T.next();
								String value_T = jsonRecord.getString(key_T);
								m_hshMap.put(key_T, value_T.trim());
							}

							m_lstArray.add(m_hshMap);

						}

						// When there are no rows, no new adapter is set.
						if(m_lstArray.size() > 0){

							// Sorts ascending by DueDate, so "02 Mar 2015" comes before "10 Mar
							// 2015".
							m_lstArray	= sortListOrder(m_lstArray, 1);

							// Keep only completed homework entries
							for(int j = 0; j < m_lstArray.size(); j++){
								HashMap<String, String>	m_hshMap	= m_lstArray.get(j);
								// Drops rows whose StatusName is "Pending" or whose TypeName is
								// "Notice", ignoring case. j-- rechecks the index the next row
								// moved into. For [Pending, Done], j goes 0, then -1, then back to
								// 0 to test Done. A row missing either key throws and ends in the
								// "Server Problem" alert.
								if(m_hshMap.get("StatusName").equalsIgnoreCase("Pending") || (m_hshMap.get("TypeName").equalsIgnoreCase("Notice"))){
									m_lstArray.remove(j);
									j--;
								}

							}
							// A new adapter is bound after every successful parse.
							m_Adapter	= new ListAdapter();
							m_lvHomeWork.setAdapter(m_Adapter);

						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	/**
	 * Reads the outer m_lstArray directly, so its count always matches that list's current size.
	 */
	public class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_lstArray.size();	
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// Inflates a new row on every call rather than reusing convertView.
			convertView = inflater.inflate(R.layout.homework_row, null, true);
			TextView lblSubject		= (TextView) convertView.findViewById(R.id.textView1);
			TextView lblTitle		= (TextView)convertView.findViewById(R.id.textView2);
			TextView lblDate		= (TextView)convertView.findViewById(R.id.textView3);
			TextView lblStatus		= (TextView)convertView.findViewById(R.id.textView4);
			final HashMap<String,String> hshMap	= m_lstArray.get(position);


			// Odd positions get a grey background, giving alternating stripes.
			if(position%2==1)
			{
				lblSubject.setBackgroundColor(Color.parseColor("#EAEAEA"));
				lblTitle.setBackgroundColor(Color.parseColor("#EAEAEA"));
				lblDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
				lblStatus.setBackgroundColor(Color.parseColor("#EAEAEA"));

			}
			
			lblSubject.setText(hshMap.get("SubjectName"));
			lblSubject.setTypeface(m_TypeFace);
			lblTitle.setText(hshMap.get("Title"));
			lblTitle.setTypeface(m_TypeFace);
			lblDate.setText(hshMap.get("DueDate"));
			lblDate.setTypeface(m_TypeFace);
			
			lblStatus.setText(hshMap.get("StatusName"));
			lblStatus.setTypeface(m_TypeFace);

			// Title and status both open the same popup, each click building a fresh list from the
			// row's map.
			lblTitle.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));	
				}
			});

			lblStatus.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));	
				}
			});

			return convertView;
		}
	}


	/**
	 * MapToList always appends the "AttachementUrl|..." entry last. When that entry is present, it
	 * is removed from the list and passed to the adapter separately. Otherwise the last entry is
	 * passed as the URL and also stays in the list.
	 */
	public void showDetailsPopup(final List<String> l_TaskList){

		m_listDialog = new Dialog(HomeWork.this,R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = (LayoutInflater) HomeWork.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View promptView = layoutInflater.inflate(R.layout.homework_popup, null,false);
		// Touching outside the dialog or pressing Done dismisses it.
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(promptView);
		m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

		ListView listView = (ListView) m_listDialog.findViewById(R.id.listView1);

		String fileurl = l_TaskList.get(l_TaskList.size()-1);

		if(fileurl.contains("AttachementUrl")){
			l_TaskList.remove((l_TaskList.size()-1));
		}

		listView.setAdapter(new PopupListAdapter(l_TaskList,fileurl));

		TextView done	= (TextView)m_listDialog.findViewById(R.id.textView4);
		done.setTypeface(m_TypeFace);

		done.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();
			}});

		m_listDialog.show();
	}



	/**
	 * Each list entry is "key|value". The URL entry loses its "AttachementUrl|" prefix, so
	 * "AttachementUrl|files/a.pdf" becomes "files/a.pdf".
	 */
	public class PopupListAdapter extends BaseAdapter{
		List<String> lst;
		String fileurl;
		public PopupListAdapter(List<String> lst,String url) {

			this.lst = lst;
			fileurl = url.replace("AttachementUrl|", "");
			this.fileurl = fileurl;
			Log.d("fileurl",fileurl);

		}
		@Override
		public int getCount() {
			return lst.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			String string = lst.get(position);
			// Splits on a literal pipe. "Title|Essay" gives a key and value. "Title|" gives one
			// element, because split drops trailing empty strings, so the value shows "--". Any
			// other count hides the row.
			String []arr = string.split("\\|");
			convertView = inflater.inflate(R.layout.profile_row, null, true);

			final TextView lblKey			= (TextView) convertView.findViewById(R.id.tv_key);
			final TextView lblValue		= (TextView)convertView.findViewById(R.id.tv_value);

			if(arr !=null && arr.length ==2){
				lblKey.setText(arr[0]);
				lblValue.setText(arr[1]);
				// Only the AttachmentName row is underlined and blue, since it is the only row
				// that opens the attachment.
				if(arr[0].equalsIgnoreCase("AttachmentName")){
					lblValue.setPaintFlags(lblValue.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
					lblValue.setTextColor(Color.BLUE);
				}

			}else if(arr !=null &&arr.length ==1){
				lblKey.setText(arr[0]);
				lblValue.setText("--");
			} else{
				convertView.setVisibility(View.GONE);
			}

			lblKey.setTypeface(m_TypeFace);
			lblValue.setTypeface(m_TypeFace);

			// Only the AttachmentName row's value starts PreviewClass, passing the stripped
			// attachment URL.
			lblValue.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String key = lblKey.getText().toString();
					String label = lblValue.getText().toString();
					if(key.equalsIgnoreCase("AttachmentName")){
						Intent intent = new Intent(HomeWork.this, PreviewClass.class);
						intent.putExtra("URL", fileurl);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	} 

	/**
	 * Sorts the list in place and returns the same list. With condition 1 it compares DueDate
	 * parsed as "dd MMM yyyy" in English. A missing or unparseable date compares as equal, and any
	 * other condition leaves the order unchanged.
	 */
	protected ArrayList<HashMap<String, String>> sortListOrder(ArrayList<HashMap<String, String>> list,final int nCondition) {
		Collections.sort(list, new Comparator<HashMap<String, String>>() {

			DateFormat f = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				try {
					switch(nCondition){
					case 1:
						return f.parse(lhs.get("DueDate")).compareTo(f.parse(rhs.get("DueDate")));
					}
				} catch (Exception e) {
				}
				return 0;
			}
		});
		return list;
	}



	/**
	 * Keeps keys that occur anywhere inside the tokens text, since contains tests for a substring,
	 * except the keys "status" and "type". Entries follow HashMap order. The AttachementUrl entry
	 * is always added last, even when its value is null, which gives "AttachementUrl|null". A null
	 * map returns null.
	 */
	public List<String> MapToList(HashMap<String,String> map){
		List<String> lstMap = new ArrayList<String>();
		String tokens = "StatusName SubjectName DueDate SectionName Title TypeName CreatedDate AttachmentName ClassName";
		if(map!=null){
			Set<String> keys = map.keySet();
			for (String key : keys) {
				String val = map.get(key);
				if(tokens.contains(key)){
					if(!key.equalsIgnoreCase("status") && !key.equalsIgnoreCase("type")){
						lstMap.add(key+"|"+val);  
					}  
				}

			}
			lstMap.add("AttachementUrl"+"|"+map.get("AttachementUrl"));
			return lstMap;		
		}  
		return null;   
	}

	/**
	 * On a background thread it saves the URL's content as fileName in a "Unicampus" folder on
	 * external storage, then opens it on the main thread. An IOException yields null, which
	 * OpenTextFile reports with a toast.
	 */
	private void downloadFile(final String url, final String fileName){
		new AsyncTask<String, Object, File>() {

			ProgressDialog pdlg;

			@Override
			protected void onPreExecute() {
				pdlg = new ProgressDialog(HomeWork.this);
				pdlg.setMessage("Downloading...");
				pdlg.show();
			}

			@Override
			protected File doInBackground(String... aurl) {
				File file;
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "Unicampus/");
					if(!dir.exists()){
						dir.mkdirs();
					}

					file = new File(dir,fileName);
					URL url_ = new URL(url);
					int fileLength = url_.openConnection().getContentLength();
					DataInputStream dis = new DataInputStream(url_.openStream());
					// The buffer is sized from the reported content length, and readFully fills
					// exactly that many bytes.
					byte[] bfr = new byte[fileLength];
					dis.readFully(bfr);
					dis.close();
					System.out.println("filepath "+file+" : "+url);
					DataOutputStream auos = new DataOutputStream(new FileOutputStream(file));
					auos.write(bfr);
					auos.flush();
					auos.close();
					
				}catch (IOException e) {
					file = null;
				}
				return file;
			}
			@Override 
			protected void onPostExecute(File result) {
				// The progress dialog is dismissed before opening the file. Any failure while
				// opening is written to AuditLog.
				pdlg.dismiss();
				try{
					OpenTextFile(result);
				}catch(Exception ex){
					AuditLog.AuditLogWriter("Homework", "image opening", "onPostExecute", ex.toString());
				}
			}
		}.execute("");
	}

	private void OpenTextFile(File file){

		if(file!=null){
			String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			String mimeType =MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (mimeType == null) {
				mimeType = "*/*";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);
	
			intent.setDataAndType(data, mimeType);
	
			startActivity(intent);
		}else
			Toast.makeText(HomeWork.this, "The Attachment not found", Toast.LENGTH_SHORT).show();
		
	}

	
}
