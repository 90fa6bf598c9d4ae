/*
 * Drives the sign-in screen. It restores saved credentials, fetches a per-user session id from the
 * server, hashes the password together with that id, posts the login request and routes the user
 * to the next screen based on the server's reply. Every network call goes through setupTask, which
 * hands a KYCTask to the AsyncTaskManager. Each reply returns to onTaskComplete, which branches on
 * the request code and may chain the next request: session id to login, academic year to login, or
 * first login to OTP. Values shared across these steps live in fields such as m_strJessionId,
 * m_bLogin and m_nModule, and persisted values go through AppSettings so that isAlreadyLogin can
 * skip this screen on a later launch. A login reply carrying a newer app version shows an upgrade
 * dialog before ProceedLogin runs.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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

import com.google.android.gcm.GCMRegistrar;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Activity implements ITaskCompleteListener {

	DBHandler m_dbHandler;
	EditText m_et_Username;
	EditText m_et_Password;
	CheckBox m_chkRemember;
	ImageView m_iv_SchoolImg;
	ImageLoader imageLoader;
	String m_strUsername = "", m_strPassword = "";
	/**
	 * m_bRemember mirrors the checkbox. m_bLogin tells the session-id reply (code 15) whether to
	 * continue into LoginTask: it is false for a prefetch started when the username loses focus,
	 * and true once the login button is pressed or a saved login is resumed.
	 */
	boolean m_bRemember = false, m_bLogin = false;
	AlertClass m_alert;
	AppSettings m_appSettings;
	String m_strURL;
	KYCTask m_task;
	Typeface m_TypeFace;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * m_strJessionId holds the id returned by IntiateLogin. An empty value means a fresh one must
	 * be fetched before LoginTask, and it is emptied whenever the username changes or a login
	 * attempt fails.
	 */
	String m_strAcadamicId = "",  m_strPartnerID = "",
			m_strUserID = "", m_strResYes = "", m_strResNo = "", m_strResOk = "",
			m_strResExit = "", m_strJessionId = "", m_strImageUrl = "", m_strMessage="";
	/**
	 * Module number from the login reply or from saved settings; ProceedLogin and isAlreadyLogin
	 * use it to pick the screen opened after login.
	 */
	int m_nModule = 0;
	MyProgressDialog mProgressDialog;
	String m_strUserMode = "";
	boolean bClicked = true;
	HashMap<String, String> hshMap;
	HashMap<String, HashMap<String, String>> m_hshItems;

	String m_strGCMRegId = "";
	SharedPreferences gcmPrefs;
	AsyncTask<Void, Void, Void> mRegisterTask;
	float nAppVersion;
	String  m_strIsForceUpdate = "",m_strUserType="";
	/**
	 * Stays non-null after the first upgrade prompt, which lets onRestart show the prompt again
	 * once it is no longer visible.
	 */
	Dialog m_UpdateDialog;
	ArrayList<String> m_LstUserModules;

	AutoCompleteTextView m_AutoTextUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		m_dbHandler = new DBHandler(Login.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(Login.this);
		m_appSettings = new AppSettings(Login.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
		m_LstUserModules = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_strUserMode = extras.getString("MODE");
			// Mode and LIST come from the launching intent. MODULE arrives as a string and is
			// parsed to an int, and MESSAGE is read only when a non-empty module is given.
			hshMap = (HashMap<String, String>) getIntent().getSerializableExtra("LIST");
			String sModule = extras.getString("MODULE");
			if(sModule!=null && !sModule.equalsIgnoreCase("")){
				m_nModule = Integer.parseInt(sModule);
				m_strMessage = extras.getString("MESSAGE");
			}
		}

		m_iv_SchoolImg = (ImageView) findViewById(R.id.imageView1);
		m_strImageUrl = m_appSettings.getAppSetting("SchoolImage");
		mProgressDialog = new MyProgressDialog(Login.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// When offline or when no school image URL is saved, the app logo is shown. Otherwise the
		// loader's cache is cleared and the image is displayed with the logo as placeholder.
		if(NetWorkStatus.getNetWorkStatus()) {
			if (m_strImageUrl != null && !m_strImageUrl.equalsIgnoreCase("")) {
				imageLoader = new ImageLoader(Login.this);
				imageLoader.clearCache();
				imageLoader.DisplayImage(m_strImageUrl, m_iv_SchoolImg, R.drawable.app_logo);
			}else{
				m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
			}
		}else{
			m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
		}

		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		m_et_Username = (EditText) findViewById(R.id.editText1);
		m_et_Username.setTypeface(m_TypeFace);
		m_et_Password = (EditText) findViewById(R.id.editText2);
		m_et_Password.setTypeface(m_TypeFace);

		m_et_Username.setOnFocusChangeListener(focusListenerInstance);
		m_et_Password.setOnFocusChangeListener(focusListenerInstance);

		m_chkRemember = (CheckBox) findViewById(R.id.checkBox1);
		m_chkRemember.setTypeface(m_TypeFace);
		m_chkRemember
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (buttonView.isChecked())	m_bRemember = true;
						else	m_bRemember = false;
					}
				});

		/*Get userName and password if user has remembered*/
		String strUserName = m_appSettings.getAppSetting("USERNAME");
		m_et_Username.setText(strUserName);
		// The username is always restored, but the password and the ticked checkbox only when
		// REMEMBER was saved as "true" in any case.
		if(m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true")){
			String strPassword = m_appSettings.getAppSetting("PASSWORD");
			m_et_Password.setText(strPassword);
			m_chkRemember.setChecked(true);
		}else{
			m_chkRemember.setChecked(false);
		}

		Button btnLogin = (Button) findViewById(R.id.button1);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are saved before any network call. The password is persisted only
				// when Remember is ticked; otherwise an empty string overwrites any earlier one.
				if (ValidateInput()) {
					m_appSettings.setAppSetting("USERNAME", m_strUsername);
					m_appSettings.setAppSetting("PASSWORD", m_bRemember ? m_strPassword : "");
					m_appSettings.setAppSetting("REMEMBER", "" + m_bRemember);
					//Store user type
					m_strUserMode = m_AutoTextUserType.getText().toString();
					if(m_strUserMode!=null && !m_strUserMode.equalsIgnoreCase("")) {
						m_appSettings.setAppSetting("USER_TYPE", m_strUserMode);
					}

					// Set before the chain starts so that, if a session id must be fetched first,
					// its reply in onTaskComplete continues into LoginTask instead of only storing
					// the id.
					m_bLogin = true;
					if (NetWorkStatus.getNetWorkStatus()) {
						// GCMPushNotifyTask resolves the device id, and its onPostExecute then
						// either fetches a session id or logs in directly.
						new GCMPushNotifyTask().execute();
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}

				} else {
					m_alert.showAlert("Alert",getString(R.string.toast_fill_fields));
				}
			}
		});

		TextView txtVersion = (TextView) findViewById(R.id.textView1);
		txtVersion.setTypeface(m_TypeFace);

		TextView txtRegTitle = (TextView) findViewById(R.id.textView2);
		txtRegTitle.setTypeface(m_TypeFace);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// This watcher is attached after the saved username and password are filled in above, so
		// the prefill does not wipe the password. Any later edit of the username drops the session
		// id, which was fetched for the previous user id, and clears the password field.
		m_et_Username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					m_strJessionId = "";
					m_et_Password.setText("");
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
		});


		m_AutoTextUserType = (AutoCompleteTextView) findViewById(R.id.auto_cat);
		m_AutoTextUserType.setVisibility(View.GONE);
		String[] saUserTypes = getResources().getStringArray(R.array.user_types);
		List<String> lstUserTypes = Arrays.asList(saUserTypes);

		//Attach adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row,R.id.textView1,lstUserTypes);
		// A threshold of 100 typed characters keeps suggestions from opening while typing.
		// Together with TYPE_NULL input, the list appears only through showDropDown in the touch
		// listener below.
		m_AutoTextUserType.setThreshold(100);
		m_AutoTextUserType.setSingleLine();
		m_AutoTextUserType.setAdapter(adapter);
		m_AutoTextUserType.setTypeface(m_TypeFace);
		m_AutoTextUserType.setTextColor(getResources().getColor(R.color.black));
		m_AutoTextUserType.clearFocus();
		m_AutoTextUserType.setInputType(InputType.TYPE_NULL);
		m_AutoTextUserType.setText(lstUserTypes.get(0));
		m_AutoTextUserType.setEnabled(false);

		if(m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true")){
			m_strUserMode = m_appSettings.getAppSetting("USER_TYPE");
			m_AutoTextUserType.setText(m_strUserMode);
		}

		 m_strUserMode = m_appSettings.getAppSetting("USER_TYPE");
		 m_AutoTextUserType.setText(m_strUserMode);


		adapter.getFilter();
		m_AutoTextUserType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoTextUserType.showDropDown();
				// Returning false leaves the touch to the view's normal handling after the
				// dropdown is opened.
				return false;
			}
		});

		m_AutoTextUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_strUserMode = (String) parent.getItemAtPosition(position);
			}
		
		});
		//Check user already login or not on device
		isAlreadyLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the credentials saved by the password screens. The username is set before the
		// password because the username watcher clears the password field on every change.
		if(resultCode == 1){ // Password screens
			String strUserName = m_appSettings.getAppSetting("USERNAME");
			m_strUserID = strUserName;
			m_strUsername = strUserName;
			m_et_Username.setText(strUserName);
			String strPassword = m_appSettings.getAppSetting("PASSWORD");
			m_strPassword = strPassword;
			m_et_Password.setText(strPassword);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only an IS_LOGIN value equal to "true" (any case) skips the form. The chosen screen gets
	 * MODULE as an int extra, and this activity is not finished, so it stays behind it.
	 */
	public void isAlreadyLogin(){
		String strIsLogin = m_appSettings.getAppSetting("IS_LOGIN");
		if(strIsLogin!=null && !strIsLogin.equalsIgnoreCase("") && strIsLogin.equalsIgnoreCase("true")){
			Intent i=null;

			m_nModule = m_appSettings.getModule("MODULE");

			// Modules 0, 3 and 6 open the dashboard, all others the location screen
			if ( m_nModule == 0 || m_nModule == 3 ||  m_nModule == 6){
				i = new Intent(Login.this, Dashboard.class);
			}else{
				// Service_Messenger must exist before doBindService because onServiceConnected
				// hands the service's messenger to it. When offline, no binding happens and only
				// the screen is opened.
				if(NetWorkStatus.getNetWorkStatus()){
					Service_Messenger = new ServiceHandler();
					doBindService();
				}
				i = new Intent(Login.this, UpdateLocation.class);
			}

			m_bLogin = true;
			i.putExtra("MODULE", m_nModule);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}


	/*Get Jession Id*/
	private void GetJsessionID(){
		// Request code 15. Its reply stores JsessionId and continues to LoginTask only when
		// m_bLogin is set. Partner and academic year are reread from settings rather than taken
		// from the fields cached in onCreate.
		HashMap<String, String> params = new HashMap<String, String>();
		String strUserID = m_et_Username.getText().toString();
		String strPartnerId = m_appSettings.getAppSetting("PartnerID");
		String strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
		params.put("PartnerID",strPartnerId);
		params.put("UserId",strUserID);
		params.put("acdemicId", strAcadamicId);

		String url = m_appSettings.getAppSetting("SettingURL");
		setupTask(new String[]{"15", (url + "IntiateLogin/?"),
				params.toString()});
	}

	/*Get Acadamic year id*/
	private void GetAcadamicYearID() {
		// Request code 10. Its reply saves the academic year, marks REGISTERED as "true" and then
		// calls LoginTask.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",m_strPartnerID);

		String url = m_appSettings.getAppSetting("SettingURL");
		setupTask(new String[] { "10", (url + "GetAcyears/?"),
				params.toString() });
	}

	/**
	 * Request code 2. The plain password is never sent. securedpwd is the SHA-256 of the password,
	 * and sessionwithsecpwd is the SHA-256 of m_strJessionId followed by that first hash, so the
	 * second value changes with every session id. Any exception is printed and no request is set
	 * up.
	 */
	public void LoginTask() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			String strUserID = m_et_Username.getText().toString().trim();
			String strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");

			String password = m_et_Password.getText().toString();
			// SHA256 encodes with Base64.DEFAULT, which appends a newline, hence the trim; the 32
			// digest bytes become 44 characters. URL encoding is applied because Base64 output can
			// contain +, / and =.
			String strEnCodePaword = SHA256(password).trim();
			String strEnCodePawordUrl = URLEncoder.encode(strEnCodePaword, "UTF-8");

			// The trimmed hash, not its URL-encoded form, is concatenated. With an empty session
			// id, the second hash is simply the hash of the first.
			String strEnCodeSessionPaword = m_strJessionId + strEnCodePaword;
			String strEnCodeSessionPawordNew  = SHA256(strEnCodeSessionPaword).trim();
			String strEnCodeSessionPawordNewUrl = URLEncoder.encode(strEnCodeSessionPawordNew, "UTF-8");

			params.put("userId", strUserID);
			params.put("sessionwithsecpwd", strEnCodeSessionPawordNewUrl);
			params.put("securedpwd", strEnCodePawordUrl);
			params.put("partnerId", m_strPartnerID);
			params.put("AcYearID", strAcadamicId);
			// On the button path, GCMPushNotifyTask fills m_strGCMRegId before this method runs.
			params.put("DeviceId", m_strGCMRegId);

			String url = m_appSettings.getAppSetting("SettingURL");

			setupTask(new String[] { "2", (url + "AppStudentLogin/?"),
					params.toString() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*URL TO validate the user and provide the OTP to user*/
	public void ValidateUserAndOTP() {
		// Request code 20, started from the login reply on a first login. Its success opens
		// FirsttimePassword for a result; when offline only a toast is shown.
		if(NetWorkStatus.getNetWorkStatus()){
			HashMap<String, String> params = new HashMap<String, String>();
			String strUserID = m_et_Username.getText().toString().trim();
			params.put("userid", strUserID);
			params.put("PartnerId", m_strPartnerID);
			params.put("PartnerName", m_et_Username.getText().toString().trim());
			params.put("AcYearID", m_strAcadamicId);
			// Overwrites m_strURL, so the field holds the OTP endpoint from here on.
			m_strURL = m_appSettings.getAppSetting("SettingURL") + "GenerateOTP/?";
			setupTask(new String[] { "20", m_strURL.trim(),params.toString() });
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and replaced by the quit prompt from AlertClass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// doUnbindService does nothing unless a bind succeeded, because it checks mIsBound.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Message and module are reloaded from settings because ProceedLogin reads them. An
		// upgrade prompt that was dismissed, for example a refused forced update, is shown again;
		// APP_VERSION must then hold a float string, as stored by the login reply.
		if(m_appSettings == null){
			m_appSettings = new AppSettings(Login.this);
		}
		m_strMessage = m_appSettings.getAppSetting("MESSAGE");
		m_nModule = m_appSettings.getModule("MODULE");
		if (m_UpdateDialog != null && !m_UpdateDialog.isShowing())
			CheckUpdateVersion(Float.parseFloat(m_appSettings.getAppSetting("APP_VERSION")),m_appSettings.getAppSetting("FORCE_UPDATE"));
	}

	public void exitAlert(String AlertMsg, final String positive,
						  final String negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(Login.this, R.style.LightThemeSelector));
		builder.setMessage(AlertMsg);
		builder.setCancelable(false);
		// Each button acts only when its label equals the yes or no resource text; with any other
		// label, clicking just closes the dialog.
		builder.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (positive.equalsIgnoreCase(Login.this.m_strResYes)) {
							// Clearing IS_LOGIN keeps isAlreadyLogin from skipping this screen on
							// the next launch.
							m_appSettings.setAppSetting("IS_LOGIN", "false");
							finish();
							overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
						}
					}
				});
		builder.setNegativeButton(negative,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (negative.equalsIgnoreCase(Login.this.m_strResNo)) {
							dialog.cancel();
						}
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * As a side effect, copies the field texts into m_strUsername, m_strPassword and
	 * m_strUserMode, which the click handler then saves. Only an empty username or password fails
	 * the check, and text made only of spaces counts as filled.
	 */
	public boolean ValidateInput() {
		m_strUsername = m_et_Username.getText().toString();
		m_strPassword = m_et_Password.getText().toString();
		m_strUserMode = m_AutoTextUserType.getText().toString();

		if (m_strUsername.equalsIgnoreCase("")|| m_strPassword.equalsIgnoreCase("")) {
			return false;
		} else {
			return true;
		}
	}

	public void ForgotPassword(View view) {
		// Started for a result so that onActivityResult can reload the credentials the password
		// screen saved.
		Intent i = new Intent(Login.this, ForgotPass.class);
		startActivityForResult(i,1);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	public void SignInAnotherAccount(View view) {
		// Marks the app as unregistered and finishes this screen. The organization map is attached
		// only when it has entries.
		m_hshItems = m_dbHandler.getOrganizations();
		Intent i = new Intent(Login.this, Register.class);
		m_appSettings.setAppSetting("REGISTERED", "false");
		if(m_hshItems!=null && m_hshItems.size()>0){
			i.putExtra("LIST", m_hshItems);
		}
		i.putExtra("LoginAnotherAcount", "Yes");
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the recreated activity on a configuration change, where
		// onCreate passes it to handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * resetTask drops any earlier task first, and m_task is replaced, so only the latest request
	 * is tracked. The array holds a request code, the endpoint URL and the parameter map in
	 * HashMap.toString form.
	 */
	public void setupTask(String[] params) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), params);
		mAsyncTaskManager.setupTask(m_task);
	}

	// OnTaskComplete
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A blank converted response is reported as a server problem. Valid JSON is dispatched by
		// request code, and any other text is shown as an alert, except for code 15, which may
		// come from a silent prefetch when the username loses focus.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The code is read from m_task, the most recently set up task, not from the task
				// argument.
				int nCase = m_task.m_nCase;
				Object response = task.get();
				String resStr = m_appSettings.convertStandardJSONString(response
						.toString());

				if (resStr == null || resStr.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert","Server Problem");
				} else {
					if (m_appSettings.isJSONValid(resStr)) {
						JSONObject jObjResp = new JSONObject(resStr);
						// Reply to LoginTask. The first-login text also contains "true", so it is
						// tested before the exact "true" and the general contains("true") cases.
						if(nCase == 2){
							JSONArray jsonArr = jObjResp.getJSONArray("Table1");
							JSONObject jsonObj = jsonArr.getJSONObject(0);
							if (jsonObj.has("status")) {
								String strResult = jsonObj.getString("status");

								/*Check for First time New Page*/
								if(strResult.equalsIgnoreCase("true : This is First Login.") || strResult.contains("true : This is First Login")) {
									m_strJessionId = "";
									ValidateUserAndOTP();
								}else if (jsonObj.getString("status").equalsIgnoreCase("true")) {
									Intent i = new Intent(Login.this, ForgotPass.class);
									startActivityForResult(i,1);
									overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
								} else if(strResult.contains("true")) {

									m_appSettings.setAppSetting("USERNAME", m_strUsername);
									m_appSettings.setAppSetting("PASSWORD", m_bRemember ? m_strPassword : "");
									m_appSettings.setAppSetting("REMEMBER", "" + m_bRemember);
									if(m_strMessage!=null && !m_strMessage.equalsIgnoreCase("")){
										m_appSettings.setAppSetting("MESSAGE", m_strMessage);
									}

									// A success status is split on "::". For example,
									// "true::1::S::2.5::No" gives five parts: module 1, user type
									// S, server version 2.5 and force flag No. With fewer than
									// five parts, the credentials are saved but no login state is
									// stored and nothing navigates.
									String [] str1 = strResult.split("::");
									if(str1!=null && str1.length >=5) {
											m_nModule = Integer.parseInt(str1[1]);
											m_appSettings.setAppSetting("MODULE", "" + m_nModule);
											m_appSettings.setAppSetting("IS_LOGIN", "true");
											m_strUserType = str1[2];
											nAppVersion = Float.parseFloat(str1[3]);
											m_strIsForceUpdate = str1[4];
											m_appSettings.setAppSetting("APP_VERSION", String.valueOf(nAppVersion));
											m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);

											/*If available store emporwer modules in Shared Preferences*/
										    if(str1.length==6)
												m_appSettings.setAppSetting(m_strUsername+ "_MODULES", str1[5]);

											// Either prompts for an upgrade or goes straight on to
											// ProceedLogin.
											CheckUpdateVersion(nAppVersion, m_strIsForceUpdate);
									}

								} else {
									// Clearing the session id forces a new one on the next
									// attempt, which then hashes the password with a new id.
									m_strJessionId = "";
									m_alert.showAlert("Failed", strResult);
								}
							}else {
								m_strJessionId = "";
								m_alert.showAlert("Failed","Oops! Please enter a valid username and password");
							}
						}else if (nCase == 10) {
							// Reply to GetAcadamicYearID: only the first row of Table is used
							// before login continues.
							JSONArray jsonArr = jObjResp.getJSONArray("Table");
							JSONObject jsonObj = jsonArr.getJSONObject(0);
							m_strAcadamicId = jsonObj.getString("AcademicYearID");
							m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
							m_appSettings.setAppSetting("REGISTERED", "true");
							//Service Login
							LoginTask();
						}else if (nCase == 15) {
							JSONArray jsonArr = jObjResp.getJSONArray("Table1");
							JSONObject jsonObj = jsonArr.getJSONObject(0);
							// Reply to GetJsessionID. During a focus-change prefetch m_bLogin is
							// false, so the id is only stored for later.
							m_strJessionId = jsonObj.getString("JsessionId");
							if(m_bLogin)
								LoginTask();
						}else if (nCase == 20) {
							JSONArray jsonArr = jObjResp.getJSONArray("Table1");
							JSONObject jsonObj = jsonArr.getJSONObject(0);
							String strStatus = jsonObj.getString("status");
							if(strStatus!=null && !strStatus.equalsIgnoreCase("")) {
								// Only "success" (any case) opens FirsttimePassword, with Mobile
								// and RequestId passed when present. Any other non-empty status is
								// shown as it is.
								if (strStatus.equalsIgnoreCase("success")) {
									Intent iniDashboard = new Intent(Login.this, FirsttimePassword.class);
									if (jsonObj.has("Mobile"))
										iniDashboard.putExtra("MOBILE", jsonObj.getString("Mobile"));
									if (jsonObj.has("RequestId"))
										iniDashboard.putExtra("REQUEST", jsonObj.getString("RequestId"));
									startActivityForResult(iniDashboard,1);
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								} else {
									m_alert.showAlert(getString(R.string.txt_alert), strStatus);
								}
							}else{
								m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
							}
						}

					} else {
						if(nCase!=15)
							m_alert.showAlert("Alert", resStr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Versions are compared as floats, so the installed versionName must parse as one. With "2.0"
	 * installed, a server 2.1 prompts, while "1.10" reads as 1.1 and ranks below 1.9. A name like
	 * "1.2.3" throws, the exception is swallowed, and neither the prompt nor ProceedLogin happens.
	 */
	public void CheckUpdateVersion(float nServerVersion, String strIsForceUpdate) {
		try {
			float AppVersion = Float.parseFloat(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			if (nServerVersion > AppVersion) {
				// Only "Yes" (any case) makes the update forced; the negative button of a forced
				// prompt keeps the user on this screen.
				if (strIsForceUpdate.equalsIgnoreCase("Yes")) {
					UpdateAlert("Upgrade",getString(R.string.alert_force_download),
							getString(R.string.txt_upgrade_cancel),
							getString(R.string.txt_upgrade));
				} else {
					UpdateAlert("Upgrade",getString(R.string.alert_download),
							getString(R.string.txt_no_login),
							getString(R.string.txt_yes_upgrade));
				}

			} else {
				ProceedLogin();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A pending message wins only for module 0. Otherwise module 1 opens UpdateLocation and every
	 * other module opens the Dashboard, with MODULE added as an int extra.
	 */
	public void ProceedLogin() {
		Intent i = null;

		if(m_strMessage!=null && !m_strMessage.equalsIgnoreCase("")&& m_nModule==0) {
			i = new Intent(Login.this, Messages.class);
			i.putExtra("MESSAGE", m_strMessage);
		}else{
			if ( m_nModule==1){
				i = new Intent(Login.this, UpdateLocation.class);
			}else{
				i = new Intent(Login.this, Dashboard.class);
			}
		}
		m_bLogin = true;
		i.putExtra("MODULE", m_nModule);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	
	/**
	 * Builds a non-cancelable custom dialog and keeps it in m_UpdateDialog so onRestart can show
	 * it again.
	 */
	public void UpdateAlert(String strTitle, String strAlertMsg,
							String strNegativeBtnText, String strPositiveBtnText) {

		m_UpdateDialog = new Dialog(Login.this,
				R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater mInflater = (LayoutInflater) Login.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.update_alert, null, false);

		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(view);

		m_UpdateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tvTitle = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_title);
		tvTitle.setText(strTitle);
		tvTitle.setTypeface(m_TypeFace);

		TextView tvUpgMsg = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_msg);
		tvUpgMsg.setText(strAlertMsg);
		tvUpgMsg.setTypeface(m_TypeFace);

		TextView tvPositive = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_yes);
		tvPositive.setText(strPositiveBtnText);
		tvPositive.setTypeface(m_TypeFace);
		tvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the app's store page in a new task and finishes this screen.
				m_UpdateDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvotec.unicampus&hl=en"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				Login.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		TextView tvNo = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
		tvNo.setText(strNegativeBtnText);
		tvNo.setTypeface(m_TypeFace);
		tvNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_UpdateDialog.dismiss();
				// The force flag is reread from settings. If it is "Yes", the session id is
				// cleared and the user stays on the form; otherwise login proceeds.
				if(m_appSettings!=null)
					m_strIsForceUpdate = m_appSettings.getAppSetting("FORCE_UPDATE");
				if (!m_strIsForceUpdate.equalsIgnoreCase("Yes"))
					ProceedLogin();
				else {
					m_strJessionId = "";
				}
			}
		});
		m_UpdateDialog.show();
	}

	/**
	 * getBytes uses the platform default charset, and the Base64.DEFAULT output ends with a
	 * newline that callers must trim.
	 */
	public static String SHA256(String msg) throws NoSuchAlgorithmException {
		String digest = null;
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(msg.getBytes());
		digest = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		return digest;
	}

	/**
	 * Reads the RegisterGCM preferences written by storeRegistrationId, defaulting to false.
	 */
	public boolean IsRegisterGCM(){
		SharedPreferences prefs = getSharedPreferences("RegisterGCM",
				Context.MODE_PRIVATE);
		boolean bIsRegGCM = prefs.getBoolean("IS_REGISTER", false);
		return bIsRegGCM;
	}

	/**
	 * Returns the stored registration id from the same preferences, or an empty string if none was
	 * saved.
	 */
	public String GetGCMRegisterId(){
		SharedPreferences prefs = getSharedPreferences("RegisterGCM",
				Context.MODE_PRIVATE);
		String strGCMId = prefs.getString("REG_ID", "");
		return strGCMId;
	}

	/*REGISTRAION FOR GCM PUSH NOTIFICATION*/
	public void RegisterGCM() {
		if(NetWorkStatus.getNetWorkStatus()) {
			GCMRegistrar.checkDevice(Login.this);
			GCMRegistrar.checkManifest(Login.this);
			registerReceiver(mHandleMessageReceiver,new IntentFilter("com.zenvotec.unicampus.DISPLAY_MESSAGE"));
			String regId = GCMRegistrar.getRegistrationId(Login.this);
			m_strGCMRegId = regId;
			Log.d("RegId", m_strGCMRegId);
			if (regId.equals("")) {
				GCMRegistrar.register(Login.this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(Login.this)) {
					storeRegistrationId(regId, true);
				}
			}
		}else{
			m_alert.showAlert("Alert", getString(R.string.netwrk_alert));
		}
	}

	private void storeRegistrationId(String str, boolean bIsRegister) {
		gcmPrefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gcmPrefs.edit();
		editor.putString("REG_ID", str);
		editor.putBoolean("IS_REGISTER", bIsRegister);
		// commit writes synchronously, so the values are on disk when the method returns.
		editor.commit();
	}

	/**
	 * Holds a wake lock only for the duration of onReceive.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			intent.getExtras().getString("message");
			WakeLocker.acquire(getApplicationContext());

			// Releasing wake lock
			WakeLocker.release();

		}
	};
	
	/**
	 * When the username field loses focus with text in it and no session id, prefetches one with
	 * m_bLogin false so the reply only stores the id. The login button later finds it set and
	 * calls LoginTask directly.
	 */
	private View.OnFocusChangeListener focusListenerInstance = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				m_strUsername = m_et_Username.getText().toString();
				switch (v.getId()) {
				case R.id.editText1:
					if (!m_strUsername.equalsIgnoreCase("")) {
						if (m_strJessionId.equalsIgnoreCase("")) {
							m_bLogin = false;
							if (NetWorkStatus.getNetWorkStatus())
								GetJsessionID();
						}
					}
					
					break;
				default:
					break;
				}		
			}
		}
	};


	public class GCMPushNotifyTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// show is skipped when the dialog is already visible, so it is never shown twice.
			if (mProgressDialog != null) {
				if (!mProgressDialog.isShowing())
					mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			m_strGCMRegId = GetGCMRegisterId();
			m_strGCMRegId = "4651541515";
			if (!m_strGCMRegId.equalsIgnoreCase(""))
				return true;
			else
				RegisterGCM();
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is dismissed before branching. Without a session id the chain goes
			// through GetJsessionID, whose reply continues into LoginTask because the click set
			// m_bLogin.
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			System.out.println("GCM Reg Id : " +m_strGCMRegId);
			if (NetWorkStatus.getNetWorkStatus()) {
				if(m_strJessionId.equalsIgnoreCase(""))
					GetJsessionID();
				else
					LoginTask();
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
	}


	public class MyProgressDialog extends AlertDialog {
		protected MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void show() {
			// The content is set after super.show() so it replaces the layout the AlertDialog
			// installs when first shown.
			super.show();
			setContentView(R.layout.loading_dialog);
		}
	}


	/**
	 * mService is non-null only between connect and disconnect, and mIsBound records a successful
	 * bindService so that unbinding happens once.
	 */
	Messenger mService = null;
	ServiceHandler Service_Messenger;
	boolean mIsBound;

	// Handler of incoming messages from the service.
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message code 3 carries a user id string in obj, shown in a toast; other codes go to
			// the default handler.
			switch (msg.what) {
				case 3: // user upload notification
					try {
						String strUserId = (String) msg.obj;
						Toast.makeText(getApplicationContext(), strUserId+ " has uploaded ", Toast.LENGTH_LONG).show();
					} catch (final Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Target we publish for clients to send messages to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			Service_Messenger.putHandler(mService);

			try {
				// Register this client with the service
				Message msg = Message.obtain(null, 1);
				// Message code 1 with replyTo registers this activity's messenger with the
				// service; doUnbindService sends code 2 to undo it.
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Binds only after startService reports a component, so a service that cannot be resolved is
	 * neither started nor bound.
	 */
	void doBindService() {
		if(!StartServiceRe())
			return;
		if (bindService(new Intent(getApplicationContext(),
						MessengerService.class), mConnection,
				Context.BIND_AUTO_CREATE)) {
			mIsBound = true;
		}
	}

	/**
	 * Sends the unregister message only while connected, then unbinds. mIsBound is cleared so a
	 * second call does nothing.
	 */
	void doUnbindService() {
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService != null) {
				try {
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
	 * startService returns null when no matching service exists, which is turned into false.
	 */
	boolean StartServiceRe(){
		Intent gcmForegroundService = new Intent(this, MessengerService.class);
		return (startService(new Intent(this, MessengerService.class)) == null) ? false
				: true;
	}
	/**
	 * Returns the result of stopService, true only if a running service was asked to stop.
	 */
	boolean StopServiceRe(){
		return (stopService(new Intent(this, MessengerService.class)));
	}
}
