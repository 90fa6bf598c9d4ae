/*
 * Shows a user's messages and notifications on two tabs of one screen, with a side menu built from
 * the modules saved for that user. Messages come from a per-user preferences file, which
 * messageload turns into rows. Notifications come from the local database; a push text passed in
 * through the intent is stored there first. Read state is kept in two preference files, keyed by
 * message body or notification text, where a missing key counts as new: the adapters read it when
 * drawing rows and item clicks write false. Server loads go through setupTask and return in
 * onTaskComplete, which chooses a parser by the case number of m_task.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.MessagesRow;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own task listener, so results of tasks started by setupTask arrive in
 * onTaskComplete on this instance.
 */
public class Messages extends Activity implements ITaskCompleteListener {
    DrawerGarment mDrawerGarment;
    String m_strURL, m_strPartnerID, m_strAcademicYearID,m_strUserName;
    Typeface m_TypeFace;
    /**
     * Holds the fields of the push message that onCreate saves to the database.
     */
    HashMap<String, String> hshMap;
    int nNotifications;
    LinearLayout ll_Message, ll_Notification;
    ListView m_lvMessages, m_lvNotifications;
    /**
     * The adapters wrap these same list objects. messageload clears and refills m_lstMessages in
     * place, while onTaskComplete appends to both lists without clearing them.
     */
    ArrayList<MessagesRow> m_lstMessages;
    ArrayList<NotificationRow> m_lstNotifications;
    List<String> m_LstUserModules;
    KYCTask m_task;
    MessagesListAdapter m_messageAdapter;
    NotificationListAdapter m_notificationAdapter;
    RelativeLayout ll_SubHeader;
    /**
     * "Messages" maps a message body, and "PushNotifications" maps a notification text, to a
     * boolean. True or absent means new, because the adapters read it with a default of true.
     */
    SharedPreferences m_MsgSharedPreferences, m_NotfSharedPreferences;
    /**
     * Opened once in onCreate and reused. Puts made in the cursor loop and in case 12 stay pending
     * until a later commit() on the same editor writes them.
     */
    SharedPreferences.Editor m_MsgEditor, m_NotfEditor;
    AlertClass m_alert;
    HashMap<String, String> hshNotfMap;
    AppSettings m_appSettings;
    /**
     * Keeps at most one KYCTask running for this screen and carries it across a configuration
     * change.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * Set to 1 when the messages tab is chosen and to 2 for the notifications tab.
     */
    int nLayoutId = 1;
    boolean m_bNotification = false;
    DBHandler m_DbHandler = null;
    /**
     * m_strDate stamps a pushed message, and m_strMessage holds its text. A non-empty m_strMessage
     * also makes the back key open Dashboard.
     */
    String m_strDate = "", m_strMessage = "";
    /**
     * True when the intent carries is_from_noti set to true. In that case onCreate skips its
     * second message load.
     */
    boolean is_from_noti = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messages);

        m_lstMessages = new ArrayList<MessagesRow>();
        m_lstNotifications = new ArrayList<NotificationRow>();

        // Settings are read before getUserModules runs further down, because it builds its key
        // from m_strUserName.
        m_appSettings = new AppSettings(this);
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        m_strUserName = m_appSettings.getAppSetting("USERNAME");

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Picks up a task handed over by onRetainNonConfigurationInstance from the previous
        // instance, if one was running.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        m_alert = new AlertClass(this);
        m_DbHandler = new DBHandler(this);

        m_lvMessages = (ListView) findViewById(R.id.listView1);
        m_lvNotifications = (ListView) findViewById(R.id.listView2);
        hshMap = new HashMap<String, String>();


        // The screen starts on the notifications tab. The final block of onCreate sets this state
        // again after the push-message branch.
        final TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.txt_notifications));
        m_lvMessages.setVisibility(View.GONE);
        m_lvNotifications.setVisibility(View.VISIBLE);
        ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
        ll_Notification = (LinearLayout) findViewById(R.id.ll_notf);
        ll_Message.setBackgroundResource(R.color.header_bg);
        ll_Notification.setBackgroundResource(R.color.gray);

        ll_SubHeader = (RelativeLayout) findViewById(R.id.rl_header);
        ll_SubHeader.setVisibility(View.GONE);
        // bind menu to adapter
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

        ListView listMenu = (ListView) findViewById(R.id.list1);
        // The module value picks one of three menus. 0 gives the full set, 6 gives Events plus an
        // attendance entry with its own title, and any other value gives Events and Fee
        // Management. Each branch ends with Logout.
        int module = m_appSettings.getModule("MODULE");
        List<String> listMenuTitle = new ArrayList<String>();
        List<Integer> listImageId = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        // Must follow the creation of m_LstUserModules above, since getUserModules adds to that
        // list without creating it.
        getUserModules();
        if (m_LstUserModules != null) {

            // Modules are checked in a fixed order, so menu order does not depend on the order
            // saved in settings. My Account and Logout are added whatever modules are present.
            if (module == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    listMenuTitle.add(getString(R.string.txt_dash_al));
                    listImageId.add(R.drawable.alerts_ic);
                }

                if (m_LstUserModules.contains("Home Work")) {
                    listMenuTitle.add(getString(R.string.txt_dash_hw));
                    listImageId.add(R.drawable.home_work_ic);
                }
                if (m_LstUserModules.contains("Fee Details")) {
                    listMenuTitle.add(getString(R.string.txt_dash_fd));
                    listImageId.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    listMenuTitle.add(getString(R.string.txt_dash_ev));
                    listImageId.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Attendance")) {
                    listMenuTitle.add(getString(R.string.txt_dash_at));
                    listImageId.add(R.drawable.attendance_ic);

                }

                if (m_LstUserModules.contains("Time Table")) {
                    listMenuTitle.add(getString(R.string.txt_dash_tt));
                    listImageId.add(R.drawable.time_table_ic);

                }
                if (m_LstUserModules.contains("Examination")) {
                    listMenuTitle.add(getString(R.string.txt_dash_ex));
                    listImageId.add(R.drawable.exams_ic);

                }

                if (m_LstUserModules.contains("Feed Back")) {
                    listMenuTitle.add(getString(R.string.txt_dash_fb));
                    listImageId.add(R.drawable.feedback_ic);

                }

                listMenuTitle.add(getString(R.string.txt_dash_ma));
                listImageId.add(R.drawable.my_account_ic);

                listMenuTitle.add(getString(R.string.txt_dash_lg));
                listImageId.add(R.drawable.logout_ic);
            } else if (module == 6) {
                if (m_LstUserModules.contains("Events")) {
                    listMenuTitle.add(getString(R.string.txt_dash_ev));
                    listImageId.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Attendance")) {
                    listMenuTitle.add(getString(R.string.txt_dash_sat));
                    listImageId.add(R.drawable.attendance_ic);

                }

                listMenuTitle.add(getString(R.string.txt_dash_ma));
                listImageId.add(R.drawable.my_account_ic);

                listMenuTitle.add(getString(R.string.txt_dash_lg));
                listImageId.add(R.drawable.logout_ic);

            } else {
                if (m_LstUserModules.contains("Events")) {
                    listMenuTitle.add(getString(R.string.txt_dash_ev));
                    listImageId.add(R.drawable.events_ic);

                }
                if (m_LstUserModules.contains("Fee Management")) {
                    listMenuTitle.add(getString(R.string.txt_dash_fm));
                    listImageId.add(R.drawable.fee_ic);
                }


                listMenuTitle.add(getString(R.string.txt_dash_lg));
                listImageId.add(R.drawable.logout_ic);


            }

        }
        // Titles and icons are matched by index. Every branch above adds to both lists together,
        // so their entries stay aligned.
        ImageAndTextAdapter adapterList = new ImageAndTextAdapter(this,
                R.layout.custom_listview, listMenuTitle, listImageId);
        listMenu.setAdapter(adapterList);
        // menu item click
        listMenu.setOnItemClickListener(new ClickItemListener(this, false,
                mDrawerGarment, 0, getString(R.string.txt_dash_al)));

        View header = (View) findViewById(R.id.tabBar);
        View include = (View) header.findViewById(R.id.header);

        ImageView ivMenu = (ImageView) include.findViewById(R.id.menu);


        TextView txtHeader = (TextView) findViewById(R.id.options);
        // Loaded once and reused by both adapters' getView. It is set before the first messageload
        // binds a list.
        m_TypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light_1.ttf");


        txtHeader.setTypeface(m_TypeFace);
        tv_title.setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.textView1)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.textView2)).setTypeface(m_TypeFace);

        ImageView ivHome = (ImageView) findViewById(R.id.home);
        // Leaves the screen with the same slide animation the back key uses.
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messages.this.finish();
                Messages.this.overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });

        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });
        // The messages tab reloads from storage each time: messageload rebuilds the list and
        // adapter before the empty check below.
        ll_Message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nLayoutId = 1;
                ll_Message.setBackgroundResource(R.color.green);
                ll_Notification.setBackgroundResource(R.color.gray);
                m_lvNotifications.setVisibility(View.GONE);
                m_lvMessages.setVisibility(View.VISIBLE);
                messageload(m_appSettings.getAppSetting("USERNAME"));
                tv_title.setText(getString(R.string.txt_messages));
                if (m_lstMessages != null && m_lstMessages.size() > 0) {
                    if (m_messageAdapter != null)
                        m_messageAdapter.notifyDataSetChanged();
                } else {
                    m_alert.showAlert("Alert", "\"Oops! No data found!\"");
                }

            }
        });
        // The notifications tab does not reload. It shows whatever onCreate and any case 14 result
        // put into m_lstNotifications.
        ll_Notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_lvMessages.setVisibility(View.GONE);
                m_lvNotifications.setVisibility(View.VISIBLE);
                nLayoutId = 2;
                ll_Message.setBackgroundResource(R.color.gray);
                ll_Notification.setBackgroundResource(R.color.green);
                tv_title.setText(getString(R.string.txt_notifications));
                if (m_lstNotifications != null
                        && m_lstNotifications.size() > 0) {
                    if (m_notificationAdapter != null)
                        m_notificationAdapter.notifyDataSetChanged();
                } else {
                    m_alert.showAlert("Alert", "\"Oops! No data found!\"");
                }

            }
        });

        // MessagesListAdapter.getView reads m_MsgSharedPreferences, so the preference files opened
        // just below must exist before this list draws its rows.
        messageload(m_appSettings.getAppSetting("USERNAME"));

        m_MsgSharedPreferences = getSharedPreferences("Messages", 0);
        m_MsgEditor = m_MsgSharedPreferences.edit();

        m_NotfSharedPreferences = getSharedPreferences("PushNotifications", 0);
        m_NotfEditor = m_NotfSharedPreferences.edit();

        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        // Day-month-year with a 12-hour clock and AM/PM marker. This is the date stored with a
        // pushed message.
        DateFormat date = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        m_strDate = date.format(currentLocalTime);
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("is_from_noti")) {
            is_from_noti = b.getBoolean("is_from_noti");
        }

        if (!is_from_noti) {
            // A second load. messageload clears m_lstMessages first, so rows are not duplicated.
            messageload(m_appSettings.getAppSetting("USERNAME"));
        }
        // A pushed message is saved into the database before the notifications are read. This lets
        // it show up in the list built below.
        if (b != null && b.containsKey("MESSAGE")) {
            m_strMessage = b.getString("MESSAGE");
            hshMap.put("UserId", m_strUserName);
            hshMap.put("Message", m_strMessage);
            hshMap.put("Status", "Unread");
            hshMap.put("Date", m_strDate);
            // Kept once (not again when the screen is re-created), so it is listed below with the
            // earlier ones. An empty message is not stored.
            if (savedInstanceState == null && m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) {
                m_DbHandler.saveNotification(hshMap);
            }

            tv_title.setText(getString(R.string.txt_notifications));
            ll_Message.setBackgroundResource(R.color.gray);
            ll_Notification.setBackgroundResource(R.color.green);
            m_lvMessages.setVisibility(View.GONE);
            m_lvNotifications.setVisibility(View.VISIBLE);
        }
        // Column 1 becomes the action, column 2 the notification text (also the read-state key),
        // and column 4 the date.
        Cursor c1 = m_DbHandler.getNotifications1(m_strUserName);
        if (c1 != null) {

            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds
            // nothing.
            c1.moveToFirst();

            while (c1.isAfterLast() == false) {
                NotificationRow notificationRow = new NotificationRow(c1.getString(1),
                        c1.getString(2), c1.getString(4));
                m_lstNotifications.add(notificationRow);
                // notifications not seen before are marked as new
                if (!m_NotfSharedPreferences.contains(c1.getString(2)
                        .toString().trim())) {
                    m_NotfEditor.putBoolean(c1.getString(2).toString().trim(),
                            true);
                }


                c1.moveToNext();
            }
            // Closed after use. No cursor is kept past onCreate.
            c1.close();

        }
        // With no rows no adapter is set, so the notification tab click finds
        // m_notificationAdapter null and only alerts.
        if (m_lstNotifications.size() > 0) {

            m_notificationAdapter = new NotificationListAdapter(
                    getApplicationContext(), R.layout.notification_row,
                    m_lstNotifications);
            m_lvNotifications.setAdapter(m_notificationAdapter);

        } else {
            m_alert.showAlert("Alert", "\"Oops! No data Found.\"");
        }
        // Set after the messageload calls above, this listener replaces any set there and stays in
        // effect until messageload runs again from the messages tab. The key is the row's shown
        // body text, which getView uses as its read-state key too.
        m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {

                TextView tv = (TextView) view.findViewById(R.id.tv_Body);
                String M_Status = tv.getText().toString();
                m_MsgEditor.putBoolean(M_Status, false);
                m_MsgEditor.commit();
                if (m_messageAdapter != null)
                    m_messageAdapter.notifyDataSetChanged();

            }
        });

        m_lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {

                // Marked under the stored text, the key the row's "New" is read by (the row shows
                // only the "body" of a JSON message).
                String m_strNotification = m_lstNotifications.get(arg2).getStrNotification();
                m_NotfEditor.putBoolean(m_strNotification, false);
                m_NotfEditor.commit();
                if (m_notificationAdapter != null)
                    m_notificationAdapter.notifyDataSetChanged();

            }
        });
        // Runs last so the notifications tab is the one shown whatever the branches above set. It
        // also hides linearLayout1 if the layout has it.
        try {
            LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout1);
            if (ll != null)
                ll.setVisibility(View.INVISIBLE);
            tv_title.setText(getString(R.string.txt_notifications));
            ll_Message.setBackgroundResource(R.color.gray);
            ll_Notification.setBackgroundResource(R.color.green);
            m_lvMessages.setVisibility(View.GONE);
            m_lvNotifications.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Closes the side menu so it is not left open when the screen comes back.
        if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
            mDrawerGarment.closeDrawer();
        }
        super.onStop();
    }

    /**
     * Reads "<username>_MODULES" as a colon-separated list. For example, "Alerts: Events" gives
     * "Alerts" and "Events" after trimming, and "Alerts:" gives only "Alerts" since split drops
     * trailing empty parts. A value without a colon is added whole and untrimmed. A null or empty
     * value leaves the list empty, so only the fixed menu entries appear.
     */
    public void getUserModules() {
        if (m_LstUserModules != null)
            m_LstUserModules.clear();
        String strMoudles = this.m_appSettings
                .getAppSetting(m_strUserName + "_MODULES");
        if (strMoudles != null && !strMoudles.equalsIgnoreCase("")) {
            if (strMoudles.contains(":")) {
                String[] arrModules = strMoudles.trim().split(":");
                if (arrModules != null && arrModules.length > 0) {
                    for (String module : arrModules) {
                        m_LstUserModules.add(module.trim());
                    }
                }
            } else {
                m_LstUserModules.add(strMoudles);

            }
        }

    }

    protected void NotificationDetails() {
        String HomeWorksURL;
        // The map is passed as its toString() text, in the "{key=value, ...}" form, and HashMap
        // gives no fixed key order.
        HashMap<String, String> hshWorkMap = new HashMap<String, String>();
        hshWorkMap.put("UserId", m_strUserName);
        hshWorkMap.put("PartnerID", m_strPartnerID);
        hshWorkMap.put("acdemicId", m_strAcademicYearID);
        HomeWorksURL = m_appSettings.getAppSetting("SettingURL")
                + "LoadAllNotifications/?";
        // Case 14 makes onTaskComplete parse the "Table1" array into notification rows.
        setupTask(new String[]{"14", HomeWorksURL, hshWorkMap.toString()});
    }

    public void MessagesDetails() {
        String HomeWorksURL;
        HashMap<String, String> hshWorkMap = new HashMap<String, String>();
        hshWorkMap.put("UserId", m_strUserName);
        hshWorkMap.put("PartnerID", m_strPartnerID);
        hshWorkMap.put("acdemicId", m_strAcademicYearID);
        HomeWorksURL = m_appSettings.getAppSetting("SettingURL")
                + "LoadMsgs/?";
        // Case 12 makes onTaskComplete parse the "Table" array into message rows.
        setupTask(new String[]{"12", HomeWorksURL, hshWorkMap.toString()});
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance, which receives it through
        // getLastNonConfigurationInstance in onCreate.
        return mAsyncTaskManager.retainTask();
    }

    /**
     * Resets any earlier task first. onTaskComplete reads the case number from m_task, so m_task
     * must point at the task that finished; a new setup replaces it.
     */
    public void setupTask(String[] sParams) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), sParams);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer open, back only closes the drawer. Otherwise the screen finishes, and if
        // it was opened for a pushed message Dashboard is started first, so back lands there. Keys
        // other than back return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
                mDrawerGarment.closeDrawer();
                return false;
            }
            if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) {
                Intent m_intent = new Intent(this, Dashboard.class);
                startActivity(m_intent);
            }
            this.finish();
            this.overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A cancelled task only shows a toast. Nothing is parsed.
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {

                int m_nCaseId = m_task.m_nCase;
                // Null or empty text after conversion is reported as a server problem. Valid JSON
                // is parsed by case. Any other text is taken as a message from the server and
                // shown as an alert.
                String data = m_appSettings.convertStandardJSONString(task
                        .get().toString());
                if (data == null
                        || data.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else if (m_appSettings.isJSONValid(data)) {
                    JSONObject objJson = new JSONObject(data);
                    switch (m_nCaseId) {
                        case 12:
                            JSONArray jsonArray = objJson.getJSONArray("Table");

                            // Walks "Table" from last to first, so the last array element comes
                            // first among the new rows. Rows are appended to whatever
                            // m_lstMessages already holds.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                MessagesRow messagesRow = new MessagesRow(
                                        object.getString("FromId"), object
                                        .getString("Status"), object
                                        .getString("Body"), object
                                        .getString("Subject"), object
                                        .getString("MsgDate"));
                                m_lstMessages.add(messagesRow);
                                // Bodies not yet in the read-state file are marked new. The puts
                                // are not committed in this case.
                                if (!m_MsgSharedPreferences.contains(object
                                        .getString("Body"))) {
                                    m_MsgEditor.putBoolean(
                                            object.getString("Body"), true);
                                }
                            }
                            System.out.println(m_lstMessages);
                            // A new adapter is built over the same list, so the appended rows are
                            // drawn.
                            m_messageAdapter = new MessagesListAdapter(
                                    getApplicationContext(),
                                    R.layout.message_row, m_lstMessages);
                            m_lvMessages.setAdapter(m_messageAdapter);
                            break;
                        case 14:
                            JSONArray jsonArray1 = objJson.getJSONArray("Table1");

                            // Each element needs "Action", "NotificationText" and "Date".
                            // getString throws if one is missing, and the outer catch then ends
                            // the loop, keeping rows added before it.
                            for (int i = 0; i < jsonArray1.length(); i++) {

                                JSONObject object = jsonArray1.getJSONObject(i);
                                NotificationRow messagesRow = new NotificationRow(
                                        object.getString("Action"), object
                                        .getString("NotificationText"),
                                        object.getString("Date"));
                                m_lstNotifications.add(messagesRow);
                                if (!m_NotfSharedPreferences
                                        .contains(object
                                                .getString("NotificationText"))) {
                                    m_NotfEditor
                                            .putBoolean(
                                                    object.getString("NotificationText"),
                                                    true);
                                }
                            }

                            // Writes the new-notification flags from this loop, together with any
                            // puts still pending in the same editor.
                            m_NotfEditor.commit();
                            System.out.println(m_lstMessages);
                            break;
                        default:
                            break;
                    }

                } else {
                    switch (m_nCaseId) {
                        case 12:
                            // A non-JSON reply to a message load is shown only while the messages
                            // list is visible. Replies to other cases are shown whenever they
                            // arrive.
                            if (m_lvMessages.getVisibility() == View.VISIBLE) {
                                m_alert.showAlert("Alert", data);
                            }
                            break;
                        default:
                            m_alert.showAlert("Alert", data);
                            break;
                    }

                }
            } catch (Exception e) {
                // Parse errors end handling here. Rows already added to a list stay there.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the value stored under key if test is a JSON object holding it,
     * otherwise test itself.
     */
    public String isJSONValid(String test, String key) {
        // For example, '{"body":"Hi"}' with key "body" gives "Hi". An object without the key, a
        // JSON array, or plain text such as "Hi" is returned unchanged.
        try {
            JSONObject objJson = new JSONObject(test);
            if (objJson.has(key)) {
                test = objJson.getString(key);
            }
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(test);
            } catch (JSONException ex1) {
                return test;
            }
        }
        return test;
    }

    private static void saveMessage(Context context, String messageId,
                                    String message) {
        // The file is named "<messageId>Msg_storage", the pattern messageload reads. Each entry is
        // keyed by the save time in milliseconds, so two saves to one file in the same millisecond
        // keep only the later one.
        SharedPreferences prefs = context.getSharedPreferences(messageId
                + "Msg_storage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(System.currentTimeMillis() + "", message);
        editor.commit();
    }

    public void messageload(String username) {

        try {
            if (this.m_lstMessages != null)
                this.m_lstMessages.clear();
            // Slashes are removed because a preferences name is used as a file name and cannot
            // hold a path separator.
            String filename = username + "Msg_storage";
            if (filename.contains("/")) {
                filename = filename.replace("/", "");
            }

            String value;
            ArrayList<String> msgTime = new ArrayList<String>();
            HashMap<String, String> msgHashMap = new HashMap<String, String>();

            // entries are keyed by the save time in millis, values are "fromId:::body"
            SharedPreferences settings = getSharedPreferences(filename,
                    Context.MODE_PRIVATE);
            Map<String, ?> allEntries = settings.getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

                value = settings.getString(entry.getKey(), "");

                // For example, "7:::Hello" gives sender "7" and body "Hello", and any further
                // ":::" parts are dropped. A value without ":::" makes ct[1] throw, and the catch
                // below ends the whole load with only the rows added so far and no new adapter.
                String[] ct = value.split(":::");
                String FromId = ct[0];
                String Body = ct[1];

                String timeKey = entry.getKey();

                // The key must be a number of milliseconds. A non-numeric key throws and ends the
                // load the same way.
                long yourmilliseconds = Long.parseLong(timeKey);
                Date resultdate = new Date(yourmilliseconds);
                SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
                String datetime = sdf.format(resultdate);
                // The sender is also passed as the subject, which MessagesListAdapter shows in the
                // sender field. The status is the literal text "Status".
                MessagesRow messagesRow = new MessagesRow(FromId, "Status",
                        Body, FromId, datetime);
                m_lstMessages.add(messagesRow);

            }


            // Rows are sorted oldest first. When no entries were read, the adapter and click
            // listener are left as they were.
            if (m_lstMessages != null && m_lstMessages.size() > 0) {
                Collections.sort(m_lstMessages, new CustomComparator());
                m_messageAdapter = new MessagesListAdapter(
                        getApplicationContext(), R.layout.message_row,
                        m_lstMessages);
                if (m_lvMessages != null)
                    m_lvMessages.setAdapter(m_messageAdapter);
                m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Toast.makeText(Messages.this, m_lstMessages.get(position).getBody(),
                                200).show();
                        // This listener replaces the one set in onCreate, so it marks the message read too.
                        m_MsgEditor.putBoolean(m_lstMessages.get(position).getBody(), false);
                        m_MsgEditor.commit();
                        m_messageAdapter.notifyDataSetChanged();
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders message rows by the "dd:MM:yy:HH:mm:ss" dates written by messageload.
     */
    public class CustomComparator implements Comparator<MessagesRow> {
        @Override
        public int compare(MessagesRow row1, MessagesRow row2) {
            // By time, not by the text, which starts with the day of the month.
            SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
            // Because the text starts with the day, a plain string compare would put the 2nd of
            // one month before the 15th of the month before it. Parsing orders them by time. If
            // either date cannot be parsed, the raw strings are compared instead.
            try {
                return sdf.parse(row1.getDate()).compareTo(sdf.parse(row2.getDate()));
            } catch (java.text.ParseException e) {
                return row1.getDate().compareTo(row2.getDate());
            }
        }
    }

    /**
     * Draws a notification row with its date, its text (the "body" field when the text is a JSON
     * object), an icon chosen from the action, and a "New" label.
     */
    public class NotificationListAdapter extends ArrayAdapter<NotificationRow> {
        private Context context;
        private int resource;
        private LayoutInflater inflater;

        public NotificationListAdapter(Context ctx, int resourceId,
                                       List<NotificationRow> objects) {

            super(ctx, resourceId, objects);

            resource = resourceId;
            inflater = LayoutInflater.from(ctx);
            context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout notificationView;
            // A fresh row is inflated on every call. convertView is not reused.
            notificationView = (LinearLayout) inflater.inflate(resource, null);
            NotificationRow objView = getItem(position);
            TextView tv_action = (TextView) notificationView
                    .findViewById(R.id.tv_action);
            TextView tv_notification = (TextView) notificationView
                    .findViewById(R.id.tv_notification);
            TextView tv_date = (TextView) notificationView
                    .findViewById(R.id.tv_NotfDate);
            TextView textNewStatus = (TextView) notificationView
                    .findViewById(R.id.tv_NotfStatus);
            ImageView imgNotf = (ImageView) notificationView
                    .findViewById(R.id.img_notf);
            TextView textView2 = (TextView) notificationView
                    .findViewById(R.id.textView2);

            textNewStatus.setText("New");

            String strNotfDate = objView.getStrDate();

            tv_action.setText(objView.getStrAction());
            tv_action.setTypeface(m_TypeFace);
            // The action text is hidden. It is still used below to choose the icon.
            tv_action.setVisibility(View.GONE);
            tv_date.setText(strNotfDate.toUpperCase());
            tv_date.setTypeface(m_TypeFace);
            String Msg = isJSONValid(objView.getStrNotification(), "body");
            tv_notification.setText(Msg);
            tv_notification.setTypeface(m_TypeFace);
            textView2.setTypeface(m_TypeFace);
            // The label uses the full stored text as key, the same key the item click in onCreate
            // writes false under.
            if (m_NotfSharedPreferences.getBoolean(objView.getStrNotification(),
                    true)) {
                textNewStatus.setVisibility(View.VISIBLE);
            } else {
                textNewStatus.setVisibility(View.GONE);
            }
            textNewStatus.setTypeface(m_TypeFace);

            // The first match wins, in this order: Examination, General, Fee, Lesson. For example,
            // an action containing both "Fee" and "Examination" gets the Examination icon.
            // Anything else gets the default icon.
            String sAction = objView.getStrAction();
            if (sAction.contains("Examination")) {
                imgNotf.setImageResource(R.drawable.m3);
            } else if (sAction.contains("General")) {
                imgNotf.setImageResource(R.drawable.m6);
            } else if (sAction.contains("Fee")) {
                imgNotf.setImageResource(R.drawable.m1);
            } else if (sAction.contains("Lesson")) {
                imgNotf.setImageResource(R.drawable.m4);
            } else {
                imgNotf.setImageResource(R.drawable.m2);
            }

            return notificationView;
        }
    }

    /**
     * Draws a message row with subject, date and body, and marks unread rows by the label and
     * icon.
     */
    public class MessagesListAdapter extends ArrayAdapter<MessagesRow> {
        private Context context;
        private int resource;
        private LayoutInflater inflater;

        public MessagesListAdapter(Context ctx, int resourceId,
                                   List<MessagesRow> objects) {

            super(ctx, resourceId, objects);

            resource = resourceId;
            inflater = LayoutInflater.from(ctx);
            context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout messagesView;
            messagesView = (LinearLayout) inflater.inflate(resource, null);

            MessagesRow objView = getItem(position);
            ImageView imgMsgs = (ImageView) messagesView
                    .findViewById(R.id.img_msgs);
            TextView tv_FromId = (TextView) messagesView
                    .findViewById(R.id.tv_FromId);
            TextView tv_Body = (TextView) messagesView
                    .findViewById(R.id.tv_Body);
            TextView tv_msgdate = (TextView) messagesView
                    .findViewById(R.id.tv_MsgDate);
            TextView tv_Msgs = (TextView) messagesView.findViewById(R.id.tv_Msgs);

            String strMsgDate = objView.getDate();

            // The subject goes into the sender field. Rows from messageload carry the sender as
            // their subject.
            tv_FromId.setText(objView.getSubject());
            tv_FromId.setTypeface(m_TypeFace);
            tv_msgdate.setText(strMsgDate.toUpperCase());
            tv_msgdate.setTypeface(m_TypeFace);

            tv_Body.setText(objView.getBody());
            tv_Body.setTypeface(m_TypeFace);
            tv_Msgs.setTypeface(m_TypeFace);
            // Unread rows, including those with no stored flag, show the label and the msg icon.
            // Read rows hide the label and show the m6 icon.
            if (m_MsgSharedPreferences.getBoolean(objView.getBody(), true)) {
                tv_Msgs.setVisibility(View.VISIBLE);

                imgMsgs.setBackgroundResource(R.drawable.msg);
            } else {
                tv_Msgs.setVisibility(View.GONE);

                imgMsgs.setBackgroundResource(R.drawable.m6);

            }

            return messagesView;
        }

    }
}
