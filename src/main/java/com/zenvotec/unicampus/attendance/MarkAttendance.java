/*
 * Shows one class section's students for one date so staff can mark absentees, save them, revert
 * absences and bookmark the section. A second view lists every teaching class's attendance totals
 * for a picked date. Every server call is built as a three-string array (tag, service URL,
 * parameter map as text) and started through setupTask. onTaskComplete then branches on the tag of
 * the last task started and fills the shared lists and adapters. Loading runs in a chain: students
 * (tag 29), then, if any arrived, the saved absentees (31), which marks those students before the
 * list is drawn. Saving (32) and reverting (39) each end with a log request (55).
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
 * Acts as its own task listener and list item listener. One instance serves the ClassId, SectionId
 * and DATE taken from its starting Intent, and tapping a summary row starts another instance of
 * this same screen for that row.
 */
public class MarkAttendance extends Activity implements ITaskCompleteListener, AdapterView.OnItemClickListener
{
	/**
	 * Multi-select list of students for marking, bound in ViewStudentList.
	 */
	private ListView lv_attendance;
	/**
	 * Summary list of per-section totals, drawn from m_lstSearchAttendance.
	 */
	ListView lv_AbscentList;
	
	protected int nLayoutId = 1;
	
	Drawable drawable;
	Drawable[] drawables;
	Button m_btnSave;
	
	private View ll_mark, ll_view;
	private LinearLayout ll_class_attendance;
	private RelativeLayout ll_main_layout;
	TableRow m_classRow, m_sectionRow, m_periodRow;
	
	/**
	 * Indexed by a zero-based month, as Calendar.MONTH gives it. The Intent date's one-based month
	 * is shifted down by one before lookup.
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Indexes into the four-element array that getCompoundDrawables returns, in the order left,
	 * top, right, bottom.
	 */
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;

	private AutoCompleteTextView m_autoClass, m_autoSection;
	private TextView tv_selectStudents;
	ImageView img_bookmark;
	private int nYear, nMonth, nDay;
	EditText m_et_date, m_et_Search;

	/**
	 * Filled only by setListData, once for each distinct UserID received.
	 */
	ArrayList<BookMark> m_lstStudItems;
	/**
	 * One entry per student row received, as "RollNo:StudentName:UserID", for example
	 * "7:Name:1001". A repeated UserID is still appended here, though the other student
	 * collections skip it.
	 */
	List<String> m_lstStudents;
	/**
	 * UserIDs tapped absent on this screen and not yet saved. The save button joins them, and a
	 * successful save empties the list.
	 */
	List<String> m_lstSelectedStudents;
	List<String> m_lstSearchStudents;
	/**
	 * Summary rows as nine colon-joined fields: ClassName, SectionName, classid, SectionID, Total,
	 * Absent, Present, Percentage, SelectedDate. m_lstSearchAttendance holds the subset currently
	 * shown.
	 */
	List<String> m_lstAttendance;
	List<String> m_lstSearchAttendance;
	/**
	 * Class names for the class picker, in first-seen order. m_lstClassAllItems maps each name to
	 * its full field map, and the ClassId for the section request is read from that map.
	 */
	List<String> m_lstClassItems;
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	private ArrayList<String> m_lstSectionItems;
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	/**
	 * Keyed by UserID; used while parsing student rows so that a repeated ID adds no second
	 * StudentObject.
	 */
	HashMap<String, HashMap<String, String>> m_lstStudAllItems;
	/**
	 * Scratch map shared across the screen: each parse loop and the class picker overwrite it. The
	 * summary row click only proceeds while it holds entries.
	 */
	HashMap<String, String> m_hshMap = null;

	/**
	 * Set just before the close icon empties the search box, so the next onTextChanged swaps the
	 * icon instead of forcing the close icon.
	 */
	boolean clearFlag = false;
	boolean searchFlag = false;
	/**
	 * True only after a bookmark add or delete reports its exact success text; GoBack turns it
	 * into RESULT_OK.
	 */
	boolean bookmarkFlag = false;
	private String m_strPartnerID;
	String m_strAcademicYearID, m_strUserID;
	/**
	 * m_strTodayDate and m_strViewDate are day/month/year without zero padding, e.g. 5/6/2015.
	 * m_strViewDate follows the picker and drives the summary. m_strDisplayDate comes from the
	 * Intent and is the date that is saved, reverted and queried for absentees.
	 */
	String m_strTodayDate, m_strViewDate, m_strDisplayDate;
	private String m_strIsBookmark, m_strSectionName, m_strClassName;
	Drawable myDrawable1, myDrawable2;
	private KYCTask m_task;

