/*
 * Shows a student's exam schedule and marks on two tabs, fetching every list and report from a
 * server by a numbered request case. initialize reads the user's ids from app settings, builds the
 * side menu and views, then sends case 21; onTaskComplete fills the exam list, binds both
 * dropdowns and chains case 25 for the term list. Picking an exam on the schedule tab sends case
 * 22, while picking on the marks tab sends case 23 or 24 depending on m_strReportType, which the
 * radio group switches between "Basic" and "Term". Responses are parsed as JSON and turned into
 * list rows or inflated rows added to m_lvMarks, and tapping a basic marks row opens a popup built
 * from that row's JSON.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the completion listener of mAsyncTaskManager in initialize, so every server
 * response, whatever its case, arrives in onTaskComplete on this activity.
 */
public class CCESchedule extends Activity implements ITaskCompleteListener {
    /**
     * The ids read once in initialize go out with the requests; m_strSelectedExam is written by
     * both dropdowns, and m_strURL is overwritten by each GetScheduleMarks call.
     */
    String m_strURL = "", m_strUserName = "", m_strClassId = "", m_strSectionId = "",m_strPartnerID="", m_strSelectedExam = "",m_strSelectedExamId ="", m_strAcademicYearID = "",m_strTerm="",m_strTermId="";
    AppSettings m_appSettings;
    /**
     * m_lstSpinnerValues and m_lstMarksValues receive the same exam names in case 21, and
     * m_lstTermsValues the term names from case 25; none of them is cleared, so later responses
     * only append names not already present.
     */
    List<String> m_lstSpinnerValues, m_LstUserModules,m_lstMarksValues,m_lstTermsValues;
    /**
     * Map a displayed exam or term name to the id sent in case 23 or 24; keyed by name, so two
     * entries with the same name share one id.
     */
    HashMap<String, String> m_hshExamItems,m_hshTermItems;
    AlertClass m_alert;
    LinearLayout ll_SHeader, ll_MHeader, ll_Schedule, ll_Marks,ll_MarksAtt, m_lvMarks;
    RelativeLayout rl_Schedule, rl_Marks;
    TextView m_tvMarks,m_tvHMax,m_tvHAct,m_tvHGrade,m_tvHGpa,m_tv_Absent,m_tv_Working,m_tv_Present;
    ListView m_lvSchedule;
    ScheduleListAdapter m_scheduleAdapter;
    AutoCompleteTextView m_autoScheduleTextview,m_autoMarksTextview;
    Typeface m_TypeFace;
     DrawerGarment mDrawerGarment;
    KYCTask m_task;
    AsyncTaskManager mAsyncTaskManager = null;
    RadioGroup m_marksGroup;
    RadioButton rb1,rb2;
    /**
     * Rows of the latest basic marks response; each row view's tag is its index into this array,
     * and the array is replaced together with the rows, so the indices stay in step.
     */
    JSONArray m_JsonArr=null;
    /**
     * Either "Basic" or "Term"; read when a marks item is picked to choose between case 23 and
     * case 24.
     */
    String m_strReportType="Basic";

