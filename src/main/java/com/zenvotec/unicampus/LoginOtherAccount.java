/*
 * Lets the user switch to another organisation saved on the device. onCreate reads the stored
 * organisations and offers their names in a dropdown. Picking a name and pressing login copies
 * that organisation's partner, user and logo values into the app settings and clears the saved
 * credentials. It then requests academic years in the background. onTaskComplete stores the first
 * academic year and its date range, marks the app as registered and opens Login with the chosen
 * organisation's map. The add button opens Register instead, and Back returns to Login.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginOtherAccount extends Activity implements ITaskCompleteListener{

	/**
	 * Maps each organisation's display name to its field map, for example PartnerID, UserId and
	 * WebSiteHeaderLogo, and the names become the dropdown items.
	 */
	HashMap<String,HashMap<String,String>> m_hshItems;
	HashMap<String,String> m_hshSelectedMap;
	List<String> m_lstItems; 
	DBHandler m_dbHandler;
	AppSettings m_appSettings;
	AlertClass m_alert;
	AutoCompleteTextView m_autocompletTextview;
	String m_strURL;
	KYCTask m_task;
	Typeface m_TypeFace;
	AsyncTaskManager mAsyncTaskManager = null;String m_strAcadamicId="";
	private String m_strPartnerID;
	/**
	 * This stays empty until a dropdown item is picked, so typed text that was never picked from
	 * the list does not count as a selection.
	 */
	String strSelection="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_other_account);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_lstItems  =new ArrayList<String>();
		m_dbHandler = new DBHandler(this);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task that was kept across a configuration change through
		// onRetainNonConfigurationInstance, so a request already under way still reports to this
		// activity.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_hshItems =  m_dbHandler.getOrganizations();
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		// If nothing is stored, the list stays empty and the dropdown has no entries.
		if(m_hshItems!=null){		
		Iterator<String> iterator = m_hshItems.keySet().iterator();
		while (iterator.hasNext()) {
		String key = iterator.next();
		m_lstItems.add(key);
	   }
	}
		// This runs after the names are collected and after the typeface is loaded, because the
		// adapter starts from m_lstItems and the text view uses m_TypeFace.
		spinnerValues();
  	        Button btnLogin = (Button)findViewById(R.id.button1);
	        Button btnAdd = (Button)findViewById(R.id.btn_Add);
	        btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(LoginOtherAccount.this,Register.class);
					// Passes the whole organisation map to Register and sets REGISTERED to false
					// before leaving this screen.
					intent.putExtra("LIST", m_hshItems);
					m_appSettings.setAppSetting("REGISTERED", "false");
		            intent.putExtra("LoginAnotherAcount", "Yes");
					startActivity(intent);
					finish();
				}
			});
	        
	        btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    // An empty selection gets an alert. Otherwise the network must be up before
				    // any settings change.
				    if (!strSelection.equalsIgnoreCase("")) {
					if (NetWorkStatus.getNetWorkStatus()) 
					{ 
						 GetOrganisationValues(strSelection);
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));

					}}else{m_alert.showAlert("Alert","Please select atleast one Organisation");}
						
				}
			});
	}
	@SuppressWarnings("unused")
	protected void GetOrganisationValues(String value) {
		// The lookup uses the field strSelection rather than the parameter, and at the one call
		// shown both hold the same string.
		m_hshSelectedMap = m_hshItems.get(strSelection);
		m_appSettings.setAppSetting("PartnerID",m_hshSelectedMap.get("PartnerID").toString());
		m_appSettings.setAppSetting("UserId",m_hshSelectedMap.get("UserId").toString());
		// Clears the remembered login so that Login opens blank for the newly chosen organisation.
		m_appSettings.setAppSetting("USERNAME", "");
		m_appSettings.setAppSetting("PASSWORD", "");
		m_appSettings.setAppSetting("REMEMBER", "false");
		m_appSettings.setAppSetting("SchoolImage",m_hshSelectedMap.get("WebSiteHeaderLogo").toString());
		if (NetWorkStatus.getNetWorkStatus()) {
			GetAcadamicYearID();
       } else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));

		}
					
	}
	
	private void GetAcadamicYearID() {
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		HashMap<String, String> m_hshValues = new HashMap<String, String>();
		m_hshValues.put("PartnerID", m_strPartnerID);
		// The base URL from settings gets "GetAcyears/?" appended, and the parameters are sent as
		// the map's toString form, for example "{PartnerID=42}".
		String m_strURL = m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?";
		// onTaskComplete only acts on case 10, which matches this first parameter.
		setupTask(new String[] { "10", m_strURL, m_hshValues.toString() });

	}
	@SuppressWarnings("unchecked")
	public void spinnerValues()
	{
		
		m_autocompletTextview=(AutoCompleteTextView)findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row, R.id.textView1, m_lstItems);
		m_autocompletTextview.setThreshold(1);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(adapter);
		m_autocompletTextview.setTypeface(m_TypeFace);
		m_autocompletTextview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_autocompletTextview.showDropDown();
				
			}
		});
		
		m_autocompletTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
			{
				strSelection = ((String)parent.getItemAtPosition(position));
		    }
		});
	
	}
	/**
	 * Sends the same academic-year request as GetAcadamicYearID, but uses m_strPartnerID as it was
	 * last set, either in onCreate or by the most recent GetAcadamicYearID call, instead of
	 * rereading settings.
	 */
	public void LoginDetails()
	{
		HashMap<String, String> m_hshValues = new HashMap<String, String>();
		m_hshValues.put("PartnerID", m_strPartnerID);
		String m_strURL = m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?";
		setupTask(new String[] { "10", m_strURL, m_hshValues.toString() });
	
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The retained task is handed back to handleRetainedTask in onCreate after recreation.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] params) {
        // Clears any earlier task before the new one is set up, so the manager tracks one request
        // at a time.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), params);
        mAsyncTaskManager.setupTask(m_task);
    }

	/**
	 * Back returns to Login and closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent intent = new Intent(LoginOtherAccount.this,Login.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		return super.onKeyDown(keyCode, msg);
	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task only shows a toast and changes no settings.
		if(task.isCancelled()){
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}else{
		       try {
					// The case is read from m_task, the most recent task built by setupTask,
					// rather than from the task parameter.
					int m_nCase = m_task.m_nCase;
					String m_strResponse = m_appSettings.convertStandardJSONString(task.get().toString());
					// equalsIgnoreCase(null) always returns false, so here only an empty string
					// leads to the server alert.
					if (m_strResponse.equalsIgnoreCase(null)  || m_strResponse.equalsIgnoreCase("")) 
					{
						m_alert.showAlert("Alert", "Server Problem");
					}else if (m_appSettings.isJSONValid(m_strResponse))
					{
						
						JSONObject m_jsn = new JSONObject(m_strResponse);
						if (m_nCase == 10) {
						JSONArray jsn = m_jsn.getJSONArray("Table");
						// Only the first row is used. An empty Table throws here and the catch
						// below reports it.
						JSONObject js = jsn.getJSONObject(0);
						m_strAcadamicId = js.getString("AcademicYearID");
						m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
						m_appSettings.setAppSetting("FromDate", js.getString("FromDate"));
						m_appSettings.setAppSetting("ToDate", js.getString("ToDate"));
						// Sets REGISTERED to true and clears the credentials again, so Login opens
						// for the selected organisation with empty fields.
						m_appSettings.setAppSetting("REGISTERED", "true");
						m_appSettings.setAppSetting("USERNAME", "");
						m_appSettings.setAppSetting("PASSWORD", "");
						m_appSettings.setAppSetting("REMEMBER", "false");
						Intent intent = new Intent(LoginOtherAccount.this,Login.class);
						intent.putExtra("LIST",m_hshSelectedMap);
						startActivity(intent);
						finish();
						// Slides forward, while the Back handler uses the reverse animation pair.
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}					
					
					}else
					{
						// A response that is not valid JSON is shown to the user as it was
						// received.
						m_alert.showAlert("Alert", m_strResponse);
					}
		       } catch (Exception e) {
					e.printStackTrace();
					m_alert.showAlert("Alert", "Server Problem");
				}}		
	}
	
}
