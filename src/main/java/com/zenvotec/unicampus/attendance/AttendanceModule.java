/*
 * Lets a staff member mark students of one class and section absent for a chosen date, and view
 * per-class attendance totals for another chosen date, switching between the two with the mark and
 * view tabs. Each server call goes through setupTask with a numeric case code, and onTaskComplete
 * branches on that code to parse the JSON reply and drive the next step. The mark path runs: pick
 * a class (case 26 loads sections), pick a section (case 29 loads students, then case 31 marks
 * those already absent), tap rows, then save (32), mark all (52) or revert one (39).
 * m_hshCurrentMap carries the chosen class and section ids, m_lstSelectedStudents the new picks,
 * and strHistoricalUserIds the ids already absent on the server.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.WindowManager;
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
import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with AsyncTaskManager as the listener, so every request made through setupTask
 * ends in onTaskComplete on this activity.
 */
public class AttendanceModule extends Activity implements ITaskCompleteListener {
    /**
     * Mark tab; its background turns green when active and gray when the view tab is chosen.
     */
    private LinearLayout ll_mark;
    private LinearLayout ll_view;
    /**
     * Rebuilt on each ViewBookmarkList call and null until the first student list arrives; the
     * search box filters through it only when it exists.
     */
    MultiListAdapter m_MultiAdapter;
    /**
     * Only one of the two date fields is visible at a time, and pickerListener checks that
     * visibility to decide which one to update.
     */
    private EditText m_et_date;
    private EditText m_et_date_view;
    TextView tv_selectStudents;
    /**
     * Mark-mode date parts straight from Calendar, so nMonth is zero-based; date strings add one
     * to it.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the mark-mode picker.
     */
    static final int DATE_PICKER_ID = 1111;
    /**
     * View-mode date parts, kept apart from the mark date so each tab keeps its own day.
     */
    private int nVYear;
    private int nVMonth;
    private int nVDay;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the view-mode picker.
     */
    static final int DATE_PICKER_ID_VIEW = 2222;
    TableRow m_classRow, m_sectionRow, m_periodRow;
    TableRow m_Row, m_Row1;
    /**
     * Set to 1 when the mark tab is chosen and 2 when the view tab is chosen.
     */
    protected int nLayoutId;
    List<String> m_LstUserModules;
    EditText m_et_Search;
    /**
     * Parsed from the FromDate and ToDate settings in onCreate; m_FromDate becomes the earliest
     * day either picker allows.
     */
    Date m_FromDate, m_ToDate;
    AsyncTaskManager mAsyncTaskManager = null;
    AppSettings m_appSettings;
    AlertClass m_alert;
    KYCTask m_task;
    /**
     * The map of the last response row parsed. Case 29 starts a new one.
     */
    HashMap<String, String> m_hshMap = null;
    /**
     * Holds the current mark-mode choice under the keys ClassID, ClassName, SectionID, SectionName
     * and IsBookmark; save, mark-all, refresh and the absent-list request all read ClassID and
     * SectionID from it. It is replaced on each class pick in mark mode and stays null until the
     * first one.
     */
    HashMap<String, String> m_hshCurrentMap = null;
    /**
     * Names of the last section and class picked; pickerListener reloads students only when both
     * are non-empty.
     */
    String strSectionName = "";
    String strClassname = "";
    /**
     * sections_list holds the section ids from the teachingsections setting, and case 26 keeps
     * only sections whose SectionId appears in it.
     */
    List<String> m_lstSectionNames, m_lstClassNames, sections_list;
    /**
     * m_lstAttendance and m_lstSearchAttendance hold colon-joined nine-field summary records;
     * m_lstSelectedStudents holds the ids tapped absent in this session and not yet saved.
     */
    List<String> m_lstBookmark, m_lstAttendance, m_lstSearchAttendance, m_lstStudents, m_lstSelectedStudents;
    /**
     * m_lstMultiStudent is the row list of the mark-mode adapter, which filters it in place;
     * m_lstRevertStudent holds the one student whose revert request is pending.
     */
    List<StudentObject> m_lstMultiStudent, m_lstRevertStudent;
    String m_strPartnerID = "", strBookmarkValues = "", m_strUserName = "", m_strAcademicYearID = "";
    /**
     * Indexed by the zero-based Calendar month, so nMonth 2 shows as Mar.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Class and section maps are keyed by name, bookmarks by "Class - Section", and
     * m_lstStudAllItems by UserID; each value is one response row as key to value.
     */
    HashMap<String, HashMap<String, String>> m_lstSectionItems, m_lstClassItems, m_lstBookmarksItems, m_lstStudAllItems;
    /**
     * Filled by setListData with one entry per distinct student from case 29.
     */
    ArrayList<BookMark> m_lstStudItems;
    /**
     * Dates are built as day/month/year without zero padding, so nDay 5 and nMonth 2 give "5/3/"
     * plus the year; m_strTodayDate is fixed in onCreate and is the only date shown with the
     * "Today" prefix.
     */
    String m_strDate, m_strTodayDate, m_strViewDate;
    int nModule = 0;
    AutoCompleteTextView m_autoClass, m_autoSection;
    DrawerGarment mDrawerGarment;
    ListView lv_attendance, lv_bookmark;
    Button m_btnSave, m_btnMarkAll;
    LinearLayout ll_Abscent;
    Drawable myDrawable1, myDrawable2;
    Drawable drawable;
    Drawable[] drawables;
    /**
     * Raw FromDate and ToDate settings, expected as "dd MMM yyyy" by convertStringToDate.
     */
    String m_strToDate = "", m_strFromDate = "";
    /**
     * Set by a tap on the clear icon and consumed by the next onTextChanged, which then flips the
     * icon instead of always showing the clear one.
     */
    boolean clearFlag = false;
    /**
     * Index of the right drawable in the array returned by getCompoundDrawables, whose order is
     * left, top, right, bottom.
     */
    final int DRAWABLE_RIGHT = 2;
    /**
     * strSelectedIds is built on save as the picked ids joined by "~" with no trailing "~";
     * m_strRevertUserId is the id sent with a revert request.
     */
    String strSelectedIds = "", m_strRevertUserId;
    Typeface m_TypeFace;
    /**
     * Set by the case 32 and 52 replies: true when the status reports a successful save, false
     * otherwise.
     */
    boolean attendanceTaken = false;
    /**
     * Ids already absent on the server for the current date, each followed by "~", such as
     * "11~12~"; case 31 fills it and SaveMarkedAttendance sends it in front of the new picks.
     */
    String strHistoricalUserIds = "";

