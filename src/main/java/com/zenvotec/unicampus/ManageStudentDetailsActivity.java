/*
 * Drives a three-step lookup screen: load the partner's classes, load the sections of a picked
 * class, then list the students of that class and section, each opening a popup of all its fields.
 * onCreate reads the user name, partner ID and academic year from AppSettings and sends the class
 * request; picking a class sends the section request; the submit button sends the student request.
 * Every request goes through setupTask to the AsyncTaskManager, and onTaskComplete branches on the
 * task's case number (25 classes, 26 sections, 33 students) to refill the lists and rebind a
 * dropdown, or to rebuild the student rows in LoadHistory. The selected class and section live in
 * fields read by the submit handler. A slide-out drawer menu is also built from the module names
 * saved for the user.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class ManageStudentDetailsActivity extends Activity implements
		ITaskCompleteListener {

	/** Attributes **/
	Typeface m_TypeFace;
	AppSettings m_appSettings;
	AlertClass m_alert;
	/**
	 * Class names in reply order, each name once; this list backs the class dropdown adapter.
	 */
	List<String> m_lstClassItems;
	List<String> m_lstSectionItems;
	List<String> m_lstPaymentHistory,m_LstUserModules;
	/**
	 * m_hshMap is reused as a per-row scratch map while parsing replies; m_hshSectionMap holds the
	 * full row of the picked section and supplies its SectionId to the student request.
	 */
	HashMap<String, String> m_hshMap,m_hshSectionMap;
	/**
	 * Map display name to that row's full key/value map; a class or section pick is resolved back
	 * to its IDs through these.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems, m_lstSectionAllItems;
	/**
	 * Read once from AppSettings in onCreate and sent as request parameters.
	 */
	String m_strUserName = "", m_strPartnerID = "",m_strAcademicYearID="";
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	TextView tv_title;
	/**
	 * strClassname stays null until a class is picked; strClassID is then taken from that class
	 * row's "ClassId" value.
	 */
	String strClassname = null,strClassID = "",strDueClassID = "";;
	private boolean m_bFee = false;
	LinearLayout ll_history;
	AutoCompleteTextView auto_select_by, auto_select_class,auto_select_section;
	HashMap<String, String> m_hshClassMap = null;
	Button btn_submit,btn_search;int nModule;
	EditText edt_search;
	/**
	 * Null means no section is picked; it is reset whenever a new class is picked or a section
	 * reply says no data.
	 */
	String strSectionName = null;
	private DrawerGarment mDrawerGarment;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_student_details_manage);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_sd));
		tv_title.setTypeface(m_TypeFace);
		
		// Created before initFields, which hands it to the menu listener and the menu icon.
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		
		m_appSettings = new AppSettings(ManageStudentDetailsActivity.this);
		m_alert = new AlertClass(ManageStudentDetailsActivity.this);
		m_lstClassItems = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstPaymentHistory = new ArrayList<String>();

		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();

		// Init AsyncTaskManager
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance returns what the previous instance kept across a
		// configuration change, or null on a first launch.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		auto_select_class = (AutoCompleteTextView) findViewById(R.id.auto_select_class);
		// TYPE_NULL keeps the soft keyboard from opening, so these fields act as pick-only
		// dropdowns opened by their touch listeners.
		auto_select_class.setInputType(InputType.TYPE_NULL);
		auto_select_section= (AutoCompleteTextView) findViewById(R.id.auto_select_section);
		auto_select_section.setInputType(InputType.TYPE_NULL);
		edt_search = (EditText) findViewById(R.id.edt_search);
		auto_select_by = (AutoCompleteTextView) findViewById(R.id.auto_search_by);
		auto_select_by.setInputType(InputType.TYPE_NULL);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_search=(Button)findViewById(R.id.btn_search);
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		if (NetWorkStatus.getNetWorkStatus()) {
			// The class dropdown gets its adapter only in spinnerValues after this reply arrives,
			// so nothing can be picked until the request succeeds.
			GetClasses(m_strPartnerID);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		nModule = m_appSettings.getModule("MODULE");
		Log.d("nmodule_1",String.valueOf(nModule));
		initFields();
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both a class and a section must be picked; since picking a class resets
				// strSectionName, a section from the previous class can never be sent.
				if(strClassname != null && strSectionName != null){
				if (NetWorkStatus.getNetWorkStatus()) {
					// The map is sent as its toString form, for example "{ClassId=4, PartnerID=7,
					// ...}"; HashMap gives no fixed key order.
					HashMap<String, String> m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassID);
					m_hshMap.put("SectionId", m_hshSectionMap.get("SectionId"));
					m_hshMap.put("PartnerID", m_strPartnerID);
					m_hshMap.put("AcademicYearID", m_strAcademicYearID);
					// Case 33 routes the reply to LoadHistory in onTaskComplete.
					String[] m_strParams = {
							"33",
							"https://service.example/student/StudentService.svc/GetStudentsForMobileApp/?",
							m_hshMap.toString() };
					setupTask(m_strParams);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}else{
				ShowToast("Please Select Class & Section");
			}
			}
		});
		
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(edt_search.length()==0){
					m_alert.ShowToast("Enter UserName");	
				}
			}
		});

	}
	
	/**
	 * Fills the drawer list with parallel header and icon lists, paired by index in the adapter,
	 * so each header must be added together with its icon.
	 */
	private void initFields() {
		ListView slidemenu = (ListView) findViewById(R.id.list1);
		List<String> slidemenuheader = new ArrayList<String>();
		List<Integer> slidemenuicons = new ArrayList<Integer>();
		
		m_LstUserModules = new ArrayList<String>();
		// The list was just created, so the null check below always passes; with no saved modules
		// only the fixed entries follow.
		getUserModules();
		if (m_LstUserModules != null) {
			

			// List.contains uses equals, so a module shows only when its saved name matches
			// exactly, case included.
			if (m_LstUserModules.contains("Events")) {
				slidemenuheader.add(getString(R.string.txt_dash_ev));
				slidemenuicons.add(R.drawable.events_ic);
			}
			if (m_LstUserModules.contains("Fee Management")) {
				slidemenuheader.add(getString(R.string.txt_dash_fm));
				slidemenuicons.add(R.drawable.fee_ic);
			}
			if (m_LstUserModules.contains("Communication")) {
				slidemenuheader.add(getString(R.string.communication));
				slidemenuicons.add(R.drawable.comunication_32x32);
			}
			if (m_LstUserModules.contains("Analytics")) {
				slidemenuheader.add(getString(R.string.analytics));
				slidemenuicons.add(R.drawable.analytics);
			}

			if (m_LstUserModules.contains("Update student profile")) {
				slidemenuheader.add(getString(R.string.txt_upload_photo));
				slidemenuicons.add(R.drawable.my_account_ic);
			}
			if (m_LstUserModules.contains("My Account")) {
				slidemenuheader.add(getString(R.string.txt_dash_ma));
				slidemenuicons.add(R.drawable.my_account_ic);
			}
			// These five entries are added for every user, after any module entries.
			slidemenuheader.add(getString(R.string.txt_dash_td));
			slidemenuicons.add(R.drawable.staff_small);
			slidemenuheader.add(getString(R.string.txt_dash_la));
			slidemenuicons.add(R.drawable.leavemanagement_small);
			slidemenuheader.add(getString(R.string.txt_dash_ve));
			slidemenuicons.add(R.drawable.admissions_small);
			slidemenuheader.add(getString(R.string.txt_dash_sat));
			slidemenuicons.add(R.drawable.attendance_ic);
			slidemenuheader.add(getString(R.string.txt_dash_lg));
			slidemenuicons.add(R.drawable.logout_ic);
		}

		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,
				R.layout.custom_listview, slidemenuheader, slidemenuicons);
		slidemenu.setAdapter(adapter);
		// Taps are handled by the shared ClickItemListener, given this activity, the drawer and
		// this screen's title.
		slidemenu.setOnItemClickListener(new ClickItemListener(ManageStudentDetailsActivity.this, false, mDrawerGarment, 12,
				getString(R.string.txt_dash_sd)));
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tabBar);
		// The menu icon is looked up only inside tabBar's header view.
		viewGroup = (ViewGroup) viewGroup.findViewById(R.id.header);
		ImageView menu = (ImageView) viewGroup.findViewById(R.id.menu);
		TextView tv_options = (TextView) findViewById(R.id.options);
		TextView tv_tv_title = (TextView) findViewById(R.id.title);
		tv_tv_title.setText(getString(R.string.txt_dash_sd));
		// Reloads the same font asset into m_TypeFace before applying it.
		tv_options.setTypeface(m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf"));
		tv_tv_title.setTypeface(m_TypeFace);

		ImageView btn_home = (ImageView) findViewById(R.id.home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Plays a slide-out animation for leaving this screen.
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDrawerGarment.openDrawer();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the drawer open, Back only closes it and super is not called, so the activity
		// stays; otherwise the screen finishes with the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return false;
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}

		}
		// Keys other than Back return false without calling super.
		return false;
	}

	/**
	 * Parses the "<username>_MODULES" setting as colon-separated names, e.g. "Events: Fee
	 * Management" gives ["Events", "Fee Management"] after trimming; a value without a colon is
	 * added whole and untrimmed, and a null or empty value leaves the list empty.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		String strModules = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strModules != null && !strModules.equalsIgnoreCase("")) {
			if (strModules.contains(":")) {
				String[] strParts = strModules.trim().split(":");

				if (strParts != null && strParts.length > 0) {
					for (String strPart : strParts) {
						m_LstUserModules.add(strPart.trim());
					}
				}
			} else {
				m_LstUserModules.add(strModules);
			}
		}
	}

	private void GetClasses(String m_strPartnerID) {
		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> m_hshMap = new HashMap<String, String>();
			m_hshMap.put("PartnerID", m_strPartnerID);
			// Case 25 requests LoadClasses under the configured SettingURL with only the partner
			// ID.
			String[] m_strParams = {
					"25",
					m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
					m_hshMap.toString() };

			setupTask(m_strParams);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	/**
	 * Setup the task
	 * 
	 * @param m_strParams
	 * 
	 */
	public void setupTask(String[] m_strParams) {
		// The previous task is reset before the new one is set; m_task is replaced here, and
		// onTaskComplete reads the case of this newest task.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), m_strParams);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Short toast for messages raised within this screen.
	 */
	public void ShowToast(String msg) {
		Toast.makeText(ManageStudentDetailsActivity.this, msg,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelled tasks only show a toast; otherwise the reply text is normalized, checked and
	 * dispatched by case, and any exception along the way, such as a missing "Table1", ends in a
	 * "Server Problem" alert.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));

		}

		else {
			JSONArray jArr;
			try {
				// The case comes from m_task, the task most recently built by setupTask, not from
				// the task argument.
				int nCase = m_task.m_nCase;
				String str = task.get().toString();
				String strJSON = m_appSettings.convertStandardJSONString(str);

				// A null or empty reply after normalizing counts as a server problem.
				if (strJSON == null || strJSON.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					// A reply with this text empties the section list or the student rows that
					// the request was meant to replace.
					if (strJSON.contains("Oops! No data found!")) {
						if (nCase == 26) {
							m_lstSectionItems.clear();
							m_lstSectionAllItems.clear();
							strSectionName = null;
							m_hshSectionMap = null;
							auto_select_section.setText("");
							spinnerSectionValues();
						} else if (nCase == 33) {
							// An empty object has no "Table", so LoadHistory catches the lookup
							// failure and shows only the header row.
							LoadHistory(new JSONObject());
						}
					} else {
						if (m_appSettings.isJSONValid(strJSON)) {
							JSONObject jsonobj = new JSONObject(strJSON);
							if (nCase == 25) {
								// Both collections are cleared so a reload replaces the classes
								// instead of adding to them.
								m_lstClassItems.clear();
								m_lstClassAllItems.clear();
								jArr = jsonobj.getJSONArray("Table1");
								for (int i = 0; i < jArr.length(); i++) {
									// A fresh map per row keeps the stored row maps distinct;
									// every key's value is copied as a string.
									m_hshMap = new HashMap<String, String>();
									JSONObject jObj1 = jArr.getJSONObject(i);

									Iterator<?> keys = jObj1.keys();

									while (keys.hasNext()) {
										String key = (String) keys.next();
										String value = jObj1.getString(key);
										m_hshMap.put(key, value);

									}
									// Repeated names show once in the list, but put overwrites, so
									// the map keeps the last row: rows "X" with ClassId 1 and then
									// 2 give list ["X"] and X mapped to ClassId 2.
									if (!m_lstClassItems.contains(jObj1
											.getString("ClassName"))) {
										m_lstClassItems.add(jObj1
												.getString("ClassName"));
									}

									m_lstClassAllItems.put(
											jObj1.getString("ClassName"),
											m_hshMap);

								}

								spinnerValues();

							} else if (nCase == 26) { // SECTION SPINNER
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();
								jArr = jsonobj.getJSONArray("Table1");
								for (int i = 0; i < jArr.length(); i++) {
									m_hshMap = new HashMap<String, String>();
									JSONObject jObj1 = jArr.getJSONObject(i);

									Iterator<?> keys = jObj1.keys();

									while (keys.hasNext()) {
										String key = (String) keys.next();
										String value = jObj1.getString(key);
										m_hshMap.put(key, value);

									}

									// Sections are not deduplicated: two rows named "A" show "A"
									// twice, and both resolve to the last "A" row in the map.
									m_lstSectionItems.add(jObj1
											.getString("SectionName"));

									m_lstSectionAllItems.put(
											jObj1.getString("SectionName"),
											m_hshMap);

								}
								spinnerSectionValues();
							} else if (nCase == 33) {
								LoadHistory(jsonobj);
								Log.d("Json_obj", "" + jsonobj.toString());
							}

						}

						else {
							// Text that is not valid JSON is shown to the user as it came back.
							m_alert.showAlert("Alert", strJSON);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}

		}
	}

	// /**********STUDENT DETAILS*************////////////
	private void LoadHistory(JSONObject mJsonObject) throws JSONException {
		JSONObject jobj1;
		// Clears any earlier rows and always adds the header first, so an empty reply still shows
		// the header.
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		ll_history.removeAllViews();

		final LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View list_headerView = inflater1.inflate(
				R.layout.studentdetails_itemheader, null, false);
		ll_history.addView(list_headerView);

		// Starts as an empty array so a missing "Table" key yields zero rows instead of stopping
		// the method.
		JSONArray jArr = new JSONArray();
		try {
			jArr = mJsonObject.getJSONArray("Table");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A row that fails to parse is skipped after logging; the other rows still appear.
		for (int i = 0; i < jArr.length(); i++) {
			try {
				jobj1 = jArr.getJSONObject(i);
				final JSONObject jsonObject = jobj1;
				View listViewItem = inflater1.inflate(
						R.layout.studentdetails_itemdetails, null, false);
				// Kept final so the row's click listener can inflate popup rows later.
				final LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				TextView tv_post_id = (TextView) listViewItem
						.findViewById(R.id.taskid);
				tv_post_id.setTypeface(m_TypeFace);
				TextView tv_post_date = (TextView) listViewItem
						.findViewById(R.id.type);
				tv_post_date.setTypeface(m_TypeFace);
				TextView tv_student_name = (TextView) listViewItem
						.findViewById(R.id.tv_class);
				tv_student_name.setTypeface(m_TypeFace);
				TextView tv_task = (TextView) listViewItem
						.findViewById(R.id.title);
				tv_task.setTypeface(m_TypeFace);

				// optString gives "" for a missing key; the keys "NAME", "ClassName",
				// "sectionName" and "Contact No" must match the reply exactly.
				tv_post_id.setText(jobj1.optString("NAME"));
				tv_post_date.setText(jobj1.optString("ClassName"));
				tv_student_name.setText(jobj1.optString("sectionName"));
				tv_task.setText(jobj1.optString("Contact No"));

				ll_history.addView(listViewItem);

				// A tap opens a dialog listing every key and value of this row's JSON object.
				listViewItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog dlg = new Dialog(
								ManageStudentDetailsActivity.this);
						dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlg.setContentView(R.layout.hmhistorypopup);
						dlg.show();

						LinearLayout ll_popup = (LinearLayout) dlg
								.findViewById(R.id.ll_list);
						TextView tv_popup_header = (TextView) dlg
								.findViewById(R.id.tv);
						tv_popup_header.setText("Student Details");

						// One popup row per key, in the order JSONObject returns its keys.
						Iterator<?> keys = jsonObject.keys();

						while (keys.hasNext()) {
							View listViewItem = inflater2.inflate(
									R.layout.cce_popup_row, null);
							TextView tv_key = (TextView) listViewItem
									.findViewById(R.id.tv_key);
							TextView tv_value = (TextView) listViewItem
									.findViewById(R.id.tv_value);
							final String key = (String) keys.next();
							String value = jsonObject.optString(key);

							tv_key.setText(key);
							tv_value.setText(": " + value);
							// The "Img" value is shown in blue, and tapping it opens PreviewClass
							// with that value as "URL".
							if (key.equalsIgnoreCase("Img")) {
								tv_value.setTextColor(Color.BLUE);
							}
							tv_value.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									String strKey = tv_key.getText().toString();
									String strValue = tv_value.getText()
											.toString();
									// Strips the ": " prefix added at display; replace removes
									// every occurrence, so ": a: b" becomes "ab".
									strValue = strValue.replace(": ", "");

									if (strKey.equalsIgnoreCase("Img")) {

										/***** Preview Activity *******/
										Log.d("Student_Photo_URL====+", strValue);
										Intent m_intent = new Intent(
												ManageStudentDetailsActivity.this,
												PreviewClass.class);
										m_intent.putExtra("URL", strValue);
										startActivity(m_intent);
									}
								}
							});
							ll_popup.addView(listViewItem);
						}

						// Both the close text and the close button dismiss the dialog.
						TextView tv_close1 = (TextView) dlg
								.findViewById(R.id.tv_close1);
						tv_close1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dlg.dismiss();
							}
						});
						Button btnCount = (Button) dlg
								.findViewById(R.id.btn_close);
						btnCount.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dlg.dismiss();
							}
						});

						Button btndelete = (Button) dlg
								.findViewById(R.id.btn_delete);
						// The delete button from the shared popup layout is hidden on this screen.
						btndelete.setVisibility(View.GONE);

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void spinnerValues() {

		// The adapter wraps m_lstClassItems itself, so it shows the list as filled by the latest
		// case 25 reply.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ManageStudentDetailsActivity.this, R.layout.spinner_row,
				R.id.textView1, m_lstClassItems);

		auto_select_class.setThreshold(1);
		auto_select_class.setSingleLine();
		auto_select_class.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		auto_select_class.setAdapter(adapter);
		auto_select_class.setInputType(InputType.TYPE_NULL);
		auto_select_class.setTypeface(m_TypeFace);
		auto_select_class.setTextColor(getResources().getColor(R.color.black));
		// Any touch shows the whole list; returning false lets the normal touch handling go on.
		auto_select_class.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_select_class.showDropDown();
				return false;
			}
		});

		auto_select_class.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offline, the pick is not recorded and no section request is sent.
				if (NetWorkStatus.getNetWorkStatus()) {

					strClassname = (String) parent.getItemAtPosition(position);
					m_bFee = false;

					// Resolves the picked name to its stored row; the ClassId found there is sent
					// in the section request and reused by submit.
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID = m_hshClassMap.get("ClassId");
					// The previous class's section no longer applies.
					strSectionName = null;
					auto_select_section.setText("");

					HashMap<String, String> m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", strClassID);
					m_hshMap.put("PartnerID", m_strPartnerID);
					// Case 26 requests LoadSections for the picked class and partner.
					String[] m_strParams = {
							"26",
							m_appSettings.getAppSetting("SettingURL")
									+ "LoadSections/?", m_hshMap.toString() };
					setupTask(m_strParams);

				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));

				}
			}

		});
	}
	
	/**
	 * Rebinds the section dropdown over m_lstSectionItems; called after each section reply,
	 * including one that reports no data, which leaves the list empty.
	 */
	public void spinnerSectionValues() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ManageStudentDetailsActivity.this, R.layout.spinner_row,
				R.id.textView1, m_lstSectionItems);

		auto_select_section.setThreshold(1);
		auto_select_section.setSingleLine();
		auto_select_section.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		auto_select_section.setAdapter(adapter);
		auto_select_section.setTypeface(m_TypeFace);
		auto_select_section.setTextColor(getResources().getColor(R.color.black));
		auto_select_section.setInputType(InputType.TYPE_NULL);
		// Enables the field for picking once a section reply has arrived.
		auto_select_section.setEnabled(true);
		auto_select_section.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_select_section
						.showDropDown();
				return false;
			}
		});
		auto_select_section.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (NetWorkStatus.getNetWorkStatus()) {
					String strSelected = (String) parent
							.getItemAtPosition(position);

					strSectionName = strSelected;

					m_hshSectionMap = new HashMap<String, String>();
					// The picked name's stored row supplies the SectionId read by the submit
					// handler.
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

}
