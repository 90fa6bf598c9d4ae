/*
 * Shows the server's events as a grid of thumbnails with short titles, and builds a slide-out menu
 * from the module list stored for the signed-in user. onCreate reads account and connection values
 * from AppSettings, starts the LoadEvents request through AsyncTaskManager when the network is up,
 * and fills the menu. onTaskComplete parses the reply into parallel lists, one entry per distinct
 * event, and binds them to EventsAdapter. Tapping a cell collects every photo path recorded for
 * that event and opens ViewEvent. The lists m_lstDescription, arraylistPhotograph, m_lstId,
 * m_lstEventTitle and m_lstEventManagerDetails must keep the same length and order, because the
 * adapter reads all of them by grid position.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.LazyListAdapter;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.shared.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Events extends Activity implements ITaskCompleteListener {
    /**
     * Hosts the slide-out menu; onStop and the Back key close it if it is open.
     */
    private DrawerGarment mDrawerGarment;
    /**
     * The request most recently set up; onTaskComplete reads its m_nCase to decide how to parse
     * the reply.
     */
    KYCTask m_task;
    AlertClass m_alert;
    AppSettings m_appSettings;
    String m_strURL;
    EventsAdapter eventsAdapter;
    /**
     * Read once in onCreate; the user name also forms the settings key that holds the user's
     * module list.
     */
    private String m_strPartnerID, m_strAcademicYearID, m_strUserName;
    GridView m_gridView;
    /**
     * Parallel lists with one entry per distinct event, indexed like the grid; manager details are
     * stored as "name|number".
     */
    ArrayList<String> m_lstDescription, m_lstEventTitle, m_lstEventManagerDetails;
    /**
     * Photo path of the first row seen for each event, used as that event's grid thumbnail.
     */
    ArrayList<String> arraylistPhotograph;
    Dialog m_listDialog, m_imgDialog;
    /**
     * mStrPhotos holds the tapped event's photo paths; the item click in showListPopup indexes it
     * by list row.
     */
    String[] mStrings, mStrPhotos;
    List<String> m_LstUserModules;
    /**
     * Module code as read from settings, passed back to Dashboard on Back, while the local copy in
     * onCreate is rewritten for the menu.
     */
    int m_nModule;
    Typeface m_TypeFace;
    /**
     * Event ids in the order first seen; used both to skip repeat rows and to map a grid position
     * to an id.
     */
    List<String> m_lstId;
    /**
     * Every reply row as "EventId|PhotoPath", repeats included, so one event can own several
     * photos.
     */
    List<String> m_lstAllImages;
    ImageLoader imageLoader;
    LazyListAdapter lazyListAdapter;
    /**
     * Lets a running request outlive a configuration change through
     * onRetainNonConfigurationInstance.
     */
    AsyncTaskManager mAsyncTaskManager = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.events);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // The manager is created before any request, and is given whatever the previous instance
        // retained.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        m_alert = new AlertClass(Events.this);
        m_appSettings = new AppSettings(Events.this);
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");

        TextView m_lblTitle = (TextView) findViewById(R.id.title);
        m_lblTitle.setText(getString(R.string.events));

        m_gridView = (GridView) findViewById(R.id.gridView_events);
        // The event lists must exist before GetEventDetails runs, since onTaskComplete appends to
        // them.
        arraylistPhotograph = new ArrayList<String>();
        m_lstDescription = new ArrayList<String>();
        m_lstEventTitle = new ArrayList<String>();
        m_lstEventManagerDetails = new ArrayList<String>();

        // Offline, no request is made; the grid stays empty and only a toast appears.
        if (NetWorkStatus.getNetWorkStatus()) {
            GetEventDetails();
        }
        else {
            m_alert.ShowToast(getString(R.string.netwrk_alert));
        }

        //Menu list related coding
        this.mDrawerGarment = new DrawerGarment(Events.this, R.layout.menuslide);
        ListView m_listView = (ListView) findViewById(R.id.list1);

        // m_nModule keeps the stored code for Back navigation; nModule below is overwritten by the
        // switch before it reaches ClickItemListener.
        m_nModule = m_appSettings.getModule("MODULE");
        int nModule = m_appSettings.getModule("MODULE");

        List<String> lstModuleName = new ArrayList<String>();
        List<Integer> lstImageId = new ArrayList<Integer>();

        m_LstUserModules = new ArrayList<String>();
        getUserModules();
        if (m_LstUserModules != null) {
            // Each module code builds its own menu; most items appear only when the user's module
            // list names them exactly, while My Account and Logout are fixed. For example, code 0
            // with modules "Alerts" and "Events" yields Alerts, Events, My Account, Logout, and
            // nModule becomes 6.
            switch (nModule) {
                case 0:
                    if (m_LstUserModules.contains("Alerts")) {
                        lstModuleName.add(getString(R.string.txt_dash_al));
                        lstImageId.add(R.drawable.alerts_ic);
                    }
                    if (m_LstUserModules.contains("Home Work")) {
                        lstModuleName.add(getString(R.string.txt_dash_hw));
                        lstImageId.add(R.drawable.home_work_ic);
                    }
                    if (m_LstUserModules.contains("Fee Details")) {
                        lstModuleName.add(getString(R.string.txt_dash_fd));
                        lstImageId.add(R.drawable.fee_ic);
                    }
                    if (m_LstUserModules.contains("Events")) {
                        lstModuleName.add(getString(R.string.txt_dash_ev));
                        lstImageId.add(R.drawable.events_ic);
                    }
                    if (m_LstUserModules.contains("Attendance")) {
                        lstModuleName.add(getString(R.string.txt_dash_at));
                        lstImageId.add(R.drawable.attendance_ic);
                    }
                    if (m_LstUserModules.contains("Time Table")) {
                        lstModuleName.add(getString(R.string.txt_dash_tt));
                        lstImageId.add(R.drawable.time_table_ic);
                    }
                    if (m_LstUserModules.contains("Examination")) {
                        lstModuleName.add(getString(R.string.txt_dash_ex));
                        lstImageId.add(R.drawable.exams_ic);
                    }
                    if (m_LstUserModules.contains("Feed Back")) {
                        lstModuleName.add(getString(R.string.txt_dash_fb));
                        lstImageId.add(R.drawable.feedback_ic);
                    }
                    lstModuleName.add(getString(R.string.txt_dash_ma));
                    lstImageId.add(R.drawable.my_account_ic);
                    lstModuleName.add(getString(R.string.txt_dash_lg));
                    lstImageId.add(R.drawable.logout_ic);
                    // The code handed to ClickItemListener differs from the stored one.
                    nModule = 6;
                    break;
                // This branch adds Homework, My Account, Notice, Apply Leave and Logout whatever
                // the module list holds.
                case 6:
                    if (m_LstUserModules.contains("Events")) {
                        lstModuleName.add(getString(R.string.txt_dash_ev));
                        lstImageId.add(R.drawable.events_ic);
                    }
                    if (m_LstUserModules.contains("Attendance")) {
                        lstModuleName.add(getString(R.string.txt_dash_sat));
                        lstImageId.add(R.drawable.attendance_ic);
                    }
                    lstModuleName.add(getString(R.string.txt_dash_hw));
                    lstImageId.add(R.drawable.home_work_ic);
                    lstModuleName.add(getString(R.string.txt_dash_ma));
                    lstImageId.add(R.drawable.my_account_ic);
                    lstModuleName.add(getString(R.string.txt_dash_notice));
                    lstImageId.add(R.drawable.notice_small);
                    lstModuleName.add(getString(R.string.txt_dash_apply_leave));
                    lstImageId.add(R.drawable.exit_small);
                    lstModuleName.add(getString(R.string.txt_dash_lg));
                    lstImageId.add(R.drawable.logout_ic);
                    nModule = 0;
                    break;
                // Code 11 ignores the module list; the institute entry is added only when
                // USER_TYPE equals USER_PARTNER, ignoring case.
                case 11:
                    lstModuleName.add(getString(R.string.analytics));
                    lstImageId.add(R.drawable.analytics);
                    lstModuleName.add(getString(R.string.txt_dash_ev));
                    lstImageId.add(R.drawable.events_ic);
                    lstModuleName.add(getString(R.string.txt_dash_ma));
                    lstImageId.add(R.drawable.my_account_ic);

                    String strUserType = m_appSettings.getAppSetting("USER_TYPE");
                    if (strUserType != null) {
                        if (strUserType.equalsIgnoreCase("USER_PARTNER")) {
                            lstModuleName.add(getString(R.string.myinstitute));
                            lstImageId.add(R.drawable.my_institute_32x32);
                        }
                    }
                    lstModuleName.add(getString(R.string.txt_dash_fm));
                    lstImageId.add(R.drawable.fee_ic);

                    lstModuleName.add(getString(R.string.txt_dash_lg));
                    lstImageId.add(R.drawable.logout_ic);
                    nModule = 6;
                    break;
                // Any other code; contains matches module names exactly, so case and spacing in
                // the stored list matter.
                default:
                    if (m_LstUserModules.contains("Alerts")) {
                        lstModuleName.add(getString(R.string.txt_dash_al));
                        lstImageId.add(R.drawable.alerts_ic);
                    }
                    if (m_LstUserModules.contains("Events")) {
                        lstModuleName.add(getString(R.string.txt_dash_ev));
                        lstImageId.add(R.drawable.events_ic);
                    }
                    if (m_LstUserModules.contains("Fee Management")) {
                        lstModuleName.add(getString(R.string.txt_dash_fm));
                        lstImageId.add(R.drawable.fee_ic);
                    }
                    if (m_LstUserModules.contains("Communication")) {
                        lstModuleName.add(getString(R.string.communication));
                        lstImageId.add(R.drawable.comunication_32x32);
                    }
                    if (m_LstUserModules.contains("Analytics")) {
                        lstModuleName.add(getString(R.string.analytics));
                        lstImageId.add(R.drawable.analytics);
                    }
                    if (m_LstUserModules.contains("Update student profile")) {
                        lstModuleName.add(getString(R.string.txt_upload_photo));
                        lstImageId.add(R.drawable.my_account_ic);
                    }
                    if (m_LstUserModules.contains("My Account")) {
                        lstModuleName.add(getString(R.string.txt_dash_ma));
                        lstImageId.add(R.drawable.my_account_ic);
                    }
                    lstModuleName.add(getString(R.string.txt_dash_lg));
                    lstImageId.add(R.drawable.logout_ic);
                    nModule = 0;
                    break;
            }
        }
        else {
            nModule = 6;
        }
        // Names and icons were added in pairs, so index i of one matches index i of the other.
        ImageAndTextAdapter adapter = new ImageAndTextAdapter(Events.this, R.layout.custom_listview, lstModuleName, lstImageId);
        m_listView.setAdapter(adapter);
        // The listener gets the drawer, the rewritten module code and this screen's own name.
        m_listView.setOnItemClickListener(new ClickItemListener(Events.this, false, mDrawerGarment, nModule, getString(R.string.txt_dash_ev)));

        //This is use for expandable menu list
        final ViewGroup mNormalViewTabBar = (ViewGroup) findViewById(R.id.tabBar);
        final ViewGroup mNextActionsTabBar = (ViewGroup) mNormalViewTabBar.findViewById(R.id.header);
        ImageView imageView = (ImageView) mNextActionsTabBar.findViewById(R.id.menu);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });

        // The same font is applied to the header, the grid cells and the popups.
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        TextView txtOption = (TextView) findViewById(R.id.options);
        txtOption.setTypeface(m_TypeFace);
        m_lblTitle.setTypeface(m_TypeFace);

        //HOME SCREEN
        ImageView m_imgHome = (ImageView) findViewById(R.id.home);
        // Home only finishes this activity, unlike Back, which also starts Dashboard.
        m_imgHome.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * The drawer is closed before stopping, so the screen does not come back with the menu still
     * open.
     */
    @Override protected void onStop() {
        if (this.mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
            mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }

    //Reads the user's modules from the app settings
    public void getUserModules() {
        // Clearing first keeps repeated calls from duplicating entries.
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        // The list is stored under the user name plus "_MODULES" as colon-separated names. For
        // example "Alerts : Events" yields "Alerts" and "Events", each trimmed. A value with no
        // colon becomes one untrimmed entry, and a missing or empty value leaves the list empty.
        String strUserModules = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if (strUserModules != null && !strUserModules.equalsIgnoreCase("")) {
            if (strUserModules.contains(":")) {
                String[] modules = strUserModules.trim().split(":");
                if (modules != null && modules.length > 0) {
                    for (String string : modules) {
                        m_LstUserModules.add(string.trim());
                    }
                }
            }
            else {
                m_LstUserModules.add(strUserModules);
            }
        }
    }

    /**
     * The parameters travel as HashMap.toString text, such as "{PartnerID=..., acyrid=...}", whose
     * key order HashMap does not fix. The leading "9" is the case number that onTaskComplete's
     * switch handles.
     */
    private void GetEventDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("PartnerID", m_strPartnerID);
        params.put("acyrid", m_strAcademicYearID);
        setupTask(new String[] { "9", m_appSettings.getAppSetting("SettingURL") + "LoadEvents/?", params.toString() });
    }

    /**
     * Hands the running task to the next instance on a configuration change, matching
     * handleRetainedTask in onCreate.
     */
    @Override public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    public void setupTask(String[] param) {
        // The manager's previous task is reset before the new one is registered; m_task keeps the
        // reference onTaskComplete reads.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), param);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, Back only closes it and returns false. Otherwise it finishes,
        // starts Dashboard with FLAG_ACTIVITY_CLEAR_TOP and the stored module code, and then lets
        // the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
            }
            else {
                finish();
                Intent intent = new Intent(Events.this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("MODULE", m_nModule);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    /**
     * Called by the manager when the request ends, whether it was cancelled or completed.
     */
    @Override public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        }
        else {
            try {
                // The case comes from m_task, the request this activity set up, not from the task
                // argument.
                int nCase = m_task.m_nCase;
                String str = m_appSettings.convertStandardJSONString(task.get().toString());
                // An empty reply after normalising is reported as a server problem, and nothing is
                // parsed.
                if (str == null || str.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                }
                else {
                    // A reply that is not valid JSON is shown verbatim as the alert text.
                    if (m_appSettings.isJSONValid(str)) {
                        JSONObject m_JSOBallData;
                        // The id and image lists are rebuilt for each reply, while the other event
                        // lists are appended to.
                        m_lstAllImages = new ArrayList<String>();
                        m_lstId = new ArrayList<String>();
                        m_JSOBallData = new JSONObject(str);
                        switch (nCase) {
                            case 9:
                                JSONArray jsonArray1 = m_JSOBallData.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject values = jsonArray1.getJSONObject(i);
                                    String strEventId = values.getString("EventId");
                                    // Only the first row for an id adds a grid entry. For example,
                                    // rows (E1, a.jpg), (E1, b.jpg) and (E2, c.jpg) give two cells
                                    // with thumbnails a.jpg and c.jpg, while m_lstAllImages keeps
                                    // all three pairs.
                                    if (!m_lstId.contains(strEventId)) {
                                        m_lstDescription.add(values.getString("Eventdesc"));
                                        arraylistPhotograph.add(values.getString("PhotoPath"));
                                        m_lstId.add(strEventId);
                                        m_lstEventTitle.add(values.getString("EventTitle"));
                                        // Name and number are trimmed and joined with "|" so
                                        // ViewEvent receives both in one extra.
                                        m_lstEventManagerDetails.add(values.getString("EventManagerName").trim() + "|" + values.getString("EventManagerNumber").trim());
                                    }
                                    m_lstAllImages.add(values.getString("EventId") + "|" + values.getString("PhotoPath"));
                                }
                                // The adapter gets thumbnail paths and titles as arrays; its cell
                                // count comes from the path array.
                                String[] array1 = new String[arraylistPhotograph.size()];
                                array1 = arraylistPhotograph.toArray(array1);
                                String[] array2 = new String[m_lstDescription.size()];
                                array2 = m_lstEventTitle.toArray(array2);
                                eventsAdapter = new EventsAdapter(Events.this, array1, array2, m_TypeFace);
                                m_gridView.setAdapter(eventsAdapter);
                                break;
                        }
                    }
                    else {
                        m_alert.showAlert("Alert", str);
                    }
                }
            }
            catch (Exception e) {
                // Parse and network errors are logged and reported to the user, and the grid stays
                // as it was.
                e.printStackTrace();
                m_alert.showAlert("Alert", "Server Problem");
            }
        }
    }

    /**
     * Shows one event's name, details and HTML-rendered description. Back does not close it
     * because it is not cancelable, but a touch outside or a tap on textView4 does.
     */
    public void showEventDetailsPopup(String strEventName, String strEventDetails, String strEventDescription) {
        m_listDialog = new Dialog(Events.this, R.style.LightThemeSelector);
        m_listDialog.setCancelable(false);
        m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.event_details, null, false);
        m_listDialog.setCanceledOnTouchOutside(true);
        m_listDialog.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the dialog
        // frame.
        m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        TextView txtName = (TextView) m_listDialog.findViewById(R.id.text_name);
        TextView txtName1 = (TextView) m_listDialog.findViewById(R.id.text_name1);
        txtName.setTypeface(m_TypeFace);
        txtName1.setTypeface(m_TypeFace);
        txtName1.setText(strEventName);

        TextView txtNo = (TextView) m_listDialog.findViewById(R.id.text_no);
        TextView txtNo1 = (TextView) m_listDialog.findViewById(R.id.text_no1);
        txtNo.setTypeface(m_TypeFace);
        txtNo1.setTypeface(m_TypeFace);
        txtNo1.setText(strEventDetails);

        TextView txtDesc = (TextView) m_listDialog.findViewById(R.id.text_desc);
        TextView txtDesc1 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
        txtDesc.setTypeface(m_TypeFace);
        txtDesc1.setTypeface(m_TypeFace);

        txtDesc1.setText(Html.fromHtml(strEventDescription));
        TextView txtCanc = (TextView) m_listDialog.findViewById(R.id.textView4);
        txtCanc.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                m_listDialog.dismiss();
            }
        });
        m_listDialog.show();
    }

    /**
     * Lists an event's photos in a dialog. A row tap passes the bitmap already shown in that row
     * to showImagePopup, with the path at that position in mStrPhotos, which the grid tap fills.
     */
    public void showListPopup(String[] lstPath, String strEventTitle) {
        m_listDialog = new Dialog(Events.this, R.style.LightThemeSelector);
        m_listDialog.setCancelable(false);
        m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_list, null, false);
        m_listDialog.setCanceledOnTouchOutside(true);
        m_listDialog.setContentView(view);
        m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        ListView lstView = (ListView) m_listDialog.findViewById(R.id.listView1);
        TextView m_lblTitle = (TextView) m_listDialog.findViewById(R.id.textView1);
        m_lblTitle.setText(strEventTitle);
        m_lblTitle.setTypeface(m_TypeFace);

        // The adapter loads each path in lstPath into its row.
        lazyListAdapter = new LazyListAdapter(Events.this, lstPath);
        lstView.setAdapter(lazyListAdapter);

        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ImageView v = (ImageView) itemView.findViewById(R.id.imageView1);
                showImagePopup(((BitmapDrawable) v.getDrawable()).getBitmap(), mStrPhotos[position]);
            }
        });
        m_listDialog.show();
    }

    /**
     * Collects the photo paths recorded for one event id, compared ignoring case. The pipe is
     * escaped because split takes a regex. For example, "E1|a.jpg" splits into "E1" and "a.jpg".
     * Rows without a pipe are skipped. The result is null when no rows were recorded and an empty
     * list when none match.
     */
    public ArrayList<String> GetUrlPaths(String strEventId) {
        ArrayList<String> lstEventPhotos = null;
        int nSize = m_lstAllImages.size();
        if (m_lstAllImages != null && nSize > 0) {
            lstEventPhotos = new ArrayList<String>();
            for (int i = 0; i < nSize; i++) {
                String strEventDet = m_lstAllImages.get(i);
                String[] strResult = strEventDet.split("\\|");
                if (strResult != null && strResult.length > 1) {
                    if (strEventId.equalsIgnoreCase(strResult[0])) {
                        lstEventPhotos.add(strResult[1]);
                    }
                }
            }
        }
        return lstEventPhotos;
    }

    /**
     * Shows a photo by path in a zoomable TouchImageView, with a placeholder while it loads.
     * Tapping the surrounding layout or outside the dialog closes it.
     */
    public void showImagePopup(final String strString) {
        final Dialog dialog = new Dialog(Events.this, R.style.LightThemeSelector);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_image, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        TouchImageView v = (TouchImageView) dialog.findViewById(R.id.imageView1);
        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);
        imageLoader.DisplayImage(strString, v, R.drawable.events_home_ic_latest);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses a bitmap that is already decoded when one is given, and otherwise loads the image
     * from the path.
     */
    public void showImagePopup(Bitmap bitmap, String strString) {
        m_imgDialog = new Dialog(Events.this, R.style.LightThemeSelector);
        m_imgDialog.setCancelable(false);
        m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_image, null, false);
        m_imgDialog.setCanceledOnTouchOutside(true);
        m_imgDialog.setContentView(view);
        m_imgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        ImageView v = (ImageView) m_imgDialog.findViewById(R.id.imageView1);
        if (bitmap != null) {
            v.setImageBitmap(bitmap);
        }
        else {
            imageLoader.DisplayImage(strString, v, R.drawable.events_home_ic_latest);
        }
        m_imgDialog.show();
    }

    /**
     * Renders one grid cell per thumbnail path. Positions line up with the activity's parallel
     * event lists, which the click handler reads.
     */
    public class EventsAdapter extends BaseAdapter {
        private Activity activity;
        private String[] data, desc;
        private LayoutInflater inflater = null;
        public ImageLoader imageLoader;
        Typeface typeFace;

        /**
         * imagePaths and strTitle must be the same length, since getView reads both at the same
         * position.
         */
        public EventsAdapter(Activity parentActivity, String[] imagePaths, String[] strTitle, Typeface type) {
            activity = parentActivity;
            data = imagePaths;
            desc = strTitle;
            typeFace = type;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each adapter creates its own loader from the application context.
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }

        public int getCount() {
            return data.length;
        }

        /**
         * Returns the position itself rather than an event; nothing here reads it as data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are reused when available, but the click listener is set again on every
         * bind, so it always captures the position now shown.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null)
                view = inflater.inflate(R.layout.events_icon, null);
            TextView txtDesc = (TextView) view.findViewById(R.id.textView1);
            ImageView image = (ImageView) view.findViewById(R.id.imageView1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Each event's details are read from the parallel lists at this position when
                    // the cell is tapped, not when it is bound.
                    String strDescription = m_lstDescription.get(position);
                    String strPhotoPath = arraylistPhotograph.get(position);
                    ArrayList<String> lstPhotos = GetUrlPaths(m_lstId.get(position));
                    // The photo array is kept on the activity for the item click in showListPopup.
                    mStrPhotos = new String[lstPhotos.size()];
                    mStrPhotos = lstPhotos.toArray(mStrPhotos);
                    Intent i = new Intent(Events.this, ViewEvent.class);
                    i.putExtra("DESC", strDescription);
                    i.putExtra("IMAGES", lstPhotos);
                    i.putExtra("TITLE", m_lstEventTitle.get(position));
                    i.putExtra("MANAGER", m_lstEventManagerDetails.get(position));
                    // ViewEvent is started for a result with request code 1.
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            String strDes = desc[position];
            // Titles longer than 40 characters are cut before HTML rendering. For example, a
            // 45-character title shows its first 40 characters plus "...", 43 in total.
            if (strDes.length() > 40) {
                strDes = strDes.substring(0, 40) + "...";
            }
            txtDesc.setText(Html.fromHtml(strDes));
            // Two fixed lines keep every cell the same height whatever the title length.
            txtDesc.setLines(2);
            txtDesc.setTypeface(typeFace);
            // A placeholder drawable shows until the thumbnail at this path has loaded.
            imageLoader.DisplayImage(data[position], image, R.drawable.events_home_ic_latest);
            return view;
        }
    }
}
