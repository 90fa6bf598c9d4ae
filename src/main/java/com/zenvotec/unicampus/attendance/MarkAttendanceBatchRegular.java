/*
 * Shows the students of one attendance period so staff can pick students and save, reload or reset
 * that period's attendance through numbered server requests; a second tab browses attendance per
 * class. onCreate reads the intent extras: with "Department" true it loads a college class
 * (request 43), otherwise a batch (request 29). Each request method fills a parameter map, tags it
 * with an action number and passes it to setupTask, and onTaskComplete dispatches each reply on
 * that number. A student load chains into the absentees request 31, which flags returned ids and
 * builds MultiListAdapter over m_lstMultiStudent; the save button and RevertAlert then send
 * request 32 or 39 using the same period fields. The view tab chains department, semester,
 * teaching class, section, subject and period pickers, each reply filling a name-to-row map, until
 * request 51 lists rows that open MarkAttendance.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.unicampus.shared.TaskBase;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared by the request methods, onTaskComplete and the UI
 * listeners. Several request methods read ids from fields rather than from their own arguments, so
 * the matching field must be set before such a method is called, and chained requests are always
 * issued from inside onTaskComplete once the previous reply is parsed.
 */
public class MarkAttendanceBatchRegular extends Activity implements
		ITaskCompleteListener, OnItemClickListener {

	AutoCompleteTextView m_autoDept, m_autoBatch;
	private AutoCompleteTextView m_autoClass, m_autoSection;
	private ListView lv_attendance;
	ListView lv_AbscentList;
	Button m_btnSave;
	EditText m_et_Search, m_et_date;
	private TextView tv_selectStudents;
	/**
	 * Section name to full row map filled by reply 26; names are the keys, so two sections with
	 * the same name keep only the later row.
	 */
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	List<String> m_lstBatch;
	ArrayList<BookMark> m_lstStudItems;
	/**
	 * m_lstStudents holds one "RollNo:StudentName:UserID" string per student, rebuilt by each
	 * student reply and split on ":" by StudentListdapter and onItemClick, so a name containing a
	 * colon yields more than three parts. m_lstSelectedStudents holds the user ids picked since
	 * the last save, and m_lstSearchAttendance is the filtered copy of m_lstAttendance that the
	 * attendance views draw.
	 */
	List<String> m_lstStudents, m_lstSelectedStudents, m_lstSearchStudents,
			m_lstSearchAttendance;
	List<String> m_lstClassNames, m_lstSectionNames;
	private ArrayList<String> m_lstSectionItems;
	private AsyncTaskManager mAsyncTaskManager;
	private KYCTask m_task;
	String ClassName;
	String strItem;
	/**
	 * Set by the view tab's click; while it is true, picking a start date no longer sends request
	 * 30.
	 */
	boolean isViewClicked = false;
	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private String m_strSectionName, m_strClassName, m_strIsBookmark,
			m_strPartnerID;
	/**
	 * The row map most recently built by any reply loop or by LoadTeachingClasses; the attendance
	 * row click in ViewAttendanceList opens MarkAttendance only while it is non-null and
	 * non-empty.
	 */
	HashMap<String, String> m_hshMap = null;
	/**
	 * Class name to row map: LoadTeachingClasses stores only the ClassId and ClassName keys, reply
	 * 25 stores every column of its row, and the class picker in spinnerValues reads "ClassId".
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	HashMap<String, HashMap<String, String>> m_lstStudAllItems;
	int selected_item_position = -1;
	/**
	 * Start date chosen on the mark screen, with the month zero based as Calendar returns it; the
	 * nV fields below hold the view tab's end date in the same way.
	 */
	private int nDay;
	private int nMonth;
	private int nYear;
	private int nVDay;
	private int nVMonth;
	TableRow m_classRow;
	TableRow m_sectionRow;
	TableRow m_periodRow;
	private int nVYear;
	/**
	 * 1 while the mark screen is shown; the view tab's click sets it to 2.
	 */
	protected int nLayoutId = 1;
	private RelativeLayout ll_main_layout;
	private LinearLayout ll_class_attendance;
	private View ll_view;
	private View ll_mark;
	/**
	 * Start date as M/d/yyyy without zero padding, for example month index 2 and day 7 give "3/7/"
	 * followed by the year. It goes out as Date in request 30, AttDate in request 49, StartDt in
	 * request 51 and as the StartDt extra for MarkAttendance.
	 */
	String m_strViewDate = "";
	/**
	 * Ids for showDialog; onCreateDialog maps the first to the start-date picker and the second to
	 * the end-date picker.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID_VIEW = 2222;
	String m_strDisplayDate = "";
	List<String> m_lstClassItems, m_lstAttendance;
	/**
	 * Today in the same M/d/yyyy form, captured once in onCreate; the date labels get the "Today"
	 * prefix only when a picked value equals this string exactly.
	 */
	String m_strTodayDate = "";
	Drawable myDrawable1, myDrawable2;
	String m_strUserID;
	/**
	 * Indexed by Calendar's zero-based month, so index 2 yields "Mar"; every date label reads
	 * day-month-year, such as 7-Mar- followed by the year.
	 */
	String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Academic year from the settings. m_strAcademicYearId further down is a separate field filled
	 * from the intent extras, and each request picks one or the other, so the two values may
	 * differ.
	 */
	String m_strAcademicYearID;
	/**
	 * strSelectedIds is the "~"-joined list of picked user ids built by the save button, for
	 * example ids U1 and U2 give "U1~U2"; an empty string means the save applies to all students.
	 */
	String strSectionName = "", strClassname = "", strSelectedIds = "";
	Drawable drawable;
	Drawable[] drawables;
	/**
	 * Indexes into the array returned by getCompoundDrawables, which Android orders left, top,
	 * right, bottom.
	 */
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;
	/**
	 * Set by the search box's touch handler just before it empties the text, so the next
	 * onTextChanged flips the icon instead of forcing the close icon.
	 */
	boolean clearFlag = false;
	boolean searchFlag = false;
	/**
	 * True after a bookmark reply reported success; GoBack then sets RESULT_OK instead of
	 * RESULT_CANCELED.
	 */
	boolean bookmarkFlag = false;
	/**
	 * Set by the save replies; StudentListdapter shows its second layout for picked ids only while
	 * this is true.
	 */
	boolean attendanceTaken = false;
	/**
	 * m_lstMultiStudent backs the student list view: the same list object is handed to
	 * MultiListAdapter, whose filter clears and refills it, so list positions always index the
	 * filtered content. A selected student is one whose id came back from the absentees reply or a
	 * save; checked status 1 marks a student picked since the last save. m_lstRevertStudent holds
	 * the selected students queued by a clear button before a reset.
	 */
	List<StudentObject> m_lstMultiStudent;
	List<StudentObject> m_lstRevertStudent;
	HashMap<String, HashMap<String, String>> m_lstDeptAttendanceItems;
	List<String> m_lstDeptAttendance;
	MultiListAdapter m_MultiAdapter;
	StudentListdapter m_stAdapter;
	String m_strRevertUser, m_strRevertUserId;
	Context ctx;
	private android.graphics.Typeface m_TypeFace;
	/**
	 * Academic range read from settings as "dd MMM yyyy"; the parsed Dates bound both date pickers
	 * and stay null when parsing fails.
	 */
	String m_strToDate = "";
	String m_strFromDate = "";
	Date m_FromDate, m_ToDate;
	int nModule = 0;
	SimpleDateFormat formatter = null;
	List<String> m_lstDepartment, m_lstDeptClasses, m_lstSemester,
			m_lstDeptSection, m_lstDeptPeriods, m_lstDeptSubject;
	String m_strAction = "";
	String m_strLoginUserId = "";
	String m_strPartnerUserId = "";
	String m_strPeriodsID = "";
	String m_strClassID;
	String m_strAttDate = "";
	String m_strYearID = "";
	String m_strSubjectID = "";
	String m_strAcademicYearId = "";
	String m_strSemesterID = "";
	String m_strBatchID = "";
	/**
	 * True when the intent extra "Department" is set: the screen then works on a college class
	 * with the Clg endpoints instead of a batch.
	 */
	boolean bDept = false;
	String m_strDepartmentID = "";
	String strBookmarkValues = "";
	String m_strUserName = "";
	String m_strDeptID = "";
	AutoCompleteTextView m_autoSemister, m_autoSubject, m_autoPeriod;
	/**
	 * Each maps a display name to the full row of its reply (44, 45, 47, 48, 49, 50), and the
	 * matching picker looks up the row by the name found at the tapped position of the matching
	 * list.
	 */
	HashMap<String, HashMap<String, String>> m_lstDepartmentItems,
			m_lstDeptClassesItems, m_lstSemesterItems, m_lstDeptSectionItems,
			m_lstDeptPeriodsItems, m_lstDeptSubjectItems, m_lstBatchItems,
			m_lstBatchPeriodsItems;
	List<String> m_lstBatchPeriods;
	/**
	 * m_strPeriodID and m_strSubjectId are set by the view tab's period and subject pickers; the
	 * mark flow instead sends m_strPeriodsID, m_strSubjectID and m_strBatchID from the intent
	 * extras.
	 */
	String m_strPeriodID = "", m_strSubjectId = "", m_strBatchId = "";
	String m_strSectionID = "";

	/**
	 * Builds the screen, reads the academic range and ids from settings, and starts the student
	 * load chosen by the extras before wiring the date boxes, search box and save button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark_batch_regular);
		// Created before initialize runs, because initialize applies this typeface to every static
		// label.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		ctx = this;
		initialize();
		// Created before convertStringToDate runs below; settings dates are read as a two-digit
		// day, a short English month name and a four-digit year.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		m_appSettings = new AppSettings(MarkAttendanceBatchRegular.this);
		m_alert = new AlertClass(MarkAttendanceBatchRegular.this);

		// The manager receives whatever was retained across a configuration change; the manager
		// and m_appSettings must exist before any request method runs, since setupTask and every
		// URL lookup use them.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		// Every list and map is allocated before the extras are read, because the student request
		// started below is answered into these collections; the attendance and search lists are
		// simply allocated twice.
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();

		m_lstStudItems = new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptAttendanceItems = new HashMap<String, HashMap<String, String>>();

		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		m_lstDeptAttendance = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstClassNames = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstDepartment = new ArrayList<String>();
		m_lstDeptClasses = new ArrayList<String>();
		m_lstSemester = new ArrayList<String>();
		m_lstDeptSection = new ArrayList<String>();
		m_lstDeptPeriods = new ArrayList<String>();
		m_lstDeptSubject = new ArrayList<String>();
		m_lstBatch = new ArrayList<String>();
		m_lstBatchPeriods = new ArrayList<String>();
		m_lstBatchPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstBatchItems = new HashMap<String, HashMap<String, String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptClassesItems = new HashMap<String, HashMap<String, String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();

		// Both dates come from settings; a missing or unparsable value leaves the matching Date
		// null and the date pickers without bounds.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		// The USERNAME setting serves as LoginUserId in the batch load, both saves and the batch
		// reset.
		m_strUserID = m_appSettings.getAppSetting("USERNAME");

		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(getString(R.string.attendance_staff));
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);

		TextView txtDate = (TextView) findViewById(R.id.text_date);
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_className = (TextView) findViewById(R.id.tv_ClassName);
		tv_className.setTypeface(m_TypeFace);

		TextView txtDepartment = (TextView) findViewById(R.id.tv_dept);
		txtDepartment.setTypeface(m_TypeFace);

		TextView txtSemister = (TextView) findViewById(R.id.tv_semister);
		txtSemister.setTypeface(m_TypeFace);

		TextView txtSubject = (TextView) findViewById(R.id.tv_subject);
		txtSubject.setTypeface(m_TypeFace);

		m_autoDept = (AutoCompleteTextView) findViewById(R.id.auto_dept);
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
		m_autoSubject.setInputType(InputType.TYPE_NULL);
		m_autoSubject.setTypeface(m_TypeFace);

		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		m_autoPeriod.setTypeface(m_TypeFace);

		m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(InputType.TYPE_NULL);
		m_autoSemister.setTypeface(m_TypeFace);

		Bundle extras = getIntent().getExtras();
		// Without extras no student request is sent and the list stays empty.
		if (extras != null) {
			bDept = extras.getBoolean("Department", false);
			// College path: the partner user id extra is read under the key "PatnerUserId", and
			// the request below sends m_strAcademicYearID from settings rather than the
			// AcademicYearId extra stored here.
			if (bDept) {
				m_strLoginUserId = extras.getString("LoginUserId");
				m_strPartnerUserId = extras.getString("PatnerUserId");
				m_strPeriodsID = extras.getString("PeriodsID");
				m_strClassID = extras.getString("ClassID");
				m_strAttDate = extras.getString("AttDate");
				m_strYearID = extras.getString("YearID");
				m_strSubjectID = extras.getString("SubjectID");
				m_strPartnerID = extras.getString("PartnerID");
				m_strAcademicYearId = extras.getString("AcademicYearId");
				m_strSemesterID = extras.getString("SemesterID");
				m_strDepartmentID = extras.getString("DepartmentID");
				System.out.println("Attendence data   " + m_strLoginUserId
						+ "   " + m_strPartnerUserId + "   " + m_strPeriodsID
						+ "   " + m_strClassID + "   " + m_strAttDate + "   "
						+ m_strYearID + "   " + m_strSubjectID + "   "
						+ m_strPartnerID + "   " + m_strAcademicYearID + "   "
						+ m_strSemesterID);
				GetClgStudentsData(m_strLoginUserId, m_strPartnerUserId,
						m_strPeriodsID, m_strClassID, m_strAttDate, m_strYearID,
						m_strSubjectID, m_strPartnerID, m_strAcademicYearID,
						m_strSemesterID);
			} else {

				// Batch path: GetBatchStudentsData sends LoginUserId, PartnerUserID and
				// AcademicYearId taken from settings, so of these extras only the batch, period,
				// date, partner, semester and subject values reach that request.
				m_strLoginUserId = extras.getString("LoginUserId");
				m_strPartnerUserId = extras.getString("PartnerUserID");
				m_strBatchID = extras.getString("BatchID");
				m_strPeriodsID = extras.getString("PeriodsID");
				m_strAttDate = extras.getString("AttDate");
				m_strPartnerID = extras.getString("PartnerID");
				m_strAcademicYearId = extras.getString("AcademicYearId");
				m_strSemesterID = extras.getString("SemesterID");
				m_strSubjectID = extras.getString("SubjectID");
				GetBatchStudentsData();

				if (ClassName != null) {
					tv_className.setText(ClassName);
				}

				else {
					tv_className.setText("");
				}
			}

		}

		// Get current date by calender

		final Calendar c = Calendar.getInstance();
		// The start and end dates both begin as today.
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);

		nVYear = c.get(Calendar.YEAR);
		nVMonth = c.get(Calendar.MONTH);
		nVDay = c.get(Calendar.DAY_OF_MONTH);

		// ll_main_layout holds the mark screen and ll_class_attendance the view screen; the two
		// tab buttons below switch between them and recolour themselves.
		ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);

		// Mark attendance

		ll_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mark tab leaves through GoBack to the batch module screen rather than
				// redrawing this one.
				GoBack();
			}
		});

		// View attendance

		ll_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to the view screen, resets the end date to today and then loads
				// departments with request 44, the first step of the view tab's picker chain.
				nLayoutId = 2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				ll_class_attendance.setVisibility(View.VISIBLE);
				TextView tv_section = (TextView) findViewById(R.id.tv_section);

				isViewClicked = true;
				// Get current date by calender
				final Calendar c = Calendar.getInstance();
				nVYear = c.get(Calendar.YEAR);
				nVMonth = c.get(Calendar.MONTH);
				nVDay = c.get(Calendar.DAY_OF_MONTH);

				// Both comparisons use m_strTodayDate captured in onCreate, so if the day has
				// changed since then, the end label drops the "Today" prefix and the start box is
				// relabelled from the start-date fields with the prefix.
				m_strViewDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

				if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
					String strCurrentDate = nVDay + "-" + months[nVMonth] + "-"
							+ nVYear;
					m_et_date_view.setText("Today ( " + strCurrentDate + " )");
				} else {
					m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
							+ nVYear);
				}

				m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

				if (m_strEtDate.equalsIgnoreCase(m_strTodayDate)) {
					String strCurrentDate = nVDay + "-" + months[nVMonth] + "-"
							+ nVYear;
					m_et_date.setText("Today ( " + strCurrentDate + " )");
				} else {
					String strCurrentDate = nDay + "-" + months[nMonth] + "-"
							+ nYear;
					m_et_date.setText("Today ( " + strCurrentDate + " )");
				}

				// Without a network the view screen stays visible but no department list is
				// requested.
				if (NetWorkStatus.getNetWorkStatus()) {

					GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);

				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});

		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);

		// Search and close icons bounded to their own size so setCompoundDrawables can draw them;
		// which of the two sits in the right slot is the search box's only state.
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);
		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(),
				myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(),
				myDrawable2.getIntrinsicHeight());
		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);

		m_et_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The lower-cased, trimmed query is handed to the adapter's filter; an empty query
				// restores every student.
				String text = m_et_Search.getText().toString().trim()
						.toLowerCase(Locale.getDefault());

				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[DRAWABLE_RIGHT];
				// After the close icon emptied the text, the icon flips between the two; any other
				// edit shows the close icon.
				if (clearFlag) {
					clearFlag = false;
					if (drawable == myDrawable1) {
						m_et_Search.setCompoundDrawables(null, null, myDrawable2,
								null);
					} else {
						m_et_Search.setCompoundDrawables(null, null, myDrawable1,
								null);
					}
				} else {
					m_et_Search.setCompoundDrawables(null, null, myDrawable2,
							null);
				}
				if (m_MultiAdapter != null) {
					m_MultiAdapter.filter(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Empty text always ends with the search icon, whatever onTextChanged chose
				// before.
				if (arg0.toString().length() == 0) {
					m_et_Search.setCompoundDrawables(null, null, myDrawable1,
							null);
				}
			}
		});

		m_et_Search.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// A finger lift within the right icon's width from the box's right edge counts as
				// an icon tap; only the close icon clears the text, and returning true keeps that
				// touch from the box's own handling.
				if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					if (event.getRawX() >= m_et_Search.getRight()
							- m_et_Search.getCompoundDrawables()[2]
									.getBounds().width()) {
						drawables = m_et_Search.getCompoundDrawables();
						drawable = drawables[DRAWABLE_RIGHT];
						if (drawable == myDrawable2) {
							clearFlag = true;
							m_et_Search.setText("");
						}
						return true;
					}
				}
				return false;
			}
		});

		// Set current date into textview
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);

		// Today in M/d/yyyy form, as every other date here; it also becomes the initial start date.
		m_strViewDate = m_strTodayDate = (nMonth + 1) + "/" + nDay + "/"
				+ nYear;

		// Calendar Dialog
		m_et_date = (EditText) findViewById(R.id.et_date);

		// Label form is day-month-year with the "Today ( ... )" wrapper, for example day 7 and
		// month index 2 give "Today ( 7-Mar-" plus the year and " )".
		String strCurrentDate = nDay + "-" + months[nMonth] + "-" + nYear;
		m_et_date.setText("Today ( " + strCurrentDate + " )");
		m_et_date.setTypeface(m_TypeFace);

		m_et_date.clearFocus();
		// Every touch event calls showDialog, not only a completed tap; returning false lets the
		// box process the touch as well.
		m_et_date.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		m_et_date_view = (EditText) findViewById(R.id.et_date_view);
		String strCurrentDateView = nDay + "-" + months[nMonth] + "-" + nYear;
		m_et_date_view.setText("Today ( " + strCurrentDateView + " )");
		m_et_date_view.setTypeface(m_TypeFace);

		m_et_date_view.clearFocus();
		m_et_date_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});

		m_btnSave = (Button) findViewById(R.id.tv_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				strSelectedIds = "";

				// Joins the picked ids with "~" and strips the last separator, so three picks give
				// two separators.
				for (String strUserId : m_lstSelectedStudents) {
					strSelectedIds = strSelectedIds + strUserId + "~";
				}
				if (strSelectedIds.endsWith("~")) {
					strSelectedIds = strSelectedIds.substring(0,
							strSelectedIds.length() - 1);
				}

				System.out.println("SELECTED : " + strSelectedIds);

				// Nothing picked: after a network check and a confirmation the save goes out with
				// an empty id list, which the save reply treats as all students. With picks the
				// save is sent at once, without the network check.
				if (strSelectedIds.length() == 0) {

					if (NetWorkStatus.getNetWorkStatus()) {
						RevertAlert(
								"Do you want to save all students attendance data",
								0);
					} else {
						ShowToast(getString(R.string.netwrk_alert));
					}
				}

				else {
					// The flag set from the extras chooses the batch or the college endpoint.
					if (!bDept) {
						SaveMarkedAttendance();
					} else {
						SaveRegularMarkedAttendance();
					}
				}
			}
		});

	}

	/**
	 * Request 43 for a college class period; reply 43 fills the student lists and then requests
	 * the college absentees. ClassID is read from the field, which onCreate set from the same
	 * extra as the argument.
	 */
	protected void GetClgStudentsData(String m_strLoginUserId,
			String m_strPartnerUserId, String m_strPeriodsID,
			String m_strClassID, String m_strAttDate, String m_strYearID,
			String m_strSubjectID, String m_strPartnerID,
			String m_strAcademicYearID, String m_strSemesterID) {

		m_strAction = "43";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetClgStudentsData/?";

		// A null or empty partner user id is sent as "test"; only this local copy changes.
		m_strPartnerUserId = m_strPartnerUserId == null
				|| m_strPartnerUserId.equals("") ? "test" : m_strPartnerUserId;

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("LoginUserId", m_strLoginUserId);
		params.put("PatnerUserId", m_strPartnerUserId);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("ClassID", this.m_strClassID);
		params.put("AttDate", m_strAttDate);
		params.put("YearID", m_strYearID);
		params.put("SubjectID", m_strSubjectID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearId", m_strAcademicYearID);
		params.put("SemesterID", m_strSemesterID);
		// Each request is a three-element array: action number, endpoint URL and the map's
		// toString form such as {PeriodsID=..., ClassID=...}; HashMap does not fix the order of
		// those entries.
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Request 29 for the batch period; the extras supply batch, period, date, partner, semester
	 * and subject, while LoginUserId, PartnerUserID (with the "test" fallback) and AcademicYearId
	 * come from settings.
	 */
	protected void GetBatchStudentsData() {

		m_strAction = "29";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetBatchStudentsData/?";

		String strPartnerUserId = m_appSettings.getAppSetting("PartnerUserId");
		strPartnerUserId = strPartnerUserId == null
				|| strPartnerUserId.equals("") ? "test" : strPartnerUserId;

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("LoginUserId", m_strUserID);
		params.put("PartnerUserID", strPartnerUserId);
		params.put("BatchID", m_strBatchID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		params.put("AcademicYearId", m_strAcademicYearID);
		params.put("SubjectID", m_strSubjectID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Builds the class picker from two comma-separated settings paired by position, for example
	 * ids "7,9," and names "BSc,MSc," map BSc to 7 and MSc to 9 once the trailing comma is
	 * removed; with either setting empty only a toast is shown.
	 */
	public void LoadTeachingClasses() {
		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
				&& strClassIds.endsWith(",")) {
			strClassIds = strClassIds.substring(0, strClassIds.length() - 1);
		}
		if (strClassNames != null && !strClassNames.equalsIgnoreCase("")
				&& strClassNames.endsWith(",")) {
			strClassNames = strClassNames.substring(0,
					strClassNames.length() - 1);
		}

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
				&& strClassNames != null && !strClassNames.equalsIgnoreCase("")) {
			String[] strClassIdsList = strClassIds.split(",");
			String[] strClassNamesList = strClassNames.split(",");

			if (strClassIdsList != null && strClassIdsList.length > 0
					&& strClassNamesList != null && strClassNamesList.length > 0) {
				// Names are read at the id's index, so the names setting needs at least as many
				// entries as the ids setting or this loop throws. A name already listed keeps its
				// first id, and entries from earlier calls are never removed here.
				for (int i = 0; i < strClassIdsList.length; i++) {
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassIdsList[i].trim());
					m_hshMap.put("ClassName", strClassNamesList[i].trim());
					if (!m_lstClassItems.contains(strClassNamesList[i].trim())) {
						m_lstClassItems.add(strClassNamesList[i].trim());
						m_lstClassAllItems.put(strClassNamesList[i].trim(),
								m_hshMap);
					}
				}

			}

			// Rebinds the class picker so it shows the teaching classes just added.
			spinnerValues();

		} else {
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}

	/**
	 * Applies the typeface to the static labels, makes the class and section boxes non-typing and
	 * wires the menu icon to GoBack; it relies on m_TypeFace being set first.
	 */
	public void initialize() {
		TextView txtClassName = (TextView) findViewById(R.id.tv_ClassName);
		txtClassName.setTypeface(m_TypeFace);

		TextView txtRollNo = (TextView) findViewById(R.id.tv_rollNo);
		txtRollNo.setTypeface(m_TypeFace);

		TextView txtStudentName = (TextView) findViewById(R.id.tv_studentName);
		txtStudentName.setTypeface(m_TypeFace);
		TextView txtSave = (TextView) findViewById(R.id.tv_save);
		txtSave.setTypeface(m_TypeFace);

		TextView txtSelectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		txtSelectStudents.setTypeface(m_TypeFace);
		TextView txtImage = (TextView) findViewById(R.id.tv_image);
		txtImage.setTypeface(m_TypeFace);
		TextView txtPayments = (TextView) findViewById(R.id.tv_payment);
		txtPayments.setTypeface(m_TypeFace);

		TextView txtlv_attendance = (TextView) findViewById(R.id.textView1);
		txtlv_attendance.setTypeface(m_TypeFace);

		TextView txtDate = (TextView) findViewById(R.id.tv_date);
		txtDate.setTypeface(m_TypeFace);
		TextView txtViewDate = (TextView) findViewById(R.id.tv_view_date);
		txtViewDate.setTypeface(m_TypeFace);

		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);

		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);

		TextView tv_period = (TextView) findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);

		TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
		tv_getclass.setTypeface(m_TypeFace);

		TextView tv_getsection = (TextView) findViewById(R.id.tv_getsection);
		tv_getsection.setText("Section");
		tv_getsection.setTypeface(m_TypeFace);
		TextView tv_total = (TextView) findViewById(R.id.tv_getTotal);
		tv_total.setTypeface(m_TypeFace);

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);


		ImageView ivTopMenu = (ImageView) findViewById(R.id.menu);
		ivTopMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoBack();
			}
		});
	}

	/**
	 * Back starts the module screen through GoBack and then hands the key to the default handling;
	 * other keys skip super and report unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			GoBack();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Starts the module screen with FLAG_ACTIVITY_CLEAR_TOP, so an instance already on the back
	 * stack is brought forward with the activities above it closed. The result code tells the
	 * caller whether a bookmark change succeeded; this method does not call finish itself.
	 */
	public void GoBack() {

		Intent i = new Intent(getBaseContext(),
				AttendanceModulebatchregular.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (bookmarkFlag) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Returns null instead of throwing: a null string makes parse throw NullPointerException and
	 * an unparsable one throws ParseException, and both are caught.
	 */
	public Date convertStringToDate(String strdate) {
		Date date1;
		try {
			date1 = (Date) formatter.parse(strdate);

		} catch (Exception e) {
			System.out.println(e);
			date1 = null;
		}
		return date1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 returning RESULT_OK passes RESULT_OK up and closes this screen;
		// cancellations are only logged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}

		if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");

		}
	}

	// Calendar Dialog

	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// End-date picker: stores the date in the nV fields and in m_strEtDate, which becomes
			// EndDt in request 51 and the MarkAttendance extra, then relabels the end box; it
			// sends no request.
			nVYear = year;
			nVMonth = monthOfYear;
			nVDay = dayOfMonth;
			m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

			if (m_strEtDate.equalsIgnoreCase(m_strTodayDate)) {
				String strCurrentDateView = nVDay + "-" + months[nVMonth] + "-"
						+ nVYear;
				m_et_date_view.setText("Today ( " + strCurrentDateView + " )");
			} else {
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
						+ nVYear);
			}
		}
	};

	protected String m_strEtDate = "";
	EditText m_et_date_view;

	/**
	 * Start-date picker: stores the new start date, relabels both date boxes with the same "Today"
	 * rule, and on the mark screen reloads the class attendance for that date.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			nYear = year;
			nMonth = monthOfYear;
			nDay = dayOfMonth;
			m_strViewDate = (nMonth + 1) + "/" + nDay + "/" + nYear;

			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
				String strCurrentDate = nDay + "-" + months[nMonth] + "-"
						+ nYear;
				m_et_date.setText("Today ( " + strCurrentDate + " )");
			} else {
				m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
			}

			m_strEtDate = (nVMonth + 1) + "/" + nVDay + "/" + nVYear;

			if (m_strEtDate.equalsIgnoreCase(m_strTodayDate)) {
				String strCurrentDateView = nVDay + "-" + months[nVMonth] + "-"
						+ nVYear;
				m_et_date_view.setText("Today ( " + strCurrentDateView + " )");
			} else {
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
						+ nVYear);
			}

			// Only the mark screen reloads the class attendance on date change
			if (!isViewClicked) {
				if (NetWorkStatus.getNetWorkStatus()) {
					GetAllClassesAttendance();
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		}
	};

	/**
	 * Called once per dialog id. The picker is limited to the academic year range from settings
	 * when m_FromDate and m_ToDate have both parsed; ids other than the two picker ids are not
	 * handled.
	 */
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dis = null;
		switch (id) {
		case DATE_PICKER_ID:
			dis = new DatePickerDialog(this, pickerListener, nYear, nMonth,
					nDay);
			break;
		case DATE_PICKER_ID_VIEW:
			dis = new DatePickerDialog(this, pickerViewListener, nVYear,
					nVMonth, nVDay);
			break;
		}
		if (m_FromDate != null && m_ToDate != null) {
			long nFromStart = m_FromDate.getTime();
			long nEndDate = m_ToDate.getTime();
			dis.getDatePicker().setMinDate(nFromStart);
			dis.getDatePicker().setMaxDate(nEndDate);
		}

		return dis;
	}

	/**
	 * Request 32 for a batch: sends strSelectedIds with the period fields, and AcademicYearId here
	 * is the extras value. The caller must build strSelectedIds first, because the reply clears it
	 * and the picks on success.
	 */
	public void SaveMarkedAttendance() {

		m_strAction = "32";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "MarkBatchAttendance/?";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("BatchID", m_strBatchID);
		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * College counterpart of the save: adds class, year and subject ids and leaves out BatchID;
	 * its reply is handled as case 32 as well.
	 */
	public void SaveRegularMarkedAttendance() {

		m_strAction = "32";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "MarkClgAttendance/?";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		params.put("ClassID", m_strClassID);
		params.put("YearID", m_strYearID);
		params.put("SubjectID", m_strSubjectID);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Request 30 for the start date; reply 30 keeps only classes already listed in
	 * m_lstClassItems, so teaching classes must be loaded first for any row to appear.
	 */
	protected void GetAllClassesAttendance() {

		m_strAction = "30";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetAllClassesAttendance/?";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date", m_strViewDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Request 14 by class and section id; reply 14 reads Table1 and then chains into the absentees
	 * request like the other student loads.
	 */
	private void GetStudentsData() {
		m_strAction = "14";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetStudentByClass/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

	/**
	 * Resets the manager and wraps the array in a new KYCTask. onTaskComplete reads the case
	 * number from this m_task field, not from the task it receives, so the request set up last
	 * decides how the next reply is parsed.
	 */
	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Request 31 for the batch period's absentees; its reply flags the matching students and shows
	 * the list.
	 */
	private void GetBatchAbsentStudList() {
		m_strAction = "31";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetBatchAbsentees/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AttDate", m_strAttDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("SemesterID", m_strSemesterID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

	/**
	 * Request 31 for the college period's absentees; it shares case 31 with the batch request, so
	 * one reply parser serves both.
	 */
	private void GetRegularAbsentStudList() {
		m_strAction = "31";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetCollegeAbsentees/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AttDate", m_strAttDate);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("ClassID", m_strClassID);
		params.put("YearID", m_strYearID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("SemesterID", m_strSemesterID);
		// Params: AttDate, PeriodsID, ClassID, YearID, PartnerID,
		// AcademicYearId, SemesterID

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

	/**
	 * Dispatches on m_task.m_nCase. JSON replies go to per-case parsers that clear their lists,
	 * fill name-keyed row maps and call the next picker or view; non-JSON text is handled only for
	 * cases 31, 32 and 39 and otherwise shown as an alert. Any exception, such as a missing
	 * "Table" key or a non-numeric roll number, is printed and ends that case with the screen
	 * unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int Case = m_task.m_nCase;

				String response = task.get().toString();

				response = m_appSettings
						.convertStandardJSONString(response);

				// A reply that is null or empty after conversion is shown as a server problem and
				// nothing else changes.
				if (response == null
						|| response.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");

				} else if (m_appSettings.isJSONValid(response)) {

					JSONObject json = new JSONObject(response);
					// Case 14 reads its student rows from Table1, whereas cases 29 and 43 read
					// Table.
					if (Case == 14) {
						if (m_lstStudents != null) {
							m_lstStudents.clear();
						}
						if (m_lstStudAllItems != null) {
							m_lstStudAllItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table1");

						// For each row every column goes into a new m_hshMap, a StudentObject with
						// a lower-cased name for the search filter is added, and a
						// "RollNo:Name:UserID" string is appended to m_lstStudents.
						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstStudAllItems.containsKey(jobject
									.getString("UserID"))) {
								m_lstStudAllItems.put(
										jobject.getString("StudentName"),
										m_hshMap);
								StudentObject stuent = new StudentObject();
								stuent.setLowerName(jobject
										.getString("StudentName").toString()
										.trim()
										.toLowerCase(Locale.getDefault()));
								stuent.setName(jobject.getString("StudentName")
										.toString().trim());
								stuent.setNumber(jobject.getString("RollNo")
										.toString().trim());
								stuent.setId(jobject.getString("UserID")
										.toString().trim());
								m_lstMultiStudent.add(stuent);
							}
							if (m_lstStudents != null) {
								m_lstStudents.add(jobject.getString("RollNo")
										.trim()
										+ ":"
										+ jobject.getString("StudentName")
												.trim()
										+ ":"
										+ jobject.getString("UserID").trim());
							}

						}

						if (m_lstMultiStudent != null
								&& m_lstMultiStudent.size() > 0) {
							// Sorted by numeric roll number before the absentees request is sent;
							// the absentees reply later re-sorts the same list by admission
							// number.
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);

							if (!bDept) {
								GetBatchAbsentStudList();
							} else {
								GetRegularAbsentStudList();
							}

						}

					} else if (Case == 25) {
						// Case 25 rebuilds the class list from LoadClasses: each name is listed
						// once, but the map keeps the last row seen for a repeated name.
						if (m_lstClassItems != null) {
							m_lstClassItems.clear();
						}
						if (m_lstClassAllItems != null) {
							m_lstClassAllItems.clear();
						}

						JSONArray jarray = json.getJSONArray("Table1");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstClassItems.contains(jobject
									.getString("ClassName"))) {
								m_lstClassItems.add(jobject
										.getString("ClassName"));

							}

							m_lstClassAllItems.put(
									jobject.getString("ClassName"), m_hshMap);

						}

						spinnerValues();

					} else if (Case == 26) {
						// Case 26 rebuilds the section list without checking duplicates, so a
						// repeated name is listed twice while the map keeps the later row.
						if (m_lstSectionItems != null) {
							m_lstSectionItems.clear();
						}
						if (m_lstSectionAllItems != null) {
							m_lstSectionAllItems.clear();
						}

						JSONArray jarray = json.getJSONArray("Table1");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							m_lstSectionItems.add(jobject
									.getString("SectionName"));
							m_lstSectionAllItems.put(
									jobject.getString("SectionName"), m_hshMap);

						}

						spinnerSectionValues();

					} else if (Case == 28) {
						// Bookmark add result: only the exact success text sets bookmarkFlag, and
						// the status text is shown either way.
						JSONArray jarray = json.getJSONArray("Table1");
						JSONObject json12 = jarray.getJSONObject(0);
						if (json12.getString("Status").trim()
								.equalsIgnoreCase("Book Mark Added Successfully.")) {
							bookmarkFlag = true;
						} else {
							bookmarkFlag = false;
						}
						m_strIsBookmark = "true";
						m_alert.showAlert("Alert", json12.getString("Status")
								.trim());
					} else if (Case == 29) {

						// Case 29 parses the batch students exactly as case 14 does, reading Table
						// instead of Table1.
						if (m_lstStudents != null) {
							m_lstStudents.clear();
						}
						if (m_lstStudAllItems != null) {
							m_lstStudAllItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstStudAllItems.containsKey(jobject
									.getString("UserID"))) {
								m_lstStudAllItems.put(
										jobject.getString("StudentName"),
										m_hshMap);
								StudentObject stuent = new StudentObject();
								stuent.setLowerName(jobject
										.getString("StudentName").toString()
										.trim()
										.toLowerCase(Locale.getDefault()));
								stuent.setName(jobject.getString("StudentName")
										.toString().trim());
								stuent.setNumber(jobject.getString("RollNo")
										.toString().trim());
								stuent.setId(jobject.getString("UserID")
										.toString().trim());
								m_lstMultiStudent.add(stuent);
							}
							if (m_lstStudents != null) {
								m_lstStudents.add(jobject.getString("RollNo")
										.trim()
										+ ":"
										+ jobject.getString("StudentName")
												.trim()
										+ ":"
										+ jobject.getString("UserID").trim());
							}

						}

						if (m_lstMultiStudent != null
								&& m_lstMultiStudent.size() > 0) {
							m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);

							if (!bDept) {
								GetBatchAbsentStudList();
							} else {
								GetRegularAbsentStudList();
							}
						}

					} else if (Case == 30) {
						// Case 30 stores each class total as nine colon-joined fields: ClassName,
						// SectionName, classid, SectionID, Total, Absent, Present, Percentage,
						// SelectedDate, adding the same row to both lists; AttendanceAdapter reads
						// this layout.
						if (m_lstAttendance != null) {
							m_lstAttendance.clear();
						}
						if (m_lstSearchAttendance != null) {
							m_lstSearchAttendance.clear();
						}

						JSONArray jarray = json.getJSONArray("Table");

						// Attendance List

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);

							if (m_lstClassItems.contains(jobject
									.getString("ClassName"))) {

								m_lstAttendance
										.add(jobject.getString("ClassName")
												+ ":"
												+ jobject
														.getString("SectionName")
												+ ":"
												+ jobject.getString("classid")
												+ ":"
												+ jobject.getString("SectionID")
												+ ":"

												+ jobject.getString("Total")
												+ ":"
												+ jobject.getString("Absent")
												+ ":"
												+ jobject.getString("Present")
												+ ":"
												+ jobject
														.getString("Percentage")
												+ ":"
												+ jobject
														.getString("SelectedDate"));
								m_lstSearchAttendance
										.add(jobject.getString("ClassName")
												+ ":"
												+ jobject
														.getString("SectionName")
												+ ":"
												+ jobject.getString("classid")
												+ ":"
												+ jobject.getString("SectionID")
												+ ":"

												+ jobject.getString("Total")
												+ ":"
												+ jobject.getString("Absent")
												+ ":"
												+ jobject.getString("Present")
												+ ":"
												+ jobject
														.getString("Percentage")
												+ ":"
												+ jobject
														.getString("SelectedDate"));

							}

						}

						if (m_lstAttendance.size() > 0) {

							// ViewAttendanceList sets row text only for the seven-field layout
							// built by case 51.
							ViewAttendanceList();
						} else {
							m_alert.ShowToast("No Teaching Classes for this Staff");
						}

					} else if (Case == 31) {

						// Case 31 flags as selected every student whose UserID matches a returned
						// one, ignoring case, then reorders by admission number: reverseOrder
						// flips NumberComparator's descending comparison, giving ascending string
						// order, so "A10" comes before "A9".
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);
							String strUserID = jobject.getString("UserID")
									.trim();
							if (m_lstMultiStudent != null
									&& m_lstMultiStudent.size() > 0) {

								for (StudentObject stuObject : m_lstMultiStudent) {
									if (strUserID.equalsIgnoreCase(stuObject
											.getId())) {
										stuObject.setSelected(true);
									}
								}
							}
						}

						if (m_lstMultiStudent != null
								&& m_lstMultiStudent.size() > 0) {
							Collections.sort(m_lstMultiStudent,
									Collections
											.reverseOrder(new NumberComparator()));
							ViewStudentList(m_lstStudents);
						}

					} else if (Case == 32) {

						// Save result: any of the three success texts counts. With an empty
						// selection (save all) every student is flagged selected and the list
						// rebuilt; on success the picks and strSelectedIds are cleared in both
						// cases, while rows picked earlier keep checked status 1.
						JSONArray jarray = json.getJSONArray("Table1");
						JSONObject json12 = jarray.getJSONObject(0);
						if (json12.getString("Status").trim()
								.equalsIgnoreCase(
										"Absent Attendance details Added Successfully.")
								|| json12.getString("Status").trim()
										.contains("Attendance is already updated.")
								|| json12
										.getString("Status")
										.trim()
										.equalsIgnoreCase(
												"Absent details saved successfully.")) {

							if (strSelectedIds.length() == 0) {
								for (StudentObject stuSelect : m_lstMultiStudent) {
									stuSelect.setSelected(true);
								}

								ViewStudentList(m_lstStudents);
							}
							strSelectedIds = "";
							if (m_lstSelectedStudents != null) {
								m_lstSelectedStudents.clear();
							}

							attendanceTaken = true;
						} else {
							attendanceTaken = false;
						}

						m_alert.showAlert("Alert", json12.getString("Status")
								.trim());
					} else if (Case == 39) {

						JSONArray jarray = json.getJSONArray("Table1");
						// An empty Table1 shows nothing. On success every pending revert entry (the
						// period's saved absentees) is unflagged; m_MultiAdapter must already exist,
						// which holds once the student list has been shown.
						if (jarray != null && jarray.length() > 0) {
							JSONObject json1 = jarray.getJSONObject(0);
							if (json1.getString("Status").trim()
									.contains("Attendance is successfully")
									|| json1.getString("Status").trim()
											.contains(
													"Marked Absent Clear Successfully.")
									|| json1.getString("Status").trim()
											.contains("Reverted successfully.")) {
								if (m_lstRevertStudent != null
										&& m_lstRevertStudent.size() > 0) {
									for (StudentObject stuRevert : m_lstRevertStudent) {
										stuRevert.setSelected(false);
									}
									m_lstRevertStudent.clear();
								}
								m_strRevertUserId = "";
								m_MultiAdapter.notifyDataSetChanged();
							}
							m_alert.showAlert("Alert", json1.getString(
									"Status").trim());

						}

					} else if (Case == 40) {
						// Bookmark delete result: only the exact success text sets bookmarkFlag,
						// so GoBack reports RESULT_OK after a successful delete as well.
						JSONArray jarray = json.getJSONArray("Table1");
						JSONObject json12 = jarray.getJSONObject(0);
						if (json12.getString("Status").trim()
								.equalsIgnoreCase("Book Mark Deleted Successfully.")) {
							bookmarkFlag = true;
						} else {
							bookmarkFlag = false;
						}
						m_strIsBookmark = "false";
						m_alert.showAlert("Alert", json12.getString("Status")
								.trim());
					} else if (Case == 43) {

						// Case 43 builds college students from Table, also storing admission
						// numbers and checked status 0; it sorts by admission number only and then
						// requests the college absentees.
						if (m_lstStudents != null) {
							m_lstStudents.clear();
						}
						if (m_lstStudAllItems != null) {
							m_lstStudAllItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstStudAllItems.containsKey(jobject
									.getString("UserID"))) {
								StudentObject stuent = new StudentObject();
								stuent.setLowerName(jobject
										.getString("StudentName").toString()
										.trim()
										.toLowerCase(Locale.getDefault()));
								stuent.setName(jobject.getString("StudentName")
										.toString().trim());
								stuent.setNumber(jobject.getString("RollNo")
										.toString().trim());
								stuent.setId(jobject.getString("UserID")
										.toString().trim());
								stuent.setAdmissionNo(jobject
										.getString("AdmissionNo").toString()
										.trim());
								stuent.setCheckedStatus(0);
								m_lstMultiStudent.add(stuent);
							}
							if (m_lstStudents != null) {
								m_lstStudents.add(jobject.getString("RollNo")
										.trim()
										+ ":"
										+ jobject.getString("StudentName")
												.trim()
										+ ":"
										+ jobject.getString("UserID").trim());
							}

						}

						if (m_lstMultiStudent != null
								&& m_lstMultiStudent.size() > 0) {

							Collections.sort(m_lstMultiStudent,
									Collections
											.reverseOrder(new NumberComparator()));

							GetRegularAbsentStudList();

						}

					} else if (Case == 44) {

						// Departments: name list plus name-to-row map, after which the department
						// picker is rebuilt; an empty Table leaves the old picker in place.
						if (m_lstDepartment != null) {
							m_lstDepartment.clear();
						}
						if (m_lstDepartmentItems != null) {
							m_lstDepartmentItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstDepartmentItems.containsKey(jobject
									.getString("DeptID"))) {
								m_lstDepartment.add(jobject
										.getString("DeptName"));
								m_lstDepartmentItems.put(
										jobject.getString("DeptName"), m_hshMap);
							}

						}

						if (m_lstDepartment != null
								&& m_lstDepartment.size() > 0) {
							ViewDepartmentList(m_lstDepartment);
						}

					} else if (Case == 45) {

						// Classes of a department feed LoadDeptClasses, each class name keyed to
						// its full row.
						if (m_lstDeptClasses != null) {
							m_lstDeptClasses.clear();
						}
						if (m_lstDeptClassesItems != null) {
							m_lstDeptClassesItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstDeptClassesItems.containsKey(jobject
									.getString("ClassID"))) {
								m_lstDeptClasses.add(jobject
										.getString("ClassName"));
								m_lstDeptClassesItems.put(
										jobject.getString("ClassName"),
										m_hshMap);
							}

						}

						if (m_lstDeptClasses != null
								&& m_lstDeptClasses.size() > 0) {
							LoadDeptClasses(m_lstDeptClasses);
						}

					} else if (Case == 47) {

						// Semesters use the columns "SemisterId" and "SemisterName", spelled as
						// the server sends them and as the semester picker reads them.
						if (m_lstSemester != null) {
							m_lstSemester.clear();
						}
						if (m_lstSemesterItems != null) {
							m_lstSemesterItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstSemesterItems.containsKey(jobject
									.getString("SemisterId"))) {
								m_lstSemester.add(jobject
										.getString("SemisterName"));
								m_lstSemesterItems.put(
										jobject.getString("SemisterName"),
										m_hshMap);
							}

						}

						if (m_lstSemester != null && m_lstSemester.size() > 0) {
							LoadDeptSemester(m_lstSemester);
						}

					} else if (Case == 48) {

						// Sections come from the GetCollegeYears reply and feed LoadDeptSection,
						// each name keyed to its row.
						if (m_lstDeptSection != null) {
							m_lstDeptSection.clear();
						}
						if (m_lstDeptSectionItems != null) {
							m_lstDeptSectionItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstDeptSectionItems.containsKey(jobject
									.getString("SectionID"))) {
								m_lstDeptSection.add(jobject
										.getString("SectionName"));
								m_lstDeptSectionItems.put(
										jobject.getString("SectionName"),
										m_hshMap);
							}

						}

						if (m_lstDeptSection != null
								&& m_lstDeptSection.size() > 0) {
							LoadDeptSection(m_lstDeptSection);
						}

					} else if (Case == 49) {

						// Periods use the columns "PeriodId" and "periodName", and LoadDeptPeriods
						// reads the same keys.
						if (m_lstDeptPeriods != null) {
							m_lstDeptPeriods.clear();
						}
						if (m_lstDeptPeriodsItems != null) {
							m_lstDeptPeriodsItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstDeptPeriodsItems.containsKey(jobject
									.getString("PeriodId"))) {
								m_lstDeptPeriods.add(jobject
										.getString("periodName"));
								m_lstDeptPeriodsItems.put(
										jobject.getString("periodName"),
										m_hshMap);
							}

						}

						if (m_lstDeptPeriods != null
								&& m_lstDeptPeriods.size() > 0) {
							LoadDeptPeriods(m_lstDeptPeriods);
						}

					} else if (Case == 50) {

						// Subjects feed LoadDeptSubject, whose pick reads "SubjectId" from the
						// stored row.
						if (m_lstDeptSubject != null) {
							m_lstDeptSubject.clear();
						}
						if (m_lstDeptSubjectItems != null) {
							m_lstDeptSubjectItems.clear();
						}
						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jobject = jarray.getJSONObject(i);

							Iterator<String> iter = jobject.keys();

							while (iter.hasNext()) {
								String key = (String) iter.next();
								String value = jobject.getString(key);
								m_hshMap.put(key, value);

							}

							if (!m_lstDeptSubjectItems.containsKey(jobject
									.getString("SubjectId"))) {
								m_lstDeptSubject.add(jobject
										.getString("SubjectName"));
								m_lstDeptSubjectItems.put(
										jobject.getString("SubjectName"),
										m_hshMap);
							}

						}

						if (m_lstDeptSubject != null
								&& m_lstDeptSubject.size() > 0) {
							LoadDeptSubject(m_lstDeptSubject);
						}

					} else if (Case == 51) {
						// Case 51 stores each subject total as seven colon-joined fields:
						// ClassName, SectionName, ClassId, SubjectName, TotalPeriods, SectionId,
						// subjectID; ViewAttendanceList and its row click index into this order.
						if (m_lstAttendance != null) {
							m_lstAttendance.clear();
						}
						if (m_lstSearchAttendance != null) {
							m_lstSearchAttendance.clear();
						}

						JSONArray jarray = json.getJSONArray("Table");

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobject = jarray.getJSONObject(i);

							m_lstAttendance.add(jobject.getString("ClassName")
									+ ":"
									+ jobject.getString("SectionName")
									+ ":"
									+ jobject.getString("ClassId")
									+ ":"
									+ jobject.getString("SubjectName")
									+ ":"
									+ jobject.getString("TotalPeriods")
									+ ":" + jobject.getString("SectionId") + ":"

									+ jobject.getString("subjectID"));
							m_lstSearchAttendance
									.add(jobject.getString("ClassName")
											+ ":"
											+ jobject.getString("SectionName")
											+ ":"
											+ jobject.getString("ClassId")
											+ ":"
											+ jobject.getString("SubjectName")
											+ ":"
											+ jobject
													.getString("TotalPeriods")
											+ ":"
											+ jobject.getString("SectionId")
											+ ":" +

											jobject.getString("subjectID"));

						}

						if (m_lstAttendance.size() > 0) {

							ViewAttendanceList();
						} else {
							m_alert.ShowToast("No Teaching Classes for this Staff");
						}

					}

				} else {
					// An absentees reply that is not JSON still shows the student list, with no
					// one flagged.
					if (Case == 31) {
						if (m_lstStudents != null && m_lstStudents.size() > 0) {
							ViewStudentList(m_lstStudents);
						}
					} else if (Case == 32) {
						// A plain-text save reply counts as taken. For save-all every student is
						// flagged unless the text contains "Oops"; otherwise only the picked ids
						// are flagged and the picks cleared. m_MultiAdapter must already exist,
						// which holds once a student list has been shown.
						attendanceTaken = true;
						if (strSelectedIds.length() == 0) {

							if (!response.contains("Oops")) {
								for (StudentObject stuSelect : m_lstMultiStudent) {
									stuSelect.setSelected(true);
								}
							} else {
								ShowToast("server problem!");
							}

						} else {
							for (StudentObject stuSelect : m_lstMultiStudent) {
								for (String strSelectedId : m_lstSelectedStudents) {
									if (strSelectedId
											.equals(stuSelect.getId())) {
										stuSelect.setSelected(true);
									}
								}
							}
							m_lstSelectedStudents.clear();
						}

						m_MultiAdapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", response);
					} else if (Case == 39) {
						// A plain-text revert reply containing the success phrase unflags and
						// resets every student, not only the queued ones.
						if (response.contains("Attendance is successfully reverted")) {
							if (m_lstRevertStudent != null) {
								m_lstRevertStudent.clear();
							}
							m_strRevertUserId = "";
							for (StudentObject stuObject : m_lstMultiStudent) {
								stuObject.setSelected(false);
								stuObject.setCheckedStatus(0);
							}

							m_MultiAdapter.notifyDataSetChanged();
						}

						m_alert.showAlert("Alert", response);
					} else {
						m_alert.showAlert("Alert", response);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Spinner Values

	public void spinnerValues() {

		// Binds the class picker to m_lstClassItems, which the adapter uses as its backing list;
		// since typing is disabled, touching the box opens the whole drop-down.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// GetSectionsFromDept sends the field m_strClassID, which is set here from the
				// "ClassId" key that LoadTeachingClasses stores; the section box is blanked first
				// because its old value belongs to the previous class.
				strClassname = (String) arg0.getItemAtPosition(arg2);
				if (m_autoSection != null) {
					m_autoSection.setText("");
				}

				HashMap<String, String> m_hshMapcls = null;

				if (m_lstClassAllItems.containsKey(strClassname)) {
					m_hshMapcls = m_lstClassAllItems.get(strClassname);
				}

				m_strClassID = m_hshMapcls.get("ClassId");
				String m_strClassID = m_hshMapcls.get("ClassID");
				GetSectionsFromDept(m_strPartnerID, m_strClassID,
						m_strSemesterID);
			}

		});
	}

	/**
	 * Attendance Section Values
	 */

	public void spinnerSectionValues() {

		// Section picker for reply 26; a pick filters the attendance rows by the "class:section"
		// key.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_autoSection.showDropDown();
				return false;
			}
		});

		m_autoSection.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				strSectionName = (String) arg0.getItemAtPosition(arg2);

				LoadAttendanceList(strClassname + ":" + strSectionName);

			}
		});
	}

	/**
	 * Keeps every row whose text contains the key anywhere, so "BSc:A" matches rows starting
	 * "BSc:A:" and also rows starting "BSc:AB:".
	 */
	public void LoadAttendanceList(String strClassSection) {
		m_lstSearchAttendance.clear();

		for (String strValue : m_lstAttendance) {
			if (strValue.contains(strClassSection)) {
				m_lstSearchAttendance.add(strValue);
			}

		}

		if (m_lstSearchAttendance.size() > 0) {

			ViewAttendanceList();
		} else {
			lv_AbscentList.setVisibility(View.GONE);
		}

	}

	// View Attendance List

	private void ViewAttendanceList() {

		// Redraws the attendance rows into ll_abscentlist from m_lstSearchAttendance; each row's
		// tag holds its index as a string, which the click handler parses back to find its entry.
		LinearLayout ll_lay;

		ll_lay = (LinearLayout) findViewById(R.id.ll_abscentlist);

		ll_lay.removeAllViews();

		if (m_lstSearchAttendance.size() > 0) {

			for (int k = 0; k < m_lstSearchAttendance.size(); k++) {

				LayoutInflater llinalatex = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				View addView = llinalatex.inflate(R.layout.abscent_row, null,
						true);
				addView.setTag(k + "");
				TextView tv_class = (TextView) addView
						.findViewById(R.id.tv_getclass);

				TextView tv_section = (TextView) addView
						.findViewById(R.id.tv_getsection);

				TextView tv_Total = (TextView) addView
						.findViewById(R.id.tv_getTotal);

				try {
					String[] strdetails = m_lstSearchAttendance.get(k).split(
							":");
					// Only seven-field entries get text: the class label shows field 0, the
					// section label field 3 (SubjectName) and the total label field 4
					// (TotalPeriods).
					if (strdetails.length == 7) {

						tv_class.setText(strdetails[0]);
						tv_class.setTypeface(m_TypeFace);
						tv_section.setText(strdetails[3]);
						tv_section.setTypeface(m_TypeFace);
						tv_Total.setText(strdetails[4]);
						tv_Total.setTypeface(m_TypeFace);

					}
					tv_class.setTypeface(m_TypeFace);
					tv_section.setTypeface(m_TypeFace);
					tv_Total.setTypeface(m_TypeFace);

					addView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							int position = Integer.parseInt((String) v
									.getTag());

							System.out.println("Values : : " + position);
							System.out.println("m_lstSearchAttendance : : "
									+ m_lstSearchAttendance);

							String Values = m_lstSearchAttendance.get(position);
							String[] strValues = Values.split(":");

							System.out.println("Values : : " + strValues);

							// Opens MarkAttendance only while m_hshMap holds a row and the entry
							// has seven fields, passing both dates plus the class id, section id
							// and subject id from fields 2, 5 and 6.
							if (m_hshMap != null && m_hshMap.size() > 0) {
								Intent i = new Intent(
										MarkAttendanceBatchRegular.this,
										MarkAttendance.class);
								i.putExtra("PartnerID", m_strPartnerID);
								i.putExtra("StartDt", m_strViewDate);
								i.putExtra("EndDt", m_strEtDate);
								i.putExtra("AcademicYearId",
										m_strAcademicYearID);
								i.putExtra("SemesterID", m_strSemesterID);
								i.putExtra("facultyUserid", m_strUserID);

								if (strValues.length == 7) {

									i.putExtra("ClassName", strValues[0]);
									i.putExtra("SectionName", strValues[1]);
									i.putExtra("SectionId", strValues[5]);
									i.putExtra("ClassId", strValues[2]);
									System.out.println("ClassID"
											+ strValues[2]);
									i.putExtra("SubjectsId", strValues[6]);

									startActivity(i);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);

								}
							}
						}
					});

					ll_lay.addView(addView);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		else {

			ll_lay.removeAllViews();

		}

	}

	/**
	 * Request 25 for all classes of a partner; reply 25 replaces m_lstClassItems and rebinds the
	 * class picker.
	 */
	private void GetClasses(String strPartnerID) {

		m_strAction = "25";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "LoadClasses/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", strPartnerID);
		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Redraws the student list on return so flags changed while the screen was hidden are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (m_MultiAdapter != null) {
			m_MultiAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Creates fresh adapters over the current lists, so the search filter's copy restarts from
	 * m_lstMultiStudent as it is now; the list view shows m_MultiAdapter, while m_stAdapter is
	 * built from the string rows.
	 */
	private void ViewStudentList(List<String> lstStudentList) {

		lv_attendance = (ListView) findViewById(R.id.list_attendance);

		lv_attendance.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		m_stAdapter = new StudentListdapter(lstStudentList);

		m_MultiAdapter = new MultiListAdapter(this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);
		m_MultiAdapter.notifyDataSetChanged();

		// Setting on Item Click Listener for the ListView

		lv_attendance.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {

				StudentObject stuObject = m_lstMultiStudent.get(position);
				String strUserId = stuObject.getId();

				selected_item_position = position;

				// Tapping a saved absentee unflags it and shows it as present (status 0), so it is
				// not sent; tapping any other row marks it picked (status 1) and its id joins
				// m_lstSelectedStudents; a save empties it and a row's clear button takes the id out.
				if (stuObject.isSelected()) {
					m_lstMultiStudent.get(position).setSelected(false);
					m_lstMultiStudent.get(position).setCheckedStatus(0);
				} else {
					m_lstMultiStudent.get(position).setCheckedStatus(1);
					if (m_lstSelectedStudents != null
							&& !m_lstSelectedStudents.contains(strUserId)) {
						m_lstSelectedStudents.add(strUserId);
					}
				}

				// The hint is hidden while any pick is pending and shown again when there are
				// none.
				if (m_lstSelectedStudents.size() > 0) {
					tv_selectStudents.setVisibility(View.GONE);
				} else {
					tv_selectStudents.setVisibility(View.VISIBLE);
				}

				m_MultiAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Row views cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		protected TextView name;
		protected TextView number;
		protected Button clear;
		protected LinearLayout ll_lay;

	}

	/**
	 * Draws students from the list it is given, which is shared with m_lstMultiStudent, and keeps
	 * a copy taken at construction as the source for filtering; students added to the shared list
	 * later are not in that copy, so the next filter drops them.
	 */
	public class MultiListAdapter extends BaseAdapter {

		List<StudentObject> mainDataList = null;
		Context mContext;
		LayoutInflater inflater;
		ArrayList<StudentObject> arraylist;

		/**
		 * Raised on every bind of a selected row, so it counts draws rather than students: a row
		 * drawn twice adds two.
		 */
		int nCount = 0;

		public MultiListAdapter(Context context,
				List<StudentObject> nameDateList) {
			mContext = context;
			mainDataList = nameDateList;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<StudentObject>();
			this.arraylist.addAll(nameDateList);

		}

		public int getCount() {
			return mainDataList.size();
		}

		public StudentObject getItem(int position) {
			return mainDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setAbscentCount() {
			nCount++;
		}

		public int getAbscentCount() {
			return nCount;
		}

		/**
		 * Empties the shared list and refills it from the copy: every student for an empty query,
		 * otherwise those whose lower-cased name contains the query, then redraws.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			mainDataList.clear();
			if (charText.length() == 0) {
				mainDataList.addAll(arraylist);
			} else {
				for (StudentObject nameDate : arraylist) {
					if (nameDate.getLowerName()
							.toLowerCase(Locale.getDefault())
							.contains(charText)) {
						mainDataList.add(nameDate);
					}
				}
			}

			notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.multi_list_row, null);

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.tv_no);
				viewHolder.clear = (Button) convertView
						.findViewById(R.id.btn_clear);
				viewHolder.ll_lay = (LinearLayout) convertView
						.findViewById(R.id.ll_layout);

				convertView.setTag(viewHolder);
				convertView.setTag(R.id.tv_name, viewHolder.name);
				convertView.setTag(R.id.tv_no, viewHolder.number);
				convertView.setTag(R.id.ll_layout, viewHolder.ll_lay);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			viewHolder.name.setText(mainDataList.get(position).getName());
			viewHolder.number.setText(mainDataList.get(position).getNumber());

			viewHolder.name.setTypeface(m_TypeFace);
			viewHolder.number.setTypeface(m_TypeFace);

			// Selected rows and rows with checked status 1 get the absent background and the clear
			// button, status 0 gets the present background without it; an unselected row with any
			// other status keeps whatever the recycled view last showed.
			if (mainDataList.get(position).isSelected()) {

				setAbscentCount();
				viewHolder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				viewHolder.clear.setVisibility(View.VISIBLE);
			} else {

				if (mainDataList.get(position).getCheckedStatus() == 1
						&& !mainDataList.get(position).isSelected()) {
					viewHolder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
					viewHolder.clear.setVisibility(View.VISIBLE);
				} else if (mainDataList.get(position).getCheckedStatus() == 0
						&& !mainDataList.get(position).isSelected()) {
					viewHolder.ll_lay
							.setBackgroundResource(R.drawable.bg_present);
					viewHolder.clear.setVisibility(View.GONE);
				}
			}

			viewHolder.clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the bound position against m_lstMultiStudent, the same list the adapter
					// draws. Clear on a selected student asks to reset the whole period; on a
					// picked row it only undoes the pick and drops its id from
					// m_lstSelectedStudents, leaving the hint's visibility as it was.
					StudentObject stuObject = m_lstMultiStudent.get(position);
					if (stuObject.isSelected()) {
						// The reset clears the whole period: every saved absentee is unflagged
						// when it succeeds.
						m_lstRevertStudent.clear();
						for (StudentObject stuAbsent : m_lstMultiStudent) {
							if (stuAbsent.isSelected()) {
								m_lstRevertStudent.add(stuAbsent);
							}
						}
						RevertAlert(
								"Do you want to revert all students attendance",
								1);
					} else {
						mainDataList.get(position).setSelected(false);
						mainDataList.get(position).setCheckedStatus(0);
						m_lstSelectedStudents.remove(stuObject.getId());
					}

					m_MultiAdapter.notifyDataSetChanged();
				}
			});

			return convertView;

		}
	}

	/**
	 * Renders "RollNo:Name:UserID" strings in two layouts: after a save, ids still in
	 * m_lstSelectedStudents show the second layout and the rest the first.
	 */
	public class StudentListdapter extends BaseAdapter {

		List<String> lstStudents = null;

		public StudentListdapter(List<String> lstView) {
			this.lstStudents = lstView;
		}

		@Override
		public int getCount() {
			return lstStudents.size();

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(
					R.layout.stud_attendance_list, parent, false);
			String strData;

			strData = lstStudents.get(position);

			String[] strSplitValues = strData.split(":");

			LinearLayout ll_first_layout = (LinearLayout) row
					.findViewById(R.id.ll_first_layout);
			LinearLayout ll_second_layout = (LinearLayout) row
					.findViewById(R.id.ll_second_layout);

			TextView tv_data_absentsee = (TextView) row
					.findViewById(R.id.tv_classname);

			TextView tv_date_view = (TextView) row
					.findViewById(R.id.tv_sectionname);
			TextView tv_classname1 = (TextView) row
					.findViewById(R.id.tv_classname1);

			TextView tv_sectionname1 = (TextView) row
					.findViewById(R.id.tv_sectionname1);

			Button btn = (Button) row.findViewById(R.id.button1);

			// Rows with fewer than two parts get no text; otherwise the roll number and the name
			// fill both layouts.
			if (strSplitValues.length > 1) {
				tv_data_absentsee.setText(strSplitValues[0]);
				tv_data_absentsee.setTypeface(m_TypeFace);

				tv_date_view.setText(strSplitValues[1]);
				tv_date_view.setTypeface(m_TypeFace);

				tv_classname1.setText(strSplitValues[0]);
				tv_classname1.setTypeface(m_TypeFace);

				tv_sectionname1.setText(strSplitValues[1]);
				tv_sectionname1.setTypeface(m_TypeFace);

				btn.setTypeface(m_TypeFace);

				if (attendanceTaken) {
					if (m_lstSelectedStudents != null
							&& m_lstSelectedStudents.contains(strSplitValues[2])) {
						ll_first_layout.setVisibility(View.GONE);
						ll_second_layout.setVisibility(View.VISIBLE);
					} else {
						ll_first_layout.setVisibility(View.VISIBLE);
						ll_second_layout.setVisibility(View.GONE);
					}

				} else {
					ll_first_layout.setVisibility(View.VISIBLE);
					ll_second_layout.setVisibility(View.GONE);
				}
			}

			// The button reads m_lstStudents rather than the adapter's own list and needs exactly
			// three parts; it stores the user id and, with a network, asks to reset the period.
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					m_strRevertUser = m_lstStudents.get(position);
					if (m_strRevertUser != null
							&& m_strRevertUser.contains(":")) {
						String[] strValues = m_strRevertUser.split(":");

						if (strValues.length == 3) {
							m_strRevertUserId = strValues[2];
							if (NetWorkStatus.getNetWorkStatus()) {
								RevertAlert(
										"Do you want to revert all students attendance",
										1);
							} else {
								ShowToast(getString(R.string.netwrk_alert));
							}

						}

					}

				}
			});

			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Reads the nine-field rows of reply 30: class field 0, section 1, total 4, absent 5 and
	 * present 6; rows of any other length stay blank.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.abscent_row, null,
					true);

			TextView tv_class = (TextView) row.findViewById(R.id.tv_getclass);

			TextView tv_section = (TextView) row
					.findViewById(R.id.tv_getsection);

			TextView tv_Total = (TextView) row.findViewById(R.id.tv_getTotal);

			TextView tv_Present = (TextView) row
					.findViewById(R.id.tv_getPresent);

			TextView tv_Absent = (TextView) row.findViewById(R.id.tv_getAbsent);

			String[] strData = m_lstSearchAttendance.get(position).split(":");

			if (strData.length == 9) {
				tv_class.setText(strData[0]);
				tv_class.setTypeface(m_TypeFace);

				tv_section.setText(strData[1]);
				tv_section.setTypeface(m_TypeFace);

				tv_Total.setText(strData[4]);
				tv_Total.setTypeface(m_TypeFace);

				tv_Present.setText(strData[6]);
				tv_Present.setTypeface(m_TypeFace);

				tv_Absent.setText(strData[5]);
				tv_Absent.setTypeface(m_TypeFace);
			}

			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Plain success dialog that can only be closed with its OK button.
	 */
	private void SuccessAlert(String strData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Success");
		builder.setIcon(R.drawable.check_ok);
		builder.setMessage(strData);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert2 = builder.create();
		// show the alert
		alert2.show();
	}

	public void ShowToast(String strMsg) {
		Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Reads the tapped string row of m_lstStudents, so the position must be valid for that list.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		String Values = m_lstStudents.get(arg2);

		String[] strValues = Values.split(":");

		arg1.setBackgroundColor(R.color.present_color);

		System.out.println(arg0.getItemAtPosition(arg2));

	}

	/**
	 * Replaces replies that look like XML or HTML, or that mention "resolve" or "host", with a
	 * generic message; OK then closes this screen with RESULT_CANCELED.
	 */
	public void showResponseAlert(String strTitle, String strMessage) {
		if (strMessage.contains("<?xml")
				|| strMessage.contains("<?xml version")) {
			strMessage = "Server Problem! try later";
		}

		if (strMessage.contains("resolve") || strMessage.contains("host")) {
			strMessage = "Server Problem! try later";
		}
		if (strMessage.contains("<!DOCTYPE html")) {
			strMessage = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_alert, null, false);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(R.color.transparent));

		TextView txtgroup = (TextView) dialog.findViewById(R.id.textView3);

		txtgroup.setText(strTitle);
		txtgroup.setVisibility(View.GONE);
		txtgroup.setTypeface(m_TypeFace);

		TextView txtManage = (TextView) dialog.findViewById(R.id.textView1);
		txtManage.setText(strMessage);
		txtManage.setTypeface(m_TypeFace);

		TextView txtCancel = (TextView) dialog.findViewById(R.id.textView2);
		txtCancel.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		txtCancel.setTypeface(m_TypeFace);
		txtCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		dialog.show();
	}

	/**
	 * Compares admission numbers as strings with the arguments swapped, so on its own it orders
	 * descending; cases 31 and 43 wrap it in reverseOrder.
	 */
	class NumberComparator implements Comparator<StudentObject> {

		@Override
		public int compare(StudentObject stud1, StudentObject stud2) {

			return (stud2.getAdmissionNo().compareTo(stud1.getAdmissionNo()));

		}

	}

	/**
	 * Sorts the list in place by roll number parsed as a double, so "2" comes before "10"; a roll
	 * number that is not a number throws NumberFormatException, which onTaskComplete catches.
	 */
	protected List<StudentObject> sortListOrderByNo(List<StudentObject> lstStudent) {

		Collections.sort(lstStudent, new Comparator<StudentObject>() {

			@Override
			public int compare(StudentObject lhs, StudentObject rhs) {
				return Double.valueOf(Double.parseDouble(lhs.getNumber()))
						.compareTo(
								Double.valueOf(Double.parseDouble(rhs
										.getNumber())));
			}
		});

		return lstStudent;

	}

	/**
	 * Confirmation dialog: with nCase 1 the yes button sends reset request 39 for the whole
	 * period, otherwise it sends the save for the current mode; no closes the dialog without
	 * sending anything.
	 */
	public void RevertAlert(String strMessage, final int nCase) {

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.logout_alert, null, false);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView txtOk = (TextView) dialog.findViewById(R.id.textView1);
		txtOk.setText(strMessage);
		txtOk.setTypeface(m_TypeFace);

		TextView txtYes = (TextView) dialog.findViewById(R.id.textView3);
		txtYes.setTypeface(m_TypeFace);
		txtYes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (nCase == 1) {

					// The batch reset sends LoginUserId and AcademicYearID from settings, while
					// the college reset sends the LoginUserId and AcademicYearId extras; neither
					// includes a student id.
					if (!bDept) {
						HashMap<String, String> params = new HashMap<String, String>();

						params.put("BatchID", m_strBatchID);
						params.put("LoginUserId", m_strUserID);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("AttDate", m_strAttDate);
						params.put("SemesterID", m_strSemesterID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearID", m_strAcademicYearID);

						String[] params1 = { "39",
								m_appSettings.getAppSetting("SettingURL")
										+ "ResetBatchAttendance/?",
								params.toString() };
						setupTask(params1);
					} else {

						HashMap<String, String> params = new HashMap<String, String>();

						params.put("LoginUserId", m_strLoginUserId);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("ClassID", m_strClassID);
						params.put("AttDate", m_strAttDate);
						params.put("YearID", m_strYearID);
						params.put("SubjectID", m_strSubjectID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearId", m_strAcademicYearId);

						String[] params1 = {
								"39",
								m_appSettings.getAppSetting("SettingURL")
										+ "ResetClgAttendance/?",
								params.toString() };
						setupTask(params1);
					}

				} else {

					if (!bDept) {
						SaveMarkedAttendance();
					} else {
						SaveRegularMarkedAttendance();
					}

				}

			}
		});

		TextView txtNo = (TextView) dialog.findViewById(R.id.textView2);
		txtNo.setTypeface(m_TypeFace);
		txtNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Request 44 for the departments of a partner and academic year; it starts the view tab's
	 * picker chain.
	 */
	private void GetDeptarmentList(String m_strPartnerID2,
			String m_strAcademicYearID2) {

		m_strAction = "44";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetDepartments/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID2);
		params.put("AcademicYearId", m_strAcademicYearID2);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Class picker for reply 45; a pick looks up the row by the name at the tapped position,
	 * stores its ClassID in the field and requests that class's sections.
	 */
	private void LoadDeptClasses(List<String> lstDeptClasses) {
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptClasses);
		m_autoClass.setAdapter(adapter1);
		m_autoClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapDeptClass = m_lstDeptClassesItems
						.get(m_lstDeptClasses.get(arg2));

				if (m_hshMapDeptClass != null) {
					m_strClassID = m_hshMapDeptClass.get("ClassID");

					GetSectionsFromDept(m_strPartnerID, m_strClassID,
							m_strSemesterID);

				}

			}

		});

		m_autoClass.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoClass.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Request 50; the section id goes out as YearID.
	 */
	protected void GetDeptSubject(String m_strPartnerID, String m_strSectionID) {
		m_strAction = "50";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetCollegeSubjects/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("YearID", m_strSectionID);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

	/**
	 * Request 48 to GetCollegeYears; ClassID is read from the field m_strClassID, so callers set
	 * that field before calling.
	 */
	protected void GetSectionsFromDept(String m_strPartnerID,
			String m_strDeptID, String m_strSemesterID) {
		m_strAction = "48";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetCollegeYears/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassID", m_strClassID);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Request 49: ClassID comes from the field, YearID from the second argument, PartnerID from
	 * the third, and the start date is sent as AttDate.
	 */
	protected void GetDeptPeriods(String m_strPartnerID, String m_strSectionID,
			String m_strPartnerIDs, String m_strAcademicYearID2,
			String m_strSemisterId) {
		m_strAction = "49";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetPeriods/?";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassID", m_strClassID);
		params.put("YearID", m_strSectionID);
		params.put("PartnerID", m_strPartnerIDs);
		params.put("AcademicYearId", m_strAcademicYearID2);
		params.put("SemesterID", m_strSemisterId);
		params.put("AttDate", m_strViewDate);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Department picker: a pick stores DeptID, blanks every later picker so no stale choice
	 * remains, and requests the semesters.
	 */
	private void ViewDepartmentList(List<String> lstDeptTemp) {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptTemp);
		m_autoDept.setAdapter(adapter1);

		m_autoDept.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapDept = m_lstDepartmentItems
						.get(m_lstDepartment.get(arg2));
				if (m_hshMapDept != null) {
					m_strDeptID = m_hshMapDept.get("DeptID");

					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");

					GetSemesterList(m_strPartnerID);

				}
			}

		});

		m_autoDept.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoDept.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Request 45 for the classes of one department.
	 */
	protected void GetClassesFromDept(String m_strPartnerID, String m_strDeptID) {

		m_strAction = "45";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetCollegeClasses/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("DepartmentID", m_strDeptID);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);

	}

	/**
	 * Semester picker: a pick sets the semester id when the row is found, blanks the later pickers
	 * and rebuilds the class picker from the teaching classes in settings rather than from a
	 * server reply.
	 */
	private void LoadDeptSemester(List<String> lstDeptTemp) {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptTemp);
		m_autoSemister.setAdapter(adapter1);

		m_autoSemister.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapSemister = m_lstSemesterItems
						.get(m_lstSemester.get(arg2));
				if (m_hshMapSemister != null) {
					m_strSemesterID = m_hshMapSemister.get("SemisterId");

				}

				m_autoClass.setText("");
				m_autoSection.setText("");
				m_autoSubject.setText("");
				m_autoPeriod.setText("");

				LoadTeachingClasses();
			}

		});

		m_autoSemister.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSemister.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Section picker for reply 48, using the platform's plain list row; a pick stores SectionID
	 * and requests the subjects for that section.
	 */
	private void LoadDeptSection(List<String> lstDeptTemp) {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lstDeptTemp);
		m_autoSection.setAdapter(adapter1);

		m_autoSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapSection = m_lstDeptSectionItems
						.get(m_lstDeptSection.get(arg2));
				if (m_hshMapSection != null) {
					m_strSectionID = m_hshMapSection.get("SectionID");

					GetDeptSubject(m_strPartnerID, m_strSectionID);

				}
			}

		});

		m_autoSection.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Period picker for reply 49; a pick stores the period id and requests the subject-wise
	 * attendance rows.
	 */
	private void LoadDeptPeriods(List<String> lstDeptTemp) {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptTemp);
		m_autoPeriod.setAdapter(adapter1);

		m_autoPeriod.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapPeriod = m_lstDeptPeriodsItems
						.get(m_lstDeptPeriods.get(arg2));
				if (m_hshMapPeriod != null) {
					m_strPeriodID = m_hshMapPeriod.get("PeriodId");
					System.out.println("Period ID" + m_strPeriodID);

					GetSubjectWiseAbsenteesforReport();
				}
			}

		});

		m_autoPeriod.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoPeriod.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Subject picker for reply 50; a pick stores the subject id and requests the periods.
	 */
	private void LoadDeptSubject(List<String> lstDeptTemp) {

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptTemp);
		m_autoSubject.setAdapter(adapter1);

		m_autoSubject.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> m_hshMapSubject = m_lstDeptSubjectItems
						.get(m_lstDeptSubject.get(arg2));
				if (m_hshMapSubject != null) {
					m_strSubjectId = m_hshMapSubject.get("SubjectId");
					// The chosen section id is sent as the YearID of the periods request.
					GetDeptPeriods(m_strClassID, m_strSectionID, m_strPartnerID,
							m_strAcademicYearID, m_strSemesterID);

				}
			}

		});

		m_autoSubject.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSubject.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Request 47 for the semesters of a partner; the reply feeds the semester picker.
	 */
	protected void GetSemesterList(String m_strPartnerID2) {
		m_strAction = "47";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetSemesters/?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID2);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

	/**
	 * Request 51 for the chosen class and section between the start and end dates, both in
	 * M/d/yyyy form.
	 */
	protected void GetSubjectWiseAbsenteesforReport() {

		m_strAction = "51";
		String strURL = m_appSettings.getAppSetting("SettingURL")
				+ "GetSubjectWiseAbsenteesforReport/?";
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("StartDt", m_strViewDate);
		params.put("EndDt", m_strEtDate);
		params.put("ClassId", m_strClassID);
		params.put("SectionID", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("SemesterID", m_strSemesterID);

		String[] params1 = { m_strAction, strURL, params.toString() };
		setupTask(params1);
	}

}
