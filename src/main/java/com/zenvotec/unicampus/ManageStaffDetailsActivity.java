/*
 * Lists a partner's staff for the current academic year and lets the user pick a class and then a
 * section from drop-downs. Every server call goes through setupTask, which builds a task from a
 * {case code, URL, parameter string} array. onTaskComplete parses the reply and acts on the case
 * code held in the shared m_task field. The calls run in a fixed order: onCreate requests the
 * staff list (33), its completion requests classes (25), picking a class requests that class's
 * sections (26), and picking a section records it for the submit check. initFields separately
 * builds the slide-out menu from the modules saved for the signed-in user.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageStaffDetailsActivity extends Activity implements ITaskCompleteListener
{
	Button btn_submit;
	Typeface m_TypeFace;
	AlertClass m_alert;
	AppSettings m_appSettings;
	TextView tv_title;
	LinearLayout ll_history;
	EditText edt_search;
	AutoCompleteTextView auto_select_class,auto_select_by,auto_select_section;
	private DrawerGarment mDrawerGarment;
	/**
	 * m_lstClassItems and m_lstSectionItems are the lists bound to the class and section
	 * drop-downs.
	 */
	List<String> m_lstClassItems, m_lstSectionItems,m_lstPaymentHistory;
	 HashMap<String,String> m_hshMap,m_hshSectionMap;
	
	/**
	 * Keyed by class or section name, each value holds every field of that server row as strings,
	 * so a picked name can be turned back into its ID.
	 */
	HashMap<String,HashMap<String,String>> m_lstClassAllItems,m_lstSectionAllItems;
	 String m_strUserName = "";
	 String m_strPartnerID = "";
	 String m_strAcademicYearID = "";
	
	 AsyncTaskManager mAsyncTaskManager = null;
	 /**
	  * onTaskComplete takes the case code from this field rather than from the finished task, so
	  * the code it reads belongs to whichever task setupTask created last.
	  */
	 KYCTask m_task;
	 private boolean m_bFee = false;    
	 
	 
 	int nModule;

 	 HashMap<String,String> m_hshClassMap=null;
	 List<String> m_LstUserModules;
	 
	/**
	 * strClassname stays null until a class is picked and strSectionName stays empty until a
	 * section is picked; the submit check relies on both.
	 */
	String strClassID="",strDueClassID="",strClassname,strSectionName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_staff_details_manage);		
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_td));
		tv_title.setTypeface(m_TypeFace);

		mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
		m_appSettings = new AppSettings(ManageStaffDetailsActivity.this);
		m_alert = new AlertClass(ManageStaffDetailsActivity.this);
		
		m_lstClassItems = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstPaymentHistory=new ArrayList<String>();
		m_lstClassAllItems	= new HashMap<String,HashMap<String,String>>();
		m_lstSectionAllItems = new HashMap<String,HashMap<String,String>>();
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes the object retained from the previous instance of this screen to the task
		// manager; it is null on a fresh start.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		auto_select_class = (AutoCompleteTextView) findViewById(R.id.auto_select_class);
		// TYPE_NULL keeps the soft keyboard away, so these fields act as pick-only drop-downs
		// rather than text inputs.
		auto_select_class.setInputType(InputType.TYPE_NULL);
		auto_select_section = (AutoCompleteTextView) findViewById(R.id.auto_select_section);
		auto_select_section.setInputType(InputType.TYPE_NULL);
		
		
		edt_search =  (EditText) findViewById(R.id.edt_search);
		edt_search.setInputType(InputType.TYPE_NULL);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		// These settings feed the requests below; the username also selects which module list
		// getUserModules reads.
		m_strUserName=m_appSettings.getAppSetting("USERNAME");
		 m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
		 m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		
		// Only the staff list is requested here; classes follow from onTaskComplete once this case
		// 33 task finishes, so with no network neither list is loaded.
		if(NetWorkStatus.getNetWorkStatus())
			{
				HashMap<String, String> inputMap = new HashMap<String, String>();
				inputMap.put("PartnerID", m_strPartnerID);
				inputMap.put("AcademicYearID", m_strAcademicYearID);
				
				// Case 33 marks the reply as the staff list; HashMap.toString gives the parameters
				// as "{key=value, ...}" in no fixed order.
				String strarParam[] = { "33","https://school.example/staff/StaffService.svc/GetStaffForMobileApp/?", inputMap.toString() };
				setupTask(strarParam);
			}
			else
			{
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		
		nModule=m_appSettings.getModule("MODULE");
		Log.d("nmodule_1", String.valueOf(nModule));
		initFields();
		
		
		btn_submit.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// strSectionName starts empty and is never null, so only the class name needs the
				// null test; with both chosen just a confirmation toast is shown.
				if(strClassname == null || strClassname.equalsIgnoreCase("") || strSectionName.equalsIgnoreCase(""))
				{
					ShowToast("Please Select Class & Section");
				}
				else
				{
					Toast.makeText(ManageStaffDetailsActivity.this, "Sucess", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Builds the drawer menu: six entries depend on the user's saved modules, in a fixed order,
	 * and five entries are always appended after them, ending with logout. Labels and icons are
	 * added in pairs so the two lists stay index-aligned for ImageAndTextAdapter.
	 */
	private void initFields() {
		ListView listView1 = (ListView) findViewById(R.id.list1);
		List<String> menulist = new ArrayList<String>();
		List<Integer> menuiconlist = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		
        // getUserModules has just filled a freshly created list, so this check always passes.
        if (m_LstUserModules != null)
        {
	        if(m_LstUserModules.contains("Events"))
	        {
	            menulist.add(getString(R.string.txt_dash_ev));                    	
	            menuiconlist.add(R.drawable.events_ic);
	        }                
	        if(m_LstUserModules.contains("Fee Management"))
	        {
	            menulist.add(getString(R.string.txt_dash_fm));                    	
	            menuiconlist.add(R.drawable.fee_ic);
	        }
	        if(m_LstUserModules.contains("Communication"))
	        {
	            menulist.add(getString(R.string.communication));
				menuiconlist.add(R.drawable.comunication_32x32);
	        }

	        if(m_LstUserModules.contains("Analytics"))
	        {
	            menulist.add(getString(R.string.analytics));
				menuiconlist.add(R.drawable.analytics);
	        }                
	        if(m_LstUserModules.contains("Update student profile"))
	        {
	            menulist.add(getString(R.string.txt_upload_photo));                    	
	            menuiconlist.add(R.drawable.my_account_ic);
	        }                
	        if(m_LstUserModules.contains("My Account"))
	        {
	            menulist.add(getString(R.string.txt_dash_ma));                    	
	            menuiconlist.add(R.drawable.my_account_ic);
	        }
	        menulist.add(getString(R.string.txt_dash_sd));                    	
	        menuiconlist.add(R.drawable.viewstudetns_small);                
	        menulist.add(getString(R.string.txt_dash_la));                    	
	        menuiconlist.add(R.drawable.leavemanagement_small);
            menulist.add(getString(R.string.txt_dash_ve));                    	
            menuiconlist.add(R.drawable.admissions_small);
	        menulist.add(getString(R.string.txt_dash_sat));
	        menuiconlist.add(R.drawable.attendance_ic);
	        menulist.add(getString(R.string.txt_dash_lg));                    	
	        menuiconlist.add(R.drawable.logout_ic);
	    }
       
		listView1.setAdapter(new ImageAndTextAdapter(ManageStaffDetailsActivity.this, R.layout.custom_listview, menulist, menuiconlist));
		listView1.setOnItemClickListener(new ClickItemListener(ManageStaffDetailsActivity.this,false,mDrawerGarment,12,getString(R.string.txt_dash_td)));

		View tab_hbottom_bar = findViewById(R.id.tabBar);
		ViewGroup header_laytout = (ViewGroup) tab_hbottom_bar.findViewById(R.id.header);
		ImageView slide_menu = (ImageView) header_laytout.findViewById(R.id.menu);
		TextView title = (TextView) findViewById(R.id.options);
		TextView title_ac = (TextView) findViewById(R.id.title);
			title_ac.setText(getString(R.string.txt_dash_td));
		// m_TypeFace is first assigned here; the staff rows and both drop-downs reuse it later.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		title.setTypeface(m_TypeFace);
		title_ac.setTypeface(m_TypeFace);

		ImageView img_home = (ImageView) findViewById(R.id.home);
		img_home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Home closes this screen with the same slide-right transition as the back key.
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		slide_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				mDrawerGarment.openDrawer();
			}
		});
	}
	
	/**
	 * Back with the drawer open only closes the drawer; otherwise it finishes the screen with a
	 * slide-right transition and defers to super. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();

				return false;
			}

			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
	

	/**
	 * Reads the module names saved under "<username>_MODULES" as one colon-separated string; for
	 * example "Events: Fee Management" yields "Events" and "Fee Management" after trimming. A
	 * string without a colon is added whole and untrimmed, and a null or empty setting leaves the
	 * list empty. The caller must create m_LstUserModules first, since the add calls do not check
	 * it.
	 */
	public void getUserModules()
	{
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		String strModules =m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strModules!= null && !strModules.equalsIgnoreCase(""))
		{
			if(strModules.contains(":"))
			{
				String[] arrModules = strModules.trim().split(":");
				if(arrModules!=null && arrModules.length > 0)
				{
					for (String str : arrModules)
					{
						m_LstUserModules.add(str.trim());
					}
				}
			}
			else
			{
				m_LstUserModules.add(strModules);
			}
		}
	}
	/**
	 * Requests the partner's classes as case 25 from the URL stored under "SettingURL"; the reply
	 * fills the class drop-down.
	 */
	private void GetClasses(String strPartnerId)
	{
		if (NetWorkStatus.getNetWorkStatus())
		{
			HashMap<String, String> inputMap = new HashMap<String, String>();
			inputMap.put("PartnerID", strPartnerId);

			String strarParam[] = { "25", this.m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
					inputMap.toString() };
			setupTask(strarParam);
		}
		else
		{
			this.m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	/**
	 * Every request goes through here: the manager is reset, then a new KYCTask replaces m_task,
	 * so onTaskComplete sees only the latest task's case code. strParam holds the case code, URL
	 * and parameter string in that order.
	 */
	public void setupTask(String[] strParam)
	{
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(getResources(), strParam);

		mAsyncTaskManager.setupTask(m_task);
	}

	public void ShowToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> taskRunner)
	{
		// A cancelled task only shows a toast and does not go on to request classes.
		if (taskRunner.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				JSONObject Json_obj = null;
				int nCase = m_task.m_nCase;
				
				String Json = taskRunner.get().toString();
				String strJsonValue=m_appSettings.convertStandardJSONString(Json);
				
				// A reply is parsed only when the converted text is non-empty, lacks the "Oops! No
				// data found!" marker and is valid JSON. An empty reply alerts "Server Problem",
				// invalid JSON shows the raw text, and the no-data marker is passed over with no
				// message.
				if(strJsonValue!=null && !strJsonValue.equalsIgnoreCase(""))
				{
					
					if(!strJsonValue.contains("Oops! No data found!"))
					{	
						if(m_appSettings.isJSONValid(strJsonValue))
						{		
							
							Json_obj  = new JSONObject(strJsonValue);
							
							// 25: classes, 26: sections, 33: staff list
							if (nCase == 25)
							{
								m_lstClassItems.clear();
								m_lstClassAllItems.clear();
								
								JSONArray objData = Json_obj.getJSONArray("Table1");
								for (int i = 0; i < objData.length(); i++) 
								{
									m_hshMap = new HashMap<String, String>();
									JSONObject c = objData.getJSONObject(i);
									Iterator<?> iter = (Iterator<?>) c.keys();
									
									while(iter.hasNext()) 
									{
										String key = (String) iter.next();
										String value = c.getString(key);
										m_hshMap.put(key, value);
									}
									// Class names are de-duplicated in the drop-down, but the map
									// entry is overwritten on a repeated name, so the last row
									// with that name supplies the ClassId.
									if(!m_lstClassItems.contains(c.getString("ClassName")))
									{	m_lstClassItems.add(c.getString("ClassName"));}
									m_lstClassAllItems.put(c.getString("ClassName"),m_hshMap);	
									
								}
								spinnerValues();
							}
							else if (nCase == 26)
							{
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();
								JSONArray objData = Json_obj.getJSONArray("Table1");
								for (int i = 0; i < objData.length(); i++) 
								{
									m_hshMap = new HashMap<String, String>();
									JSONObject c = objData.getJSONObject(i);
									Iterator<?> iter = (Iterator<?>) c.keys();
									
									while(iter.hasNext()) 
									{
										String key = (String) iter.next();
										String value = c.getString(key);
										m_hshMap.put(key, value);
									}
									// Section names are not de-duplicated: a repeated name appears
									// twice in the list while the map keeps only the last row.
									m_lstSectionItems.add(c.getString("SectionName"));
									m_lstSectionAllItems.put(c.getString("SectionName"),m_hshMap);	
									
								}
								spinnerSectionValues();
							}
							
							else if (nCase == 33)
							{
								LoadHistory(Json_obj);
								
								Log.d("Json_obj", "" + Json_obj.toString());
							}
						}
						else
						{
							m_alert.showAlert("Alert",strJsonValue);
						}
					}
				}
				else
				{
					m_alert.showAlert("Alert","Server Problem");
				}
			}
			catch (Exception e)
			{
				// Any parse or task error is only printed, and lists already filled keep their
				// earlier contents.
				e.printStackTrace();
			}
			// Runs after the staff-list task whether or not its reply parsed, so classes still
			// load when the staff list is empty or failed.
			if (m_task.m_nCase == 33)
			{
				GetClasses(m_strPartnerID);
			}
		}
		
	}
	/**
	 * Rebuilds the staff table: one header row, then one row per entry of the reply's "Table"
	 * array showing UserId, RoleDisplayName, SchoolID and Mobile. A missing "Table" leaves only
	 * the header. Tapping a row opens a dialog listing every field of that entry.
	 */
	private void LoadHistory(final JSONObject jsonObject) throws JSONException
	{
		ll_history=(LinearLayout)findViewById(R.id.ll_history);
		// Cleared first so a repeat call replaces rather than appends rows.
		ll_history.removeAllViews();
		
		LayoutInflater adbInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View accountDialogLay = adbInflater.inflate(R.layout.studentdetails_itemheader, null, false);
		
		TextView tv_UserId=(TextView)accountDialogLay.findViewById(R.id.taskid);
		TextView tv_ID=(TextView)accountDialogLay.findViewById(R.id.type);
		TextView tv_Role=(TextView)accountDialogLay.findViewById(R.id.tv_class);
		TextView tv_Mobile=(TextView)accountDialogLay.findViewById(R.id.title);
		
		TextView tv_Label=(TextView)accountDialogLay.findViewById(R.id.taskornotice_Label);
		
		tv_Label.setText("Staff Details");
		tv_UserId.setText("UserId");
		tv_ID.setText("Role");
		tv_Role.setText("ID");
		tv_Mobile.setText("Mobile");
		ll_history.addView(accountDialogLay);
		
		// Starts empty so a failed lookup below still leaves a valid array of length zero and the
		// loop does nothing.
		JSONArray DemoArray = new JSONArray();
		try {
			DemoArray = jsonObject.getJSONArray("Table");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for(int i=0;i<DemoArray.length();i++)
		{
			try 
			{			
				final JSONObject jsonObject2 = DemoArray.getJSONObject(i);
				final View accountDialogLay1 = adbInflater.inflate(R.layout.studentdetails_itemdetails, null, false);
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				
				final TextView tv_TaskID=(TextView)accountDialogLay1.findViewById(R.id.taskid);
				tv_TaskID.setTypeface(m_TypeFace);
				
				final TextView tv_type=(TextView)accountDialogLay1.findViewById(R.id.type);
				tv_type.setTypeface(m_TypeFace);
				
				final TextView tv_Class=(TextView)accountDialogLay1.findViewById(R.id.tv_class);
				tv_Class.setTypeface(m_TypeFace);
				
				final TextView tv_Title=(TextView)accountDialogLay1.findViewById(R.id.title);
				tv_Title.setTypeface(m_TypeFace);
				
				
				// optString yields an empty string for a missing field, so partial rows still
				// display.
				tv_TaskID.setText(jsonObject2.optString("UserId"));
				tv_type.setText(jsonObject2.optString("RoleDisplayName"));
				tv_Class.setText(jsonObject2.optString("SchoolID"));
				tv_Title.setText(jsonObject2.optString("Mobile"));
				
				
				ll_history.addView(accountDialogLay1);
				// jsonObject2 is final and captured by this listener, so each row's dialog shows
				// its own entry.
				accountDialogLay1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog dlg = new Dialog(ManageStaffDetailsActivity.this);
						dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlg.setContentView(R.layout.hmhistorypopup);
						dlg.show();
						
						
						final LinearLayout ll_list = (LinearLayout) dlg.findViewById(R.id.ll_list);
						final TextView tv = (TextView) dlg.findViewById(R.id.tv);
						tv.setText("Staff Details");
						
						
						// One key/value row per field, with the value prefixed by ": "; the "Img"
						// row is coloured blue to mark it as tappable.
						Iterator<?> iter = (Iterator<?>) jsonObject2.keys();
						while(iter.hasNext())
						{
							View vItem = inflater.inflate(R.layout.cce_popup_row, null);
							final TextView tv_key = (TextView) vItem.findViewById(R.id.tv_key);
							final TextView tv_value = (TextView) vItem.findViewById(R.id.tv_value);
							
							String key = (String) iter.next();
							String value = jsonObject2.optString(key);
							tv_key.setText(key);
							tv_value.setText(": "+value);
							
							if(key.equalsIgnoreCase("Img"))
							{
								tv_value.setTextColor(Color.BLUE);
							}
							
							tv_value.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v) {
									String strKey =tv_key.getText().toString();
						    		// Strips the ": " prefix added above to get the raw value
						    		// back, so ": a.jpg" becomes "a.jpg" before it is passed on.
						    		String strvalue=tv_value.getText().toString().replace(": ", "");
						    		
						    		// the "Img" row opens its photo URL in the preview screen
						    		if(strKey.equalsIgnoreCase("Img"))
						    		{
						    			Log.d("Student_Photo_URL====+", strvalue);
						    			
						    			Intent in= new Intent(ManageStaffDetailsActivity.this,PreviewClass.class);
						    			in.putExtra("URL", strvalue);
						    			startActivity(in);
						    		}
								}
							});
							
							ll_list.addView(vItem);
						}
						
						TextView tv_close = (TextView) dlg.findViewById(R.id.tv_close1);
						tv_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						
						Button btn_close = (Button) dlg.findViewById(R.id.btn_close);
						btn_close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						
						Button btn_delete = (Button)dlg.findViewById(R.id.btn_delete);
						// The delete button of this popup layout is hidden, so the dialog only
						// displays the entry.
						btn_delete.setVisibility(View.GONE);
					}
				});
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Binds the class names to the class drop-down; called after each case 25 reply.
	 */
	private void spinnerValues()
	{
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		auto_select_class.setThreshold(1);
		auto_select_class.setSingleLine();
		auto_select_class.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		auto_select_class.setAdapter(spinnerArrayAdapter);
		
		auto_select_class.setInputType(InputType.TYPE_NULL);
		auto_select_class.setTypeface(m_TypeFace);
		auto_select_class.setTextColor(getResources().getColor(R.color.black));
	
		auto_select_class.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Any touch opens the full list; returning false lets normal touch handling
				// continue.
				auto_select_class.showDropDown();
			return false;
			}
		});
		
		auto_select_class.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				if (NetWorkStatus.getNetWorkStatus())
				{
					// Picking a class looks up its row by name and requests that class's sections
					// as case 26 with ClassId and PartnerID. The name is recorded only when the
					// network is available.
					strClassname = (String) parent.getItemAtPosition(position);
					
					m_bFee = false;
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID=m_hshClassMap.get("ClassId");
					HashMap<String, String> inputMap = new HashMap<String, String>();

					inputMap.put("ClassId", strClassID);
					inputMap.put("PartnerID", m_strPartnerID);

					String strarParam[] = { "26", m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",
							inputMap.toString() };
					setupTask(strarParam);

				}
				else
				{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
				
			}
		});
		
		
	}
	/**
	 * Binds the section names and enables the section drop-down after each case 26 reply.
	 */
	public void spinnerSectionValues()
	{
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);
		auto_select_section.setThreshold(1);
		auto_select_section.setSingleLine();
		auto_select_section.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		auto_select_section.setAdapter(spinnerArrayAdapter);
		auto_select_section.setTypeface(m_TypeFace);
		auto_select_section.setTextColor(getResources().getColor(R.color.black));
		
		auto_select_section.setInputType(InputType.TYPE_NULL);
		
		auto_select_section.setEnabled(true);
		auto_select_section.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				auto_select_section.showDropDown();
			return false;
			}
		});
		
		auto_select_section.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			
			@Override
			public void onItemClick(AdapterView<?> a, View arg1,int position, long arg3) 
			{
				if (NetWorkStatus.getNetWorkStatus())
				{
					// Records the section name and its row; the submit check looks only at the
					// name. With no network the pick is ignored apart from a toast.
					strSectionName = (String) a.getItemAtPosition(position);
					
					m_hshSectionMap = new HashMap<String, String>();
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
					
				}
				else
				{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
				
			}
		});

	}
}
