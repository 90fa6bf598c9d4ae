/*
 * Looks up the accounts tied to a mobile number and stores them so the user can pick one to sign
 * in with. The Find button checks the field and the network, GetUsers sends case 5 through
 * setupTask, and onTaskComplete saves each returned account through DBHandler before opening
 * LoginOtherAccount. m_hshItems only decides where Back goes.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the accounts of a mobile number for signing in to another account: GetUsersListByNo gives
 * the number's accounts, each is saved as an organisation (DBHandler) under its Name, and
 * LoginOtherAccount opens to pick one. The "LIST" extra holds the organisations saved before.
 */
public class Register extends Activity implements ITaskCompleteListener
{
	/**
	 * The organisations passed in the LIST extra; null when the extra is missing, which onKeyDown
	 * treats like an empty map.
	 */
	HashMap<String, HashMap<String, String>> m_hshItems;
	DBHandler m_dbHandler;
	AppSettings m_appSettings;
	AlertClass m_alert;
	EditText m_et_MobileNo;
	KYCTask m_task;
	Typeface m_TypeFace;
	AsyncTaskManager mAsyncTaskManager = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_dbHandler = new DBHandler(this);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_hshItems = (HashMap<String, HashMap<String, String>>) getIntent().getSerializableExtra("LIST");

		m_et_MobileNo = (EditText) findViewById(R.id.editText1);
		m_et_MobileNo.setTypeface(m_TypeFace);
		Button btnFind = (Button) findViewById(R.id.button1);
		btnFind.setTypeface(m_TypeFace);
		btnFind.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The number is trimmed, so one made only of spaces counts as empty and sends no
				// request.
				String strMobileNo = m_et_MobileNo.getText().toString().trim();
				if (strMobileNo.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
				}
				else if (NetWorkStatus.getNetWorkStatus())
				{
					GetUsers(strMobileNo);
				}
				else
				{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	private void GetUsers(String strMobileNo)
	{
		HashMap<String, String> hshQueryString = new HashMap<String, String>();
		hshQueryString.put("MobileNo", strMobileNo);
		String strUrl = m_appSettings.getAppSetting("SettingURL") + "GetUsersListByNo/?";
		// "5" is the case number onTaskComplete checks for; the number travels as the map's
		// toString text, {MobileNo=...}.
		setupTask(new String[] { "5", strUrl, hshQueryString.toString() });
	}

	/**
	 * Back returns to the saved organisations when there are some, otherwise to the sign-in screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// With m_hshItems null or empty the sign-in screen opens instead; in both cases this
			// screen finishes so it is not left under the new one.
			Intent intent = new Intent(Register.this, (m_hshItems != null && m_hshItems.size() > 0) ? LoginOtherAccount.class : SingleLogin.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the running request to the next instance after a configuration change; onCreate
		// takes it back with handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] params)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
			return;
		}
		try
		{
			String strResponse = m_appSettings.convertStandardJSONString(task.get().toString());
			if (strResponse.equalsIgnoreCase(""))
			{
				m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
			}
			else if (!m_appSettings.isJSONValid(strResponse))
			{
				m_alert.showAlert("Alert", strResponse);
			}
			else if (((KYCTask) task).m_nCase == 5)
			{
				JSONArray jsonUsers = new JSONObject(strResponse).getJSONArray("Table");
				// This first pass reads the three required keys of every row without saving
				// anything. getString throws when a key is missing, so one bad row sends control
				// to the catch before any account is stored, rather than after some are already
				// saved.
				for (int nCnt = 0; nCnt < jsonUsers.length(); nCnt++)
				{
					JSONObject jsonUser = jsonUsers.getJSONObject(nCnt);
					jsonUser.getString("Partnerid");
					jsonUser.getString("UserID");
					jsonUser.getString("Name");
				}
				for (int nCnt = 0; nCnt < jsonUsers.length(); nCnt++)
				{
					JSONObject jsonUser = jsonUsers.getJSONObject(nCnt);
					HashMap<String, String> hshOrganization = new HashMap<String, String>();
					hshOrganization.put("PartnerID", jsonUser.getString("Partnerid"));
					hshOrganization.put("UserId", jsonUser.getString("UserID"));
					// optString lets the logo be absent and gives "" then, while Partnerid, UserID
					// and Name were already checked by the first pass.
					hshOrganization.put("WebSiteHeaderLogo", jsonUser.optString("WebSiteHeaderLogo"));
					// Each account is saved under its Name with its partner id, user id and logo,
					// all before the next screen opens.
					m_dbHandler.saveOrganization(jsonUser.getString("Name"), hshOrganization);
				}
				// An empty Table saves nothing and keeps the user here to try another number; with
				// one or more rows the picker opens and this screen finishes.
				if (jsonUsers.length() == 0)
				{
					m_alert.showAlert("", "No Users Exist with this number");
				}
				else
				{
					Intent intent = new Intent(Register.this, LoginOtherAccount.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}
		catch (Exception e)
		{
			// Parsing and saving errors, including a missing key found by the first pass, all show
			// the server problem message.
			e.printStackTrace();
			m_alert.showAlert("Alert", getString(R.string.txt_server_problem));
		}
	}
}
