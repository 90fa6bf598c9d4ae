/*
 * Starts password recovery from either a user id or a mobile number. Go with a user id sends case
 * 20 at once to request an OTP; with only a mobile number it sends case 24, which lists the
 * matching users. A single match goes on to case 20 without further input, and several matches
 * fill an autocomplete picker whose choice does the same. Each request becomes a KYCTask run by
 * the AsyncTaskManager, and onTaskComplete branches on the finished task's case, sharing the user
 * list, the name map and m_strUserId with the picker. A successful case 20 opens
 * FirsttimePassword, and its result is passed back to this screen's caller.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPass extends Activity implements ITaskCompleteListener
{
	EditText m_et_UserId,m_et_Mobile;
	String m_strURL="";
	/**
	 * m_strUserId is the id the next case 20 request sends; it is set from the form, from a single
	 * lookup match, or from the picker.
	 */
	String m_strUserId="",m_strRequestId="",m_strMobileNumber="",m_strPartnerID,m_strAcademicYearID;
	AlertClass m_alert;
	Button m_btn_Go;
	AppSettings m_appSettings=null;
	Typeface m_TypeFace;
	/**
	 * Maps each display string to its record's Name, UserId and Mobile; m_lstUserIds holds the
	 * same display strings in server order for the picker adapter.
	 */
	HashMap<String, HashMap<String, String>> m_hshAllItems;
	/**
	 * Reused to hold the record being built or looked up.
	 */
	HashMap<String, String> m_hshMap;
	List<String> m_lstUserIds;
	AutoCompleteTextView m_autocompletTextview;

	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_pass);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();
	}
	
	public void initialize()
	{
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		
		m_alert = new AlertClass(ForgotPass.this);
		
		m_appSettings = new AppSettings(this);
		
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserId = m_appSettings.getAppSetting("USERNAME"); 
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_et_UserId = (EditText) findViewById(R.id.userid);
		
		m_et_UserId.setTypeface(m_TypeFace);
		
		m_et_Mobile = (EditText) findViewById(R.id.mobile);
		m_et_Mobile.setTypeface(m_TypeFace);
		
		m_autocompletTextview = (AutoCompleteTextView) findViewById(R.id.spinner);
		// The picker stays hidden until a lookup returns more than one user.
		m_autocompletTextview.setVisibility(View.GONE);
		
		m_lstUserIds = new ArrayList<String>();
		m_hshAllItems = new HashMap<String, HashMap<String,String>>();
		
		m_btn_Go = (Button) findViewById(R.id.btn_go);
		m_btn_Go.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				m_strUserId = m_et_UserId.getText().toString().trim();
				m_strMobileNumber = m_et_Mobile.getText().toString().trim();
				
				// A typed user id takes priority: when both fields are filled, case 20 is sent and
				// the mobile number is ignored. Only an empty user id sends the mobile lookup,
				// case 24.
				if(m_strUserId.equalsIgnoreCase("") && m_strMobileNumber.equalsIgnoreCase(""))
				{
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				}
				else if(m_strUserId.equalsIgnoreCase(""))
				{
					 ValidateUser(24);
				}
				else
				{
					ValidateUser(20); 
				}
				
			}
		});
		
		TextView tv_Summery1 = (TextView) findViewById(R.id.textView1);
		tv_Summery1.setTypeface(m_TypeFace);
		
		TextView tv_Summery2 = (TextView) findViewById(R.id.textView2);
		tv_Summery2.setTypeface(m_TypeFace);
		
		TextView tv_Summery3 = (TextView) findViewById(R.id.textView3);
		tv_Summery3.setTypeface(m_TypeFace);
		
		TextView tv_Summery4 = (TextView) findViewById(R.id.textView4);
		tv_Summery4.setTypeface(m_TypeFace);
		
		m_alert = new AlertClass(ForgotPass.this);
		m_appSettings = new AppSettings(ForgotPass.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		
		mAsyncTaskManager = new AsyncTaskManager(ForgotPass.this, ForgotPass.this);
		// Lets the manager take back a task that the previous instance returned from
		// onRetainNonConfigurationInstance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Result 0 is set before finishing, so the caller sees a cancel when Back is pressed.
			setResult(0);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// FirsttimePassword returns 1 only when ConfirmPassword did; the value is forwarded and
		// this screen closes too.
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
	
	/**
	 * Case 20 asks the server to send an OTP for m_strUserId; any other case looks users up by
	 * mobile number and sends the user id as NA. Parameters go out as HashMap.toString() text,
	 * {key=value, ...}, in no fixed order.
	 */
	public void ValidateUser(int nCaseValue)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			if(nCaseValue == 20)
			{
				nameValuePairs.put("userid",m_strUserId);
				nameValuePairs.put("PartnerId",m_strPartnerID);
				nameValuePairs.put("PartnerName",m_strUserId);
				nameValuePairs.put("AcYearID",m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "GenerateOTP/?";
			}
			else
			{
				nameValuePairs.put("userid","NA");
				nameValuePairs.put("PartnerId",m_strPartnerID);
				nameValuePairs.put("mobilenumber",m_strMobileNumber);
				nameValuePairs.put("AcademicYaerId",m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "GetUserslistByUIdOrMNum/?";			
			}		
			// The case number is the first parameter; onTaskComplete reads it back as the finished
			// task's m_nCase.
			setupTask(new String[]{nCaseValue+"",m_strURL.trim(),nameValuePairs.toString()});
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Also called from onTaskComplete when a single lookup match goes straight on to case 20.
	 */
	public void setupTask(String[] params) 
	{
		// Use an activity-specific AsyncTaskManager
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);	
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
				//  Retrieve the parsed data from the task
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				
				// An empty converted reply gives a generic alert, and a reply that is not valid
				// JSON is shown as it is.
				if(strResult == null || strResult.equalsIgnoreCase(""))
				{
					String toastMsg = "Server Problem";
					m_alert.showAlert(getString(R.string.txt_alert), toastMsg);
				}
				else
				{
					// Read from the completed task passed in as the argument.
					int nCaseValue = ((KYCTask) task).m_nCase;
					if(m_appSettings.isJSONValid(strResult))
					{
						JSONObject jOBJServerTables		= new JSONObject(strResult);
						   
						// Earlier lookup results are cleared only on case 24 responses, so the
						// picker keeps its names after a case 20 response.
						if(nCaseValue == 24 && m_hshAllItems!=null)
						{
							m_hshAllItems.clear();
						}
						if(nCaseValue == 24 && m_lstUserIds!=null)
						{
							m_lstUserIds.clear();
						}
						if(nCaseValue == 24)
						{
							// Each record in Table needs Name, UserId and Mobile; a missing key
							// throws and ends in the catch.
							JSONArray jsonArrayRecords = jOBJServerTables.getJSONArray("Table");
							for(int i=0;i<jsonArrayRecords.length();i++)
							{
								JSONObject jOBJFirstRecord = jsonArrayRecords.getJSONObject(i);
								
								String strName = jOBJFirstRecord.getString("Name");
								if(m_hshAllItems.containsKey(strName))
								{
									// For example, two records named X with UserIds 101 and 102
									// become the entries X and X (102).
									strName = strName + " (" + jOBJFirstRecord.getString("UserId") + ")";
								}
								m_lstUserIds.add(strName);
								
								m_hshMap =new HashMap<String, String>();
								m_hshMap.put("Name", jOBJFirstRecord.getString("Name"));
								m_hshMap.put("UserId", jOBJFirstRecord.getString("UserId"));
								m_hshMap.put("Mobile", jOBJFirstRecord.getString("Mobile"));
									
								// Names are the keys. A repeated name is shown with its UserId
								// appended, so every record keeps its own entry.
								m_hshAllItems.put(strName, m_hshMap);
							}
							if(m_hshAllItems!=null)
							{
								int size = m_hshAllItems.size();
								// More than one entry opens the picker, and exactly one goes on to
								// case 20 with that record's UserId. An empty Table changes
								// nothing and shows no message.
								if(size>1)
								{
									spinnerValues();
								}
								else if(size ==1)
								{								
									m_hshMap = m_hshAllItems.get(m_lstUserIds.get(0));
									if(m_hshMap != null)
									{
										m_strUserId = m_hshMap.get("UserId");
										if(!m_strUserId.equalsIgnoreCase(""))
										{
											ValidateUser(20);
										}
									}
								}
							}
						}
						else
						{
							JSONArray jsonArrayRecords = jOBJServerTables.getJSONArray("Table1");
							// Only the first record of Table1 is read. A missing table or an empty
							// array ends in the catch, which shows an alert.
							JSONObject jOBJFirstRecord = jsonArrayRecords.getJSONObject(0);
							String strSatus = jOBJFirstRecord.getString("status");
							if(strSatus!=null && !strSatus.equalsIgnoreCase(""))
							{
								// The status must equal success, ignoring case; any other
								// non-empty status is shown as the alert text.
								if(strSatus.equalsIgnoreCase("success"))
								{
									Intent intPassword = new Intent(ForgotPass.this,FirsttimePassword.class);
									// Mobile and RequestId are passed only when the record has
									// them; FirsttimePassword reads them as MOBILE and REQUEST.
									if(jOBJFirstRecord.has("Mobile"))
									{
										intPassword.putExtra("MOBILE", jOBJFirstRecord.getString("Mobile"));
									}
									if(jOBJFirstRecord.has("RequestId"))
									{
										intPassword.putExtra("REQUEST", jOBJFirstRecord.getString("RequestId"));
									}
									// Stored before FirsttimePassword starts, because its onCreate
									// reads the USERNAME setting for its own requests.
									m_appSettings.setAppSetting("USERNAME", m_strUserId);
									// Request code 1; onActivityResult forwards the result and
									// closes this screen.
									startActivityForResult(intPassword, 1);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
				// Errors from the task or from parsing its result show a general message.
				m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
			}
		}
	}
	
	/**
	 * Builds a new adapter over m_lstUserIds on each call and shows the picker; a threshold of 1
	 * offers suggestions after one typed character.
	 */
	public void spinnerValues()
	{
		ArrayAdapter<String> userIds = new ArrayAdapter<String>(ForgotPass.this,R.layout.spinner_row,R.id.textView1,m_lstUserIds);
		
		m_autocompletTextview.setVisibility(View.VISIBLE);
		m_autocompletTextview.setThreshold(1);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(userIds);
		m_autocompletTextview.setTypeface(m_TypeFace);
		
		final InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		m_autocompletTextview.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// A tap hides the keyboard and opens the whole list, so a user can pick without
				// typing.
				inputManager.hideSoftInputFromWindow( m_autocompletTextview.getWindowToken(),0);
				m_autocompletTextview.showDropDown();
			}
		});
		m_autocompletTextview.setOnItemClickListener(new OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The selected text is the map key, so a suffixed entry such as X (102) finds its
				// own record.
				String selectedItem  = (String) parent.getItemAtPosition(position);
				
				m_hshMap = m_hshAllItems.get(selectedItem);
				if(m_hshMap!=null && m_hshMap.containsKey("UserId"))
				{
					m_strUserId = m_hshMap.get("UserId");
				}
				// When the selection is not in the map, m_strUserId keeps its earlier value, and
				// the request goes out only if that value is not empty.
				if(!m_strUserId.equalsIgnoreCase(""))
				{
					ValidateUser(20);
				}
			}
		});
	}
}
