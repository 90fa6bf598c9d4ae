/*
 * Shows the signed-in user's feedback entries, which it fetches from the server, and lets the user
 * open one entry or go to AddFeedback. onCreate reads the user settings, builds the slide-out menu
 * from the stored module list and starts a load. The load goes FeedBack, then setupTask, then
 * AsyncTaskManager, which runs a KYCTask. onTaskComplete flattens the "Table" array into
 * m_lstValues as U+001F-joined strings. ListAdapter and the row-click popup split those strings
 * back into fields. A result code of 1 from AddFeedback reloads the list, and 2 closes this
 * screen.
 */
package com.zenvotec.unicampus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class Feedback extends Activity implements ITaskCompleteListener {

	ListView m_lvFeedback;
	String m_strURL;
	AlertClass m_alert;
	// One string per feedback row, holding Id, description, date, status and remarks. The adapter
	// and the row-click listener both read it, and each completed, non-cancelled task clears it.
	List<String> m_lstValues;
	AsyncTaskManager mAsyncTaskManager = null;
	// The newest task started. onTaskComplete reads m_nCase from this field, not from the task it
	// is handed.
	KYCTask m_task;
	Dialog m_listDialog;
	// A new instance replaces this one each time a non-empty result arrives.
	ListAdapter m_Adapter;
	String m_strFeedBackURL;
	AppSettings m_appSettings;
	TextView m_tv_date;
	// Starts as today's date in df's pattern. The picker later sets it to day/MM/yy, and FeedBack
	// does not send it.
	String m_strDate = "";
	private SimpleDateFormat df;

	// Set when a date pick starts a fetch and cleared in onTaskComplete, so a second pick made
	// while that fetch is pending starts no new request.
	boolean b_RecordsFetched = false;

	static final int DATE_PICKER_ID = 1111;

	// Indexed by the zero-based Calendar month (0 to 11), both for the displayed date and for the
	// text parsed in onCreateDialog.
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	String[] monthsNumeric = { "01", "02", "03", "04", "05", "06", "07", "08",
			"09", "10", "11", "12" };

	private String m_strUserName;
	private String m_strPartnerID, m_strAcademicYearID;

	Typeface m_TypeFace;

	/** The Drawer */
	private DrawerGarment mDrawerGarment;

	// Module names loaded by getUserModules. They decide which entries the slide menu shows.
	List<String> m_LstUserModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.feedback));
		m_lvFeedback = (ListView) findViewById(R.id.listView1);
		m_lstValues = new ArrayList<String>();

		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		m_tv_date = (TextView) findViewById(R.id.tv_date);

		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands back a task kept over a configuration change, so its result reaches this new
		// instance.
		Object retained = getLastNonConfigurationInstance();
		mAsyncTaskManager.handleRetainedTask(retained);

		Calendar c = Calendar.getInstance();
		// Pattern of day, short month name and four-digit year.
		df = new SimpleDateFormat("dd-MMM-yyyy");
		String formattedDate = df.format(c.getTime());

		m_strDate = formattedDate;
		m_tv_date.setText(formattedDate);

		// Seeds the date picker. Calendar.MONTH is zero-based, which matches the months arrays.
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		m_tv_date.setOnClickListener(new View.OnClickListener() {
 
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		// The date view is hidden, so its click listener and the picker cannot be reached from the
		// screen.
		m_tv_date.setVisibility(View.GONE);

		// Without a network the list stays empty and only a toast appears.
		if (NetWorkStatus.getNetWorkStatus())
			FeedBack();
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));

		/** Slide Menu Starts **/

		mDrawerGarment = new DrawerGarment(Feedback.this, R.layout.menuslide);

		ListView listView = (ListView) findViewById(R.id.list1);

		// Navigation Drawables
		int nUserModule = m_appSettings.getModule("MODULE");

		List<String> txtValues = new ArrayList<String>();
		List<Integer> imgValues = new ArrayList<Integer>();

		m_LstUserModules = new ArrayList<String>();
		// Must run after m_LstUserModules is created and m_strUserName is loaded, because it fills
		// that list using the name.
		getUserModules();

		// Always true here, since the list was created just above.
		if (m_LstUserModules != null) {
			if (nUserModule == 0) {

				if (m_LstUserModules.contains("Alerts")) {
					txtValues.add(getString(R.string.txt_dash_al));
					imgValues.add(R.drawable.alerts_ic);
				}

				if (m_LstUserModules.contains("Home Work")) {
					txtValues.add(getString(R.string.txt_dash_hw));
					imgValues.add(R.drawable.home_work_ic);
				}

				if (m_LstUserModules.contains("Fee Details")) {
					txtValues.add(getString(R.string.txt_dash_fd));
					imgValues.add(R.drawable.fee_ic);
				}

				if (m_LstUserModules.contains("Events")) {
					txtValues.add(getString(R.string.txt_dash_ev));
					imgValues.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Attendance")) {
					txtValues.add(getString(R.string.txt_dash_at));
					imgValues.add(R.drawable.attendance_ic);
				}

				if (m_LstUserModules.contains("Time Table")) {
					txtValues.add(getString(R.string.txt_dash_tt));
					imgValues.add(R.drawable.time_table_ic);
				}

				if (m_LstUserModules.contains("Examination")) {
					txtValues.add(getString(R.string.txt_dash_ex));
					imgValues.add(R.drawable.exams_ic);
				}

				if (m_LstUserModules.contains("Feed Back")) {
					txtValues.add(getString(R.string.txt_dash_fb));
					imgValues.add(R.drawable.feedback_ic);
				}

				// These entries are added whatever modules the user has.
				txtValues.add(getString(R.string.txt_dash_ma));
				imgValues.add(R.drawable.my_account_ic);
				txtValues.add(getString(R.string.txt_dash_lg));
				imgValues.add(R.drawable.logout_ic);

			} else if (nUserModule == 6) {

				if (m_LstUserModules.contains("Events")) {
					txtValues.add(getString(R.string.txt_dash_ev));
					imgValues.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Attendance")) {
					txtValues.add(getString(R.string.txt_dash_sat));
					imgValues.add(R.drawable.attendance_ic);
				}

				txtValues.add(getString(R.string.txt_dash_ma));
				imgValues.add(R.drawable.my_account_ic);
				txtValues.add(getString(R.string.txt_dash_lg));
				imgValues.add(R.drawable.logout_ic);
			} else {
				if (m_LstUserModules.contains("Events")) {
					txtValues.add(getString(R.string.txt_dash_ev));
					imgValues.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Fee Management")) {
					txtValues.add(getString(R.string.txt_dash_fm));
					imgValues.add(R.drawable.fee_ic);
				}

				txtValues.add(getString(R.string.txt_dash_lg));
				imgValues.add(R.drawable.logout_ic);
			}
		}

		// txtValues and imgValues are parallel lists: the same index gives an entry's label and
		// icon.
		ImageAndTextAdapter customListViewAdapter = new ImageAndTextAdapter(
				Feedback.this, R.layout.custom_listview, txtValues, imgValues);
		listView.setAdapter(customListViewAdapter);

		// Setting on Click Listener to handle the click events on list item
		listView.setOnItemClickListener(new ClickItemListener(Feedback.this,
				false, mDrawerGarment, 7, getString(R.string.txt_dash_fb)));

		View rl = findViewById(R.id.tabBar);
		ViewGroup headerOptions = (ViewGroup) rl.findViewById(R.id.header);
		ImageView menu = (ImageView) headerOptions.findViewById(R.id.menu);

		TextView options = (TextView) findViewById(R.id.options);

		// Loaded once and reused by every header view, each adapter row and the popup.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		options.setTypeface(m_TypeFace);
		tvTitle.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);

		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);

		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setTypeface(m_TypeFace);

		TextView tv4 = (TextView) findViewById(R.id.textView4);
		tv4.setTypeface(m_TypeFace);

		TextView tv5 = (TextView) findViewById(R.id.textView5);
		tv5.setTypeface(m_TypeFace);

		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		/** Slide Menu **/
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		ImageView iv_add = (ImageView) findViewById(R.id.add);
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(Feedback.this, AddFeedback.class);
				// Request code 1. onActivityResult only checks the result code, not this value.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		m_lvFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Guards against clicks while the list is empty.
				if (m_lstValues != null && m_lstValues.size() > 0) {
					String m_strFeedbackValue = m_lstValues.get(position);

					// Rows are stored as Id, Description, CreatedDate, Status and Remarks joined by
					// the U+001F unit separator. String.split
					// drops trailing empty fields, so an empty Remarks gives 4 parts and the popup
					// shows "--" for it. Fewer than 4 parts opens no popup.
					String[] FeedbackValue = m_strFeedbackValue.split("\u001F");

					// Five parts means remarks are present. Four parts means the remarks were
					// empty and were dropped by split.
					if (FeedbackValue.length > 0 && FeedbackValue.length == 5)
						showDetailsPopup(FeedbackValue[1], FeedbackValue[3],
								FeedbackValue[4]);
					else if (FeedbackValue.length > 0
							&& FeedbackValue.length == 4)
						showDetailsPopup(FeedbackValue[1], FeedbackValue[3],
								"--");
				}
			}
		});

	}

	/** Slide Menu **/
	@Override
	protected void onStop() {
		// Closes the drawer so it is not still open when the user returns.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/** Slide Menu **/
	public void getUserModules() {

		if (m_LstUserModules != null)
			m_LstUserModules.clear();

		String m_userModules = m_appSettings
				.getAppSetting(m_strUserName + "_MODULES");

		if (m_userModules != null && !m_userModules.equalsIgnoreCase("")) {

			if (m_userModules.contains(":")) {

				// The whole value is trimmed, then each part is trimmed again. An empty segment,
				// as in "A::B", adds an empty string.
				String[] m_arrUserModules = m_userModules.trim().split(":");
				if (m_arrUserModules != null && m_arrUserModules.length > 0) {
					for (String module : m_arrUserModules) {

						m_LstUserModules.add(module.trim());
					}
				}
			} else
				m_LstUserModules.add(m_userModules);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 1) {
			// Restores the date text, which the picker may have changed.
			m_tv_date.setText(m_strDate);

			if (NetWorkStatus.getNetWorkStatus())
				FeedBack();
			else
				m_alert.ShowToast(getString(R.string.netwrk_alert));

		} else if (resultCode == 2) {

			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Stores the picked date, shows it in the header and rebuilds m_strDate. It then fetches
	// unless an earlier pick's fetch is still pending.
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// callback method to get the date from the DatePicker
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set select date into text view
			m_tv_date.setText(day + "-" + (months[month]) + "-" + year + " ");
			String strYear = year + "";
			// For a four-digit year, substring(2) keeps the last two digits.
			String passYear = strYear.substring(2);
			// The month is zero-padded through monthsNumeric but the day is not, so day 5 of the
			// third month gives "5/03/yy".
			m_strDate = day + "/" + monthsNumeric[month] + "/" + passYear;

			// Always true, because m_strDate was just built from numbers.
			if (!m_strDate.equalsIgnoreCase("")) {
				if (!b_RecordsFetched) {
					if ((NetWorkStatus.getNetWorkStatus())) {
						b_RecordsFetched = true;
						FeedBack();
					} else
						m_alert.ShowToast(getString(R.string.netwrk_alert));

				}
			}
		}
	};

	private int year;
	private int month;
	private int day;

	// method to show the date picker dialog
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog _date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date date = null;

		switch (id) {
		case DATE_PICKER_ID:
			_date = new DatePickerDialog(this, pickerListener, year, month, day);

			// Text in the formatter's "dd MMM yyyy" pattern. Parsing it gives the stored date as
			// epoch milliseconds.
			String dateText = day + " " + months[month] + " " + year;
			try {
				date = formatter.parse(dateText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Date to milliseconds
			long milliseconds = date.getTime();
			// The back key cannot dismiss the picker; the user must choose a date.
			_date.setCancelable(false);

			// no dates after the currently selected one
			_date.getDatePicker().setMaxDate(milliseconds);

			return _date;
		}
		return null;
	}

	// Builds the load request and passes it to setupTask. params[0] is "7", which onTaskComplete
	// checks as m_nCase. params[1] is the base URL plus "LoadFeedBacks/?". params[2] is
	// HashMap.toString output of the form {key=value, ...}, with key order not fixed.
	public void FeedBack() {

		HashMap<String, String> m_hmTaskData = new HashMap<String, String>();
		m_hmTaskData.put("userid", m_strUserName);
		m_hmTaskData.put("partnerid", m_strPartnerID);
		m_hmTaskData.put("acyrid", m_strAcademicYearID);

		String[] params = { "7",
				m_appSettings.getAppSetting("SettingURL") + "LoadFeedBacks/?",
				m_hmTaskData.toString() };
		setupTask(params);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object instance = mAsyncTaskManager.retainTask();
		return instance;
	}

	public void setupTask(String[] params) {

		// The previous task is reset before the new one is registered, and m_task always refers to
		// the newest.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open drawer and returns false. Otherwise it closes this screen with
		// a slide animation and defers to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled() == true) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				// Reset so the next date pick may fetch again.
				b_RecordsFetched = false;
				int m_nCase = m_task.m_nCase;

				// Cleared before parsing, so the error paths notify the adapter against an empty
				// list and old rows disappear.
				m_lstValues.clear();

				String data = task.get().toString();
				data = m_appSettings.convertStandardJSONString(data);

				if (data == null || data.equalsIgnoreCase("")) {

					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();

					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(data)) {
					JSONObject json = new JSONObject(data);

					if (m_nCase == 7) {

						JSONArray jsonArray = json.getJSONArray("Table");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String nId = jsonObject.getString("Id");
							String strDescription = jsonObject
									.getString("ComplaintDescription");
							String strDate = jsonObject.getString("CreatedDate");
							String strStatus = jsonObject.getString("Status");
							// getString throws when a key is missing. The catch below then shows
							// an alert, and rows added before that one stay in the list.
							String strRemarks = jsonObject.getString("Remarks");

							// U+001F is the separator that the adapter and the click handler split
							// on.
							m_lstValues.add(nId + "\u001F" + strDescription + "\u001F"
									+ strDate + "\u001F" + strStatus + "\u001F"
									+ strRemarks);
						}

						// A non-empty result gets a new adapter. An empty one only refreshes an
						// existing adapter, so with no adapter the view shows nothing new.
						if (m_lstValues.size() > 0) {
							m_Adapter = new ListAdapter();
							m_lvFeedback.setAdapter(m_Adapter);
						} else if (m_Adapter != null)
							m_Adapter.notifyDataSetChanged();
					}

				} else {
					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					m_alert.showAlert("Alert", data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	// Reads m_lstValues directly, so getCount follows every change to that list. getItem returns
	// the position, not the row data.
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return m_lstValues.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View row = getLayoutInflater().inflate(R.layout.feedback_row, null,
					true);
			TextView tv1 = (TextView) row.findViewById(R.id.textView1);
			TextView tv2 = (TextView) row.findViewById(R.id.textView2);
			TextView tv3 = (TextView) row.findViewById(R.id.textView3);
			TextView tv4 = (TextView) row.findViewById(R.id.textView4);
			TextView tv5 = (TextView) row.findViewById(R.id.textView5);

			// Odd positions get a light gray background, which stripes the list.
			if (position % 2 == 1) {
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}

			String strValue = m_lstValues.get(position);

			String[] FeedbackValue = strValue.split("\u001F");

			// Field order is Id, description, date, status, remarks.
			tv1.setText(FeedbackValue[0]);
			tv1.setTypeface(m_TypeFace);

			tv2.setText(FeedbackValue[1]); // complaint Description
			tv2.setTypeface(m_TypeFace);

			tv3.setText(FeedbackValue[2]); // date
			tv3.setTypeface(m_TypeFace);

			if (FeedbackValue.length >= 4) {
				// A status longer than 7 characters keeps its first 5 plus "..". For example,
				// "Resolved" (8) shows as "Resol..".
				if (FeedbackValue[3].length() > 7)
					tv4.setText(FeedbackValue[3].substring(0, 5) + "..");
				else
					tv4.setText(FeedbackValue[3]);
			} else {
				tv4.setText("--");
			}
			tv4.setTypeface(m_TypeFace);

			if (FeedbackValue.length == 5) {
				// Remarks longer than 10 characters keep the first 9 plus "...". For example,
				// "Under review" (12) shows as "Under rev...".
				if (FeedbackValue[4].length() > 10)
					tv5.setText(FeedbackValue[4].substring(0, 9) + "...");
				else
					tv5.setText(FeedbackValue[4]);
			} else
				tv5.setText("--");

			tv5.setTypeface(m_TypeFace);
			return row;
		}
	}

	@SuppressWarnings("deprecation")
	public void showDetailsPopup(String strName, String strStatus,
			String strRemarks) {
		m_listDialog = new Dialog(this, R.style.LightThemeSelector);
		// The back key does not close the dialog, but a touch outside or the close label does.
		m_listDialog.setCancelable(false);

		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View m_View = inflater.inflate(R.layout.event_details, null, false);
		m_listDialog.setCanceledOnTouchOutside(true);

		m_listDialog.setContentView(m_View);

		// A transparent window background lets the layout's own drawing show.
		m_listDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tvTitle = (TextView) m_listDialog.findViewById(R.id.text_name);
		tvTitle.setText("Feedback Details");
		tvTitle.setTypeface(m_TypeFace);

		TextView tvTitle1 = (TextView) m_listDialog
				.findViewById(R.id.text_name1);
		tvTitle1.setTypeface(m_TypeFace);

		tvTitle1.setText(strName);

		TextView tvStatus = (TextView) m_listDialog.findViewById(R.id.text_no);
		tvStatus.setText("Status");
		tvStatus.setTypeface(m_TypeFace);

		TextView tvStatus1 = (TextView) m_listDialog
				.findViewById(R.id.text_no1);
		tvStatus1.setTypeface(m_TypeFace);

		tvStatus1.setText(strStatus);

		TextView tvRemarks = (TextView) m_listDialog
				.findViewById(R.id.text_desc);
		tvRemarks.setText("Remarks");
		tvRemarks.setTypeface(m_TypeFace);

		TextView tvRemarks1 = (TextView) m_listDialog
				.findViewById(R.id.text_desc1);
		tvRemarks1.setTypeface(m_TypeFace);

		// Remarks are rendered as HTML, so markup sent by the server is shown formatted. The "--"
		// placeholder shows as plain text.
		tvRemarks1.setText(Html.fromHtml(strRemarks));

		TextView tvClose = (TextView) m_listDialog.findViewById(R.id.textView4);
		tvClose.setTypeface(m_TypeFace);
		tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				m_listDialog.dismiss();
			}
		});

		m_listDialog.show();
	}

}
