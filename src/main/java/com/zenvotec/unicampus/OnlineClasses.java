/*
 * Shows the day's online classes for the signed-in user and, for some module codes, first lets the
 * user pick a class and then a section. onCreate reads identity and URL values from AppSettings
 * and builds the side drawer menu from the module code and the user's module list. With module 0
 * it then requests online classes at once; otherwise it requests the faculty's subjects and fills
 * the class picker from stored teaching classes. Every server call goes through setupTask, and
 * onTaskComplete branches on case code 11 (subjects), 26 (sections) or 53 (online classes) to fill
 * a picker or the list. Picking a class stores ClassId in AppSettings and fetches its sections,
 * and picking a section stores SectionId and requests online classes, so the class must be chosen
 * before the section.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives server results through ITaskCompleteListener; its item-click method
 * indexes arrayList, the list shown in listViewOnline.
 */
public class OnlineClasses extends Activity implements ITaskCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Side menu built in onCreate; the back key and onStop both close it when it is open.
     */
    private DrawerGarment mDrawerGarment;
    EditText et_title, et_details, et_duedate;
    AutoCompleteTextView m_autosubject, m_autoClass, m_autoSection;
    Typeface m_TypeFace;
    /**
     * Module names parsed by getUserModules from a colon-separated setting; they decide which
     * drawer entries appear for module codes other than 11.
     */
    List<String> m_LstUserModules;
    /**
     * Module code from the "MODULE" setting; 0, 6 and 11 each get their own drawer menu, and only
     * 0 requests online classes without going through the class and section pickers.
     */
    int nModule;
    CircleImageView m_iv_PhotoImg;
    /**
     * Hands the running task across configuration changes through onRetainNonConfigurationInstance
     * and handleRetainedTask.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    AlertClass m_alert;
    AppSettings m_appSettings;
    String m_strUserName = "", m_strPartnerID = "", m_strAcademicYearID = "", m_strImageUrl = "";
    /**
     * Most recently set-up task; onTaskComplete reads the case code from here rather than from the
     * task that finished.
     */
    KYCTask m_task;
    /**
     * Last parsed server response; LoadListView reads its "Table" array, so it must be set before
     * that call.
     */
    JSONObject jsonObject;
    String m_strURL;
    ImageLoader imageLoader;
    /**
     * Display names, in picker order, for the class and section pickers.
     */
    List<String> m_lstClassNames, m_lstSectionNames;
    /**
     * Class name to {ClassId, ClassName}, and section name to every field of that section's row;
     * the picked name is used to look up the entry.
     */
    HashMap<String, HashMap<String, String>> m_lstClassItems, m_lstSectionItems;
    HashMap<String, String> m_hshMap;
    LinearLayout layout_subjects;
    /**
     * Subject rows from the case 11 response, each stored under every one of its field values.
     */
    HashMap<String, HashMap<String, String>> list_subhmap;
    OnlineModelClass onlineModelClass;
    /**
     * Ids chosen in the pickers; the selection handlers set them and ClearAlldata empties them.
     */
    private String m_strClassId = "", m_strSectionId = "";
    String m_strtitle = "", m_strdetails = "", m_strsubjectId = "";
    /**
     * Online classes starting today; it backs onlineClassAdapter and is indexed by onItemClick.
     */
    ArrayList<OnlineModelClass> arrayList;
    ListView listViewOnline;
    OnlineClassCustomAdapter onlineClassAdapter;
    TextView tv_nochoose;


    /**
     * Settings are read before any view work because the drawer menu and the first request depend
     * on them. The task manager is created and given the retained task first, so a request still
     * running from a previous instance reports to this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_online_classes);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.txt_dash_ol));
        layout_subjects = (LinearLayout) findViewById(R.id.layout_subjects);
        listViewOnline = (ListView)findViewById(R.id.listViewOnline);
        arrayList = new ArrayList<OnlineModelClass>();

        String strUserValues = m_appSettings.toString();
        Log.d("OnlineClasses", strUserValues);
        /* Slider Menu Configuration */
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
        ListView listView = (ListView) findViewById(R.id.list1);
        // Module code that selects both the drawer menu below and which request is sent at the end
        // of onCreate.
        nModule = m_appSettings.getModule("MODULE");
        // Drawer labels and icons are kept in two parallel lists that ImageAndTextAdapter pairs by
        // index, so every add to one list needs a matching add to the other in the same order.
        List<String> arrayLst = new ArrayList<String>();
        List<Integer> imageLst = new ArrayList<Integer>();

        m_LstUserModules = new ArrayList<String>();
        TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
        TextView tv_class = (TextView) findViewById(R.id.tv_class);
        TextView tv_section = (TextView) findViewById(R.id.tv_section);
        tv_subject.setTypeface(m_TypeFace);
        tv_class.setTypeface(m_TypeFace);
        tv_section.setTypeface(m_TypeFace);
        // Must run after m_LstUserModules is created just above, since it adds to that list; with
        // an empty setting the list stays empty and only the fixed entries are shown.
        getUserModules();
        if (m_LstUserModules != null) {
            // Entries gated by m_LstUserModules appear only if the module name matches exactly,
            // for example "Home Work" with its space.
            if (nModule == 0) {
                layout_subjects.setVisibility(View.GONE);
                if (m_LstUserModules.contains("Alerts")) {
                    arrayLst.add(getString(R.string.txt_dash_al));
                    imageLst.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    arrayLst.add(getString(R.string.txt_dash_hw));
                    imageLst.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    arrayLst.add(getString(R.string.txt_dash_fd));
                    imageLst.add(R.drawable.fee_ic);
                }
                if (m_LstUserModules.contains("Events")) {
                    arrayLst.add(getString(R.string.txt_dash_ev));
                    imageLst.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    arrayLst.add(getString(R.string.txt_dash_at));
                    imageLst.add(R.drawable.attendance_ic);
                }
                if (m_LstUserModules.contains("Time Table")) {
                    arrayLst.add(getString(R.string.txt_dash_tt));
                    imageLst.add(R.drawable.time_table_ic);
                }
                if (m_LstUserModules.contains("Examination")) {
                    arrayLst.add(getString(R.string.txt_dash_ex));
                    imageLst.add(R.drawable.exams_ic);
                }
                if (m_LstUserModules.contains("Feed Back")) {
                    arrayLst.add(getString(R.string.txt_dash_fb));
                    imageLst.add(R.drawable.feedback_ic);
                }
                arrayLst.add(getString(R.string.txt_dash_ma));
                imageLst.add(R.drawable.my_account_ic);
                arrayLst.add(getString(R.string.txt_dash_lg));
                imageLst.add(R.drawable.logout_ic);
            } else if (nModule == 6) {
                layout_subjects.setVisibility(View.VISIBLE);
                if (m_LstUserModules.contains("Events")) {
                    arrayLst.add(getString(R.string.txt_dash_ev));
                    imageLst.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Attendance")) {
                    arrayLst.add(getString(R.string.txt_dash_sat));
                    imageLst.add(R.drawable.attendance_ic);
                }
                arrayLst.add(getString(R.string.txt_dash_hw));
                imageLst.add(R.drawable.home_work_ic);
                arrayLst.add(getString(R.string.txt_dash_ma));
                imageLst.add(R.drawable.my_account_ic);
                arrayLst.add(getString(R.string.txt_dash_notice));
                imageLst.add(R.drawable.notice_small);
                arrayLst.add(getString(R.string.txt_dash_apply_leave));
                imageLst.add(R.drawable.exit_small);
                arrayLst.add(getString(R.string.txt_dash_lg));
                imageLst.add(R.drawable.logout_ic);
            } else if (nModule == 11) {
                layout_subjects.setVisibility(View.GONE);
                arrayLst.add(getString(R.string.analytics));
                imageLst.add(R.drawable.analytics);
                arrayLst.add(getString(R.string.txt_dash_ev));
                imageLst.add(R.drawable.events_ic);
                arrayLst.add(getString(R.string.txt_dash_ma));
                imageLst.add(R.drawable.my_account_ic);
                String strIsMainBranch = m_appSettings.getAppSetting("ismainbranch");
                // My institute is added only when the setting is present and equals "0" in any
                // case; a missing setting leaves it out.
                if (strIsMainBranch != null) {
                    if (strIsMainBranch.equalsIgnoreCase("0")) {
                        arrayLst.add(getString(R.string.myinstitute));
                        imageLst.add(R.drawable.my_institute_32x32);
                    }
                }

                arrayLst.add(getString(R.string.txt_dash_fm));
                imageLst.add(R.drawable.fee_ic);
                arrayLst.add(getString(R.string.txt_dash_lg));
                imageLst.add(R.drawable.logout_ic);
            } else {
                layout_subjects.setVisibility(View.GONE);
                if (m_LstUserModules.contains("Events")) {
                    arrayLst.add(getString(R.string.txt_dash_ev));
                    imageLst.add(R.drawable.events_ic);
                }
                if (m_LstUserModules.contains("Fee Management")) {
                    arrayLst.add(getString(R.string.txt_dash_fm));
                    imageLst.add(R.drawable.fee_ic);
                }
                arrayLst.add(getString(R.string.txt_dash_ma));
                imageLst.add(R.drawable.my_account_ic);
                String strUserType = m_appSettings.getAppSetting("USER_TYPE");
                // Communication and analytics appear only when USER_TYPE is present and is not
                // DRIVER in any letter case.
                if (strUserType != null) {
                    if (!strUserType.equalsIgnoreCase("DRIVER")) {
                        arrayLst.add(getString(R.string.communication));
                        imageLst.add(R.drawable.comunication_32x32);
                        arrayLst.add(getString(R.string.analytics));
                        imageLst.add(R.drawable.analytics);
                    }
                }
                arrayLst.add(getString(R.string.txt_dash_lg));
                imageLst.add(R.drawable.logout_ic);
            }
        }
        ImageAndTextAdapter adapter2 = new ImageAndTextAdapter(this, R.layout.custom_listview, arrayLst, imageLst);
        listView.setAdapter(adapter2);

        // Both branches install the same ClickItemListener, with 13 and this screen's title.
        if (nModule == 6)
            listView.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment, 13, getString(R.string.txt_dash_ol)));
        else
            listView.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment, 13, getString(R.string.txt_dash_ol)));


        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tabBar);
        // The header is looked up inside the tabBar group, and the menu icon inside the header.
        ViewGroup header = (ViewGroup) viewGroup.findViewById(R.id.header);
        ImageView imv_menu = (ImageView) header.findViewById(R.id.menu);

        TextView optionsHeadText = (TextView) findViewById(R.id.options);

        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        optionsHeadText.setTypeface(m_TypeFace);
        tv_title.setTypeface(m_TypeFace);

        ImageView ino_home = (ImageView) findViewById(R.id.home);
        // The home icon finishes with the same slide animation as the back key.
        ino_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        imv_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });
        // Module 0 requests online classes at once, using the ClassId and SectionId already held
        // in AppSettings; the others load subjects and the class picker and wait for a class and a
        // section to be picked.
        if(nModule == 0){
            GetOnlineClassesOfStudent();
        }else{
            GetFacultySubjects();
            LoadTeachingClasses();
        }
    }

    /**
     * Requests the faculty's subject list. The array holds the case code 11 that onTaskComplete
     * matches to build the subject picker, the endpoint URL, and the parameters as
     * HashMap.toString text in {key=value, ...} form with no fixed key order.
     */
    private void GetFacultySubjects() {
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("UserId", m_appSettings.getAppSetting("USERNAME"));
        hmap.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
        hmap.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
        String taskInput[] = {
                "11",
                m_appSettings.getAppSetting("SettingURL") + "GetFacultySubjects/?",
                hmap.toString()};
        setupTask(taskInput);
    }

    /**
     * Builds the class picker from two comma-separated settings whose entries pair up by position.
     * One trailing comma is dropped first. For example, ids "4,7," and names "A,B," become 4 with
     * A and 7 with B. When a name repeats, the later entry is skipped, so the first id for that
     * name wins. Nothing happens unless both settings are non-empty, and m_lstClassNames is only
     * created inside that branch.
     */
    public void LoadTeachingClasses() {

        String strTeachingClassIDS = m_appSettings.getAppSetting("TeachingClassIds");
        String strTeachingClassNames = m_appSettings.getAppSetting("TeachingClassNames");
        if (strTeachingClassIDS != null && !strTeachingClassIDS.equalsIgnoreCase("")) {
            if (strTeachingClassIDS.endsWith(","))
                strTeachingClassIDS = strTeachingClassIDS.substring(0, strTeachingClassIDS.length() - 1);
        }
        if (strTeachingClassNames != null && !strTeachingClassNames.equalsIgnoreCase("")) {
            if (strTeachingClassNames.endsWith(","))
                strTeachingClassNames = strTeachingClassNames.substring(0, strTeachingClassNames.length() - 1);
        }
        if (strTeachingClassIDS != null && !strTeachingClassIDS.equalsIgnoreCase("") && strTeachingClassNames != null && !strTeachingClassNames.equalsIgnoreCase("")) {
            String arrClssIds[] = strTeachingClassIDS.split(",");
            String arrClssnames[] = strTeachingClassNames.split(",");
            m_lstClassNames = new ArrayList<String>();
            m_lstClassItems = new HashMap<String, HashMap<String, String>>();
            if (arrClssIds != null && arrClssIds.length > 0) {
                if (arrClssnames != null && arrClssnames.length > 0) {
                    for (int i = 0; i < arrClssIds.length; i++) {
                        // A fresh map is needed on each pass because the map object itself is
                        // stored in m_lstClassItems; reusing one would leave every class pointing
                        // at the last values.
                        m_hshMap = new HashMap<String, String>();
                        m_hshMap.put("ClassId", arrClssIds[i].trim());
                        m_hshMap.put("ClassName", arrClssnames[i].trim());
                        if (!m_lstClassNames.contains(arrClssnames[i].trim())) {
                            m_lstClassNames.add(arrClssnames[i].trim());
                            m_lstClassItems
                                    .put(arrClssnames[i].trim(), m_hshMap);
                        }
                    }
                }
            }
            // The picker is configured only after both the names list and the lookup map are
            // complete.
            spinnerValues();
        }
    }

    /**
     * Sets up the class field as a drop-down picker. TYPE_NULL input blocks typing, and the touch
     * listener opens the list and returns false so the normal touch handling for focus and
     * selection still runs.
     */
    public void spinnerValues() {
        m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        final  ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
        m_autoClass.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();
        adapter2.setNotifyOnChange(true);
        m_autoClass.setThreshold(1);
        m_autoClass.setSingleLine();
        m_autoClass.setAdapter(adapter2);
        m_autoClass.setTypeface(m_TypeFace);
        m_autoClass.setTextColor(getResources().getColor(R.color.black));
        m_autoClass.setFocusableInTouchMode(true);
        m_autoClass.setInputType(InputType.TYPE_NULL);
        m_autoClass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event) {
                m_autoClass.showDropDown();
                return false;
            }
        });
        m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes m_lstClassNames because the adapter was built from that list in the
                // same order.
                String strClass = m_lstClassNames.get(pos);
                // The section text is cleared because a section picked for the previous class no
                // longer applies.
                if (m_autoSection != null)
                    m_autoSection.setText("");
                HashMap<String, String> hmapData = null;
                if (m_lstClassItems.containsKey(strClass)) {
                    hmapData = (HashMap<String, String>) m_lstClassItems
                            .get(strClass);
                }
                // The class id is kept in the field and also in the "ClassId" setting, which
                // GetOnlineClassesOfStudent reads later. Both are updated before the network
                // check, so they change even when offline.
                m_strClassId = hmapData.get("ClassId");
                // Without a network only a toast is shown, no request is sent, and the section
                // picker keeps its old list.
                if (NetWorkStatus.getNetWorkStatus() == true) {
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    if (hmapData != null)
                        hmap.put("classId", hmapData.get("ClassId"));
                    m_appSettings.setAppSetting("ClassId",hmapData.get("ClassId"));
                    hmap.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
                    hmap.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));

                    // Case 26 makes onTaskComplete rebuild the section list and call
                    // spinnerSectionValues.
                    String taskInput[] = {
                            "26",
                            m_appSettings.getAppSetting("SettingURL") + "GetClassSections/?",
                            hmap.toString()};
                    setupTask(taskInput);
                } else {
                    ShowToast(getString(R.string.netwrk_alert));
                }
            }
        });
    }

    public void ShowToast(String strMessage) {
        Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the subject picker to the names from the case 11 response; here a click, not a touch,
     * opens the list. A selection looks the chosen name up in list_subhmap, where each row is also
     * stored under its SubjectName value, and keeps that row's SubjectID.
     */
    private void loadSujects(final List<String> lstSubjects) {
        m_autosubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
        m_autosubject.setInputType(InputType.TYPE_NULL);
        m_autosubject.setTypeface(m_TypeFace);
        m_autosubject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_autosubject.showDropDown();
            }
        });

        m_autosubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes lstSubjects, the same list the adapter shows.
                String strSubj = lstSubjects.get(pos);
                HashMap<String, String> hmap = list_subhmap.get(strSubj);
                m_strsubjectId = hmap.get("SubjectID");
            }
        });
        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_row, R.id.textView1, lstSubjects);
        m_autosubject.setAdapter(adapter2);
    }

    /**
     * Resets picker text, text fields and cached ids. m_autosubject and m_autoClass must already
     * exist, which needs both loadSujects and spinnerValues to have run; the section field is
     * checked for null because it is created only after sections load.
     */
    private void ClearAlldata() {
        m_autosubject.setText("");
        m_autoClass.setText("");
        if (m_autoSection != null)
            m_autoSection.setText("");
        et_title.setText("");
        et_details.setText("");
        et_duedate.setText("");
        m_strsubjectId = "";
        m_strClassId = "";
        m_strSectionId = "";
        m_strtitle = "";
        m_strdetails = "";
    }

    /**
     * With the drawer open, the back key only closes it and returns false without finishing.
     * Otherwise the activity finishes with a slide animation and passes the key to super. Any
     * other key returns false, leaving it unhandled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
                return false;
            }
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }


    /**
     * Closes an open drawer so the screen does not come back with it still open.
     */
    protected void onStop() {
        if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
            mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }

    /**
     * Splits the per-user setting "<user name>_MODULES" on colons and trims each part, so "Alerts:
     * Home Work" gives "Alerts" and "Home Work". A value with no colon is added whole, untrimmed.
     * A missing or empty setting leaves the list empty after the clear.
     */
    public void getUserModules() {
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        String strUserMdules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (strUserMdules != null && !strUserMdules.equalsIgnoreCase("")) {
            if (strUserMdules.contains(":")) {
                String arrUserMdules[] = strUserMdules.trim().split(":");
                if (arrUserMdules != null && arrUserMdules.length > 0) {
                    for (String str : arrUserMdules) {
                        m_LstUserModules.add(str.trim());
                    }
                }
            } else {
                m_LstUserModules.add(strUserMdules);
            }
        }
    }

    /**
     * Returns the running task so a configuration change does not lose it; the next onCreate
     * passes it to handleRetainedTask.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }


    /**
     * The manager is reset before the new task is attached. m_task is replaced on every call, and
     * onTaskComplete takes its case code from m_task.
     */
    public void setupTask(String[] taskInput) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(this.getResources(), taskInput);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * A cancelled task only shows a toast. Otherwise the result is normalised by
     * convertStandardJSONString; an empty response shows the server alert, a response that is not
     * valid JSON is skipped without a message, and valid JSON is parsed into jsonObject before
     * branching on the case code. Any exception, including a missing JSON key, is caught and
     * printed.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> taskComplete) {
        if (taskComplete.isCancelled())
            m_alert.ShowToast(getString(R.string.task_cancelled));
        else {
            Object res;
            try {
                // The case code is read before the result so each branch below follows the latest
                // task set up.
                int taskCase = m_task.m_nCase;
                res = taskComplete.get();
                String strResponse = m_appSettings
                        .convertStandardJSONString(res.toString());
                if (!strResponse.equalsIgnoreCase(null)
                        && !strResponse.isEmpty()) {
                    if (m_appSettings.isJSONValid(strResponse)) {
                        jsonObject = new JSONObject(strResponse);
                        if (taskCase == 11) {
                            list_subhmap = new HashMap<String, HashMap<String, String>>();
                            List<String> lstSubjNamess = new ArrayList<String>();
                            JSONArray jArray = jsonObject.getJSONArray("Table");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                Iterator<?> it = json_data.keys();
                                HashMap<String, String> hmapsubs = new HashMap<String, String>();
                                // Every field of the row goes into one map together with isChecked
                                // "false", and as the keys are walked that map is stored under
                                // each field's value. So the row can be found by its SubjectName
                                // value, and rows sharing any value overwrite each other's entry
                                // for that value.
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    String value = json_data.getString(key);
                                    hmapsubs.put(key, value);
                                    hmapsubs.put("isChecked", "false");
                                    System.out.println("Key and values  :"
                                            + key + "  :  "
                                            + json_data.getString(key));
                                    list_subhmap.put(value, hmapsubs);
                                }
                                // Names are kept in response order; loadSujects' click handler
                                // indexes this list by position.
                                String strSubj = json_data.getString("SubjectName");
                                lstSubjNamess.add(strSubj);
                            }
                            loadSujects(lstSubjNamess);
                        } else if (taskCase == 26) {
                            m_lstSectionNames = new ArrayList<String>();
                            m_lstSectionNames.clear();
                            if (m_lstSectionItems != null)
                                m_lstSectionItems.clear();
                            m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
                            JSONArray jArray = jsonObject.getJSONArray("");
                            for (int i = 0; i < jArray.length(); i++) {
                                // A fresh map per row, because each map is stored in
                                // m_lstSectionItems as it is.
                                m_hshMap = new HashMap<String, String>();
                                JSONObject json_data = jArray.getJSONObject(i);
                                Iterator<?> it = json_data.keys();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    String value = json_data.getString(key);
                                    m_hshMap.put(key, value);

                                }
                                if (!m_lstSectionNames.contains(json_data.getString("SectionName"))) {
                                    m_lstSectionNames.add(json_data.getString("SectionName"));
                                    m_lstSectionItems
                                            .put(json_data.getString("SectionName"),
                                                    m_hshMap);
                                }
                            }
                            spinnerSectionValues();
                        }else if (taskCase == 53) {
                            LoadListView();
                        }
                    }
                } else {
                    m_alert.showAlert("Alert", "Server Problem");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the section field as a drop-down picker in the same way as the class field. Picking
     * a section stores SectionId in the field and in AppSettings, then requests online classes, so
     * with a class picked earlier the request carries both ids.
     */
    public void spinnerSectionValues() {
        m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        final ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
        m_autoSection.setThreshold(1);
        m_autoSection.setSingleLine();
        m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoSection.setAdapter(adapter2);
        m_autoSection.setTypeface(m_TypeFace);
        m_autoSection.setTextColor(getResources().getColor(R.color.black));
        m_autoSection.setFocusableInTouchMode(true);
        m_autoSection.setInputType(InputType.TYPE_NULL);
        m_autoSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_autoSection.showDropDown();
                return false;
            }
        });
        m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes m_lstSectionNames, the list the adapter was built from.
                String strSelectedSection = m_lstSectionNames.get(pos);
                if(m_lstSectionItems != null){
                    HashMap<String, String> hmap = m_lstSectionItems.get(strSelectedSection);
                    m_strSectionId = hmap.get("SectionId").toString();
                    m_appSettings.setAppSetting("SectionId",m_strSectionId);
                    GetOnlineClassesOfStudent();
                }
            }
        });

    }


    /**
     * Rebuilds arrayList from the "Table" array of jsonObject for every case 53 response, copying
     * each field into an OnlineModelClass. getString throws for any missing field; the catch here
     * prints it, and no adapter is set for that response.
     */
    private void LoadListView() {
        try {
                // Cleared first so rows from an earlier class or section do not stay in the list.
                arrayList.clear();
                JSONArray jArray = new JSONArray();
                jArray = jsonObject.getJSONArray("Table");
                if (jArray == null) {
                    Toast.makeText(this, "No OnlineClasses are Found", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < jArray.length(); i++) {

                        // This local jsonObject hides the field for the rest of the loop body.
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        String Class = jsonObject.getString("Class");
                        String classId = jsonObject.getString("ClassID");
                        String displaylink = jsonObject.getString("DISPLAYJOINLINK");
                        String eventenddate = jsonObject.getString("EventEndDate");
                        String eventendtime = jsonObject.getString("EventEndTime");
                        String eventId = jsonObject.getString("EventID");
                        String eventstartdate = jsonObject.getString("EventStartDate");
                        String eventstarttime = jsonObject.getString("EventStartTime");
                        String eventTime = jsonObject.getString("EventTime");
                        String name = jsonObject.getString("Name");
                        String section = jsonObject.getString("Section");
                        String subjectID = jsonObject.getString("SubjectID");
                        String subjectName = jsonObject.getString("SubjectName");
                        String urlName = jsonObject.getString("UrlName");
                        String userId = jsonObject.getString("UserId");
                        String MonitorStaffID = jsonObject.getString("MonitorStaffID");

                        onlineModelClass = new OnlineModelClass();

                        onlineModelClass.setServerClassName(Class);
                        onlineModelClass.setClassID(classId);
                        onlineModelClass.setDisplayJoinLink(displaylink);
                        onlineModelClass.setEventendDate(eventenddate);
                        onlineModelClass.setEventEndTime(eventendtime);
                        onlineModelClass.setEventID(eventId);
                        onlineModelClass.setEventStartDate(eventstartdate);
                        onlineModelClass.setEventStartTime(eventstarttime);
                        onlineModelClass.setEventTime(eventTime);
                        onlineModelClass.setName(name);
                        onlineModelClass.setSection(section);
                        onlineModelClass.setSubjectID(subjectID);
                        onlineModelClass.setSubjectName(subjectName);
                        onlineModelClass.setUrlName(urlName);
                        Log.d("classLink", "Link:-" + urlName);
                        onlineModelClass.setUserId(userId);
                        onlineModelClass.setMonitorStaffID(MonitorStaffID);

                        // Today's date in dd-MM-yyyy form, in the device's default time zone,
                        // rebuilt for each row.
                        Calendar ll = Calendar.getInstance();
                        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");

                        String formatDate = originalFormat.format(ll.getTime());

                        // The first ten characters of EventStartDate must be in the same
                        // dd-MM-yyyy form to match. A value shorter than ten characters throws
                        // StringIndexOutOfBoundsException, which this catch does not handle, so it
                        // reaches onTaskComplete's catch.
                        String startDate = eventstartdate.substring(0,10);

                        // Only classes starting today are listed
                        if(formatDate.equals(startDate)){
                            arrayList.add(onlineModelClass);
                        }
                    }
                    // A new adapter is built over arrayList after each load, holding only the rows
                    // kept by the date filter.
                    onlineClassAdapter = new OnlineClassCustomAdapter(this, arrayList);
                    listViewOnline.setAdapter(onlineClassAdapter);
                    onlineClassAdapter.notifyDataSetChanged();
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the case 53 request entirely from AppSettings, including the ClassId and SectionId
     * the pickers store. For module 0 these are whatever values were stored earlier.
     */
    private void GetOnlineClassesOfStudent() {
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("userID", m_appSettings.getAppSetting("USERNAME"));
        // usertype is the raw "MODULE" setting text, not the parsed nModule.
        hmap.put("usertype", m_appSettings.getAppSetting("MODULE"));
        hmap.put("classID", m_appSettings.getAppSetting("ClassId"));
        hmap.put("sectionID", m_appSettings.getAppSetting("SectionId"));
        hmap.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
        hmap.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
        String taskInput[] = {
                "53",
                m_appSettings.getAppSetting("SettingURL") + "GetOnlineClassesOfStudent/?",
                hmap.toString()};
        setupTask(taskInput);
    }

    /**
     * position indexes arrayList, which holds only today's rows in the adapter's order; the chosen
     * class's UrlName is shown as a short toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = arrayList.get(position).getUrlName();
        Toast.makeText(getApplicationContext(),url,Toast.LENGTH_SHORT).show();
    }


}
