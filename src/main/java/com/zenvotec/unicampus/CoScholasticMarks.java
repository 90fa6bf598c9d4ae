/*
 * Lets a user enter co-scholastic marks for a chosen class, section, field and descriptor, then
 * sends changed marks to the server. Four pickers form a cascade: each pick issues a request
 * through setupTask, and onTaskComplete parses the reply by its case code, fills the next picker's
 * name list and lookup map, then enables that picker. The descriptor pick loads student rows into
 * m_LstStudentMarks, which ExamsAdapter shows and edits. Selected IDs, maximum marks and the
 * scratch map m_hshMap are fields shared by the listeners, reply handler and update button, so
 * each request sends whatever earlier steps last stored.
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
import android.view.View.OnClickListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CoScholasticMarks extends Activity implements
		ITaskCompleteListener {

	/**
	 * Values read from AppSettings in onCreate; the partner ID goes into every request, the
	 * academic year ID into the descriptor, marks and update requests.
	 */
	String m_strURL = "", m_strUserName = "", m_strPartnerID = "",
			m_strAcademicYearID = "";

	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoField,
			m_AutoDescriptor;

	TextView m_tvDescriptor;

	RelativeLayout ll_List;

	/**
	 * Display names for each picker, in server order with duplicates dropped; the class and
	 * section listeners use the tapped position as an index into these lists.
	 */
	List<String> m_lstClassNames, m_lstSectionNames, m_lstFieldNames,
			m_lstDescriptorNames;

	ListView m_ListView;

	/**
	 * Per picker, maps a display name to every column of the first row with that name, as strings;
	 * the selection listeners pull IDs such as ClassId or SectionId from it.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems,
			m_lstSectionItems, m_lstFieldItems, m_lstDescriptorItems;

	Typeface m_TypeFace;

	AlertClass m_alert;

	/**
	 * Display names of the current selections; m_strDescriptor also names the JSON column that
	 * holds each student's marks in the case 9 reply.
	 */
	String m_strClass = "", m_strSection = "", m_strField = "",
			m_strDescriptor = "";

	/**
	 * IDs of the current selections, sent with later requests; each keeps its last value until a
	 * new pick replaces it, and is empty before the first pick.
	 */
	String m_strClassId = "", m_strSectionId = "", m_strFieldId = "",
			m_strDescriptorId = "";

	AppSettings m_appSettings;

	KYCTask m_task;

	ExamsAdapter m_ExamsAdapter;

	AsyncTaskManager mAsyncTaskManager = null;

	/**
	 * Success dialog built by showAlert; kept so a second success reply does not open another one
	 * on top.
	 */
	Dialog m_AlertDialog;

	/**
	 * Scratch map reused by the reply parser for each row and by the pick listeners for the
	 * looked-up row; its contents are only meaningful right after the step that set it.
	 */
	HashMap<String, String> m_hshMap = null;

	InputMethodManager inputManager;

	/**
	 * Student rows for the current descriptor; ExamsAdapter edits these same objects and the
	 * update button sends from them.
	 */
	List<StudentMarks> m_LstStudentMarks;

	/**
	 * Maximum marks of the chosen descriptor, copied into each student row on load and used as the
	 * upper bound when a mark is typed.
	 */
	Double m_fMaxMarks = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.co_scholastic_marks);

		m_alert = new AlertClass(this);

		m_appSettings = new AppSettings(this);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		m_strURL = m_appSettings.getAppSetting("SettingURL");

		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("Co-Scholastic Marks");

		// Each picker starts disabled and with no input type, so it cannot be typed into; it is
		// enabled only after its list arrives.
		m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL);

		m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL);

		m_AutoField = (AutoCompleteTextView) findViewById(R.id.auto_exam);
		m_AutoField.setTypeface(m_TypeFace);
		m_AutoField.setEnabled(false);
		m_AutoField.setInputType(InputType.TYPE_NULL);

		m_AutoDescriptor = (AutoCompleteTextView) findViewById(R.id.auto_subjects);
		m_AutoDescriptor.setTypeface(m_TypeFace);
		m_AutoDescriptor.setEnabled(false);
		m_AutoDescriptor.setInputType(InputType.TYPE_NULL);

		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (RelativeLayout) findViewById(R.id.ll_list);
		// The marks list stays hidden until a case 9 reply brings at least one student.
		ll_List.setVisibility(View.GONE);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the object saved by onRetainNonConfigurationInstance back to the task manager
		// after a configuration change.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstFieldNames = new ArrayList<String>();
		m_lstDescriptorNames = new ArrayList<String>();
		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstFieldItems = new HashMap<String, HashMap<String, String>>();
		m_lstDescriptorItems = new HashMap<String, HashMap<String, String>>();
		m_LstStudentMarks = new ArrayList<StudentMarks>();

		((TextView) findViewById(R.id.text_sno)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.text_sub)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.text_exam)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.text_marks)).setTypeface(m_TypeFace);

		// This is the marks column header; the case 9 handler relabels it with the chosen
		// descriptor name.
		m_tvDescriptor = ((TextView) findViewById(R.id.text_marks));
		m_tvDescriptor.setTypeface(m_TypeFace);

		// The class list is the first step of the cascade; without a network nothing is requested
		// and all pickers stay disabled.
		if (NetWorkStatus.getNetWorkStatus()) {

			GetClasses();

		} else {

			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

		Button btnUpdate = (Button) findViewById(R.id.button1);
		btnUpdate.setTypeface(m_TypeFace);

		btnUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// One update request per changed student with marks above zero
				for (int i = 0; i < m_LstStudentMarks.size(); i++) {

					StudentMarks marks = m_LstStudentMarks.get(i);
					if (marks != null) {

						if (NetWorkStatus.getNetWorkStatus()) {

							// Unedited rows and rows at zero are skipped. Example: a changed mark
							// of 7.5 sends secMarks "7.5" and maxMarks such as "10.0", since both
							// are Double values.
							if (marks.getSecuredMarks() != null
									&& marks.getSecuredMarks() > 0
									&& marks.isChanged()) {

								HashMap<String, String> hshUrlParams = new HashMap<String, String>();
								hshUrlParams.put("userId", marks.getUserId());
								hshUrlParams.put("classId", m_strClassId);
								hshUrlParams.put("sectionId", m_strSectionId);
								hshUrlParams
										.put("descriptorid", m_strDescriptorId);
								hshUrlParams.put("fieldId", m_strFieldId);
								hshUrlParams.put("secMarks",
										String.valueOf(marks.getSecuredMarks()));
								hshUrlParams.put("maxMarks",
										String.valueOf(m_fMaxMarks));
								hshUrlParams.put("partnerId", m_strPartnerID);
								hshUrlParams.put("academicYearId",
										m_strAcademicYearID);

								// Each row gets its own request with case code "10", which
								// onTaskComplete checks only when the reply is not valid JSON.
								String strUrl = m_appSettings
										.getAppSetting("SettingURL")
										+ "updateCoscholasticMarks/?";

								String[] arrParams = new String[] { "10",
										strUrl, hshUrlParams.toString() };
								setupTask(arrParams);

							}

						} else {
							// Offline, one toast appears for each non-null row, changed or not.
							ShowToast(getString(R.string.netwrk_alert));
						}

					}
				}
			}
		});

	}

	public void closeKeyBoard(View v) {

		// A null view is ignored.
		if (v != null)
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@SuppressWarnings("unchecked")
	private void GetClasses() {

		HashMap<String, String> hshUrlParams = new HashMap<String, String>();
		hshUrlParams.put("PartnerID", m_strPartnerID);

		String strUrl = m_appSettings.getAppSetting("SettingURL")
				+ "LoadClasses/?";
		// Parameters travel as the HashMap's toString form, e.g. "{PartnerID=12}"; code "5"
		// matches the class branch in onTaskComplete.
		String[] arrParams = new String[] { "5", strUrl,
				hshUrlParams.toString() };
		setupTask(arrParams);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Keeps the running task across a configuration change; onCreate hands it back via
		// getLastNonConfigurationInstance.
		return (mAsyncTaskManager.retainTask());
	}

	public void setupTask(String[] arrImgUrl) {
		// Resets the manager before attaching the new task; m_task always points at the latest one
		// created here.
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(CoScholasticMarks.this.getResources(), arrImgUrl);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		try {

			if (task.isCancelled()) {

				ShowToast(getString(R.string.task_cancelled));
			} else {
				// Case codes sent by this screen: 5 classes, 6 sections, 7 fields, 8 descriptors,
				// 9 student marks, 10 update result.
				int nCase = ((KYCTask) task).m_nCase;

				String strResult = task.get().toString();
				String strJSONValues = m_appSettings
						.convertStandardJSONString(strResult);

				// A null or empty reply after conversion is reported as a server problem without
				// touching any list.
				if (strJSONValues == null
						|| strJSONValues.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					// Replies that are not valid JSON go to the else branch, where the update
					// result text is matched.
					if (m_appSettings.isJSONValid(strJSONValues)) {

						JSONObject rslt = new JSONObject(strJSONValues);

						if (nCase == 5) {

							// A new class list also clears sections, since those belonged to the
							// previous class list.
							if (m_lstClassNames != null)
								m_lstClassNames.clear();
							if (m_lstClassItems != null)
								m_lstClassItems.clear();

							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();

							JSONArray jsonArray = rslt.getJSONArray("Table1");

							String key, value;

							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject jsonObj = jsonArray.getJSONObject(i);

								// Every column is copied into the row map as a string; getString
								// converts numeric values too.
								for (Iterator<String> iter = jsonObj.keys(); iter
										.hasNext();) {

									key = iter.next();
									value = jsonObj.getString(key);

									m_hshMap.put(key, value);

								}

								// Only classes flagged as CCE are offered
								if (!m_lstClassNames.contains(jsonObj
										.getString("ClassName")))
								{

									// Rows without IsCCE, or with any value other than "True"
									// ignoring case, are left out; a name already added blocks
									// later rows with that name.
									if (jsonObj.has("IsCCE")) {

										if (jsonObj
												.getString("IsCCE")
												.equalsIgnoreCase("True")) {

											m_lstClassNames.add(jsonObj
													.getString("ClassName"));

											m_lstClassItems
													.put(jsonObj
															.getString("ClassName"),
															m_hshMap);
										}

									}

								}

							}

							// With no CCE class the picker stays disabled and the user cannot go
							// further.
							if (m_lstClassNames.size() > 0) {

								m_AutoClass.setEnabled(true);

								spinnerClassValues();

							}

						} else if (nCase == 6) {

							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();

							JSONArray jsonArray = rslt.getJSONArray("Table1");

							String key, value;

							for (int i = 0; i < jsonArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();

								JSONObject jsonObj = jsonArray.getJSONObject(i);

								for (Iterator<String> iter = jsonObj.keys(); iter
										.hasNext();) {

									key = iter.next();
									value = jsonObj.getString(key);

									m_hshMap.put(key, value);

								}

								// Only the first row for a section name is kept; later rows with
								// the same name are dropped along with their IDs.
								if (!m_lstSectionNames.contains(jsonObj
										.getString("SectionName"))) {

									m_lstSectionNames.add(jsonObj
											.getString("SectionName"));

									m_lstSectionItems.put(
											jsonObj.getString("SectionName"),
											m_hshMap);
								}

							}

							// An empty reply leaves the section picker's enabled state and adapter
							// as they were.
							if (m_lstSectionNames.size() > 0) {

								m_AutoSection.setEnabled(true);
								spinnerSectionValues();

							}

						} else if (nCase == 7) {

							if (m_lstFieldNames != null)
								m_lstFieldNames.clear();
							if (m_lstFieldItems != null)
								m_lstFieldItems.clear();

							// Fields and descriptors are read from "Table", unlike classes and
							// sections, which use "Table1".
							JSONArray jsonArray = rslt.getJSONArray("Table");

							String key, value;

							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject jsonObj = jsonArray.getJSONObject(i);

								for (Iterator<String> iter = jsonObj.keys(); iter
										.hasNext();) {

									key = iter.next();
									value = jsonObj.getString(key);

									m_hshMap.put(key, value);

								}

								if (!m_lstFieldNames.contains(jsonObj
										.getString("FieldName"))) {

									m_lstFieldNames.add(jsonObj
											.getString("FieldName"));

									m_lstFieldItems.put(
											jsonObj.getString("FieldName"),
											m_hshMap);

								}

							}

							if (m_lstFieldNames.size() > 0) {

								m_AutoField.setEnabled(true);
								spinnerFieldValues();

							}

						} else if (nCase == 8) {

							if (m_lstDescriptorNames != null)
								m_lstDescriptorNames.clear();
							if (m_lstDescriptorItems != null)
								m_lstDescriptorItems.clear();

							JSONArray jsonArray = rslt.getJSONArray("Table");

							String key, value;

							for (int i = 0; i < jsonArray.length(); i++) {

								m_hshMap = new HashMap<String, String>();

								JSONObject jsonObj = jsonArray.getJSONObject(i);

								for (Iterator<String> iter = jsonObj.keys(); iter
										.hasNext();) {

									key = iter.next();
									value = jsonObj.getString(key);

									m_hshMap.put(key, value);

								}

								// The first row for a descriptor name supplies its
								// PartnerDescriptorId and MaximumMarks when that descriptor is
								// picked.
								if (!m_lstDescriptorNames.contains(jsonObj
										.getString("DescriptorName"))) {

									m_lstDescriptorNames.add(jsonObj
											.getString("DescriptorName"));

									m_lstDescriptorItems.put(
											jsonObj.getString("DescriptorName"),
											m_hshMap);

								}

							}

							if (m_lstDescriptorNames.size() > 0) {

								m_AutoDescriptor.setEnabled(true);
								spinnerDescriptorValues();

							}

						} else if (nCase == 9) {

							JSONArray jsonArray = rslt.getJSONArray("");

							String value;

							// Rows from an earlier descriptor are dropped before the new ones are
							// parsed.
							if (m_LstStudentMarks != null)
								m_LstStudentMarks.clear();

							if (jsonArray != null && jsonArray.length() > 0) {

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObj = jsonArray
											.getJSONObject(i);

									jsonObj.keys();

									// Each row starts unchanged with the current m_fMaxMarks, so
									// the descriptor pick must have set m_fMaxMarks before this
									// reply is handled.
									StudentMarks marks = new StudentMarks();
									marks.setUserId(jsonObj
											.getString("User Name"));

									// The roll number is not read from this reply and is fixed at
									// "0".
									marks.setRollNo("0");

									marks.setAdmnNo(jsonObj
											.getString("Admission No"));
									marks.setName(jsonObj
											.getString("Student Name"));

									marks.setMaxMarks(m_fMaxMarks);

									marks.setIsChanged(false);

									value = "";

									// The marks column is named after the selected descriptor
									if (!m_strDescriptor.equalsIgnoreCase(""))

										value = jsonObj
												.getString(m_strDescriptor);

									// Example: a cell "8" gives 8.0; an empty cell gives 0.0,
									// which the update button skips until a value above zero is
									// entered.
									if (value != null
											&& !value.equalsIgnoreCase(""))
										marks.setSecuredMarks(Double
												.parseDouble(value));
									else
										marks.setSecuredMarks(0.0);

									m_LstStudentMarks.add(marks);

								}

							}

							// An empty result keeps the list hidden; a non-empty one installs a
							// new adapter so the rows are rebuilt from m_LstStudentMarks.
							if (m_LstStudentMarks.size() > 0) {

								m_tvDescriptor.setText(m_strDescriptor);

								ll_List.setVisibility(View.VISIBLE);

								m_ExamsAdapter = new ExamsAdapter();
								m_ListView.setAdapter(m_ExamsAdapter);

							} else {

								ll_List.setVisibility(View.GONE);

							}

						}

					} else {
						if (nCase == 10) {

							// Skipped while the success dialog is open, so several update replies
							// produce one dialog; failure alerts in this branch are also skipped
							// then.
							if (m_AlertDialog == null
									|| !m_AlertDialog.isShowing()) {

								// Success is detected by the reply containing this phrase; any
								// other text is shown as an alert and the screen stays open.
								if (strJSONValues != null
										&& strJSONValues
												.contains("Co-Scholastic Marks updated successfully")) {

									showAlert(strJSONValues);

								} else {

									m_alert.showAlert("Alert", strJSONValues);

								}

							}

						} else {
							m_alert.showAlert("Alert", strJSONValues);
						}
					}
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// A reply with a missing JSON key or a non-numeric value is printed and reported
			// with an alert.
			e.printStackTrace();
			m_alert.showAlert("Alert", "Server Problem");
		} catch (Exception e) {
			// Any other exception is only printed; the user sees no message.
			e.printStackTrace();
		}
	}

	public void showAlert(String strMessage) {

		m_AlertDialog = new Dialog(CoScholasticMarks.this,
				R.style.LightThemeSelector);
		// Neither back nor an outside touch closes it; only OK does, and OK also finishes the
		// activity.
		m_AlertDialog.setCancelable(false);

		m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflator = (LayoutInflater) CoScholasticMarks.this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View alertView = inflator.inflate(R.layout.custom_alert, null, false);

		m_AlertDialog.setCanceledOnTouchOutside(false);
		m_AlertDialog.setContentView(alertView);
		m_AlertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tvTitle = ((TextView) m_AlertDialog
				.findViewById(R.id.textView3));
		// The title view is hidden, so only the message and OK button show.
		tvTitle.setVisibility(View.GONE);

		TextView tvDescription = ((TextView) m_AlertDialog
				.findViewById(R.id.textView1));

		tvDescription.setText(strMessage);

		tvDescription.setTypeface(m_TypeFace);

		TextView tv_ok = ((TextView) m_AlertDialog.findViewById(R.id.textView2));
		tv_ok.setText(CoScholasticMarks.this.getResources().getString(
				R.string.common_ok).toUpperCase());

		tv_ok.setTypeface(m_TypeFace);

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				m_AlertDialog.dismiss();

				// Leaves the screen after a successful update.
				finish();
			}
		});

		m_AlertDialog.show();

	}

	public void spinnerClassValues() {

		// Backed by m_lstClassNames itself, so clearing and refilling that list on a later case 5
		// reply changes this adapter's data.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		m_AutoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		// Threshold 1 plus the touch listener below open the full list on touch, even though the
		// field cannot be typed into.
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(adapter);

		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));
		m_AutoClass.setFocusableInTouchMode(true);

		m_AutoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoClass.showDropDown();

				// Returning false lets the normal touch handling run as well.
				return false;
			}
		});

		m_AutoClass.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 indexes m_lstClassNames directly, which matches the shown row only while
				// the drop-down is unfiltered.
				m_strClass = (String) m_lstClassNames.get(arg2);

				// A new class makes later choices stale: the section text is cleared, and the
				// field and descriptor are cleared and disabled.
				if (m_AutoSection != null)
					m_AutoSection.setText("");

				if (m_AutoField != null) {

					m_AutoField.setText("");
					m_AutoField.setEnabled(false);
				}

				if (m_AutoDescriptor != null) {

					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
				}

				// If the name is not in the map, m_strClassId keeps the previous class's ID.
				if (m_lstClassItems.containsKey(m_strClass)) {

					m_hshMap = (HashMap<String, String>) m_lstClassItems
							.get(m_strClass);

					if (m_hshMap != null) {

						m_strClassId = m_hshMap.get("ClassId");
					}

				}

				// Hides the previous selection's marks until the new chain reaches case 9.
				ll_List.setVisibility(View.GONE);

				if (NetWorkStatus.getNetWorkStatus()) {

					HashMap<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("ClassId", m_strClassId);
					urlParams.put("PartnerID", m_strPartnerID);
					String strUrl = m_appSettings.getAppSetting("SettingURL")
							+ "LoadSections/?";
					String[] arrParams = new String[] { "6", strUrl,
							urlParams.toString() };
					setupTask(arrParams);

				} else {

					ShowToast(getString(R.string.netwrk_alert));

				}

			}
		});

	}

	public void spinnerSectionValues() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionNames);

		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);

		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));
		m_AutoSection.setFocusableInTouchMode(true);

		m_AutoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoSection.showDropDown();

				return false;
			}
		});

		m_AutoSection.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				m_strSection = (String) m_lstSectionNames.get(arg2);

				if (m_AutoField != null)
					m_AutoField.setText("");

				if (m_AutoDescriptor != null) {

					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
				}

				if (m_lstSectionItems.containsKey(m_strSection)) {

					m_hshMap = (HashMap<String, String>) m_lstSectionItems
							.get(m_strSection);

					if (m_hshMap != null) {

						m_strSectionId = m_hshMap.get("SectionId");
					}

				}

				ll_List.setVisibility(View.GONE);

				if (NetWorkStatus.getNetWorkStatus()) {

					HashMap<String, String> urlParams = new HashMap<String, String>();

					// The fields request carries only the partner ID; class and section are not
					// sent here, only stored for the marks and update requests.
					urlParams.put("partnerId", m_strPartnerID);

					String strUrl = m_appSettings.getAppSetting("SettingURL")
							+ "fields/?";
					String[] arrParams = new String[] { "7", strUrl,
							urlParams.toString() };
					setupTask(arrParams);

				} else {

					ShowToast(getString(R.string.netwrk_alert));

				}

			}
		});

	}

	public void spinnerFieldValues() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstFieldNames);

		m_AutoField.setEnabled(true);

		m_AutoField.setThreshold(1);
		m_AutoField.setSingleLine();
		m_AutoField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoField.setAdapter(adapter);
		// setFocusableInTouchMode(true) below makes the view focusable again for touch.
		m_AutoField.setFocusable(false);

		m_AutoField.setTypeface(m_TypeFace);
		m_AutoField.setTextColor(getResources().getColor(R.color.black));
		m_AutoField.setFocusableInTouchMode(true);

		m_AutoField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoField.showDropDown();

				return false;
			}
		});

		m_AutoField.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the tapped name from the adapter, so it matches the shown row even when
				// the drop-down is filtered.
				m_strField = (String) parent.getItemAtPosition(position);

				// Unlike a class or section pick, this leaves the descriptor picker enabled with
				// its old list until the new descriptors arrive.
				if (m_AutoDescriptor != null) {

					m_AutoDescriptor.setText("");

				}

				if (m_lstFieldItems.containsKey(m_strField)) {

					m_hshMap = (HashMap<String, String>) m_lstFieldItems
							.get(m_strField);

					if (m_hshMap != null) {

						m_strFieldId = m_hshMap.get("FieldId");
					}

				}

				if (NetWorkStatus.getNetWorkStatus()) {

					HashMap<String, String> urlParams = new HashMap<String, String>();

					// Descriptors depend only on the field, partner and academic year.
					urlParams.put("fieldId", m_strFieldId);
					urlParams.put("partnerId", m_strPartnerID);
					urlParams.put("academicYearId", m_strAcademicYearID);

					String strUrl = m_appSettings.getAppSetting("SettingURL")
							+ "getDescriptors/?";
					String[] arrParams = new String[] { "8", strUrl,
							urlParams.toString() };
					setupTask(arrParams);

				} else {

					ShowToast(getString(R.string.netwrk_alert));

				}

			}

		});

	}

	public void spinnerDescriptorValues() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstDescriptorNames);

		m_AutoDescriptor.setEnabled(true);

		m_AutoDescriptor.setThreshold(1);
		m_AutoDescriptor.setSingleLine();
		m_AutoDescriptor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoDescriptor.setAdapter(adapter);
		m_AutoDescriptor.setFocusable(false);

		m_AutoDescriptor.setTypeface(m_TypeFace);
		m_AutoDescriptor.setTextColor(getResources().getColor(R.color.black));
		m_AutoDescriptor.setFocusableInTouchMode(true);

		m_AutoDescriptor.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoDescriptor.showDropDown();

				return false;
			}
		});

		m_AutoDescriptor.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				m_strDescriptor = (String) parent.getItemAtPosition(position);

				if (m_lstDescriptorItems.containsKey(m_strDescriptor)) {

					m_hshMap = (HashMap<String, String>) m_lstDescriptorItems
							.get(m_strDescriptor);

					if (m_hshMap != null) {

						m_strDescriptorId = m_hshMap
								.get("PartnerDescriptorId");

						// MaximumMarks must parse as a number; e.g. "10" gives 10.0, which later
						// caps typed marks and limits input to two characters.
						m_fMaxMarks = Double.parseDouble(m_hshMap
								.get("MaximumMarks"));
					}

				}

				ll_List.setVisibility(View.GONE);

				if (NetWorkStatus.getNetWorkStatus()) {

					HashMap<String, String> urlParams = new HashMap<String, String>();

					// All six values come from earlier picks and settings; the reply's marks
					// column is then looked up by m_strDescriptor.
					urlParams.put("classId", m_strClassId);
					urlParams.put("sectionId", m_strSectionId);
					urlParams.put("fieldId", m_strFieldId);
					urlParams.put("descriptorid", m_strDescriptorId);
					urlParams.put("partnerId", m_strPartnerID);
					urlParams.put("academicYearId", m_strAcademicYearID);

					String strUrl = m_appSettings.getAppSetting("SettingURL")
							+ "getCoShalsticMarks/?";
					String[] arrParams = new String[] { "9", strUrl,
							urlParams.toString() };
					setupTask(arrParams);

				} else {

					ShowToast(getString(R.string.netwrk_alert));

				}

			}
		});

	}

	public void ShowToast(String strMsg) {

		// Short toast with the given text.
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows m_LstStudentMarks one row per student and writes typed marks straight back into those
	 * objects.
	 */
	public class ExamsAdapter extends BaseAdapter {

		StudentMarks marks;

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

			// Row IDs are just positions.
			return position;
		}

		/**
		 * Per-row view references and the row's StudentMarks, captured by that row's TextWatcher.
		 */
		public class MarksHolder {

			StudentMarks marks;

			TextView tv_sno;

			TextView tv_admno;

			TextView tv_name;

			EditText et_marks;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Always inflates a fresh row instead of reusing convertView, so each EditText gets
			// exactly one TextWatcher bound to this position.
			View view = getLayoutInflater().inflate(R.layout.cce_update_row,
					null, true);
			final MarksHolder holder = new MarksHolder();

			holder.tv_sno = (TextView) view.findViewById(R.id.text_sno);
			holder.tv_admno = (TextView) view.findViewById(R.id.text_adm);
			holder.tv_name = (TextView) view.findViewById(R.id.text_name);
			holder.et_marks = (EditText) view.findViewById(R.id.text_marks);

			try {

				holder.marks = (StudentMarks) m_LstStudentMarks.get(position);

				// The first column shows the user ID, not a serial number.
				holder.tv_sno.setText(holder.marks.getUserId());
				holder.tv_sno.setTypeface(m_TypeFace);

				holder.tv_admno.setText(holder.marks.getAdmnNo());
				holder.tv_admno.setTypeface(m_TypeFace);

				holder.tv_name.setText(holder.marks.getName());
				holder.tv_name.setTypeface(m_TypeFace);

				// The current mark is shown as a hint, e.g. "7.5" or "0.0", so the field itself
				// starts empty.
				holder.et_marks.setHint(holder.marks.getSecuredMarks() + "");
				holder.et_marks.setTypeface(m_TypeFace);

				// Limit input length to the digit count of the maximum marks
				InputFilter[] Ifltr = new InputFilter[1];
				// Example: max 100.0 gives intValue 100, so 3 characters; a decimal point counts
				// as one of them.
				Ifltr[0] = new InputFilter.LengthFilter(String.valueOf(holder.marks
						.getMaxMarks().intValue()).length());
				holder.et_marks.setFilters(Ifltr);

				holder.et_marks.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						double value = 0.0;
						try {

							// Empty text gives 0, which passes the range check and is stored as
							// the mark, so the row is flagged changed but not sent.
							if (!s.toString().equalsIgnoreCase(""))
								value = Double.parseDouble(s.toString());

							// Reads the row from the list again so the edit lands on the object
							// the update button sends.
							holder.marks = m_LstStudentMarks.get(position);

							// The range is 0 to m_fMaxMarks inclusive; with max 10, "10" passes
							// and "12" fails.
							if (isInRange(0, m_fMaxMarks, value)) {

								holder.marks.setIsChanged(true);

								holder.marks.setSecuredMarks(value);

							} else {

								// The setText below fires this watcher again, which stores the
								// trimmed value; e.g. "12" becomes "1" and stores 1.0.
								holder.marks.setIsChanged(true);

								// Drop the last typed character when out of range
								s = s.subSequence(0, s.length() - 1);
								holder.et_marks.setText(s);

								holder.et_marks.setSelection(s.length());

								m_alert.ShowToast("Entered marks greater than Max marks");

							}

						} catch (NumberFormatException nfe) {

							// Text such as "." or "-" cannot be parsed; it is logged and the
							// stored mark is left as it was.
							Log.e("ERROR", "error reading double value: "
									+ s.toString());
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Inclusive range check that accepts the bounds in either order. Example: a=0, b=10 checks
		 * 0 ≤ c ≤ 10; with b=0, only c=0 passes.
		 */
		private boolean isInRange(double a, double b, double c) {

			if (b > a)
				return c >= a && c <= b;
			else {
				return c >= b && c <= a;
			}

		}

	}
}
