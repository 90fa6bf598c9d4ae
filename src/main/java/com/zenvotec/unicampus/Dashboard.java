/*
 * Serves as the home screen after login, building a grid of tiles and a slide-out menu for one of
 * four roles chosen by the stored MODULE setting: 0 student, 6 teacher, 11 super admin, and any
 * other value admin. When online, it starts a chain of background requests. Push-id registration
 * leads to the profile request, then the business-rule requests, then the route stops. Each reply
 * arrives in onTaskComplete, dispatched by the case number of the task that was set up last.
 * Profile data is written into AppSettings, and CheckUpdateVersion then either shows an upgrade
 * dialog or calls initialize, which fills the parallel tile lists read by GridAdapter. A separate
 * in-app update check runs alongside and reports back through onActivityResult.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.attendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.pushnotification.GcmRegistration;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing ITaskCompleteListener lets the AsyncTaskManager created in onCreate hand every
 * finished KYCTask back to onTaskComplete on this activity.
 */
public class Dashboard extends Activity implements ITaskCompleteListener {
    /**
     * Localized button labels are captured in onCreate; exitAlert compares a button's text against
     * the yes and no labels to decide what a click does.
     */
    String m_strResYes = "";
    String m_strResNo = "";
    String m_strResOk = "";
    String m_strResExit = "";
    /**
     * The login name also forms part of the settings key "<name>_MODULES", which the profile reply
     * writes and getUserModules reads.
     */
    String m_strUserName = "";
    String m_strPartnerID = "";
    String m_strAcademicYearID = "";

    HashMap<String, String> m_hshMap = null;
    /**
     * One request runs at a time through this manager, and setupTask resets it before each new
     * task.
     */
    AsyncTaskManager mAsyncTaskManager = null;

    /**
     * Holds the most recently started task; onTaskComplete reads the case number from this field,
     * not from the task it is given, so each step of the chain is issued only after the previous
     * reply.
     */
    KYCTask m_task;
    AppSettings m_appSettings;

    AlertClass m_alert;
    TextView m_tv_Hi;

    GridView m_gridView;
    /**
     * The role code is read once in onCreate. The greeting, the tile set in initialize, the click
     * routing, the column count and the student-only RouteID and route-stop steps all branch on
     * it.
     */
    int nModule = 0;

    /**
     * A child activity started from a tile that finishes with this result code closes the
     * dashboard; onActivityResult tests it before the request code.
     */
    public static final int LOGOUT = 1000;
    /**
     * Lower-cased IsForceUpdate value from the profile reply, also saved as FORCE_UPDATE and
     * compared with "yes" by CheckUpdateVersion and the update dialog.
     */
    String m_strIsForceUpdate = "";

    Typeface m_TypeFace;

    /**
     * Filled in onCreate from today's date.
     */
    int nMonth = 0, nYear = 0;
    SharedPreferences gcmPrefs;
    DrawerGarment mDrawerGarment;

    /**
     * m_strModules and m_strIcons are parallel lists: entry i of one is the label and entry i of
     * the other the large icon of the same grid tile. GridAdapter counts by icons and indexes
     * labels, so every append in initialize adds to both.
     */
    List<String> m_strModules;
    List<Integer> m_strIcons;
    /**
     * m_lstUsernames stays null until a profile reply carries Table2 or Table3; it is then rebuilt
     * with names that SwitchingActivity receives.
     */
    List<String> m_LstUserModules, m_lstUsernames;
    /**
     * Maps each name in m_lstUsernames to its userid; a repeated name keeps only the last userid,
     * while the list keeps both entries.
     */
    HashMap<String, String> m_child_map;

