/*
 * Android activity where a user picks either department, semester, class, section, subject and
 * period (regular option) or semester, batch and period (batch option) to open an
 * attendance-marking screen, or picks a date range with class details to list subject-wise
 * absentees. Every lookup goes through setupTask, which starts a KYCTask carrying a case number, a
 * service URL and a parameter string. onTaskComplete branches on that case number, copies each
 * JSON row into a map keyed by display name, and binds the names to the next AutoCompleteTextView,
 * whose item click reads the row map and sends the next request. Chosen ids collect in shared
 * fields such as m_strSemesterID and m_strClassID, so each step depends on the earlier ones having
 * run. The flags bDept and bView choose between the regular and batch paths and between marking
 * and reporting, and the Mark and View tabs reset the dates and row visibility.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.R;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager created in onCreate can call
 * onTaskComplete when a lookup finishes. setupTask resets that manager before it hands over each
 * new task.
 */
public class AttendanceModulebatchregular extends Activity implements
		ITaskCompleteListener
{

	/**
	 * Each of these fields gets InputType.TYPE_NULL in onCreate, so none can be typed into. A
	 * touch listener on each one opens its dropdown, which makes the field work as a picker.
	 */
	AutoCompleteTextView m_autoClass, m_autoSection, m_autoDept,
			m_autoPeriod, m_autoSubject, m_autoBatch, m_autoSemister;

	private EditText m_et_date,m_et_date_view;

	/**
	 * Class names for the regular path, rebuilt by LoadTeachingClasses from the TeachingClassIds
	 * and TeachingClassNames settings and used as the data of class_adapter in spinnerValues.
	 */
	List<String> m_lst_teachingclasses;

	/**
	 * Parsed from the FromDate and ToDate settings by convertStringToDate; onCreateDialog uses
	 * them as the lowest and highest date either picker allows.
	 */
	Date m_FromDate, m_ToDate;

	ListView lv_attendance;

	TableRow tableRow5;

	/**
	 * Indexed by the zero-based Calendar month, so nMonth 0 gives "Jan" and nMonth 11 gives "Dec"
	 * in the date labels.
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	LinearLayout ll_Abscent;

	Typeface m_TypeFace;

	/**
	 * m_strDate is the marking date and the report start date; m_strViewDate is the report end
	 * date; m_strTodayDate is set once in onCreate so the listeners can test for today. All three
	 * use an unpadded month/day/year form: with nMonth 2 and nDay 5 the string starts "3/5/".
	 */
	String m_strDate, m_strTodayDate,m_strViewDate;

	String strSectionName = "", strClassname = "";

	String m_strPartnerID = "";
	String strBookmarkValues = "";
	String m_strUserName = "";
	String m_strAcademicYearID = "";
	String m_strToDate = "", m_strFromDate = "";
	String m_strDeptID = "";

	/**
	 * First read from the MODULE intent extra, which picks the toolbar title, then replaced by
	 * AppSettings.getModule, which picks the drawer menu. The value 6 selects the staff title and
	 * the staff menu.
	 */
	int nModule = 0;

	/**
	 * Set when a semester is picked in LoadDeptSemester and sent with the section, period, batch,
	 * batch-period and report requests.
	 */
	String m_strSemesterID = "";

	// variables to get information from SharedPreference
	AppSettings m_appSettings;

	// To show alerts like Toast messages or Alert Dialogs
	AlertClass m_alert;

	private LinearLayout ll_mark, ll_view;

	/**
	 * Rows that the Mark and View tabs and the radio group show or hide to switch between the
	 * regular layout (department, class, section, subject) and the batch layout (batch row only).
	 */
	TableRow ll_dept, ll_semister,m_Row,m_Row1,m_batchRow,m_sectionRow,m_classRow,m_periodRow;

	// display names loaded from the services
	List<String> m_lstClassNames, m_lstSectionNames, m_lstAttendance,
			m_lstBookmark, m_lstSearchAttendance,m_lstDepartment,
			m_lstSemester,m_lstDeptSection,m_lstDeptClasses, m_lstDeptPeriods, m_lstDeptSubject, m_lstBatch,m_lstBatchPeriods;

	// Array adapters for the views
	ArrayAdapter<String> class_adapter, Section_Adapter;

	// row data keyed by display name
	HashMap<String, HashMap<String, String>> m_lstClassItems,
			m_lstSectionItems, m_lstBookmarksItems,m_lstDepartmentItems,m_lstDeptClassesItems, m_lstSemesterItems, m_lstDeptSectionItems,m_lstBatchItems,m_lstBatchPeriodsItems, m_lstDeptPeriodsItems, m_lstDeptSubjectItems;

	/**
	 * m_hshMap is a scratch map: each parsing loop and LoadTeachingClasses replace it with a new
	 * map per row, and the absentee row click tests it before opening MarkAttendance.
	 */
	HashMap<String, String> m_hshMap = null, m_hshCurrentMap = null,m_hshDeptMap = null;

	/**
	 * Created in onCreate with this activity as the listener, so completed tasks come back to
	 * onTaskComplete.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * The task most recently passed to setupTask; onTaskComplete reads its m_nCase to pick how the
	 * reply is parsed.
	 */
	KYCTask m_task;

	DrawerGarment mDrawerGarment;
	/**
	 * Set to 1 by the Mark tab and 2 by the View tab.
	 */
	protected int nLayoutId;
	/**
	 * Holds the regular and batch radio buttons; shown on the Mark tab and hidden on the View tab.
	 */
	private RadioGroup rg_Option;

	/**
	 * Builds the screen, loads the stored user, partner, year and date-range settings, builds the
	 * drawer menu from the user's modules, wires the Mark and View tabs and the two date fields,
	 * and finally requests the department list if the network is up, which starts the regular
	 * selection chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.attendance_mod_dept);
		// The typeface is loaded before initialize because initialize applies m_TypeFace to the
		// labels; loading it later would leave those labels in the default font.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		// Keeps the soft keyboard hidden when the screen opens, since all input happens through
		// dropdowns and date pickers.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs before the dropdown fields below are looked up; the radio listener it registers
		// uses those fields only when it fires, by which time onCreate has assigned them.
		initialize();
		// get settings information from SharedPreferences
		m_appSettings = new AppSettings(this);

		m_alert = new AlertClass(this);
		m_lstSectionNames = new ArrayList<String>();
		m_lstClassNames = new ArrayList<String>();
		m_lstBookmark = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstDepartment = new ArrayList<String>();
		m_lstDeptClasses =  new ArrayList<String>();
		m_lstSemester = new ArrayList<String>();
		m_lstDeptSection = new ArrayList<String>();
		m_lstDeptPeriods = new ArrayList<String>();
		m_lstDeptSubject = new ArrayList<String>();
		m_lstBatch = new ArrayList<String>();
		m_lstBatchPeriods = new ArrayList<String>();
	    
		m_lstBatchPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstBatchItems = new HashMap<String, HashMap<String, String>>();
		m_lstBookmarksItems = new HashMap<String, HashMap<String, String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptClassesItems =  new HashMap<String, HashMap<String, String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();
		m_hshDeptMap = new HashMap<String, String>();

		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstClassItems = new HashMap<String, HashMap<String, String>>();

		// Passing this activity twice gives the manager both a Context and the
		// ITaskCompleteListener that receives results.
		mAsyncTaskManager = new AsyncTaskManager(this, this);

		// Hands any object kept across a configuration change to the manager, so a lookup in
		// progress can report back to the new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		
		// Both the marking date (nYear, nMonth, nDay) and the report end date (nVYear, nVMonth,
		// nVDay) start at today.
		final Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);
		
		nVYear = c.get(Calendar.YEAR);
		nVMonth = c.get(Calendar.MONTH);
		nVDay = c.get(Calendar.DAY_OF_MONTH);
		
		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);
		m_batchRow = (TableRow) findViewById(R.id.tableRow8);

		// These settings are expected in "dd MMM yyyy" form; convertStringToDate returns null for
		// text it cannot parse.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// getInt returns 0 when the extra is absent, which selects the general title below.
			nModule = extras.getInt("MODULE");
		}
		
		TextView m_tv_toolbarTitle = (TextView) findViewById(R.id.title);

		// This test uses the intent extra; the value from AppSettings read just after decides the
		// menu instead.
		if (nModule == 6) {
			m_tv_toolbarTitle.setText(getString(R.string.attendance_staff));
		} else {
			m_tv_toolbarTitle
					.setText(getString(R.string.attendance));
		}
		m_tv_toolbarTitle.setTypeface(m_TypeFace);
		// initialize the drawer garment and set the content for the left menu
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView lView1 = (ListView) findViewById(R.id.list1);

		// Replaces the intent value, so the menu branches below can differ from the title choice
		// above.
		nModule = m_appSettings.getModule("MODULE");

		List<String> m_lstTitle = new ArrayList<String>();
		List<Integer> imageid = new ArrayList<Integer>();

		// The list is created before getUserModules runs, because that method adds to it without
		// creating it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();

		if (m_LstUserModules != null) {

			// Module 0 gets one entry per granted module plus account and logout, module 6 gets
			// the staff set, and any other value gets events, fee management and logout. titles
			// and icons are added in pairs so each index in m_lstTitle matches the same index in
			// imageid.
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					m_lstTitle.add(getString(R.string.txt_dash_al));
					imageid.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					m_lstTitle.add(getString(R.string.txt_dash_hw));
					imageid.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					m_lstTitle.add(getString(R.string.txt_dash_fd));
					imageid.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					m_lstTitle.add(getString(R.string.txt_dash_ev));
					imageid.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					m_lstTitle.add(getString(R.string.txt_dash_at));
					imageid.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					m_lstTitle.add(getString(R.string.txt_dash_tt));
					imageid.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					m_lstTitle.add(getString(R.string.txt_dash_ex));
					imageid.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					m_lstTitle.add(getString(R.string.txt_dash_fb));
					imageid.add(R.drawable.feedback_ic);
				}
				// Added without a module check, so these two entries appear whenever nModule is 0.
				m_lstTitle.add(getString(R.string.txt_dash_ma));
				imageid.add(R.drawable.my_account_ic);

				m_lstTitle.add(getString(R.string.txt_dash_lg));
				imageid.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					m_lstTitle.add(getString(R.string.txt_dash_ev));
					imageid.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					m_lstTitle.add(getString(R.string.txt_dash_sat));
					imageid.add(R.drawable.attendance_ic);
				}

				m_lstTitle.add(getString(R.string.txt_dash_hw));
				imageid.add(R.drawable.home_work_ic);

				m_lstTitle.add(getString(R.string.txt_dash_ma));
				imageid.add(R.drawable.my_account_ic);

				m_lstTitle.add(getString(R.string.txt_dash_notice));
				imageid.add(R.drawable.notice_small);

				m_lstTitle.add(getString(R.string.txt_dash_apply_leave));
				imageid.add(R.drawable.exit_small);

				m_lstTitle.add(getString(R.string.txt_dash_lg));
				imageid.add(R.drawable.logout_ic);

			} else {

				if (m_LstUserModules.contains("Events")) {
					m_lstTitle.add(getString(R.string.txt_dash_ev));
					imageid.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Fee Management")) {
					m_lstTitle.add(getString(R.string.txt_dash_fm));
					imageid.add(R.drawable.fee_ic);
				}
				m_lstTitle.add(getString(R.string.txt_dash_lg));
				imageid.add(R.drawable.logout_ic);
			}
		}

		// ImageAndTextAdapter gets the titles and icon ids as two parallel lists; they line up
		// only because each branch above adds to both lists together.
		ImageAndTextAdapter imageTextAdapter = new ImageAndTextAdapter(
				AttendanceModulebatchregular.this, R.layout.custom_listview,
				m_lstTitle, imageid);
		lView1.setAdapter(imageTextAdapter);

		lView1.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 1, getString(R.string.txt_dash_sat)));

		// header layout and its menu button
		View m_llHeader = findViewById(R.id.tabBar);

		ViewGroup m_lHeader = (ViewGroup) m_llHeader
				.findViewById(R.id.header);
		ImageView m_ibMenu = (ImageView) m_lHeader.findViewById(R.id.menu);

		// get the reference for the TextView of the toolbar
		TextView m_tvO = (TextView) findViewById(R.id.options);

		// set the font for the Options TextView
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_tvO.setTypeface(m_TypeFace);
		m_tv_toolbarTitle.setTypeface(m_TypeFace);

		// Home Button
		ImageView imgViewHome = (ImageView) findViewById(R.id.home);

		// Home onClickListener to get back to the home page
		imgViewHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes this screen and plays the slide animation used for going back.
				finish();

				/* Animation for activity calling */
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		m_ibMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mDrawerGarment.openDrawer();
			}
		});
		
		m_Row1 = (TableRow) findViewById(R.id.tableRow1);
		m_Row = (TableRow) findViewById(R.id.tableRow0);
		// m_Row holds the report end date and is only shown on the View tab.
		m_Row.setVisibility(View.GONE);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);

		// Switches to marking: clears bView, shows the radio group, hides the end date, resets the
		// marking date to today and clears the dropdowns of the current path. The regular path
		// shows department, class, section, subject and period rows; the batch path shows
		// semester, batch and period rows only.
		ll_mark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				bView=false;
				rg_Option.setVisibility(View.VISIBLE);
				m_Row.setVisibility(View.GONE);
				m_Row1.setVisibility(View.VISIBLE);
				m_et_date.setVisibility(View.VISIBLE);
				m_et_date_view.setVisibility(View.GONE);
				// Resets nYear, nMonth and nDay as well as m_strDate, so a date chosen on the View
				// tab does not carry into marking.
				final Calendar c = Calendar.getInstance();
				nYear = c.get(Calendar.YEAR);
				nMonth = c.get(Calendar.MONTH);
				nDay = c.get(Calendar.DAY_OF_MONTH);
				m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;

				// m_strTodayDate was built in onCreate, so after midnight this string no longer
				// matches and the label is shown without the "Today" prefix.
				if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
					m_et_date.setText("Today ( " + nDay + "-" + months[nMonth]
							+ "-" + nYear + " )");
				} else {
					m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
				}

				nLayoutId = 1;

				ll_mark.setBackgroundResource(R.color.green);
				ll_view.setBackgroundResource(R.color.gray);
				lv_attendance.setVisibility(View.GONE);
				ll_Abscent.setVisibility(View.GONE);
				// bDept tells which path the radio group last chose; it sets which rows show and
				// which fields are cleared.
				if (bDept) {
					ll_semister.setVisibility(View.VISIBLE);
					ll_dept.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.VISIBLE);
					m_batchRow.setVisibility(View.GONE);
					m_classRow.setVisibility(View.VISIBLE);
					m_sectionRow.setVisibility(View.VISIBLE);

					if (m_autoClass != null) {
						m_autoClass.setText("");
					}

					if (m_autoSection != null) {
						m_autoSection.setText("");
					}
					if (m_autoDept != null) {
						m_autoDept.setText("");
					}
					if (m_autoPeriod != null) {
						m_autoPeriod.setText("");
					}

					if (m_autoSemister != null) {
						m_autoSemister.setText("");
					}
					if (m_autoSubject != null) {
						m_autoSubject.setText("");
					}
				} else {

					ll_dept.setVisibility(View.GONE);
					ll_semister.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.GONE);
					m_classRow.setVisibility(View.GONE);
					m_sectionRow.setVisibility(View.GONE);
					m_batchRow.setVisibility(View.VISIBLE);
					if (m_autoPeriod != null) {
						m_autoPeriod.setText("");
					}

					if (m_autoSemister != null) {
						m_autoSemister.setText("");
					}
					if (m_autoBatch != null) {
						m_autoBatch.setText("");
					}
				}
			}
		});

		// Switches to reporting: bView becomes true so a period pick in LoadDeptPeriods requests
		// the absentee report instead of opening the marking screen. Both date fields are shown,
		// because the report sends m_strDate as the start and m_strViewDate as the end, and the
		// radio group is hidden.
		ll_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				bView=true;
				// The report takes the regular path, whichever option the Mark tab had.
				bDept=true;
				m_Row.setVisibility(View.VISIBLE);
				m_Row1.setVisibility(View.VISIBLE);
				final Calendar c = Calendar.getInstance();
				nVYear = c.get(Calendar.YEAR);
				nVMonth = c.get(Calendar.MONTH);
				nVDay = c.get(Calendar.DAY_OF_MONTH);
				
				// The report end date is reset to today each time the View tab is tapped.
				m_strViewDate = nVMonth+1 + "/" + nVDay + "/" + nVYear;

				if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
					m_et_date_view.setText("Today ( " + nVDay + "-"
							+ months[nVMonth] + "-" + nVYear + " )");
				} else {
					m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
							+ nVYear);
				}
				
				// The start date is reset to today as well, so a fresh report starts as a one-day
				// range until either picker is used.
				m_strDate = nVMonth+1 + "/" + nVDay + "/" + nVYear;
				
				if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
					m_et_date.setText("Today ( " + nVDay + "-"
							+ months[nVMonth] + "-" + nVYear + " )");
				} else {
					m_et_date.setText("Today ( " + nDay + "-"
							+ months[nMonth] + "-" + nYear + " )");
				}
				m_et_date.setVisibility(View.VISIBLE);
				m_et_date_view.setVisibility(View.VISIBLE);

				nLayoutId = 2;

				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				lv_attendance.setVisibility(View.VISIBLE);
				ll_Abscent.setVisibility(View.VISIBLE);
				ll_semister.setVisibility(View.VISIBLE);
				ll_dept.setVisibility(View.VISIBLE);
				m_periodRow.setVisibility(View.VISIBLE);
				tableRow5.setVisibility(View.VISIBLE);
				m_batchRow.setVisibility(View.GONE);
				m_classRow.setVisibility(View.VISIBLE);
				m_sectionRow.setVisibility(View.VISIBLE);
				
				// Absentee rows are added to the ll_abscentlist layout by ViewAttendanceList, so
				// this ListView stays hidden even on the View tab.
				lv_attendance.setVisibility(View.GONE);
				rg_Option.setVisibility(View.GONE);
			}
		});

		m_autoDept = (AutoCompleteTextView) findViewById(R.id.auto_dept);
		// TYPE_NULL stops the soft keyboard from editing the text; the field only takes a value
		// from its dropdown.
		m_autoDept.setInputType(InputType.TYPE_NULL);
		m_autoDept.setTypeface(m_TypeFace);

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setTypeface(m_TypeFace);

		m_autoPeriod = (AutoCompleteTextView) findViewById(R.id.auto_period);
		m_autoPeriod.setTypeface(m_TypeFace);
		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		
		m_autoBatch = (AutoCompleteTextView) findViewById(R.id.auto_batch);
		m_autoBatch.setTypeface(m_TypeFace);
		m_autoBatch.setInputType(InputType.TYPE_NULL);

		m_autoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
		m_autoSubject.setTypeface(m_TypeFace);
		m_autoSubject.setInputType(InputType.TYPE_NULL);
		
		m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(InputType.TYPE_NULL);
		m_autoSemister.setTypeface(m_TypeFace);

		// Today's date in the unpadded month/day/year form becomes both the default marking date
		// and the reference value for every "Today" label.
		m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
		m_strTodayDate=m_strDate;

		m_strViewDate=m_strDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		m_et_date.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear
				+ " )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();

		// Any touch opens the marking date picker; returning false lets the EditText handle the
		// touch as usual.
		m_et_date.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});
		
		m_et_date_view = (EditText) findViewById(R.id.et_date_view);
		m_et_date_view.setVisibility(View.GONE);
		m_et_date_view.setText("Today ( " + nDay + "-" + months[nMonth] + "-" + nYear
				+ " )");
		m_et_date_view.setTypeface(m_TypeFace);
		m_et_date_view.clearFocus();

		// Opens the separate report end date picker, whose listener updates only the end date.
		m_et_date_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});

		lv_attendance = (ListView) findViewById(R.id.lv_abscentlist);
		lv_attendance.setVisibility(View.GONE);

		ll_Abscent = (LinearLayout) findViewById(R.id.ll_abscent);
		ll_Abscent.setVisibility(View.GONE);

		// Departments are loaded only when the network is up; otherwise a toast is shown and the
		// department dropdown stays empty until the regular radio button is chosen again.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
		} else {
			ShowToast(getString(R.string.netwrk_alert));
		}

	}

	/**
	 * Asks for subject-wise absentees between m_strDate and m_strViewDate for the chosen class,
	 * section and semester. Its case number "30" is the same one GetAllClassesAttendance uses, so
	 * both replies are parsed by the same branch and shown by ViewAttendanceList.
	 */
	protected void GetSubjectWiseAbsenteesforReport() {

		HashMap<String, Object> hshPrms = new HashMap<String, Object>();

		hshPrms.put("StartDt", m_strDate);
		hshPrms.put("EndDt", m_strViewDate);
		hshPrms.put("ClassID", m_strClassID);
		hshPrms.put("SectionID", m_strSectionID);
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("AcademicYearID", m_strAcademicYearID);
		hshPrms.put("SemesterID", m_strSemesterID);

		String strServiceURL = "GetSubjectWiseAbsenteesforReport/?";

		String[] arrValues = {
				"30",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);

	}

	/**
	 * Requests the partner's departments for the academic year; the leading "44" matches the
	 * onTaskComplete branch that fills the department dropdown.
	 */
	private void GetDeptarmentList(String mPartnerID,
			String mAcademicYearId) {


		HashMap<String, Object> hshPrms = new HashMap<String, Object>();

		hshPrms.put("PartnerID", mPartnerID);
		hshPrms.put("AcademicYearId", mAcademicYearId);
		String strServiceURL = "GetDepartments/?";

		String[] arrValues = {
				"44",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);

	
	}

	List<String> m_LstUserModules;

	/**
	 * Fills m_LstUserModules from the setting named after the user name plus "_MODULES". A value
	 * with colons is split and each part trimmed, so "Alerts: Events" gives "Alerts" and "Events";
	 * a value without a colon becomes one entry; a null or empty setting leaves the list empty.
	 */
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		String strUserModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");

		if (strUserModules != null
				&& !strUserModules.equalsIgnoreCase("")) {

			// Only trimmed parts are added, so spaces around the colons do not stop the contains
			// checks in onCreate from matching.
			if (strUserModules.contains(":")) {
				String[] arr = strUserModules.trim().split(":");

				if (arr != null && arr.length > 0) {
					for (String s : arr) {
						m_LstUserModules.add(s.trim());
					}
				}

			} else {
				m_LstUserModules.add(strUserModules);
			}
		}

	}

	/**
	 * Applies the light typeface to the static labels, finds the department, semester and subject
	 * rows and the radio group, and registers the radio listener that switches between the regular
	 * and batch paths. m_TypeFace must be set before this runs.
	 */
	public void initialize() {

		TextView tv_date = (TextView) findViewById(R.id.textView1);
		tv_date.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		
		tv_date = (TextView) findViewById(R.id.tv_view_date);
		tv_date.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_class);
		tv_date.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_section);
		tv_date.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_period);
		tv_date.setTypeface(m_TypeFace);

		((TextView) findViewById(R.id.tv_mark)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.tv_view)).setTypeface(m_TypeFace);

		TextView tv_presentCount = (TextView) findViewById(R.id.tv_getclass);
		// Relabels the class column header of the absentee list to "Section".
		tv_presentCount.setText("Section");
		tv_presentCount.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_getsection);
		tv_date.setTypeface(m_TypeFace);

		tv_date = (TextView) findViewById(R.id.tv_getTotal);
		tv_date.setTypeface(m_TypeFace);

		((TextView) findViewById(R.id.tv_dept)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.tv_semister)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.tv_subject)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.tv_batch)).setTypeface(m_TypeFace);
		
		ll_dept = (TableRow) findViewById(R.id.ll_dept);
		ll_semister = (TableRow) findViewById(R.id.ll_semister);
		tableRow5 = (TableRow) findViewById(R.id.tableRow5);
		rg_Option = (RadioGroup) findViewById(R.id.rg_option);
		RadioButton rd_regular=(RadioButton) findViewById(R.id.rd_regular);  
		RadioButton rd_batch=(RadioButton) findViewById(R.id.rd_batch);
		rd_regular.setTypeface(m_TypeFace);
		rd_batch.setTypeface(m_TypeFace);
		// Choosing regular sets bDept, clears every dropdown and reloads departments, then shows
		// the department, class, section and subject rows. Choosing batch clears bDept, clears the
		// period, semester and batch fields, shows only the batch layout and loads semesters
		// straight away, since the batch path has no department step.
		rg_Option.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId == R.id.rd_regular)
				{
					bDept=true;
					if(class_adapter != null)
					{
						// ArrayAdapter.clear also removes the items from the list the adapter
						// wraps, so the old class choices are emptied before departments reload.
						class_adapter.clear();
					}
					
					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoDept.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");
					
					if (NetWorkStatus.getNetWorkStatus()) {
						GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
					} else {
						ShowToast(getString(R.string.netwrk_alert));
					}


					ll_semister.setVisibility(View.VISIBLE);
					ll_dept.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.VISIBLE);
					m_batchRow.setVisibility(View.GONE);
					m_classRow.setVisibility(View.VISIBLE);
					m_sectionRow.setVisibility(View.VISIBLE);
				}
				else if(checkedId == R.id.rd_batch)
				{
					ll_dept.setVisibility(View.GONE);
					ll_semister.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.GONE);
					m_classRow.setVisibility(View.GONE);
					m_sectionRow.setVisibility(View.GONE);
					m_batchRow.setVisibility(View.VISIBLE);

					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoBatch.setText("");
					
					// bDept is cleared before the semester request, so a semester picked from the
					// reply leads to GetBatchList rather than LoadTeachingClasses.
					bDept=false;
					if (NetWorkStatus.getNetWorkStatus())
					{
						GetSemesterList(m_strPartnerID);
					}
					else 
					{
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});

	}
	
	/**
	 * Loads the semesters for the partner; the reply (case 47) fills the semester dropdown, whose
	 * click decides between the regular and batch paths from bDept.
	 */
	protected void GetSemesterList(String m_strPartnerID) {
		
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();

		hshPrms.put("PartnerID", m_strPartnerID);
		
		String strServiceURL = "GetSemesters/?";

		String[] arrValues = {
				"47",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
	}

	/**
	 * Dialog ids for showDialog: DATE_PICKER_ID is the marking or start date and
	 * DATE_PICKER_ID_VIEW is the report end date.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID_VIEW = 2222;

	/**
	 * The marking screens are started with request code 1; when one returns RESULT_OK, the class
	 * and section text and the absentee list are cleared and the tab colours go back to their
	 * starting look. The id fields keep their last values, so only the visible state is reset.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {

		case Activity.RESULT_OK:
			if (requestCode == 1) {
				if (m_autoClass != null)
					m_autoClass.setText("");

				if (m_autoSection != null)
					m_autoSection.setText("");

				if (lv_attendance != null)
					lv_attendance.setVisibility(View.GONE);

				if (ll_Abscent != null)
					ll_Abscent.setVisibility(View.GONE);

				if (ll_mark != null)
					ll_mark.setBackgroundResource(R.color.header_bg);

				if (ll_view != null)
					ll_view.setBackgroundResource(R.color.gray);

				// Creates a NetWorkStatus for this activity after the marking screen returns.
				new NetWorkStatus(this);
			}

			break;

		case Activity.RESULT_CANCELED:
			Log.d("RESULT", "CANCELLED");
			break;
		}

	}

	/**
	 * Back closes the screen with the slide-out animation and then passes the key to super. Every
	 * other key returns false without calling super, reporting it as not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bFlag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bFlag = true;

			finish();
			/* Area to add activity finish animation */
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		if (bFlag) {
			return super.onKeyDown(keyCode, event);
		} else {
			return bFlag;
		}

	}

	/**
	 * Year, month and day of the marking date (n*) and of the report end date (nV*); the months
	 * are zero-based, as Calendar and DatePicker use them.
	 */
	private int nYear, nMonth, nDay, nVYear,nVMonth,nVDay;

	/**
	 * Builds the picker for the requested id from its saved date and limits it to the range from
	 * m_FromDate to m_ToDate. Managed dialogs call this only the first time an id is shown, so
	 * later openings reuse the dialog built then.
	 */
	@Override
	protected Dialog onCreateDialog(int nId) {
		DatePickerDialog dialog = null;
		switch (nId) {

		case DATE_PICKER_ID_VIEW:

			dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
			break;
		case DATE_PICKER_ID:

			dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth,
					nDay);
			break;

		}

		// Both limits are taken from the parsed settings as epoch milliseconds, the unit
		// DatePicker.setMinDate and setMaxDate expect.
		long minStartDate = m_FromDate.getTime();
		long minEndDate = m_ToDate.getTime();

		dialog.getDatePicker().setMinDate(minStartDate);

		dialog.getDatePicker().setMaxDate(minEndDate);

		return dialog;
	}

	// true when the given "dd MMM yyyy" date is not after the reference date
	public boolean diffDays(String strDate, Date date) {
		// Parses day, English month abbreviation and four-digit year, the same format
		// convertStringToDate uses.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		long lDays;
		try {
			// The millisecond gap is divided by 86400000 (one day) and truncated toward zero: a
			// date twelve hours after the reference gives 43200000 / 86400000 = 0 and still counts
			// as not after, a full day before gives -1. Unparseable text returns false.
			lDays = (formatter.parse(strDate).getTime() - date.getTime()) / 86400000L;
		} catch (Exception e) {
			return false;
		}
		return lDays <= 0L;
	}

	/**
	 * Parses text in "dd MMM yyyy" form, such as the FromDate and ToDate settings, into a Date.
	 */
	public Date convertStringToDate(String strDate) {
		// The month abbreviation is parsed in English, as in diffDays. A failed parse returns null.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date date;
		try {
			date = formatter.parse(strDate);
		} catch (Exception e) {
			System.out.println(e);
			date = null;
		}
		return date;
	}

	/**
	 * Stores the picked marking date, rebuilds m_strDate from it, and writes the label into
	 * m_et_date when that field is visible, else into m_et_date_view.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;

			EditText m_etDate;

			// On both tabs m_et_date is made visible, so this branch picks m_et_date whenever
			// those tab listeners have run.
			if (m_et_date.getVisibility() == View.VISIBLE) {
				m_etDate = m_et_date;
			} else {
				m_etDate = m_et_date_view;
			}

			m_et_date.setError(null);

			// The month from the picker is zero-based, so one is added: a picked month of 2 gives
			// "3/" at the start of m_strDate.
			m_strDate = (nMonth + 1) + "/" + nDay + "/" + nYear;

			if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {

				m_etDate.setText("Today ( " + nDay + "-" + months[nMonth]
						+ "-" + nYear + " )");
			} else {
				m_etDate.setText(nDay + "-" + months[nMonth] + "-" + nYear);
			}

		}
	};
	
	/**
	 * Stores the picked report end date and rebuilds m_strViewDate in the same unpadded form; it
	 * touches only the end date label.
	 */
	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			nVYear = selectedYear;
			nVMonth = selectedMonth;
			nVDay = selectedDay;

			m_et_date_view.setError(null);

			m_strViewDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {

				m_et_date_view.setText("Today ( " + nVDay + "-" + months[nVMonth]
						+ "-" + nVYear + " )");
			} else {
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);
			}

		}
	};

	/**
	 * Requests the bookmark list with the user name and partner id from fields and a fixed type of
	 * "a"; the arguments are not put in the request. The reply is parsed under case 27.
	 */
	private void GetBookMarks(String mGetStaffId, String mPartnerId,
			String type) {
		
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("UserId", m_strUserName);
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("type", "a");
		
        String[] arrValues = { "27" ,
               m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?",hshPrms.toString()  };

       setupTask(arrValues);

	}

	/**
	 * Asks for attendance of all classes on m_strViewDate; it shares case "30" with the absentee
	 * report, so the reply fills the same list.
	 */
	protected void GetAllClassesAttendance() {

		HashMap<String, Object> hshPrms = new HashMap<String, Object>();

		hshPrms.put("Date", m_strViewDate);
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("AcademicYearID", m_strAcademicYearID);

		String strServiceURL = "GetAllClassesAttendance/?";

		String[] arrValues = {
				"30",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);

	}

	/**
	 * Loads classes for the partner; the reply (case 25) refills m_lstClassNames and
	 * m_lstClassItems.
	 */
	private void GetClasses(String mPartnerID) {

		HashMap<String, Object> hshPrms = new HashMap<String, Object>();

		hshPrms.put("PartnerID", mPartnerID);

		String strServiceURL = "LoadClasses/?";

		String[] arrValues = {
				"25",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);

	}

	/**
	 * Each parameter array holds the case number, the full service URL built from the SettingURL
	 * setting, and the parameters in HashMap.toString form. The manager is reset before the new
	 * KYCTask is set up and m_task is replaced.
	 */
	public void setupTask(String[] arrParams) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), arrParams);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Called by the task manager when a lookup ends. Cancelled tasks only show a toast. Otherwise
	 * an empty reply raises a server alert, a valid JSON reply is parsed by the branch for its
	 * case number, and any other reply is shown as an alert, except case 27 which asks the user to
	 * pick a class and section. Exceptions while parsing are only printed.
	 */
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {

			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case number is read from m_task, the task last passed to setupTask, rather
				// than from the task argument.
				int m_nCase = m_task.m_nCase;
				String strResponse = m_appSettings
						.convertStandardJSONString((String) task.get()
								.toString());

				// convertStandardJSONString runs on the raw reply first, and its result decides
				// both the empty test and the JSON validity test.
				if (strResponse == null
						|| strResponse.equalsIgnoreCase("")) {

					m_alert.showAlert("Alert", "Server Problem");

				} else if (m_appSettings.isJSONValid(strResponse)) {

					// Each branch below clears its names list and its row map first, so a reply
					// replaces the earlier choices rather than adding to them.
					JSONObject jsonObject = new JSONObject(strResponse);
					// Classes: rows are read from "Table1", and each class name is kept once with
					// the first row that carries it.
					if (m_nCase == 25) {

						if (m_lstClassNames != null) {
							m_lstClassNames.clear();
						}

						if (m_lstClassItems != null) {
							m_lstClassItems.clear();
						}

						JSONArray jsonArray = jsonObject.getJSONArray("Table1");

						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							// Every field of the row is copied as text into a new map, so a click
							// handler can later read any column, such as an id, by its JSON key.
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							// The names list is checked, so a second row with the same ClassName
							// is skipped and the first row's map stays in m_lstClassItems.
							if (!m_lstClassNames.contains(jObj
									.getString("ClassName"))) {
								m_lstClassNames.add(jObj.getString("ClassName"));
								m_lstClassItems.put(jObj.getString("ClassName"),
										m_hshMap);

							}

						}

					} else if (m_nCase == 26) {

						if (m_lstSectionNames != null) {
							m_lstSectionNames.clear();
						}

						if (m_lstSectionItems != null) {
							m_lstSectionItems.clear();
						}

						JSONArray jsonArray = jsonObject.getJSONArray("Table1");

						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstSectionNames.contains(jObj
									.getString("SectionName"))) {
								m_lstSectionNames.add(jObj
										.getString("SectionName"));
								m_lstSectionItems.put(

								jObj.getString("SectionName"), m_hshMap);

							}

						}

						// Sections parse the same way from "Table1"; spinnerSectionValues then
						// binds them, but only when bDept is false.
						spinnerSectionValues();

					} else if (m_nCase == 27) {

						if (m_lstBookmark != null) {
							m_lstBookmark.clear();
						}
						if (m_lstBookmarksItems != null) {
							m_lstBookmarksItems.clear();
						}

						JSONArray jsonArray = jsonObject.getJSONArray("Table");

						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}
							// Each bookmark row is marked "true" here, which IsBookmark and
							// BookmarkAdapter read to show a filled star.
							m_hshMap.put("IsBookmark", "true");

							if (!m_lstBookmarksItems.containsKey(jObj
									.getString("ClassName"))) {
								// The display name and map key are "ClassName - SectionName", so a
								// class with two sections gives two entries.
								m_lstBookmark.add(jObj
										.getString("ClassName")
										+ " - "
										+ jObj.getString("SectionName"));
								m_lstBookmarksItems.put(
										jObj.getString("ClassName") + " - "
												+ jObj.getString("SectionName"),
										m_hshMap);

							}

						}

					} else if(m_nCase == 30)
					{
						
						if(m_lstAttendance != null)
						{
							m_lstAttendance.clear();
						}
						
						if(m_lstSearchAttendance != null)
						{
							m_lstSearchAttendance.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObj = jsonArray.getJSONObject(i);

							// Each absentee row is joined with colons in this order: class,
							// section, class id, subject, total periods, section id, subject id.
							// For example "BSc:A:12:Physics:5:3:9" shows "BSc", "Physics" and "5"
							// in the list.
							m_lstAttendance.add(jObj.getString("ClassName")+":"+jObj.getString("SectionName")+":"+
						jObj.getString("ClassId")+":"+jObj.getString("SubjectName")+":"+jObj.getString("TotalPeriods")+":"+
									jObj.getString("SectionId")+":"+jObj.getString("subjectID"));
							
							m_lstSearchAttendance.add(jObj.getString("ClassName")+":"+jObj.getString("SectionName")+":"+
									jObj.getString("ClassId")+":"+jObj.getString("SubjectName")+":"+jObj.getString("TotalPeriods")+":"+
												jObj.getString("SectionId")+":"+jObj.getString("subjectID"));
							
						}
						
						// An empty reply leaves both lists cleared and only shows a toast; the
						// rows drawn last time stay in ll_abscentlist.
						if(m_lstAttendance.size() > 0)
						{
							ViewAttendanceList();
						}
						else
						{
							m_alert.ShowToast("No Teaching Classes for this Staff");
						}
					}else if (m_nCase == 44) {
						// Departments from "Table"; each row map is stored under its DeptName,
						// which is what the department dropdown shows and what its click handler
						// looks up.
						if(m_lstDepartment != null)
						{
							m_lstDepartment.clear();
						}
						
						if(m_lstDepartmentItems != null)
						{
							m_lstDepartmentItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) 
						{
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) 
							{
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}
							
							if (!m_lstDepartmentItems.containsKey(jObj.getString("DeptID")))
							{
								m_lstDepartment.add(jObj
										.getString("DeptName"));
								m_lstDepartmentItems.put(
										jObj.getString("DeptName"),
										m_hshMap);

							}
							
						}
						
						if(m_lstDepartment != null && m_lstDepartment.size() > 0)
						{
							// The dropdown is bound only when at least one department came back;
							// an empty reply leaves the earlier adapter in place.
							ViewDepartmentList(m_lstDepartment);
						
						}
						
					} else if (m_nCase == 45) 
					{
						
						// College classes from "Table", stored under ClassName; LoadDeptClasses
						// binds them only while bDept is true.
						if(m_lstDeptClasses != null)
						{
							m_lstDeptClasses.clear();
						}
						
						if(m_lstDeptClassesItems != null)
						{
							m_lstDeptClassesItems.clear();
						}
						
						JSONArray jsonArray = jsonObject.getJSONArray("Table");

						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptClassesItems.containsKey(jObj
									.getString("ClassID"))) {
								m_lstDeptClasses.add(jObj
										.getString("ClassName"));
								m_lstDeptClassesItems.put(
										jObj.getString("ClassName"),
										m_hshMap);
								
							}

						}
						
						if(m_lstDeptClasses != null && m_lstDeptClasses.size() > 0)
						{
							LoadDeptClasses(m_lstDeptClasses);
						}
					}
					else if (m_nCase == 47) {
						
						// Semesters from "Table"; row maps are stored under SemisterName and carry
						// the id under the key "SemisterId", which LoadDeptSemester reads.
						if(m_lstSemester != null)
						{
							m_lstSemester.clear();
						}
						
						if(m_lstSemesterItems != null)
						{
							m_lstSemesterItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstSemesterItems.containsKey(jObj
									.getString("SemisterId"))) {
								m_lstSemester.add(jObj
										.getString("SemisterName"));
								m_lstSemesterItems.put(
										jObj.getString("SemisterName"),
										m_hshMap);
								
							}

						}
						
						if(m_lstSemester != null && m_lstSemester.size() > 0)
						{
							LoadDeptSemester(m_lstSemester);
						}
					}else if (m_nCase == 48) {
						
						// Sections (years) for the chosen class and semester, stored under
						// SectionName; LoadDeptSection reads "SectionID" from the picked row.
						if(m_lstDeptSection != null)
						{
							m_lstDeptSection.clear();
						}
						
						if(m_lstDeptSectionItems != null)
						{
							m_lstDeptSectionItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptSectionItems.containsKey(jObj
									.getString("SectionID"))) {
								m_lstDeptSection.add(jObj
										.getString("SectionName"));
								m_lstDeptSectionItems.put(
										jObj.getString("SectionName"),
										m_hshMap);
							}

						}
						
						if(m_lstDeptSection != null && m_lstDeptSection.size() > 0)
						{
							LoadDeptSection(m_lstDeptSection);
						}
					}else if (m_nCase == 49) {
						
						// Regular-path periods use the keys "PeriodId" and "periodName";
						// LoadDeptPeriods reads "PeriodId" from the picked row.
						if(m_lstDeptPeriods != null)
						{
							m_lstDeptPeriods.clear();
						}
						
						if(m_lstDeptPeriodsItems != null)
						{
							m_lstDeptPeriodsItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptPeriodsItems.containsKey(jObj
									.getString("PeriodId"))) {
								m_lstDeptPeriods.add(jObj
										.getString("periodName"));
								m_lstDeptPeriodsItems.put(
										jObj.getString("periodName"),
										m_hshMap);
								
							}

						}
						
						if(m_lstDeptPeriods != null && m_lstDeptPeriods.size() > 0)
						{
							LoadDeptPeriods(m_lstDeptPeriods);
						}
					}else if (m_nCase == 50) {
						
						// Subjects for the chosen section, stored under SubjectName with the id
						// under "SubjectId".
						if(m_lstDeptSubject != null)
						{
							m_lstDeptSubject.clear();
						}
						
						if(m_lstDeptSubjectItems != null)
						{
							m_lstDeptSubjectItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstDeptSubjectItems.containsKey(jObj
									.getString("SubjectId"))) {
								m_lstDeptSubject.add(jObj
										.getString("SubjectName"));
								m_lstDeptSubjectItems.put(
										jObj.getString("SubjectName"),
										m_hshMap);
								
							}

						}
						
						if(m_lstDeptSubject != null && m_lstDeptSubject.size() > 0)
						{
							LoadDeptSubject(m_lstDeptSubject);
							
						}
					}else if (m_nCase == 51) {
						
						// Batches for the chosen semester; each row map keeps "BatchId" and
						// "SubjectID", both read when a batch is picked.
						if(m_lstBatch != null)
						{
							m_lstBatch.clear();
						}
						
						if(m_lstBatchItems != null)
						{
							m_lstBatchItems.clear();
						}
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstBatchItems.containsKey(jObj
									.getString("BatchId"))) {
								m_lstBatch.add(jObj
										.getString("BatchName"));
								m_lstBatchItems.put(
										jObj.getString("BatchName"),
										m_hshMap);

							}

						}
						
						if(m_lstBatch != null && m_lstBatch.size() > 0)
						{
							LoadBatches(m_lstBatch);
							
						}
					
					}else if (m_nCase == 52) {
						
						// Batch periods use the keys "PeriodID" and "PeriodName", a different
						// spelling from the regular periods in case 49, so each click handler
						// reads the key its own reply carries.
						if(m_lstBatchPeriods != null)
						{
							m_lstBatchPeriods.clear();
						}
						
						if(m_lstBatchPeriodsItems != null)
						{
							m_lstBatchPeriodsItems.clear();
						}
						// the periods come in the first table of the response, whatever its name
						String Key = (String) jsonObject.keys().next();
						// A reply object with no keys makes next() throw, which ends in the outer
						// catch without touching the dropdown.
						JSONArray jsonArray = jsonObject.getJSONArray(Key);
						
						for (int i = 0; i < jsonArray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jObj = jsonArray.getJSONObject(i);
							Iterator iterator = jObj.keys();

							while (iterator.hasNext()) {
								String key = (String) iterator.next();
								String value = jObj.getString(key);
								m_hshMap.put(key, value);
							}

							if (!m_lstBatchPeriodsItems.containsKey(jObj
									.getString("PeriodID"))) {
								m_lstBatchPeriods.add(jObj
										.getString("PeriodName"));
								m_lstBatchPeriodsItems.put(
										jObj.getString("PeriodName"),
										m_hshMap);

							}

						}
						
						if(m_lstBatchPeriods != null && m_lstBatchPeriods.size() > 0)
						{
							LoadBatchePeroids(m_lstBatchPeriods);
							
						}
					
					}
				} else  if (m_nCase == 27) {
					// An invalid JSON reply to the bookmark request is shown as this hint rather
					// than as the raw text.
					m_alert.ShowToast("Please Select Class and Section to mark Attendance");
				}
				else {
					// Any other invalid JSON reply is shown in an alert exactly as the server sent
					// it.
					m_alert.showAlert("Alert", strResponse);
				}

			} catch (Exception e) {
				// A missing key or table in any branch lands here, and the branch's lists stay as
				// far as it got.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Binds batch periods to m_autoPeriod only while bDept is false. Picking one starts
	 * MarkAttendanceBatchRegular with the batch, subject, semester, period and marking date, so
	 * the semester and batch steps must have run first. The same field is rebound by
	 * LoadDeptPeriods, and whichever ran last owns the click handler.
	 */
	private void LoadBatchePeroids(List<String> lstPeroids) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstPeroids);
		
		// On the regular path the batch periods are ignored, so a late batch reply cannot replace
		// the regular period handler.
		if (!bDept)
		{
			m_autoPeriod.setAdapter(adapterAOI);
			m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> adapter, View itemView,
	                    int position, long id) {
					
					HashMap<String, String> hshTemp = null;
					hshTemp = m_lstBatchPeriodsItems.get(m_lstBatchPeriods.get(position));
						if (hshTemp != null) 
						{
							m_strPeriodID = hshTemp.get("PeriodID");
							
							Intent intent = new Intent(AttendanceModulebatchregular.this,	MarkAttendanceBatchRegular.class);
		
							// bDept is false here, and it travels as the "Department" extra so the
							// marking screen gets the batch setting.
							intent.putExtra("Department", bDept);
							intent.putExtra("LoginUserId", m_strUserName);
	
							intent.putExtra("PatnerUserId",
									m_appSettings.getAppSetting("PartnerUserId"));
							intent.putExtra("PeriodsID", m_strPeriodID);
							intent.putExtra("AttDate", m_strDate);
							intent.putExtra("SubjectID", m_strSubjectId);
							intent.putExtra("PartnerID", m_strPartnerID);
							intent.putExtra("AcademicYearId", m_strAcademicYearID);
							intent.putExtra("SemesterID", m_strSemesterID);
							intent.putExtra("BatchID", m_strBatchId);
							// Request code 1 is the one onActivityResult checks to reset the
							// screen after marking.
							startActivityForResult(intent, 1);
		
							/* Area to add activity changing animation */
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
						
				}
			});
	
			m_autoPeriod.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoPeriod.showDropDown();
					return false;
				}
			});
		}
		
	}

	/**
	 * Binds batch names to m_autoBatch. Picking a batch stores its BatchId and SubjectID from the
	 * row map and requests that batch's periods for the marking date.
	 */
	private void LoadBatches(List<String> lstDeptBatches) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptBatches);
	
		m_autoBatch.setAdapter(adapterAOI);
		m_autoBatch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {
				
				HashMap<String, String> hshTemp = null;
				hshTemp = m_lstBatchItems.get(m_lstBatch.get(position));
					if (hshTemp != null) 
					{
						m_strBatchId = hshTemp.get("BatchId");
						// The batch row supplies the subject id, since the batch path has no
						// subject dropdown.
						m_strSubjectId = hshTemp.get("SubjectID");
						
						GetBatchPeriods(m_strBatchId, m_strSubjectId,m_strDate,m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
						
	
					}
					
					
				}
				
			
		});

		m_autoBatch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoBatch.showDropDown();
				return false;
			}
		});
		
	}
	
	/**
	 * Every value sent is read from the fields, so the arguments only repeat them; the only call
	 * shown passes those same fields. Case 52 parses the reply.
	 */
	protected void GetBatchPeriods(String mBatchId, String mSubjectId,String mDate,String mPartnerID,String mAcademicYearID,String mSemesterID) {
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("BatchId", m_strBatchId);
		hshPrms.put("SubjectId", m_strSubjectId);
		hshPrms.put("AttDate", m_strDate);
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("AcademicYearID", m_strAcademicYearID);
		hshPrms.put("SemesterID", m_strSemesterID);
		
		String strServiceURL = "GetPeriodsOfBatch/?";

		String[] arrValues = {
				"52",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
	}

	/**
	 * Binds subject names to m_autoSubject. Picking one stores its SubjectId and requests periods
	 * for the current class, section and semester.
	 */
	private void LoadDeptSubject(List<String> lstDeptSubjects) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptSubjects);
		m_autoSubject.setAdapter(adapterAOI);
		m_autoSubject.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {
				
				HashMap<String, String> hshTemp = null;
				hshTemp = m_lstDeptSubjectItems.get(m_lstDeptSubject.get(position));
					if (hshTemp != null) 
					{
						m_strSubjectId = hshTemp.get("SubjectId");
						
						// YearID is sent as the section id chosen earlier.
						GetDeptPeriods(m_strClassID, m_strSectionID, m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
	
					}
					
				}
				
			
		});

		m_autoSubject.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSubject.showDropDown();
				return false;
			}
		});
		
	}

	/**
	 * Binds regular periods to m_autoPeriod. Picking one stores PeriodId and, only when bDept is
	 * true, either requests the absentee report (View tab) or opens MarkAttendanceBatchRegular
	 * with every id chosen along the regular path (Mark tab).
	 */
	private void LoadDeptPeriods(List<String> lstDeptPeriods) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptPeriods);
		m_autoPeriod.setAdapter(adapterAOI);
		m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {
				HashMap<String, String> hshTemp = null;
				hshTemp = m_lstDeptPeriodsItems.get(m_lstDeptPeriods.get(position));
					if (hshTemp != null) 
					{
						m_strPeriodID = hshTemp.get("PeriodId");
						System.out.println("Period ID"+m_strPeriodID); 
						// With bDept false nothing follows the pick, since the batch path uses the
						// handler set by LoadBatchePeroids.
						if(bDept)
						{
							if(bView)
							{
								GetSubjectWiseAbsenteesforReport();
							}
							else
							{
								System.out.println("Attendence data   "+m_appSettings.getAppSetting("PartnerUserId"));
								Intent intent = new Intent(AttendanceModulebatchregular.this,	MarkAttendanceBatchRegular.class);

								intent.putExtra("Department", bDept);
								intent.putExtra("LoginUserId", m_strUserName);

								intent.putExtra(
										"PatnerUserId",
										m_appSettings
												.getAppSetting("PartnerUserId"));
								intent.putExtra("PeriodsID", m_strPeriodID);
								intent.putExtra("ClassID", m_strClassID);
								intent.putExtra("AttDate", m_strDate);
								// The section id chosen earlier is sent under the extra name
								// "YearID", matching the YearID sent in GetDeptSubject.
								intent.putExtra("YearID", m_strSectionID);
								intent.putExtra("SubjectID", m_strSubjectId);
								intent.putExtra("PartnerID", m_strPartnerID);
								intent.putExtra("AcademicYearId", m_strAcademicYearID);
								intent.putExtra("SemesterID", m_strSemesterID);
								intent.putExtra("DepartmentID", m_strDeptID);
								startActivityForResult(intent, 1);

								/* Area to add activity changing animation */
								overridePendingTransition(R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						}
						
					}

			}

		});

		m_autoPeriod.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoPeriod.showDropDown();
				return false;
			}
		});
		
		
	}

	/**
	 * Builds the section adapter on m_lstDeptSection and binds it only while bDept is true.
	 * Picking a section stores SectionID and loads subjects for it.
	 */
	private void LoadDeptSection(List<String> lstDeptSection) {
		
		
		if(Section_Adapter != null)
		{
			Section_Adapter.clear();
		}
		
		Section_Adapter = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, android.R.layout.simple_list_item_1, lstDeptSection);
		
		
		if (bDept) {
			m_autoSection.setAdapter(Section_Adapter);
			m_autoSection.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View itemView,
						int position, long id) {
					HashMap<String, String> hshTemp = null;
					hshTemp = m_lstDeptSectionItems.get(m_lstDeptSection
							.get(position));
					if (hshTemp != null) {
						m_strSectionID = hshTemp.get("SectionID");

						GetDeptSubject(m_strPartnerID, m_strSectionID);

						
					}

				}

			});

			m_autoSection.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoSection.showDropDown();
					return false;
				}
			});
		}
		
	}

	/**
	 * Binds semester names to m_autoSemister. Picking one stores SemisterId, clears the class
	 * text, then continues by path: the regular path loads classes from settings with no request,
	 * and the batch path asks the server for batches.
	 */
	private void LoadDeptSemester(List<String> lstSemistersOfDept) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstSemistersOfDept);
		
		m_autoSemister.setAdapter(adapterAOI);
		
		m_autoSemister.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {
				
				HashMap<String, String> hshTemp = null;
				hshTemp = m_lstSemesterItems.get(m_lstSemester.get(position));
					if (hshTemp != null) 
					{
						// If the name has no row map, m_strSemesterID keeps its earlier value and
						// the next step still runs.
						m_strSemesterID = hshTemp.get("SemisterId");
					}
					
					m_autoClass.setText("");
					
					
					if (bDept)
					{
						LoadTeachingClasses();
					}
					else
					{
						GetBatchList(m_strPartnerID, m_strAcademicYearID, m_strSemesterID);
					}
				
			}

		});

		m_autoSemister.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSemister.showDropDown();
				return false;
			}
		});
	}


	/**
	 * Sends the partner, year and semester from fields; the arguments are not used. The reply
	 * (case 51) fills the batch dropdown.
	 */
	protected void GetBatchList(String mPartnerID,
			String mAcademicYearID, String mSemesterID) {

		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("AcademicYearID", m_strAcademicYearID);
		hshPrms.put("SemesterID", m_strSemesterID);
		
		String strServiceURL = "GetBatches/?";

		String[] arrValues = {
				"51",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
	}

	/**
	 * Builds class_adapter from the college classes and binds it only while bDept is true. Picking
	 * a class stores ClassID and loads sections for it and the current semester. spinnerValues
	 * also binds m_autoClass, and the later call owns the handler.
	 */
	private void LoadDeptClasses(List<String> lstDeptClasses) {
		
		class_adapter = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptClasses);
		
		
		if (bDept) {
			m_autoClass.setAdapter(class_adapter);
			m_autoClass.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View itemView,
						int position, long id) {
					
					HashMap<String, String> hshTemp = null;
					hshTemp = m_lstDeptClassesItems.get(m_lstDeptClasses.get(position));
						if (hshTemp != null) 
						{
							m_strClassID = hshTemp.get("ClassID");
							GetSectionsFromDept(m_strPartnerID, m_strClassID, m_strSemesterID);
						}
							
				}
				
			});

			m_autoClass.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoClass.showDropDown();
					return false;
				}
			});
		}
		
	
		
	}

	/**
	 * Sends the partner id from the field and the second argument as YearID; the reply (case 50)
	 * fills the subject dropdown.
	 */
	protected void GetDeptSubject(String mPartnerID, String m_strYearID) {
		
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("YearID", m_strYearID);
		String strServiceURL = "GetCollegeSubjects/?";

		String[] arrValues = {
				"50",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
	}

	/**
	 * Stores the class id first, because the period request and the marking intent later read
	 * m_strClassID rather than take it as an argument. The semester comes from the field, not from
	 * mSemesterID.
	 */
	protected void GetSectionsFromDept(String mPartnerID, String mClassID,
			String mSemesterID) {
		
		m_strClassID  = mClassID;
		
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("ClassID", m_strClassID);
		hshPrms.put("PartnerID", m_strPartnerID);
		hshPrms.put("SemesterID", m_strSemesterID);
		String strServiceURL = "GetCollegeYears/?";

		String[] arrValues = {
				"48",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
		
	}

	/**
	 * ClassID and AttDate come from fields, the rest from the arguments; the reply (case 49) fills
	 * the regular period dropdown.
	 */
	protected void GetDeptPeriods(String mClassID, String mYearID,
			String mPartnerID, String mAcadamicYearId, String mSemesterID) {
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		hshPrms.put("ClassID", m_strClassID);
		hshPrms.put("YearID", mYearID);
		hshPrms.put("PartnerID", mPartnerID);
		hshPrms.put("AcademicYearId", mAcadamicYearId);
		hshPrms.put("SemesterID", mSemesterID);
		hshPrms.put("AttDate", m_strDate);
		String strServiceURL = "GetPeriods/?";

		String[] arrValues = {
				"49",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
		
	}

	/**
	 * Binds department names to m_autoDept. Picking one stores DeptID, clears every later field so
	 * no choice from another department remains, and loads semesters.
	 */
	private void ViewDepartmentList(List<String> lstdept) {
		
		ArrayAdapter<String> adapterAOI = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstdept);
		
		m_autoDept.setAdapter(adapterAOI);
		
		m_autoDept.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {
				m_hshDeptMap = m_lstDepartmentItems.get(m_lstDepartment.get(position));
				if(m_hshDeptMap != null)
				{
					m_strDeptID = m_hshDeptMap.get("DeptID");
					
					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");
					
					GetSemesterList(m_strPartnerID);
				}
				
			}
			
		});
		
		  m_autoDept.setOnTouchListener(new OnTouchListener() {
		   		@Override
								public boolean onTouch(View v, MotionEvent event) {
		   			m_autoDept.showDropDown();
		   					return false;
		   			}
		    });
		
	}
	/**
	 * true for the regular (department) path, false for the batch path; set by the radio group,
	 * and forced to true by the View tab.
	 */
	boolean bDept = true;
	String m_strSectionID = "";
	String m_strClassID = "";
	String m_strPeriodID = "";
	String m_strSubjectId = "";
	String m_strBatchId = "";
	/**
	 * true while the View tab is active, so a regular period pick requests the report instead of
	 * opening the marking screen.
	 */
	boolean bView = false;
	
	/**
	 * Loads a department's classes; the reply (case 45) goes to LoadDeptClasses.
	 */
	protected void GetClassesFromDept(String mPartnerID, String mDeptID) {
		
		HashMap<String, Object> hshPrms = new HashMap<String, Object>();
		
		hshPrms.put("PartnerID", mPartnerID);
		hshPrms.put("DepartmentID", mDeptID);
		
		String strServiceURL = "GetCollegeClasses/?";

		String[] arrValues = {
				"45",
				m_appSettings.getAppSetting("SettingURL") + strServiceURL,
				hshPrms.toString() };

		setupTask(arrValues);
		
	}

	/**
	 * Draws one inflated abscent_row per entry of m_lstSearchAttendance straight into
	 * ll_abscentlist, after removing the earlier rows. Each row shows class, subject and total
	 * periods, and a click opens MarkAttendance with the report dates and that row's ids.
	 */
	private void ViewAttendanceList() {

		lv_attendance.setVisibility(View.GONE);
		LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_abscentlist);
		// Removing the old views first keeps repeated replies or filters from stacking rows.
		ll_main.removeAllViews();
		if(m_lstSearchAttendance.size() > 0)
		{
			for (int i = 0; i < m_lstSearchAttendance.size(); i++) 
			{
				LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View convertView = layoutInflater.inflate(
						R.layout.abscent_row, null, true);
				// The row's index is kept as a string tag so the click handler can find its entry
				// again; the rows are rebuilt whenever the list changes, so tags and list stay in
				// step.
				convertView.setTag(i + "");
				TextView m_tvClass = (TextView) convertView
						.findViewById(R.id.tv_getclass);
				final TextView m_tv_section = (TextView) convertView
						.findViewById(R.id.tv_getsection);
				TextView m_tv_total = (TextView) convertView
						.findViewById(R.id.tv_getTotal);
				LinearLayout llPresent = (LinearLayout) convertView
						.findViewById(R.id.ll_getPresent);
				LinearLayout llAbsent = (LinearLayout) convertView
						.findViewById(R.id.ll_getAbsent);
				llPresent.setVisibility(View.GONE);
				llAbsent.setVisibility(View.GONE);

				try {
					String strText = m_lstSearchAttendance.get(i);
					String data[] = strText.split(":");
					// Only a seven-part string is shown; a field containing a colon would split
					// into more parts and leave the row's labels unset.
					if (data.length == 7) {
						m_tvClass.setText(data[0]);
						m_tvClass.setTypeface(m_TypeFace);
						m_tv_section.setText(data[3]);
						m_tv_section.setTypeface(m_TypeFace);
						m_tv_total.setText(data[4]);
						m_tv_total.setTypeface(m_TypeFace);
					}


					m_tvClass.setTypeface(m_TypeFace);
					m_tv_section.setTypeface(m_TypeFace);
					m_tv_total.setTypeface(m_TypeFace);

					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The tag text turns back into the index, for example "2" gives entry
							// 2 of m_lstSearchAttendance.
							int position = Integer.parseInt((String) convertView
									.getTag());
							System.out.println("Values : : " + position);
							System.out.println("m_lstSearchAttendance : : " + m_lstSearchAttendance);
							String strText = m_lstSearchAttendance.get(position);
							String data[] = strText.split(":");
							System.out.println("Values : : " + data);
							
							
							// m_hshMap is the scratch map left by the last parsed row or by
							// LoadTeachingClasses, so the click opens nothing until one of those
							// has filled it.
							if (m_hshMap != null && m_hshMap.size() > 0) {
								Intent i = new Intent(
										AttendanceModulebatchregular.this,
										MarkAttendance.class);

								i.putExtra("PartnerID", m_strPartnerID);
								i.putExtra("StartDt", m_strDate);
								i.putExtra("EndDt", m_strViewDate);

								i.putExtra("AcademicYearId", m_strAcademicYearID);
								i.putExtra("SemesterID", m_strSemesterID);
								i.putExtra("facultyUserid", m_strUserName);
							
								// The seven parts go out by position: 0 class name, 1 section
								// name, 5 section id, 2 class id, 6 subject id.
								if (data.length == 7) {
									i.putExtra("ClassName", data[0]);
									i.putExtra("SectionName",
											data[1]);
									i.putExtra("SectionId", data[5]);
									i.putExtra("ClassId", data[2]);
									System.out.println("ClassID"+data[2]);
									i.putExtra("SubjectsId", data[6]);

									startActivity(i);

									/*
									 * Area to add activity changing animation
									 */
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}

							}
						}
					});

					ll_main.addView(convertView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		else
		{
			ll_main.removeAllViews();
		}
	}

	/**
	 * Returns the stored "IsBookmark" value for a "Class - Section" key, or an empty string when
	 * the name has no entry or the map is null.
	 */
	public String IsBookmark(String strClassName) {

		String strBookmark = "";
		if (m_lstBookmarksItems != null) {
			HashMap<String, String> hshTemp = m_lstBookmarksItems.get(strClassName);
			if (hshTemp != null) {
				strBookmark = hshTemp.get("IsBookmark");
			}

		}

		return strBookmark;
	}

	/**
	 * List adapter over m_lstBookmark: each row shows the "Class - Section" name and a filled star
	 * when its map says "true". getItem and getItemId both return the position.
	 */
	public class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstBookmark.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.bookmark_row, parent, false);
			TextView tvClassName = (TextView) row.findViewById(R.id.tv_classname);

			ImageView ratingBar = (ImageView) row.findViewById(R.id.ratingBar1);

			HashMap<String, String> hshTemp = m_lstBookmarksItems.get(m_lstBookmark
					.get(position));

			tvClassName.setText(m_lstBookmark.get(position));
			tvClassName.setTypeface(m_TypeFace);

			// Each entry comes from case 27, which always stores "true", so every parsed bookmark
			// shows the filled star.
			if (hshTemp.get("IsBookmark").equalsIgnoreCase("true")) {
				ratingBar.setBackgroundResource(R.drawable.star_filled);
			} else {
				ratingBar.setBackgroundResource(R.drawable.star);
			}

			return row;
		}

	}

	/**
	 * Builds the regular-path class list from two comma-separated settings, pairing the i-th id
	 * with the i-th name, so both lists must have the same order and length. For "4,7," and
	 * "BSc,MSc," the trailing commas are dropped and BSc maps to ClassId 4, MSc to 7. If either
	 * setting is empty a toast says there are no teaching classes.
	 */
	public void LoadTeachingClasses() {

		String strTeachingClasses = m_appSettings.getAppSetting("TeachingClassIds");
		String strTeachingClasses1 = m_appSettings.getAppSetting("TeachingClassNames");

		if (strTeachingClasses != null
				&& !strTeachingClasses.equalsIgnoreCase("")) {
			// A trailing comma is dropped first, so split does not depend on the separator after
			// the last entry.
			if (strTeachingClasses.endsWith(",")) {
				strTeachingClasses = strTeachingClasses.substring(0,
						strTeachingClasses.length() - 1);
			}
		}

		if (strTeachingClasses1 != null
				&& !strTeachingClasses1.equalsIgnoreCase("")) {
			if (strTeachingClasses1.endsWith(",")) {
				strTeachingClasses1 = strTeachingClasses1.substring(0,
						strTeachingClasses1.length() - 1);
			}
		}

		if (strTeachingClasses != null
				&& !strTeachingClasses.equalsIgnoreCase("")
				&& strTeachingClasses1 != null
				&& !strTeachingClasses1.equalsIgnoreCase("")) {
			String[] arr = strTeachingClasses.split(",");
			String[] arr1 = strTeachingClasses1.split(",");

			if (arr != null && arr.length > 0) {

				if (arr1 != null && arr1.length > 0) {
					m_lst_teachingclasses = new ArrayList<String>();
					// m_lstClassNames is not cleared between calls, so a name seen before keeps
					// its first row map in m_lstClassItems; the second check still puts it in the
					// new m_lst_teachingclasses.
					for (int i = 0; i < arr.length; i++) {
						m_hshMap = new HashMap<String, String>();

						m_hshMap.put("ClassId", arr[i].trim());
						m_hshMap.put("ClassName", arr1[i].trim());

						if (!m_lstClassNames.contains(arr1[i].trim())) {
							m_lstClassNames.add(arr1[i].trim());
							m_lst_teachingclasses.add(arr1[i].trim());
							m_lstClassItems.put(arr1[i].trim(), m_hshMap);

						}

						// Adds the name when the first check skipped it, so each name appears once
						// in m_lst_teachingclasses.
						if (m_lst_teachingclasses != null
								&& !m_lst_teachingclasses.contains(arr1[i].trim())) {
							m_lst_teachingclasses.add(arr1[i].trim());
						}

					}

					spinnerValues();
				}
			}
		} else {

			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}

	/**
	 * Binds m_lst_teachingclasses to m_autoClass as a tap-only dropdown. Picking a class looks up
	 * its ClassId in m_lstClassItems, clears the section text and, if the network is up, requests
	 * sections for that class and the current semester.
	 */
	public void spinnerValues() {

		if (class_adapter != null) {
			class_adapter.clear();
		}

		class_adapter = new ArrayAdapter<String>(
				AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, m_lst_teachingclasses);

		// The two tests cover every value of bDept, so this block runs on each call.
		if (!bDept || bDept) {
			m_autoClass.setAdapter(class_adapter);
			class_adapter.notifyDataSetChanged();
			class_adapter.setNotifyOnChange(true);
			m_autoClass.setThreshold(1);
			m_autoClass.setSingleLine();
			m_autoClass.setAdapter(class_adapter);
			m_autoClass.setTypeface(m_TypeFace);
			m_autoClass.setFocusableInTouchMode(true);
			m_autoClass.setInputType(InputType.TYPE_NULL);
			m_autoClass.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoClass.showDropDown();
					return false;
				}
			});

			m_autoClass.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View itemView,
                    int position, long id) {

					// The position picks from m_lst_teachingclasses, the same list the adapter was
					// built on, so the name lines up with the tapped row.
					strClassname = m_lst_teachingclasses.get(position);

					if (m_autoSection != null) {
						m_autoSection.setText("");
					}


					HashMap<String, String> hshTemp = null;
					if(m_lstClassItems.containsKey(strClassname))
					{
						hshTemp = m_lstClassItems.get(strClassname);
					}
					if (NetWorkStatus.getNetWorkStatus()) {
						HashMap<String, String> hshMap = new HashMap<String, String>();
						GetSectionsFromDept(m_strPartnerID,hshTemp.get("ClassId"),m_strSemesterID);
					} else {
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
			});

		}
	}

	/**
	 * Binds m_lstSectionNames to m_autoSection only when bDept is false; picking a section only
	 * stores its name in strSectionName and sends no request.
	 */
	public void spinnerSectionValues() {

		if (Section_Adapter != null) {
			Section_Adapter.clear();
		}

		if (!bDept) {
			Section_Adapter = new ArrayAdapter<String>(
					AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);

			m_autoSection.setThreshold(1);
			m_autoSection.setSingleLine();
			m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			m_autoSection.setAdapter(Section_Adapter);
			m_autoSection.setTypeface(m_TypeFace);
			m_autoSection.setTextColor(R.color.black);
			m_autoSection.setFocusableInTouchMode(true);
			m_autoSection.setInputType(InputType.TYPE_NULL);
			m_autoSection.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoSection.showDropDown();
					return false;
				}
			});

			m_autoSection
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							strSectionName = m_lstSectionNames.get(position);

						}
					});

		}
	}

	/**
	 * Copies into m_lstSearchAttendance every joined entry of m_lstAttendance that contains
	 * strText anywhere, so "Phy" matches "BSc:A:12:Physics:5:3:9" and an empty strText keeps all
	 * entries. A match redraws the rows; no match only hides lv_attendance.
	 */
	public void LoadAttendanceList(String strText) {
		m_lstSearchAttendance.clear();
		for(String obj : m_lstAttendance)
		{
			if(obj.contains(strText))
			{
				m_lstSearchAttendance.add(obj);
			}
		}
		
		if(m_lstSearchAttendance.size() > 0)
		{
			ViewAttendanceList();
		}
		else
		{
			lv_attendance.setVisibility(View.GONE);
		}

	}

	/**
	 * Short Toast helper used for network and cancel messages.
	 */
	public void ShowToast(String strMessage) {
		Toast toast = Toast.makeText(this, strMessage, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * List adapter over m_lstSearchAttendance showing class, subject and total periods from each
	 * seven-part entry, as ViewAttendanceList does but without a click handler; getItem and
	 * getItemId return the position.
	 */
	public class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.abscent_row, null, true);
			TextView m_tvClass = (TextView) row.findViewById(R.id.tv_getclass);
			TextView m_tv_section = (TextView) row.findViewById(R.id.tv_getsection);
			TextView m_tv_total = (TextView) row.findViewById(R.id.tv_getTotal);

			String strText = m_lstSearchAttendance.get(position);
			String data[] = strText.split(":");
			if (data.length == 7) {
				m_tvClass.setText(data[0]);
				m_tvClass.setTypeface(m_TypeFace);
				m_tv_section.setText(data[3]);
				m_tv_section.setTypeface(m_TypeFace);
				m_tv_total.setText(data[4]);
				m_tv_total.setTypeface(m_TypeFace);
			}

			return row;
		}

	}

}
