/*
 * Lets a user pick a request type, type a description and send both to the server's
 * AddAppFeedBacks endpoint, then shows the reply in a dialog. onCreate reads the user, partner,
 * academic-year and URL settings, builds the slide-out drawer menu from the stored module list,
 * and wires up the spinner and the submit button. The spinner callback keeps strSubject current.
 * The submit handler checks strSubject and the description, then SubmitFeedBack packs them into a
 * KYCTask that AsyncTaskManager runs. onTaskComplete parses the reply and calls showAlert, whose
 * OK button finishes the activity with m_nResult as its result.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.json.JSONObject;

public class AddFeedback extends Activity implements ITaskCompleteListener,
		OnItemSelectedListener {
	
	private DrawerGarment mDrawerGarment;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AlertClass m_alert;
	/**
	 * Result code passed to setResult on back and on dialog OK. It becomes 1 only after the server
	 * confirms the feedback was added; otherwise it stays 0.
	 */
	int m_nResult = 0;
	AppSettings m_appSettings;
	Spinner spin_RequestType;
	TextView textView_desc3;
	EditText m_et_Subject,m_et_Desc; 
	/**
	 * strSubject is set only in onItemSelected from the spinner's selected text, and the submit
	 * handler reads it from there.
	 */
	String strSubject,strDesc;
	/**
	 * The first entry is a placeholder that the submit handler rejects by comparing its text, so
	 * renaming it means changing that check too.
	 */
	String[] requestTypeArray = { "Select Request Type",
			"Bonafide Certificate", "Transfer Certificate",
			"IncomeTax Certificate", "Study Certificate", "Feed Back" };
	Typeface m_TypeFace;
	String m_strPartnerID,m_strAcademicYearID,m_strUserName,m_strURL;
	List<String> m_LstUserModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_feedback);
		
		m_appSettings = new AppSettings(AddFeedback.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.txt_add_feedback));
		title.setTypeface(m_TypeFace);
		
		for (int id : new int[] { R.id.textView1, R.id.textView2}) 
        { ((TextView) findViewById(id)).setTypeface(m_TypeFace);}
		
		m_alert = new AlertClass(AddFeedback.this); 
		mAsyncTaskManager = new AsyncTaskManager(AddFeedback.this,this);
		// Hands any object kept by onRetainNonConfigurationInstance back to the manager, so a task
		// started before a configuration change is reattached to this instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView = (ListView) findViewById(R.id.list1);
        // The drawer contents below branch on this value: 0, 6, or anything else.
        int moduleFlag = m_appSettings.getModule("MODULE");
		List<String> mListItem = new ArrayList<String>();
        List<Integer> mListIcons = new ArrayList<Integer>();
        m_LstUserModules = new ArrayList<String>();
        // This must run after m_LstUserModules is created, because getUserModules clears and
        // refills that list.
        getUserModules();
        // Drawer menu entries depend on the module type and the user's enabled modules
        if(m_LstUserModules != null)
        {
        	// Each label is added together with its icon so that the two lists stay index-aligned
        	// for ImageAndTextAdapter. My account and logout are appended whatever modules are
        	// enabled.
        	if(moduleFlag == 0)
        	{
	        	if(m_LstUserModules.contains("Alerts"))
	        	{
	        		mListItem.add(getString(R.string.txt_dash_al));
	        		mListIcons.add(R.drawable.alerts_ic);
	        	}
	        	if(m_LstUserModules.contains("Home Work"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_hw));
	        		mListIcons.add(R.drawable.home_work_ic);
	    		}
	        	if(m_LstUserModules.contains("Fee Details"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_fd));
	        		mListIcons.add(R.drawable.fee_ic);
	    		}
	        	if(m_LstUserModules.contains("Events"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_ev));
	        		mListIcons.add(R.drawable.events_ic);
	    		}
	        	if(m_LstUserModules.contains("Attendance"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_at));
	        		mListIcons.add(R.drawable.attendance_ic);
	    		}
	        	if(m_LstUserModules.contains("Time Table"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_tt));
	        		mListIcons.add(R.drawable.time_table_ic);
	    		}
	        	if(m_LstUserModules.contains("Examination"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_ex));
	        		mListIcons.add(R.drawable.exams_ic);
	    		}
	        	if(m_LstUserModules.contains("Feed Back"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_fb));
	        		mListIcons.add(R.drawable.feedback_ic);
	    		}
	        	mListItem.add(getString(R.string.txt_dash_ma));
	    		mListIcons.add(R.drawable.my_account_ic);
	    		mListItem.add(getString(R.string.txt_dash_lg));
	    		mListIcons.add(R.drawable.logout_ic);
	        }
	        else if(moduleFlag == 6)
			{
	        	if(m_LstUserModules.contains("Events"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_ev));
	        		mListIcons.add(R.drawable.events_ic);
	    		}
	        	if(m_LstUserModules.contains("Attendance"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_sat));
	        		mListIcons.add(R.drawable.attendance_ic);
	    		}
	        	mListItem.add(getString(R.string.txt_dash_ma));
	    		mListIcons.add(R.drawable.my_account_ic);
	    		mListItem.add(getString(R.string.txt_dash_lg));
	    		mListIcons.add(R.drawable.logout_ic);
			}
	        else
	        {
	        	if(m_LstUserModules.contains("Events"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_ev));
	        		mListIcons.add(R.drawable.events_ic);
	    		}
	        	if(m_LstUserModules.contains("Fee Management"))
	    		{
	        		mListItem.add(getString(R.string.txt_dash_fm));
	        		mListIcons.add(R.drawable.fee_ic);
	    		}
	        	// Unlike the other two branches, this one adds logout but no my-account entry.
	        	mListItem.add(getString(R.string.txt_dash_lg));
	        	mListIcons.add(R.drawable.logout_ic);
	        }
        }
		ImageAndTextAdapter adapter = new ImageAndTextAdapter(AddFeedback.this, R.layout.custom_listview, mListItem, mListIcons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ClickItemListener(AddFeedback.this,false,mDrawerGarment));
		
		

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup header = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btnslide = (ImageView) header.findViewById(R.id.menu);
		TextView options = (TextView) findViewById(R.id.options);
		options.setTypeface(m_TypeFace);
		ImageView home = (ImageView)findViewById(R.id.home);
		
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Result code 2 is returned only from the home icon, separate from the 0 or 1 held
				// in m_nResult that back and the dialogs return.
				setResult(2);
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				
			}
		});

		btnslide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		spin_RequestType = (Spinner) findViewById(R.id.spin_RequestType);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, requestTypeArray);
		spin_RequestType.setAdapter(aa);
		// The activity is its own listener; onItemSelected stores the chosen text in strSubject.
		spin_RequestType.setOnItemSelectedListener(this);


		m_et_Desc = (EditText) findViewById(R.id.editText2);
		m_et_Desc.setTypeface(m_TypeFace);

		Button btnSubmit = (Button) findViewById(R.id.button1);
		btnSubmit.setTypeface(m_TypeFace);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				strDesc = m_et_Desc.getText().toString();
				// Both checks are case-insensitive text comparisons. The subject must not be the
				// placeholder, and the description must not be empty. A description of only spaces
				// passes because it is not trimmed.
				if (!strSubject.equalsIgnoreCase("Select Request Type") && !strDesc.equalsIgnoreCase("")) {
					
					// Without a network nothing is sent; the user only sees a toast.
					if(NetWorkStatus.getNetWorkStatus())
	        		{
	        			SubmitFeedBack(strSubject,strDesc);
	        		}
	        		else
	        		{
	        			m_alert.ShowToast(getString(R.string.netwrk_alert));
	        		}
				}else {
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				}
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled. Every other key returns false without reaching super.
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// If the drawer is open, back only closes it. Leaving the screen with m_nResult takes
			// a back press while the drawer is closed.
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				setResult(m_nResult);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				res = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return res;
	}
	
	/**
	 * Refills m_LstUserModules with the trimmed, colon-separated names stored for this user. For
	 * example, " Alerts : Events " gives "Alerts" and "Events". A value with no colon is added as
	 * is, untrimmed. A null or empty value leaves the list empty.
	 */
	public void getUserModules()
	{
		String strTemp = "";
		if(m_LstUserModules != null)
        {
        	m_LstUserModules.clear();
        }
		// The key is built from m_strUserName, so onCreate has to read USERNAME before calling
		// this method.
		strTemp = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		if(strTemp != null && !strTemp.equalsIgnoreCase(""))
		{
			if(strTemp.contains(":"))
			{
				String[] strValue = strTemp.trim().split(":");
				if(strValue != null && strValue.length > 0)
				{
					for(String str : strValue)
					{
						m_LstUserModules.add(str.trim());
					}
				}
			}
			else
			{
				m_LstUserModules.add(strTemp);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		
		// Passes the manager's current task to the framework across a configuration change;
		// onCreate picks it up again through getLastNonConfigurationInstance.
		return (mAsyncTaskManager.retainTask());
	}
	
	/**
	 * Resets the manager before giving it a new KYCTask built from params. The manager was
	 * constructed with this activity as its completion listener.
	 */
	public void setupTask(String[] params) 
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	public void SubmitFeedBack(String strSubject, String strDesc)
	{
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("userid", m_strUserName);
		mapParams.put("partnerid", m_strPartnerID);
		mapParams.put("acyrid", m_strAcademicYearID);
		mapParams.put("subject", strSubject);
		mapParams.put("Description",strDesc);
		// Reads the same SettingURL setting as m_strURL and appends the endpoint path.
		String strURL = m_appSettings.getAppSetting("SettingURL") + "AddAppFeedBacks/?";  
		// The parameters travel as three strings: "19", the URL, and the map's toString form, such
		// as {userid=..., subject=...}. HashMap does not fix the order of the keys in that form.
		setupTask(new String[] { "19", strURL,mapParams.toString() });
		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		if (task.isCancelled()) 
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} 
		else 
		{
			try 
			{
				// The task's result string is normalized by convertStandardJSONString before it is
				// checked for emptiness and JSON validity.
				String strData = m_appSettings.convertStandardJSONString(task.get().toString());
				if(strData == null || strData.equalsIgnoreCase(""))
				{
					showAlert("Alert", "Server Problem");
				}
				else if(m_appSettings.isJSONValid(strData))
				{
			
					JSONObject root  = new JSONObject(strData);
					 Iterator<String> iter = root.keys();
					 String strRemoveFlag = "";
					// Take the "Status" of the first entry in each array of the response
					while (iter.hasNext()) {
					    String key1 = iter.next();
					    // getJSONArray throws if any top-level value is not an array. That ends in
					    // the catch below, which reports a server problem.
					    JSONArray value = root.getJSONArray(key1);
					    if(value.length() > 0){
					        JSONObject location = value.getJSONObject(0);
					        if(location.has("Status")) 
					        {
					        	// If several arrays carry a Status, the last one visited wins, and
					        	// JSONObject does not fix the order in which keys are visited.
					        	strRemoveFlag = location.getString("Status").trim();
					        }
					    }
					}
					
					if(!strRemoveFlag.equalsIgnoreCase(""))
					{
						// Success is recognized only by these three exact texts, compared
						// case-insensitively, including their spelling variants. Any other status
						// makes the dialog show the raw reply instead.
						if(strRemoveFlag.equalsIgnoreCase("Feed Back Added Successfully.") ||
								strRemoveFlag.equalsIgnoreCase("Feed Back Added Scucessfully.")
								||strRemoveFlag.equalsIgnoreCase("Feedback Added Scucessfully.")	)
						{
							// Setting m_nResult to 1 tells the caller that feedback was added. The
							// description is cleared, but the spinner keeps its choice.
							m_nResult = 1;
							m_et_Desc.setText("");
							showAlert("Alert",strRemoveFlag);
						}
						else
						{
							showAlert("Alert",strData);
						}
					}
					else
					{
						showAlert("Alert",strData);
					}
				}
				else
				{
					showAlert("Alert",strData);
				}
				
			} catch (Exception e) 
			{
				// Failures are logged and reported as a server problem.
				e.printStackTrace();
				showAlert("Alert", "Server Problem");
			}
		}
	}
	/**
	 * An AlertDialog alternative to showAlert with a check icon. Its OK button likewise dismisses
	 * the dialog and finishes the activity with m_nResult.
	 */
	public void statusAlert(String strTitle,String strMessage)
	{
		 Log.i("Tag", "Inside edit Alert");
         AlertDialog.Builder builder = new AlertDialog.Builder(AddFeedback.this,R.style.LightThemeSelector);
         builder.setTitle(strTitle);
         builder.setIcon(R.drawable.check_ok);
         builder.setInverseBackgroundForced(true);
         builder.setMessage(strMessage);
         builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,int which) 
              {
                  dialog.dismiss();
      			setResult(m_nResult);
      			finish();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
              }
         });
         builder.create();
         builder.show();
         
	}