	private AsyncTaskManager mAsyncTaskManager;
	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private Typeface m_TypeFace;
	/**
	 * Bounds for the date picker, parsed from the FromDate and ToDate settings; either one is null
	 * when its setting does not parse.
	 */
	Date m_FromDate, m_ToDate;
	String m_strToDate = "", m_strFromDate = "";
	SimpleDateFormat formatter;
	/**
	 * m_lstMultiStudent is the very list the multi-select adapter shows and filters in place.
	 * m_lstRevertStudent holds the one student whose revert request is pending.
	 */
	MultiListAdapter m_MultiAdapter;
	List<StudentObject> m_lstMultiStudent;
	List<StudentObject> m_lstRevertStudent;
	int nModule = 0;
	StudentListdapter m_stAdapter;
	/**
	 * Becomes true after a save succeeds; StudentListdapter uses it to choose which row layout to
	 * show.
	 */
	boolean attendanceTaken = false;
	/**
	 * m_strRevertUserId is the UserID sent with the current revert request and is emptied when a
	 * revert reply is handled.
	 */
	String m_strRevertUserId, m_strRevertUser, strItem;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark);
		// Loaded before initialize, which applies this typeface to the fixed labels.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		initialize();
		
		// Must exist before convertStringToDate is used below for the FromDate and ToDate
		// settings.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		
		m_appSettings = new AppSettings(MarkAttendance.this);
		m_alert = new AlertClass(MarkAttendance.this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the manager whatever task the previous instance retained.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudItems = new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		
		// The Intent carries the section to show and the date to mark. ViewAttendanceList builds
		// these same extras when it starts a new instance.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			m_strClassID = b.getString("ClassId");
			m_strSectionID = b.getString("SectionId");
			m_strClassName = b.getString("ClassName");
			m_strSectionName = b.getString("SectionName");
			// With a default value, getString returns "" when the key is absent.
			m_strIsBookmark = b.getString("IsBookmark", "");
			nModule = b.getInt("MODULE");
			m_strDisplayDate = b.getString("DATE", "");
			
			m_strAction = b.getString("Action");
			if (m_strAction == null)
				m_strAction = "";
		}
		
		TextView m_tv = (TextView) findViewById(R.id.title);
		// MODULE 6 selects the staff title; any other value, including the default 0, gets the
		// plain title.
		if (nModule == 6)
			m_tv.setText(getString(R.string.attendance_staff));
		else
			m_tv.setText(getString(R.string.attendance));
		
		m_tv.setTypeface(m_TypeFace);
		m_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack();
			}
		});
		
		TextView m_tvDate = (TextView) findViewById(R.id.text_date);
		m_tvDate.setTypeface(m_TypeFace);
		// A date such as 5/6/2015 is shown as "5 Jun 2015". A date without slashes, or with other
		// than three parts, is shown exactly as it came.
		if (m_strDisplayDate.contains("/"))
		{
			String[] strArr = m_strDisplayDate.split("/");
			if (strArr != null && strArr.length == 3)
			{
				String strDate = strArr[0] + " " + months[Integer.parseInt(strArr[1]) - 1] + " " + strArr[2];
				m_tvDate.setText("Date : " + strDate);
			}
			else
				m_tvDate.setText("Date : " + m_strDisplayDate);
		}
		else
			m_tvDate.setText("Date : " + m_strDisplayDate);
		
		// Partner, academic year and user name go with every request. FromDate and ToDate only
		// limit the date picker.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setText(m_strClassName + " - " + m_strSectionName);
		img_bookmark = (ImageView) findViewById(R.id.img_bookmark);

		// Only the exact text "true", in any letter case, shows the filled star.
		if (m_strIsBookmark.equalsIgnoreCase("true"))
			img_bookmark.setBackgroundResource(R.drawable.star_filled);
		else
			img_bookmark.setBackgroundResource(R.drawable.star);
		
		img_bookmark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Add and delete send the same parameters; only the tag and endpoint depend on the
				// current bookmark state. The icon and state change in onTaskComplete once a JSON
				// reply is parsed.
				HashMap<String, String> hshTask = new HashMap<String, String>();
				hshTask.put("ClassId", m_strClassID);
				hshTask.put("SectionId", m_strSectionID);
				hshTask.put("UserId", m_strUserID);
				hshTask.put("PartnerID", m_strPartnerID);
				hshTask.put("type", "a");
				String strServiceURL = "";
				String strTag = "";
				// Tag 40 pairs with the delete branch of onTaskComplete, tag 28 with the add
				// branch.
				if (m_strIsBookmark.equalsIgnoreCase("true"))
				{
					strTag = "40";
					strServiceURL = m_appSettings.getAppSetting("SettingURL") +"DeleteBookMark/?";
				}
				else
				{
					strTag = "28";
					strServiceURL = m_appSettings.getAppSetting("SettingURL") +"AddBookMark/?";
				}
				String[] strTaskInfo = { strTag, strServiceURL, hshTask.toString() };
				
				setupTask(strTaskInfo);
			}
		});
		
		ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		// The mark tab starts highlighted. The view tab switches this screen into summary mode in
		// place, without starting another activity.
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);

		ll_mark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The mark tab leaves the screen the same way as the title and back key do.
				GoBack();
			}
		});

		ll_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Hides the marking layout and shows the summary layout, then requests the totals.
				nLayoutId = 2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				ll_class_attendance.setVisibility(View.VISIBLE);

				// Resets the picker's starting values to today. m_strViewDate itself is left as it
				// was, so the summary uses the last picked date.
				final Calendar c = Calendar.getInstance();
				nYear = c.get(Calendar.YEAR);
				nMonth = c.get(Calendar.MONTH);
				nDay = c.get(Calendar.DAY_OF_MONTH);
				
				if (NetWorkStatus.getNetWorkStatus())
					GetAllClassesAttendance();
				else
					ShowToast(getString(R.string.netwrk_alert));
			}
		});

		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);
		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(), myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(), myDrawable2.getIntrinsicHeight());
		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
		m_et_Search.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The trimmed, lower-cased text drives the filter; an empty string restores the
				// full list.
				String text = m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());
				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[DRAWABLE_RIGHT];

				// After a close-icon tap the icon is swapped once. Any other text change shows the
				// close icon, and afterTextChanged puts the search icon back when the box becomes
				// empty.
				if (clearFlag)
				{
					clearFlag = false;
					if (drawable == myDrawable1)
						m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
					else
						m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
				}
				else
				{
					m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
				}

				// The adapter exists only after the student list has been drawn, so typing before
				// that changes just the icon.
				if (m_MultiAdapter != null)
				{
					m_MultiAdapter.filter(text);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty box always ends with the search icon, whichever branch ran above.
				if (s.toString().length() == 0)
					m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
			}
		});

		m_et_Search.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only the finger-up event is examined; other events return false and reach the
				// field normally.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Counts as a tap on the right icon when the raw X lies within that icon's
					// width of the field's right edge. For example, right 700 and width 48 accept
					// any X from 652 up.
					if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						drawables = m_et_Search.getCompoundDrawables();
						drawable = drawables[DRAWABLE_RIGHT];

						// Only the close icon clears the box; a tap on the search icon is consumed
						// and does nothing.
						if (drawable == myDrawable2)
						{
							clearFlag = true;
							m_et_Search.setText("");
						}

						return true;
					}
				}
				return false;
			}
		});

		final Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMonth = c.get(Calendar.MONTH);
		nDay = c.get(Calendar.DAY_OF_MONTH);

		// On 5 June 2015 this gives 5/6/2015, and the field shows "Today ( 5-Jun-2015 )".
		m_strTodayDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
		m_strViewDate = m_strTodayDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		String strDate = nDay + "-" + months[nMonth] + "-" + nYear;
		m_et_date.setText("Today ( " + strDate + " )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();
		m_et_date.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Opens the picker on every touch event that reaches the field; returning false
				// lets the field handle the touch as well.
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.tv_save);

		m_btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// IDs are joined with "~", so 101 and 102 become "101~102". An empty selection
				// sends nothing and only shows a hint.
				strSelectedIds = "";
				if (m_lstSelectedStudents != null && m_lstSelectedStudents.size() > 0)
				{
					for (String strValue : m_lstSelectedStudents)
					{
						strSelectedIds += strValue + "~";
					}

					if (strSelectedIds.endsWith("~"))
						strSelectedIds = strSelectedIds.substring(0,strSelectedIds.length() - 1);

					System.out.println("SELECTED : " + strSelectedIds);

					if (NetWorkStatus.getNetWorkStatus())
						SaveMarkedAttendance();
					else
						ShowToast(getString(R.string.netwrk_alert));
				}
				else
					ShowToast("Please Select Students to Mark Absent");
			}
		});

		// Loading starts with the student request. Its reply starts the absentee request, and that
		// reply draws the list.
		lv_AbscentList = (ListView) findViewById(R.id.lv_abscentlist);
		if (NetWorkStatus.getNetWorkStatus())
			GetStudentsData();
		else
			ShowToast(getString(R.string.netwrk_alert));
		
		// In Edit mode the hint stays hidden. Otherwise it shows unless the adapter already
		// reports a drawn absent row.
		if (!m_strAction.equalsIgnoreCase("Edit"))
		{
			if (m_MultiAdapter == null || m_MultiAdapter.getAbscentCount() <= 0)
				tv_selectStudents.setVisibility(View.VISIBLE);
			else
				tv_selectStudents.setVisibility(View.GONE);
		}
		else
			tv_selectStudents.setVisibility(View.GONE);
		
		// Fills the class picker from settings, so the summary view can filter by class without a
		// server call.
		LoadTeachingClasses();
	}

	public void LoadTeachingClasses()
	{
		// Both settings are comma lists paired by position, for example "12,15," and "VI,VII,".
		String strTeachingClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strTeachingClassNames = m_appSettings.getAppSetting("TeachingClassNames");

		// A single trailing comma is dropped from each list before splitting.
		if (strTeachingClassIds != null && !strTeachingClassIds.equalsIgnoreCase(""))
			if (strTeachingClassIds.endsWith(","))
				strTeachingClassIds = strTeachingClassIds.substring(0,strTeachingClassIds.length() - 1);

		if (strTeachingClassNames != null && !strTeachingClassNames.equalsIgnoreCase(""))
			if (strTeachingClassNames.endsWith(","))
				strTeachingClassNames = strTeachingClassNames.substring(0,strTeachingClassNames.length() - 1);

		// Both lists must be non-empty; otherwise a toast is shown and the class picker gets no
		// adapter.
		if (strTeachingClassIds != null && !strTeachingClassIds.equalsIgnoreCase("") && strTeachingClassNames != null && !strTeachingClassNames.equalsIgnoreCase(""))
		{
			String[] strClassIdArr = strTeachingClassIds.split(",");
			String[] strClassNameArr = strTeachingClassNames.split(",");

			if (strClassIdArr != null && strClassIdArr.length > 0 && strClassNameArr != null && strClassNameArr.length > 0)
			{
				// Walks the ID array and takes the name at the same index. With the example, VI
				// maps to ClassId 12 and VII to 15. A repeated name keeps its first ID.
				for (int nCount = 0; nCount < strClassIdArr.length; nCount++)
				{
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassIdArr[nCount].trim());
					m_hshMap.put("ClassName", strClassNameArr[nCount].trim());

					if (!m_lstClassItems.contains(strClassNameArr[nCount].trim()))
					{
						m_lstClassItems.add(strClassNameArr[nCount].trim());
						m_lstClassAllItems.put(strClassNameArr[nCount].trim(), m_hshMap);
					}
				}
			}
			
			// Binds the picker only after the list and map are filled.
			spinnerValues();
		}
		else
			m_alert.ShowToast("No Teaching Classes for this Staff");
	}
	
	/**
	 * Applies the typeface to fixed labels and makes the class and section fields tap-only by
	 * setting input type none. It reads m_TypeFace, so onCreate must set that first.
	 */
	public void initialize()
	{
		TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setTypeface(m_TypeFace);

		TextView tv_rollno = (TextView) findViewById(R.id.tv_rollNo);
		tv_rollno.setTypeface(m_TypeFace);

		TextView tv_studentName = (TextView) findViewById(R.id.tv_studentName);
		tv_studentName.setTypeface(m_TypeFace);
		TextView m_save = (TextView) findViewById(R.id.tv_save);
		m_save.setTypeface(m_TypeFace);
		TextView m_getclass = (TextView) findViewById(R.id.tv_selectStudents);
		m_getclass.setTypeface(m_TypeFace);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);
		TextView m_total = (TextView) findViewById(R.id.tv_payment);
		m_total.setTypeface(m_TypeFace);
		TextView m_classes = (TextView) findViewById(R.id.textView1);
		m_classes.setTypeface(m_TypeFace);
		TextView m_date = (TextView) findViewById(R.id.tv_date);
		m_date.setTypeface(m_TypeFace);
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
		TextView tv_sections = (TextView) findViewById(R.id.tv_section);
		tv_sections.setTypeface(m_TypeFace);
		TextView tv_period = (TextView) findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
		TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
		tv_getclass.setTypeface(m_TypeFace);
		
		TextView m_tvSectionTxt = (TextView) findViewById(R.id.tv_getsection);
		m_tvSectionTxt.setText("Section");
		m_tvSectionTxt.setTypeface(m_TypeFace);
		
		TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);
		
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		
		// The menu icon leaves the screen like the title does.
		ImageView m_menu = (ImageView) findViewById(R.id.menu);
		m_menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack();
			}
		});

	}
	
	/**
	 * Back first starts the return navigation, then defers to the default handling and returns its
	 * result. Other keys return false so they get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bHandled = false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			GoBack();
			bHandled = super.onKeyDown(keyCode, event);
		}
		
		return bHandled;
	}

	/**
	 * Returns to AttendanceModule with FLAG_ACTIVITY_CLEAR_TOP, which, when an instance of it is
	 * already in the task, finishes the activities above it, this one included. The result is
	 * RESULT_OK only when a bookmark change succeeded.
	 */
	public void GoBack()
	{
		final Intent i = new Intent(getBaseContext(), AttendanceModule.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (bookmarkFlag)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);

		startActivity(i);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Returns the parsed date, or null on any failure; the exception is printed, not thrown.
	 */
	public Date convertStringToDate(String strDate)
	{
		Date date = null;
		
		try
		{
			// The pattern is "dd MMM yyyy", for example "05 Jun 2015", with English month
			// names. Any failure, including a null string, yields null.
			date = formatter.parse(strDate);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		
		return date;
	}
	
	/**
	 * Request code 1 is the one ViewAttendanceList uses for a child screen. When that child
	 * returns RESULT_OK, this screen also returns RESULT_OK and closes, so a success passes up the
	 * chain of screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			Log.d("RESULT", "CANCELLED");
		}
	}
	
	/**
	 * Identifier passed to showDialog. onCreateDialog builds the picker only for this value and
	 * returns null for any other.
	 */
	static final int DATE_PICKER_ID = 1111;
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DATE_PICKER_ID:
			{
				// Starts at nYear, nMonth and nDay, which hold today or the last picked date.
				DatePickerDialog dpDialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
				// m_FromDate and m_ToDate come from convertStringToDate, which returns null when a
				// setting cannot be parsed; the range is then not limited by them.
				if (m_FromDate != null && m_ToDate != null)
				{
					long nStartTime = m_FromDate.getTime();
					long nEndTime = m_ToDate.getTime();
					
					dpDialog.getDatePicker().setMinDate(nStartTime);
					dpDialog.getDatePicker().setMaxDate(nEndTime);
				}
				// This later call replaces any maximum set above, so the last selectable day is
				// always today, even when ToDate is later. The minimum from FromDate stays.
				Date dateNow = Calendar.getInstance().getTime();
				dpDialog.getDatePicker().setMaxDate(dateNow.getTime());
				
				return dpDialog;
			}
		}
		
		return null;
	}
	
	/**
	 * Stores the pick, rebuilds m_strViewDate the same way m_strTodayDate was built so the two
	 * compare as plain strings, and reloads the summary.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;

			m_strViewDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
			// Picking 5 June 2015 on that same day shows "Today ( 5-Jun-2015 )"; picking 4 June
			// shows just "4-Jun-2015".
			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate))
			{
				String strDate = nDay + "-" + months[nMonth] + "-" + nYear;
				m_et_date.setText("Today ( " + strDate + " )");
			}
			else
				m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);

			if (NetWorkStatus.getNetWorkStatus())
				GetAllClassesAttendance();
			else
				ShowToast(getString(R.string.netwrk_alert));
		}
	};

	/**
	 * Sends the joined IDs from the save button against the Intent's date with tag 32. The reply
	 * clears the selection on success and is then logged.
	 */
	public void SaveMarkedAttendance()
	{
		HashMap<String, String> hshAbscent = new HashMap<String, String>();
		hshAbscent.put("UserId", strSelectedIds);
		hshAbscent.put("Date", m_strDisplayDate);
		hshAbscent.put("PartnerID", m_strPartnerID);
		hshAbscent.put("AcademicYearID", m_strAcademicYearID);
		String[] strTaskInfo = { "32",
				"https://service.example/MobileService.svc/MarkAllAbsentAttendance/?",
				hshAbscent.toString() };
		
		setupTask(strTaskInfo);
	}

	/**
	 * Tag 55 has no JSON branch in onTaskComplete, and its text reply raises no alert, so logging
	 * is silent.
	 */
	public void recordlogbyApp(String strAction)
	{
		HashMap<String, String> hshTask = new HashMap<String, String>();
		hshTask.put("partnerID", m_strPartnerID);
		hshTask.put("academicYearID", m_strAcademicYearID);
		hshTask.put("actionby", m_strUserID);
		hshTask.put("action", strAction);
		hshTask.put("remarks", "Action-" + strAction + "/ActionBy-" + m_strUserID + "/AcademicYearID-" + m_strAcademicYearID + "/PartnerID-" + m_strPartnerID);
		String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "RecordLogByApp/?";
		
		String[] strTaskInfo = { "55", strServiceURL, hshTask.toString() };
		setupTask(strTaskInfo);
	}

	/**
	 * Asks for every section's totals on m_strViewDate; the case 30 branch keeps only the teaching
	 * classes.
	 */
	protected void GetAllClassesAttendance()
	{
		HashMap<String, String> hshParam = new HashMap<String, String>();
		hshParam.put("Date", m_strViewDate);
		hshParam.put("PartnerID", m_strPartnerID);
		hshParam.put("AcademicYearID", m_strAcademicYearID);
		
		String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?";
		
		String[] strTaskInfo = { "30", strServiceURL,
			hshParam.toString() };
		
		setupTask(strTaskInfo);
	}

	// Students Data
	private void GetStudentsData()
	{
		// The tag 29 reply fills the student collections and, when at least one student arrives,
		// requests the saved absentees.
		HashMap<String, String> hshStudData = new HashMap<String, String>();
		hshStudData.put("ClassId", m_strClassID);
		hshStudData.put("SectionId", m_strSectionID);
		hshStudData.put("PartnerID", m_strPartnerID);
		hshStudData.put("AcademicYearID", m_strAcademicYearID);
		
		String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?";
		
		String[] strTaskInfo = { "29", strServiceURL, hshStudData.toString() };
		
		setupTask(strTaskInfo);
	}

	String m_strClassID, m_strSectionID, m_strAction = "";

	/**
	 * The first element is the tag, the second the endpoint, the third the parameter map as text.
	 * onTaskComplete reads the case from m_task rather than from the finished task, so it always
	 * refers to the request started most recently.
	 */
	public void setupTask(String[] strTaskInfo)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strTaskInfo);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	// Load Abscent details

	private void GetAbsentStudList()
	{
		// Without subject extras, this asks for the section's absentees on the Intent date. The
		// tag 31 reply marks them selected before the list is drawn.
		HashMap<String, String> hshAbscentStud = new HashMap<String, String>();
		hshAbscentStud.put("Date", m_strDisplayDate);
		hshAbscentStud.put("PartnerID", m_strPartnerID);
		hshAbscentStud.put("AcademicYearID", m_strAcademicYearID);
		hshAbscentStud.put("ClassId", m_strClassID);
		hshAbscentStud.put("SectionId", m_strSectionID);
		
		String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "GetMarkAbsentStudents/?";
		// A college report row sends its subject and dates instead of a DATE: that subject's
		// absentees over those dates.
		if (getIntent().hasExtra("SubjectsId"))
		{
			hshAbscentStud.put("StartDt", getIntent().getStringExtra("StartDt"));
			hshAbscentStud.put("EndDt", getIntent().getStringExtra("EndDt"));
			hshAbscentStud.put("SubjectID", getIntent().getStringExtra("SubjectsId"));
			strServiceURL = m_appSettings.getAppSetting("SettingURL") + "GetSubjectAbsentees/?";
		}
		
		String[] strTaskInfo = { "31", strServiceURL,
				hshAbscentStud.toString() };
		setupTask(strTaskInfo);
	}

	/**
	 * A cancelled task only shows a toast. Otherwise the reply is normalised, and a valid JSON
	 * object is routed by case. A text reply is handled for 31, 32 and 39, shown as an alert for
	 * other cases, and ignored for 55. An empty reply shows a server alert. Any exception, such as
	 * a missing key, is printed and leaves the screen as it was.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> completedTask)
	{
		if (completedTask.isCancelled())
			ShowToast(getString(R.string.task_cancelled));
		else
		{
			try
			{
				// The case of the most recently started task, not necessarily of completedTask.
				int m_nCase = m_task.m_nCase;
				String strResponse = completedTask.get().toString();
				strResponse = m_appSettings.convertStandardJSONString(strResponse);
				
				if (!(strResponse == null || strResponse.equalsIgnoreCase("")))
				{
					boolean bValidate = m_appSettings.isJSONValid(strResponse);
					if (bValidate)
					{
						JSONObject m_object = new JSONObject(strResponse);
						// Rebuilds the class picker from a Table1 class list. A repeated name
						// keeps one picker entry, but its map is replaced by the later row.
						if (m_nCase == 25)
						{
							if (m_lstClassItems != null)
								m_lstClassItems.clear();
							if (m_lstClassAllItems != null)
								m_lstClassAllItems.clear();
							
							JSONArray Jarray = m_object.getJSONArray("Table1");
							
							for (int i = 0; i < Jarray.length(); i++)
							{
								m_hshMap = new HashMap<String, String>();
								
								JSONObject object = Jarray.getJSONObject(i);
								Iterator<?> keys = object.keys();

								while (keys.hasNext())
								{
									String strItem = keys.next().toString();
									String value = object.getString(strItem);
									m_hshMap.put(strItem, value);
								}
								if (!m_lstClassItems.contains(object.getString("ClassName")))
									m_lstClassItems.add(object.getString("ClassName"));
								
								m_lstClassAllItems.put(object.getString("ClassName"), m_hshMap);
							}
							spinnerValues();
						}
						else if (m_nCase == 26)
						{
							// Rebuilds the section names for the picked class. Unlike classes, a
							// repeated section name is added again.
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							if (m_lstSectionAllItems != null)
								m_lstSectionAllItems.clear();
							
							JSONArray Jarray = m_object.getJSONArray("Table1");
							
							for (int i = 0; i < Jarray.length(); i++)
							{
								m_hshMap = new HashMap<String, String>();
								
								JSONObject object = (JSONObject) Jarray.getJSONObject(i);
								Iterator<?> keys = object.keys();
								
								while (keys.hasNext())
								{
									String strItem = keys.next().toString();
									String value = object.getString(strItem);
									m_hshMap.put(strItem, value);
								}
								
								m_lstSectionItems.add(object.getString("SectionName"));
								m_lstSectionAllItems.put(object.getString("SectionName"), m_hshMap);
							}
							
							spinnerSectionValues();
						}
						else if (m_nCase == 28)
						{
							// Any parsed reply marks the section bookmarked and fills the star;
							// bookmarkFlag is true only for the exact success text.
							Object aJsonClassDetailsList = m_object.getJSONArray("Table1").get(0);
							JSONObject oBJsonSecond = (JSONObject) aJsonClassDetailsList;
							if (oBJsonSecond.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully."))
								bookmarkFlag = true;
							else
								bookmarkFlag = false;
							
							m_strIsBookmark = "true";
							img_bookmark.setBackgroundResource(R.drawable.star_filled);
							m_alert.showAlert("Alert", oBJsonSecond.getString("Status").trim());
						}
						// GET STUDENTS
						else if (m_nCase == 29)
						{
							// Clears the student text list and ID map, then rebuilds them from
							// Table1. StudentObjects are appended to m_lstMultiStudent without
							// clearing it first.
							if (m_lstStudents != null)
								m_lstStudents.clear();
							if (m_lstStudAllItems != null)
								m_lstStudAllItems.clear();
							
							JSONArray Jarray = m_object.getJSONArray("Table1");
							for (int i = 0; i < Jarray.length(); i++)
							{
								m_hshMap = new HashMap<String, String>();
								
								JSONObject object = Jarray.getJSONObject(i);
								Iterator<?> keys = object.keys();
								while (keys.hasNext())
								{
									String strItem = keys.next().toString();
									String value = object.getString(strItem);
									m_hshMap.put(strItem, value);
								}
								// A UserID already seen adds no list row and no StudentObject, but
								// the line below still appends it to m_lstStudents.
								if (!m_lstStudAllItems.containsKey(object.getString("UserID")))
								{
									setListData(object.getString("RollNo"), object.getString("StudentName"));
									m_lstStudAllItems.put(object.getString("UserID"), m_hshMap);
									
									StudentObject objStudent = new StudentObject();
									objStudent.setLowerName(object.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
									objStudent.setName(object.getString("StudentName").toString().trim());
									objStudent.setNumber(object.getString("RollNo").toString().trim());
									objStudent.setId(object.getString("UserID").toString().trim());
									m_lstMultiStudent.add(objStudent);
								}
								
								// Stored as "RollNo:StudentName:UserID", the three fields the
								// revert button splits back out.
								if (m_lstStudents != null)
									m_lstStudents.add(object.getString("RollNo").trim() + ":" + object.getString("StudentName").trim() +":"+ object.getString("UserID").trim());
							}
							
							// With no students the absentee request is skipped, so the student
							// list is never drawn.
							if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
								GetAbsentStudList();
						}
						// GET CLASSWISE ATTENDANCE
						else if (m_nCase == 30)
						{
							// Keeps only rows whose class is in the teaching-class picker. Each
							// kept row goes into both lists, so the summary first shows
							// everything.
							if (m_lstAttendance != null)
								m_lstAttendance.clear();
							if (m_lstSearchAttendance != null)
								m_lstSearchAttendance.clear();
							
							JSONArray jarray = m_object.getJSONArray("Table");
							for (int i = 0; i < jarray.length(); i++)
							{
								JSONObject object = (JSONObject) jarray.getJSONObject(i);
								
								if (m_lstClassItems.contains(object.getString("ClassName")))
								{
									// A row for VI, A, class 12, section 3, total 40, absent 2,
									// present 38, percentage 95, followed by the date, becomes
									// "VI:A:12:3:40:2:38:95:" plus the date.
									m_lstAttendance.add(object.getString("ClassName") + ":" + object.getString("SectionName") + ":" + object.getString("classid") + ":" + object.getString("SectionID") + ":" + object.getString("Total") + ":" + object.getString("Absent") + ":" + object.getString("Present") + ":" + object.getString("Percentage") + ":" + object.getString("SelectedDate"));
									m_lstSearchAttendance.add(object.getString("ClassName") + ":" + object.getString("SectionName") + ":" + object.getString("classid") + ":" + object.getString("SectionID") + ":" + object.getString("Total") + ":" + object.getString("Absent") + ":" + object.getString("Present") + ":" + object.getString("Percentage") + ":" + object.getString("SelectedDate"));
								}
							}
							
							// When no teaching class has a row, the summary stays as it was and
							// only a toast appears.
							if (m_lstAttendance.size() > 0)
								ViewAttendanceList();
							else
								m_alert.ShowToast("No Teaching Classes for this Staff");
							
						}
						// LOAD SELECTED STUDENTS
						else if (m_nCase == 31)
						{
							// Students whose UserID the server lists are marked selected, so they
							// draw as absent. They are not added to m_lstSelectedStudents, which
							// is why their clear button sends a revert to the server instead of
							// only deselecting.
							JSONArray jarray = m_object.getJSONArray("Table");
							for (int i = 0; i < jarray.length(); i++)
							{
								JSONObject object = (JSONObject) jarray.getJSONObject(i);
								String strUserId = object.getString("UserID").trim();
								
								if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
								{
									for (StudentObject objStud : m_lstMultiStudent)
									{
										if (strUserId.equalsIgnoreCase(objStud.getId()))
										{
											objStud.setSelected(true);
										}
									}
								}
							}
							
							if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0)
								ViewStudentList(m_lstStudents);
						}
						// SAVE ABSCENTEE
						else if (m_nCase == 32)
						{
							// Either success text clears the pending selection; any status is then
							// shown and the action is logged.
							Object aJsonClassDetailsList = m_object.getJSONArray("Table1").get(0);
							JSONObject oBJsonSecond = (JSONObject) aJsonClassDetailsList;
							if (oBJsonSecond.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.") || oBJsonSecond.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully."))
							{
								strSelectedIds = "";
								if (m_lstSelectedStudents != null)
									m_lstSelectedStudents.clear();
								
								attendanceTaken = true;
							}
							else
								attendanceTaken = false;
							
							m_alert.showAlert("Alert", oBJsonSecond.getString("Status").trim());
							recordlogbyApp("MarkAttendance");
						}
						// REVERT ABSCENT STUDENT
						else if (m_nCase == 39)
						{
							// On one of the three success texts, the student held in
							// m_lstRevertStudent is deselected and the list redrawn. The alert and
							// log follow whenever Table1 has a row.
							JSONArray jsonArray = m_object.getJSONArray("Table1");
							if (jsonArray != null && jsonArray.length() > 0)
							{
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								if (jsonObject.getString("Status").trim().equalsIgnoreCase("Marked Absent Clear Successfully.") || jsonObject.getString("Status").trim().equalsIgnoreCase("Reverted successfully.") || jsonObject.getString("Status").trim().equalsIgnoreCase("Reverted successfully but SMS could not be sent for past dates"))
								{
									if (m_lstRevertStudent != null)
									{
										m_lstRevertStudent.get(0).setSelected(false);
										m_lstRevertStudent.clear();
									}
									
									m_strRevertUserId = "";
									m_MultiAdapter.notifyDataSetChanged();
								}
								
								m_alert.showAlert("Alert", jsonObject.getString("Status").trim());
								recordlogbyApp("RevertAttendance");
							}
						}
						// DELETE BOOKMARK
						else if (m_nCase == 40)
						{
							// Any parsed reply marks the section not bookmarked; bookmarkFlag is
							// true only for the exact success text.
							Object aJsonClassDetailsList = m_object.getJSONArray("Table1").get(0);
							JSONObject oBJsonSecond = (JSONObject) aJsonClassDetailsList;
							if (oBJsonSecond.getString("Status").trim().equalsIgnoreCase("Book Mark Deleted Successfully."))
								bookmarkFlag = true;
							else
								bookmarkFlag = false;
							
							m_strIsBookmark = "false";
							img_bookmark.setBackgroundResource(R.drawable.star);
							m_alert.showAlert("Alert", oBJsonSecond.getString("Status").trim());
						}
					}
					else
					{
						// LOAD SELECTED STUDENTS
						if (m_nCase == 31)
						{
							// A text reply still draws the list, with no absentee marked.
							if (m_lstStudents != null && m_lstStudents.size() > 0)
								ViewStudentList(m_lstStudents);
						}
						// ABSCENT
						else if (m_nCase == 32)
						{
							// Success here means a reply containing the first text, or exactly the
							// past-date text including its surrounding quote marks.
							if (strResponse.contains("Absent Attendance details Added Successfully.") || strResponse.equalsIgnoreCase("\"Absent details saved successfully but sms could not be sent for past dates\""))
							{
								strSelectedIds = "";
								if (m_lstSelectedStudents != null)
									m_lstSelectedStudents.clear();
								
								attendanceTaken = true;
							}
							else
								attendanceTaken = false;
							
							m_alert.showAlert("Alert", strResponse.trim());
							recordlogbyApp("MarkAttendance");
						}
						// REVERT ABSCENT STUDENT
						else if (m_nCase == 39)
						{
							// A text reply to a revert counts as success: the held student is
							// deselected whatever the text says.
							if (m_lstRevertStudent != null)
							{
								m_lstRevertStudent.get(0).setSelected(false);
								m_lstRevertStudent.clear();
							}
							
							m_strRevertUserId = "";
							m_MultiAdapter.notifyDataSetChanged();
							m_alert.showAlert("Alert", strResponse);
							recordlogbyApp("RevertAttendance");
						}
						else if (m_nCase != 39 && m_nCase != 55)
							m_alert.showAlert("Alert", strResponse);
					}
				}
				else
					m_alert.showAlert("Alert", "Server Problem");

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Binds the class picker to m_lstClassItems. Touching it shows every entry. Picking a class
	 * clears the section, narrows the summary to that class and requests its sections with tag 26.
	 */
	@SuppressWarnings("deprecation")
	public void spinnerValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkAttendance.this, R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_autoClass.showDropDown();
				return false;
			}
		});
		
		m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				String strItem = (String) parent.getItemAtPosition(position);
				strClassname = strItem;
				if (m_autoSection != null)
					m_autoSection.setText("");
				
				LoadAttendanceList(strClassname);
				
				// ClassId is read from the picked name's map; names and maps are always added to
				// their two collections together.
				m_hshMap = (HashMap<String, String>) m_lstClassAllItems.get(strClassname);
				HashMap<String, String> hshTask = new HashMap<String, String>();
				hshTask.put("ClassId", m_hshMap.get("ClassId"));
				hshTask.put("PartnerID", m_strPartnerID);
				String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "LoadSections/?";
				String[] strTaskInfo = { "26", strServiceURL, hshTask.toString() };
				
				setupTask(strTaskInfo);
			}
		});
	}

	/**
	 * Same pattern for sections. A pick narrows the summary to rows starting with
	 * "Class:Section:", using the last picked class.
	 */
	@SuppressWarnings("deprecation")
	public void spinnerSectionValues()
	{
		ArrayAdapter<String> sectionadapter = new ArrayAdapter<String>(MarkAttendance.this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(sectionadapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				m_autoSection.showDropDown();
				return false;
			}
		});
		
		m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				String strItem = (String) parent.getItemAtPosition(position);
				strSectionName = strItem;
				strItem = strClassname + ":" + strSectionName;
				
				LoadAttendanceList(strItem);
			}
		});
	}
	
	String strClassname = "", strSectionName = "";

	/**
	 * Refills m_lstSearchAttendance from m_lstAttendance and redraws. With no match, the summary
	 * list is hidden rather than shown empty.
	 */
	public void LoadAttendanceList(String strItem)
	{
		m_lstSearchAttendance.clear();
		// With the key "VI", "VI:A:..." matches while "VII:A:..." does not, because the colon must
		// follow the name directly.
		for (String value : m_lstAttendance)
		{
			// Matching is by the leading fields of the row. A class name matches every section of
			// that class, and "Class:Section" matches the first two fields.
			if (value.startsWith(strItem + ":"))
				m_lstSearchAttendance.add(value);
		}
		
		if (m_lstSearchAttendance.size() > 0)
			ViewAttendanceList();
		else
			lv_AbscentList.setVisibility(View.GONE);
		
	}
	
	String strSelectedIds = "";

	/**
	 * Replaces the summary adapter each time. A tap opens another MarkAttendance for that row's
	 * section, with request code 1 and the picked view date as DATE, so marking happens for the
	 * date shown in the summary.
	 */
	private void ViewAttendanceList()
	{
		lv_AbscentList.setVisibility(View.VISIBLE);
		lv_AbscentList.setAdapter(new AttendanceAdapter());
		lv_AbscentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{

				String[] strArray = m_lstSearchAttendance.get(position).split(":");

				// The tap does nothing while m_hshMap is null or empty, or when the row does not
				// split into exactly nine fields.
				if (m_hshMap != null && m_hshMap.size() > 0)
				{
					final Intent i = new Intent(MarkAttendance.this, MarkAttendance.class);

					if (strArray.length == 9)
					{
						i.putExtra("SectionId", strArray[3]);
						i.putExtra("ClassId", strArray[2]);
						i.putExtra("ClassName", strArray[0]);
						i.putExtra("SectionName", strArray[1]);
						// The child receives this screen's bookmark state, not one looked up for
						// the tapped section.
						i.putExtra("IsBookmark", m_strIsBookmark);
						i.putExtra("MODULE", nModule);
						i.putExtra("DATE", m_strViewDate);

						startActivityForResult(i, 1);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}

		});

	}
	
	/**
	 * Tag 25 request; its reply rebuilds the class picker from the server's class list.
	 */
	private void GetClasses(String strPartnerId)
	{
		HashMap<String, String> hshClasses = new HashMap<String, String>();
		hshClasses.put("PartnerID", strPartnerId);
		
		String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?";
		
		String[] strTaskInfo = { "25", strServiceURL, hshClasses.toString() };
		
		setupTask(strTaskInfo);
	}
	
	/**
	 * Keeps the roll number and name in a BookMark, using its class-name and section-name setters
	 * for them.
	 */
	private void setListData(String strRollNo, String strStudentName)
	{
		BookMark book = new BookMark();
		book.setClassName(strRollNo);
		book.setSectionName(strStudentName);
		m_lstStudItems.add(book);
	}

	/**
	 * Creates the multi-select adapter over m_lstMultiStudent. A tap toggles the student between
	 * present and absent and keeps m_lstSelectedStudents in step.
	 */
	private void ViewStudentList(List<String> lstStudents)
	{
		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		m_MultiAdapter = new MultiListAdapter(MarkAttendance.this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);
		lv_attendance.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// The position indexes m_lstMultiStudent directly. This lines up with the drawn
				// rows because the adapter filters that same list in place.
				StudentObject objStud = m_lstMultiStudent.get(position);
				String strId = objStud.getId();
				// A student tapped back to present is no longer sent as absent. An ID is added once,
				// and the hint is hidden while any ID is selected.
				if (objStud.isSelected())
				{
					objStud.setSelected(false);
					m_lstSelectedStudents.remove(strId);
				}
				else
				{
					objStud.setSelected(true);
					if (m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(strId))
						m_lstSelectedStudents.add(strId);
				}

				if (m_lstSelectedStudents.size() > 0)
					tv_selectStudents.setVisibility(View.GONE);
				else
					tv_selectStudents.setVisibility(View.VISIBLE);

				m_MultiAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Modal success dialog whose single OK button only closes it.
	 */
	private void SuccessAlert(String strMessage)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(MarkAttendance.this);
		alert.setTitle("Success");
		alert.setIcon(R.drawable.check_ok);
		alert.setMessage(strMessage);
		alert.setCancelable(false);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog altdialog = alert.create();
		altdialog.show();
	}

	/**
	 * Short toast on this screen, used for network and hint messages.
	 */
	public void ShowToast(String strDisp)
	{
		Toast.makeText(MarkAttendance.this, strDisp, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Listener for m_lstStudents rows: paints the tapped row in the absent colour and prints the
	 * item, without changing any selection state.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		m_lstStudents.get(position).split(":");
		view.setBackgroundColor(getResources().getColor(R.color.abscent_color));
		System.out.println(parent.getItemAtPosition(position));
	}

	/**
	 * Replaces messages that look like XML, HTML or a failed host lookup with a generic server
	 * message. The dialog cannot be dismissed by back or an outside tap; OK closes it and finishes
	 * this screen with RESULT_CANCELED.
	 */
	@SuppressWarnings("deprecation")
	public void showResponseAlert(String strTitle, String strMessage)
	{
		if (strMessage.contains("<?xml") || strMessage.contains("<?xml version"))
			strMessage = "Server Problem! try later";
		
		// Any message containing "resolve" or "host" is replaced, not only lookup errors.
		if (strMessage.contains("resolve") || strMessage.contains("host"))
			strMessage = "Server Problem! try later";
		
		if (strMessage.contains("<!DOCTYPE html"))
			strMessage = "Server Problem! try later";
		
		final Dialog dialog = new Dialog(MarkAttendance.this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		
		TextView title = (TextView) dialog.findViewById(R.id.textView3);
		title.setText(strTitle);
		title.setVisibility(View.GONE);
		title.setTypeface(m_TypeFace);

		TextView mesage = (TextView) dialog.findViewById(R.id.textView1);
		mesage.setText(strMessage);
		mesage.setTypeface(m_TypeFace);

		TextView btnOk = (TextView) dialog.findViewById(R.id.textView2);
		btnOk.setText(getResources().getString(R.string.common_ok).toUpperCase());
		btnOk.setTypeface(m_TypeFace);
		btnOk.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			}
		});

		dialog.show();
	}
	
	/**
	 * Draws m_lstSearchAttendance, inflating each row afresh. Fields map as 0 class, 1 section, 4
	 * total, 6 present and 5 absent. A row that does not split into nine parts shows the layout's
	 * defaults.
	 */
	public class AttendanceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_lstSearchAttendance.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the row text.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View view, ViewGroup parent)
		{
			View row = null;
			
			row = getLayoutInflater().inflate(R.layout.abscent_row, null, true);
			TextView tv_Class = (TextView) row.findViewById(R.id.tv_getclass);
			TextView tv_section = (TextView) row.findViewById(R.id.tv_getsection);
			TextView tv_getTotal = (TextView) row.findViewById(R.id.tv_getTotal);
			TextView tv_Present = (TextView) row.findViewById(R.id.tv_getPresent);
			TextView tv_Abscent = (TextView) row.findViewById(R.id.tv_getAbsent);
			
			String[] strArray = m_lstSearchAttendance.get(position).split(":");
			
			if (strArray.length == 9)
			{
				tv_Class.setText(strArray[0]);
				tv_Class.setTypeface(m_TypeFace);
				tv_section.setText(strArray[1]);
				tv_section.setTypeface(m_TypeFace);
				tv_getTotal.setText(strArray[4]);
				tv_getTotal.setTypeface(m_TypeFace);
				tv_Present.setText(strArray[6]);
				tv_Present.setTypeface(m_TypeFace);
				tv_Abscent.setText(strArray[5]);
				tv_Abscent.setTypeface(m_TypeFace);
			}
			
			return row;
		}
	}
	
	/**
	 * Draws "RollNo:Name:UserID" strings. After a successful save, rows whose UserID is in
	 * m_lstSelectedStudents show the second layout with a revert button; all other rows show the
	 * first.
	 */
	public class StudentListdapter extends BaseAdapter
	{
		List<String> lstStudents;
		
		public StudentListdapter(List<String> lstStudents)
		{
			this.lstStudents = lstStudents;
		}
		
		@Override
		public int getCount()
		{
			return lstStudents.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent)
		{
			View row = null;
			
			row = getLayoutInflater().inflate(R.layout.stud_attendance_list, parent, false);
			String[] strArr = lstStudents.get(position).split(":");
			
			LinearLayout ll_first_layout = (LinearLayout) row.findViewById(R.id.ll_first_layout);
			LinearLayout ll_second_layout = (LinearLayout) row.findViewById(R.id.ll_second_layout);
			TextView tv_classname = (TextView) row.findViewById(R.id.tv_classname);
			TextView tv_sectionname = (TextView) row.findViewById(R.id.tv_sectionname);
			TextView m_tv_classname = (TextView) row.findViewById(R.id.tv_classname1);
			TextView m_tv_sectionname = (TextView) row.findViewById(R.id.tv_sectionname1);
			Button btnRevert = (Button) row.findViewById(R.id.button1);
			
			if (strArr.length > 1)
			{
				tv_classname.setText(strArr[0]);
				tv_classname.setTypeface(m_TypeFace);
				tv_sectionname.setText(strArr[1]);
				tv_sectionname.setTypeface(m_TypeFace);
				m_tv_classname.setText(strArr[0]);
				m_tv_classname.setTypeface(m_TypeFace);
				m_tv_sectionname.setText(strArr[1]);
				m_tv_sectionname.setTypeface(m_TypeFace);
				btnRevert.setTypeface(m_TypeFace);
				
				if (attendanceTaken)
				{
					if (m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strArr[2]))
					{
						ll_first_layout.setVisibility(View.GONE);
						ll_second_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						ll_first_layout.setVisibility(View.VISIBLE);
						ll_second_layout.setVisibility(View.GONE);
					}
				}
				else
				{
					ll_first_layout.setVisibility(View.VISIBLE);
					ll_second_layout.setVisibility(View.GONE);
				}
			}
			
			btnRevert.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The revert reads m_lstStudents, not lstStudents, at the row position. It
					// needs exactly three fields and sends the UserID with tag 39.
					m_strRevertUser = m_lstStudents.get(position);
					if (m_strRevertUser != null && m_strRevertUser.contains(":"))
					{
						String[] strArr = m_strRevertUser.split(":");
						if (strArr.length == 3)
						{
							m_strRevertUserId = strArr[2];
							if (NetWorkStatus.getNetWorkStatus())
							{
								HashMap<String, String> hshAbscent = new HashMap<String, String>();
								hshAbscent.put("UserId", m_strRevertUserId);
								hshAbscent.put("Date", m_strDisplayDate);
								hshAbscent.put("PartnerID", m_strPartnerID);
								hshAbscent.put("AcademicYearID", m_strAcademicYearID);
								String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "RevertAttendance/?";
								
								String[] strTaskInfo = { "39", strServiceURL,
										hshAbscent.toString() };
								setupTask(strTaskInfo);
							}
							else
								ShowToast(getString(R.string.netwrk_alert));
							
						}
					}
				}
			});
			
			return row;
		}
	}
	
	/**
	 * Shows StudentObjects with a clear button on absent rows. mainDataList is the caller's list
	 * itself and arraylist a full copy taken at construction. filter empties mainDataList and
	 * refills it from that copy, so while a search is active the caller's list holds only the
	 * matches.
	 */
	public class MultiListAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater inflater;
		List<StudentObject> mainDataList = null;
		ArrayList<StudentObject> arraylist;
		/**
		 * Counts drawings of selected rows, read through getAbscentCount.
		 */
		int nCount = 0;
		
		public MultiListAdapter(Context context, List<StudentObject> Data)
		{
			mContext = context;
			this.mainDataList = Data;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<StudentObject>();
			this.arraylist.addAll(mainDataList);
		}
		
		@Override
		public int getCount()
		{
			return mainDataList.size();
		}
		
		@Override
		public StudentObject getItem(int position)
		{
			return mainDataList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Called once per drawing of a selected row, so the count rises on every redraw and is
		 * never reset.
		 */
		public void setAbscentCount()
		{
			nCount++;
		}
		
		public int getAbscentCount()
		{
			return nCount;
		}
		
		/**
		 * With the text "an", every student whose lower-cased name contains "an" stays. Empty text
		 * brings back all students in their original order.
		 */
		public void filter(String charText)
		{
			charText = charText.toLowerCase(Locale.getDefault());
			mainDataList.clear();
			if (charText.length() == 0)
			{
				mainDataList.addAll(arraylist);
			}
			else
			{
				for (StudentObject wp : arraylist)
				{
					if (wp.getLowerName().toLowerCase(Locale.getDefault()).contains(charText))
					{
						mainDataList.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ViewHolder holder;
			// Reuses a recycled row's holder; only a new row is inflated and has its views looked
			// up.
			if (view == null)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.multi_list_row, null);
				
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.number = (TextView) view.findViewById(R.id.tv_no);
				holder.clear = (Button) view.findViewById(R.id.btn_clear);
				holder.ll_lay = (LinearLayout) view.findViewById(R.id.ll_layout);
				
				view.setTag(holder);
				
				view.setTag(R.id.tv_name, holder.name);
				view.setTag(R.id.tv_no, holder.number);
				view.setTag(R.id.ll_layout, holder.ll_lay);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			
			holder.name.setText(mainDataList.get(position).getName());
			holder.number.setText(mainDataList.get(position).getNumber());
			holder.name.setTypeface(m_TypeFace);
			holder.number.setTypeface(m_TypeFace);
			
			// Selected means absent: absent background and a visible clear button. Otherwise the
			// row shows as present.
			if (mainDataList.get(position).isSelected())
			{
				setAbscentCount();
				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
				holder.clear.setVisibility(View.GONE);
				
			}
			
			// A new listener is attached on each draw so that it captures the current position.
			holder.clear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Looks up the student in m_lstMultiStudent, which is the same list as
					// mainDataList.
					StudentObject objStud = m_lstMultiStudent.get(position);
					if (objStud != null)
						m_strRevertUserId = objStud.getId();
					
					// Students not in m_lstSelectedStudents, such as those the server returned as
					// absent, are reverted on the server, and the held student is deselected when
					// the case 39 reply arrives. Students tapped absent on this screen are only
					// deselected locally.
					if (m_strRevertUserId != null && m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(m_strRevertUserId))
					{
						if (NetWorkStatus.getNetWorkStatus())
						{
							// Holds only this student, so the revert reply deselects the right
							// one.
							if (m_lstRevertStudent != null && m_lstRevertStudent.size() > 0)
							{
								m_lstRevertStudent.clear();
							}
							if (m_lstRevertStudent != null && !m_lstRevertStudent.contains(objStud))
								m_lstRevertStudent.add(objStud);
							
							HashMap<String, String> hshAbscent = new HashMap<String, String>();
							hshAbscent.put("UserId", m_strRevertUserId);
							hshAbscent.put("Date", m_strDisplayDate);
							hshAbscent.put("PartnerID", m_strPartnerID);
							hshAbscent.put("AcademicYearID", m_strAcademicYearID);
							String strServiceURL = m_appSettings.getAppSetting("SettingURL") + "RevertAttendance/?";
							
							String[] strTaskInfo = { "39", strServiceURL, hshAbscent.toString() };
							setupTask(strTaskInfo);
						}
						else
							ShowToast(getString(R.string.netwrk_alert));
					}
					else
					{
						String strId;
						if (mainDataList != null && mainDataList.size() > 0)
						{
							mainDataList.get(position).setSelected(false);
							strId = mainDataList.get(position).getId();
						}
						else
							strId = "";
						
						if (m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strId))
							m_lstSelectedStudents.remove(strId);
						
						// The hint returns once no student is left selected.
						if (m_lstSelectedStudents.size() == 0)
							tv_selectStudents.setVisibility(View.VISIBLE);
						else
							tv_selectStudents.setVisibility(View.GONE);
						
						m_MultiAdapter.notifyDataSetChanged();
					}
				}
			});
			
			return view;
		}
		
	}

	/**
	 * Row views cached on a recycled row through setTag, so getView skips the lookups.
	 */
	static class ViewHolder
	{
		
		protected TextView name;
		protected TextView number;
		protected Button clear;
		protected LinearLayout ll_lay;
	}

	/**
	 * Sorts the given list in place by roll number read as a double, so "9" comes before "12", and
	 * returns the same list. A non-numeric roll number makes the comparator throw
	 * NumberFormatException.
	 */
	protected List<StudentObject> sortListOrderByNo(List<StudentObject> lstStudentArray)
	{
		Collections.sort(lstStudentArray, new Comparator<StudentObject>()
		{
			public int compare(StudentObject item1, StudentObject item2)
			{
				return Double.valueOf(Double.parseDouble(item1.getNumber())).compareTo(Double.valueOf(Double.parseDouble(item2.getNumber())));
			}
		});
		
		return lstStudentArray;
	}
}
