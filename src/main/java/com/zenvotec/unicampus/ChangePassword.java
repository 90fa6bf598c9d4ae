/*
 * Lets a signed-in user change their password through a two-step server exchange, and builds the
 * side drawer menu for the current user type. initialize wires the views: the new and confirm
 * fields only take touch focus once the field before them holds text, and the submit button is
 * enabled only while both new fields are equal. Submitting asks the server for a session id as
 * task case 15. onTaskComplete stores that id and calls changePassword, which sends SHA-256 hashes
 * of the old and new passwords, each also hashed with the id, as task case 18. The second reply
 * decides whether the activity closes or shows an alert.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends Activity implements ITaskCompleteListener
{
	EditText m_et_OldPassword,m_et_NewPassword,m_et_ConfirmPassword;
	/**
	 * Shared between the touch listeners, the confirm-field watcher and the submit handler, so
	 * each of them reads the value the last one stored.
	 */
	String m_str_OldPassword = "",m_str_NewPassword = "",m_str_ConfirmPassword= "";
	Button m_btn_Submit;
	AlertClass m_alert;
	AppSettings m_appSettings;
	private String m_strUserName,m_strAcademicYearID,m_strPartnerID;
	String m_strURL;
	KYCTask m_task;
	Typeface m_TypeFace;
	/**
	 * Set only by onTextChanged of the confirm field and checked again on submit together with an
	 * exact equality test.
	 */
	boolean m_bIsPwdMatched = false;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * m_strJsessionId stays empty until the case 15 reply fills it, so changePassword must only
	 * run from onTaskComplete after that reply.
	 */
	String m_strSecPwd = "",m_strOldSecPwd = "",m_strNewSecPwd = "",m_strJsessionId = "",m_strOlValSesWithSecPwd = "",m_strNewValSesWithSecPwd = "";
	private DrawerGarment mDrawerGarment;
	/****** User Modules Based On Functionality ***************/
	List<String> m_LstUserModules;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		initialize();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Stays false for every key but Back, and also when Back only closes an open drawer, so in
		// that case the activity is not finished.
		boolean bStatus = false; 
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				bStatus = super.onKeyDown(keyCode, event);
			}
		}
		return bStatus;
	}
	@Override
	protected void onStop() 
	{
		if(mDrawerGarment != null)
		{
			if(mDrawerGarment.isDrawerOpened())
				mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}
	public void initialize()
	{
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Pairs with onRetainNonConfigurationInstance, whose return value the framework hands back
		// here through getLastNonConfigurationInstance after the activity is recreated.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_appSettings = new AppSettings(ChangePassword.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
	    TextView title = (TextView) findViewById(R.id.title); 
	    title.setText(getString(R.string.txt_change_pass).toUpperCase());
	    m_btn_Submit = (Button) findViewById(R.id.button1);
	    // Starts disabled and is switched only by afterTextChanged of the confirm field.
	    m_btn_Submit.setEnabled(false);
	    m_et_OldPassword =(EditText) findViewById(R.id.et_oldpass);
	    /***** Sliding Drawer **********/
	    mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
	    /*****************/
	    if(m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true"))
	    {
	    	// For a remembered login the stored password is filled in and the field locked, so the
	    	// user cannot type a different old password.
	    	m_str_OldPassword = m_appSettings.getAppSetting("PASSWORD");
	     	m_et_OldPassword.setText(m_str_OldPassword);
	     	m_et_OldPassword.setEnabled(false);
	    }    
	    m_et_NewPassword= (EditText) findViewById(R.id.et_newpass);  
	    // Not focusable at first; the touch listener below grants focus once the old password
	    // field is non-empty.
	    m_et_NewPassword.setFocusableInTouchMode(false); 
	    m_et_NewPassword.setOnTouchListener(new View.OnTouchListener() 
	    { 
			@Override 
			public boolean onTouch(View v, MotionEvent event)
			{
				m_str_OldPassword = m_et_OldPassword.getText().toString();
				if(!m_str_OldPassword.equalsIgnoreCase(""))
				{
					m_et_NewPassword.setFocusableInTouchMode(true);
				}
				// Returning false lets the EditText still handle the same touch, so the focus
				// granted just above can take effect at once.
				return false;
			}
		});
	    m_et_ConfirmPassword= (EditText) findViewById(R.id.et_confirmpass); 
	    m_et_ConfirmPassword.setFocusableInTouchMode(false);
	    m_et_ConfirmPassword.setOnTouchListener(new View.OnTouchListener() 
	    { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) {
				m_str_NewPassword  = m_et_NewPassword .getText().toString();
				if(!m_str_NewPassword.equalsIgnoreCase(""))
				{
					m_et_ConfirmPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});  
	    m_et_ConfirmPassword.addTextChangedListener(new TextWatcher() 
	    {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				m_str_ConfirmPassword = m_et_ConfirmPassword.getText().toString();
				// Uses contains, so any part of the new password counts as matched: with new
				// "abc12", typing "ab" sets the flag and shows no toast, while "abx" shows it.
				if(!(m_str_NewPassword.contains(m_str_ConfirmPassword)))
				{
					m_bIsPwdMatched = false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
				else
				{
					m_bIsPwdMatched = true;
				}	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Compares the confirm text with the new password read at the last touch on the
				// confirm field, and toggles the submit button on exact equality.
				if(m_str_NewPassword.equals(m_str_ConfirmPassword))
				{
					m_btn_Submit.setEnabled(true);
				}
				else
				{
					m_btn_Submit.setEnabled(false);
				}
			}
		});
	    m_btn_Submit.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				m_str_NewPassword = m_et_NewPassword.getText().toString();
				m_str_ConfirmPassword = m_et_ConfirmPassword.getText().toString();
				// Both fields are read again here because the new field may have been edited after
				// the confirm field was touched.
				if(m_bIsPwdMatched && m_str_NewPassword.equals(m_str_ConfirmPassword))
				{
					if(NetWorkStatus.getNetWorkStatus())
					{
						GetJsessionID();	
					}
					else
					{
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}							
				}
				else
				{
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
			}
		});
	    /********** Menu Options For All User Types *************/
	    ListView menu_list = (ListView) findViewById(R.id.list1);
	    // The module value picks which menu set is built below; 0 and 6 have their own lists and
	    // any other value falls to the default.
	    int mUserorParent =m_appSettings.getModule("MODULE");
		List<String> menu_Listcontent = new ArrayList<String>();
		List<Integer> menu_icon_List = new ArrayList<Integer>();
		/********** User Modules Based on Functionality **********/
		int nLogoutPos=9;
		// Must be created before getUserModules, which adds into this list and would throw on
		// null.
		m_LstUserModules = new ArrayList<String>();
	    getUserModules();	    	
		switch(mUserorParent)
		{
			case 0:// (Alerts,Home Work,Fee Details,Events,Attendance,Time Table,Examination,Feed Back,My Account, Logout)	
			{
				if(m_LstUserModules!=null)
				{
					if(m_LstUserModules.contains("Alerts"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_al));
						menu_icon_List.add(R.drawable.alerts_ic);
					}
					if(m_LstUserModules.contains("Home Work"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_hw));
						menu_icon_List.add(R.drawable.home_work_ic);
					}
					if(m_LstUserModules.contains("Fee Details"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_fd));
						menu_icon_List.add(R.drawable.fee_ic);
					}
					if(m_LstUserModules.contains("Events"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_ev));
						menu_icon_List.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Attendance"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_at));
						menu_icon_List.add(R.drawable.attendance_ic);
					}
					if(m_LstUserModules.contains("Time Table"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_tt));
						menu_icon_List.add(R.drawable.time_table_ic);
					}
					if(m_LstUserModules.contains("Examination"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_ex));
						menu_icon_List.add(R.drawable.exams_ic);
					}
					if(m_LstUserModules.contains("Feed Back"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_fb));
						menu_icon_List.add(R.drawable.feedback_ic);
					}
				}
				// My Account and Logout are added whatever modules are enabled, so the case 0 menu
				// is never empty.
				menu_Listcontent.add(getString(R.string.txt_dash_ma));
				menu_icon_List.add(R.drawable.my_account_ic);		
				menu_Listcontent.add(getString(R.string.txt_dash_lg));
				menu_icon_List.add(R.drawable.logout_ic);
				nLogoutPos=9;
				break;
			}
			case 6:// (Events,Attendance,My Account,Logout)	
			{
				if(m_LstUserModules!=null)
				{
					if(m_LstUserModules.contains("Events"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_ev));
						menu_icon_List.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Attendance"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_sat));
						menu_icon_List.add(R.drawable.attendance_ic);
					}
				}	
				menu_Listcontent.add(getString(R.string.txt_dash_ma));
				menu_icon_List.add(R.drawable.my_account_ic);
				menu_Listcontent.add(getString(R.string.txt_dash_lg));
				menu_icon_List.add(R.drawable.logout_ic);
				// Example: with only Events enabled, the case 6 menu is Events, My Account,
				// Logout, and nLogoutPos is 2.
				nLogoutPos=2;
				break;
			}
			default:// (Events,Fee Management,Logout)
			{
				if(m_LstUserModules!=null)
				{
					if(m_LstUserModules.contains("Events"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_ev));
						menu_icon_List.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Fee Management"))
					{
						menu_Listcontent.add(getString(R.string.txt_dash_fm));
						menu_icon_List.add(R.drawable.fee_ic);
					}
				}	
				menu_Listcontent.add(getString(R.string.txt_dash_lg));
				menu_icon_List.add(R.drawable.logout_ic);
				nLogoutPos=2;
				break;
			}
		}
		ImageAndTextAdapter adapter_Menu = new ImageAndTextAdapter(ChangePassword.this, R.layout.custom_listview, menu_Listcontent, menu_icon_List);
		menu_list.setAdapter(adapter_Menu);
		// nLogoutPos and the drawer are passed on so the click listener can act on the chosen row.
		menu_list.setOnItemClickListener(new ClickItemListener(ChangePassword.this,false,mDrawerGarment,nLogoutPos,"Change Password"));
		ViewGroup header = (ViewGroup) (findViewById(R.id.tabBar)).findViewById(R.id.header);
		ImageView menu = (ImageView) header.findViewById(R.id.menu);
		/********** Typeface declaration **************/
		TextView  options= (TextView) findViewById(R.id.options);
		// Loaded from the APK assets; the same face is applied to the options, title and display
		// name texts.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		options.setTypeface(m_TypeFace); 
		title.setTypeface(m_TypeFace);
		TextView  view_DisplayName= (TextView) findViewById(R.id.textView1);
		view_DisplayName.setTypeface(m_TypeFace); 
		ImageView image = (ImageView) findViewById(R.id.home);		
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
	    		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		menu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDrawerGarment.openDrawer();
			}
		});	
	}
	 public void getUserModules()
	 {
		 /***** Clearing Modules Before Adding ****/
		 if(m_LstUserModules!=null)
		 {
			 m_LstUserModules.clear();
		 }
		 // The module list is stored per user under the key USERNAME_MODULES, so another user's
		 // modules are never read.
		 String m_strModules = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		 if(m_strModules!=null && !m_strModules.equalsIgnoreCase(""))
		 {
			 if(m_strModules.contains(":"))
			 {
				 String[] arrModules = m_strModules.trim().split(":");
				 if(arrModules!=null && arrModules.length>0)
				 {
					 for(String module : arrModules)
					 {
						 // Example: "Alerts : Events" splits on the colon into "Alerts " and "
						 // Events", trimmed to "Alerts" and "Events".
						 m_LstUserModules.add(module.trim());
					 }
				 }
			 }
			 else
			 {
				 // Without a colon the whole value is one module and is added untrimmed.
				 m_LstUserModules.add(m_strModules);
			 }
		 }		 
	 }
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Returns what the task manager retains, which initialize later passes back to
		// handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}
	public void setupTask(String[] arr) 
	{
		// Any earlier task is reset before the new KYCTask is set up, so one request is tracked at
		// a time.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(),arr);		
		mAsyncTaskManager.setupTask(m_task);		
	}
	private void GetJsessionID()
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("UserId", m_strUserName);
		params.put("acdemicId", m_strAcademicYearID);
		// The parameters are sent as the HashMap's toString form, "{key=value, ...}", in the map's
		// own order.
		setupTask((new String[] {"15", m_appSettings.getAppSetting("SettingURL")+ "IntiateLogin/?",params.toString()}));
	}
	public void changePassword()
	{
		try
		{
			m_str_OldPassword = m_et_OldPassword.getText().toString();
			m_str_NewPassword = m_et_NewPassword.getText().toString();
			// Old and new passwords are hashed first; the trim drops the line break that
			// Base64.DEFAULT appends.
			m_strOldSecPwd = SHA256(m_str_OldPassword).trim();
			m_strNewSecPwd = SHA256(m_str_NewPassword).trim();
			m_strOlValSesWithSecPwd = SHA256(m_strJsessionId+m_strOldSecPwd).trim();
			// The Base64 text can hold '+', '/' and '=', so it is URL-encoded before going into
			// the request.
			m_strOlValSesWithSecPwd = URLEncoder.encode(m_strOlValSesWithSecPwd, "UTF-8").trim();
			m_strNewValSesWithSecPwd = SHA256(m_strJsessionId+m_strNewSecPwd).trim();
			m_strNewValSesWithSecPwd = URLEncoder.encode(m_strNewValSesWithSecPwd, "UTF-8").trim();
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", m_strUserName);
			params.put("ovalsessionwithsecpwd", m_strOlValSesWithSecPwd);
			params.put("ovalsecuredpwd", URLEncoder.encode(m_strOldSecPwd, "UTF-8").trim());
			params.put("nvalsecuredpwd", URLEncoder.encode(m_strNewSecPwd, "UTF-8").trim());
			params.put("nvalsessionwithsecpwd", m_strNewValSesWithSecPwd);
			params.put("partnerId", m_strPartnerID);
			params.put("AcYearID", m_strAcademicYearID);
			// Sent as case 18, whose reply onTaskComplete handles by checking the status text.
			setupTask((new String[] {"18", m_appSettings.getAppSetting("SettingURL")+ "ChangeLogin/?",params.toString()}));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> completedTask) 
	{
		if (completedTask.isCancelled()) 
		{// Cancelled state
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} 
		else 
		{// Completed State
			try
			{
				// The task result is normalised before the JSON check; an empty result shows
				// "Server Problem".
				String m_strData = m_appSettings.convertStandardJSONString(completedTask.get().toString());
				if(!m_strData.equalsIgnoreCase(null) && !m_strData.equalsIgnoreCase(""))
				{
					int m_nCase = ((KYCTask) completedTask).m_nCase; // Case Value
					if(m_appSettings.isJSONValid(m_strData))
					{
						JSONObject json = new JSONObject(m_strData);	
						if(m_nCase==15)
						{
							// Reads JsessionId from the first row of Table1; a missing key throws
							// a JSONException, which the catch below turns into the "Server
							// Problem" alert.
							m_strJsessionId = (json.getJSONArray("Table1")).getJSONObject(0).getString("JsessionId");
							if(NetWorkStatus.getNetWorkStatus())
							{
								changePassword();		
							}
							else
							{
								m_alert.ShowToast(getString(R.string.netwrk_alert));
							}						
						}
						else if(m_nCase==18)
						{	
							m_str_NewPassword = m_et_NewPassword.getText().toString();
							// Both new fields are cleared before the status is read, so after a
							// failed change the user must type them again.
							m_et_NewPassword.setText("");
							m_et_ConfirmPassword.setText("");
							JSONObject json_Status=(json.getJSONArray("Table1")).getJSONObject(0);
							if(json_Status.has("status"))
							{
								String m_strStatus = json_Status.getString("status");
								// Only this exact text, in any letter case, counts as success; any
								// other status is shown in an alert and the activity stays open.
								if(m_strStatus!=null && !m_strStatus.equalsIgnoreCase("") && m_strStatus.equalsIgnoreCase("Password changed successfully"))
								{
									// Kept only for a user who chose to be remembered, as Login keeps it.
									m_appSettings.setAppSetting("PASSWORD",m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true") ? m_str_NewPassword : "");
									m_alert.ShowToast(m_strStatus);
									finish();
									overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								}
								else
								{
									// The server's own status text is shown, so the user sees why
									// the change was refused.
									m_alert.showAlert("Alert",m_strStatus);
								}
							}
							else
							{
								m_alert.showAlert("Alert",m_strData);
							}				
						}		
					}
					else
					{
						m_alert.showAlert("Alert",m_strData);
					}
				}
				else
				{
					m_alert.showAlert("Alert", "Server Problem");
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
		
	}
	public static String SHA256(String password) throws NoSuchAlgorithmException
	{ 
	    MessageDigest md = MessageDigest.getInstance("SHA-256"); 
	    md.update(password.getBytes()); 
	    byte digest[] = md.digest(); 
	    // The 32-byte digest becomes 44 Base64 characters plus a trailing line break, which
	    // callers trim away; getBytes uses the platform default charset.
	    return Base64.encodeToString(digest, Base64.DEFAULT); 
	}  
}