/**
 * Shows a non-cancelable custom dialog whose only way out is OK, which finishes the activity.
 * Every reply that reaches showAlert, success or error, therefore closes this screen; only a
 * cancelled task leaves it open with a toast.
 */
public void showAlert(String strTitle, String strMessage) {
	final Dialog dialog = new Dialog(AddFeedback.this,R.style.LightThemeSelector);
    dialog.setCancelable(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View convertView = inflater.inflate(R.layout.custom_alert, null, false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(convertView);
    // The transparent window background lets only the custom_alert layout's own drawing show.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
    TextView tvTitle = (TextView) dialog.findViewById(R.id.textView3);
    tvTitle.setText(strTitle);
    tvTitle.setTypeface(m_TypeFace);
    TextView tvContent = (TextView) dialog.findViewById(R.id.textView1);
    tvContent.setText(strMessage);
    tvContent.setTypeface(m_TypeFace);
    TextView tvOK = (TextView) dialog.findViewById(R.id.textView2);
    // The OK label comes from the common_ok string resource, shown upper-cased.
    tvOK.setText(getResources().getString(R.string.common_ok).toUpperCase());
    tvOK.setTypeface(m_TypeFace);
    tvOK.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			setResult(m_nResult);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	});
    dialog.show();

    
    
}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		String strSubjectTemp;
		// Stores the selected text rather than the position. Position 0 yields the placeholder,
		// which the submit check rejects.
		strSubjectTemp = parent.getItemAtPosition(position).toString();
		// The assignment to strSubject sits inside the Log call, so removing this log line would
		// also remove the assignment.
		Log.d("strSubject1:-",strSubject = strSubjectTemp);
	}

	/**
	 * Leaves strSubject with its last value when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

}
