package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Switch account: lists the names Dashboard passes in "userlist" (the children or siblings of
 * the profile reply). A pick makes the name's user id (from "usermap") the signed-in USERNAME and
 * opens a fresh Dashboard, which loads that user's profile and tiles. A teacher ("is_from_teacher")
 * switches to a child's student account, so the role becomes student (MODULE 0).
 */
public class SwitchingActivity extends Activity
{
	AppSettings m_appSettings;
	ArrayList<String> m_lstUsers;
	HashMap<String, String> m_hshUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.switch_account);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_appSettings = new AppSettings(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Switch");
		title.setTypeface(typeFace);
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		m_lstUsers = getIntent().getStringArrayListExtra("userlist");
		m_hshUsers = (HashMap<String, String>) getIntent().getSerializableExtra("usermap");

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstUsers));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switchTo(m_lstUsers.get(position));
			}
		});
	}

	public void switchTo(String strName)
	{
		m_appSettings.setAppSetting("USERNAME", m_hshUsers.get(strName).trim());
		if ("true".equalsIgnoreCase(getIntent().getStringExtra("is_from_teacher")))
		{
			m_appSettings.setAppSetting("MODULE", "0");
		}
		// CLEAR_TOP finishes the dashboard below and starts it again for the new user.
		Intent intent = new Intent(this, Dashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
