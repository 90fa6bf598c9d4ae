/*
 * Runs a screen where a faculty user picks a class, section, exam and subject from four chained
 * dropdowns, then views and edits each student's marks for that subject and sends the changed
 * marks to the server. Every server call goes through setupTask with a numeric case code: 5 loads
 * classes, 6 loads sections, 7 loads exams, 8 loads subjects, 9 loads marks and 10 saves marks.
 * onTaskComplete reads the code back from the finished KYCTask and fills the matching lists. Each
 * dropdown's item handler stores the chosen id in a field and requests the next level, so the ids
 * must be chosen in order. The ExamsAdapter shares m_LstStudentMarks and m_fMaxMarks with the
 * activity, so edits made in list rows are what the submit button sends.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentMarks;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own AsyncTaskManager, so every reply arrives in onTaskComplete
 * whatever the request was.
 */
public class CCEExamMarksUpdate extends Activity implements
		ITaskCompleteListener {
	AlertClass m_alert;
	AppSettings m_appSettings;
	Typeface m_TypeFace;
	InputMethodManager inputManager;

	// Url, User, Org Details
	String m_strURL = "", m_strUserName = "", m_strPartnerID = "",
			m_strAcademicYearID = "";

	// Request Student Details
	String m_strClass = "", m_strSection = "", m_strExam = "",
			m_strSubject = "", m_strClassId = "", m_strSectionId = "",
			m_strExamId = "", m_strSubjectId = "";

	// Class, Section, Exam & Subject Auto Complete Boxes
	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoExams,
			m_AutoSubject;
	/**
	 * Display names for each dropdown, in server order with duplicates removed; the adapters are
	 * built over these same list objects.
	 */
	List<String> Classnames, Sectionnames, Examsnames, Subjectsnames;

	// List View
	ListView m_ListView;
	RelativeLayout ll_List;

	// Hash Maps
	HashMap<String, String> m_hshMap = null;
	/**
	 * Map each display name to the full row it came from, with every value kept as a string; ids
	 * are looked up here when a name is picked.
	 */
	HashMap<String, HashMap<String, String>> Classitems, Sectionitems,
			Examsitems, Subjectitems;

	// TextView for Max Marks
	TextView m_tvMaxMarks;
	/**
	 * Set while parsing a marks reply and read by the row editor as the upper bound and by the
	 * submit button as the value sent as maxMarks.
	 */
	Double m_fMaxMarks = 0.00;

	// KYC Async Task Class
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * The most recent task handed to the manager; a new one replaces it on every request.
	 */
	KYCTask m_task;

	// Alert Dialog
	Dialog m_AlertDialog;

	ExamsAdapter m_ExamsAdapter;
	/**
	 * The rows shown in the list; the adapter reads this list directly, so clearing or filling it
	 * changes what the list reports.
	 */
	List<StudentMarks> m_LstStudentMarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which the Android window
		// API requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cce_marks_update);

		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		TextView TV_TITLE = (TextView) findViewById(R.id.title);
		TV_TITLE.setText("CCE Exam Marks Update");

		m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		// Each dropdown starts disabled and is enabled only once its list has loaded; TYPE_NULL
		// keeps the soft keyboard from editing the text, so values come from the dropdown.
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL);

		m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL);

		m_AutoExams = (AutoCompleteTextView) findViewById(R.id.auto_exam);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setEnabled(false);
		m_AutoExams.setInputType(InputType.TYPE_NULL);

		m_AutoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subjects);
		m_AutoSubject.setTypeface(m_TypeFace);
		m_AutoSubject.setEnabled(false);
		m_AutoSubject.setInputType(InputType.TYPE_NULL);

		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (RelativeLayout) findViewById(R.id.ll_list);
		// The marks list stays hidden until a marks reply holds at least one student.
		ll_List.setVisibility(View.GONE);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept over a configuration change, which
		// onRetainNonConfigurationInstance hands back through retainTask.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		Classnames = new ArrayList<String>();
		Sectionnames = new ArrayList<String>();
		Examsnames = new ArrayList<String>();
		Subjectsnames = new ArrayList<String>();
		Classitems = new HashMap<String, HashMap<String, String>>();
		Sectionitems = new HashMap<String, HashMap<String, String>>();
		Examsitems = new HashMap<String, HashMap<String, String>>();
		Subjectitems = new HashMap<String, HashMap<String, String>>();
		m_LstStudentMarks = new ArrayList<StudentMarks>();

		TextView tvsno = (TextView) findViewById(R.id.text_sno);
		tvsno.setTypeface(m_TypeFace);
		TextView tvsub = (TextView) findViewById(R.id.text_sub);
		tvsub.setTypeface(m_TypeFace);
		TextView tvexam = (TextView) findViewById(R.id.text_exam);
		tvexam.setTypeface(m_TypeFace);
		TextView tv_marks = (TextView) findViewById(R.id.text_marks);
		tv_marks.setTypeface(m_TypeFace);

		m_tvMaxMarks = (TextView) findViewById(R.id.text_max_marks);
		m_tvMaxMarks.setTypeface(m_TypeFace);

		// Only the class list is fetched here; each later list is requested from the item handler
		// of the dropdown before it.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

		// Submit changed marks
		Button bok = (Button) findViewById(R.id.button1);
		bok.setTypeface(m_TypeFace);
		bok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends one case-10 request for each student whose marks are above 0 and flagged
				// changed. For example, with three students of whom only one was edited to 45.0,
				// one request goes out. The network check runs once per non-null student, so when
				// offline a toast appears for each one.
				for (int i = 0; i < m_LstStudentMarks.size(); i++) {
					StudentMarks s = m_LstStudentMarks.get(i);
					if (s != null) {
						if (NetWorkStatus.getNetWorkStatus()) {
							if (s.getSecuredMarks() != null
									&& s.getSecuredMarks() > 0) {
								// Prepare Student Marks Details
								if (s.isChanged()) {
									HashMap<String, String> hshMap = new HashMap<String, String>();
									hshMap.put("studentUserId", s.getUserId());
									hshMap.put("classId", m_strClassId);
									hshMap.put("sectionId", m_strSectionId);
									hshMap.put("subjectId", m_strSubjectId);
									hshMap.put("examinationId", m_strExamId);
									hshMap.put("secMarks",
											String.valueOf(s.getSecuredMarks()));
									hshMap.put("maxMarks",
											String.valueOf(m_fMaxMarks));
									hshMap.put("PartnerID", m_strPartnerID);
									hshMap.put("AcademicYearID",
											m_strAcademicYearID);
									hshMap.put("facultyUserId", m_strUserName);

									// Calling Save Details Task
									String[] parameters = new String[] {
											"10",
											(m_appSettings
													.getAppSetting("SettingURL")
													+ "updateExamMarks/?"),
											hshMap.toString() };
									setupTask(parameters);
								}
							}
						} else {
							ShowToast(getString(R.string.netwrk_alert));
						}
					}
				}
			}
		});

	}

	/**
	 * Hides the soft keyboard for the window that the given view is attached to; a null view does
	 * nothing.
	 */
	public void closeKeyBoard(View v) {
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Asks for the class list with case code 5, sending only the partner id.
	 */
	private void GetClasses() {
		HashMap<String, String> hshMap = new HashMap<String, String>();
		hshMap.put("PartnerID", m_strPartnerID);

		String[] parameters = new String[] { "5",
				(m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?"),
				hshMap.toString() };
		this.setupTask(parameters);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Resets the manager before handing it a new task, so the manager holds one task at a time.
	 */
	public void setupTask(String[] parameters) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), parameters);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task only shows a toast; none of the lists or fields are touched.
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// Getting Result From webservice
				int n_Case = ((KYCTask) task).m_nCase;
				// The raw reply is normalised by convertStandardJSONString before the checks; a
				// null or empty result counts as a server problem.
				String result = m_appSettings
						.convertStandardJSONString(task.get().toString());
				if (result == null
						|| result.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					// Valid JSON replies are handled as cases 5 to 9; a reply that isn't JSON is
					// treated as a text message, which is how the case-10 save reply is read.
					if (m_appSettings.isJSONValid(result)) {

						JSONObject jsonObject = new JSONObject(result);

						// A new class list also clears the section lists, since sections belong to
						// a class.
						if (n_Case == 5) {
							if (Classnames != null) {
								Classnames.clear();
							}
							if (Classitems != null) {
								Classitems.clear();
							}
							if (Sectionnames != null) {
								Sectionnames.clear();
							}
							if (Sectionitems != null) {
								Sectionitems.clear();
							}
							// Getting values for Class items
							JSONArray jsonArray = jsonObject.getJSONArray("Table1");
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each row gets its own fresh map, so the stored row maps don't
								// share state; m_hshMap itself is a reused field.
								m_hshMap = new HashMap<String, String>();
								JSONObject innerJson = jsonArray.getJSONObject(i);
								Iterator<String> iterator = (Iterator<String>) innerJson
										.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = innerJson.getString(key);
									m_hshMap.put(key, value);
								}
								// Keeps only the first row for each ClassName, and only when IsCCE
								// equals "True" ignoring case; rows without IsCCE are dropped. For
								// example, rows VI(True), VI(True) and VII(False) give the single
								// entry VI.
								if (!Classnames.contains(innerJson
										.getString("ClassName"))) {
									if (innerJson.has("IsCCE")) {
										if (innerJson.getString("IsCCE")
												.equalsIgnoreCase("True")) {
											Classnames.add(innerJson
													.getString("ClassName"));
											Classitems
													.put(innerJson
															.getString("ClassName"),
															m_hshMap);
										}
									}
								}
							}
							// With no matching classes the dropdown stays disabled and nothing
							// more can be picked.
							if (Classnames.size() > 0) {
								m_AutoClass.setEnabled(true);
								spinnerClassValues();
							}

						} else if (n_Case == 6) {
							if (Sectionnames != null) {
								Sectionnames.clear();
							}
							if (Sectionitems != null) {
								Sectionitems.clear();
							}
							// Getting values for Section items
							JSONArray jsonArray = jsonObject.getJSONArray("Table1");
							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject innerJson = jsonArray.getJSONObject(i);
								Iterator<String> iterator = (Iterator<String>) innerJson
										.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = innerJson.getString(key);
									m_hshMap.put(key, value);
								}
								if (!Sectionnames.contains(innerJson
										.getString("SectionName"))) {
									Sectionnames.add(innerJson
											.getString("SectionName"));
									Sectionitems.put(
											innerJson.getString("SectionName"),
											m_hshMap);
								}
							}
							if (Sectionnames.size() > 0) {
								m_AutoSection.setEnabled(true);
								spinnerSectionValues();
							}

						} else if (n_Case == 7) {
							if (Examsnames != null) {
								Examsnames.clear();
							}
							if (Examsitems != null) {
								Examsitems.clear();
							}
							// Getting values for Exams Items
							JSONArray jsonArray = jsonObject.getJSONArray("Table");

							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject innerJson = jsonArray.getJSONObject(i);
								Iterator<String> iterator = (Iterator<String>) innerJson
										.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = innerJson.getString(key);
									m_hshMap.put(key, value);
								}
								if (!Examsnames.contains(innerJson
										.getString("Examination"))) {
									Examsnames.add(innerJson
											.getString("Examination"));
									Examsitems.put(
											innerJson.getString("Examination"),
											m_hshMap);
								}
							}
							if (Examsnames.size() > 0) {
								m_AutoExams.setEnabled(true);
								spinnerExamsValues();
							}

						} else if (n_Case == 8) {
							if (Subjectsnames != null) {
								Subjectsnames.clear();
							}
							if (Subjectitems != null) {
								Subjectitems.clear();
							}
							// Getting values for Subject Items
							JSONArray jsonArray = jsonObject.getJSONArray("Table");
							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject innerJson = jsonArray.getJSONObject(i);
								Iterator<String> iterator = (Iterator<String>) innerJson
										.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value = innerJson.getString(key);
									m_hshMap.put(key, value);
								}
								if (!Subjectsnames.contains(innerJson
										.getString("SubjectName"))) {
									Subjectsnames.add(innerJson
											.getString("SubjectName"));
									Subjectitems.put(
											innerJson.getString("SubjectName"),
											m_hshMap);
								}
							}
							if (Subjectsnames.size() > 0) {
								m_AutoSubject.setEnabled(true);
								spinnerSubjectValues();
							}

						} else if (n_Case == 9) {
							// Getting values for Students Marks
							JSONArray jsonArray = jsonObject.getJSONArray("");

							// The list and the maximum are both reset before parsing, so each
							// reply starts from empty and the first row can set the maximum again.
							if (m_LstStudentMarks != null) {
								m_LstStudentMarks.clear();
							}
							m_fMaxMarks = 0.00;
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject innerJson = jsonArray
											.getJSONObject(i);
									Iterator<String> iterator = (Iterator<String>) innerJson
											.keys();
									// The maximum is parsed only while m_fMaxMarks is still 0
									// (it is reset for each reply), so the first row that yields
									// a value fixes it for every later row. For example,
									// "12_Max Marks (50.00)" splits on spaces into "12_Max",
									// "Marks" and "(50.00)". Dropping the first and
									// last characters of the third part gives 50.0. A key whose id
									// part holds a space splits into more than three parts and is
									// skipped.
									if (m_fMaxMarks == 0.00) {
										// Max marks come in a key like "<id>_Max Marks (<value>)"
										while (iterator.hasNext()) {
											String key = iterator.next();
											if (innerJson.getString(key) != null) {
												if (key.contains("Max Marks")) {
													String arrTemp[] = key
															.split(" ");
													if (arrTemp != null && arrTemp.length == 3) {
														m_fMaxMarks = Double
																.parseDouble(arrTemp[2]
																		.substring(
																				1,
																				arrTemp[2]
																						.length() - 1));
													}
												}
											}
										}
									}
									// Each field is read with JSONObject.getString, which throws
									// when a key is absent; that stops the loop and is caught at
									// the end of onTaskComplete.
									StudentMarks s = new StudentMarks();
									s.setUserId(innerJson.getString("UserId"));
									s.setRollNo(innerJson.getString("Roll No"));
									s.setAdmnNo(innerJson
											.getString("Admission No"));
									s.setName(innerJson
											.getString("Student Name"));
									s.setMaxMarks(m_fMaxMarks);
									s.setIsChanged(false);
									// The marks are looked up under a key rebuilt from the subject
									// id and the maximum with two decimals. For example, subject
									// id 12 and maximum 50.0 give "12_Max Marks (50.00)", so the
									// key only matches when the reply uses the same id and the
									// same formatting.
									String strSecuredMarks = innerJson
											.getString(m_strSubjectId
													+ "_Max Marks ("
													+ String.format("%.2f",
															m_fMaxMarks) + ")");
									// An empty marks string becomes 0, and that row is then
									// skipped by the submit loop unless it is edited.
									if (strSecuredMarks != null
											&& !strSecuredMarks
													.equalsIgnoreCase("")) {
										s.setSecuredMarks(Double
												.parseDouble(strSecuredMarks));
									} else {
										s.setSecuredMarks((double) 0);
									}
									m_LstStudentMarks.add(s);
								}
							}
							System.out.println(m_fMaxMarks);
							// The label changes only when a maximum was found; otherwise it keeps
							// its earlier text.
							if (m_fMaxMarks > 0) {
								m_tvMaxMarks.setText("Max Marks:"
										+ String.format("%.2f", m_fMaxMarks));
							}
							// A new adapter is made for each reply, so every row is inflated again
							// from the fresh list.
							if (m_LstStudentMarks.size() > 0) {
								ll_List.setVisibility(View.VISIBLE);
								m_ExamsAdapter = new ExamsAdapter();
								m_ListView.setAdapter(m_ExamsAdapter);
							} else {
								ll_List.setVisibility(View.GONE);
							}
						}

					} else {
						// Only the save reply gets the dialog handling; any other non-JSON reply
						// is shown as a plain alert.
						if (n_Case == 10) {
							// The submit button can send several requests, so several replies
							// arrive; while a dialog from this activity is showing, later replies
							// are not displayed.
							if (m_AlertDialog == null
									|| !m_AlertDialog.isShowing()) {
								// A reply containing the success text opens the dialog whose OK
								// button closes the activity; any other text is shown through
								// AlertClass and the screen stays open.
								if (!(result == null)
										&& result.contains("Marks Updated Successfully")) {
									showAlert(result);
								} else {
									m_alert.showAlert("Alert", result);
								}
							}
						} else {
							m_alert.showAlert("Alert", result);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds a dialog that can't be cancelled by back or by touching outside, so OK is the only
	 * way out, and OK also finishes the activity.
	 */
	public void showAlert(String strText) {
		m_AlertDialog = new Dialog(this, R.style.LightThemeSelector);
		m_AlertDialog.setCancelable(false);
		m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null, false);
		m_AlertDialog.setCanceledOnTouchOutside(false);
		m_AlertDialog.setContentView(view);
		m_AlertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		// Title for Alert
		TextView title = (TextView) m_AlertDialog.findViewById(R.id.textView3);
		// The layout's title view is hidden, so only the message and the OK text show.
		title.setVisibility(View.GONE);

		// Text for Alert
		TextView message = (TextView) m_AlertDialog.findViewById(R.id.textView1);
		message.setText(strText);
		message.setTypeface(m_TypeFace);

		TextView titleOk = (TextView) m_AlertDialog.findViewById(R.id.textView2);
		titleOk.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		titleOk.setTypeface(m_TypeFace);
		titleOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_AlertDialog.dismiss();
				finish();
			}
		});
		m_AlertDialog.show();

	}

	/**
	 * Binds the class dropdown to Classnames, wires a touch listener that opens the full list, and
	 * wires an item handler that requests sections.
	 */
	public void spinnerClassValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, Classnames);
		m_AutoClass.setAdapter(adapter);

		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		// A threshold of 1 makes filtering start after one character; the touch listener opens the
		// dropdown regardless.
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(adapter);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));
		m_AutoClass.setFocusableInTouchMode(true);

		// Returning false lets the view carry on with its normal touch handling after the dropdown
		// is opened.
		m_AutoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoClass.showDropDown();
				return false;
			}
		});

		m_AutoClass.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the section, exam and subject text and disables exam and subject, so an
				// exam or subject can't be picked for the old class.
				m_strClass = Classnames.get(position);
				if (m_AutoSection != null) {
					m_AutoSection.setText("");
				}
				if (m_AutoExams != null) {
					m_AutoExams.setText("");
					m_AutoExams.setEnabled(false);
				}
				if (m_AutoSubject != null) {
					m_AutoSubject.setText("");
					m_AutoSubject.setEnabled(false);
				}
				// When the name isn't in the map, m_strClassId keeps its previous value and that
				// value is sent.
				if (Classitems.containsKey(m_strClass)) {
					m_hshMap = Classitems.get(m_strClass);
					if (m_hshMap != null) {
						m_strClassId = m_hshMap.get("ClassId");
					}
				}
				// Hide the marks list until the new selection is loaded
				ll_List.setVisibility(View.GONE);
				// Requests sections with case 6 for the chosen class id.
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("ClassId", m_strClassId);
					hshMap.put("PartnerID", m_strPartnerID);

					String[] parameters = new String[] {
							"6",
							(m_appSettings.getAppSetting("SettingURL") + "LoadSections/?"),
							hshMap.toString() };
					setupTask(parameters);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Binds the section dropdown; picking a section stores its id and requests exams.
	 */
	public void spinnerSectionValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, Sectionnames);
		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));
		m_AutoSection.setFocusableInTouchMode(true);

		m_AutoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoSection.showDropDown();
				return false;
			}
		});

		m_AutoSection.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strSection = Sectionnames.get(position);

				if (m_AutoExams != null) {
					m_AutoExams.setText("");
				}
				if (m_AutoSubject != null) {
					m_AutoSubject.setText("");
					m_AutoSubject.setEnabled(false);
				}
				// Looks up SectionId for the picked name; it is first sent in the subject request,
				// not the exam request.
				if (Sectionitems.containsKey(m_strSection)) {
					m_hshMap = Sectionitems.get(m_strSection);
					if (m_hshMap != null) {
						m_strSectionId = m_hshMap.get("SectionId");
					}
				}
				// Hide the marks list until the new selection is loaded
				ll_List.setVisibility(View.GONE);
				// Requests exams with case 7, sending the class id, partner and academic year
				// under the key acdemicId.
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("ClassId", m_strClassId);
					hshMap.put("PartnerID", m_strPartnerID);
					hshMap.put("acdemicId", m_strAcademicYearID);

					String[] parameters = new String[] {
							"7",
							(m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?"),
							hshMap.toString() };
					setupTask(parameters);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Binds the exam dropdown; picking an exam stores its id and requests subjects.
	 */
	public void spinnerExamsValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, Examsnames);

		m_AutoExams.setEnabled(true);
		m_AutoExams.setThreshold(1);
		m_AutoExams.setSingleLine();
		m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoExams.setAdapter(adapter);
		m_AutoExams.setFocusable(false);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setTextColor(getResources().getColor(R.color.black));
		m_AutoExams.setFocusableInTouchMode(true);
		m_AutoExams.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoExams.showDropDown();
				return false;
			}
		});

		m_AutoExams.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the picked text from the adapter at that position rather than from
				// Examsnames by index.
				m_strExam = (String) parent.getItemAtPosition(position);

				if (m_AutoSubject != null) {
					m_AutoSubject.setText("");
				}
				// Clearing the subject id stops an earlier subject's id from being used until a
				// new subject is picked.
				m_strSubjectId = "";
				// Hide the marks list until the new selection is loaded
				ll_List.setVisibility(View.GONE);
				if (Examsitems.containsKey(m_strExam)) {
					m_hshMap = Examsitems.get(m_strExam);
					if (m_hshMap != null) {
						m_strExamId = m_hshMap.get("ExaminationID");
					}
				}
				// Requests subjects with case 8, sending faculty, class, section and exam ids plus
				// the exam name and the fixed facultyType 3.
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("facultyUserId", m_strUserName);
					hshMap.put("facultyType", "3");
					hshMap.put("classId", m_strClassId);
					hshMap.put("sectionId", m_strSectionId);
					hshMap.put("examinationId", m_strExamId);
					hshMap.put("PartnerID", m_strPartnerID);
					hshMap.put("SelectedExam", m_strExam);
					hshMap.put("AcademicYearID", m_strAcademicYearID);

					String[] parameters = new String[] {
							"8",
							(m_appSettings.getAppSetting("SettingURL") + "examWiseSubjects/?"),
							hshMap.toString() };
					setupTask(parameters);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Binds the subject dropdown; picking a subject stores its id and requests the marks list.
	 */
	public void spinnerSubjectValues() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, Subjectsnames);

		m_AutoSubject.setEnabled(true);
		m_AutoSubject.setThreshold(1);
		m_AutoSubject.setSingleLine();
		m_AutoSubject.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSubject.setAdapter(adapter);
		m_AutoSubject.setFocusable(false);
		m_AutoSubject.setTypeface(m_TypeFace);
		m_AutoSubject.setTextColor(getResources().getColor(R.color.black));
		m_AutoSubject.setFocusableInTouchMode(true);
		m_AutoSubject.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoSubject.showDropDown();
				return false;
			}
		});

		m_AutoSubject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strSubject = (String) parent.getItemAtPosition(position);
				if (Subjectitems.containsKey(m_strSubject)) {
					m_hshMap = Subjectitems.get(m_strSubject);
					if (m_hshMap != null) {
						m_strSubjectId = m_hshMap.get("SubjectID");
					}
				}
				// Hide the marks list until the new selection is loaded
				ll_List.setVisibility(View.GONE);
				// Requests marks with case 9 for the full class, section, exam and subject
				// selection.
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> hshMap = new HashMap<String, String>();
					hshMap.put("classId", m_strClassId);
					hshMap.put("sectionId", m_strSectionId);
					hshMap.put("examinationId", m_strExamId);
					hshMap.put("subjectId", m_strSubjectId);
					hshMap.put("PartnerID", m_strPartnerID);
					hshMap.put("AcademicYearID", m_strAcademicYearID);

					String[] parameters = new String[] {
							"9",
							(m_appSettings.getAppSetting("SettingURL") + "getStudentMarksSubjectWise/?"),
							hshMap.toString() };
					setupTask(parameters);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Shows one editable row per StudentMarks and writes valid edits back into m_LstStudentMarks
	 * at the row's position.
	 */
	public class ExamsAdapter extends BaseAdapter {
		/**
		 * Shared by getView and every row's text watcher, and holds whichever student was last
		 * rendered or edited.
		 */
		StudentMarks s;

		@Override
		public int getCount() {
			return m_LstStudentMarks.size();
		}

		@Override
		public StudentMarks getItem(int position) {
			return m_LstStudentMarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class MarksHolder {
			StudentMarks s;
			TextView tv_sno, tv_admno, tv_name;
			EditText et_marks;
		}

		/**
		 * Inflates a new row on every call without reusing convertView, so each EditText gets
		 * exactly one watcher bound to its own position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row;
			TextView tv_sno, tv_admno, tv_name;
			final EditText tv_marks;
			LayoutInflater inflater = getLayoutInflater();
			row = inflater.inflate(R.layout.cce_update_row, null, true);

			tv_sno = (TextView) row.findViewById(R.id.text_sno);
			tv_admno = (TextView) row.findViewById(R.id.text_adm);
			tv_name = (TextView) row.findViewById(R.id.text_name);
			tv_marks = (EditText) row.findViewById(R.id.text_marks);

			try {
				s = m_LstStudentMarks.get(position);

				tv_sno.setText(s.getRollNo());
				tv_sno.setTypeface(m_TypeFace);

				tv_admno.setText(s.getAdmnNo());
				tv_admno.setTypeface(m_TypeFace);

				tv_name.setText(s.getName());
				tv_name.setTypeface(m_TypeFace);

				// The current marks appear as a hint, so the field starts empty. Double
				// concatenation gives text such as "45.0".
				tv_marks.setHint(s.getSecuredMarks() + "");
				tv_marks.setTypeface(m_TypeFace);
				// Limits input to the digit count of the maximum's integer part. For example, 50.0
				// gives "50", allowing 2 characters, while 100.0 allows 3.
				tv_marks.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						String.valueOf((int) s.getMaxMarks().intValue()).length()) });
				tv_marks.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						double marksObtained = 0.00;
						try {
							// An empty field counts as 0 for the range check and is stored as the
							// marks, so a cleared row is flagged changed but not sent.
							marksObtained = s.toString().equalsIgnoreCase("") ? 0.00
									: Double.parseDouble(s.toString());
							// Reads the row's student by the captured position instead of relying
							// on the shared field's earlier value.
							ExamsAdapter.this.s = getOuter().m_LstStudentMarks
									.get(position);
							// Accepts values from 0 up to the maximum, both ends included, and
							// stores them as changed.
							if (isInRange(0.00, getOuter().m_fMaxMarks,
									marksObtained)) {
								ExamsAdapter.this.s.setIsChanged(true);
								ExamsAdapter.this.s.setSecuredMarks(marksObtained);
							} else {
								// Drop the last typed character when out of range
								ExamsAdapter.this.s.setIsChanged(true);
								// Setting the shorter text fires this watcher again, and the
								// shorter value is checked again. For example, with a maximum of
								// 50, typing 5 then 7 gives 57, which is rejected and cut back to
								// 5.
								s = s.subSequence(0, s.length() - 1);
								tv_marks.setText(s);
								tv_marks.setSelection(s.length());
								m_alert.ShowToast("Entered marks greater than Max marks");
							}
						} catch (NumberFormatException e) {
							Log.e("ERROR", "error reading double value: "
									+ s.toString());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
				});
			

			} catch (Exception e) {
				e.printStackTrace();
			}

			return row;
		}

		/**
		 * Checks that c lies between a and b inclusive in either order. For example, (0, 50, 50)
		 * is true and (0, 50, 50.5) is false. With b = 0, when no maximum was parsed, only 0
		 * passes.
		 */
		private boolean isInRange(double a, double b, double c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}

		/**
		 * Gives the watchers a direct reference to the enclosing activity's fields.
		 */
		final CCEExamMarksUpdate getOuter() {
			return CCEExamMarksUpdate.this;
		}
	}

	/**
	 * Shows a short toast with the given text; it is used for network and cancel messages.
	 */
	public void ShowToast(String Message) {
		Toast.makeText(this, Message, Toast.LENGTH_SHORT)
				.show();
	}

}