    /**
     * Kept in a field so that the button listeners created in UpdateAlert can dismiss the same
     * dialog.
     */
    Dialog m_UpdateDialog;
    /**
     * Request code of the immediate in-app update flow, matched in onActivityResult to show the
     * outcome.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 124;
    private AppUpdateManager appUpdateManager;
    String m_strGCMRegId = "";
    /**
     * Stays 0 when the profile has no VersionNo, so CheckUpdateVersion sees no newer version
     * against any positive installed version and goes straight to building the grid.
     */
    float nAppVersion;
    /**
     * Setup reads the stored settings and sets the role greeting. Online, it starts the
     * registration and profile chain, and the grid is built later from the profile reply. Offline,
     * it builds the grid at once from cached settings, and in both cases it then asks for in-app
     * update info.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dashboard);

        // The font is loaded once and applied to the header, every grid cell, the menu options
        // label and all dialog texts.
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.txt_home));
        title.setTypeface(m_TypeFace);

        m_tv_Hi = (TextView) findViewById(R.id.tv_hi);
        m_tv_Hi.setTypeface(m_TypeFace);
        m_tv_Hi.setTextColor(Color.parseColor("#000000"));

        m_strResYes = getString(R.string.common_yes);
        m_strResNo = getString(R.string.common_no);
        m_strResOk = getString(R.string.common_ok);
        m_strResExit = getString(R.string.common_alert_exit);
        nModule = m_appSettings.getModule("MODULE");
        String strUser = "";
        // The greeting shows a role word until a profile reply replaces it with the user's own
        // name.
        if (nModule == 0) {
            strUser = String.format(getString(R.string.txt_dash), "Student");
        } else if (nModule == 6) {
            strUser = String.format(getString(R.string.txt_dash), "Teacher");
        } else if(nModule == 11){
            strUser = String.format(getString(R.string.txt_dash), "Super Admin");
        }else {
            strUser = String.format(getString(R.string.txt_dash), "Admin");
        }

        m_tv_Hi.setText(strUser);

        m_strModules = new ArrayList<>();
        m_strIcons = new ArrayList<>();
        m_LstUserModules = new ArrayList<>();

        final Calendar newCalendar = Calendar.getInstance();
        Date date = newCalendar.getTime();

        // The date is formatted with spaces and split, so piece 1 is the month and piece 2 the
        // year; parseInt drops a leading zero, for example "03" gives 3.
        String currentDateandTime = new SimpleDateFormat("dd MM yyyy").format(date);
        String[] array = currentDateandTime.split(" ");

        nMonth = Integer.parseInt(array[1]);
        nYear = Integer.parseInt(array[2]);


        // The manager reports to this activity. handleRetainedTask re-attaches a task that
        // onRetainNonConfigurationInstance handed over before a configuration change, so a running
        // request is not lost on rotation.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        // With a network connection, the chain starts at device registration (case 5) when a push
        // id is already stored. Without a stored id, generateDeviceID asks GcmRegistration for one
        // first.
        if (NetWorkStatus.getNetWorkStatus()) {
            if (NetWorkStatus.getNetWorkStatus()) {
                m_strGCMRegId = GetGCMRegisterId();
                Log.d("GCMToken_1", m_strGCMRegId + "GCMToken_1");

                // An empty string here means GetGCMRegisterId found no stored id or failed to read
                // it.
                if (!m_strGCMRegId.equalsIgnoreCase("")) {
                    Log.d("GCMToken_2", m_strGCMRegId + "GCMToken_2");

                    AddAppDeviceId();
                } else {
                    generateDeviceID();
                }
            } else {
                GetProfileData();
            }
        } else {
            // Offline, no profile is fetched, so the tiles come from whatever module list and
            // child flags were saved by an earlier session.
            initialize();
        }
        // The Play Core update check is independent of the server's VersionNo comparison, so both
        // an in-app update screen and the app's own upgrade dialog can appear.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // check updates on app start
        checkUpdate();
    }

    /**
     * Asks the update manager asynchronously. It starts an immediate update when one is available
     * and allowed, or resumes an immediate update already in progress. Only a success listener is
     * attached, so a failed query does nothing.
     */
    private void checkUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                startUpdateFlow(appUpdateInfo);
            }else if(appUpdateInfo.updateAvailability()==UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS means an immediate update was started
                // before and not finished, for example after the app was left; restarting the flow
                // brings the update screen back.
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    /**
     * Launches the update screen for the given info; its result returns to onActivityResult with
     * request code 124. A SendIntentException is only printed, and the dashboard carries on.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // Pass the intent that is returned by 'getAppUpdateInfo()'.
                    appUpdateInfo,
                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                    AppUpdateType.IMMEDIATE,
                    // The current activity making the update request.
                    this,
                    // Include a request code to later monitor this update request.
                    IMMEDIATE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the module list, then appends tiles to the grid lists and entries to the local
     * drawer lists in the order of the if blocks below. It then wires the grid adapter, the tile
     * click routing, the drawer and the header icons. Grid tiles use the large icons and drawer
     * entries the small ones, and both share the label string that the click handler matches.
     */
    public void initialize() {
        getUserModules();
        List<String> title = new ArrayList<>();
        List<Integer> icon = new ArrayList<>();

        if (m_LstUserModules != null) {
            // Student branch: the eight module tiles appear only when their exact module name is
            // in the list. My Account and Notice are always added, and the sibling tiles depend on
            // stored flags.
            if (nModule == 0) {
                // contains uses exact, case-sensitive equality on the trimmed names from
                // getUserModules, so a stored "alerts" would not show the Alerts tile.
                if (m_LstUserModules.contains("Alerts")) {
                    m_strModules.add(getString(R.string.txt_dash_al));
                    m_strIcons.add(R.drawable.alerts_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_al));
                    icon.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Home Work")) {
                    m_strModules.add(getString(R.string.txt_dash_hw));
                    m_strIcons.add(R.drawable.home_work_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_hw));
                    icon.add(R.drawable.home_work_ic);
                }

                if (m_LstUserModules.contains("Fee Details")) {
                    m_strModules.add(getString(R.string.txt_dash_fd));
                    m_strIcons.add(R.drawable.fee_details_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_fd));
                    icon.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    m_strModules.add(getString(R.string.txt_dash_ev));
                    m_strIcons.add(R.drawable.events_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_ev));
                    icon.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    m_strModules.add(getString(R.string.txt_dash_at));
                    m_strIcons.add(R.drawable.attendance_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_at));
                    icon.add(R.drawable.attendance_ic);
                }

                if (m_LstUserModules.contains("Time Table")) {
                    m_strModules.add(getString(R.string.txt_dash_tt));
                    m_strIcons.add(R.drawable.time_table_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_tt));
                    icon.add(R.drawable.time_table_ic);
                }

                if (m_LstUserModules.contains("Examination")) {
                    m_strModules.add(getString(R.string.txt_dash_ex));
                    m_strIcons.add(R.drawable.examinations_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_ex));
                    icon.add(R.drawable.exams_ic);
                }

                if (m_LstUserModules.contains("Feed Back")) {
                    m_strModules.add(getString(R.string.txt_dash_fb));
                    m_strIcons.add(R.drawable.parentrequest_ic_latest);
                    title.add(getString(R.string.txt_dash_fb));
                    icon.add(R.drawable.feedback_ic);
                }

                // My Account is added for every student whatever the module list says, so the grid
                // is never empty for this role.
                m_strModules.add(getString(R.string.txt_dash_ma));
                m_strIcons.add(R.drawable.my_account_home_ic_latest1);
                title.add(getString(R.string.txt_dash_ma));
                icon.add(R.drawable.my_account_ic);


                // The Childrens and Switch tiles go only to the grid, not to the drawer. Their
                // literal labels are matched literally in the click handler, which opens
                // SwitchingActivity with different flag extras.
                if (m_appSettings.getAppSetting("MORE_CHILDREN").equalsIgnoreCase("TRUE")) {
                    m_strModules.add("Childrens");
                    m_strIcons.add(R.drawable.group);
                }

                // HAS_CHILDREN is set by the latest profile reply from Table3, which is read
                // before initialize runs on the online path.
                if (m_appSettings.getAppSetting("HAS_CHILDREN").equalsIgnoreCase("TRUE")) {
                    m_strModules.add("Switch");
                    m_strIcons.add(R.drawable.group);
                }

                m_strModules.add(getString((R.string.txt_dash_notice)));
                m_strIcons.add(R.drawable.notice_big);

                title.add(getString((R.string.txt_dash_notice)));
                icon.add(R.drawable.notice_small);

                // Logout is added to the drawer only and is always its last entry, for every role.
                title.add(getString(R.string.txt_dash_lg));
                icon.add(R.drawable.logout_ic);

            } else if (nModule == 6) {
                if (m_LstUserModules.contains("Alerts")) {
                    m_strModules.add(getString(R.string.txt_dash_al));
                    m_strIcons.add(R.drawable.alerts_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_al));
                    icon.add(R.drawable.alerts_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    m_strModules.add(getString(R.string.txt_dash_ev));
                    m_strIcons.add(R.drawable.events_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_ev));
                    icon.add(R.drawable.events_ic);
                }


                // The teacher attendance tile uses the txt_dash_sat label rather than the student
                // one, which routes the click to the staff attendance screens instead of
                // Attendance1.
                if (m_LstUserModules.contains("Attendance")) {
                    m_strModules.add(getString(R.string.txt_dash_sat));
                    m_strIcons.add(R.drawable.attendance_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_sat));
                    icon.add(R.drawable.attendance_ic);
                }


                m_strModules.add(getString(R.string.txt_dash_hw));
                m_strIcons.add(R.drawable.home_work_home_ic_latest1);
                title.add(getString(R.string.txt_dash_hw));
                icon.add(R.drawable.home_work_ic);

                // At this position the grid gets the photo-upload tile while the drawer gets a My
                // Account entry, so the teacher grid and drawer do not list the same items.
                m_strModules.add(getString(R.string.txt_upload_photo));
                m_strIcons.add(R.drawable.my_account_home_ic_latest1);
                if (m_appSettings.getAppSetting("HAS_CHILDREN").equalsIgnoreCase("TRUE")) {
                    m_strModules.add("Switch");
                    m_strIcons.add(R.drawable.group);
                }
                title.add(getString(R.string.txt_dash_ma));
                icon.add(R.drawable.my_account_ic);
                m_strModules.add(getString((R.string.txt_dash_notice)));
                m_strIcons.add(R.drawable.notice_big);

                title.add(getString((R.string.txt_dash_notice)));
                icon.add(R.drawable.notice_small);

                m_strModules.add(getString((R.string.txt_dash_apply_leave)));
                m_strIcons.add(R.drawable.exit_big);
                title.add(getString((R.string.txt_dash_apply_leave)));
                icon.add(R.drawable.exit_small);

                title.add(getString(R.string.txt_dash_lg));
                icon.add(R.drawable.logout_ic);
            }
            else if (nModule == 11) {
                if (m_LstUserModules.contains("Alerts")) {
                    m_strModules.add(getString(R.string.txt_dash_al));
                    m_strIcons.add(R.drawable.alerts_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_al));
                    icon.add(R.drawable.alerts_ic);
                }
                m_strModules.add(getString(R.string.analytics));
                m_strIcons.add(R.drawable.analytics_171x171);
                title.add(getString(R.string.analytics));
                icon.add(R.drawable.analytics);

                m_strModules.add(getString(R.string.txt_dash_ev));
                m_strIcons.add(R.drawable.events_home_ic_latest1);
                title.add(getString(R.string.txt_dash_ev));
                icon.add(R.drawable.events_ic);

                m_strModules.add(getString(R.string.txt_dash_ma));
                m_strIcons.add(R.drawable.my_account_home_ic_latest1);
                title.add(getString(R.string.txt_dash_ma));
                icon.add(R.drawable.my_account_ic);

                String ismainbranch = m_appSettings.getAppSetting("ismainbranch");
                // Only the exact value "0" adds My Institute; a missing or null setting, or any
                // other value, leaves it out.
                if (ismainbranch != null && ismainbranch.equalsIgnoreCase("0")) {
                    m_strModules.add(getString(R.string.myinstitute));
                    m_strIcons.add(R.drawable.my_institute_171x171);
                    title.add(getString(R.string.myinstitute));
                    icon.add(R.drawable.my_institute_32x32);
                }

                m_strModules.add(getString(R.string.txt_dash_fm));
                m_strIcons.add(R.drawable.fee_details_home_ic_latest1);

                title.add(getString(R.string.txt_dash_fm));
                icon.add(R.drawable.fee_ic);

                title.add(getString(R.string.txt_dash_lg));
                icon.add(R.drawable.logout_ic);
            }

            else {
                if (m_LstUserModules.contains("Alerts")) {
                    m_strModules.add(getString(R.string.txt_dash_al));
                    m_strIcons.add(R.drawable.alerts_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_al));
                    icon.add(R.drawable.alerts_ic);
                }
                if (m_LstUserModules.contains("Events")) {
                    m_strModules.add(getString(R.string.txt_dash_ev));
                    m_strIcons.add(R.drawable.events_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_ev));
                    icon.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Fee Management")) {
                    m_strModules.add(getString(R.string.txt_dash_fm));
                    m_strIcons.add(R.drawable.fee_details_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_fm));
                    icon.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Communication")) {
                    m_strModules.add(getString(R.string.communication));
                    m_strIcons.add(R.drawable.comunication_171x171);
                    title.add(getString(R.string.communication));
                    icon.add(R.drawable.comunication_32x32);
                }
                if (m_LstUserModules.contains("Analytics")) {
                    m_strModules.add(getString(R.string.analytics));
                    m_strIcons.add(R.drawable.analytics_171x171);
                    title.add(getString(R.string.analytics));
                    icon.add(R.drawable.analytics);
                }
                if (m_LstUserModules.contains("Update student profile")) {
                    m_strModules.add(getString(R.string.txt_upload_photo));
                    m_strIcons.add(R.drawable.my_account_home_ic_latest1);
                    title.add(getString(R.string.txt_upload_photo));
                    icon.add(R.drawable.my_account_ic);
                }

                if (m_LstUserModules.contains("My Account")) {
                    m_strModules.add(getString(R.string.txt_dash_ma));
                    m_strIcons.add(R.drawable.my_account_home_ic_latest1);
                    title.add(getString(R.string.txt_dash_ma));
                    icon.add(R.drawable.my_account_ic);
                }



                title.add(getString(R.string.txt_dash_lg));
                icon.add(R.drawable.logout_ic);
            }

        }
        // The adapter reads m_strModules and m_strIcons directly from the activity by position, so
        // it shows whatever those lists hold.
        GridAdapter adapter = new GridAdapter(nModule);
        m_gridView = (GridView) findViewById(R.id.gridView1);
        m_gridView.setAdapter(adapter);
        // Students keep the column count set by the dashboard layout; all other roles get two
        // columns.
        if (nModule != 0) {
            m_gridView.setNumColumns(2);
        }
        // Routing compares the tapped tile's tag with the same string resources used while
        // building the tiles. Renaming a label in one place without the other leaves the tile
        // doing nothing, because no branch then matches.
        m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getView stores the tile label as the view's tag, so this cast yields that label.
                String strModule = (String) arg1.getTag();
                Intent intent = null;
                if (nModule == 0) {
                    if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_al))) {
                        intent = new Intent(Dashboard.this, Messages.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_hw))) {
                        intent = new Intent(Dashboard.this, HomeWork.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_fd))) {
                        intent = new Intent(Dashboard.this, FeeDetails.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
                        intent = new Intent(Dashboard.this, Events.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_at))) {
                        intent = new Intent(Dashboard.this, Attendance1.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_tt))) {
                        intent = new Intent(Dashboard.this, TimeTable.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ex))) {
                        // BOARD_TYPE comes from the profile's boardtype field. Only "CBSE",
                        // compared ignoring case, selects CCESchedule; anything else, including an
                        // unset value, selects Schedule.
                        if (m_appSettings.getAppSetting("BOARD_TYPE").equalsIgnoreCase("CBSE")) {
                            intent = new Intent(Dashboard.this, CCESchedule.class);
                        } else {
                            intent = new Intent(Dashboard.this, Schedule.class);
                        }
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_fb))) {
                        intent = new Intent(Dashboard.this, Feedback.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
                        intent = new Intent(Dashboard.this, Profile.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.transport))) {
                        intent = new Intent(Dashboard.this, TrackingActivity.class);
                    } else if (strModule.equalsIgnoreCase("Childrens")) {
                        intent = new Intent(Dashboard.this, SwitchingActivity.class);
                        // The two sibling tiles pass the same list and map and differ only in the
                        // flag extra key, is_from_studdent or is_teachar_student.
                        intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
                        intent.putExtra("usermap", m_child_map);
                        intent.putExtra("is_from_studdent", "true");
                    } else if (strModule.equalsIgnoreCase("Switch")) {
                        intent = new Intent(Dashboard.this, SwitchingActivity.class);
                        intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
                        intent.putExtra("usermap", m_child_map);
                        intent.putExtra("is_teachar_student", "true");
                    } else if (strModule.equalsIgnoreCase(getString((R.string.txt_dash_notice)))) {
                        intent = new Intent(Dashboard.this, NoticeActivity.class);
                    }
                } else if (nModule == 6) {
                    // HOURLY_ATTENADANCE is stored by the business-rule replies, cases 4 and 6.
                    // The value "true" picks AttendanceModulebatchregular and any other value
                    // picks AttendanceModule.
                    String hourlyno = m_appSettings.getAppSetting("HOURLY_ATTENADANCE");

                    if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_al))) {
                        intent = new Intent(Dashboard.this, Messages.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
                        intent = new Intent(Dashboard.this, Events.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_sat))) {
                        if (hourlyno.equalsIgnoreCase("true")) {
                            intent = new Intent(Dashboard.this, AttendanceModulebatchregular.class);
                        } else {
                            intent = new Intent(Dashboard.this, AttendanceModule.class);
                        }
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
                        intent = new Intent(Dashboard.this, Profile.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_hw))) {
                        intent = new Intent(Dashboard.this, StaffHomework.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_upload_photo))) {
                        intent = new Intent(Dashboard.this, StudentPhotoUploading.class);
                    } else if (strModule.equalsIgnoreCase("Switch")) {
                        intent = new Intent(Dashboard.this, SwitchingActivity.class);
                        intent.putStringArrayListExtra("userlist", (ArrayList<String>) m_lstUsernames);
                        intent.putExtra("usermap", m_child_map);
                        // Teachers reach SwitchingActivity with the is_from_teacher flag, using
                        // the names collected from Table3 of the profile reply.
                        intent.putExtra("is_from_teacher", "true");
                    } else if (strModule.equalsIgnoreCase(getString((R.string.txt_dash_notice)))) {
                        intent = new Intent(Dashboard.this, NoticeActivity.class);
                    } else if (strModule.equalsIgnoreCase(getString((R.string.txt_dash_apply_leave)))) {
                        intent = new Intent(Dashboard.this, ApplyLeaveActivity.class);
                    }
                }else if(nModule == 11) {
                    if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_al))) {
                        intent = new Intent(Dashboard.this, Messages.class);
                    } else if(strModule.equalsIgnoreCase(getString(R.string.analytics))){
                        intent = new Intent(Dashboard.this, Analytics.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
                        intent = new Intent(Dashboard.this, Events.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
                        intent = new Intent(Dashboard.this, Profile.class);
                    }else if (strModule.equalsIgnoreCase(getString(R.string.myinstitute))) {
                        intent = new Intent(Dashboard.this, MyInstitute.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_fm))) {
                        intent = new Intent(Dashboard.this, FeeModule.class);
                    }else if (strModule.equalsIgnoreCase(getString(R.string.transport))) {
                        intent = new Intent(Dashboard.this, TrackingActivity.class);
                    }
                }else {
                    if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_al))) {
                        intent = new Intent(Dashboard.this, Messages.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
                        intent = new Intent(Dashboard.this, Events.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_fm))) {
                        intent = new Intent(Dashboard.this, FeeModule.class);
                    } else if (strModule.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
                        intent = new Intent(Dashboard.this, Profile.class);
                    }else if (strModule.equalsIgnoreCase(getString(R.string.communication))) {
                        intent = new Intent(Dashboard.this, Communication.class);
                    }else if(strModule.equalsIgnoreCase(getString(R.string.analytics))){
                    intent = new Intent(Dashboard.this, Analytics.class);
                     }else if (strModule.equalsIgnoreCase(getString(R.string.transport))) {
                    intent = new Intent(Dashboard.this, TrackingActivity.class);
                }else if (strModule.equalsIgnoreCase(getString(R.string.txt_upload_photo))) {
                    intent = new Intent(Dashboard.this, StudentPhotoUploading.class);
                }
            }

            // When no branch matches, the intent stays null and the tap is ignored. Otherwise the
            // role code rides along as MODULE, and request code 1 brings a LOGOUT result back to
            // onActivityResult.
            if (intent != null) {
                intent.putExtra("MODULE", nModule);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    });
        // The drawer is created from the menuslide layout before its list is wired, and the same
        // instance is passed to ClickItemListener and to the header icons below.
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
    ListView listView1 = (ListView) findViewById(R.id.list1);
    ImageAndTextAdapter adapter1 = new ImageAndTextAdapter(this, R.layout.custom_listview, title, icon);
        listView1.setAdapter(adapter1);
        // ClickItemListener receives the drawer and the "Dashboard" source name, so menu taps are
        // handled outside this class.
        listView1.setOnItemClickListener(new ClickItemListener(this, true, mDrawerGarment, 100, "Dashboard"));

    // The menu icon is found inside the header of the tab bar, not at the top level of the layout.
    ViewGroup ll = (ViewGroup) findViewById(R.id.tabBar);
    ViewGroup ll1 = (ViewGroup) ll.findViewById(R.id.header);
    ImageView imgView = (ImageView) ll1.findViewById(R.id.menu);

    TextView txtOptions = (TextView) findViewById(R.id.options);
        txtOptions.setTypeface(m_TypeFace);
    ImageView imgView1 = (ImageView) findViewById(R.id.home);
        // The home icon only closes an open drawer; when the drawer is shut, a tap does nothing.
        imgView1.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mDrawerGarment.isDrawerOpened())
                mDrawerGarment.closeDrawer();
        }
    });

        imgView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDrawerGarment.openDrawer();
        }
    });

}
    /**
     * On stop, any downloaded update is asked to complete, and an open drawer is closed so the
     * screen comes back with it shut.
     */
    @Override
    protected void onStop() {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
        if (mDrawerGarment != null) {
            if (mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
            }
        }
        super.onStop();
    }
    /**
     * LOGOUT is checked before the request code, so any child that returns it ends the dashboard.
     * Update-flow results only raise a toast; a code that is neither cancel nor OK also repeats
     * checkUpdate, which may start the update flow again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == LOGOUT) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                checkUpdate();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Rebuilds m_LstUserModules from the setting "<username>_MODULES". A colon-separated value
     * such as "Alerts: Events" becomes ["Alerts", "Events"] after each piece is trimmed. A value
     * without a colon is added whole and untrimmed, and a null or empty value leaves the list
     * empty.
     */
    public void getUserModules() {
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }

        String m_strAllModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");

        if (m_strAllModules != null && !m_strAllModules.equalsIgnoreCase("")) {
            if (m_strAllModules.contains(":")) {
                // split drops trailing empty pieces, so "Alerts:" yields only "Alerts", while a
                // leading colon adds an empty name that matches no tile.
                String[] array = m_strAllModules.trim().split(":");

                if (array != null && array.length > 0) {
                    for (String str : array) {
                        m_LstUserModules.add(str.trim());
                    }
                }
            } else {
                m_LstUserModules.add(m_strAllModules);
            }
        }
    }

    /**
     * Profile request, case 3. The parameters travel as the HashMap's toString form, "{key=value,
     * ...}", whose entry order follows HashMap iteration and not insertion.
     */
    public void GetProfileData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("UserId", m_strUserName);
        map.put("partnerId", m_strPartnerID);
        map.put("acdemicId", m_strAcademicYearID);
        setupTask(new String[]{"3", m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?", map.toString()});
    }

    /**
     * Reads REG_ID from the private "RegisterGCM" preferences. A missing key or any exception
     * yields an empty string, which sends onCreate down the generateDeviceID path.
     */
    public String GetGCMRegisterId() {
        String m_strGCMRegId = "";
        try {
            SharedPreferences shared = getApplicationContext().getSharedPreferences("RegisterGCM", MODE_PRIVATE);
            m_strGCMRegId = shared.getString("REG_ID", "");
            return m_strGCMRegId;
        } catch (Exception e) {
            e.printStackTrace();
            return m_strGCMRegId;
        }
    }

    /**
     * Hands this activity to GcmRegistration so it can obtain a push id; storeRegistrationId is
     * the public entry that saves such an id and resumes the chain.
     */
    public void generateDeviceID() {
        GcmRegistration _GCM = new GcmRegistration();
        _GCM.initial(Dashboard.this);
    }

    /**
     * Saves the id with commit, which writes synchronously, so the AddAppDeviceId call below reads
     * the new id from the same preferences. AppSettings' IS_REGISTER is always written as "true",
     * while the status argument is kept only in the preferences. When offline, the chain stops
     * here without a profile request.
     */
    public void storeRegistrationId(String deviceID, boolean status) {
        gcmPrefs = getSharedPreferences("RegisterGCM", 0);
        SharedPreferences.Editor editor = gcmPrefs.edit();
        editor.putString("REG_ID", deviceID);
        editor.putBoolean("IS_REGISTER", status);
        editor.commit();
        m_appSettings.setAppSetting("IS_REGISTER", "true");
        if (NetWorkStatus.getNetWorkStatus()) {
            AddAppDeviceId();
        }

    }

    /**
     * Re-reads the id from the preferences rather than from m_strGCMRegId. A non-empty id is
     * registered with the newSettingCampusURL service as case 5, whose reply always continues to
     * the profile. An empty id skips registration and requests the profile directly.
     */
    public void AddAppDeviceId() {
        SharedPreferences deviceId = getSharedPreferences("RegisterGCM", MODE_PRIVATE);
        String dId = deviceId.getString("REG_ID", "");
        System.out.println("DeviceId  " + dId);
        HashMap<String, String> map = new HashMap<>();
        map.put("UserId", m_strUserName);
        map.put("PartnerID", m_strPartnerID);
        map.put("AcademicYearId", m_strAcademicYearID);
        map.put("DeviceId", dId);
        Log.d("GCMToken_3", dId + "GCMToken_3");
        if (!dId.equalsIgnoreCase("")) {
            setupTask(new String[]{"5", m_appSettings.getAppSetting("newSettingCampusURL") + "AddAppDeviceId/?", map.toString()});
        } else {
            GetProfileData();
        }
    }

    /**
     * Business-rule request, case 4; its reply handler then issues the IECON rule request, case 6.
     */
    public void GetBusinessRules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("PartnerID", m_strPartnerID);
        setupTask(new String[]{"4", m_appSettings.getAppSetting("SettingURL") + "GetBusinessRules/?", map.toString()});
    }

    /**
     * Route-stop request, case 7, for the RouteID that a student's profile reply stored.
     */
    public void GetRouteStops() {
        HashMap<String, String> map = new HashMap<>();
        map.put("PartnerID", m_strPartnerID);
        map.put("RouteId", m_appSettings.getAppSetting("RouteID"));
        setupTask(new String[]{"7", m_appSettings.getAppSetting("SettingURL") + "GetRouteStops/?", map.toString()});
    }

    /**
     * IECON business-rule request, case 6; its reply can overwrite values stored by case 4 and,
     * for students, leads on to the route stops.
     */
    public void GetIECONBusinessRules() {
        HashMap<String, String> map = new HashMap<>();
        map.put("PartnerID", m_strPartnerID);
        setupTask(new String[]{"6", m_appSettings.getAppSetting("SettingURL") + "GetIECONBusinessRules/?", map.toString()});
    }

    /**
     * Presents the parallel tile lists as grid cells; item and id are just the position, since
     * cells are identified by their label tag instead.
     */
    public class GridAdapter extends BaseAdapter {
        int nModule;

        public GridAdapter(int nModule) {
            this.nModule = nModule;
        }

        @Override
        public int getCount() {
                // The count is the icon list's size, so m_strModules must hold at least as many
                // entries or getView would fail on the label lookup.
                return m_strIcons.size();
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
        public View getView(final int position, View arg1, ViewGroup arg2) {
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates a new cell and tags it with its label, which the grid click
            // handler reads back to pick the target screen.
            View view = inflater.inflate(R.layout.dashboard_icon, null, true);
            ImageView m_icon = (ImageView) view.findViewById(R.id.imageView1);
            TextView m_strText = (TextView) view.findViewById(R.id.textView1);
            m_icon.setImageResource(m_strIcons.get(position));
            m_strText.setText(m_strModules.get(position));
            m_strText.setTypeface(m_TypeFace);
            view.setTag(m_strModules.get(position));
            return view;
        }
    }

    /**
     * Hands the running task to the next instance across a configuration change; onCreate takes it
     * back with handleRetainedTask.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return (mAsyncTaskManager.retainTask());
    }

    /**
     * The array is {case number, URL, parameters}. The previous task is reset before the new one
     * is set up, and m_task is replaced, so only the latest request's case is known when a reply
     * arrives.
     */
    public void setupTask(String[] strURL) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(Dashboard.this.getResources(), strURL);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Back closes an open drawer. Otherwise it shows the exit dialog and returns true; in every
     * other case it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExecute = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null) {
                if (mDrawerGarment.isDrawerOpened()) {
                    mDrawerGarment.closeDrawer();
                } else {
                    ExitAlert(m_strResExit, 1);
                    isExecute = true;
                }
            } else {
                ExitAlert(m_strResExit, 1);
                isExecute = true;
            }
        }

        return isExecute;
    }

    /**
     * Recreates the settings helper on restart if it is missing, since menu handlers and the
     * update dialog read it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (m_appSettings == null) {
            m_appSettings = new AppSettings(this);
        }
    }

    /**
     * Builds a standard two-button dialog. The positive button closes the whole task only when its
     * label equals the yes resource, and the negative button cancels only when its label equals
     * the no resource; other labels make the buttons just close the dialog.
     */
    public void exitAlert(String strMessage, final String strPosetive, final String strNegative) {
        AlertDialog.Builder m_builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LightThemeSelector));
        m_builder.setMessage(strMessage);
        m_builder.setCancelable(false);

        m_builder.setPositiveButton(strPosetive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (strPosetive.equalsIgnoreCase(m_strResYes)) {
                    finishAffinity();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });

        m_builder.setNegativeButton(strNegative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (strNegative.equalsIgnoreCase(m_strResNo)) {
                    dialog.cancel();
                }
            }
        });

        m_builder.create();

        m_builder.show();
    }

    /**
     * Shows the custom logout_alert dialog, which cannot be cancelled by back or an outside touch,
     * so only its two text buttons close it. textView3 confirms and closes every activity in the
     * task with finishAffinity, and textView2 just dismisses.
     */
    public void ExitAlert(String strText, int nIcon) {
        final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.logout_alert, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
        textView1.setText(strText);
        textView1.setTypeface(m_TypeFace);

        TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
        textView3.setTypeface(m_TypeFace);
        textView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
        textView2.setTypeface(m_TypeFace);
        textView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Dispatches each reply by the case of m_task after normalizing it with
     * convertStandardJSONString. An empty reply raises a server alert, but registration still
     * moves on. A non-JSON reply is shown as an alert except for the profile. Any exception, such
     * as a missing JSON field, is printed and swallowed, so later steps of the chain are never
     * started.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {
                // The case comes from the field, not from the task parameter, so it reflects the
                // last task passed to setupTask.
                int m_nCase = m_task.m_nCase;

                String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
                // A null or empty normalized reply counts as a server problem; only case 5
                // continues the chain from here.
                if(strResult == null || strResult.equalsIgnoreCase("")){
                    m_alert.showAlert("Alert","Server Problem");
                    if (m_nCase == 5) {
                        GetProfileData();
                    }
                }else {
                    // A device-id registration (case 5) always moves on to the profile request,
                    // whatever the server answered and even if the reply is not valid JSON. The
                    // startup chain runs 5 -> 3 -> 4 -> 6 (-> 7, the route's stops for a student's
                    // bound bus-stop service) and is never cut short by a failed registration.
                    if (m_nCase == 5) {
                        GetProfileData();
                    }

                    // Replies that fail isJSONValid skip all parsing and fall to the else branch
                    // at the end.
                    if(m_appSettings.isJSONValid(strResult))
                    {
                        JSONObject object = new JSONObject(strResult);

                        if (m_nCase == 3) {
                            System.out.println("strResult  :  " + strResult);
                            // The profile is the first row of Table1. getString throws when
                            // RouteID, ClassId, SectionId or ClassName is absent, which aborts the
                            // whole case before CheckUpdateVersion, leaving the grid unbuilt.
                            JSONArray array = object.getJSONArray("Table1");
                            JSONObject jsonObject = array.getJSONObject(0);

                            // Only students keep a route; it feeds the later GetRouteStops
                            // request.
                            if (nModule == 0) {
                                m_appSettings.setAppSetting("RouteID", jsonObject.getString("RouteID"));
                            }

                            m_appSettings.setAppSetting("ClassId", jsonObject.getString("ClassId"));
                            m_appSettings.setAppSetting("SectionId", jsonObject.getString("SectionId"));
                            m_appSettings.setAppSetting("ClassName", jsonObject.getString("ClassName"));

                            // AccessModules replaces the stored module list in the same
                            // colon-separated format, so initialize, reached through
                            // CheckUpdateVersion, builds tiles from the fresh list.
                            if (jsonObject.has("AccessModules")) {
                                m_appSettings.setAppSetting(m_strUserName + "_MODULES", jsonObject.getString("AccessModules"));
                            }
                            String strUser = "";
                            // With a Name field, the greeting uses its capitalized form, including
                            // the leading space capitalize adds. Without one, it falls back to
                            // "Student" even for other roles.
                            if (jsonObject.has("Name")) {
                                String userName = jsonObject.getString("Name");
                                if (userName != null && !userName.equalsIgnoreCase("")) {
                                    userName = capitalize(userName);
                                }
                                // USERNAME112 is written only while HAS_SIBLINGS is not TRUE, so
                                // once a sibling list has been seen, the first stored name is kept
                                // for Table2's own entry.
                                if (!m_appSettings.getAppSetting("HAS_SIBLINGS").equalsIgnoreCase("TRUE")) {
                                m_appSettings.setAppSetting("USERNAME112", userName);
                            }


                            strUser = String.format(getString(R.string.txt_dash), userName);
                            } else {
                                strUser = String.format(getString(R.string.txt_dash), "Student");
                            }


                            if (jsonObject.has("boardtype")) {
                                m_appSettings.setAppSetting("BOARD_TYPE", jsonObject.getString("boardtype"));
                            }

                            m_tv_Hi.setText(strUser);

                            if (jsonObject.has("TeachingClassNames")) {
                                m_appSettings.setAppSetting("TeachingClassNames", jsonObject.getString("TeachingClassNames"));
                            }

                            if (jsonObject.has("TeachingClassIds")) {
                                m_appSettings.setAppSetting("TeachingClassIds", jsonObject.getString("TeachingClassIds"));
                            }

                            if (jsonObject.has("teachingsections")) {
                                m_appSettings.setAppSetting("teachingsections", jsonObject.getString("teachingsections"));
                            }

                            // AdmissionNo and IsForceUpdate are read only when VersionNo exists,
                            // and a non-numeric VersionNo makes parseFloat throw, which ends the
                            // case in the catch.
                            if (jsonObject.has("VersionNo")) {
                               nAppVersion = Float.parseFloat(jsonObject.getString("VersionNo"));

                                if (jsonObject.has("AdmissionNo")) {
                                    m_appSettings.setAppSetting("AdmissionNo", jsonObject.getString("AdmissionNo"));
                                }

                                if (jsonObject.has("IsForceUpdate")) {
                                    m_strIsForceUpdate = jsonObject.getString("IsForceUpdate").toLowerCase(Locale.ENGLISH);
                                }

                                // The version is stored as the float's string form, so "2.10" from
                                // the server is saved as "2.1".
                                m_appSettings.setAppSetting("APP_VERSION", "" + nAppVersion);
                                m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);
                            }

                            // Table2 lists siblings. When HAS_CHILDREN is not TRUE, the current
                            // user is added first as USERNAME112 mapped to USERNAME111, and then
                            // every row's Fname maps to its userid. HAS_CHILDREN read here still
                            // holds the previous reply's value, because it is reset only below.
                            if (object.has("Table2")) {
                                m_lstUsernames = new ArrayList<>();
                                m_child_map = new HashMap<>();
                                JSONArray array1 = object.getJSONArray("Table2");
                                if (array1.length() > 0) {
                                    if (!m_appSettings.getAppSetting("HAS_CHILDREN").equalsIgnoreCase("TRUE")) {
                                        m_appSettings.setAppSetting("HAS_SIBLINGS", "TRUE");
                                        m_lstUsernames.add(m_appSettings.getAppSetting("USERNAME112"));
                                        m_child_map.put(m_appSettings.getAppSetting("USERNAME112"), m_appSettings.getAppSetting("USERNAME111"));
                                    }

                                    for (int i = 0; i < array1.length(); i++) {
                                        JSONObject object1 = array1.getJSONObject(i);
                                        m_lstUsernames.add(object1.optString("Fname"));
                                        m_child_map.put(object1.optString("Fname"), object1.optString("userid"));
                                    }

                                }

                            }


                            // Table3 is handled after Table2 and replaces both lists. When a reply
                            // carries both tables, only the Table3 entries reach
                            // SwitchingActivity. A non-empty Table3 sets HAS_CHILDREN, which
                            // initialize reads to show the "Switch" tile; without one it is
                            // cleared, so a user without children does not inherit the tile.
                            m_appSettings.setAppSetting("HAS_CHILDREN", "FALSE");
                            if (object.has("Table3")) {
                                m_lstUsernames = new ArrayList<>();
                                m_child_map = new HashMap<>();
                                JSONArray array1 = object.getJSONArray("Table3");
                                if (array1.length() > 0) {

                                    m_appSettings.setAppSetting("HAS_CHILDREN", "TRUE");
                                    for (int i = 0; i < array1.length(); i++) {
                                        JSONObject object1 = array1.getJSONObject(i);
                                        m_lstUsernames.add(object1.optString("Fname"));
                                        m_child_map.put(object1.optString("Fname"), object1.optString("userid"));
                                    }
                                 }
                            }
                            // A newer server version leads to the upgrade dialog; otherwise the
                            // grid is built and the business-rule requests start.
                            CheckUpdateVersion(nAppVersion, m_strIsForceUpdate);
                        } else if (m_nCase == 4) {
                            // Each rule row pairs BusinessRulename with ValueFrom. Five known
                            // names are stored under their own names and any other name is
                            // ignored; a later row with the same name overwrites an earlier one.
                            JSONArray array = object.getJSONArray("");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);

                                String ValueFrom = jsonObject.getString("ValueFrom");
                                String ValueTo = jsonObject.getString("BusinessRulename");

                                if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("BACKDAYS_RESTRICTION")) {
                                    m_appSettings.setAppSetting("BACKDAYS_RESTRICTION", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("PARTIAL_FEE_PAYMENTS_PRIVILEGE")) {
                                    m_appSettings.setAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("HOURLY_ATTENADANCE")) {
                                    String m_hourly = jsonObject.getString("ValueFrom");
                                    m_appSettings.setAppSetting("HOURLY_ATTENADANCE", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("FineDays")) {
                                    String FineDays = jsonObject.getString("ValueFrom");
                                    m_appSettings.setAppSetting("FineDays", FineDays);
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("Fine_Process")) {
                                    String FineDays = jsonObject.getString("ValueFrom");
                                    m_appSettings.setAppSetting("Fine_Process", FineDays);
                                }
                            }
                            // Case 4 always moves on to case 6 after parsing, so both rule sets
                            // are stored when both replies parse.
                            GetIECONBusinessRules();
                        } else if (m_nCase == 6) {


                            // Case 6 shares three keys with case 4 and arrives after it, so its
                            // values for BACKDAYS_RESTRICTION, PARTIAL_FEE_PAYMENTS_PRIVILEGE and
                            // HOURLY_ATTENADANCE are the ones kept.
                            JSONArray array = object.getJSONArray("");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);

                                String ValueFrom = jsonObject.getString("ValueFrom");
                                String ValueTo = jsonObject.getString("BusinessRulename");

                                if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("BACKDAYS_RESTRICTION")) {
                                    m_appSettings.setAppSetting("BACKDAYS_RESTRICTION", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("PARTIAL_FEE_PAYMENTS_PRIVILEGE")) {
                                    m_appSettings.setAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("HOURLY_ATTENADANCE")) {
                                    String m_hourly = jsonObject.getString("ValueFrom");
                                    m_appSettings.setAppSetting("HOURLY_ATTENADANCE", jsonObject.getString("ValueFrom"));
                                } else if (jsonObject.getString("BusinessRulename").equalsIgnoreCase("Fee_Daysrestriction")) {
                                    String Fee_Daysrestriction = jsonObject.getString("ValueFrom");
                                    m_appSettings.setAppSetting("Fee_Daysrestriction", jsonObject.getString("ValueFrom"));
                                }
                            }
                            // Route stops are requested only for students and only while
                            // ServiceHandler has a handler to receive them.
                            if (nModule == 0 && ServiceHandler.getHandler() != null) {
                                GetRouteStops();
                            }

                        } else if (m_nCase == 7) {
                            // Each Table1 row becomes a Locations of route id, location id,
                            // latitude and longitude. getDouble throws on a non-numeric
                            // coordinate, which drops the whole list before it is sent.
                            List<Locations> lstStops = new ArrayList<>();
                            JSONArray array = object.getJSONArray("Table1");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                lstStops.add(new Locations(jsonObject.getString("RouteId"), jsonObject.getString("LocationId"),
                                        jsonObject.getDouble("Latitude"), jsonObject.getDouble("Longitude")));
                            }
                            // The stops travel as the message object with MSG_UPDATE_UI. The
                            // handler is fetched again here, and a null handler would throw into
                            // the catch.
                            ServiceHandler.getHandler().send(Message.obtain(null, MessengerService.MSG_UPDATE_UI, lstStops));
                        }

                    } else {
                        if(m_nCase == 3){

                        }else {
                            m_alert.showAlert("Alert", strResult);

                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares versions as floats: a server "2.10" becomes 2.1 and an installed "2.9" becomes 2.9,
     * so 2.1 is not greater and no dialog appears. An installed versionName with two dots, such as
     * "2.1.3", fails parseFloat, and the empty catch then skips both the dialog and the grid.
     */
    public void CheckUpdateVersion(float updatedVersion, String isForceUpdate) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            float appCurrVersion = Float.parseFloat(info.versionName);

            if (updatedVersion > appCurrVersion) {
                // The forced dialog gets a cancel label, and the optional one gets "no, later";
                // the cancel button's outcome is decided again from FORCE_UPDATE in UpdateAlert.
                if (isForceUpdate.equalsIgnoreCase("yes")) {
                    UpdateAlert(getString(R.string.txt_upgrade), getString(R.string.alert_force_download), getString(R.string.txt_upgrade_cancel), getString(R.string.txt_upgrade));
                } else {
                    UpdateAlert(getString(R.string.txt_upgrade), getString(R.string.alert_download), getString(R.string.txt_no_later), getString(R.string.txt_yes_upgrade));
                }
            } else {
                // Without a newer version, the grid is built and the business-rule chain continues
                // only while online.
                initialize();
                if (NetWorkStatus.getNetWorkStatus()) {
                    GetBusinessRules();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the non-cancellable update_alert dialog. The yes button opens the app's store page in
     * a new task and leaves the grid unbuilt. The other button either ends the task when the
     * update is forced, or builds the grid and continues the rule requests.
     */
    public void UpdateAlert(String strTitle, String strMessage, String strTextCancel, String strTextYes) {
        m_UpdateDialog = new Dialog(this, R.style.LightThemeSelector);
        m_UpdateDialog.setCancelable(false);
        m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.update_alert, null, false);
        m_UpdateDialog.setCanceledOnTouchOutside(false);
        m_UpdateDialog.setContentView(v);

        Window window = m_UpdateDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitle = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_title);
        tvTitle.setText(strTitle);
        tvTitle.setTypeface(m_TypeFace);

        TextView tvMsg = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_msg);
        tvMsg.setText(strMessage);
        tvMsg.setTypeface(m_TypeFace);

        TextView tvYes = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_yes);
        tvYes.setText(strTextYes);
        tvYes.setTypeface(m_TypeFace);
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_UpdateDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task; the dashboard stays
                // behind it with no tiles.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotec.unicampus&hl=en"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        TextView tvNo = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
        tvNo.setText(strTextCancel);
        tvNo.setTypeface(m_TypeFace);
        tvNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_UpdateDialog.dismiss();

                if (m_appSettings != null) {
                    // FORCE_UPDATE is re-read from settings, where case 3 stored it lower-cased,
                    // and the comparison below also ignores case.
                    m_strIsForceUpdate = m_appSettings.getAppSetting("FORCE_UPDATE");
                }

                if (m_strIsForceUpdate.equalsIgnoreCase("yes")) {
                    finishAffinity();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    initialize();
                    if (NetWorkStatus.getNetWorkStatus()) {
                        GetBusinessRules();
                    }
                }
            }
        });

        m_UpdateDialog.show();
    }

    /**
     * Splits on single spaces, skips the empty pieces that double spaces produce, and upper-cases
     * each word's first letter while lower-casing the rest. Every word gets a leading space, so
     * "jOHN  smith" becomes " John Smith", and an empty input returns "".
     */
    public String capitalize(String capString) {
        String[] array2 = capString.split(" ");
        String data = "";
        for (String s : array2) {
            if (s != null && s.length() > 0) {
                String word = s.trim().substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
                data += " " + word;
            }
        }
        return data;
    }
}
