/*
 * Drives a screen for composing an SMS from a saved template and sending it to the whole school,
 * to staff, or to chosen classes, sections and students, with every list and count fetched from
 * web services under the SettingURL setting. Start-up chains requests: the SMS credit count (case
 * 9) comes first, and its reply requests the templates (case 5), which fill the template picker.
 * Requests go out two ways: setupTask runs a KYCTask whose reply reaches onTaskComplete(TaskBase)
 * and is routed by m_task.m_nCase, while CoomunicationTask is built with its own case number (0, 1
 * or 6) matching the branches of onTaskComplete(String, int). Picking a template, then a Send To
 * button, then narrowing widgets writes shared fields such as rdbSendTo, classID, SectionId and
 * selected_userids, which QuickSendSms reads to build the send request. The Send button first
 * saves a new or edited template and sends only from the save reply.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.CoomunicationTask;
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

public class Communication extends Activity implements ITaskCompleteListener, ResponseListner {

	/**
	 * Runs the KYCTask built by setupTask; created in onCreate with this activity passed as both
	 * context and listener.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	private DrawerGarment mDrawerGarment;

	Typeface m_TypeFace;
	/**
	 * The KYCTask most recently started by setupTask; onTaskComplete(TaskBase) reads its m_nCase
	 * to choose how to parse a reply, so it has to be the task whose reply is arriving.
	 */
	KYCTask m_task;

	/**
	 * EditText
	 */

	EditText et_new, et_sms_desc;

	/**
	 * LinearLayout
	 */

	LinearLayout ll_new, ll_staff, ll_student, ll_batches,
			ll_indi_staff, ll_sections, ll_users, ll_usercount;

	/**
	 * RadioButton
	 */

	RadioButton rb_entireschool, rb_staff, rb_students, rb_batches;

	TextView tv_usercount, tv_sms_count;

	Button button1;

	List<String> list_str_messages;

	List<HashMap<String, String>> list_messages;

	List<String> list_str_students;
	List<String> list_str_classes;

	List<String> list_str_sections;

	List<HashMap<String, String>> list_students;
	List<HashMap<String, String>> list_classes;
	List<HashMap<String, String>> list_sections;
	AutoCompleteTextView auto_message;
	AutoCompleteTextView auto_indi_staff;
	AutoCompleteTextView auto_staff;
	AutoCompleteTextView auto_classes;
	AutoCompleteTextView auto_Sections;
	AutoCompleteTextView auto_students;
	/**
	 * Characters per SMS part; every shown count is length / 160 + 1, so 0 to 159 characters count
	 * as 1 SMS and 160 as 2.
	 */
	final int Each_MSG = 160;

	/**
	 * "0" for all sections, "1" when the first named section is picked and "2" for any later one;
	 * reset whenever the Send To choice changes.
	 */
	String sectiontype = "0";
	/**
	 * The multi-select dialog last created; reply handling in onTaskComplete(TaskBase) and
	 * loadSections dismiss it before acting.
	 */
	ItemsClass_Dlg dlg;
	/**
	 * Credit balance and recipient count as ints, parsed from SMSCount and usercount at the start
	 * of QuickSendSms and compared before a send.
	 */
	int total_sms = 0, total_users = 0;

	/**
	 * Selection ids sent to the services; "0" in classID, SectionId or selected_userids stands for
	 * all, and multi-picks are comma lists such as "11,12".
	 */
	String PartnerID = "", AcademicYearId = "", classID = "", SectionId = "0",
			selected_userids = "0", mesg_desc = "";

	/**
	 * Drops an insertion only when the whole inserted text is a substring of the four characters
	 * &, %, ? and double quote: typing "&" is discarded, while pasting "x&y" passes because that
	 * text is no such substring. An empty source also matches, giving the same empty result a
	 * deletion already has.
	 */
	public static InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source != null && "&%?\"".contains("" + source)) {
				return "";
			}
			return null;
		}
	};

	/**
	 * rdbSendTo stays -1 until a usable Send To is chosen, then is 0 entire school, 1 staff, 2
	 * students; Usertype becomes 1 or 6 for the admin and teacher picks; Stdtype is 0, 1 or 2 for
	 * the day, residential and both student filters.
	 */
	int rdbSendTo = -1, Usertype = 2, Stdtype = 0; // all_staff =2
	/**
	 * SMSCount and usercount hold raw strings from the case 9 and case 6 replies; both start as
	 * "0", so with no replies QuickSendSms sees zero credits and refuses to send.
	 */
	String sms_title = "", usercount = "0", SMSCount = "0", m_StrUsertype = "";

	/**
	 * Flags linking the send flow: is_msg_cheched gates the radio buttons and Send;
	 * is_new_template and is_template_modified tell the save reply whether to go on and send;
	 * is_idi_staff_cheched stops a count reply from fetching the staff list again after a dialog
	 * pick.
	 */
	boolean is_idi_staff_cheched = false, is_msg_cheched = false,
			is_template_modified = false, is_new_template = false;
	int msg_desc_size = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_appSettings = new AppSettings(this);
		// Read once here and put into nearly every request below.
		PartnerID = m_appSettings.getAppSetting("PartnerID");
		AcademicYearId = m_appSettings.getAppSetting("AcademicYearID");

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands any object kept across a configuration change back to the manager, so a task still
		// running can report to this new instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// Created here and later only cleared and refilled, since the template click handler
		// iterates it.
		list_messages = new ArrayList<HashMap<String, String>>();

		tv_sms_count = (TextView) findViewById(R.id.sms_count);
		et_sms_desc = (EditText) findViewById(R.id.et_sms_desc);
		// Enter and the D-pad centre key append a newline themselves and consume the event, so
		// these keys always add a line break to the message.
		et_sms_desc.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER
								|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					et_sms_desc.append("\n");
					return true;
				}
				return false;
			}
		});

		// Same filter as the title field, keeping typed &, %, ? and double quote out of the
		// message.
		et_sms_desc.setFilters(new InputFilter[] { filter });

		et_sms_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Recounts from the whole field each time rather than from the Editable passed in.
				String Exsistingstr = et_sms_desc.getText().toString();
				int count = 0;
				if (Exsistingstr != null) {
					int str_Len = Exsistingstr.length();
					// Example: 300 characters gives 300 / 160 + 1 = 2 parts. At 450 or more the
					// text is cut to its first 448 characters; setText re-enters this watcher,
					// which then shows 448 / 160 + 1 = 3.
					if (str_Len < 450) {
						count = (int) ((str_Len / Each_MSG) + 1);
						tv_sms_count.setText("SMS Count :" + count);
					} else {
						Exsistingstr = Exsistingstr.substring(0, 448);
						et_sms_desc.setText(Exsistingstr);
						Toast.makeText(Communication.this,
								"Max. allowed characters are 450",
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		et_new = (EditText) findViewById(R.id.et_new);

		ll_usercount = (LinearLayout) findViewById(R.id.ll_usercount);
		ll_staff = (LinearLayout) findViewById(R.id.ll_staff);
		ll_student = (LinearLayout) findViewById(R.id.ll_student);
		ll_batches = (LinearLayout) findViewById(R.id.ll_batches);
		ll_indi_staff = (LinearLayout) findViewById(R.id.ll_indi_staff);

		ll_sections = (LinearLayout) findViewById(R.id.ll_sections);
		ll_users = (LinearLayout) findViewById(R.id.ll_users);

		ll_new = (LinearLayout) findViewById(R.id.ll_new);

		tv_usercount = (TextView) findViewById(R.id.tv_usercount);

		button1 = (Button) findViewById(R.id.button1);

		TextView textview1 = (TextView) findViewById(R.id.tv_tmp);
		TextView tv_message = (TextView) findViewById(R.id.tv_msg);
		TextView tv_city = (TextView) findViewById(R.id.sendto);
		TextView tv_count = (TextView) findViewById(R.id.tv_count);
		TextView tv_usertype = (TextView) findViewById(R.id.tv_usertype);
		TextView tv_users = (TextView) findViewById(R.id.tv_users);
		TextView tv_stdtype = (TextView) findViewById(R.id.tv_stdtype);
		TextView tv_classes = (TextView) findViewById(R.id.tv_classes);
		TextView tv_sections = (TextView) findViewById(R.id.tv_sections);
		TextView tv_stdusers = (TextView) findViewById(R.id.tv_stdusers);
		TextView tv_new_msg = (TextView) findViewById(R.id.tv_new);

		tv_new_msg.setTypeface(m_TypeFace);
		et_new.setTypeface(m_TypeFace);
		et_new.setFilters(new InputFilter[] { filter });

		textview1.setTypeface(m_TypeFace);
		tv_message.setTypeface(m_TypeFace);
		et_sms_desc.setTypeface(m_TypeFace);
		tv_usercount.setTypeface(m_TypeFace);
		tv_city.setTypeface(m_TypeFace);
		tv_count.setTypeface(m_TypeFace);
		tv_usertype.setTypeface(m_TypeFace);
		tv_users.setTypeface(m_TypeFace);
		tv_stdtype.setTypeface(m_TypeFace);
		tv_classes.setTypeface(m_TypeFace);
		tv_sections.setTypeface(m_TypeFace);
		tv_stdusers.setTypeface(m_TypeFace);
		button1.setTypeface(m_TypeFace);

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: a template picked, a Send To choice, non-empty text, and
				// for a new template a title; each failure only shows a message.
				if (is_msg_cheched) {

					if (rdbSendTo != -1) {
						String strText = et_sms_desc.getText().toString();

						if (strText != null && strText.length() > 0) {

							// A new or changed template is saved first through AddORUpdateSMSText;
							// the send itself happens in the save reply handler, which sees
							// is_new_template or is_template_modified and calls QuickSendSms.
							if (is_new_template) {

								String strTitle = et_new.getText().toString()
										.trim();

								if (strTitle == null
										|| strTitle.length() == 0) {
									new AlertClass(Communication.this)
											.ShowToast("Please enter Title");
								} else {
									// The title was checked in trimmed form but is saved as typed,
									// surrounding spaces included.
									AddORUpdateSMSText(et_new.getText()
											.toString(), strText);
								}
							} else {
								// Any difference from the loaded description, even one character,
								// saves the template under the picked title before sending.
								if (strText != null
										&& mesg_desc != null
										&& !mesg_desc.equals(strText)) {
									is_template_modified = true;
									AddORUpdateSMSText(auto_message.getText()
											.toString(), strText);
								} else if (mesg_desc.equals(strText)) {
									is_template_modified = false;
									QuickSendSms();
								}
							}

						} else {
							new AlertClass(Communication.this)
									.ShowToast("Please enter Text message");
						}
					} else {
						new AlertClass(Communication.this)
								.ShowToast("Please select Send To");
					}

				} else {
					Toast toast = Toast.makeText(Communication.this,
							"Please Select Template", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		// initializeRadioButtons installs the Send To listener; smsCount starts the request chain
		// that loads credits and then templates.
		initializeRadioButtons();
		sidemenu();
		smsCount();

	}

	/**
	 * Case 9 request; its reply stores SMSCount and then calls getFullmessages, so credits are
	 * known before the templates appear.
	 */
	private void smsCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		String smsTxt[] = {
				"9",
				m_appSettings.getAppSetting("SettingURL") + "GetSMSCount/?",
				params.toString() };
		setupTask(smsTxt);
	}

	/**
	 * Case 5 request for the template list; the reply fills list_messages and list_str_messages
	 * and calls loadmessages.
	 */
	private void getFullmessages() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		String smsTxt[] = {
				"5",
				m_appSettings.getAppSetting("SettingURL")
						+ "FillMessageTemplates/?", params.toString() };
		setupTask(smsTxt);

	}

	/**
	 * Saves a template through CoomunicationTask with case 0, matching the m_Case == 0 branch of
	 * onTaskComplete(String, int) that goes on to QuickSendSms. Only the URL element of smsTxt
	 * goes to execute; the parameters travel through the constructor.
	 */
	private void AddORUpdateSMSText(String title, String text) {

		if (title != null && text != null) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", PartnerID);
			params.put("acdemicId", AcademicYearId);
			params.put("SmsTitle", title);
			params.put("smstypedesc", text);

			String smsTxt[] = {
					"31",
					m_appSettings.getAppSetting("SettingURL")
							+ "AddORUpdateSMSText/?", params.toString() };

			CoomunicationTask task1 = new CoomunicationTask(
					Communication.this, 0, params);
			task1.showProgress(true);
			task1.execute(smsTxt[1]);

		} else {

			new AlertClass(Communication.this)
					.ShowToast("Title and Description should not be Empty");
		}

	}

	/**
	 * Requests the entire-school count twice: as a case 6 KYCTask through setupTask and through
	 * CoomunicationTask with case 6; both handlers' case 6 branches show Usercount and store it in
	 * usercount.
	 */
	private void getEntireSchoolCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		String smsTxt[] = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetEntireSchoolCount/?", params.toString() };
		setupTask(smsTxt);

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6,
				params);
		task.showProgress(true);
		task.execute(smsTxt[1]);

	}

	/**
	 * Case 6 staff count, sending the current rdbSendTo, the user type and "0" or a comma list of
	 * picked staff ids.
	 */
	private void GetStaffUsersList(String m_Usertype, String m_selected_userids) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("rdbSendTo", "" + rdbSendTo);
		params.put("selectedUsers", m_selected_userids);
		params.put("UserType", m_Usertype);
		String smsTxt[] = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStaffUsersList/?", params.toString() };
		CoomunicationTask task = new CoomunicationTask(Communication.this, 6,
				params);
		task.showProgress(true);
		task.execute(smsTxt[1]);

	}

	/**
	 * Case 7 request for the staff of one type; a type of 0 sends nothing. The reply builds the
	 * list for the individual staff dialog.
	 */
	private void GetStaffUsersByUserType(int m_Usertype) {

		if (m_Usertype != 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", PartnerID);
			params.put("AcademicYearId", AcademicYearId);
			params.put("UserType", "" + m_Usertype);
			String smsTxt[] = {
					"7",
					m_appSettings.getAppSetting("SettingURL")
							+ "GetStaffUsersByUserType/?", params.toString() };
			setupTask(smsTxt);
		}

	}

	/**
	 * s_url carries the case number, URL and parameter string, and KYCTask gets the whole array.
	 * When offline only a toast is shown and m_task keeps its old task.
	 */
	public void setupTask(String s_url[]) {
		if (NetWorkStatus.getNetWorkStatus()) {
			mAsyncTaskManager.resetTask();
			m_task = new KYCTask(getResources(), s_url);
			mAsyncTaskManager.setupTask(m_task);

		} else {
			new AlertClass(this).ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Inserts "Create new SMS" at index 0 once, so list position 0 means a new template and
	 * positions 1 onward are server titles.
	 */
	private void loadmessages() {
		if (list_str_messages != null
				&& !list_str_messages.contains("Create new SMS")) {
			list_str_messages.add(0, "Create new SMS");
		}

		auto_message = (AutoCompleteTextView) findViewById(R.id.auto_message);
		ArrayAdapter AA = new ArrayAdapter(this, R.layout.spinner_row,
				R.id.textView1, list_str_messages);

		// 4. set adapter
		auto_message.setAdapter(AA);
		// 5. notify dataset changed
		AA.notifyDataSetChanged();
		// 6. notify data set is changed
		AA.setNotifyOnChange(true);
		// 7. start watching from 1st text typed in AutoCompleteTextView
		auto_message.setThreshold(1);
		auto_message.setSingleLine();
		auto_message.setAdapter(AA);
		auto_message.setTypeface(m_TypeFace);
		auto_message.setTextColor(getResources().getColor(R.color.black));
		auto_message.setFocusableInTouchMode(true);
		// TYPE_NULL keeps the keyboard away so the field works as a picker; any touch shows the
		// full list.
		auto_message.setInputType(InputType.TYPE_NULL);

		auto_message.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_message.showDropDown();
				return false;
			}
		});

		auto_message.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Any pick clears all Send To buttons, so recipients have to be chosen again after
				// every template change.
				is_msg_cheched = true;

				sms_title = list_str_messages.get(position);
				rb_entireschool.setChecked(false);
				rb_staff.setChecked(false);
				rb_students.setChecked(false);
				rb_batches.setChecked(false);

				ll_staff.setVisibility(View.GONE);

				if (position == 0) {
					is_new_template = true;
					ll_new.setVisibility(View.VISIBLE);
					et_new.setText("");
					et_sms_desc.setText("");

				} else {

					is_new_template = false;
					ll_new.setVisibility(View.GONE);

					// Matched by title, not position, because list_messages has no "Create new
					// SMS" entry and is one shorter; if two templates share a title the last match
					// wins.
					for (HashMap<String, String> msg : list_messages) {
						if (sms_title.equals(msg.get("SMS_Type_Title"))) {
							initializeRadioButtons();
							mesg_desc = msg.get("SMS_Type_Description");

							// Literal "u000a" sequences in the stored description are shown as
							// spaces.
							if (mesg_desc.contains("u000a")) {
								mesg_desc = mesg_desc.replace("u000a", " ");
							}
							msg_desc_size = mesg_desc.length();
							et_sms_desc.setText(mesg_desc);
							// Same count formula as the watcher; a 200-character description gives
							// 2.
							int sms_count = (int) ((mesg_desc.length() / Each_MSG) + 1);
							tv_sms_count.setText("SMS Count :" + sms_count);

						}
					}

				}
			}
		});

	}

	/**
	 * The three entries map by position to Usertype 2, 1 and 6; the first count always asks for
	 * type 2 to match the "All" text set here, whatever Usertype held before.
	 */
	private void LoadStaffSelecteddata() {

		auto_staff = (AutoCompleteTextView) findViewById(R.id.auto_staff);
		auto_staff.setText("All");
		List<String> base_users = new ArrayList<String>();
		base_users.add("All");
		base_users.add("User_Admin");
		base_users.add("User_Teacher");
		ArrayAdapter<String> AA = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, base_users);
		// 5. set adapter
		auto_staff.setAdapter(AA);
		// 6. notify dataset changed
		AA.notifyDataSetChanged();
		// 7. notify data set is changed
		AA.setNotifyOnChange(true);
		// 8. start watching from 1st text typed in AutoCompleteTextView
		auto_staff.setThreshold(1);
		auto_staff.setSingleLine();
		auto_staff.setAdapter(AA);
		auto_staff.setTypeface(m_TypeFace);
		auto_staff.setTextColor(getResources().getColor(R.color.black));
		auto_staff.setFocusableInTouchMode(true);
		auto_staff.setInputType(InputType.TYPE_NULL);

		auto_staff.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				auto_staff.setHint("Select");
				auto_staff.showDropDown();
				return false;
			}
		});

		auto_staff.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A new staff type clears any individual pick, so the count reply may fetch that
				// type's staff list again.
				is_idi_staff_cheched = false;
				selected_userids = "0";

				ll_indi_staff.setVisibility(View.GONE);

				if (position == 0) {
					ll_indi_staff.setVisibility(View.GONE);
					Usertype = 2;
				} else if (position == 1) {
					Usertype = 1;
					ll_indi_staff.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					Usertype = 6;
					ll_indi_staff.setVisibility(View.VISIBLE);
				}

				m_StrUsertype = "" + Usertype;

				GetStaffUsersList("" + Usertype, "0");

			}
		});

		GetStaffUsersList("2", "0");

	}

	/**
	 * Builds the individual staff picker from the case 7 reply; touching opens a type 0 dialog
	 * over userlist, whose checked flags persist between openings until a new reply replaces the
	 * list.
	 */
	private void load_indi_staff(final List<HashMap<String, String>> users,
			final List<Items_Dto> userlist) {

		auto_indi_staff = (AutoCompleteTextView) findViewById(R.id.auto_indi_staff);
		auto_indi_staff.setText("All");
		// 8. start watching from 1st text typed in AutoCompleteTextView
		auto_indi_staff.setThreshold(1);
		auto_indi_staff.setSingleLine();
		auto_indi_staff.setTypeface(m_TypeFace);
		auto_indi_staff.setTextColor(getResources().getColor(R.color.black));
		auto_indi_staff.setFocusableInTouchMode(true);
		auto_indi_staff.setInputType(InputType.TYPE_NULL);

		auto_indi_staff.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// onTouch fires for every motion event of a gesture, but only while the view is
				// enabled; disabling on the first event keeps the rest of the gesture from opening
				// more dialogs, and the dismiss listener enables it again.
				auto_indi_staff.setEnabled(false);

				for (Items_Dto dto : userlist) {

				}

				dlg = new ItemsClass_Dlg(Communication.this, userlist, 0);
				dlg.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						auto_indi_staff.setEnabled(true);
					}
				});
				dlg.show();
				return false;
			}
		});

	}

	/**
	 * Case 25 request for the partner's classes; both the Students choice and a change of student
	 * type call it.
	 */
	private void GetClasses(String m_PartnerID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_PartnerID);
		String smsTxt[] = {
				"25",
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
				params.toString() };

		setupTask(smsTxt);

	}

	/**
	 * Case 26 request for one class's sections; the reply shows the section picker.
	 */
	private void getSections(String m_classesId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", m_classesId);
		params.put("PartnerID", PartnerID);

		String smsTxt[] = {
				"26",
				m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",
				params.toString() };

		setupTask(smsTxt);

	}

	/**
	 * Also re-run on every template pick, which unchecks all four buttons and installs the
	 * listener again.
	 */
	private void initializeRadioButtons() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
		rb_entireschool = (RadioButton) findViewById(R.id.rb_entireschool);
		rb_staff = (RadioButton) findViewById(R.id.rb_staff);
		rb_students = (RadioButton) findViewById(R.id.rb_students);
		rb_batches = (RadioButton) findViewById(R.id.rb_batches);

		rb_entireschool.setTypeface(m_TypeFace);
		rb_staff.setTypeface(m_TypeFace);
		rb_students.setTypeface(m_TypeFace);
		rb_batches.setTypeface(m_TypeFace);

		rb_entireschool.setChecked(false);
		rb_staff.setChecked(false);
		rb_students.setChecked(false);
		rb_batches.setChecked(false);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every change drops individually picked users before the new audience is set up.
				selected_userids = "0";
				// Without a template the choice is undone and a toast shown instead.
				if (is_msg_cheched) {
					sectiontype = "0";
					SectionId = "0";

					ll_staff.setVisibility(View.GONE);
					ll_student.setVisibility(View.GONE);
					ll_batches.setVisibility(View.GONE);
					ll_indi_staff.setVisibility(View.GONE);

					// Each branch sets rdbSendTo and m_StrUsertype, the UserType later sent by
					// QuickSendSms: "-1" for entire school, "2" for staff, "0" for students.
					if (checkedId == R.id.rb_entireschool) {

						rdbSendTo = 0;

						m_StrUsertype = "-1";

						rb_entireschool.setChecked(true);
						getEntireSchoolCount();

					} else if (checkedId == R.id.rb_staff) {

						rdbSendTo = 1;

						m_StrUsertype = "2";

						rb_staff.setChecked(true);
						is_idi_staff_cheched = false;
						ll_staff.setVisibility(View.VISIBLE);
						LoadStaffSelecteddata();

					}

					else if (checkedId == R.id.rb_students) {

						rdbSendTo = 2;

						m_StrUsertype = "0";

						rb_students.setChecked(true);
						ll_student.setVisibility(View.VISIBLE);
						initializeStudentRadioButtons();
						GetClasses(PartnerID);
					}

					else if (checkedId == R.id.rb_batches) {
						// Batches have no recipients to send to; a send asks for Send To again.
						rdbSendTo = -1;
						ll_batches.setVisibility(View.VISIBLE);
					}

				} else {

					Toast toast = Toast.makeText(Communication.this,
							"Please Select Template", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					rb_entireschool.setChecked(false);
					rb_staff.setChecked(false);
					rb_students.setChecked(false);
					rb_batches.setChecked(false);

				}

			}
		});

	}

	/**
	 * Day scholar is shown checked, but Stdtype itself is only changed by the group listener
	 * below.
	 */
	private void initializeStudentRadioButtons() {
		RadioGroup std_rg = (RadioGroup) findViewById(R.id.std_rgroup);
		RadioButton rb_std_day = (RadioButton) findViewById(R.id.std_day);
		RadioButton rb_std_res = (RadioButton) findViewById(R.id.std_res);
		RadioButton rb_std_both = (RadioButton) findViewById(R.id.std_both);

		rb_std_day.setTypeface(m_TypeFace);
		rb_std_res.setTypeface(m_TypeFace);
		rb_std_both.setTypeface(m_TypeFace);

		rb_std_day.setChecked(true);
		rb_std_res.setChecked(false);
		rb_std_both.setChecked(false);

		ll_sections.setVisibility(View.GONE);
		ll_users.setVisibility(View.GONE);

		std_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				ll_sections.setVisibility(View.GONE);
				ll_users.setVisibility(View.GONE);

				// Any type change reloads the classes, and loadClasses then resets the class
				// choice to All.
				if (checkedId == R.id.std_day) {
					Stdtype = 0;
				} else if (checkedId == R.id.std_res) {
					Stdtype = 1;
				} else if (checkedId == R.id.std_both) {
					Stdtype = 2;
				}

				GetClasses(PartnerID);

			}
		});

	}

	/**
	 * Case 6 count by class list; CountClass is the number of classes, e.g. "3,7" with "2", or "0"
	 * with "1" for all.
	 */
	private void GetSudentsCountByType(String classid, String count_class,
			String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClasses", classid);
		params.put("CountClass", count_class);
		params.put("Stdtype", type);
		String smsTxt[] = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentsCountByType/?", params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6,
				params);
		task.showProgress(true);
		task.execute(smsTxt[1]);
	}

	/**
	 * Case 6 count for one class and "0" or a comma list of section ids, using the current
	 * Stdtype.
	 */
	private void GetSudentsCountBySectionWise(String m_classid, String sids) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClass", m_classid);
		params.put("selectedSections", sids);
		params.put("Stdtype", "" + Stdtype);
		String smsTxt[] = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentsCountBySectionWise/?", params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6,
				params);
		task.showProgress(true);
		task.execute(smsTxt[1]);

	}

	/**
	 * Case 6 count that takes the class from the classID field rather than a parameter, plus
	 * section ids and "0" or picked student ids.
	 */
	private void GetSudentslistByClassAndSection(String section_ids,
			String ids) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClassIds", classID);
		params.put("selectedSectionsIds", section_ids);
		params.put("selectedUserIds", ids);
		params.put("Stdtype", "" + Stdtype);
		String smsTxt[] = {
				"6",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSudentslistByClassAndSection/?",
				params.toString() };

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6,
				params);
		task.showProgress(true);
		task.execute(smsTxt[1]);

	}

	/**
	 * "All" is index 0 of list_str_classes, so a pick above 0 is looked up by name in
	 * list_classes. Touching opens a type 2 dialog over list instead of the drop-down.
	 */
	private void loadClasses(final List<Items_Dto> list) {

		auto_classes = (AutoCompleteTextView) findViewById(R.id.auto_classes);
		ArrayAdapter<String> AA = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_classes);

		auto_classes.setText("All");
		auto_classes.setThreshold(1);
		auto_classes.setSingleLine();
		auto_classes.setAdapter(AA);
		auto_classes.setTypeface(m_TypeFace);
		auto_classes.setTextColor(getResources().getColor(R.color.black));
		auto_classes.setFocusableInTouchMode(true);
		auto_classes.setInputType(InputType.TYPE_NULL);

		auto_classes.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				auto_classes.setEnabled(false);

				for (Items_Dto dto : list) {
				}

				dlg = new ItemsClass_Dlg(Communication.this, list, 2);

				dlg.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						auto_classes.setEnabled(true);
					}
				});

				dlg.show();
				return false;
			}
		});

		auto_classes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position > 0) {

					String selectedclass = list_str_classes.get(position);
					for (HashMap<String, String> msg : list_classes) {
						if (selectedclass.equals(msg.get("ClassName"))) {
							classID = msg.get("ClassId");
							getSections(msg.get("ClassId"));
						}
					}

				} else if (position == 0) {
					selectAllClasses();
				}
			}
		});

		// A fresh load always starts from the all-class count.
		selectAllClasses();

	}

	/**
	 * "All" classes: no class, section or student picked earlier narrows the send any more, and
	 * the all-class count is shown.
	 */
	private void selectAllClasses() {
		classID = "0";
		SectionId = "0";
		selected_userids = "0";
		ll_sections.setVisibility(View.GONE);
		ll_users.setVisibility(View.GONE);
		GetSudentsCountByType("0", "1", "" + Stdtype);
	}

	/**
	 * Entered from the case 26 reply; "All" is inserted at index 0 once, and the last call
	 * requests the count for the whole class.
	 */
	private void loadSections(final List<Items_Dto> list) {
		if (list_str_sections != null && !list_str_sections.contains("All")) {
			list_str_sections.add(0, "All");
		}

		if (dlg != null) {
			dlg.dismiss();
		}

		ll_sections.setVisibility(View.VISIBLE);

		auto_Sections = (AutoCompleteTextView) findViewById(R.id.auto_Sections);
		ArrayAdapter<String> AA = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_sections);

		auto_Sections.setText("All");
		auto_Sections.setThreshold(1);
		auto_Sections.setSingleLine();
		auto_Sections.setAdapter(AA);
		auto_Sections.setTypeface(m_TypeFace);
		auto_Sections.setTextColor(getResources().getColor(R.color.black));
		auto_Sections.setFocusableInTouchMode(true);
		auto_Sections.setInputType(InputType.TYPE_NULL);

		auto_Sections.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				auto_Sections.showDropDown();

				return false;
			}
		});

		auto_Sections.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String selectedsection = list_str_sections.get(position);
				// Starts empty and stays empty when no name matches; QuickSendSms treats an empty
				// SectionId as "0".
				SectionId = "";
				for (HashMap<String, String> msg : list_sections) {

					if (position > 0) {
						if (selectedsection.equals(msg.get("SectionName"))) {
							SectionId = msg.get("SectionId");
							GetStudentsData(msg.get("SectionId"));
						}

						// Position 1 is the first named section.
						if (position == 1) {
							sectiontype = "1";
						} else {
							sectiontype = "2";
						}

					} else if (position == 0) {
						// This branch sits inside the loop, so it runs once per loaded section.
						sectiontype = "0";
						SectionId = "0";
						selected_userids = "0";
						ll_users.setVisibility(View.GONE);
						GetSudentsCountBySectionWise(classID, "0");
					}

				}

			}
		});
		GetSudentsCountBySectionWise(classID, "0");

	}

	/**
	 * Entered from the case 29 reply; selected_userids is cleared and the closing request counts
	 * all students of the section.
	 */
	private void loadStudents(final List<Items_Dto> list) {
		ll_users.setVisibility(View.VISIBLE);
		selected_userids = "0";
		if (list_str_students != null
				&& !list_str_students.contains("All")) {
			list_str_students.add(0, "All");
		}

		// Keep only the students of the selected type
		for (int i = 0; i < list.size(); i++) {
			// Removing at i shifts the next entry into i, so i-- rechecks that index. With Stdtype
			// 0 and types DAY SCHOLAR, RESIDENTIAL, RESIDENTIAL, index 1 is removed, checked again
			// and removed, leaving one entry. Stdtype 2 keeps all. Only the dialog list is
			// filtered; list_str_students keeps every name.
			String stdtype = list.get(i).getStudentType();
			if (Stdtype == 0) {
				if (!stdtype.equalsIgnoreCase("DAY SCHOLAR")) {
					list.remove(i);
					i--;
				}
			} else if (Stdtype == 1) {
				if (!stdtype.equalsIgnoreCase("RESIDENTIAL")) {
					list.remove(i);
					i--;
				}
			}

		}

		auto_students = (AutoCompleteTextView) findViewById(R.id.auto_students);
		ArrayAdapter<String> AA = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, list_str_students);

		auto_students.setText("All");
		auto_students.setThreshold(1);
		auto_students.setSingleLine();
		auto_students.setAdapter(AA);
		auto_students.setTypeface(m_TypeFace);
		auto_students.setTextColor(getResources().getColor(R.color.black));
		auto_students.setFocusableInTouchMode(true);
		auto_students.setInputType(InputType.TYPE_NULL);

		auto_students.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				auto_students.setEnabled(false);

				for (Items_Dto dto : list) {

				}

				dlg = new ItemsClass_Dlg(Communication.this, list, 3);
				dlg.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						auto_students.setEnabled(true);
					}
				});
				dlg.show();
				return false;
			}
		});

		auto_students.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String studentName = list_str_students.get(position);

				if (position == 0) {
					GetSudentslistByClassAndSection(SectionId, "0");
				} else {
					for (HashMap<String, String> msg : list_students) {
						// Matched by name, so students sharing a name each trigger a request.
						if (msg.get("StudentName").equals(studentName)) {
							GetSudentslistByClassAndSection(SectionId,
									msg.get("UserID"));
						}
					}
				}

			}
		});
		// Uses whatever SectionId holds when the students load.
		GetSudentslistByClassAndSection(SectionId, "0");

	}

	/**
	 * Case 29 request for the students of the selected class and one section.
	 */
	private void GetStudentsData(String sectionId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", classID);
		params.put("SectionId", sectionId);
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearID", AcademicYearId);
		String smsTxt[] = {
				"29",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStudentByClass/?", params.toString() };

		setupTask(smsTxt);

	}

	/*****
	 * QuickSendSms start
	 *****/

	private void QuickSendSms() {

		// Both start as "0" and are only replaced by reply strings; Integer.parseInt throws on
		// non-numeric text.
		if (SMSCount != null && usercount != null) {
			total_sms = Integer.parseInt(SMSCount);
			total_users = Integer.parseInt(usercount);
		}

		HashMap<String, String> params = new HashMap<String, String>();

		String sms_txt = et_sms_desc.getText().toString();
		int user_count = -1, section_count = -1;

		if (sms_txt != null && sms_txt.length() > 0) {
			// Only % is removed; & and ? stay in the text.
			if (sms_txt.contains("%") || sms_txt.contains("&")
					|| sms_txt.contains("?")) {
				sms_txt = sms_txt.replace("%", "");
			}
			// Entire school and staff always send class and section "0".
			if (rdbSendTo == 0 || rdbSendTo == 1) {
				classID = "0";
				SectionId = "0";
			} else if (rdbSendTo == 2) {

				// Counts comma-separated class ids: "0" or "5" gives 1, "3,7" gives 2.
				user_count = classID.split(",").length;

				if (SectionId != null && !SectionId.equals("0")
						&& !SectionId.equals("")) {
					// A comma list loses everything from its last comma before counting: "4,5,6"
					// becomes "4,5", counted as 2.
					if (SectionId.contains(",")) {
						SectionId = SectionId.substring(0,
								SectionId.lastIndexOf(","));
						section_count = SectionId.split(",").length;
					} else {
						section_count = 1;
					}
				} else {
					SectionId = "0";
					section_count = 1;
				}

			}

			params.put("PartnerID", PartnerID);
			params.put("AcademicYearID", AcademicYearId);
			params.put("selectedClasses", classID);
			params.put("rdbSendTo", "" + rdbSendTo);
			params.put("UserType", "" + m_StrUsertype);
			params.put("CountClass", String.valueOf(user_count));
			params.put("selectedSections", SectionId);
			params.put("CountSections", "" + section_count);
			params.put("Stdtype", "" + Stdtype);
			params.put("selectedUsers", selected_userids);
			// The text is sent with a leading space.
			params.put("SMSText", " " + sms_txt);


			String smsTxt[] = {
					"30",
					m_appSettings.getAppSetting("SettingURL")
							+ "QuickSendSms/?", params.toString() };
			AuditLog.AuditLogWriter("", "", "Service URL : ", smsTxt[1]);

			// Needs a non-zero credit balance above the recipient count: 500 credits for 120 users
			// sends, 100 for 120 is refused. Recipients are compared, not message parts. Case 1
			// matches the m_Case == 1 branch of onTaskComplete(String, int).
			if (total_sms != 0 && total_sms > total_users) {

				/**
				 * AsynTask call
				 */

				CoomunicationTask task1 = new CoomunicationTask(
						Communication.this, 1, params);
				task1.showProgress(true);
				task1.execute(smsTxt[1]);

			} else {
				new AlertClass(Communication.this)
						.showAlert("",
								"\"Your SMS credits were low. Please add sms Credits\"");
			}

		} else {
			new AlertClass(Communication.this)
					.ShowToast("Please Select Template");
		}
	}

	/******
	 * QuickSendSms end
	 *****/

	/***
	 * class Items_Dto
	 */

	class Items_Dto {
		/**
		 * Row label: a staff, class, section or student name, depending on the list.
		 */
		String usename;
		/**
		 * Id collected into comma lists by the dialog's OK button.
		 */
		String userid;
		/**
		 * Set only for students; loadStudents filters on it.
		 */
		String StudentType;
		/**
		 * Toggled by row and checkbox taps and read by the dialog's OK button.
		 */
		boolean cheched;

		public String getStudentType() {
			return StudentType;
		}

		public void setStudentType(String studentType) {
			StudentType = studentType;
		}

		public String getUsename() {
			return usename;
		}

		public void setUsename(String usename) {
			this.usename = usename;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public boolean isCheched() {
			return cheched;
		}

		public void setCheched(boolean cheched) {
			this.cheched = cheched;
		}

	}

	/*****
	 * ItemsClassAdapter
	 *****/

	class ItemsClassAdapter extends BaseAdapter {
		List<Items_Dto> list;
		Boolean[] chk;
		int selectiontype;

		public ItemsClassAdapter(List<Items_Dto> gg, int selectiontype) {
			list = gg;
			this.selectiontype = selectiontype;
			chk = new Boolean[gg.size()];
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int pos) {

			// getItem returns null and getItemId 0, so rows are addressed only by position into
			// list.
			return null;
		}

		@Override
		public long getItemId(int pos) {

			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Inflates a row once and keeps its views in the tag for reuse.
			if (convertView == null) {
				Context mContext = parent.getContext();
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.multi_select_item, parent,
						false);
				holder.username = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);

				holder.username.setTypeface(m_TypeFace);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.username.setText(list.get(pos).getUsename());
			holder.chkbox.setChecked(list.get(pos).isCheched());
			// A new listener on each bind captures this row's pos, so a recycled view toggles the
			// item it now shows.
			holder.chkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(pos).isCheched()) {
						list.get(pos).setCheched(false);
					} else {
						list.get(pos).setCheched(true);
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView username;
			CheckBox chkbox;

		}

	}

	/******************* ItemsClass_Dlg ********************/
	@SuppressWarnings("unused")
	private class ItemsClass_Dlg extends Dialog implements
			android.view.View.OnClickListener {

		List<Items_Dto> list;
		Context ctx = Communication.this;
		public ItemsClassAdapter adapter;
		int selectiontype;

		public ItemsClass_Dlg(Context context, List<Items_Dto> g, int type) {
			super(context);
			list = g;
			this.selectiontype = type;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.all_type_selection_list);

			ListView lv = (ListView) findViewById(R.id.dlg_list);

			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.multi_select_item, null, false);

			adapter = new ItemsClassAdapter(list, selectiontype);

			// The header takes list position 0, shifting data rows by one; it is added before
			// setAdapter, which older platforms require.
			lv.addHeaderView(view);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int pos, long id) {
					// Tapping the "All" header closes the dialog and requests the unnarrowed data
					// for the dialog's type; checked flags are left as they were.
					if (pos == 0) {
						dismiss();

						if (selectiontype == 0) {
							GetStaffUsersList("" + Usertype, "0");
						} else if (selectiontype == 1) {

							GetSudentsCountBySectionWise(classID, "0");

						} else if (selectiontype == 2) {
							auto_classes.setText("All");
							selectAllClasses();

						} else if (selectiontype == 3) {
							GetSudentslistByClassAndSection(SectionId, "0");
						}

					} else {

						// Position 0 is the "All" header row
						if (list.get(pos - 1).isCheched()) {
							list.get(pos - 1).setCheched(false);
						} else {
							list.get(pos - 1).setCheched(true);
						}

						adapter.notifyDataSetChanged();
					}

				}
			});

			final Button btn = (Button) findViewById(R.id.dlg_btn);
			TextView tv_people = (TextView) view.findViewById(R.id.user_name);
			tv_people.setText("All");
			btn.setTypeface(m_TypeFace);
			tv_people.setTypeface(m_TypeFace);
			CheckBox chbox = (CheckBox) view.findViewById(R.id.chkbox);

			// The OK button, the header label and the header checkbox all route to onClick below.
			btn.setOnClickListener(this);
			tv_people.setOnClickListener(this);
			chbox.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.dlg_btn) {
				dismiss();

				// Set for every dialog type, which keeps later count replies from fetching the
				// staff list again.
				is_idi_staff_cheched = true;

				String ss = "";
				String ss1 = "";
				int count = 0;

				// Builds id and name lists with a trailing comma: ids 11 and 12 give "11,12," and
				// then "11,12"; the name list keeps its trailing comma in the field.
				for (Items_Dto dto : list) {
					if (dto.isCheched()) {
						ss = ss.concat(dto.getUserid() + ",");
						ss1 = ss1.concat(dto.getUsename() + ",");
						count++;
					}
				}
				if (count > 0) {

					if (selectiontype == 0) {
						auto_indi_staff.setText(ss1);
						if (ss.contains(",")) {
							ss = ss.substring(0, ss.lastIndexOf(","));
						}
						selected_userids = ss;
						GetStaffUsersList("" + Usertype, ss);
					} else if (selectiontype == 1) {

						// One section loads its students; several only request a combined count.
						if (count == 1) {
							SectionId = ss.substring(0, ss.lastIndexOf(","));
							GetStudentsData(SectionId);
						} else if (count > 1) {

							ss = ss.substring(0, ss.lastIndexOf(","));
							GetSudentsCountBySectionWise(classID, ss);
						}

					} else if (selectiontype == 2) {
						// One class loads its sections; several hide the section picker and count
						// by class list, e.g. "3,7" with count 2.
						auto_classes.setText(ss1);
						ll_users.setVisibility(View.GONE);
						// Other classes start with all their sections and students.
						SectionId = "0";
						selected_userids = "0";
						if (count == 1) {
							ss = ss.substring(0, ss.lastIndexOf(","));
							classID = ss;
							getSections(ss);
						} else {
							ll_sections.setVisibility(View.GONE);
							ss = ss.substring(0, ss.lastIndexOf(","));
							classID = ss;
							GetSudentsCountByType(ss, count + "", Stdtype + "");
						}

					} else if (selectiontype == 3) {
						auto_students.setText(ss1);

						ss = ss.substring(0, ss.lastIndexOf(","));
						selected_userids = ss;
						GetSudentslistByClassAndSection(SectionId, ss);
					}

				} else {
					
					// Nothing checked resets to all; for sections nothing else changes.
					selected_userids = "0";

					if (selectiontype == 0) {
						auto_indi_staff.setText("All");
					} else if (selectiontype == 1) {

					} else if (selectiontype == 2) {
						auto_classes.setText("All");
						selectAllClasses();
					} else if (selectiontype == 3) {
						auto_students.setText("All");
					}

				}

			} else if (v.getId() == R.id.user_name
					|| v.getId() == R.id.chkbox) {

				// The header label or checkbox acts like tapping the "All" row.
				dismiss();

				if (selectiontype == 0) {
					auto_indi_staff.setText("All");
					GetStaffUsersList("" + Usertype, "0");

				} else if (selectiontype == 1) {
					GetSudentsCountBySectionWise(classID, "0");
				} else if (selectiontype == 2) {
					auto_classes.setText("All");
					selectAllClasses();
				} else if (selectiontype == 3) {
					auto_students.setText("All");
					GetSudentslistByClassAndSection(SectionId, "0");
				}

			}
		}

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> t) {
		// A cancelled task only shows a toast.
		if (t.isCancelled()) {
			new AlertClass(this).ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				// The case comes from m_task, the last KYCTask set up, not from t.
				int caseid = m_task.m_nCase;
				String s_Response = t.get().toString();

				// Case 5 replies get three fixed substrings rewritten before validation.
				String jsonStr = m_appSettings
						.convertStandardJSONString(s_Response);

				if (caseid == 5) {

					if (jsonStr
							.contains("\"This is test's message & the total marks are 100/250 and percentage is 30%\"")) {
						jsonStr = jsonStr
								.replace("\"This is test's message & the total marks are 100/250 and percentage is 30%\"",
										"This is test's message & the total marks are 100/250 and percentage is 30%");
					}

					if (jsonStr.contains("-'\":;")) {
						jsonStr = jsonStr.replace("-'\":;", "");
					}

					if (jsonStr.contains("{}[]\"")) {
						jsonStr = jsonStr.replace("{}[]\"", "\"{}[]\"");
					}

				}

				// Any open dialog is closed before a reply is handled.
				if (dlg != null) {
					dlg.dismiss();
				}

				System.out.println("RESPONSE " + jsonStr);

				// An empty reply shows the server-problem alert; text that is not valid JSON is
				// shown raw, except for templates, where a picker holding only "Create new SMS"
				// loads.
				if (!(jsonStr == null
						|| jsonStr.equalsIgnoreCase(""))) {

					if (m_appSettings.isJSONValid(jsonStr)) {
						JSONObject m_json;
						m_json = new JSONObject(jsonStr);

						if (caseid == 5) {
							// list_str_messages is replaced, while list_messages is cleared and
							// refilled in place.
							list_str_messages = new ArrayList<String>();
							list_str_messages.clear();
							if (list_messages != null) {
								list_messages.clear();
							}
							JSONArray jtable = m_json.getJSONArray("Table");

							for (int i = 0; i < jtable.length(); i++) {
								HashMap<String, String> maphm = new HashMap<String, String>();
								JSONObject explrObject = jtable.getJSONObject(i);

								@SuppressWarnings("unchecked")
								Iterator<String> iter = explrObject.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = explrObject.getString(key);
									maphm.put(key, value);
								}

								list_messages.add(maphm);
								list_str_messages.add(explrObject
										.getString("SMS_Type_Title"));
							}
							// An empty Table leaves the picker unloaded.
							if (list_str_messages != null
									&& list_str_messages.size() > 0) {
								loadmessages();
							}

						} else if (caseid == 31) {
							// Sends only when the save was made as part of a send.
							if (is_new_template) {
								is_new_template = false;
								ll_new.setVisibility(View.GONE);
								QuickSendSms();
							}
							if (is_template_modified) {
								is_template_modified = false;
								QuickSendSms();
							}
						} else if (caseid == 9) {

							JSONArray table2 = m_json.getJSONArray("Table1");

							// Credits come from the first Table1 row; templates are requested only
							// after this.
							SMSCount = table2.getJSONObject(0).getString(
									"SMSCount");
							getFullmessages();

						} else if (caseid == 6) {

							JSONArray jtabl = m_json.getJSONArray("Table1");
							ll_usercount.setVisibility(View.VISIBLE);
							tv_usercount.setText(jtabl.getJSONObject(0)
									.getString("Usercount"));

							usercount = jtabl.getJSONObject(0).getString(
									"Usercount");

							// With Send To staff, for admin or teacher staff types with no individual
							// pick, the count reply also triggers the request for the staff list
							// (case 7).
							if (rdbSendTo == 1 && (Usertype == 1 || Usertype == 6)
									&& !is_idi_staff_cheched) {
								GetStaffUsersByUserType(Usertype);
							}

						} else if (caseid == 7) {

							// Each staff row becomes a map and an unchecked dialog item; an empty
							// table leaves the picker unchanged.
							JSONArray jtable = m_json.getJSONArray("Table");
							List<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();

							List<Items_Dto> ldto = new ArrayList<Items_Dto>();
							ldto.clear();
							users.clear();
							for (int i = 0; i < jtable.length(); i++) {
								JSONObject anotherObject = jtable
										.getJSONObject(i);

								HashMap<String, String> maphm = new HashMap<String, String>();

								Iterator<String> iter = anotherObject.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = anotherObject.getString(key);
									maphm.put(key, value);

								}

								users.add(maphm);
								Items_Dto dto = new Items_Dto();
								dto.setUsename(anotherObject.getString("Name"));
								dto.setUserid(anotherObject
										.getString("UserID"));
								dto.setCheched(false);
								ldto.add(dto);

							}
							if (ldto != null && ldto.size() > 0) {
								load_indi_staff(users, ldto);
							}

						} else if (caseid == 25) {

							JSONArray Classes = m_json.getJSONArray("Table1");
							list_classes = new ArrayList<HashMap<String, String>>();

							list_str_classes = new ArrayList<String>();
							// "All" is index 0 of the name list only; the item list has no such
							// entry because the dialog adds its own header.
							list_str_classes.add("All");
							List<Items_Dto> list = new ArrayList<Items_Dto>();
							for (int i = 0; i < Classes.length(); i++) {

								HashMap<String, String> maphm = new HashMap<String, String>();
								JSONObject anotherObject = Classes
										.getJSONObject(i);

								Iterator<String> iter = anotherObject.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = anotherObject.getString(key);
									maphm.put(key, value);
								}

								list_classes.add(maphm);
								list_str_classes.add(anotherObject
										.getString("ClassName"));

								Items_Dto dto = new Items_Dto();
								dto.setUsename(anotherObject
										.getString("ClassName"));
								dto.setUserid(anotherObject.getString("ClassId"));
								dto.setCheched(false);
								list.add(dto);

							}
							if (list_str_classes != null
									&& list_str_classes.size() > 0) {
								loadClasses(list);
							}

						} else if (caseid == 26) {
							// Fresh lists each reply; loadSections then inserts "All". A class
							// with no sections leaves the picker as it was.
							list_sections = new ArrayList<HashMap<String, String>>();
							list_str_sections = new ArrayList<String>();
							JSONArray Sections = m_json.getJSONArray("Table1");
							List<Items_Dto> list = new ArrayList<Items_Dto>();

							for (int i = 0; i < Sections.length(); i++) {
								HashMap<String, String> maphm = new HashMap<String, String>();

								JSONObject anotherObject = Sections
										.getJSONObject(i);

								Iterator<String> iter = anotherObject.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = anotherObject.getString(key);
									maphm.put(key, value);
								}

								list_sections.add(maphm);
								list_str_sections.add(anotherObject
										.getString("SectionName"));

								Items_Dto dto = new Items_Dto();
								dto.setCheched(false);
								dto.setUsename(anotherObject
										.getString("SectionName"));
								dto.setUserid(anotherObject
										.getString("SectionId"));
								list.add(dto);
							}

							if (list_str_sections != null
									&& list_str_sections.size() > 0) {
								loadSections(list);
							}

						} else if (caseid == 29) {
							// Each student row keeps name, UserID and StudentType; loadStudents
							// runs only when at least one row came back.
							JSONArray jtable = m_json.getJSONArray("Table1");
							list_students = new ArrayList<HashMap<String, String>>();

							list_str_students = new ArrayList<String>();
							List<Items_Dto> list = new ArrayList<Items_Dto>();

							for (int i = 0; i < jtable.length(); i++) {
								HashMap<String, String> maphm = new HashMap<String, String>();
								JSONObject anotherObject = jtable
										.getJSONObject(i);

								Iterator<String> iter = anotherObject.keys();
								while (iter.hasNext()) {
									String key = (String) iter.next();
									String value = anotherObject.getString(key);
									maphm.put(key, value);
								}

								list_students.add(maphm);
								list_str_students.add(anotherObject
										.getString("StudentName"));

								Items_Dto dto = new Items_Dto();
								dto.setUsename(anotherObject
										.getString("StudentName"));
								dto.setUserid(anotherObject.getString("UserID"));
								dto.setStudentType(anotherObject
										.getString("StudentType"));
								dto.setCheched(false);
								list.add(dto);

							}
							if (list_str_students != null
									&& list_str_students.size() > 0) {
								loadStudents(list);
							}

						}

						else if (caseid == 30) {

							JSONArray table = m_json.getJSONArray("Table1");

							// A send result resets the count text, hides the recipient count, logs
							// the reply and shows the first row's status.
							tv_sms_count.setText("SMS Count :0");
							ll_usercount.setVisibility(View.GONE);
							AuditLog.AuditLogWriter("", "", "Service response : ",
									jsonStr);

							exitAlert(table.getJSONObject(0).getString(
									"status"));
						}

					} else {

						if (caseid == 5) {

							list_str_messages = new ArrayList<String>();
							list_str_messages.clear();
							loadmessages();

						} else {
							new AlertClass(this).showAlert("", jsonStr);
						}
					}

				} else {
					new AlertClass(this).showAlert("",
							getString(R.string.txt_server_problem));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Function to load the slide menu
	private void sidemenu() {
		// Six menu entries, each paired with an icon at the same index.
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView menus = (ListView) findViewById(R.id.list1);
		List<String> list = new ArrayList<String>();
		List<Integer> listicons = new ArrayList<Integer>();

		list.add(getString(R.string.txt_dash_ev));
		listicons.add(R.drawable.events_ic);

		list.add(getString(R.string.txt_dash_fm));
		listicons.add(R.drawable.fee_ic);

		list.add(getString(R.string.txt_dash_ma));
		listicons.add(R.drawable.my_account_ic);

		list.add(getString(R.string.communication));
		listicons.add(R.drawable.comunication_32x32);

		list.add(getString(R.string.analytics));
		listicons.add(R.drawable.analytics);

		list.add(getString(R.string.txt_dash_lg));
		listicons.add(R.drawable.logout_ic);

		menus.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, list, listicons));
		menus.setOnItemClickListener(new ClickItemListener(this, false,
				mDrawerGarment, 100, "Communication"));

		// Options
		ViewGroup menu1 = (ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header);

		ImageView menu = (ImageView) menu1
				.findViewById(R.id.menu);
		TextView options = (TextView) findViewById(R.id.options);
		options.setTypeface(m_TypeFace);

		TextView heading = (TextView) findViewById(R.id.title);
		heading.setText(getString(R.string.communication));
		heading.setTypeface(m_TypeFace);

		ImageView home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Home finishes with a slide animation and sets no result.
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

	}

	/**
	 * Shows the given status in a dialog and reopens this screen on OK
	 */
	public void exitAlert(String text) {
		// Status text containing XML or HTML markers, "resolve", "host" or timeout wording is
		// replaced by a generic message; any other status shows as received. A status containing
		// "localhost" also becomes the generic message.
		String m_strMessage = text;
		if (text.contains("<?xml")) {
			m_strMessage = "Server Problem! try later";
		} else if (text.contains("<?xml version")) {
			m_strMessage = "Server Problem! try later";
		}

		if (text.contains("resolve") || text.contains("host")) {
			m_strMessage = "Server Problem! try later";
		} else if (text.contains("timed out") || text.contains("timedout")) {
			m_strMessage = "Server Problem! try later";
		}

		if (text.contains("<!DOCTYPE html")) {
			m_strMessage = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(Communication.this,
				R.style.LightThemeSelector);
		// Only the OK button can close the dialog.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView title = (TextView) dialog.findViewById(R.id.textView3);
		title.setText("");
		title.setVisibility(View.GONE);
		title.setTypeface(m_TypeFace);
		TextView msg = (TextView) dialog.findViewById(R.id.textView1);
		msg.setText(m_strMessage);
		msg.setTypeface(m_TypeFace);
		TextView ok = (TextView) dialog.findViewById(R.id.textView2);
		ok.setText(Communication.this.getResources()
				.getString(R.string.common_ok).toUpperCase());
		ok.setTypeface(m_TypeFace);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// OK starts a new instance of this screen and finishes the current one, so every
				// selection returns to its start state and the start-up chain runs again.
				startActivity(new Intent(Communication.this,
						Communication.class));
				finish();
			}
		});

		dialog.show();
	}

	/***
	 * Dialog to create a new SMS template
	 */

	class Createmsg extends Dialog implements View.OnClickListener {

		EditText title;
		EditText msg;

		public Createmsg(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.create_newsms);

			Button donebt = (Button) findViewById(R.id.btn_create);

			title = (EditText) findViewById(R.id.c_title);
			msg = (EditText) findViewById(R.id.c_message);

			title.setTypeface(m_TypeFace);
			msg.setTypeface(m_TypeFace);

			donebt.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			String m_title = title.getText().toString();
			String m_mesg = msg.getText().toString();

			// EditText text converted with toString is not null, so title and text, even empty,
			// are always added to the lists.
			if (m_title != null && m_mesg != null) {

				list_str_messages.add(m_title);

				HashMap<String, String> maphm = new HashMap<String, String>();

				maphm.put("SMS_Type_Title", m_title);
				maphm.put("SMS_Type_Description", m_mesg);

				if (list_messages != null) {
					list_messages.add(maphm);
				}

			}

			// is_new_template is left as it was, so the save reply sends only if a new-template
			// flow had set it.
			is_template_modified = false;
			AddORUpdateSMSText(m_title, m_mesg);
			dismiss();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		// Back runs GoBack, which finishes, then the default handling; other keys return false
		// without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			GoBack();
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	/**
	 * Go back to previous screen
	 */
	public void GoBack() {
		setResult(RESULT_CANCELED);
		this.finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Handles replies by case number: 1 send result, 0 template save, 6 recipient count. JSON
	 * errors propagate to the caller instead of being caught here.
	 */
	@Override
	public void onTaskComplete(String result, int m_Case)
			throws JSONException, Exception {

		String jsonStr = m_appSettings.convertStandardJSONString(result);
		if (jsonStr == null || jsonStr.equalsIgnoreCase("")) {
			new AlertClass(Communication.this).showAlert("",
					getString(R.string.txt_server_problem));
		} else if (m_appSettings.isJSONValid(jsonStr)) {
			JSONObject m_json = new JSONObject(jsonStr);
			if (m_Case == 1) {
				String s_Response = jsonStr;

				JSONArray table = m_json.getJSONArray("Table1");

				tv_sms_count.setText("SMS Count :0");
				ll_usercount.setVisibility(View.GONE);
				AuditLog.AuditLogWriter("", "", "Service response : ", s_Response);

				exitAlert(table.getJSONObject(0).getString("status"));
			} else if (m_Case == 0) {

				if (is_new_template) {
					is_new_template = false;
					ll_new.setVisibility(View.GONE);
					QuickSendSms();
				}

				if (is_template_modified) {
					is_template_modified = false;
					QuickSendSms();
				}

			} else if (m_Case == 6) {
				JSONArray jtabl = m_json.getJSONArray("Table1");
				ll_usercount.setVisibility(View.VISIBLE);
				tv_usercount.setText(jtabl.getJSONObject(0).getString(
						"Usercount"));

				usercount = jtabl.getJSONObject(0).getString("Usercount");

				if (rdbSendTo == 1 && (Usertype == 1 || Usertype == 6)
						&& !is_idi_staff_cheched) {
					GetStaffUsersByUserType(Usertype);
				}

			}

		} else {
			// A save reply that is not valid JSON still goes on to send, exactly like a valid one.
			if (m_Case == 0) {

				if (is_new_template) {
					is_new_template = false;
					ll_new.setVisibility(View.GONE);
					QuickSendSms();
				}

				if (is_template_modified) {
					is_template_modified = false;
					QuickSendSms();
				}

			} else {
				new AlertClass(Communication.this).showAlert("", jsonStr);
			}
		}

	}

}
