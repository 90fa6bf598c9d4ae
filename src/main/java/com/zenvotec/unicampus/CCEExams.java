/*
 * Walks the user through dependent picks of class, then section, then exam, and then shows that
 * exam's schedule as a table. Each step sends a server request through AsyncTaskManager and
 * KYCTask, tagged with a numeric case code. onTaskComplete reads the code back and fills a name
 * list and a name-to-row map for the matching dropdown, then enables it. The click handler on each
 * dropdown stores the chosen name and ID in fields, which later requests read. Classes load in
 * onCreate, sections after a class pick, exams after a section pick, and the schedule after an
 * exam pick.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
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

/**
 * Activity that owns the dropdowns and the schedule list, and receives every finished request
 * through onTaskComplete.
 */
public class CCEExams  extends Activity implements ITaskCompleteListener{

	RippleView m_ScheduleView,m_MarksView;
	AlertClass m_alert;
	AppSettings m_appSettings;
	ListView m_ListView;
	LinearLayout ll_List;
	Typeface m_TypeFace;
	ExamsAdapter m_ExamsAdapter;
	KYCTask m_task;
	String m_strURL = "";
	String m_strUserName = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	/**
	 * Display names in arrival order; each dropdown's adapter is built from one of these, and
	 * click positions index into them.
	 */
	List<String> m_lstClassNames;
	List<String> m_lstSectionNames;
	List<String> m_lstExamNames;

	/**
	 * Maps a display name to its full server row, stored as string keys and values. Only the first
	 * row for a given name is kept.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems;
	HashMap<String, HashMap<String, String>> m_lstSectionItems;
	HashMap<String, HashMap<String, String>> m_lstExamsItems;

	/*Auto Completetext element*/
	AutoCompleteTextView m_AutoClass,m_AutoSection,m_AutoExams;
	/**
	 * Current selections; each ID is read from the chosen row under "ClassId", "SectionId" or
	 * "ExaminationID".
	 */
	String m_strClass = "";
	String m_strSection = "";
	String m_strExam = "";//SelectedExam

