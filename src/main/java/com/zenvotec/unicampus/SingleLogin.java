/*
 * Signs a user in by mobile number and one-time password, or sends a user whose stored IS_LOGIN is
 * "true" straight on to the screen for their stored module and role. Each server call goes through
 * setupTask as a KYCTask tagged with a case number, and onTaskComplete branches on that number and
 * usually fires the next call. The main chain is users for the number (5), academic year (10), OTP
 * generation (18) and OTP check (20); a session-id path (15, then 2) also ends in the OTP check or
 * in ProceedLogin. Results are kept in AppSettings, and isAlreadyLogin and ProceedLogin read them
 * to pick Messages, UpdateLocation or Dashboard. With no network, or an empty reply, the number
 * that last signed in may continue offline; for two stored partner ids the activity also starts
 * and binds MessengerService and shows its upload notices as toasts.
 */
package com.zenvotec.unicampus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvotec.unicampus.pushnotification.GcmRegistration;
import com.zenvotec.unicampus.pushnotification.WakeLocker;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTaskManager reports every finished request back through onTaskComplete, which is where the
 * sign-in chain moves forward.
 */
public class SingleLogin extends Activity implements ITaskCompleteListener {

	String m_strURL;
	EditText m_et_Username, m_et_Password, m_et_RequestId;
	AutoCompleteTextView m_AutoTextUserType;
	Button m_btn_Login;
	CheckBox m_chkRemember;
	/**
	 * m_hshUsersList maps a user's display Name to all fields of that row from GetUsersListByNo;
	 * m_hshMap is the row currently chosen.
	 */
	HashMap<String, HashMap<String, String>> m_hshItems, m_hshUsersList;
	HashMap<String, String> m_hshMap, hshMap;
	DBHandler m_dbHandler;
	AlertClass m_alert;
	String m_strMobileNo = "", m_strImageUrl = "";
	ImageView m_iv_SchoolImg;
	boolean m_bRemember = false, m_bLogin = false;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * m_strJessionId holds the session id from IntiateLogin, which LoginTask mixes into the
	 * password hash; it is cleared whenever the number changes or a sign-in fails, so an old id is
	 * not reused.
	 */
	String m_strAcadamicId = "", m_strPartnerID = "", m_strPartnerName = "", m_strUserID = "", m_strResYes = "",
			m_strResNo = "", m_strResOk = "", m_strResExit = "", m_strJessionId = "";
	/**
	 * With a pending message, module 0 routes to Messages; module 1 routes by user type; a
	 * USER_PARTNER reply forces 11.
	 */
	int m_nModule = 0;
	Typeface m_TypeFace;
	KYCTask m_task;
	MyProgressDialog mProgressDialog;
	/**
	 * The started instance, or null while no sign-in screen is between onStart and onStop.
	 */
	private static SingleLogin inst;
	float nAppVersion;
	String m_strMessage = "", m_strUserMode = "";
	Dialog m_UpdateDialog;
	boolean bClicked = true;
	/**
	 * Partner ids whose users are dropped from the case 5 user list; they are compared as strings
	 * with each row's Partnerid.
	 */
	List<String> m_lstUsers, m_LstPartners;
	String m_strSelectedUser = "", m_strGCMRegId = "", m_strIsForceUpdate = "", m_strUserType = "";
	ImageLoader imageLoader;
	AsyncTask<Void, Void, Void> mRegisterTask;
	SharedPreferences gcmPrefs;
	ServiceHandler Service_Messenger;
	boolean m_bOnline = true;
	int m_permissionCount = 0;
	/**
	 * OTP and request id, taken from the fields, from the case 18 reply, or from an SMS in
	 * ReceiveMessage.
	 */
	String m_strOTP = "", m_strRequestId = "";