    /**
     * Called when the activity is first created.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_module);

        // The typeface must exist before initialize runs, because initialize applies it to the
        // static labels.
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

        // Keeps the soft keyboard hidden on entry, since the date, class and section fields act as
        // pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initialize();
        m_appSettings = new AppSettings(this);
        m_alert = new AlertClass(this);
        m_lstSectionNames = new ArrayList<String>();
        m_lstClassNames = new ArrayList<String>();
        m_lstBookmark = new ArrayList<String>();
        m_lstAttendance = new ArrayList<String>();
        m_lstSearchAttendance = new ArrayList<String>();
        m_lstStudents = new ArrayList<String>();
        m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
        m_lstMultiStudent = new ArrayList<StudentObject>();
        m_lstStudItems = new ArrayList<BookMark>();
        m_lstSelectedStudents = new ArrayList<String>();
        m_lstRevertStudent = new ArrayList<StudentObject>();
        m_strToDate = m_appSettings.getAppSetting("ToDate");
        m_strFromDate = m_appSettings.getAppSetting("FromDate");
        // A setting that is missing or not in "dd MMM yyyy" form leaves the date null, and the
        // pickers then get no minimum.
        m_FromDate = convertStringToDate(m_strFromDate);
        m_ToDate = convertStringToDate(m_strToDate);

        m_lstBookmarksItems = new HashMap<String, HashMap<String, String>>();
        m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
        m_lstClassItems = new HashMap<String, HashMap<String, String>>();
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Hands the object retained by the previous activity instance, if any, back to the task
        // manager.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        // Both the mark and view dates start at today.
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
        m_periodRow.setVisibility(View.GONE);
        // The MODULE extra only chooses the title here; module 6 shows the staff attendance title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nModule = extras.getInt("MODULE");
        }
        TextView title = (TextView) this.findViewById(R.id.title);
        if (nModule == 6) {
            title.setText(getString(R.string.attendance_staff));
        } else {
            title.setText(getString(R.string.attendance));
        }
        title.setTypeface(m_TypeFace);
        //-------------------MENU----------------------
        mDrawerGarment = new DrawerGarment(this,
                R.layout.menuslide);
        ListView list1 = (ListView)findViewById(R.id.list1);
        // nModule is overwritten from settings, so the drawer menu below follows the stored module
        // while the title above follows the intent extra.
        nModule = m_appSettings.getModule("MODULE");

        // lst holds menu labels and img their icons; every add to one is paired with an add to the
        // other in the same order, which ImageAndTextAdapter relies on to match them by position.
        List<String> lst = new ArrayList<String>();
        List<Integer> img = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        // Needs m_LstUserModules already created, because getUserModules adds to it without a null
        // check.
        getUserModules();
        if (m_LstUserModules != null) {
            // Module 0 shows the entries the user's module list allows plus account and logout;
            // module 6 shows a staff menu with fixed extra entries; any other value shows events,
            // fee management and logout.
            if (nModule == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    lst.add(getString(R.string.txt_dash_al));
                    img.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    lst.add(getString(R.string.txt_dash_hw));
                    img.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    lst.add(getString(R.string.txt_dash_fd));
                    img.add(R.drawable.fee_ic);
                }
                if (m_LstUserModules.contains("Events")) {
                    lst.add(getString(R.string.txt_dash_ev));
                    img.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    lst.add(getString(R.string.txt_dash_at));
                    img.add(R.drawable.attendance_ic);
                }
                if (m_LstUserModules.contains("Time Table")) {
                    lst.add(getString(R.string.txt_dash_tt));
                    img.add(R.drawable.time_table_ic);
                }
                if (m_LstUserModules.contains("Examination")) {
                    lst.add(getString(R.string.txt_dash_ex));
                    img.add(R.drawable.exams_ic);
                }
                if (m_LstUserModules.contains("Feed Back")) {
                    lst.add(getString(R.string.txt_dash_fb));
                    img.add(R.drawable.feedback_ic);
                }
                lst.add(getString(R.string.txt_dash_ma));
                img.add(R.drawable.my_account_ic);
                lst.add(getString(R.string.txt_dash_lg));
                img.add(R.drawable.logout_ic);
            } else if (nModule == 6) {

                if (m_LstUserModules.contains("Events")) {
                    lst.add(getString(R.string.txt_dash_ev));
                    img.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    lst.add(getString(R.string.txt_dash_sat));
                    img.add(R.drawable.attendance_ic);
                }
                lst.add(getString(R.string.txt_dash_hw));
                img.add(R.drawable.home_work_ic);
                lst.add(getString(R.string.txt_dash_ma));
                img.add(R.drawable.my_account_ic);
                lst.add(getString(R.string.txt_dash_notice));
                img.add(R.drawable.notice_small);
                lst.add(getString(R.string.txt_dash_apply_leave));
                img.add(R.drawable.exit_small);
                lst.add(getString(R.string.txt_dash_lg));
                img.add(R.drawable.logout_ic);
            } else {
                if (m_LstUserModules.contains("Events")) {
                    lst.add(getString(R.string.txt_dash_ev));
                    img.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    lst.add(getString(R.string.txt_dash_fm));
                    img.add(R.drawable.fee_ic);
                }
                lst.add(getString(R.string.txt_dash_lg));
                img.add(R.drawable.logout_ic);
            }
        }
        // Both lists are passed together so each label gets the icon at the same index.
        list1.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, lst,
                img));

        list1.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment,
                1, getString(R.string.txt_dash_sat)));

        // --------------------------ACTION BAR------------------------------
        ViewGroup actionBar = (ViewGroup) findViewById(R.id.tabBar);// top
        ViewGroup actionBarLayout = (ViewGroup) actionBar
                .findViewById(R.id.header);
        ImageView btnHome = (ImageView) actionBarLayout.findViewById(R.id.menu);

        TextView options = (TextView) findViewById(R.id.options);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        options.setTypeface(m_TypeFace);
        title.setTypeface(m_TypeFace);

        ImageView home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home closes the screen with the reverse slide used by the back key.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

        });
        btnHome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });
        m_Row1 = (TableRow) findViewById(R.id.tableRow1);
        m_Row = (TableRow) findViewById(R.id.tableRow0);
        // Row 0 holds the view date and stays hidden until the view tab is chosen.
        m_Row.setVisibility(View.GONE);
        ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
        ll_view = (LinearLayout) findViewById(R.id.ll_view);
        ll_mark.setBackgroundResource(R.color.header_bg);
        ll_view.setBackgroundResource(R.color.gray);
        // Switching to mark mode resets the mark date to today, clears the class and section
        // fields and drops the student rows and pending picks.
        ll_mark.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_selectStudents.setVisibility(View.VISIBLE);
                m_Row.setVisibility(View.GONE);
                m_Row1.setVisibility(View.VISIBLE);
                m_et_date.setVisibility(View.VISIBLE);
                m_et_date_view.setVisibility(View.GONE);

                final Calendar c = Calendar.getInstance();
                nYear = c.get(Calendar.YEAR);
                nMonth = c.get(Calendar.MONTH);
                nDay = c.get(Calendar.DAY_OF_MONTH);
                // This equals m_strTodayDate unless the day has changed since onCreate, in which
                // case the plain date is shown.
                m_strDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
                if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
                    String strCurrdate = nDay + "-" + months[nMonth] + "-" + nYear;
                    m_et_date.setText("Today" + " ( " + strCurrdate + " )");
                } else {
                    m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
                }
                nLayoutId = 1;
                ll_mark.setBackgroundResource(R.color.green);
                ll_view.setBackgroundResource(R.color.gray);
                lv_bookmark.setVisibility(View.VISIBLE);
                lv_attendance.setVisibility(View.GONE);
                ll_Abscent.setVisibility(View.GONE);
                if (m_autoClass != null) {
                    m_autoClass.setText("");
                }
                if (m_autoSection != null) {
                    m_autoSection.setText("");
                }
                m_periodRow.setVisibility(View.GONE);
                // Clears the same list object the current adapter reads, so no old student rows
                // remain for the new choice.
                m_lstMultiStudent.clear();
                m_lstSelectedStudents.clear();

            }

        });
        // Switching to view mode resets the view date to today, shows the summary area and asks
        // for every class's totals for that date (case 30).
        ll_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_selectStudents.setVisibility(View.GONE);
                m_Row.setVisibility(View.VISIBLE);
                m_Row1.setVisibility(View.GONE);
                final Calendar c = Calendar.getInstance();
                nVYear = c.get(Calendar.YEAR);
                nVMonth = c.get(Calendar.MONTH);
                nVDay = c.get(Calendar.DAY_OF_MONTH);
                m_strViewDate = nVDay + "/" + (nVMonth + 1) + "/" + nVYear;
                if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
                    String strCurrdate = nVDay + "-" + months[nVMonth] + "-" + nVYear;
                    m_et_date_view.setText("Today" + " ( " + strCurrdate + " )");
                } else {
                    m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);
                }
                m_et_date.setVisibility(View.GONE);
                m_et_date_view.setVisibility(View.VISIBLE);
                nLayoutId = 2;
                ll_mark.setBackgroundResource(R.color.gray);
                ll_view.setBackgroundResource(R.color.green);
                lv_bookmark.setVisibility(View.GONE);
                lv_attendance.setVisibility(View.VISIBLE);
                ll_Abscent.setVisibility(View.VISIBLE);
                m_classRow.setVisibility(View.VISIBLE);
                m_sectionRow.setVisibility(View.VISIBLE);
                m_periodRow.setVisibility(View.GONE);
                if (m_autoClass != null) {
                    m_autoClass.setText("");
                }
                if (m_autoSection != null) {
                    m_autoSection.setText("");
                }

                // The summary list stays hidden until the case 30 reply fills and shows it.
                lv_attendance.setVisibility(View.GONE);
                if (NetWorkStatus.getNetWorkStatus()) {
                    GetAllClassesAttendance();
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }


            }

        });

        m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
        // TYPE_NULL stops the keyboard, so the class and section fields act only as dropdown
        // pickers.
        m_autoClass.setInputType(InputType.TYPE_NULL);
        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        m_strDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
        // Fixed at startup; later dates are compared with it to decide whether to show the "Today"
        // label.
        m_strTodayDate = m_strDate;
        m_strViewDate = m_strDate;
        Log.d("ViewDate", m_strViewDate);
        m_et_date = (EditText) findViewById(R.id.et_date);
        String strCurrdate = nDay + "-" + months[nMonth] + "-" + nYear;
        m_et_date.setText("Today" + " ( " + strCurrdate + " )");
        m_et_date.setTypeface(m_TypeFace);
        m_et_date.clearFocus();
        // Opens the mark-date picker on touch; returning false lets the field handle the touch as
        // well.
        m_et_date.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                showDialog(DATE_PICKER_ID);
                return false;
            }
        });
        m_et_date_view = (EditText) findViewById(R.id.et_date_view);
        m_et_date_view.setVisibility(View.GONE);
        String strVDate = nDay + "-" + months[nMonth] + "-" + nYear;
        m_et_date_view.setText("Today" + " ( " + strVDate + " )");
        m_et_date_view.setTypeface(m_TypeFace);
        m_et_date_view.clearFocus();
        // Opens the view-date picker on touch.
        m_et_date_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                showDialog(DATE_PICKER_ID_VIEW);
                return false;
            }
        });
        m_et_Search = (EditText) findViewById(R.id.et_search);
        m_et_Search.setTypeface(m_TypeFace);
        myDrawable1 = getResources().getDrawable(R.drawable.search_new);
        myDrawable2 = getResources().getDrawable(R.drawable.close_search);
        myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(), myDrawable1.getIntrinsicHeight());
        myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(), myDrawable2.getIntrinsicHeight());
        m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
        // The right icon toggles between search and close, and each change refilters the student
        // list.
        m_et_Search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() == 0) {
                    m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
                }
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            // Any typed change shows the close icon; the change caused by tapping close flips it
            // instead. Tapping close sets clearFlag and empties the field, so here the close icon
            // becomes the search icon.
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String originalText = m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());
                drawables = m_et_Search.getCompoundDrawables();
                drawable = drawables[DRAWABLE_RIGHT];
                if (clearFlag) {
                    clearFlag = false;
                    if (drawable == myDrawable1) {
                        m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
                    } else {
                        m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
                    }
                } else {
                    m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
                }
                if (m_MultiAdapter != null) {
                    // The filter runs on the trimmed, lower-cased text, so trailing spaces do not
                    // affect the match.
                    m_MultiAdapter.filter(originalText);
                }
            }
        });
        // On finger up, a touch whose raw x falls within the right icon's width of the field's
        // right edge counts as an icon tap and is consumed; only the close icon clears the text.
        m_et_Search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
        lv_bookmark = (ListView) findViewById(R.id.lv_bookmark);
        lv_bookmark.setVisibility(View.VISIBLE);

        lv_attendance = (ListView) findViewById(R.id.lv_abscentlist);
        lv_attendance.setVisibility(View.GONE);
        ll_Abscent = (LinearLayout) findViewById(R.id.ll_abscent);
        ll_Abscent.setVisibility(View.GONE);
        tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
        if (NetWorkStatus.getNetWorkStatus()) {
            // Loads the bookmarks at startup (case 27).
            GetBookMarks(m_strPartnerID, m_strUserName, "a");
        } else {
            ShowToast(getString(R.string.netwrk_alert));
        }
        // Entries are split on commas and not trimmed, so they must match the server's SectionId
        // strings exactly.
        sections_list = new ArrayList<String>(Arrays.asList(m_appSettings.getAppSetting("teachingsections").split(",")));
        Log.d("Sections_List", String.valueOf(sections_list));
        // Fills the class picker from settings without a server call.
        LoadTeachingClasses();


    }

    /**
     * Module names are stored under "<username>_MODULES" and split on ':', so "Alerts:Events"
     * gives Alerts and Events, each trimmed. A value with no ':' is added whole and untrimmed, and
     * a null or empty value leaves the list empty.
     */
    public void getUserModules() {
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        String modules = "";
        modules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (modules != null && !modules.equalsIgnoreCase("")) {
            if (modules.contains(":")) {
                String[] strModules = modules.trim().split(":");
                if (strModules != null && strModules.length > 0) {
                    for (String strModule : strModules) {
                        m_LstUserModules.add(strModule.trim());
                    }
                }
            } else {
                m_LstUserModules.add(modules);
            }
        }

    }