	String m_strClassId = "";
	String m_strSectionId = "";
	String m_strExamId = "";//SelectedExamID


	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * Scratch map shared by the parsing loops and the click handlers; each use overwrites the
	 * last.
	 */
	HashMap<String, String> m_hshMap = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cceexams);
		m_alert =new AlertClass(CCEExams.this);
		m_appSettings =new AppSettings(CCEExams.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_strURL= m_appSettings.getAppSetting("SettingURL");
		m_strUserName= m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID= m_appSettings.getAppSetting("AcademicYearID");

		TextView txt =(TextView)findViewById(R.id.title);
		txt.setText("CCE Exams Schedule");
		txt.setTypeface(m_TypeFace);

		m_AutoClass =(AutoCompleteTextView)findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		// Every dropdown starts disabled with a null input type, and is enabled only after its
		// list has loaded.
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL);

		m_AutoSection =(AutoCompleteTextView)findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL);
		m_AutoExams =(AutoCompleteTextView)findViewById(R.id.auto_exam);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setEnabled(false);
		m_AutoExams.setInputType(InputType.TYPE_NULL);

		m_ListView =(ListView)findViewById(R.id.listView1);
		ll_List =(LinearLayout)findViewById(R.id.ll_list);
		// Hidden until a schedule response (case 8) arrives.
		ll_List.setVisibility(View.GONE);

		mAsyncTaskManager = new AsyncTaskManager(CCEExams.this, this);
		// Reattaches a task that onRetainNonConfigurationInstance handed over before a
		// configuration change, so an in-flight request can still reach this instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstExamNames = new ArrayList<String>();

		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstExamsItems = new HashMap<String, HashMap<String, String>>();

		TextView tv =(TextView)findViewById(R.id.text_sno);
		tv.setTypeface(m_TypeFace);
		tv =(TextView)findViewById(R.id.text_sub);
		tv.setTypeface(m_TypeFace);
		tv =(TextView)findViewById(R.id.text_exam);
		tv.setTypeface(m_TypeFace);
		tv =(TextView)findViewById(R.id.text_marks);
		tv.setTypeface(m_TypeFace);
		tv =(TextView)findViewById(R.id.text_remarks);
		tv.setTypeface(m_TypeFace);
		
		// Without a network nothing loads, and every dropdown stays disabled.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	private void GetClasses() {
		HashMap<String, String> detailsMap = new HashMap<String, String>();
		detailsMap.put("PartnerID", m_strPartnerID);
		// Task parameters are the case code, the endpoint URL and the map's toString form, for
		// example {PartnerID=12}.
		String[] params = new String[]{"5",
				m_appSettings.getAppSetting("SettingURL")
				+ "LoadClasses/?", detailsMap.toString()};
		setupTask(params);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] param) {
		// Clears any previous task before a new one starts, so only the latest request is tracked.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), param);
		mAsyncTaskManager.setupTask(m_task);
	}

	// Request codes: 5 classes, 6 sections, 7 exams, 8 exam schedule
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int m_nCase =0;
				// The code the request was created with picks the parsing branch below.
				m_nCase = ((KYCTask) task).m_nCase;
				String response = task.get().toString();
				response = m_appSettings.convertStandardJSONString(response);
				// An empty or null body after conversion counts as a server failure.
				if(response == null || response.equalsIgnoreCase("")){
					m_alert.showAlert("Alert", "Server Problem");
				}else{ 
					if(m_appSettings.isJSONValid(response)){
						JSONObject json_data = new JSONObject(response);
						if(m_nCase == 5){
							// A new class list also clears the section lists, because sections
							// from an earlier class no longer apply. The exam lists are left as
							// they are.
							if (m_lstClassNames != null) {
								m_lstClassNames.clear();
							}
							if (m_lstClassItems != null) {
								m_lstClassItems.clear();
							}
							if (m_lstSectionNames != null) {
								m_lstSectionNames.clear();
							}
							if (m_lstSectionItems != null) {
								m_lstSectionItems.clear();
							}
							JSONArray m_jaryClass = json_data.getJSONArray("Table1");
							for(int i=0;i<m_jaryClass.length();i++){
								m_hshMap = new HashMap<String, String>();
								JSONObject jObjct = m_jaryClass.getJSONObject(i);
								// Copies every key of the row into a fresh map, with each value
								// read as a string.
								Iterator<String> iterate = jObjct.keys();
								while(iterate.hasNext()){
									String m_strKey = iterate.next();
									String m_strKeyValue = jObjct.getString(m_strKey);
									m_hshMap.put(m_strKey, m_strKeyValue);
								}
									// A class is listed only if it is not yet present and its
									// IsCCE value equals "True", ignoring case. For example, given
									// two rows for class "V", the first with IsCCE "False" and the
									// second with "True", the first is skipped and the second is
									// added.
									if (!m_lstClassNames
											.contains(jObjct
													.getString("ClassName"))) {
										if(jObjct.has("IsCCE")){
											if(jObjct.getString("IsCCE").equalsIgnoreCase("True")){
												m_lstClassNames
												.add(jObjct
														.getString("ClassName"));
												m_lstClassItems
												.put(jObjct
														.getString("ClassName"),
														m_hshMap);
											}
										}
										
									}
							}
							// If no row qualifies, no adapter is set and the class dropdown stays
							// disabled.
							if (m_lstClassNames.size() > 0) {
								m_AutoClass.setEnabled(true);
								spinnerClassValues();
							}
						}else if(m_nCase == 6){
							if (m_lstSectionNames != null) {
								m_lstSectionNames.clear();
							}
							if (m_lstSectionItems != null) {
								m_lstSectionItems.clear();
							}
							// Sections come from "Table1" and are de-duplicated by SectionName;
							// unlike classes, they have no IsCCE filter.
							JSONArray m_jaryClass = json_data.getJSONArray("Table1");
							for(int i=0;i<m_jaryClass.length();i++){
								m_hshMap = new HashMap<String, String>();
								JSONObject jObjct = m_jaryClass.getJSONObject(i);
								Iterator<String> iterate = jObjct.keys();
								while(iterate.hasNext()){
									String m_strKey = iterate.next();
									String m_strKeyValue = jObjct.getString(m_strKey);
									m_hshMap.put(m_strKey, m_strKeyValue);
								}
								if (!m_lstSectionNames
										.contains(jObjct
												.getString("SectionName"))) {
										m_lstSectionNames
										.add(jObjct
												.getString("SectionName"));
										m_lstSectionItems
										.put(jObjct
												.getString("SectionName"),
												m_hshMap);


								}
							}
							if (m_lstSectionNames.size() > 0) {
								m_AutoSection.setEnabled(true);
								spinnerSectionValues();
							}
						}
						else if(m_nCase == 7){
							if (m_lstExamNames != null) {
								m_lstExamNames.clear();
							}
							if (m_lstExamsItems != null) {
								m_lstExamsItems.clear();
							}
							// Exams come from "Table" rather than "Table1", keyed by their
							// Examination name.
							JSONArray m_jaryClass = json_data.getJSONArray("Table");
							for(int i=0;i<m_jaryClass.length();i++){
								m_hshMap = new HashMap<String, String>();
								JSONObject jObjct = m_jaryClass.getJSONObject(i);
								Iterator<String> iterate = jObjct.keys();
								while(iterate.hasNext()){
									String m_strKey = iterate.next();
									String m_strKeyValue = jObjct.getString(m_strKey);
									m_hshMap.put(m_strKey, m_strKeyValue);
								}
								if (!m_lstExamNames
										.contains(jObjct
												.getString("Examination"))) {
									m_lstExamNames
									.add(jObjct
											.getString("Examination"));
									m_lstExamsItems
									.put(jObjct
											.getString("Examination"),
											m_hshMap);

								}
							}
							if (m_lstExamNames.size() > 0) {
								m_AutoExams.setEnabled(true);
								spinnerExamsValues();
							}
						}
						else if(m_nCase == 8){
							JSONArray jarry=json_data.getJSONArray("");
								// Shows the table and replaces any earlier adapter with one over
								// the new array.
								ll_List.setVisibility(View.VISIBLE);
								m_ExamsAdapter =new ExamsAdapter(jarry);
								m_ListView.setAdapter(m_ExamsAdapter);
						}
					}else{
						// A response that is not valid JSON is shown to the user as it is.
						m_alert.showAlert("Alert", response);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * Binds the class names to the class dropdown and sets up the class pick, which starts the
	 * section request.
	 */
	public void spinnerClassValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				CCEExams.this,
				R.layout.spinner_row,
				R.id.textView1,
				m_lstClassNames);

		m_AutoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);															
		// A threshold of 1 together with the touch listener means a tap opens the full list
		// without any typing.
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(adapter);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));
		m_AutoClass.setFocusableInTouchMode(true);
		m_AutoClass.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoClass.showDropDown();
				// Returning false lets the touch still go on to the view's own handling after the
				// list opens.
				return false;
			}
		});

		m_AutoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strClass = m_lstClassNames.get(position);
				// A new class invalidates the section and exam shown. The exam dropdown is also
				// disabled until a section is picked again.
				if (m_AutoSection!=null){
					m_AutoSection.setText("");
				}
				if (m_AutoExams!=null){
					m_AutoExams.setText("");
					m_AutoExams.setEnabled(false);
				}

				// If the name has no row, m_strClassId keeps its previous value.
				if (m_lstClassItems.containsKey(m_strClass)) {
					m_hshMap = m_lstClassItems.get(m_strClass);
					if (m_hshMap != null)
						m_strClassId = m_hshMap.get("ClassId");
				}
				// Hides any schedule from an earlier selection while new data loads.
				ll_List.setVisibility(View.GONE);
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> detailsMap = new HashMap<String, String>();
					detailsMap.put("ClassId", m_strClassId);
					detailsMap.put("PartnerID", m_strPartnerID);
					String[] params = new String[]{"6",
							m_appSettings.getAppSetting("SettingURL")
							+ "LoadSections/?", detailsMap.toString()};
					setupTask(params);

				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});		
	}

	/**
	 * Same setup as the class dropdown, for sections. A pick requests the exam list.
	 */
	public void spinnerSectionValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				CCEExams.this,
				R.layout.spinner_row,
				R.id.textView1,
				m_lstSectionNames);
		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));
		m_AutoSection.setFocusableInTouchMode(true);
		m_AutoSection.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoSection.showDropDown();
				return false;
			}
		});
		m_AutoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strSection = m_lstSectionNames.get(position);
				if (m_AutoExams!=null){
					m_AutoExams.setText("");
				}

				// Looks up the section ID, which the schedule request sends later; the exam list
				// request below does not use it.
				if (m_lstSectionItems.containsKey(m_strSection)) {
					m_hshMap = m_lstSectionItems.get(m_strSection);
					if (m_hshMap != null)
						m_strSectionId = m_hshMap.get("SectionId");
				}
				ll_List.setVisibility(View.GONE);
				if (NetWorkStatus.getNetWorkStatus()) {
					// The exam list is requested by class, partner and academic year, under the
					// key name "acdemicId".
					HashMap<String, String> detailsMap = new HashMap<String, String>();
					detailsMap.put("ClassId", m_strClassId);
					detailsMap.put("PartnerID", m_strPartnerID);
					detailsMap.put("acdemicId", m_strAcademicYearID);
					
					String[] params = new String[]{"7",
							m_appSettings.getAppSetting("SettingURL")
							+ "LoadScheduleExams/?", detailsMap.toString()};
					setupTask(params);

					
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});		
	}

	/**
	 * Sets up the exam dropdown, whose pick requests the schedule for the chosen class, section
	 * and exam.
	 */
	public void spinnerExamsValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				CCEExams.this, R.layout.spinner_row,
				R.id.textView1, m_lstExamNames);
		m_AutoExams.setEnabled(true);
		m_AutoExams.setThreshold(1);
		m_AutoExams.setSingleLine();
		m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoExams.setAdapter(adapter);
		m_AutoExams.setFocusable(false);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setTextColor(getResources().getColor(R.color.black));
		m_AutoExams.setFocusableInTouchMode(true);
		m_AutoExams.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoExams.showDropDown();
				return false;
			}
		});
		m_AutoExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the name from the adapter instead of m_lstExamNames, unlike the class and
				// section handlers.
				m_strExam = (String) parent.getItemAtPosition(position);
				if (m_lstExamsItems.containsKey(m_strExam)) {
					m_hshMap = m_lstExamsItems.get(m_strExam);
					if (m_hshMap != null)
						m_strExamId = m_hshMap.get("ExaminationID");
				}
				if (NetWorkStatus.getNetWorkStatus()) {
					// Sends the exam's name under "SelectedExam", with the section ID under
					// "Section".
					HashMap<String, String> detailsMap = new HashMap<String, String>();
					detailsMap.put("ClassId", m_strClassId);
					detailsMap.put("Section", m_strSectionId);
					detailsMap.put("PartnerID", m_strPartnerID);
					detailsMap.put("SelectedExam", m_strExam);
					detailsMap.put("AcademicYearID", m_strAcademicYearID);
					String[] params = new String[]{"8",
							m_appSettings.getAppSetting("SettingURL")
							+ "ViewCCEExamSchedule/?", detailsMap.toString()};
					setupTask(params);

				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Turns each object in the schedule array into one table row with serial number, subject,
	 * time, marks and remarks.
	 */
	public class ExamsAdapter extends BaseAdapter{
		JSONArray jArr;
		
		
		public ExamsAdapter(JSONArray jArr) {
			super();
			this.jArr = jArr;
		}

		@Override
		public int getCount() {
			return jArr.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON object; the rows are read straight from
			// jArr in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is never reused.
			convertView = getLayoutInflater().inflate(R.layout.cce_exam_row, null, true);
			
			TextView sno =(TextView)convertView.findViewById(R.id.text_sno);
			TextView sub =(TextView)convertView.findViewById(R.id.text_sub);
			TextView exam =(TextView)convertView.findViewById(R.id.text_exam);
			TextView marks =(TextView)convertView.findViewById(R.id.text_marks);
			TextView remarks =(TextView)convertView.findViewById(R.id.text_remarks);
			
			// Shades odd positions, so display rows 2, 4 and so on turn grey while the others keep
			// the layout's background.
			if(position%2==1){
				sno.setBackgroundColor(Color.parseColor("#EAEAEA"));
				sub.setBackgroundColor(Color.parseColor("#EAEAEA"));
				exam.setBackgroundColor(Color.parseColor("#EAEAEA"));
				marks.setBackgroundColor(Color.parseColor("#EAEAEA"));
				remarks.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			
			try{
				JSONObject jObj= jArr.getJSONObject(position);
				
				// Serial numbers are 1-based: position 0 shows "1".
				sno.setText(String.valueOf(position+1));
				sno.setTypeface(m_TypeFace);
				
				sub.setText(jObj.getString("SubjectName"));
				sub.setTypeface(m_TypeFace);
				
				// Date, then the time span, e.g. "10/03/2027 10:00 AM-12:00 PM".
				exam.setText(jObj.getString("ExamDate")+" "+jObj.getString("FromTime")+"-"+jObj.getString("ToTime"));
				exam.setTypeface(m_TypeFace);
				
				marks.setText(jObj.getString("Marks"));
				marks.setTypeface(m_TypeFace);
				
				// Remarks are always shown as "--"; none are read from the row.
				remarks.setText("--");
				remarks.setTypeface(m_TypeFace);
				
			}catch(Exception e){}
			
			return convertView;
		}	
	}

	/**
	 * Short toast, used for cancelled tasks and network alerts.
	 */
	public void ShowToast(String msg) {
		Toast.makeText(CCEExams.this, msg, Toast.LENGTH_SHORT).show();
	}
}