	/**
	 * Returns null when no sign-in screen is shown, so callers must check before use.
	 */
	public static SingleLogin instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	public void onStop() {
		super.onStop();
		// SingleSms hands SMS to the sign-in screen only while it is shown
		if (inst == this) {
			// Clears only when this instance is the one stored: the language relaunch starts a new
			// screen whose onStart can run before this one's onStop, and an unconditional reset
			// would drop the new one.
			inst = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_login);

		m_dbHandler = new DBHandler(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		// The count is zero only when every checked permission is granted, so any denial brings up
		// the request dialog.
		m_permissionCount = checking_perinssions();
		if (m_permissionCount != 0) {

			request_to_runtimepermissions();
		}

		// Endpoint settings are written on every launch, before SettingURL is read below, so any
		// value stored earlier is overwritten.
		m_appSettings.setAppSetting("SettingURL", "https://service-a.example/campus/MobileCampusService.svc/");

		m_appSettings.setAppSetting("newSettingURL", "https://service-a.example/staff/StaffService.svc/");
		m_appSettings.setAppSetting("newSettingCampusURL", "https://service-a.example/campus/MobileCampusService.svc/");

		m_strURL = m_appSettings.getAppSetting("SettingURL");

		// /// idle value of page///

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
		m_strMobileNo = m_appSettings.getAppSetting("MOBILE_NO");

		// Launch extras: MODE, a serialized LIST map, and MODULE with MESSAGE; MODULE must be a
		// decimal integer or parseInt throws, and MESSAGE is read only when MODULE is present and
		// not empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_strUserMode = bundle.getString("MODE");
			hshMap = (HashMap<String, String>) getIntent().getSerializableExtra("LIST");
			String strMo = bundle.getString("MODULE");
			if (strMo != null && !strMo.equalsIgnoreCase("")) {
				m_nModule = Integer.parseInt(strMo);
				m_strMessage = bundle.getString("MESSAGE");
			}
		}

		m_iv_SchoolImg = (ImageView) findViewById(R.id.imageView1);
		m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
		m_strImageUrl = m_appSettings.getAppSetting("SchoolImage");

		mProgressDialog = new MyProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		m_et_Username = (EditText) findViewById(R.id.editText1);
		m_et_Username.setTypeface(m_TypeFace);
		m_et_Password = (EditText) findViewById(R.id.editText2);
		m_et_Password.setTypeface(m_TypeFace);
		m_et_RequestId = (EditText) findViewById(R.id.editText3);
		m_et_RequestId.setTypeface(m_TypeFace);
		// Prefills the last stored number, so a returning user only has to tap the button.
		if (m_strMobileNo != null)
			m_et_Username.setText(m_strMobileNo);
		m_chkRemember = (CheckBox) findViewById(R.id.checkBox1);
		m_chkRemember.setTypeface(m_TypeFace);
		m_chkRemember.setText(getString(R.string.txt_remember));
		m_chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					m_bRemember = true;
				} else {
					m_bRemember = false;
				}
			}
		});

		m_btn_Login = (Button) findViewById(R.id.button1);
		m_btn_Login.setText(getString(R.string.btn_login));
		m_btn_Login.setTypeface(m_TypeFace);
		// Case 18 changes this tag to "2" once the server reports the OTP as sent, so the next tap
		// validates instead of requesting.
		m_btn_Login.setTag("1");
		m_btn_Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag "1": request the OTP, otherwise validate the entered OTP
				if (m_btn_Login.getTag().toString().equalsIgnoreCase("1")) {
					if (ValidateInput(1)) {
						// MOBILE_NO is stored only when a sign-in succeeds (case 20), so the offline
						// check below compares with the number that signed in before.
						if (NetWorkStatus.getNetWorkStatus()) {

							// Starts the online chain: case 5 looks up users for the number, and
							// cases 10 and 18 follow from onTaskComplete.
							GetUsers();

						} else {
							String strmobNo = m_appSettings.getAppSetting("MOBILE_NO");
							m_strMobileNo = m_et_Username.getText().toString();

							// Offline entry is allowed only for the same number; OfflineLoginAlert
							// then reuses the module and role stored by that earlier sign-in.
							if (strmobNo.equalsIgnoreCase(m_strMobileNo)) {
								m_appSettings.setAppSetting("connectmode", "offline");
								OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),
										getString(R.string.alert_eLoginOfflineLogin),
										getString(R.string.txt_upgrade_cancel), getString(R.string.btn_login));
							} else {
								m_alert.ShowToast(getString(R.string.toast_offlineerror));
							}
						}

					} else {
						m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
					}
				} else {
					if (ValidateInput(2)) {
						if (NetWorkStatus.getNetWorkStatus()) {
							// Second tap: sends the OTP and request id for the user chosen in case
							// 5 or in the dropdown.
							ValidateUserAndOTP();
						} else {
							m_alert.ShowToast(getString(R.string.netwrk_alert));
						}

					} else {
						m_alert.showAlert("Alert", getString(R.string.toast_fill_fields));
					}
				}

			}
		});

		TextView tv_Forgot = (TextView) findViewById(R.id.textView1);
		tv_Forgot.setText(getString(R.string.txt_forgot));
		tv_Forgot.setTypeface(m_TypeFace);
		TextView tv_SignupAnAccount = (TextView) findViewById(R.id.textView2);
		tv_SignupAnAccount.setText(getString(R.string.txt_sign_in));
		tv_SignupAnAccount.setTypeface(m_TypeFace);

		// handleRetainedTask receives whatever onRetainNonConfigurationInstance returned before a
		// configuration change, so a request that is still running is handed to this new instance.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_et_Username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the number drops the session id and clears the OTP field, because
				// both belong to the earlier number.
				m_strJessionId = "";
				m_et_Password.setText("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		m_AutoTextUserType = (AutoCompleteTextView) findViewById(R.id.auto_cat);
		m_AutoTextUserType.setVisibility(View.GONE);

		// m_bOnline becomes false for any stored mode other than online, for example after an
		// offline entry stored "offline".
		String strmode = m_appSettings.getAppSetting("connectmode");
		if (!strmode.equalsIgnoreCase("online"))
			m_bOnline = false;

		TextView tv_language = (TextView) findViewById(R.id.textView3);
		tv_language.setTypeface(m_TypeFace);
		tv_language.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strtext = tv_language.getText().toString();

				// A label reading English stores English and any other label stores Hindi; the
				// screen then starts a fresh copy of itself and finishes this one.
				if (!strtext.equalsIgnoreCase("English"))
					m_appSettings.setAppSetting("CONFIG LANGUAGE", "Hindi");
				else
					m_appSettings.setAppSetting("CONFIG LANGUAGE", "English");
				Intent intent = new Intent(getApplicationContext(), SingleLogin.class);
				startActivity(intent);
				finish();
			}
		});

		// Users of these partners never appear in the case 5 result, neither in the list nor in
		// the map.
		m_LstPartners = new ArrayList<String>();
		m_LstPartners.add("2104");
		m_LstPartners.add("2105");
		m_LstPartners.add("2106");
		m_LstPartners.add("2107");
		m_LstPartners.add("2108");
		m_LstPartners.add("2035");
		m_LstPartners.add("2036");
		m_LstPartners.add("2067");
		m_LstPartners.add("2164");
		m_LstPartners.add("2168");
		m_LstPartners.add("2166");
		m_LstPartners.add("2165");
		m_LstPartners.add("2292");
		m_LstPartners.add("2167");

		m_LstPartners.add("2041");
		m_LstPartners.add("2042");
		m_LstPartners.add("2043");
		m_LstPartners.add("2044");
		m_LstPartners.add("2045");
		m_LstPartners.add("2047");
		m_LstPartners.add("2048");
		m_LstPartners.add("2162");

		m_LstPartners.add("2277");
		m_LstPartners.add("2280");
		m_LstPartners.add("2201");
		m_LstPartners.add("2173");

		// Runs last, once the fields and settings above are loaded; when it forwards the user,
		// this activity finishes.
		isAlreadyLogin();
	}

	public void refreshSmsInbox() {
		ContentResolver contentResolver = getContentResolver();
		Cursor smsInboxCursor = contentResolver
				.query(Uri.parse("content://sms/inbox"), null, null, null, null);
		if (smsInboxCursor != null && smsInboxCursor.getColumnIndex("body") >= 0) {
			smsInboxCursor.moveToFirst();
		}
		if (smsInboxCursor != null) {
			smsInboxCursor.close();
		}
	}

	/**
	 * Adds the checkSelfPermission result for each permission that is not granted;
	 * PERMISSION_DENIED is -1, so two missing permissions give -2 and a full grant gives 0.
	 */
	private  int checking_perinssions()
	{
		int m_permissionCount_w=0;
		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.INTERNET);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_NETWORK_STATE);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.GET_ACCOUNTS);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WAKE_LOCK);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.POST_NOTIFICATIONS)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.POST_NOTIFICATIONS);

		}

		if ((ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED)
		{
			m_permissionCount_w +=	ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA);

		}
		return m_permissionCount_w;
	}


	/* GET PERMISSIONS */

	private void request_to_runtimepermissions() {


		// The whole list is requested with request code 111 whenever any check fails; it also
		// includes phone state and coarse location, which the count above does not check.
		String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.CAMERA,
		};


		ActivityCompat.requestPermissions(this, permissions, 111);

	}

	/**
	 * Parses an incoming SMS for a request id and an OTP and, when both markers are found, submits
	 * them at once. Example: "Your Request ID is 4521 and Password is 9876.Please call" gives
	 * request id "4521" (text from 13 characters past "Request ID is" up to the next "and") and
	 * OTP "9876" (from 11 characters past "Password is" up to ".Please"). A text that lacks any of
	 * the four markers is ignored.
	 */
	public void ReceiveMessage(String From, String Message) {
		int nReqIndx = Message.lastIndexOf("Request ID is");
		int nReqEnd = Message.indexOf("and", nReqIndx + 13);
		int nOPTIndx = Message.lastIndexOf("Password is");
		int nOPTEnd = Message.indexOf(".Please");

		if (nReqIndx != -1 && nReqEnd != -1 && nOPTIndx != -1 && nOPTEnd != -1) {
			// the school's sender: SingleSms keeps its later texts for Messages
			m_appSettings.setAppSetting("MESSAGE_SENDER", From);

			m_strRequestId = Message.substring(nReqIndx + 13, nReqEnd);
			m_strRequestId = m_strRequestId.trim();
			m_strOTP = Message.substring(nOPTIndx + 11, nOPTEnd);
			m_strOTP = m_strOTP.trim();
			System.out.println(m_strRequestId);
			// An empty OTP between the markers asks the user to type it instead of submitting.
			if (m_strOTP != null && !m_strOTP.equalsIgnoreCase("")) {
				m_et_Password.setText(m_strOTP);
				m_et_RequestId.setText(m_strRequestId);
				ValidateUserAndOTP();
			} else {
				m_alert.ShowToast(getString(R.string.toast_enter_otp));
			}
		}
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");

			WakeLocker.acquire(getApplicationContext());

			// Releasing wake lock
			WakeLocker.release();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			// editText1 holds the mobile number here (the user id only in Login), so it stays as typed.
			m_strUserID = m_appSettings.getAppSetting("USERNAME");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes a fixed set of sign-in settings and opens Dashboard with module 1, with no server
	 * call and no IS_LOGIN update.
	 */
	public void isAlreadyLogin1() {

		m_appSettings.setAppSetting("SettingURL", "http://service-b.example/MobileCampusService.svc/");
		m_appSettings.setAppSetting("USERNAME", "user001");
		m_appSettings.setAppSetting("PartnerID", "23");
		m_appSettings.setAppSetting("AcademicYearID", "77");

		m_appSettings.setAppSetting("FromDate", "01 May 2016");
		m_appSettings.setAppSetting("ToDate", "11 Apr 2017");
		m_appSettings.setAppSetting("MODULE", "3");
		m_appSettings.setAppSetting("shortname", "demo");

		Intent intent = null;

		intent = new Intent(SingleLogin.this, Dashboard.class);

		intent.putExtra("MODULE", 1);

		startActivity(intent);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * Check Authentication
	 */
	public void isAlreadyLogin() {

		// Forwards only when IS_LOGIN equals "true" (ignoring case), using the same routing as
		// ProceedLogin: a pending message with module 0 goes to Messages, module 1 goes to
		// UpdateLocation for DRIVER and to Dashboard otherwise, and any other module goes to
		// Dashboard.
		String strLogin = m_appSettings.getAppSetting("IS_LOGIN");
		Intent intent = null;
		if (strLogin != null && !strLogin.equalsIgnoreCase("")) {
			if (strLogin.equalsIgnoreCase("true")) {
				// check whether users already logged in
				m_nModule = m_appSettings.getModule("MODULE");

				if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("") && m_nModule == 0) {
					intent = new Intent(SingleLogin.this, Messages.class);
					intent.putExtra("MESSAGE", m_strMessage);

				} else {
					if (m_nModule == 1) {
						m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
						if (m_strUserType != null && m_strUserType.equalsIgnoreCase("USER_ADMIN")) {
							intent = new Intent(SingleLogin.this, Dashboard.class);
						} else if (m_strUserType != null && m_strUserType.equalsIgnoreCase("DRIVER")) {
							intent = new Intent(SingleLogin.this, UpdateLocation.class);
						} else {
							intent = new Intent(SingleLogin.this, Dashboard.class);
						}

					} else {
						String strUserid = m_appSettings.getAppSetting("PartnerID");
						if (strUserid.equalsIgnoreCase("39") || strUserid.equalsIgnoreCase("2191")) {

							if (NetWorkStatus.getNetWorkStatus()) {
								// The ServiceHandler is created before doBindService because
								// onServiceConnected hands the service messenger to it.
								Service_Messenger = new ServiceHandler();
								doBindService();
							}

							intent = new Intent(SingleLogin.this, Dashboard.class);
						} else {
							intent = new Intent(SingleLogin.this, Dashboard.class);
						}
					}

				}

				m_bLogin = true;
			}
		}

		// intent stays null when the user is not signed in, and the form stays on screen.
		if (intent != null) {

			m_appSettings.setAppSetting("IS_LOGIN", "true");

			intent.putExtra("MODULE", m_nModule);
			startActivity(intent);
			finish();

			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void langSwitch() {

		// The stored language "Hindi" maps to code "hi"; any other value passes an empty code to
		// Locale.
		String strmode = m_appSettings.getAppSetting("CONFIG LANGUAGE");
		String strLang = "";
		if (strmode.equalsIgnoreCase("Hindi"))
			strLang = "hi";
		else
			strLang = "";
		Locale(strLang, strmode);
	}

	public void Locale(String lang, String language) {
		// Sets the process default locale and updates the base context resources, so strings
		// loaded after this call use it; text already set on views keeps its language.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

	}

	/**
	 * Used when case 5 finds more than one user. The field takes no typing (TYPE_NULL) and any
	 * touch opens the list, so a user can only be picked from the list.
	 */
	public void loadUsers() {

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SingleLogin.this, R.layout.spinner_row, R.id.textView1,
				m_lstUsers);

		m_AutoTextUserType.setThreshold(3);
		m_AutoTextUserType.setSingleLine();
		m_AutoTextUserType.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoTextUserType.setAdapter(dataAdapter);
		m_AutoTextUserType.setTypeface(m_TypeFace);
		m_AutoTextUserType.setVisibility(View.VISIBLE);
		m_AutoTextUserType.setTextColor(ContextCompat.getColor(this, R.color.black));
		m_AutoTextUserType.setInputType(InputType.TYPE_NULL);

		m_AutoTextUserType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_AutoTextUserType.showDropDown();
				return false;
			}
		});

		m_AutoTextUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick does the same as case 5 does for a single user: it stores the partner and
				// user ids, shows the school logo, then requests the academic year (case 10),
				// which goes on to OTP generation.
				m_strSelectedUser = parent.getItemAtPosition(position).toString();

				m_hshMap = m_hshUsersList.get(m_strSelectedUser);

				if (m_hshMap != null) {
					m_strUserID = m_hshMap.get("UserID");
					m_strPartnerID = m_hshMap.get("Partnerid");
					m_strPartnerName = m_hshMap.get("PartnerName");

					m_appSettings.setAppSetting("PartnerID", m_strPartnerID);
					m_appSettings.setAppSetting("USERNAME", m_strUserID);
					m_appSettings.setAppSetting("PartnerUserId", m_hshMap.get("PartnerUserId"));
					m_appSettings.setAppSetting("shortname", m_hshMap.get("shortname"));

					imageLoader = new ImageLoader(SingleLogin.this);
					imageLoader.clearCache();
					m_iv_SchoolImg.setBackgroundResource(0);
					imageLoader.DisplayImage(m_hshMap.get("WebSiteHeaderLogo"), m_iv_SchoolImg, R.drawable.app_logo);

					if (m_strPartnerID != null && !m_strPartnerID.equalsIgnoreCase("")) {
						GetAcadamicYearID();
					}

				}

			}
		});

	}

	/**
	 * Requests a session id for the typed user; case 15 stores it and calls LoginTask.
	 */
	private void GetJsessionID() {

		String query;
		HashMap<String, String> hshQueryString = new HashMap<String, String>();
		String strUserId = m_et_Username.getText().toString();
		String strPartnerId = m_appSettings.getAppSetting("PartnerID");
		String strYrid = m_appSettings.getAppSetting("AcademicYearID");

		hshQueryString.put("PartnerID", strPartnerId);
		hshQueryString.put("UserId", strUserId);
		hshQueryString.put("acdemicId", strYrid);

		// The query is the map's toString form, such as "{PartnerID=p, UserId=u, acdemicId=y}", in
		// hash order; KYCTask receives it as the third string after the case number and URL.
		query = hshQueryString.toString();
		// //// URL construction////
		String url = m_appSettings.getAppSetting("SettingURL");
		String strUrl = url + "IntiateLogin/?";
		setupTask(new String[]{"15", strUrl, query});
	}

	/**
	 * Sent once the academic year is stored; case 18 handles the reply.
	 */
	private void GenerateOTP() {

		String query;
		HashMap<String, String> hshQueryString = new HashMap<String, String>();
		hshQueryString.put("userid", m_strUserID);
		hshQueryString.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
		hshQueryString.put("PartnerName", m_strPartnerName);
		hshQueryString.put("AcYearID", m_appSettings.getAppSetting("AcademicYearID"));
		query = hshQueryString.toString();
		// //// URL construction////
		String url = m_appSettings.getAppSetting("SettingURL");
		String strUrl = url + "GenerateOTP/?";
		setupTask(new String[]{"18", strUrl, query});
	}

	/**
	 * Looks up every user registered to the typed number; case 5 handles the reply.
	 */
	private void GetUsers() {

		String query;
		HashMap<String, String> hshQueryString = new HashMap<String, String>();
		String strMobNo = m_et_Username.getText().toString();
		hshQueryString.put("MobileNo", strMobNo);
		query = hshQueryString.toString();
		// //// URL construction////
		String url = m_appSettings.getAppSetting("SettingURL");
		String strUrl = url + "GetUsersListByNo/?";
		setupTask(new String[]{"5", strUrl, query});
	}

	/**
	 * Fetches the academic year for the chosen partner; case 10 stores it and moves on to
	 * GenerateOTP.
	 */
	private void GetAcadamicYearID() {

		String query;
		HashMap<String, String> hshQueryString = new HashMap<String, String>();
		hshQueryString.put("PartnerID", m_strPartnerID);
		query = hshQueryString.toString();
		// //// URL construction////
		String url = m_appSettings.getAppSetting("SettingURL");
		String strUrl = url + "GetAcyears/?";
		setupTask(new String[]{"10", strUrl, query});
	}

	/**
	 * Login Web Service Call
	 */
	public void LoginTask() {
		// The password is hashed twice: h is the trimmed Base64 SHA-256 of the typed text, sent
		// URL-encoded as securedpwd, and sessionwithsecpwd is the SHA-256 of the session id
		// followed by h. m_strJessionId must already hold the case 15 id, and DeviceId stays empty
		// until GCMPushNotifyTask reads a registration id.
		String query;

		try {
			HashMap<String, String> hshQueryString = new HashMap<String, String>();
			String strUserId = m_et_Username.getText().toString().trim();
			String strYrid = m_appSettings.getAppSetting("AcademicYearID");
			String securedpwd = m_et_Password.getText().toString();

			String strPwd = SingleLogin.SHA256(securedpwd);
			strPwd = strPwd.trim();
			String enPwd = URLEncoder.encode(strPwd, "UTF-8");

			String enencPwd = URLEncoder.encode(SingleLogin.SHA256(m_strJessionId + strPwd).trim(), "UTF-8");

			hshQueryString.put("userId", strUserId);
			hshQueryString.put("sessionwithsecpwd", enencPwd);
			hshQueryString.put("securedpwd", enPwd);
			hshQueryString.put("partnerId", m_strPartnerID);
			hshQueryString.put("AcYearID", strYrid);
			hshQueryString.put("DeviceId", m_strGCMRegId);

			query = hshQueryString.toString();
			// //// URL construction////
			String url = m_appSettings.getAppSetting("SettingURL");
			String strUrl = url + "AppStudentLogin/?";
			setupTask(new String[]{"2", strUrl, query});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void ValidateUserAndOTP() {

		if (NetWorkStatus.getNetWorkStatus()) {

			// Both values are read from the fields on every call, so the SMS path fills the fields
			// first; the user and partner ids come from the case 5 row or from the dropdown pick.
			m_strOTP = m_et_Password.getText().toString();
			m_strRequestId = m_et_RequestId.getText().toString();
			HashMap<String, String> hshQueryString = new HashMap<String, String>();

			hshQueryString.put("userid", m_strUserID);
			hshQueryString.put("PartnerId", m_strPartnerID);
			hshQueryString.put("RequestId", m_strRequestId);
			hshQueryString.put("OTPPassWord", m_strOTP);

			String query = hshQueryString.toString();
			// //// URL construction////
			String url = m_appSettings.getAppSetting("SettingURL");
			// This also replaces m_strURL, which onCreate set to the base URL.
			m_strURL = url + "SAdminValidateOTP/?";
			m_strURL = m_strURL.trim();
			setupTask(new String[]{"20", m_strURL, query});
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks through AlertClass whether to quit instead of closing the sign-in screen at
		// once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			m_alert.LogoutAlert(getString(R.string.common_alert_quit), 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the binding made by doBindService; nothing happens when it is not bound.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (m_appSettings == null) {
			m_appSettings = new AppSettings(this);
		}
		// Refreshes the message and module from settings, which onTaskComplete writes, so routing
		// after a return uses the stored values rather than the fields.
		m_strMessage = m_appSettings.getAppSetting("MESSAGE");
		m_nModule = m_appSettings.getModule("MODULE");
	}

	/**
	 * Show Alert Box
	 * 
	 * @param strMessage
	 * @param strYes
	 * @param strNo
	 */
	public void exitAlert(String strMessage, final String strYes, final String strNo) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.LightThemeSelector));
		alertDialogBuilder.setMessage(strMessage);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Each button acts only when its label matches the yes or no resource string; yes
				// clears IS_LOGIN and closes this screen.
				if (strYes.equalsIgnoreCase(m_strResYes)) {
					m_appSettings.setAppSetting("IS_LOGIN", "false");
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		alertDialogBuilder.setNegativeButton(strNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (strNo.equalsIgnoreCase(m_strResNo)) {
					dialog.cancel();
				}
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}

	// ////////////////Validate the entered data from user
	public boolean ValidateInput(int nStatus) {
		// Mode 1 needs a number and any other mode needs an OTP; all three texts are copied into
		// fields even when the check fails, and the dropdown text replaces the MODE extra.
		m_strMobileNo = m_et_Username.getText().toString();

		m_strUserMode = m_AutoTextUserType.getText().toString();

		m_strOTP = m_et_Password.getText().toString();
		if (nStatus == 1) {
			if (!m_strMobileNo.equalsIgnoreCase("")) {
				return true;
			} else {
				return false;
			}
		} else {
			if (!m_strOTP.equalsIgnoreCase("")) {
				return true;
			} else {
				return false;
			}
		}

	}

	// ////////////Forget Password Class
	// /////////////////////

	public void ForgotPassword(View view) {
		// Request code 1; a result code of 1 makes onActivityResult reload USERNAME.
		Intent intent = new Intent(this, ForgotPass.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	// ////////////////Signin Another Acount Class
	// /////////////////////

	public void SignInAnotherAccount(View view) {
		// The stored organizations go to Register only when there is at least one; REGISTERED is
		// set to false and this screen finishes.
		m_hshItems = m_dbHandler.getOrganizations();
		Intent intent = new Intent(this, Register.class);
		m_appSettings.setAppSetting("REGISTERED", "false");
		if (m_hshItems != null && m_hshItems.size() > 0) {
			intent.putExtra("LIST", m_hshItems);
		}
		intent.putExtra("LoginAnotherAcount", "Yes");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the running task across a configuration change; onCreate passes it back to
		// handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Initialize the BackgroundWorker
	 * 
	 * @param strings
	 */
	public void setupTask(String[] strings) {
		// The previous task is reset before a new one, so only one request is tracked. The array
		// is {case, url, query}, and the case comes back as m_nCase in onTaskComplete.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strings);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Initialize the onTaskComplete
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// Return without action if the task was cancelled
		if (task.isCancelled()) {
			// A cancelled request only shows a toast; the chain does not continue.
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				/**
				 * m_nCase==>WebServiceName
				 */
				int m_nCase = ((KYCTask) task).m_nCase;
				String strJson = "";
				// get the result and convert into string
				strJson = task.get().toString();
				// The reply is normalised before the empty and validity checks; an empty string
				// takes the offline branch at the end.
				strJson = m_appSettings.convertStandardJSONString(strJson);
				System.out.println("RESPONSE " + strJson);
				if (!strJson.equalsIgnoreCase("")) {
					// Validate the JSON object
					if (m_appSettings.isJSONValid(strJson)) {

						JSONObject m_jsonObj = new JSONObject(strJson);
						if (m_nCase == 2) {

							// Case 2 reads only the first row of Table1; its status text picks
							// first login, password reset, success or failure.
							JSONArray m_Table = m_jsonObj.getJSONArray("Table1");

							JSONObject m_jsonObjItems = null;
							m_jsonObjItems = m_Table.getJSONObject(0);

							if (m_jsonObjItems.has("status")) {

								String strErrMsg = m_jsonObjItems.getString("status");
								// First login clears the session id and goes to OTP validation;
								// this test runs before the "true" checks because this text also
								// contains "true".
								if (strErrMsg.equalsIgnoreCase("true : This is First Login.") || strErrMsg
										.contains("true : This is First Login")) {
									m_strJessionId = "";
									ValidateUserAndOTP();
								} else if (m_jsonObjItems.getString("status").equalsIgnoreCase("true")) {
									Intent intent = new Intent(this, ForgotPass.class);
									startActivityForResult(intent, 1);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

								} else if (strErrMsg.contains("true")) {

									m_appSettings.setAppSetting("connectmode", "online");
									if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) {
										m_appSettings.setAppSetting("MESSAGE", m_strMessage);
									}
									// status format: "<text>::module::userType::appVersion::forceUpdate[::modules]"
									String[] values = strErrMsg.split("::");

									// Example: "true::1::USER_ADMIN::2.5::No" gives module 1, type
									// USER_ADMIN, version 2.5 and force flag "No"; with fewer than
									// five parts nothing is stored and the screen stays as it is.
									if (values != null && values.length >= 5) {

										m_nModule = Integer.parseInt(values[1]);
										m_appSettings.setAppSetting("MODULE", "" + m_nModule);
										m_strUserType = values[2];
										nAppVersion = Float.parseFloat(values[3]);
										m_strIsForceUpdate = values[4];
										m_appSettings.setAppSetting("USER_TYPE", m_strUserType);

										// USER_PARTNER overrides part 1 with module 11, and a
										// sixth part, when present, is stored as ismainbranch.
										if (m_strUserType.equalsIgnoreCase("USER_PARTNER")) {
											m_nModule = 11;
											m_appSettings.setAppSetting("MODULE", "11");
											if (values.length > 5) {
												m_appSettings.setAppSetting("ismainbranch", values[5]);
											}
										}

										m_appSettings.setAppSetting("APP_VERSION", String.valueOf(nAppVersion));
										m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);

										// Exactly six parts also store the sixth under the user id
										// followed by "_MODULES", so a partner gets both keys.
										if (values.length == 6) {
											m_appSettings.setAppSetting(m_strUserID + "_MODULES", values[5]);
										}
										ProceedLogin();
									}
								} else {

									m_strJessionId = "";
									m_alert.showAlert("Failed", strErrMsg);
								}
							} else {
								m_strJessionId = "";
								m_alert.showAlert("Failed", "Oops! Please enter a valid username and password");
							}
						} else if (m_nCase == 5) {
							// Case 5 rebuilds both collections for each reply. Rows whose
							// Partnerid is in m_LstPartners are skipped, and each kept row's
							// fields are copied as strings into a map keyed by Name.
							m_hshUsersList = new HashMap<String, HashMap<String, String>>();
							m_lstUsers = new ArrayList<String>();
							JSONArray m_Table = m_jsonObj.getJSONArray("Table");
							JSONObject m_jsonObjItems;
							for (int nCnt = 0; nCnt < m_Table.length(); nCnt++) {
								m_jsonObjItems = m_Table.getJSONObject(nCnt);
								String strPartnerId = m_jsonObjItems.getString("Partnerid");
								if (!m_LstPartners.contains(strPartnerId)) {
									m_hshMap = new HashMap<String, String>();
									for (Iterator iter = m_jsonObjItems.keys(); iter.hasNext(); ) {
										String strKey = (String) iter.next();
										String strValue = m_jsonObjItems.getString(strKey);
										m_hshMap.put(strKey, strValue);
									}
									m_strSelectedUser = m_jsonObjItems.getString("Name");
									m_lstUsers.add(m_jsonObjItems.getString("Name"));
									// A repeated Name replaces the earlier map entry while the
									// list keeps both names.
									m_hshUsersList.put(m_jsonObjItems.getString("Name"), m_hshMap);
								}
							}

							// Two or more users open the dropdown, exactly one is taken at once,
							// and none shows an alert.
							if (m_lstUsers.size() > 1) {

								m_strSelectedUser = "";
								loadUsers();
							} else {
								if (m_lstUsers.size() == 0) {
									m_alert.showAlert("", "No Users Exist with this number");
								} else {
									// m_strSelectedUser holds the last kept name, which with one
									// user is that user.
									m_hshMap = m_hshUsersList.get(m_strSelectedUser);

									if (m_hshMap != null) {
										m_strUserID = m_hshMap.get("UserID");
										m_strPartnerID = m_hshMap.get("Partnerid");
										m_strPartnerName = m_hshMap.get("PartnerName");

										m_appSettings.setAppSetting("PartnerID", m_strPartnerID);
										m_appSettings.setAppSetting("USERNAME", m_strUserID);
										m_appSettings.setAppSetting("PartnerUserId", m_hshMap.get("PartnerUserId"));
										m_appSettings.setAppSetting("shortname", m_hshMap.get("shortname"));

										// Logo errors are ignored, and the app logo stays as the
										// placeholder.
										try {
											String stImgPath = m_hshMap.get("WebSiteHeaderLogo");
											imageLoader = new ImageLoader(SingleLogin.this);
											imageLoader.clearCache();
											m_iv_SchoolImg.setBackgroundResource(0);
											imageLoader.DisplayImage(stImgPath, m_iv_SchoolImg, R.drawable.app_logo);
										} catch (Exception ex) {

										}

										// With a network and a partner id the chain goes on to
										// case 10; without a partner id only a toast appears, and
										// with no network nothing more happens.
										if (NetWorkStatus.getNetWorkStatus()) {
											if (m_strPartnerID != null && !m_strPartnerID.equalsIgnoreCase("")) {
												GetAcadamicYearID();
											} else {
												m_alert.ShowToast(getString(R.string.netwrk_alert));
											}
										}
									}
								}
							}
						} else if (m_nCase == 10) {
							// Case 10 takes the first row of Table as the year, marks REGISTERED
							// and at once requests the OTP.
							JSONArray m_Table = m_jsonObj.getJSONArray("Table");
							JSONObject m_jsonObjItems = null;

							m_jsonObjItems = m_Table.getJSONObject(0);
							m_strAcadamicId = m_jsonObjItems.getString("AcademicYearID");
							m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
							m_appSettings.setAppSetting("FromDate", m_jsonObjItems.getString("FromDate"));
							m_appSettings.setAppSetting("ToDate", m_jsonObjItems.getString("ToDate"));
							m_appSettings.setAppSetting("REGISTERED", "true");
							GenerateOTP();

						} else if (m_nCase == 15) {
							// Case 15 feeds the session id from the first row into LoginTask.
							JSONArray m_Table = m_jsonObj.getJSONArray("Table1");
							JSONObject m_jsonObjItems = null;

							m_jsonObjItems = m_Table.getJSONObject(0);
							m_strJessionId = m_jsonObjItems.getString("JsessionId");
							LoginTask();
						} else if (m_nCase == 18) {
							JSONArray m_Table = m_jsonObj.getJSONArray("Table1");
							JSONObject m_jsonObjItems = null;

							m_jsonObjItems = m_Table.getJSONObject(0);
							String strErrMsg = m_jsonObjItems.getString("status");
							// RequestId is optional in the reply; without it the value becomes
							// empty.
							m_strRequestId = m_jsonObjItems.has("RequestId") ? m_jsonObjItems.getString("RequestId") : "";
							if (strErrMsg != null && !strErrMsg.equalsIgnoreCase("")) {
								// Only "success" (ignoring case) switches the button to
								// validation; any other non-empty status is shown as it is.
								if (strErrMsg.equalsIgnoreCase("success")) {
									m_btn_Login.setTag("2");
									m_btn_Login.setText(getString(R.string.txt_validate));
									m_et_Password.setVisibility(View.VISIBLE);
									if (m_strRequestId != null && !m_strRequestId.equalsIgnoreCase("")) {

										// The request id goes into the hidden field because
										// ValidateUserAndOTP reads it from there; without one the
										// field is shown so the user can type it or ReceiveMessage
										// can fill it.
										m_et_RequestId.setText(m_strRequestId);
										m_et_RequestId.setVisibility(View.GONE);
									} else {
										m_et_RequestId.setVisibility(View.VISIBLE);
									}
									m_alert.ShowToast(getString(R.string.txt_otp_msg));
								} else {
									m_alert.showAlert(getString(R.string.txt_alert), strErrMsg);
								}
							} else {
								m_alert.showAlert(getString(R.string.txt_alert), getString(R.string.txt_server_problem));
							}
						} else if (m_nCase == 20) {

							// Case 20 detects success by the substring "Sucess" as the status
							// spells it; the status uses the same "::" layout as case 2 but needs
							// only three parts.
							JSONArray m_Table = m_jsonObj.getJSONArray("Table1");

							JSONObject m_jsonObjItems = null;
							m_jsonObjItems = m_Table.getJSONObject(0);

							if (m_jsonObjItems.has("status")) {
								String strErrMsg = m_jsonObjItems.getString("status");
								if (strErrMsg.contains("Sucess")) {
									m_appSettings.setAppSetting("connectmode", "online");
									m_appSettings.setAppSetting("MOBILE_NO", m_et_Username.getText().toString());
									if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("")) {
										m_appSettings.setAppSetting("MESSAGE", m_strMessage);
									}
									String[] values = strErrMsg.split("::");

									if (values != null && values.length >= 3) {
										// Example: "Sucess::1::DRIVER" stores module 1 and type
										// DRIVER and keeps the earlier version and force flag, so
										// ProceedLogin opens UpdateLocation.
										m_nModule = Integer.parseInt(values[1]);
										m_appSettings.setAppSetting("MODULE", "" + m_nModule);

										// IS_LOGIN is set before routing, so the next launch skips
										// the form.
										m_appSettings.setAppSetting("IS_LOGIN", "true");
										m_strUserType  = values[2];
										if (values.length >= 5) {
											nAppVersion = Float.parseFloat(values[3]);
											m_strIsForceUpdate = values[4];
										}
										m_appSettings.setAppSetting("USER_TYPE", m_strUserType);

										if (m_strUserType.equalsIgnoreCase("USER_PARTNER")) {
											m_nModule = 11;
											m_appSettings.setAppSetting("MODULE", "11");
											if (values.length > 5) {
												m_appSettings.setAppSetting("ismainbranch", values[5]);
											}
										}

										m_appSettings.setAppSetting("APP_VERSION", String.valueOf(nAppVersion));
										m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);
										ProceedLogin();
									}
								} else {
									m_strJessionId = "";
									m_alert.showAlert("Failed", strErrMsg);
								}
							} else {
								m_strJessionId = "";

								m_alert.showAlert("Failed", getString(R.string.txt_enter_valid));
							}

						}

					}
					// IF JSON RESULT IS INVALID
					else {
						// A non-JSON reply to case 15 is dropped silently; for other cases the raw
						// reply is shown.
						if (m_nCase != 15) {
							m_alert.showAlert("Alert", strJson);
						}

					}
				}
				// IF RESULT IS EMPTY
				else {
					// An empty reply is handled like a missing network: only the number that last
					// signed in may continue offline.
					String strmobNo = m_appSettings.getAppSetting("MOBILE_NO");
					m_strMobileNo = m_et_Username.getText().toString();
					if (strmobNo.equalsIgnoreCase(m_strMobileNo)) {
						m_appSettings.setAppSetting("connectmode", "offline");

						OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),
								getString(R.string.alert_eLoginOfflineLogin), getString(R.string.txt_upgrade_cancel),
								getString(R.string.btn_login));
					} else {
						m_alert.ShowToast(getString(R.string.toast_offlineerror));
					}

				}

			} catch (Exception ex) {
				// Parse and cast errors are only printed, so a malformed reply leaves the screen
				// as it was.
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Builds the offline prompt from update_alert; only its two buttons close it. Yes continues
	 * with the stored module, and No closes the screen.
	 */
	public void OfflineLoginAlert(String strTitle, String strDesc, final String strNo, final String strYes) {
		m_UpdateDialog = new Dialog(SingleLogin.this, R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(view);
		m_UpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(SingleLogin.this, R.color.transparent)));

		TextView tvUpgradeTitle = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_title);
		tvUpgradeTitle.setText(strTitle);
		tvUpgradeTitle.setTypeface(m_TypeFace);

		TextView tvUpgradeMsg = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_msg);
		tvUpgradeMsg.setText(strDesc);
		tvUpgradeMsg.setTypeface(m_TypeFace);

		TextView tvUpgradeYes = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_yes);
		tvUpgradeYes.setText(strYes);
		tvUpgradeYes.setTypeface(m_TypeFace);
		tvUpgradeYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				// Offline the role is the one the last sign-in stored, as isAlreadyLogin reads it.
				m_nModule = m_appSettings.getModule("MODULE");
				ProceedLogin();
			}
		});

		TextView tvUpgradeNo = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
		tvUpgradeNo.setText(strNo);
		tvUpgradeNo.setTypeface(m_TypeFace);

		tvUpgradeNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		m_UpdateDialog.show();
	}

	public void ProceedLogin() {
		Intent intent = null;
		// A pending message with module 0 wins over all other routing.
		if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("") && m_nModule == 0) {
			intent = new Intent(SingleLogin.this, Messages.class);
			intent.putExtra("MESSAGE", m_strMessage);

		} else {
			if (m_nModule == 1) {
				m_strUserType = m_appSettings.getAppSetting("USER_TYPE");

				if (m_strUserType != null && m_strUserType.equalsIgnoreCase("USER_ADMIN")) {
					intent = new Intent(SingleLogin.this, Dashboard.class);
				} else if (m_strUserType != null && m_strUserType.equalsIgnoreCase("DRIVER")) {
					intent = new Intent(SingleLogin.this, UpdateLocation.class);
				} else {
					intent = new Intent(SingleLogin.this, Dashboard.class);
				}

			} else {

				String strUserid = m_appSettings.getAppSetting("PartnerID");
				if (strUserid.equalsIgnoreCase("39") || strUserid.equalsIgnoreCase("2191")) {

					if (NetWorkStatus.getNetWorkStatus()) {
						// Created before doBindService because onServiceConnected passes the
						// service messenger to it.
						Service_Messenger = new ServiceHandler();
						doBindService();
					}

					intent = new Intent(SingleLogin.this, Dashboard.class);
				} else {
					intent = new Intent(SingleLogin.this, Dashboard.class);
				}

			}
		}
		// Every branch above sets intent, so this method marks IS_LOGIN, forwards with MODULE and
		// finishes the screen.
		m_bLogin = true;
		if (intent != null) {
			m_appSettings.setAppSetting("IS_LOGIN", "true");
			intent.putExtra("MODULE", m_nModule);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Yes opens the app's store listing and closes this screen; No goes on to ProceedLogin unless
	 * the stored FORCE_UPDATE is "Yes", in which case the session id is cleared and the user stays
	 * here.
	 */
	public void UpdateAlert(String strTitle, String strDesc, final String strNo, final String strYes) {
		m_UpdateDialog = new Dialog(SingleLogin.this, R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(view);
		m_UpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

		TextView tvUpgradeTitle = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_title);
		tvUpgradeTitle.setText(strTitle);
		tvUpgradeTitle.setTypeface(m_TypeFace);

		TextView tvUpgradeMsg = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_msg);
		tvUpgradeMsg.setText(strDesc);
		tvUpgradeMsg.setTypeface(m_TypeFace);

		TextView tvUpgradeYes = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_yes);
		tvUpgradeYes.setText(strYes);
		tvUpgradeYes.setTypeface(m_TypeFace);
		tvUpgradeYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotec.unicampus"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		TextView tvUpgradeNo = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
		tvUpgradeNo.setText(strNo);
		tvUpgradeNo.setTypeface(m_TypeFace);

		tvUpgradeNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				if (m_appSettings != null) {
					m_strIsForceUpdate = m_appSettings.getAppSetting("FORCE_UPDATE");
				}

				if (!m_strIsForceUpdate.equalsIgnoreCase("Yes")) {
					ProceedLogin();
				} else {
					m_strJessionId = "";
				}
			}
		});

		m_UpdateDialog.show();
	}

	/**
	 * Base64.DEFAULT ends the text with a line break, so a 32-byte digest gives 44 characters plus
	 * "\n", which is why callers trim; getBytes uses the platform default charset.
	 */
	public static String SHA256(String toHash) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(toHash.getBytes());
		return Base64.encodeToString(md.digest(), Base64.DEFAULT);
	}

	/**
	 * Reads the flag written by storeRegistrationId, or false if none was stored.
	 */
	public boolean IsRegisterGCM() {
		boolean isRegister = false;
		isRegister = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE).getBoolean("IS_REGISTER", false);
		return isRegister;

	}

	/**
	 * Returns an empty string until storeRegistrationId has saved an id.
	 */
	public String GetGCMRegisterId() {
		String strRegId = "";
		strRegId = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE).getString("REG_ID", "");
		return strRegId;
	}

	public void RegisterGCM() {
		if (NetWorkStatus.getNetWorkStatus()) {
			GcmRegistration gcmRegistration = new GcmRegistration();
			gcmRegistration.initial(SingleLogin.this);
		} else {
			m_alert.showAlert("Alert", getString(R.string.netwrk_alert));
		}

	}

	/**
	 * Shows the progress dialog, reads the stored registration id on a worker thread, then
	 * continues like the login button: GetUsers when online, the offline prompt otherwise.
	 * RegisterGCM runs only when no id is stored, and the step in onPostExecute runs either way.
	 */
	public class GCMPushNotifyTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			if (!(mProgressDialog.isShowing())) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			m_strGCMRegId = GetGCMRegisterId();

			if (!m_strGCMRegId.equalsIgnoreCase("")) {
				return true;
			} else {
				RegisterGCM();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if ((mProgressDialog.isShowing())) {
				mProgressDialog.dismiss();
			}
			System.out.println("GCM Reg Id : " + m_strGCMRegId);
			if (NetWorkStatus.getNetWorkStatus()) {

				GetUsers();

			} else {
				String strmobNo = m_appSettings.getAppSetting("MOBILE_NO");
				m_strMobileNo = m_et_Username.getText().toString();

				if (strmobNo.equalsIgnoreCase(m_strMobileNo)) {
					m_appSettings.setAppSetting("connectmode", "offline");
					OfflineLoginAlert(getString(R.string.common_alert_eLogintitle),
							getString(R.string.alert_eLoginOfflineLogin), getString(R.string.txt_upgrade_cancel),
							getString(R.string.btn_login));
				} else {
					m_alert.ShowToast(getString(R.string.toast_offlineerror));
				}
			}

		}

	}

	/**
	 * The loading layout is set after super.show() so it replaces the content AlertDialog creates
	 * when first shown.
	 */
	public static class MyProgressDialog extends AlertDialog {
		public MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void show() {
			super.show();
			setContentView(R.layout.loading_dialog);
		}
	}

	/**
	 * commit() writes at once, so the id can be read right away; the user lookup (case 5) then
	 * starts when a network is present.
	 */
	public void storeRegistrationId(String registrationId, boolean bRegister) {

		gcmPrefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gcmPrefs.edit();

		editor.putString("REG_ID", registrationId);
		editor.putBoolean("IS_REGISTER", bRegister);
		editor.commit();
		// The AppSettings copy is set to "true" whatever bRegister was.
		m_appSettings.setAppSetting("IS_REGISTER", "true");

		if (NetWorkStatus.getNetWorkStatus()) {
			GetUsers();
		}
	}

	/**
	 * Messenger handed to the service so that it can reply to this activity
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Handles the replies of the service
	 */
	class IncomingHandler extends Handler {
		/**
		 * Message 3 reports an uploaded file and is shown as a toast
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					try {

						// msg.obj must be the file name as a String; any other type throws, and
						// the error is only printed.
						String strFileName = (String) msg.obj;
						Toast.makeText(getApplicationContext(), strFileName + " has uploaded ", Toast.LENGTH_LONG)
								.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					// Any other code goes to the default Handler handling.
					super.handleMessage(msg);
					break;
			}
		}
	}

	/** This is to listen for the connection between the service */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			// Service_Messenger must already exist here; both callers create it before
			// doBindService.
			Service_Messenger.putHandler(mService);
			try {
				// 1: register this client with the service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (android.os.RemoteException e1) {
				e1.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// After a disconnect, doUnbindService skips the unregister message but still unbinds.
			mService = null;

		}
	};
	/** Messenger of the bound service */
	Messenger mService = null;
	/** Whether the service is currently bound */
	boolean mIsBound;

	/**
	 * Starts the service and binds to it
	 */
	void doBindService() {
		// Binding is tried only when startService found the service, and mIsBound is set only if
		// both steps succeed; doUnbindService relies on that flag.
		if (StartServiceRe() && bindService(new Intent(getApplicationContext(), MessengerService.class), mConnection,
				Context.BIND_AUTO_CREATE)) {
			mIsBound = true;
		}

	}

	/**
	 * Unregisters from the service and unbinds it, if bound
	 */
	void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService != null) {
				try {
					// 2: unregister this client from the service
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;

		}
	}

	/**
	 * This function starts the service and returns true if the service is
	 * availble
	 * 
	 * @return
	 */
	boolean StartServiceRe() {
		Intent t = new Intent(this, MessengerService.class);
		// startService returns the component name, or null when no such service can be found,
		// which makes this false.
		return startService(new Intent(SingleLogin.this, MessengerService.class)) != null;
	}

	/**
	 * This function stops the service and returns true if it was running
	 * 
	 * @return
	 */
	boolean StopServiceRe() {
		return stopService(new Intent(SingleLogin.this, MessengerService.class));
	}
}