	/*
    * (non-Javadoc)
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cce_schedule);
        initialize();

    }

	/*
	 * (non-Javadoc) Function: initialize()
	 * Description(Purpose): Used to initialize the variables,controls
	 */
    public void initialize()
    {
        m_alert=new AlertClass(CCESchedule.this);
        m_appSettings=new AppSettings(CCESchedule.this);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // After a configuration change recreates the activity, the object returned by
        // onRetainNonConfigurationInstance comes back here, so the manager can take up the task
        // that was still running.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_hshExamItems=new HashMap<String, String>();
        m_hshTermItems=new HashMap<String, String>();
        m_lstSpinnerValues = new ArrayList<String>();
        m_lstMarksValues=new ArrayList<String>();
        m_lstTermsValues=new ArrayList<String>();
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        // These ids are read once per screen; SettingURL itself is read again on every request in
        // GetScheduleMarks.
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strClassId = m_appSettings.getAppSetting("ClassId");
        m_strSectionId = m_appSettings.getAppSetting("SectionId");


        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.schedule_marks));

        // The screen starts on the schedule tab: its header highlighted, the marks header gray and
        // both marks panels hidden.
        ll_SHeader = (LinearLayout) findViewById(R.id.ll_sheader);
        ll_SHeader.setBackgroundResource(R.color.header_bg);
        ll_MHeader = (LinearLayout) findViewById(R.id.ll_mheader);
        ll_MHeader.setBackgroundResource(R.color.gray);

        ll_Schedule = (LinearLayout) findViewById(R.id.ll_schedule);
        ll_Schedule.setVisibility(View.VISIBLE);
        ll_Marks = (LinearLayout) findViewById(R.id.ll_marks);
        ll_Marks.setVisibility(View.GONE);
        rl_Schedule = (RelativeLayout) findViewById(R.id.rl_schedule);
        rl_Marks = (RelativeLayout) findViewById(R.id.rl_marks);
        rl_Marks.setVisibility(View.GONE);

        // Keeps the soft keyboard from opening with the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Initialize the 'Options' Drawer
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

        ListView lv = (ListView) findViewById(R.id.list1);

        // Module picks the menu set: 0 gives the full set, 6 a reduced set with its own attendance
        // label, and any other value Events and Fee Management; each item is added only when its
        // module name is in the user's list, while Logout is always appended and My Account in the
        // first two branches.
        int Module = m_appSettings.getModule("MODULE");
        // menuItems and menuIcons are parallel lists: every add to one is paired with an add to
        // the other, so the adapter can match text and icon by index.
        List<String> menuItems = new ArrayList<String>();
        List<Integer> menuIcons = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        // Fills m_LstUserModules from the "<user>_MODULES" setting, so it must run after
        // m_strUserName has been read above.
        getUserModules();
        if (m_LstUserModules != null) {
            if (Module == 0) {

                // Names are matched exactly and case-sensitively against the trimmed module names,
                // so "Home Work" does not match "Homework".
                if (m_LstUserModules.contains("Alerts")) {
                    menuItems.add(getString(R.string.txt_dash_al));
                    menuIcons.add(R.drawable.alerts_ic);
                }

                if (m_LstUserModules.contains("Home Work")) {
                    menuItems.add(getString(R.string.txt_dash_hw));
                    menuIcons.add(R.drawable.home_work_ic);
                }

                if (m_LstUserModules.contains("Fee Details")) {
                    menuItems.add(getString(R.string.txt_dash_fd));
                    menuIcons.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    menuItems.add(getString(R.string.txt_dash_ev));
                    menuIcons.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    menuItems.add(getString(R.string.txt_dash_at));
                    menuIcons.add(R.drawable.attendance_ic);
                }

                if (m_LstUserModules.contains("Time Table")) {
                    menuItems.add(getString(R.string.txt_dash_tt));
                    menuIcons.add(R.drawable.time_table_ic);
                }

                if (m_LstUserModules.contains("Examination")) {
                    menuItems.add(getString(R.string.txt_dash_ex));
                    menuIcons.add(R.drawable.exams_ic);
                }

                if (m_LstUserModules.contains("Feed Back")) {
                    menuItems.add(getString(R.string.txt_dash_fb));
                    menuIcons.add(R.drawable.feedback_ic);
                }

                // Example: with modules "Alerts:Events" and Module 0, the menu holds four entries:
                // Alerts, Events, My Account and Logout.
                menuItems.add(getString(R.string.txt_dash_ma));
                menuIcons.add(R.drawable.my_account_ic);

                menuItems.add(getString(R.string.txt_dash_lg));
                menuIcons.add(R.drawable.logout_ic);

            } else if (Module == 6) {

                if (m_LstUserModules.contains("Events")) {
                    menuItems.add(getString(R.string.txt_dash_ev));
                    menuIcons.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    menuItems.add(getString(R.string.txt_dash_sat));
                    menuIcons.add(R.drawable.attendance_ic);
                }
                menuItems.add(getString(R.string.txt_dash_ma));
                menuIcons.add(R.drawable.my_account_ic);

                menuItems.add(getString(R.string.txt_dash_lg));
                menuIcons.add(R.drawable.logout_ic);

            } else {

                if (m_LstUserModules.contains("Events")) {
                    menuItems.add(getString(R.string.txt_dash_ev));
                    menuIcons.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    menuItems.add(getString(R.string.txt_dash_fm));
                    menuIcons.add(R.drawable.fee_ic);
                }
                menuItems.add(getString(R.string.txt_dash_lg));
                menuIcons.add(R.drawable.logout_ic);

            }
        }


        // setup the adapter
        ImageAndTextAdapter itemsAdapter = new ImageAndTextAdapter(CCESchedule.this, R.layout.custom_listview,
                menuItems, menuIcons);

        // set the adapter
        lv.setAdapter(itemsAdapter);
        lv.setOnItemClickListener(new ClickItemListener(CCESchedule.this, false, mDrawerGarment, 2, getString(R.string.txt_dash_ex)));

        // The menu icon is looked up inside the header view within the tab bar, not from the
        // activity root.
        ViewGroup bar = (ViewGroup) findViewById(R.id.tabBar);
        View childOne = bar.findViewById(R.id.header);
        ImageView IvMenu = (ImageView) childOne.findViewById(R.id.menu);

        TextView tv = (TextView) findViewById(R.id.options);
        tv.setTypeface(m_TypeFace);
        title.setTypeface(m_TypeFace);

        tv = (TextView) findViewById(R.id.tv_image);
        tv.setTypeface(m_TypeFace);
        tv = (TextView) findViewById(R.id.tv_payment);
        tv.setTypeface(m_TypeFace);

        ImageView iv_Home = (ImageView) findViewById(R.id.home);
        // Home leaves this screen with the same slide animation as the back key.
        iv_Home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);

            }
        });

        IvMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open the 'Options' Drawer menu
                mDrawerGarment.openDrawer();
            }
        });
        // m_lvSchedule, m_marksGroup, ll_MarksAtt, rb1 and rb2 are assigned later in initialize;
        // this works because the handler only runs on a click, after initialize has finished.
        ll_SHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_SHeader.setBackgroundResource(R.color.header_bg);
		        ll_MHeader.setBackgroundResource(R.color.gray);
		        ll_Schedule.setVisibility(View.VISIBLE);
		        ll_Marks.setVisibility(View.GONE);
		        rl_Schedule.setVisibility(View.VISIBLE);
		        rl_Marks.setVisibility(View.GONE);
		        // The schedule list is hidden and both dropdown texts are cleared, so nothing is
		        // shown until an exam is picked again.
		        m_lvSchedule.setVisibility(View.GONE);
		        m_marksGroup.setVisibility(View.GONE);
		        ll_MarksAtt.setVisibility(View.GONE);
		        m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
				
              // Returning to the schedule tab resets the marks tab to Basic; if Term was checked,
              // rb1.setChecked(true) also fires the radio group's listener, which rebinds the exam
              // list before ProceedToMarks binds it again.
              m_strReportType="Basic";
              rb1.setChecked(true);
              rb2.setChecked(false);
              ProceedToMarks(m_lstMarksValues);
			}
		});

        // Switching to marks keeps whichever report type is checked and only clears the dropdown
        // text; the dropdown keeps the list that was last bound.
        ll_MHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_SHeader.setBackgroundResource(R.color.gray);
		        ll_MHeader.setBackgroundResource(R.color.header_bg);
		        ll_Schedule.setVisibility(View.GONE);
		        ll_Marks.setVisibility(View.VISIBLE);
		        rl_Schedule.setVisibility(View.GONE);
		        rl_Marks.setVisibility(View.VISIBLE);
		        // The report-type radio group is shown only on the marks tab.
		        m_marksGroup.setVisibility(View.VISIBLE);
		        m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));	
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
			}
		});

        TextView text_date = (TextView) findViewById(R.id.text_date);
        text_date.setTypeface(m_TypeFace);
        TextView text_time = (TextView) findViewById(R.id.text_time);
        text_time.setTypeface(m_TypeFace);
        TextView text_sub = (TextView) findViewById(R.id.text_sub);
        text_sub.setTypeface(m_TypeFace);
        
        TextView tv_Sc_Exm=(TextView)findViewById(R.id.text_sc_exm);
        tv_Sc_Exm.setTypeface(m_TypeFace);
        m_tvMarks=(TextView)findViewById(R.id.text_mar_exm);
        m_tvMarks.setTypeface(m_TypeFace);
        TextView tv_HaderSub=(TextView)findViewById(R.id.text_lsub);
        tv_HaderSub.setTypeface(m_TypeFace);
        m_tvHMax=(TextView)findViewById(R.id.text_lmax);
        m_tvHMax.setTypeface(m_TypeFace);
        m_tvHAct=(TextView)findViewById(R.id.text_lact);
         m_tvHAct.setTypeface(m_TypeFace);
        m_tvHGrade=(TextView)findViewById(R.id.text_lgrade);
        m_tvHGrade.setTypeface(m_TypeFace);
        m_tvHGpa=(TextView)findViewById(R.id.text_lgpa);
        m_tvHGpa.setTypeface(m_TypeFace);
        // The fifth header stays hidden until Term mode, where it labels the total column.
        m_tvHGpa.setVisibility(View.GONE);

        m_lvSchedule = (ListView) findViewById(R.id.schedule_listview);
        m_lvMarks = (LinearLayout) findViewById(R.id.marks_listview);
        m_autoScheduleTextview= (AutoCompleteTextView) findViewById(R.id.spinner_schedule);
        // Both dropdowns start disabled and are enabled only when their lists are bound after the
        // exam response.
        m_autoScheduleTextview.setEnabled(false);
        m_autoMarksTextview= (AutoCompleteTextView) findViewById(R.id.spinner_marks);
        m_autoMarksTextview.setEnabled(false);
        m_marksGroup=(RadioGroup)findViewById(R.id.marks_group);
        m_marksGroup.setVisibility(View.GONE);
         rb1=(RadioButton)findViewById(R.id.radio0);
        rb1.setTypeface(m_TypeFace);
         rb2=(RadioButton)findViewById(R.id.radio1);
        rb2.setTypeface(m_TypeFace);

        // Switching report type relabels the column headers and rebinds the marks dropdown to exam
        // names (Basic) or term names (Term), hiding earlier rows and attendance.
        m_marksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radio0:
                    	m_strReportType="Basic";
                    	m_tvMarks.setText(getString(R.string.txt_exam));
                    	m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
                    	 m_tvHMax.setText(getString(R.string.txt_max_marks));
                         m_tvHAct.setText(getString(R.string.txt_act_marks));
                         m_tvHGrade.setText(getString(R.string.txt_grade));
                         m_tvHGpa.setVisibility(View.GONE);
                         ll_MarksAtt.setVisibility(View.GONE);
                         ProceedToMarks(m_lstMarksValues);
                        break;
                    case R.id.radio1:
                    	m_strReportType="Term";
                    	m_tvMarks.setText(getString(R.string.txt_term));
                    	m_autoMarksTextview.setHint(getString(R.string.txt_select_term));
                        // Default labels only; case 24 overwrites them when the response's total
                        // key splits into three names.
                        m_tvHMax.setText("FA1");
                        m_tvHAct.setText("FA2");
                        m_tvHGrade.setText("SA1");
                        m_tvHGpa.setText("Total (FA1+FA2+SA1)");
                        m_tvHGpa.setVisibility(View.VISIBLE);
                        ll_MarksAtt.setVisibility(View.GONE);
                        ProceedToMarks(m_lstTermsValues);
                        break;                    

                }
            }
        });
        // The attendance panel stays hidden until a marks response contains a "Table2" array.
        ll_MarksAtt = (LinearLayout) findViewById(R.id.ll_marks_att);
        ll_MarksAtt.setVisibility(View.GONE);
        
        TextView text_Mark_Ab_head = (TextView) findViewById(R.id.text_mark_att_head);
        text_Mark_Ab_head.setTypeface(m_TypeFace);
        TextView text_Mark_Ab = (TextView) findViewById(R.id.text_mark_absent);
        text_Mark_Ab.setTypeface(m_TypeFace);
         TextView text_Mark_Work = (TextView) findViewById(R.id.text_mark_working);
         text_Mark_Work.setTypeface(m_TypeFace);
         TextView text_Mark_Pre = (TextView) findViewById(R.id.text_mark_present);
         text_Mark_Pre.setTypeface(m_TypeFace);
         
         m_tv_Absent= (TextView) findViewById(R.id.text_mark_absent_value);
         m_tv_Absent.setTypeface(m_TypeFace);
         m_tv_Working= (TextView) findViewById(R.id.text_mark_working_value);
         m_tv_Working.setTypeface(m_TypeFace);
         m_tv_Present= (TextView) findViewById(R.id.text_mark_present_value);
         m_tv_Present.setTypeface(m_TypeFace);

        // First request, which loads the exam names; its completion then sends case 25 for the
        // terms.
        GetScheduleMarks(21);

    }
    
    /**
     * Rebinds the marks dropdown to lst and hides any rows already shown; with a null list only
     * the rows are hidden and the previous adapter stays.
     */
    public void ProceedToMarks(List<String> lst)
    {
    	if(lst!=null)					
		  spinnerMarksValues(lst);
		
    	m_lvMarks.setVisibility(View.GONE);
    }

    /**
     * The back key first closes an open drawer and returns false; only with the drawer closed does
     * it finish with the slide animation. Other keys return false without reaching
     * super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null) {
                if (mDrawerGarment.isDrawerOpened())
                    mDrawerGarment.closeDrawer();
                else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                    isHandle = super.onKeyDown(keyCode, event);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                isHandle = super.onKeyDown(keyCode, event);
            }
        }
        return isHandle;
    }

    @Override
    protected void onStop() {
        // An open drawer is closed before the activity stops.
        if (mDrawerGarment != null) {
            if (mDrawerGarment.isDrawerOpened())
                mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }

    /**
     * Example: "Alerts: Fee Details" is split on ":" into "Alerts" and "Fee Details" after
     * trimming. A value without a colon is added as one untrimmed entry, and a null or empty value
     * adds nothing, leaving the list empty.
     */
    public void getUserModules() {
        if (m_LstUserModules != null)
            m_LstUserModules.clear();
        String value = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (value != null && !value.equalsIgnoreCase("")) {
            if (value.contains(":")) {
                // The whole value is trimmed before splitting and each piece after, so spaces
                // around colons are ignored; "A::B" yields an empty middle entry, while a trailing
                // colon adds none because split drops trailing empties.
                String strSplitModules[] = value.trim().split(":");
                if (strSplitModules != null && strSplitModules.length > 0) {
                    for (String module : strSplitModules)
                        m_LstUserModules.add(module.trim());
                }
            } else {
                m_LstUserModules.add(value);
            }
        }
    }

    /**
     * The returned object is handed back through getLastNonConfigurationInstance to
     * handleRetainedTask in the recreated activity.
     */
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Each request first resets the manager, then hands it a new task. The params are the case
     * number as text, the URL and the map's toString form "{key=value, ...}", whose entry order
     * HashMap does not fix; the case comes back later as m_nCase.
     */
    public void setupTask(String params[]) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), params);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Binds the exam names to the schedule dropdown over m_lstSpinnerValues itself.
     */
    public void spinnerScheduleValues() {

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CCESchedule.this,
                R.layout.spinner_row, R.id.textView1, m_lstSpinnerValues);

        m_autoScheduleTextview.setEnabled(true);
        m_autoScheduleTextview.setSingleLine();
        m_autoScheduleTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoScheduleTextview.setAdapter(spinnerArrayAdapter);
        // Because the field is not focusable and the threshold is 100 characters, the user cannot
        // type; the dropdown appears only through the click handler below, which hides the
        // keyboard and shows every entry.
        m_autoScheduleTextview.setFocusable(false);
        m_autoScheduleTextview.setTypeface(m_TypeFace);

        final InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m_autoScheduleTextview.setThreshold(100);
        // to show the dropdown when user clicks on autocompletetextview
        m_autoScheduleTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the currently opened keyboard
                inputManager.hideSoftInputFromWindow(
                        m_autoScheduleTextview.getWindowToken(), 0);
                // show the dropdown
                m_autoScheduleTextview.showDropDown();
            }
        });

        m_autoScheduleTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // You can get the pos item from parent.getItemAtPosition(pos)
                m_strSelectedExam = (String) (parent
                        .getItemAtPosition(pos));
                // Stores the selected exam's id, but case 22 sends the exam name itself as
                // SelectedExam.
                m_strSelectedExamId=m_hshExamItems.get(m_strSelectedExam);
                // The old schedule stays hidden until the case 22 response sets a new adapter.
                m_lvSchedule.setVisibility(View.GONE);
                GetScheduleMarks(22);
            }
        });


    }
    
    /**
     * Called again on each tab or report-type switch; each call replaces the adapter and both
     * listeners and clears the text, so only the latest list is active.
     */
    public void spinnerMarksValues(List<String> lst) {

        m_autoMarksTextview.setEnabled(true);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(CCESchedule.this,
                R.layout.spinner_row, R.id.textView1, lst);
        m_autoMarksTextview.setSingleLine();
        m_autoMarksTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoMarksTextview.setAdapter(spinnerArrayAdapter);
         m_autoMarksTextview.setText("");
        m_autoMarksTextview.setFocusable(false);
        m_autoMarksTextview.setTypeface(m_TypeFace);

        final InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m_autoMarksTextview.setThreshold(100);
        // to show the dropdown when user clicks on autocompletetextview
        m_autoMarksTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the currently opened keyboard
                inputManager.hideSoftInputFromWindow(
                        m_autoMarksTextview.getWindowToken(), 0);
                // show the dropdown
                m_autoMarksTextview.showDropDown();
            }
        });

        m_autoMarksTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // Earlier rows and attendance are hidden before the new request and reappear when
                // its response arrives.
                m_lvMarks.setVisibility(View.GONE);
                 ll_MarksAtt.setVisibility(View.GONE);
                // The report type decides what the picked name means. In Basic it is an exam,
                // looked up in m_hshExamItems and sent as case 23; otherwise it is a term, looked
                // up in m_hshTermItems and sent as case 24.
                if(m_strReportType!=null && m_strReportType.equalsIgnoreCase("Basic"))
                {
	                // You can get the pos item from parent.getItemAtPosition(pos)
	                m_strSelectedExam = (String) (parent
	                        .getItemAtPosition(pos));
	                m_strSelectedExamId=m_hshExamItems.get(m_strSelectedExam);
	                
	                GetScheduleMarks(23);
                }
                else
                {
                	m_strTerm = (String) (parent
	                        .getItemAtPosition(pos));
	                m_strTermId=m_hshTermItems.get(m_strTerm);
	                
	                GetScheduleMarks(24);
                }
            }
        });


    }



    /**
     * Builds the request for a case: 21 the exam list, 22 the schedule for a chosen exam name, 23
     * basic marks for an exam id, 24 the term report for a term id, and 25 the term list. Without
     * network it only shows a toast. Any other case value sends an empty map with whatever URL
     * m_strURL last held.
     */
    public void GetScheduleMarks(int nCase)
    {
        if (NetWorkStatus.getNetWorkStatus()) {
            Map<String, String> hshValues = new HashMap<String, String>();
            if (nCase == 21)
            {
                hshValues.put("ClassId", m_strClassId);
                hshValues.put("PartnerID", m_strPartnerID);
                hshValues.put("acdemicId", m_strAcademicYearID);
                // Each URL is the SettingURL setting with the endpoint and "/?" appended, read
                // fresh from settings on every call.
                m_strURL=m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?";
            }
            else if(nCase == 22){
                hshValues.put("ClassId", m_strClassId);
                hshValues.put("Section", m_strSectionId);
                hshValues.put("PartnerID", m_strPartnerID);
                hshValues.put("SelectedExam", m_strSelectedExam);
                hshValues.put("AcademicYearID", m_strAcademicYearID);
                m_strURL=m_appSettings.getAppSetting("SettingURL") + "ViewCCEExamSchedule/?";
            }
            else if(nCase == 23)
            {
            	// Parameter names differ in spelling and letter case between endpoints (for
            	// example "ClassId" for cases 21 and 22 against "classId" here) and are sent
            	// exactly as written.
            	hshValues.put("userID", m_strUserName);
                hshValues.put("classId", m_strClassId);
                hshValues.put("sectionId", m_strSectionId);
                hshValues.put("partnerId", m_strPartnerID);
                hshValues.put("examslist", m_strSelectedExamId);
                hshValues.put("academicyearid", m_strAcademicYearID);
                m_strURL=m_appSettings.getAppSetting("SettingURL") + "BasicProgressReportData/?";
            }
            else if(nCase == 24)
            {
            	hshValues.put("userID", m_strUserName);
                hshValues.put("classId", m_strClassId);
                hshValues.put("sectionId", m_strSectionId);
                hshValues.put("partnerId", m_strPartnerID);
                hshValues.put("termId", m_strTermId);
                hshValues.put("academicyearid", m_strAcademicYearID);
                m_strURL=m_appSettings.getAppSetting("SettingURL") + "CCETermReport/?";
            }
            else if(nCase == 25)
            {

                hshValues.put("partnerId", m_strPartnerID);
                hshValues.put("academicyearid", m_strAcademicYearID);
                m_strURL=m_appSettings.getAppSetting("SettingURL") + "CCETerms/?";
            }
            setupTask(new String[]{"" + nCase, m_strURL, hshValues.toString()});
        } else {

            m_alert.ShowToast(getString(R.string.netwrk_alert));
        }
    }

    /**
     * Routes a finished task by its m_nCase. A cancelled task only shows a toast. The result is
     * normalised by convertStandardJSONString; an empty string shows a "Server Problem" alert, and
     * a string that fails isJSONValid is shown raw in an alert. Any exception while parsing or
     * reading keys is caught and printed, so views already changed stay as they are and the
     * remaining steps of that case are skipped.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {

        if (task.isCancelled()) {

            m_alert.ShowToast(getString(R.string.task_cancelled));
            return;
        } else {

            try {
                int nCase = ((KYCTask) task).m_nCase;

		                	String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
		
		                    if(strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase("") ) {
		                        m_alert.showAlert("Alert",""+"Server Problem");
		                    }else{
		                        if(m_appSettings.isJSONValid(strResult) ) {
                    JSONObject jsonmainobj = new JSONObject(strResult);

                    if (nCase == 21)
                    {
                        JSONArray jArr = jsonmainobj.getJSONArray("Table");
                        if (jArr != null && jArr.length() > 0)
                        {
                            for (int i = 0; i < jArr.length(); i++)
                            {
                                JSONObject json = jArr.getJSONObject(i);
                                if (json != null)
                                {
                                    // Names are deduplicated through m_lstSpinnerValues, but the
                                    // id is stored for every row, so for a repeated name the last
                                    // row's id wins: rows ("Unit 1", 5) then ("Unit 1", 7) give
                                    // one list entry mapped to 7.
                                    if(!m_lstSpinnerValues.contains(json.getString("Examination")))
                                    {
                                    	m_lstSpinnerValues.add(json.getString("Examination"));
                                    	m_lstMarksValues.add(json.getString("Examination"));
                                    }
                                	 m_hshExamItems.put(json.getString("Examination"),json.getString("ExaminationID"));
                                }
                            }
                        }


                        // The dropdowns are bound only when at least one exam arrived; the term
                        // request goes out either way.
                        if (m_lstSpinnerValues.size() > 0)
                        {
                        	spinnerMarksValues(m_lstMarksValues);
                            spinnerScheduleValues();
                        }
                        // The term request is sent only after the exam response has been handled,
                        // so the term list fills only after the exam list.
                        GetScheduleMarks(25);
                    }
                    else if(nCase == 22)
                    {
                    	JSONArray jArr = jsonmainobj.getJSONArray("");
                    	// Each schedule response replaces the adapter, so the list shows only the
                    	// latest exam's entries.
                    	m_lvSchedule.setVisibility(View.VISIBLE);
                    	m_scheduleAdapter =	new ScheduleListAdapter(jArr);
                    	 m_lvSchedule.setAdapter(m_scheduleAdapter);
                    }
                    else if(nCase == 23)
                    {
                        JSONArray marksArray = jsonmainobj.getJSONArray("Table1");
                        // Kept so the row click handlers can fetch the full JSON of their row by
                        // index.
                        m_JsonArr=marksArray;
                        m_lvMarks.setVisibility(View.VISIBLE);
                        // Old rows are removed first, because rows are added as child views rather
                        // than through an adapter.
                        m_lvMarks.removeAllViews();
                        for(int i=0;i<marksArray.length();i++)
                        {
	                    	LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(
	                                Context.LAYOUT_INFLATER_SERVICE);
	                		final View mLinearView= mInflater.inflate(R.layout.marks_row, null);
	                		
	                		TextView tvAct=(TextView)mLinearView.findViewById(R.id.textView1);
	                		TextView tvMax=(TextView)mLinearView.findViewById(R.id.textView2);
	                		TextView tvTotal=(TextView)mLinearView.findViewById(R.id.textView3);
	                		TextView tvGrade=(TextView)mLinearView.findViewById(R.id.textView4);
	                		TextView tvGpa=(TextView)mLinearView.findViewById(R.id.textView5);

	                		// Odd rows get a gray background, giving alternating row shading.
	                		if(i%2==1)
	                		{
		                		 tvAct.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvMax.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvTotal.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvGrade.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvGpa.setBackgroundColor(Color.parseColor("#EAEAEA"));
	                		}

	                		JSONObject json_obj = marksArray.getJSONObject(i);
                            tvAct.setText(json_obj.getString("Subject"));
                            tvAct.setTypeface(m_TypeFace);
                            // "Total" holds obtained/maximum: "45/50" shows 50 as maximum and 45
                            // as obtained. A value without a slash fills both columns, and one
                            // that splits into other than two parts, such as "1/2/3", leaves both
                            // empty.
                            String value = json_obj.getString("Total");
                            if (value != null && !value.equalsIgnoreCase("")) {
                                if (value.contains("/")) {
                                    String marksArr[] = value.split("/");
                                    if (marksArr != null && marksArr.length == 2) {
                                        tvMax.setText(marksArr[1]);
                                        tvTotal.setText(marksArr[0]);
                                    }
                                } else {
                                    tvMax.setText(value);
                                    tvTotal.setText(value);
                                }
                            }
                            tvMax.setTypeface(m_TypeFace);
                            tvTotal.setTypeface(m_TypeFace);
                            tvGrade.setText(json_obj.getString("Grade"));
                            tvGrade.setTypeface(m_TypeFace);
                            // The fifth column is hidden for every row in the basic report.
                            tvGpa.setText("--");
                            tvGpa.setVisibility(View.GONE);
                            tvGpa.setTypeface(m_TypeFace);
                            
                            // The tag carries the row index, which the click handler reads back to
                            // fetch the row from m_JsonArr.
                            mLinearView.setTag(i);
                            m_lvMarks.addView(mLinearView);
                            
                            mLinearView.setOnClickListener(new View.OnClickListener() {
                    			@Override
                    			public void onClick(View v)
                    			{
                    				 try {
                    					 // Here i is read from the row's tag and shadows the loop
                    					 // counter, so each row opens its own entry.
                    					 int i=Integer.parseInt(mLinearView.getTag().toString());
                    					 Log.d("ITEM",m_JsonArr.getJSONObject(i).toString());
										showPopupDialog(m_JsonArr.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
                    			}
                    		});

                        }
                        // Attendance is shown whenever the response has "Table2"; with an empty
                        // array the panel appears but keeps its earlier values.
                        if(jsonmainobj.has("Table2"))
                        {
                        	 ll_MarksAtt.setVisibility(View.VISIBLE);
                        	JSONArray attArray = jsonmainobj.getJSONArray("Table2"); 
                        	if(attArray.length()>0)
	                        {
                        		JSONObject json_obj = attArray.getJSONObject(0);
                        		m_tv_Absent.setText(json_obj.getString("AbsentDays"));
                        		m_tv_Working.setText(json_obj.getString("NoOfDaysWorking"));
                        		m_tv_Present.setText(json_obj.getString("NoDaysPresent"));
	                        }
                        	
                        }
                    	  
                    }
                    else if(nCase == 24)
                    {
                    	// In the term report the column names come from the response rather than
                    	// from fixed labels.
                    	JSONArray marksArray = jsonmainobj.getJSONArray("Table1");
                    	m_lvMarks.setVisibility(View.VISIBLE);
                        m_lvMarks.removeAllViews();
                        JSONObject json_obj=null;
                        String strTotalKey="";
                        String keys[]=null;
                        // The column headers are taken from the "Total (A+B+C)" key of the first row
                        if(marksArray!=null && marksArray.length()>0)
                        {
                        	// Scans the first row's keys for one containing "Total"; if several
                        	// match, the last one the iterator yields wins, and JSONObject does
                        	// not guarantee key order.
                        	Iterator keysIt=marksArray.getJSONObject(0).keys();
                        	 while(keysIt.hasNext())
                        	 {
                        		 String strKey=keysIt.next().toString().trim();
                        		 if(strKey.contains("Total"))
                        			 strTotalKey=strKey;
                        	 }
                        	 
                        	 if(strTotalKey!=null && strTotalKey.contains("("))
                        	 {
                        		 // Example: "Total (FA1+FA2+SA1)" gives the inner text
                        		 // "FA1+FA2+SA1", which is split into FA1, FA2 and SA1; these
                        		 // become the three headers and the keys read from each row. The
                        		 // "+" is escaped because split takes a regular expression. A key
                        		 // with "(" but no ")" throws in substring and ends the case in
                        		 // the catch.
                        		 strTotalKey=strTotalKey.substring(strTotalKey.indexOf("(")+1, strTotalKey.indexOf(")"));
                        		 Log.d("KEY",strTotalKey);
                        		 if(strTotalKey.contains("+"))
                        			 keys=strTotalKey.split("\\+");
                                 // With anything other than exactly three parts, or no "(" in the
                                 // key, the headers keep their earlier labels and the rows below
                                 // show only the subject.
                                 if(keys!=null && keys.length==3)
                                 {
                                	 m_tvHMax.setText(keys[0].toString().trim());
                                     m_tvHAct.setText(keys[1].toString().trim());
                                     m_tvHGrade.setText(keys[2].toString().trim());
                                     m_tvHGpa.setText("Total ("+strTotalKey+")");
                                 }
                        	 }
                            
                             
                        }
                        for(int i=0;i<marksArray.length();i++)
                        {
	                    	LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(
	                                Context.LAYOUT_INFLATER_SERVICE);
	                		 View mLinearView= mInflater.inflate(R.layout.marks_row, null);
	                		
	                		TextView tvAct=(TextView)mLinearView.findViewById(R.id.textView1);
	                		TextView tvMax=(TextView)mLinearView.findViewById(R.id.textView2);
	                		TextView tvTotal=(TextView)mLinearView.findViewById(R.id.textView3);
	                		TextView tvGrade=(TextView)mLinearView.findViewById(R.id.textView4);
	                		TextView tvGpa=(TextView)mLinearView.findViewById(R.id.textView5);

	                		if(i%2==1)
	                		{
		                		 tvAct.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvMax.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvTotal.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvGrade.setBackgroundColor(Color.parseColor("#EAEAEA"));
		                		 tvGpa.setBackgroundColor(Color.parseColor("#EAEAEA"));
	                		}

	                		json_obj = marksArray.getJSONObject(i);
                            // Term rows use the upper-case "SUBJECT" key, unlike "Subject" in the
                            // basic report.
                            tvAct.setText(json_obj.getString("SUBJECT"));
                            tvAct.setTypeface(m_TypeFace);
                            if (keys!=null && keys.length==3) {
                            	 
                                 
                                tvMax.setText(json_obj.getString(keys[0].toString().trim()));
                                tvMax.setTypeface(m_TypeFace);
                                tvTotal.setText(json_obj.getString(keys[1].toString().trim()));
                                tvTotal.setTypeface(m_TypeFace);
                                tvGrade.setText(json_obj.getString(keys[2].toString().trim()));
                                tvGrade.setTypeface(m_TypeFace);
                                // The full key is rebuilt from the inner text, so it matches only
                                // when the response writes it exactly as "Total (" + inner + ")";
                                // otherwise getString throws and the catch ends the case.
                                tvGpa.setText(json_obj.getString("Total (" + strTotalKey + ")"));
                                tvGpa.setTypeface(m_TypeFace);
                                
                            }
                            
                            
                            // Term rows get a tag but no click listener, so they open no popup.
                            mLinearView.setTag(i);
                            m_lvMarks.addView(mLinearView);
                        }
                        
                        if(jsonmainobj.has("Table2"))
                        {
                        	 ll_MarksAtt.setVisibility(View.VISIBLE);
                        	JSONArray attArray = jsonmainobj.getJSONArray("Table2"); 
                        	if(attArray.length()>0)
	                        {
                        		json_obj = attArray.getJSONObject(0);
                        		m_tv_Absent.setText(json_obj.getString("AbsentDays"));
                        		m_tv_Working.setText(json_obj.getString("NoOfDaysWorking"));
                        		m_tv_Present.setText(json_obj.getString("NoDaysPresent"));
	                        }
                        	
                        }                        
                    }
                    else if(nCase == 25)
                    {
                        // Term names are deduplicated and only the first row's id is kept for a
                        // repeated name, unlike the exam list, where the last id wins.
                        JSONArray jArr = jsonmainobj.getJSONArray("Table");
                        if (jArr != null && jArr.length() > 0)
                        {
                            for (int i = 0; i < jArr.length(); i++)
                            {
                                JSONObject json = jArr.getJSONObject(i);
                                if (json != null && !m_lstTermsValues.contains(json.getString("TermName")))
                                {
                                	m_lstTermsValues.add(json.getString("TermName"));
                                	m_hshTermItems.put(json.getString("TermName"),json.getString("TermMasterId"));
                                }
                            }
                        }
                    }
                   
		                        } else {
		                            m_alert.showAlert("Alert", strResult);
		                        }
		                    }

            } catch (Exception e)
            {
                e.printStackTrace();

            }



        }

    }

    /**
     * Adapter over the schedule JSON rows; getItem and getItemId both return the position, not the
     * row data.
     */
    public class ScheduleListAdapter extends BaseAdapter
    {
    	JSONArray jArr;
    	public ScheduleListAdapter(JSONArray  jarr)
    	{
    		super();
    		jArr=jarr;
    	}
		@Override
		public int getCount() {
			return jArr.length();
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
            LayoutInflater inflater =getLayoutInflater();
            // A fresh row is inflated on every call and convertView is ignored.
            View row = inflater.inflate(R.layout.exam_row, null, true);
            TextView tvDate=(TextView)row.findViewById(R.id.textView1);
            TextView tvTime=(TextView)row.findViewById(R.id.textView2);
            TextView tvSub=(TextView)row.findViewById(R.id.textView3);


            if(position%2==1)
            {
	            tvDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
	            tvTime.setBackgroundColor(Color.parseColor("#EAEAEA"));
	            tvSub.setBackgroundColor(Color.parseColor("#EAEAEA"));
            }

            // If a key is missing, the exception is swallowed and the fields after it in that row
            // stay blank.
            try {
            	JSONObject json = jArr.getJSONObject(position);

                tvDate.setText(json.getString("ExamDate"));
                tvDate.setTypeface(m_TypeFace);
                // The time shows as "<FromTime> to <ToTime>".
                tvTime.setText(json.getString("FromTime")+" to "+json.getString("ToTime"));
                tvTime.setTypeface(m_TypeFace);
                tvSub.setText(json.getString("SubjectName"));
                tvSub.setTypeface(m_TypeFace);


            } catch (Exception e) {
            }
            return row;
		}
    	
    }
    
    /**
     * Adapter over marks rows keyed SubjectName, MaxMarks, isabsent, ActualMarks, Grade and
     * GradePoint; like the schedule adapter, it inflates a fresh row for every position.
     */
    public class MarksListAdapter extends BaseAdapter
    {
    	JSONArray jArr;
    	String strIsAbsent="";
    	public MarksListAdapter(JSONArray  jarr)
    	{
    		super();
    		jArr=jarr;
    	}
		@Override
		public int getCount() {
			return jArr.length();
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
            LayoutInflater inflater =getLayoutInflater();
            View row = inflater.inflate(R.layout.marks_row, null, true);
            TextView tvSub=(TextView)row.findViewById(R.id.textView1);
            TextView tvMax=(TextView)row.findViewById(R.id.textView2);
            TextView tvTotal=(TextView)row.findViewById(R.id.textView3);            
            TextView tvGrade=(TextView)row.findViewById(R.id.textView4);
            TextView tvGpa=(TextView)row.findViewById(R.id.textView5);            	


            try {
            	JSONObject json = jArr.getJSONObject(position);
            	// "Mathematics" in any letter case is shown as "Maths".
            	if(json.getString("SubjectName")!=null && json.getString("SubjectName").equalsIgnoreCase("Mathematics"))
            		tvSub.setText("Maths");
            	else
            		tvSub.setText(json.getString("SubjectName"));
                tvSub.setTypeface(m_TypeFace);
                tvMax.setText(json.getString("MaxMarks"));
                tvMax.setTypeface(m_TypeFace);
                // With isabsent "True", ActualMarks above zero is shown as is and zero or less as
                // "AB"; with any other isabsent value the marks are shown; without an isabsent key
                // the column stays empty. getInt throws on a non-numeric value, leaving the rest
                // of the row blank.
                if(json.has("isabsent"))
                {
                	 strIsAbsent=json.getString("isabsent");
                if(strIsAbsent!=null && strIsAbsent.equalsIgnoreCase("True"))
                {
                	if(json.getInt("ActualMarks")>0)
                		tvTotal.setText(json.getString("ActualMarks"));
                	else
                		tvTotal.setText("AB");
                	
                }
                else
                	tvTotal.setText(json.getString("ActualMarks"));
                }
                tvTotal.setTypeface(m_TypeFace);
                tvGrade.setText(json.getString("Grade"));
                tvGrade.setTypeface(m_TypeFace);
                tvGpa.setText(json.getString("GradePoint"));
                tvGpa.setTypeface(m_TypeFace);


            } catch (Exception e) {
            }
            return row;
		}
    	
    }
    
    /**
     * Lists every key of one marks row, with its value, as two-column rows in a dialog; tapping
     * the lllay layout or touching outside the dialog closes it.
     */
    public void showPopupDialog(JSONObject jsonItem) {
    	 final Dialog m_CaptureDialog = new Dialog(CCESchedule.this,R.style.LightThemeSelector);
    	
         m_CaptureDialog.setCancelable(true);

         m_CaptureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         final View mView= inflater.inflate(R.layout.cce_popup, null,false);
         m_CaptureDialog.setCanceledOnTouchOutside(true);
         m_CaptureDialog.setContentView(mView);

         // A transparent window background means only the layout's own background shows.
         m_CaptureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
         
         LinearLayout ll=(LinearLayout)mView.findViewById(R.id.lllay);
         ll.setOnClickListener(new View.OnClickListener() {


             @Override
             public void onClick(View v) {

                 m_CaptureDialog.dismiss();
             }
         });

         LinearLayout ll_list=(LinearLayout)mView.findViewById(R.id.ll_list);

         int index=0;
         Iterator keysIt=jsonItem.keys();
         while(keysIt.hasNext())
         {
        	 LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(
                     Context.LAYOUT_INFLATER_SERVICE);
     		 View mLinearView= mInflater.inflate(R.layout.cce_popup_row, null);
     		 TextView tv_key=(TextView)mLinearView.findViewById(R.id.tv_key);
     		 TextView tv_Val=(TextView)mLinearView.findViewById(R.id.tv_value);
     		 // Shading is chosen and index advanced before the key is read, so a row that fails is
     		 // skipped but still shifts the shading of the rows after it.
     		 if(index%2==1)
     		 {
     			tv_key.setBackgroundColor(Color.parseColor("#EAEAEA"));
     			tv_Val.setBackgroundColor(Color.parseColor("#EAEAEA"));
     		 }
     		 index++;
             
        	 try{
	        	 // Key order follows the JSONObject iterator, which is not guaranteed to match the
	        	 // server's order.
	        	 String key=(String)keysIt.next();
	        	 String value=jsonItem.getString(key);
	        	 tv_key.setText(key);
	        	 tv_key.setTypeface(m_TypeFace);
	        	 tv_Val.setText(value);
	        	 tv_Val.setTypeface(m_TypeFace);
	        	 ll_list.addView(mLinearView);
        	 }catch(Exception e)
        	 {
        		 
        	 }
         }

         m_CaptureDialog.show();

     }
    
    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them, so every row fits without the list scrolling. Example: 3 rows of 40 px with 2 px
     * dividers give 120 + 2×2 = 124 px. The adapter must be a BaseAdapter or the cast throws; with
     * no adapter nothing changes.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, although both adapters above ignore
            // it and inflate a fresh row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The width spec carries the list's width in UNSPECIFIED mode and the height is
            // unconstrained, so each row measures at its natural size.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        // requestLayout makes the new height take effect on the next layout pass.
        listView.requestLayout();
    }
}
