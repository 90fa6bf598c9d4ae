/*
 * Confirms a one-time password for the user whose id, partner and academic year are read from app
 * settings. Submit sends the typed code with the current request id as case 16, and Resend asks
 * the server for a new code as case 20. Both build a parameter map and hand it to a KYCTask
 * through the AsyncTaskManager, and onTaskComplete branches on the finished task's case. An SMS
 * receiver is registered in onCreate and unregistered in onDestroy, and ReceiveMessage can fill in
 * the request id and code from message text. A successful check opens ConfirmPassword, and its
 * result is passed back to this screen's caller before this screen closes.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.IncomingSms;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirsttimePassword extends Activity implements ITaskCompleteListener
{
	Typeface m_TypeFace;
	EditText m_et_OTP;
	TextView m_tv_Msg;
	/**
	 * m_strRequestId starts from the REQUEST extra and can be replaced by ReceiveMessage or by a
	 * case 20 reply; m_strOTP holds the code last typed or parsed and is sent with case 16.
	 */
	String  m_strOTP="",m_strURL ="", m_strMobile="",m_strUserId="",m_strRequestId="",m_strPartnerID="", m_strAcademicYearID="";
	AlertClass m_alert;
	
	AppSettings m_appSettings;
	
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager =null;
	Button m_but_Resend,m_but_Submit;
	/**
	 * m_nTimeCounter is set back to zero after a successful resend.
	 */
	int m_nTimeCounter=0,m_nTime =180;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firsttime_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(FirsttimePassword.this);
		
		m_appSettings = new AppSettings(this);
		// Base server URL; ValidateUserAndOTP reads this setting again for each request and
		// appends that request's endpoint.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserId = m_appSettings.getAppSetting("USERNAME"); 
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		// MOBILE and REQUEST are put by ForgotPass after a successful OTP request; with no extras
		// at all both keep their empty defaults.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			m_strMobile = bundle.getString("MOBILE");
			m_strRequestId = bundle.getString("REQUEST");
		}
		
		mAsyncTaskManager = new AsyncTaskManager(FirsttimePassword.this, FirsttimePassword.this);
		// Lets the manager take back a task that the previous instance handed over from
		// onRetainNonConfigurationInstance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_et_OTP = (EditText) findViewById(R.id.editText1);
		m_et_OTP.setTypeface(m_TypeFace);
		
		m_tv_Msg = (TextView) findViewById(R.id.textView2);
		m_tv_Msg.setTypeface(m_TypeFace);
		m_tv_Msg.setText(String.format(getString(R.string.txt_otp_login),""+ m_strMobile));
		
		TextView tv_label = (TextView) findViewById(R.id.textView1);
		tv_label.setTypeface(m_TypeFace);
		
		TextView tv_label1 = (TextView) findViewById(R.id.textView3);
		tv_label1.setTypeface(m_TypeFace);
		
		m_but_Submit = (Button) findViewById(R.id.btn_submit);
		m_but_Submit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Trimmed, so a code of only spaces counts as empty and gives the toast instead of
				// a request.
				m_strOTP = m_et_OTP.getText().toString().trim();
				if(m_strOTP == null|| m_strOTP.equalsIgnoreCase(""))
				{
					m_alert.ShowToast("Please Enter OTP");
				}
				else
				{
					ValidateUserAndOTP(16);
				}
			}
		});
		m_but_Resend = (Button) findViewById(R.id.btn_resend);
		m_but_Resend.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				// Resend needs no typed code; case 20 sends the user, partner and academic year
				// ids.
				ValidateUserAndOTP(20);				
			}
		});
		
		// The receiver gets this activity through setMainActivityHandler and is registered for
		// incoming SMS broadcasts until onDestroy unregisters it.
		m_smsReceiver = new IncomingSms();
		m_smsReceiver.setMainActivityHandler(FirsttimePassword.this);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(this.m_smsReceiver, filter);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Finishes with a slide-out animation; the key event is still passed on to the
			// superclass afterwards.
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
/*	register interface to receive message */
	IncomingSms m_smsReceiver;
	
	@Override
	protected void onDestroy() 
	{
		if (m_smsReceiver != null) 
		{
            unregisterReceiver(m_smsReceiver);
        }
		super.onDestroy();
	}
	
	/**
	 * Parses the second argument, not strMessage. The request id is the text after the last
	 * "Request ID is" (13 characters) up to the next "and", and the code is the text after the
	 * last "Password is" (11 characters) up to the first ".Please". For example, "... Request ID
	 * is 42 and Password is 7788.Please ..." gives request id 42 and code 7788.
	 */
	public void ReceiveMessage(final String strMessage, String strsenderNum)
	{
		int nReqStaInd = strsenderNum.lastIndexOf("Request ID is");
		int nReqEndInd = strsenderNum.indexOf("and", nReqStaInd + 13);
		
		int nPassStaInd = strsenderNum.lastIndexOf("Password is");
		int nPassEndInd = strsenderNum.indexOf(".Please");
		
		// All four markers must be found; otherwise the message is ignored without any feedback.
		if(nReqStaInd!=-1 && nReqEndInd!=-1 && nPassStaInd!=-1 && nPassEndInd!=-1)
		{
			m_strRequestId = strsenderNum.substring(nReqStaInd+13, nReqEndInd).trim();
			m_strOTP = strsenderNum.substring(nPassStaInd+11,nPassEndInd).trim();
			
			
			System.out.println(""+m_strRequestId);
			
			// A parsed code is only put in the field, not submitted; Submit reads the field again
			// when pressed.
			if(m_strOTP != null && !m_strOTP.equalsIgnoreCase(""))
			{
				m_et_OTP.setText(m_strOTP);
			}
			else
			{				
				m_alert.ShowToast(getString(R.string.toast_enter_otp));	
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result 1 from ConfirmPassword is passed on as 1 and any other result as 0, then this
		// screen closes so its caller receives it.
		if(resultCode==1)
		{
			setResult(1);
		}
		else
		{
			setResult(0);
		}	
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// The next instance receives this task through getLastNonConfigurationInstance in
		// onCreate.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Resets the manager, then installs a new KYCTask built from the case, the URL and the
	 * parameter text.
	 */
	public void setupTask(String[] params) 
	{
		// Use an activity-specific AsyncTaskManager
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);	
  }
	/**
	 * Case 20 asks for a new code, and every other value, including 16, checks the entered one.
	 * The map is sent as HashMap.toString() text in the form {key=value, ...}, with no fixed key
	 * order. With no network, only a toast is shown.
	 */
	public void ValidateUserAndOTP(int nCaseValue)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("userid",m_strUserId);
			nameValuePairs.put("PartnerId",m_strPartnerID);
			
			if(nCaseValue == 20)
			{
				nameValuePairs.put("PartnerName",m_strUserId);
				nameValuePairs.put("AcYearID",m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "GenerateOTP/?";
			}
			else
			{
				nameValuePairs.put("RequestId",m_strRequestId);
				nameValuePairs.put("OTPPassWord",m_strOTP);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "ValidateOTP/?";				
			}
			// The case number is the first parameter, and onTaskComplete reads the finished task's
			// m_nCase to choose its branch.
			setupTask(new String[]{nCaseValue+"",m_strURL.trim(),nameValuePairs.toString()});
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
       if (task.isCancelled()) 
       {
          //Cancelled
          m_alert.ShowToast(getString(R.string.task_cancelled)); 
       } 
       else 
       {
           try 
           {
           	// The case is read from the completed task passed in as the argument.
           	int nCaseValue = ((KYCTask) task).m_nCase;
               //  Retrieve the parsed data from the task
	           String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
	           
	           // An empty converted reply gives a generic alert, and a reply that is not valid
	           // JSON is shown as it is in the alert.
	           if(strResult == null || strResult.equalsIgnoreCase(""))
	           {
	        	String toastMsg = "Server Problem";
	        	m_alert.showAlert(getString(R.string.txt_alert), toastMsg);
	           }
	           else
	           {
	        	   if(m_appSettings.isJSONValid(strResult))
	        	   {
	        		   JSONObject jOBJServerTables = new JSONObject(strResult);
	        		   if(nCaseValue == 16)
	        		   {
	        			   // Only the first record of Table1 is read. A missing table or an empty
	        			   // array ends in the catch below, which shows an alert.
	        			   JSONArray jsonArrayRecords = jOBJServerTables.getJSONArray("Table1");
	                		JSONObject jOBJFirstRecord = jsonArrayRecords.getJSONObject(0);
	                		String strSatus = jOBJFirstRecord.getString("status");
	                		if(strSatus !=null && !strSatus.equalsIgnoreCase(""))
	                		{
	                			// The status is lowercased before the substring check; any other
	                			// non-empty status is shown as the alert text.
	                			if(strSatus.toLowerCase().contains("sucess"))
	                			{
	                				Intent intPassword = new Intent(FirsttimePassword.this,ConfirmPassword.class);
	                				intPassword.putExtra("REQUEST", m_strRequestId);
	                				// Request code 1; the result comes back through
	                				// onActivityResult, which forwards it and closes this screen.
	                				startActivityForResult(intPassword, 1);
	                				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
	                				m_alert.ShowToast(getString(R.string.txt_otp_valid_msg));
	                			}
	                			else
	                			{
	                				m_alert.showAlert(getString(R.string.txt_alert), strSatus);
	                			}
	                		}
	                		else
            				{
		        				String toastMsg = "Server Problem! try later.";
		        				m_alert.showAlert(getString(R.string.txt_alert), toastMsg);
            				}
	        		   }
	        		   else if(nCaseValue == 20)
	        		   {
	        			   JSONArray jsonArrayRecords		= jOBJServerTables.getJSONArray("Table1");
           				JSONObject jOBJFirstRecord		= jsonArrayRecords.getJSONObject(0);

           				String strSatus = jOBJFirstRecord.getString("status");

           				if(strSatus !=null && !strSatus.equalsIgnoreCase(""))
           				{
           					// Here the status must equal success, ignoring case.
           					if(strSatus.equalsIgnoreCase("success"))
           					{         						
           						m_nTimeCounter=0;
           						// The new OTP belongs to the new request id.
           						if(jOBJFirstRecord.has("RequestId"))
           						{
           							m_strRequestId = jOBJFirstRecord.getString("RequestId");
           						}
           						m_alert.ShowToast(getString(R.string.txt_otp_msg));
           					}
           					else
           					{
           						m_alert.showAlert(getString(R.string.txt_alert), strSatus);
           					}
           				}
           				else
           				{
	        				String toastMsg = "Server Problem! try later.";
	        				m_alert.showAlert(getString(R.string.txt_alert), toastMsg);
           				}	
	        		   }
	        	   }
	        	   else
	        	   {
	        		   m_alert.showAlert(getString(R.string.txt_alert), strResult);
	        	   }
	           }
           }
           catch (Exception e) 
           {
            // Errors from the task or from parsing its result are shown as an alert.
            m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
           }
      }
	}
}