    /**
     * Applies the typeface to the static labels of the layout and relabels tv_getclass as
     * "Section".
     */
    public void initialize() {
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTypeface(m_TypeFace);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setTypeface(m_TypeFace);
        TextView tv_vdate = (TextView) findViewById(R.id.tv_view_date);
        tv_vdate.setTypeface(m_TypeFace);
        TextView tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class.setTypeface(m_TypeFace);
        TextView tv_section = (TextView) findViewById(R.id.tv_section);
        tv_section.setTypeface(m_TypeFace);
        TextView tv_period = (TextView) findViewById(R.id.tv_period);
        tv_period.setTypeface(m_TypeFace);
        TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
        tv_mark.setTypeface(m_TypeFace);
        TextView tv_view = (TextView) findViewById(R.id.tv_view);
        tv_view.setTypeface(m_TypeFace);
        TextView tv_getClass = (TextView) findViewById(R.id.tv_getclass);
        tv_getClass.setText("Section");
        tv_getClass.setTypeface(m_TypeFace);
        TextView tv_getSection = (TextView) findViewById(R.id.tv_getsection);
        tv_getSection.setTypeface(m_TypeFace);
        TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
        tv_getTotal.setTypeface(m_TypeFace);
        TextView tv_getPresent = (TextView) findViewById(R.id.tv_getPresent);
        tv_getPresent.setTypeface(m_TypeFace);
        TextView tv_getAbsent = (TextView) findViewById(R.id.tv_getAbsent);
        tv_getAbsent.setTypeface(m_TypeFace);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the summary list's startActivityForResult; on RESULT_OK the
        // screen goes back to the bookmark list with the mark tab styling and reloads bookmarks.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (m_autoClass != null) {
                m_autoClass.setText("");
            }
            if (m_autoSection != null) {
                m_autoSection.setText("");
            }
            if (lv_bookmark != null) {
                lv_bookmark.setVisibility(View.VISIBLE);
            }
            if (lv_attendance != null) {
                lv_attendance.setVisibility(View.GONE);
            }
            if (ll_Abscent != null) {
                ll_Abscent.setVisibility(View.GONE);
            }
            if (ll_mark != null) {
                ll_mark.setBackgroundResource(R.color.header_bg);
            }
            if (ll_view != null) {
                ll_view.setBackgroundResource(R.color.gray);
            }
            // A NetWorkStatus is built for this activity before its static status is read.
            new NetWorkStatus(AttendanceModule.this);
            if (NetWorkStatus.getNetWorkStatus()) {
                GetBookMarks(m_strPartnerID, m_strUserName, "a");
            } else {
                ShowToast(getString(R.string.netwrk_alert));
            }
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("RESULT", "CANCELLED");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the reverse slide; every other key returns false, so it is
        // not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return super.onKeyDown(keyCode, event);
        }
        return false;

    }

    /**
     * Activity calls this once per id and then reuses the dialog, so each picker opens first at
     * the date held when it was built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog;
        switch (id) {
            // The mark picker starts at the mark date and reports to pickerListener; the view
            // picker uses the view date and pickerViewListener.
            case DATE_PICKER_ID:
                dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
                break;

            case DATE_PICKER_ID_VIEW:
                dialog = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
                break;

            default:
                dialog = null;
                break;
        }
        // both pickers are limited to the range from the academic start date up to today
        if (m_FromDate != null) {
            dialog.getDatePicker().setMinDate(m_FromDate.getTime());
        }
        Date curDate = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        long maxDate = curDate.getTime();
        // No day after the current moment can be picked.
        dialog.getDatePicker().setMaxDate(maxDate);
        return dialog;
    }

    /**
     * Parses the day as "dd MMM yyyy" in English and takes the millisecond gap divided by one day,
     * truncated toward zero. The result is true when that is zero or less, so a day twelve hours
     * ahead still counts, and false when parsing fails.
     */
    public boolean diffDays(String strSelDate, Date curDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        boolean bValid = false;
        long diffDays = 0;
        try {
            Date selDate = sdf.parse(strSelDate);
            diffDays = (selDate.getTime() - curDate.getTime()) / (1000 * 60 * 60 * 24);

        } catch (Exception e) {
            return false;
        }
        if (diffDays <= 0) {
            bValid = true;
        } else {
            bValid = false;
        }
        return bValid;
    }

    /**
     * Parsed with "dd MMM yyyy" in English, as in diffDays. Returns null on a parse failure or
     * null input.
     */
    public Date convertStringToDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(strDate);
        } catch (Exception e) {
            System.out.println(e);
        }
        return convertedDate;
    }

    /**
     * The TeachingClassIds and TeachingClassNames settings are parallel comma lists paired by
     * index; one trailing comma is stripped from each, so "4,7," and "X,Y," give 4 with X and 7
     * with Y. A repeated name keeps its first id.
     */
    public void LoadTeachingClasses() {
        String strTClassIds = m_appSettings.getAppSetting("TeachingClassIds");
        String strTClassNames = m_appSettings.getAppSetting("TeachingClassNames");
        if (strTClassIds != null && !strTClassIds.equalsIgnoreCase("") && strTClassIds.endsWith(",")) {
            strTClassIds = strTClassIds.substring(0, strTClassIds.length() - 1);
        }
        if (strTClassNames != null && !strTClassNames.equalsIgnoreCase("") && strTClassNames.endsWith(",")) {
            strTClassNames = strTClassNames.substring(0, strTClassNames.length() - 1);
        }

        if (strTClassIds != null && !strTClassIds.equalsIgnoreCase("") && strTClassNames != null && !strTClassNames.equalsIgnoreCase("")) {
            String[] strClassIds = strTClassIds.split(",");
            String[] strClassNames = strTClassNames.split(",");
            if (strClassIds != null && strClassIds.length > 0 && strClassNames != null && strClassNames.length > 0) {
                for (int i = 0; i < strClassIds.length; i++) {

                    m_hshMap = new HashMap<String, String>();
                    // The key "ClassId" here is the one spinnerValues reads when a class is
                    // picked.
                    m_hshMap.put("ClassId", strClassIds[i].trim());
                    m_hshMap.put("ClassName", strClassNames[i].trim());
                    if (!m_lstClassNames.contains(strClassNames[i].trim())) {
                        m_lstClassNames.add(strClassNames[i].trim());
                        m_lstClassItems.put(strClassNames[i].trim(), m_hshMap);
                    }
                }
            }
            // The class picker is bound only when both lists are present; otherwise a toast says
            // there are no teaching classes.
            spinnerValues();
        } else {
            m_alert.ShowToast("No Teaching Classes for this Staff");
        }
    }

    /**
     * Stores the picked day as the mark date, updates whichever date field is visible, and reloads
     * the student list for the new day.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            nYear = selectedYear;
            nMonth = selectedMonth;
            nDay = selectedDay;
            EditText editText = null;
            if (m_et_date.getVisibility() == View.VISIBLE) {
                editText = m_et_date;
                // In mark mode the student rows are dropped, since they belong to the old day.
                m_lstMultiStudent.clear();
            } else {
                editText = m_et_date_view;
            }

            m_strDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
            Log.d("m_strDate", m_strDate);
            if (m_strDate.equalsIgnoreCase(m_strTodayDate)) {
                String strCurrdate = nDay + "-" + months[nMonth] + "-" + nYear;
                editText.setText("Today" + " ( " + strCurrdate + " )");
            } else {
                editText.setText(nDay + "-" + months[nMonth] + "-" + nYear);
            }
            if (NetWorkStatus.getNetWorkStatus()) {
                // A reload needs a class and section already chosen; reFreshListView then loads
                // students (case 29) and that reply asks for the absent list on the new m_strDate.
                if (!strClassname.isEmpty() && !strSectionName.isEmpty() && m_hshCurrentMap != null) {
                    reFreshListView();
                }
            } else {
                ShowToast(getString(R.string.netwrk_alert));
            }

        }
    };
    /**
     * Stores the picked day as the view date, relabels the view field and asks for every class's
     * totals on that day (case 30).
     */
    private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            nVYear = selectedYear;
            nVMonth = selectedMonth;
            nVDay = selectedDay;
            m_strViewDate = nVDay + "/" + (nVMonth + 1) + "/" + nVYear;
            if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
                String strCurrdate = nVDay + "-" + months[nVMonth] + "-" + nVYear;
                m_et_date_view.setText("Today" + " ( " + strCurrdate + " )");
            } else {
                m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);
            }
            if (NetWorkStatus.getNetWorkStatus()) {
                GetAllClassesAttendance();
            } else {
                ShowToast(getString(R.string.netwrk_alert));
            }
        }
    };

    /**
     * Requests the class list (case 25), whose reply replaces the class names and maps and rebinds
     * the class picker.
     */
    private void GetClasses(String strPartnerID) {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("PartnerID", strPartnerID);
        String url = m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?";
        setupTask(new String[]{"25", url, payload.toString()});

    }

    /**
     * args holds the case code, the URL and the payload as HashMap.toString(), such as
     * "{PartnerID=5}". A new KYCTask is kept in m_task, and onTaskComplete reads the case from
     * m_task, so the case seen is the one of the request set up last.
     */
    public void setupTask(String[] args) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), args);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * The roll number goes into the class-name slot and the student name into the section-name
     * slot of a BookMark.
     */
    private void setListData(String strRollNo, String strStudentName) {

        BookMark myListData;

        myListData = new BookMark();
        myListData.setClassName(strRollNo);
        myListData.setSectionName(strStudentName);
        m_lstStudItems.add(myListData);
    }

    /**
     * Routes every finished request by its case code. Empty results raise a "Server Problem"
     * alert, JSON replies are parsed by case, and non-JSON text is shown as an alert except for
     * cases 31 and 27. Any exception while parsing is caught and printed, so a missing key leaves
     * the screen as it was.
     */
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            ShowToast(getString(R.string.task_cancelled));
        } else {
            try {

                int nCase = m_task.m_nCase;
                String result = task.get().toString();
                // The reply is normalised by AppSettings before the empty and JSON checks.
                result = m_appSettings.convertStandardJSONString(result);

                if (result == null || result.equalsIgnoreCase("")) {
                    String title = "Alert";
                    String message = "Server Problem";
                    m_alert.showAlert(title, message);
                } else {
                    boolean IsJSON = m_appSettings.isJSONValid(result);
                    JSONObject jsonResponse;

                    if (IsJSON) {
                        jsonResponse = new JSONObject(result);
                        // Every JSON reply, whatever its case, empties strHistoricalUserIds; only
                        // case 31 fills it again.
                        strHistoricalUserIds = "";
                        // Case 25 replaces the class lists from Table1; a repeated ClassName keeps
                        // its first row.
                        if (nCase == 25) {
                            if (m_lstClassNames != null) {
                                m_lstClassNames.clear();
                            }
                            if (m_lstClassItems != null) {
                                m_lstClassItems.clear();
                            }

                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject t1 = jsonArray.getJSONObject(i);

                                Iterator<String> it = t1.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = t1.getString(key);

                                    m_hshMap.put(key, value);

                                }

                                if (!m_lstClassNames.contains(t1.getString("ClassName"))) {
                                    m_lstClassNames.add(t1.getString("ClassName"));
                                    m_lstClassItems.put(t1.getString("ClassName"), m_hshMap);
                                }

                            }
                            spinnerValues();
                        } else if (nCase == 26) {
                            if (m_lstSectionNames != null) {
                                m_lstSectionNames.clear();
                            }
                            if (m_lstSectionItems != null) {
                                m_lstSectionItems.clear();
                            }
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject t1 = jsonArray.getJSONObject(i);

                                Iterator<String> it = t1.keys();
                                Log.d("spamTest3", String.valueOf(it));
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = t1.getString(key);

                                    m_hshMap.put(key, value);

                                }
                                Log.d("spamTest4", String.valueOf(m_hshMap));
                                if (!m_lstSectionNames.contains(t1.getString("SectionName"))) {
                                    // The raw value from get is compared, so it matches only when
                                    // SectionId arrives as a string equal to an entry of
                                    // sections_list.
                                    if (sections_list.contains(t1.get("SectionId"))) {
                                        m_lstSectionNames.add(t1.getString("SectionName"));
                                        m_lstSectionItems.put(t1.getString("SectionName"), m_hshMap);
                                    }
                                }
                            }
                            spinnerSectionValues();
                        } else if (nCase == 27) {
                            if (m_lstBookmark != null) {
                                m_lstBookmark.clear();
                            }

                            if (m_lstBookmarksItems != null) {
                                m_lstBookmarksItems.clear();
                            }
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject t1 = jsonArray.getJSONObject(i);

                                Iterator<String> it = t1.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = t1.getString(key);

                                    m_hshMap.put(key, value);

                                }
                                m_hshMap.put("IsBookmark", "true");
                                if (!m_lstBookmarksItems.containsKey(t1.getString("ClassName") + " - " + t1.getString("SectionName"))) {
                                    m_lstBookmark.add(t1.getString("ClassName") + " - " + t1.getString("SectionName"));
                                    m_lstBookmarksItems.put(t1.getString("ClassName") + " - " + t1.getString("SectionName"), m_hshMap);
                                }
                            }
                            if (m_lstBookmark != null && m_lstBookmark.size() > 0) {
                                // Runs only when at least one bookmark arrived; it rebuilds the
                                // student adapter over m_lstMultiStudent.
                                ViewBookmarkList(m_lstBookmark);
                            }

                        } else if (nCase == 30) {
                            if (m_lstAttendance != null) {
                                m_lstAttendance.clear();
                            }
                            if (m_lstSearchAttendance != null) {
                                m_lstSearchAttendance.clear();
                            }
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject t1 = jsonArray.getJSONObject(i);
                                if (m_lstClassNames.contains(t1.getString("ClassName"))) {
                                    // Nine fields joined by ':': class name, section name, class
                                    // id, section id, Total, Absent, Present, Percentage,
                                    // SelectedDate. A name containing ':' gives more than nine
                                    // fields, so its row shows blank and cannot be opened.
                                    m_lstAttendance.add(t1.getString("ClassName") + ":" + t1.getString("SectionName") + ":" + t1.getString("classid") + ":" + t1.getString("SectionID") + ":" + t1.getString("Total") + ":" + t1.getString("Absent") + ":" + t1.getString("Present") + ":" + t1.getString("Percentage") + ":" + t1.getString("SelectedDate"));
                                    m_lstSearchAttendance.add(t1.getString("ClassName") + ":" + t1.getString("SectionName") + ":" + t1.getString("classid") + ":" + t1.getString("SectionID") + ":" + t1.getString("Total") + ":" + t1.getString("Absent") + ":" + t1.getString("Present") + ":" + t1.getString("Percentage") + ":" + t1.getString("SelectedDate"));
                                }
                            }
                            // With no matching row, the toast is shown and the old list is not
                            // redrawn.
                            if (m_lstAttendance.size() > 0) {
                                ViewAttendanceList();
                            } else {
                                m_alert.ShowToast("No Teaching Classes for this Staff");
                            }


                        } else if (nCase == 29) {
                            // Every student collection is rebuilt from scratch for the current
                            // class, section and date. Case 31 is then requested to mark who is
                            // already absent on m_strDate.
                            if (m_lstStudAllItems != null) {
                                m_lstStudAllItems.clear();
                            }
                            // A new map: the last one is still held as a section's (or class's)
                            // row, which a later pick of it reads.
                            m_hshMap = new HashMap<String, String>();

                            if (m_lstStudents != null) {
                                m_lstStudents.clear();
                            }
                            if (m_lstMultiStudent != null) {
                                m_lstMultiStudent.clear();
                            }
                            // Picks made for the previous class, section or date are dropped.
                            m_lstSelectedStudents.clear();

                            if (m_lstStudItems != null) {
                                m_lstStudItems.clear();
                            }
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                m_hshMap = new HashMap<String, String>();
                                JSONObject t1 = jsonArray.getJSONObject(i);

                                Iterator<String> it = t1.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = t1.getString(key);

                                    m_hshMap.put(key, value);

                                }
                                // Only the first row per key is kept. The detail map is stored
                                // under the student's id.
                                if (!m_lstStudAllItems.containsKey(t1.getString("UserID"))) {
                                    setListData(t1.getString("RollNo"), t1.getString("StudentName"));
                                    m_lstStudAllItems.put(t1.getString("UserID"), m_hshMap);

                                    StudentObject objKsr = new StudentObject();
                                    objKsr.setLowerName(t1.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
                                    objKsr.setName(t1.getString("StudentName").toString().trim());
                                    objKsr.setNumber(t1.getString("RollNo").toString().trim());
                                    objKsr.setId(t1.getString("UserID").toString().trim());
                                    m_lstMultiStudent.add(objKsr);
                                }
                                if (m_lstStudents != null) {
                                    // Every row is kept here as "roll:name:id", repeats included,
                                    // unlike the id-keyed collections above.
                                    m_lstStudents.add(t1.getString("RollNo").trim() + ":" + t1.getString("StudentName").trim() + ":" + t1.getString("UserID").trim());
                                }
                            }
                            // Shows the new roster with everyone present, then asks for the absent
                            // ids (case 31) when at least one student came back.
                            ViewBookmarkList(m_lstStudents);
                            if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
                                GetAbsentStudList();
                            }
                        } else if (nCase == 31) {
                            strHistoricalUserIds = "";
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject t1 = jsonArray.getJSONObject(i);
                                String strUserId = t1.getString("UserID").trim();
                                if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
                                    for (StudentObject studObj : m_lstMultiStudent) {
                                        if (strUserId.equalsIgnoreCase(studObj.getId())) {
                                            studObj.setSelected(true);
                                            strHistoricalUserIds = strHistoricalUserIds + strUserId + "~";
                                        }
                                    }
                                }
                            }
                            if (strHistoricalUserIds.endsWith("~")) {
                                System.out.println("SELECTED_HistoricalId:-" + strHistoricalUserIds);
                            }
                            if (m_lstMultiStudent != null && m_lstMultiStudent.size() > 0) {
                                ViewBookmarkList(m_lstStudents);
                            }
                        } else if (nCase == 32) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            JSONObject t1 = jsonArray.getJSONObject(0);
                            if (t1.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.") || t1.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully.")) {
                                strSelectedIds = "";
                                if (m_lstSelectedStudents != null) {
                                    m_lstSelectedStudents.clear();
                                }
                                attendanceTaken = true;
                            } else {
                                attendanceTaken = false;
                            }

                            // The status is always shown, then a log request (case 55), a student
                            // reload (case 29) and an absent-list request (case 31) are set up one
                            // after another.
                            m_alert.showAlert("Alert", t1.getString("Status").trim());
                            recordlogbyApp("MarkAttendance");
                            reFreshListView();
                            GetAbsentStudList();

                        } else if (nCase == 52) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            JSONObject t1 = jsonArray.getJSONObject(0);
                            if (t1.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.") || t1.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully.")) {
                                strSelectedIds = "";
                                if (m_lstStudents != null) {
                                    m_lstStudents.clear();
                                }
                                if (m_lstStudAllItems != null) {
                                    m_lstStudAllItems.clear();
                                }

                                if (m_lstSelectedStudents != null) {
                                    m_lstSelectedStudents.clear();
                                }
                                attendanceTaken = true;
                            } else {
                                attendanceTaken = false;
                            }
                            // A recognised success shows a fixed message; any other status is
                            // shown as sent.
                            m_alert.showAlert("Alert", attendanceTaken ? "Saved Successfully" : t1.getString("Status").trim());
                            recordlogbyApp("MarkAttendance");
                            reFreshListView();
                        } else if (nCase == 39) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("Table1");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject t1 = jsonArray.getJSONObject(0);
                                if (t1.getString("Status").trim().equalsIgnoreCase("Marked Absent Clear Successfully.") ||
                                        t1.getString("Status").trim().equalsIgnoreCase("Reverted successfully.") ||
                                        t1.getString("Status").trim().equalsIgnoreCase("Reverted successfully but SMS could not be sent for past dates")) {
                                    if (m_lstRevertStudent != null) {
                                        // Reads entry 0, which the clear button placed there
                                        // before sending the request.
                                        m_lstRevertStudent.get(0).setSelected(false);
                                        m_lstRevertStudent.clear();
                                    }
                                    m_strRevertUserId = "";
                                    m_MultiAdapter.notifyDataSetChanged();
                                }
                                m_alert.showAlert("Alert", t1.getString("Status").trim());
                            }
                            recordlogbyApp("RevertAttendance");
                            // The absent list is reloaded whatever the status, so marks follow the
                            // server's current state.
                            GetAbsentStudList();
                        }
                    } else {
                        // Non-JSON replies: case 31 is silent, case 27 prompts for a class and
                        // section, case 39 unmarks the pending student, shows the text and reloads
                        // as on success, and any other case shows the raw text.
                        if (nCase != 31) {
                            if (nCase == 27) {
                                m_alert.ShowToast("Please Select Class and Section to mark Attendance");
                            } else if (nCase == 39) {
                                if (m_lstRevertStudent != null) {
                                    m_lstRevertStudent.get(0).setSelected(false);
                                    m_lstRevertStudent.clear();
                                }
                                m_strRevertUserId = "";
                                m_MultiAdapter.notifyDataSetChanged();
                                m_alert.showAlert("Alert", result);
                                recordlogbyApp("RevertAttendance");
                                GetAbsentStudList();
                            } else {
                                m_alert.showAlert("Alert", result);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Puts a new adapter over m_lstMultiStudent and wires row taps, save and mark-all; every call
     * replaces the adapter, whose copy of the roster for search is taken at that moment.
     */
    private void ViewBookmarkList(final List<String> m_lstBookmark2) {
        m_MultiAdapter = new MultiListAdapter(this, m_lstMultiStudent);
        lv_bookmark.setAdapter(m_MultiAdapter);

        lv_bookmark.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos,
                                    long arg3) {
                // The adapter filters m_lstMultiStudent in place, so pos indexes the rows
                // currently shown, even during a search.
                StudentObject objKsr = m_lstMultiStudent.get(pos);
                String strId = objKsr.getId();
                if (objKsr.isSelected()) {
                    objKsr.setSelected(false);
                    // Tapped back to present: no longer sent as absent, neither as a new pick nor
                    // as one already absent on the server.
                    m_lstSelectedStudents.remove(strId);
                    // With "11~12~" and strId 12, the string becomes "~11~12~", then "~11~", and
                    // dropping the leading '~' gives "11~".
                    strHistoricalUserIds = ("~" + strHistoricalUserIds).replace("~" + strId + "~", "~").substring(1);
                } else {
                    objKsr.setSelected(true);
                    if (m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(strId)) {
                        m_lstSelectedStudents.add(strId);
                    }
                }


                // The hint to select students shows only while no new picks are pending.
                if (m_lstSelectedStudents.size() > 0) {
                    tv_selectStudents.setVisibility(View.GONE);
                } else {
                    tv_selectStudents.setVisibility(View.VISIBLE);
                }
                m_MultiAdapter.notifyDataSetChanged();
            }
        });

        m_btnSave = (Button) findViewById(R.id.tv_save);
        m_btnMarkAll = (Button) findViewById(R.id.tv_saveAll);
        // Save joins the new picks with "~" and drops the trailing one, so picks 21 and 22 give
        // "21~22"; with no new pick it only shows a toast, even if server marks were tapped off.
        m_btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                strSelectedIds = "";
                if (m_lstSelectedStudents != null && m_lstSelectedStudents.size() > 0) {
                    for (String strUserId : m_lstSelectedStudents) {
                        strSelectedIds = strSelectedIds + strUserId + "~";
                    }
                    if (strSelectedIds.endsWith("~")) {
                        strSelectedIds = strSelectedIds.substring(0, strSelectedIds.length() - 1);
                    }
                    System.out.println("SELECTED_CurrentID:-" + strSelectedIds);
                    if (NetWorkStatus.getNetWorkStatus()) {
                        SaveMarkedAttendance();
                    } else {
                        ShowToast(getString(R.string.netwrk_alert));
                    }
                } else {
                    ShowToast("Please Select Students to Mark Absent");
                }
            }
        });
        // Mark-all needs a class and section chosen in mark mode; it shows the ids in a toast and
        // sends case 52.
        m_btnMarkAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (m_hshCurrentMap == null) {
                    m_alert.ShowToast("Please Select Class and Section to mark Attendance");
                    return;
                }
                Toast.makeText(getApplicationContext(), "ClassId:-" + m_hshCurrentMap.get("ClassID") + "SectionId:-" + m_hshCurrentMap.get("SectionID"), Toast.LENGTH_SHORT).show();
                SaveAllAttendance();
            }
        });

    }

    /**
     * Sends the server-marked ids followed by the new picks, so "11~" and "21~22" go as
     * "11~21~22", for m_strDate and the class and section in m_hshCurrentMap (case 32).
     */
    public void SaveMarkedAttendance() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("UserId", strHistoricalUserIds + strSelectedIds);
        payload.put("Date", m_strDate);
        payload.put("PartnerID", m_strPartnerID);
        payload.put("AcademicYearID", m_strAcademicYearID);
        payload.put("ClassId", m_hshCurrentMap.get("ClassID"));
        payload.put("SectionId", m_hshCurrentMap.get("SectionID"));
        System.out.println("Payload_HistoricalId:-" + strHistoricalUserIds + strSelectedIds);

        System.out.println("Payload_HistoricalId:-" + strHistoricalUserIds.concat(strSelectedIds));
        // This request goes to a fixed service address, not to the SettingURL setting the other
        // requests use.
        String url = "https://api.school-portal.example/campus/MobileCampusService.svc/MarkAllAbsentAttendance/?";
        setupTask(new String[]{"32", url, payload.toString()});

    }

    /**
     * Sends an empty UserId to the same service as SaveMarkedAttendance, for the current class,
     * section and mark date (case 52).
     */
    public void SaveAllAttendance() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("UserId", "");
        payload.put("ClassId", m_hshCurrentMap.get("ClassID"));
        payload.put("SectionId", m_hshCurrentMap.get("SectionID"));
        payload.put("Date", m_strDate);
        payload.put("PartnerID", m_strPartnerID);
        payload.put("AcademicYearID", m_strAcademicYearID);
        String url = "https://api.school-portal.example/campus/MobileCampusService.svc/MarkAllAbsentAttendance/?";
        setupTask(new String[]{"52", url, payload.toString()});
    }

    /**
     * Asks which students of the current class and section are absent on m_strDate (case 31);
     * m_hshCurrentMap must already hold the choice.
     */
    private void GetAbsentStudList() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("Date", m_strDate);
        payload.put("PartnerID", m_strPartnerID);
        payload.put("AcademicYearID", m_strAcademicYearID);
        payload.put("ClassId", m_hshCurrentMap.get("ClassID"));
        payload.put("SectionId", m_hshCurrentMap.get("SectionID"));
        String url = m_appSettings.getAppSetting("SettingURL") + "GetMarkAbsentStudents/?";
        setupTask(new String[]{"31", url, payload.toString()});
    }

    /**
     * Shows the filtered summaries; a tap opens MarkAttendance for that class and section on the
     * view date.
     */
    private void ViewAttendanceList() {
        lv_attendance.setVisibility(View.VISIBLE);
        lv_attendance.setAdapter(new AttendanceAdapter());

        lv_attendance.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View v, int pos,
                                    long arg3) {
                // pos indexes m_lstSearchAttendance, the same filtered list the adapter draws.
                String strClsSec = m_lstSearchAttendance.get(pos);
                String[] lstCSValues = strClsSec.split(":");
                // Opens only when the last parsed response row map is non-empty and the record has
                // exactly nine fields.
                if (m_hshMap != null && m_hshMap.size() > 0) {
                    Intent viewintent = new Intent(AttendanceModule.this, MarkAttendance.class);
                    if (lstCSValues.length == 9) {
                        viewintent.putExtra("SectionId", lstCSValues[3]);
                        viewintent.putExtra("ClassId", lstCSValues[2]);
                        viewintent.putExtra("ClassName", lstCSValues[0]);
                        viewintent.putExtra("SectionName", lstCSValues[1]);
                        viewintent.putExtra("MODULE", nModule);
                        viewintent.putExtra("DATE", m_strViewDate);
                        String flag = IsBookmark(lstCSValues[0] + " - " + lstCSValues[1]);
                        viewintent.putExtra("IsBookmark", flag);
                        // Request code 1 is the one onActivityResult checks before reloading the
                        // bookmarks.
                        startActivityForResult(viewintent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            }
        }); // End of passing values to AttendanceDetails

    }

    /**
     * Returns "" for a key with no bookmark entry, otherwise its stored flag: "true" for server
     * bookmarks, "false" for entries added by a section pick.
     */
    public String IsBookmark(String strClassName) {
        String flag = "";
        if (m_lstBookmarksItems != null) {
            HashMap<String, String> hshMap = (HashMap<String, String>) m_lstBookmarksItems.get(strClassName);
            if (hshMap != null) {
                flag = hshMap.get("IsBookmark");
            }
        }

        return flag;
    }

    /**
     * Binds m_lstClassNames to the class picker; a touch opens the dropdown and a pick asks the
     * server for that class's sections (case 26).
     */
    public void spinnerValues() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row, R.id.textView1, m_lstClassNames);
        m_autoClass.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setNotifyOnChange(true);
        m_autoClass.setThreshold(1);
        m_autoClass.setSingleLine(true);
        m_autoClass.setAdapter(adapter);
        // Setting Typeface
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
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                strClassname = m_lstClassNames.get(pos);
                if (m_autoSection != null) {
                    m_autoSection.setText("");
                }
                HashMap<String, String> hshMap = null;
                // The bookmark list is visible only in mark mode, where a pick starts a new
                // current map holding the class id and name and drops pending picks; in view mode
                // it filters the summaries to that class.
                if (lv_bookmark.getVisibility() == View.VISIBLE) {
                    m_hshCurrentMap = new HashMap<String, String>();
                    if (m_hshCurrentMap != null) {
                        m_hshCurrentMap.clear();
                    }
                    m_lstSelectedStudents.clear();
                    if (m_lstClassItems.containsKey(strClassname)) {
                        hshMap = m_lstClassItems.get(strClassname);
                        // The class maps use the key "ClassId", while m_hshCurrentMap uses
                        // "ClassID", the key every student request reads.
                        m_hshCurrentMap.put("ClassID", hshMap.get("ClassId").toString());
                        m_hshCurrentMap.put("ClassName", hshMap.get("ClassName").toString());
                    }
                } else {
                    if (m_lstClassItems.containsKey(strClassname)) {
                        hshMap = m_lstClassItems.get(strClassname);
                    }
                    LoadAttendanceList(strClassname);
                }
                if (NetWorkStatus.getNetWorkStatus()) {
                    HashMap<String, String> payload = new HashMap<String, String>();
                    // An unknown class name sends the section request without a ClassId.
                    if (hshMap != null) {
                        payload.put("ClassId", hshMap.get("ClassId"));
                    }
                    payload.put("PartnerID", m_strPartnerID);
                    payload.put("AcademicYearID", m_strAcademicYearID);
                    String[] args = new String[]{"26", m_appSettings.getAppSetting("SettingURL") + "GetSectionsbyAcademicYear/?", payload.toString()};
                    Log.d("SectionIds", m_appSettings.getAppSetting("teachingsections"));
                    setupTask(args);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

    /**
     * Binds m_lstSectionNames to the section picker; in mark mode a pick completes the current
     * choice and loads the students, in view mode it narrows the summaries to that class and
     * section.
     */
    public void spinnerSectionValues() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_row, R.id.textView1, m_lstSectionNames);

        m_autoSection.setThreshold(1);
        m_autoSection.setSingleLine(true);
        m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoSection.setAdapter(adapter);
        // Setting Typeface
        m_autoSection.setTypeface(m_TypeFace);
        m_autoSection.setTextColor(getResources().getColor(R.color.black));
        m_autoSection.setFocusableInTouchMode(true);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        m_autoSection.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoSection.showDropDown();
                return false;
            }
        });

        m_autoSection.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                strSectionName = m_lstSectionNames.get(pos);
                if (lv_bookmark.getVisibility() == View.VISIBLE) {
                    if (m_hshCurrentMap != null) {
                        // Looks up the picked name in the maps from case 26, whose id key is
                        // "SectionId".
                        m_hshCurrentMap.put("SectionID", m_lstSectionItems.get(strSectionName).get("SectionId").toString());
                        m_hshCurrentMap.put("SectionName", m_lstSectionItems.get(strSectionName).get("SectionName").toString());
                        m_hshCurrentMap.put("IsBookmark", "false");
                    }

                    // A new class-section pair is added as a local bookmark flagged "false" that
                    // shares the current map object; a later class pick creates a new current map,
                    // so the stored entry keeps this choice.
                    if (m_lstBookmarksItems != null && m_lstBookmark != null) {
                        if (!m_lstBookmark.contains(strClassname + " - " + strSectionName)) {
                            m_lstBookmark.add(strClassname + " - " + strSectionName);
                            m_lstBookmarksItems.put(strClassname + " - " + strSectionName, m_hshCurrentMap);
                        }
                    }


                    if (!m_lstBookmark.isEmpty()) {
                        ViewBookmarkList(m_lstBookmark);
                    }
                    if (m_hshCurrentMap != null) {
                        HashMap<String, String> payload = new HashMap<String, String>();
                        payload.put("ClassId", m_hshCurrentMap.get("ClassID"));
                        payload.put("SectionId", m_hshCurrentMap.get("SectionID"));
                        payload.put("PartnerID", m_strPartnerID);
                        payload.put("AcademicYearID", m_strAcademicYearID);
                        // Loads the roster (case 29); its reply then asks for the absent list.
                        String[] args = new String[]{"29", m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?", payload.toString()};
                        setupTask(args);
                    }
                } else {

                    if (m_autoClass != null) {
                        // Reads the class back from the field, since in view mode strClassname
                        // holds the last class pick.
                        strClassname = m_autoClass.getText().toString();
                    }
                    LoadAttendanceList(strClassname + ":" + strSectionName);
                }

            }
        });
    }

    /**
     * Reloads the roster for the class and section in m_hshCurrentMap (case 29), whose reply
     * triggers the absent-list request.
     */
    public void reFreshListView() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("ClassId", m_hshCurrentMap.get("ClassID"));
        payload.put("SectionId", m_hshCurrentMap.get("SectionID"));
        payload.put("PartnerID", m_strPartnerID);
        payload.put("AcademicYearID", m_strAcademicYearID);
        String[] args = new String[]{"29", m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?", payload.toString()};
        setupTask(args);
    }

    /**
     * Sends an action log for the current user, partner and academic year as case 55;
     * onTaskComplete has no branch for that case, so a non-JSON reply to it falls to the generic
     * alert.
     */
    public void recordlogbyApp(String strAction) {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("partnerID", m_strPartnerID);
        payload.put("academicYearID", m_strAcademicYearID);
        payload.put("actionby", m_strUserName);
        payload.put("action", strAction);
        payload.put("remarks", "Action-" + strAction + "/ActionBy-" + m_strUserName + "/AcademicYearID-" + m_strAcademicYearID + "/PartnerID-" + m_strPartnerID);
        String[] args = new String[]{"55", m_appSettings.getAppSetting("SettingURL") + "RecordLogByApp/?", payload.toString()};
        setupTask(args);
    }

    public void LoadAttendanceList(String strClassName) {
        m_lstSearchAttendance.clear();
        // The ':' after the name keeps "Class 1" from matching a record for "Class 10".
        for (String pos : m_lstAttendance) {
            // Matching is by the leading fields of the record. "class" alone matches every section
            // of that class, and "class:section" matches the first two fields.
            if (pos.startsWith(strClassName + ":")) {
                m_lstSearchAttendance.add(pos);
            }
        }
        // With no match the summary list is hidden rather than shown empty.
        if (m_lstSearchAttendance.size() > 0) {
            ViewAttendanceList();
        } else {
            lv_attendance.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for every class's totals on m_strViewDate (case 30).
     */
    protected void GetAllClassesAttendance() {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("Date", m_strViewDate);
        payload.put("PartnerID", m_strPartnerID);
        payload.put("AcademicYearID", m_strAcademicYearID);
        String url = m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?";
        setupTask(new String[]{"30", url, payload.toString()});

    }

    /**
     * The payload is built from m_strUserName and m_strPartnerID with type "a", and the reply
     * arrives as case 27.
     */
    private void GetBookMarks(String strPartnerID, String strUserName, String m_strMode) {
        HashMap<String, String> payload = new HashMap<String, String>();
        payload.put("UserId", m_strUserName);
        payload.put("PartnerID", m_strPartnerID);
        payload.put("type", "a");
        String[] args = new String[]{"27", m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?", payload.toString()};
        setupTask(args);
    }

    public void ShowToast(String strResult) {
        Toast.makeText(this, strResult, Toast.LENGTH_SHORT).show();
    }

    /**
     * mainDataList is the caller's list object itself, so filter changes m_lstMultiStudent in
     * place; arraylist is a copy of its entries at construction and is the full roster used to
     * refill it.
     */
    public class MultiListAdapter extends BaseAdapter {
        List<StudentObject> mainDataList = null;
        Context mContext;
        int nCount = 0;
        ArrayList<StudentObject> arraylist;
        LayoutInflater inflater;

        public MultiListAdapter(Context context, List<StudentObject> list) {
            mContext = context;
            this.mainDataList = list;
            inflater = LayoutInflater.from(mContext);
            this.arraylist = new ArrayList<StudentObject>();
            this.arraylist.addAll(mainDataList);

        }

        @Override
        public int getCount() {
            return mainDataList.size();
        }

        @Override
        public StudentObject getItem(int position) {
            return mainDataList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * nCount grows by one each time an absent row is drawn and is never reset, so it counts
         * draws since this adapter was built.
         */
        public void setAbscentCount() {
            nCount++;
        }

        public int getAbscentCount() {
            return nCount;
        }


        /**
         * Refills mainDataList with the roster entries whose lower-cased name contains the text,
         * so "ra" keeps every name containing "ra"; empty text restores the whole roster.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            mainDataList.clear();
            if (charText.length() == 0) {
                mainDataList.addAll(arraylist);
            } else {
                for (StudentObject wp : arraylist) {
                    if (wp.getLowerName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mainDataList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are inflated once and reused through the holder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.multi_list_row, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.number = (TextView) convertView.findViewById(R.id.tv_no);
                holder.clear = (Button) convertView.findViewById(R.id.btn_clear);
                holder.ll_lay = (LinearLayout) convertView.findViewById(R.id.ll_layout);
                convertView.setTag(holder);
                convertView.setTag(R.id.tv_name, holder.name);
                convertView.setTag(R.id.tv_no, holder.number);
                convertView.setTag(R.id.ll_layout, holder.ll_lay);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(mainDataList.get(position).getName());
            holder.number.setText(mainDataList.get(position).getNumber());

            holder.name.setTypeface(m_TypeFace);
            holder.number.setTypeface(m_TypeFace);

            // Absent rows get the absent background and a clear button; present rows hide the
            // button.
            if (mainDataList.get(position).isSelected()) {
                setAbscentCount();
                holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
                holder.clear.setVisibility(View.VISIBLE);
            } else {
                holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
                holder.clear.setVisibility(View.GONE);
            }
            // The listener is reattached on every draw, so it always uses this row's current
            // position.
            holder.clear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String strRToUserId = "";
                    // m_lstMultiStudent is the same list as mainDataList, so this is the student
                    // drawn at this position.
                    StudentObject studObj = m_lstMultiStudent.get(position);
                    if (studObj != null) {
                        m_strRevertUserId = studObj.getId();
                    }

                    // a student marked absent on the server is reverted there; a pending selection is only cleared locally
                    if (m_strRevertUserId != null && m_lstSelectedStudents != null && !m_lstSelectedStudents.contains(m_strRevertUserId)) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            // Only this student is kept as pending, so the case 39 reply unmarks
                            // exactly this one.
                            if (m_lstRevertStudent != null && m_lstRevertStudent.size() > 0) {
                                m_lstRevertStudent.clear();
                            }
                            if (m_lstRevertStudent != null && !m_lstRevertStudent.contains(studObj)) {
                                m_lstRevertStudent.add(studObj);
                            }
                            HashMap<String, String> payload = new HashMap<String, String>();
                            payload.put("UserId", m_strRevertUserId);
                            payload.put("Date", m_strDate);
                            payload.put("PartnerID", m_strPartnerID);
                            payload.put("AcademicYearID", m_strAcademicYearID);
                            String[] args = new String[]{"39", m_appSettings.getAppSetting("SettingURL") + "RevertAttendance/?", payload.toString()};
                            setupTask(args);
                        } else {
                            ShowToast(getString(R.string.netwrk_alert));
                        }
                    } else {
                        // A student picked in this session is only unmarked locally and dropped
                        // from the picks, and the hint shows again when no picks remain.
                        if (mainDataList != null && mainDataList.size() > 0) {
                            StudentObject objKsr = mainDataList.get(position);
                            objKsr.setSelected(false);
                            strRToUserId = objKsr.getId();
                        }
                        if (m_lstSelectedStudents != null && m_lstSelectedStudents.contains(strRToUserId)) {
                            m_lstSelectedStudents.remove(strRToUserId);
                        }
                        if (m_lstSelectedStudents.size() == 0) {
                            tv_selectStudents.setVisibility(View.VISIBLE);
                        } else {
                            tv_selectStudents.setVisibility(View.GONE);
                        }
                        m_MultiAdapter.notifyDataSetChanged();
                    }

                }

            });


            return convertView;
        }
    }


    /**
     * Holds the row's views so getView can reuse an inflated row without looking them up again.
     */
    static class ViewHolder {
        protected TextView name, number;
        protected Button clear;
        protected LinearLayout ll_lay;
    }

    /**
     * Draws each bookmark key with a filled star when its map's IsBookmark is "true" and an empty
     * star otherwise; the list and map are updated together, so each key has a map.
     */
    public class BookmarkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_lstBookmark.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, without reusing convertView.
            View row = getLayoutInflater().inflate(R.layout.bookmark_row, parent, false);
            TextView className = (TextView) row.findViewById(R.id.tv_classname);
            ImageView chkBox = (ImageView) row.findViewById(R.id.ratingBar1);

            HashMap<String, String> hshMap = m_lstBookmarksItems.get(m_lstBookmark.get(position));
            className.setText(m_lstBookmark.get(position));
            className.setTypeface(m_TypeFace);
            if (hshMap.get("IsBookmark").equalsIgnoreCase("true")) {
                chkBox.setBackgroundResource(R.drawable.star_filled);
            } else {
                chkBox.setBackgroundResource(R.drawable.star);
            }


            return row;
        }
    }

    /**
     * Draws one summary per entry of m_lstSearchAttendance, reading the class, section, total,
     * present and absent fields at indexes 0, 1, 4, 6 and 5.
     */
    public class AttendanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_lstSearchAttendance.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            TextView className, sectionName, totalCount, presentCount, absentCount;
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.abscent_row, null, true);
            className = (TextView) row.findViewById(R.id.tv_getclass);
            sectionName = (TextView) row.findViewById(R.id.tv_getsection);
            totalCount = (TextView) row.findViewById(R.id.tv_getTotal);
            presentCount = (TextView) row.findViewById(R.id.tv_getPresent);
            absentCount = (TextView) row.findViewById(R.id.tv_getAbsent);


            String strClsSec = m_lstSearchAttendance.get(pos);
            String[] lstCSValues = strClsSec.split(":");
            // Records without exactly nine fields leave the inflated row blank.
            if (lstCSValues.length == 9) {
                className.setText(lstCSValues[0]);
                className.setTypeface(m_TypeFace);
                sectionName.setText(lstCSValues[1]);
                sectionName.setTypeface(m_TypeFace);
                totalCount.setText(lstCSValues[4]);
                totalCount.setTypeface(m_TypeFace);
                presentCount.setText(lstCSValues[6]);
                presentCount.setTypeface(m_TypeFace);
                absentCount.setText(lstCSValues[5]);
                absentCount.setTypeface(m_TypeFace);

            }

            return row;
        }

    }
}
