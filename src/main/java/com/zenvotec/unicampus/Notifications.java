package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.MessagesRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's stored messages and saves an incoming push message first. Read state is kept in
 * "PushNotifications" preferences, keyed by message text, where true means unread.
 */
public class Notifications extends Activity {

    DBHandler m_DbHandler = null;
    List<MessagesRow> m_lstNotifications;
    ListView m_ListNotifications;
    MessagesListAdapter m_Adapter;

    LinearLayout ll_Message, ll_Notification;

    AppSettings m_appSettings = null;

    HashMap<String, String> hshNotfMap;
    String m_strDate = "", m_strMessage = "", m_strUserName = "";

    SharedPreferences.Editor m_NotfEditor;
    SharedPreferences m_NotfSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifications);

        m_NotfSharedPreferences = getSharedPreferences("PushNotifications",
                Context.MODE_PRIVATE);
        m_NotfEditor = m_NotfSharedPreferences.edit();

        m_DbHandler = new DBHandler(this);

        m_appSettings = new AppSettings(this);
        m_strUserName = m_appSettings.getAppSetting("USERNAME");

        final TextView m_Title = (TextView) findViewById(R.id.title);
        m_Title.setText(getString(R.string.messages));

        m_ListNotifications = (ListView) findViewById(R.id.listView1);
        hshNotfMap = new HashMap<String, String>();

        Date date = Calendar.getInstance().getTime();
        // This gives five space-separated tokens: day, month, year, time and the locale's AM/PM
        // marker. getView shows only the last two when it finds exactly five.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "dd MM yyyy hh:mm a");
        m_strDate = simpleDateFormat.format(date);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("MESSAGE")) {
                // extract the extra-data in the Notification
                m_strMessage = extras.getString("MESSAGE");
                // Stored under the current user so that getNotifications1 lists only that user's
                // messages.
                hshNotfMap.put("UserId", m_strUserName);
                hshNotfMap.put("Message", m_strMessage);
                hshNotfMap.put("Status", "Unread");
                hshNotfMap.put("Date", m_strDate);

                // An empty message is not stored.
                if (m_strMessage.equalsIgnoreCase("")) {
                } else {
                    m_DbHandler.saveNotification(hshNotfMap);
                }
            }
        }

        ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
        ll_Notification = (LinearLayout) findViewById(R.id.ll_notf);

        ll_Message.setBackgroundResource(R.color.header_bg);
        ll_Notification.setBackgroundResource(R.color.gray);

        m_lstNotifications = new ArrayList<MessagesRow>();
        // The column indices below follow DBHandler's column order. Column 2 is also used as the
        // read-state key.
        Cursor m_Cursor = m_DbHandler.getNotifications1(m_strUserName);
        if (m_Cursor != null) {
            m_Cursor.moveToFirst();
            while (m_Cursor.isAfterLast() == false) {

                MessagesRow m_Messages = new MessagesRow(
                        m_Cursor.getString(1),
                        m_Cursor.getString(3),
                        "Unicampus",
                        m_Cursor.getString(2), m_Cursor.getString(4));
                m_lstNotifications.add(m_Messages);
                // Only messages not seen before are marked unread, and existing read state is
                // kept. These puts are written only by the commit in the click handler. Until
                // then, getView's default of true gives the same unread look.
                if (!m_NotfSharedPreferences.contains(m_Cursor.getString(2)
                        .toString().trim())) {
                    m_NotfEditor.putBoolean(
                            m_Cursor.getString(2).toString().trim(), true);
                }
                m_Cursor.moveToNext();
            }
            m_Cursor.close();
        }

        m_Adapter = new MessagesListAdapter(getApplicationContext(),
                R.layout.message_row, m_lstNotifications);
        m_ListNotifications.setAdapter(m_Adapter);
        m_ListNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                final TextView m_TvMessage = (TextView) v
                        .findViewById(R.id.tv_Body);

                // The shown message text is the same key getView reads for this row.
                String str = m_TvMessage.getText().toString();
                m_NotfEditor.putBoolean(str, false);
                // This commit also writes the pending unread flags from the load loop.
                m_NotfEditor.commit();

                if (m_Adapter != null) {
                    // Redraws the rows so the clicked one loses its unread marker.
                    m_Adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public class MessagesListAdapter extends ArrayAdapter<MessagesRow> {

        private Context context;
        private LayoutInflater inflater;
        private int resource;

        public MessagesListAdapter(Context context, int resource,
                                   List<MessagesRow> items) {
            super(context, resource, items);
            this.resource = resource;
            inflater = LayoutInflater.from(context);
            this.context = context;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LinearLayout JuntionListItemView;

            // A fresh row is inflated every time, so each branch below starts from the layout
            // defaults.
            JuntionListItemView = (LinearLayout) inflater
                    .inflate(resource, null);

            MessagesRow juntionItem = getItem(position);

            ImageView img_msgs = (ImageView) JuntionListItemView
                    .findViewById(R.id.img_msgs);
            TextView tv_FirstName = (TextView) JuntionListItemView
                    .findViewById(R.id.tv_FromId);
            TextView tv_MessageBody = (TextView) JuntionListItemView
                    .findViewById(R.id.tv_Body);
            TextView tv_Date = (TextView) JuntionListItemView
                    .findViewById(R.id.tv_MsgDate);
            TextView tv_Msgs = (TextView) JuntionListItemView
                    .findViewById(R.id.tv_Msgs);

            // Shows only the time and AM/PM tokens. Any date that does not split into exactly five
            // tokens shows blank.
            String[] str = juntionItem.getDate().split(" ");
            String a = "";
            if (str != null) {
                if (str.length == 5) {
                    a = str[3] + " " + str[4];
                }
            }
            tv_FirstName.setText(juntionItem.getBody());
            tv_Date.setText(a);
            tv_MessageBody.setText(juntionItem.getSubject());

            // A message with no stored key counts as unread.
            boolean b = m_NotfSharedPreferences.getBoolean(
                    juntionItem.getSubject(), true);

            if (b) {
                tv_Msgs.setVisibility(View.VISIBLE);
            } else {
                tv_Msgs.setVisibility(View.GONE);
                img_msgs.setBackgroundResource(R.drawable.m6);
            }

            return JuntionListItemView;
        }
    }

}
