/*
 * Screen where the user sets a new password by typing it twice and sends it to the server's
 * forgot-password change endpoint. The confirm field can only take focus once a new password has
 * been typed. A text watcher keeps a match flag and the submit button's enabled state in step with
 * the two fields. On submit, the user id, partner id, request id and hashed password go to an
 * AsyncTaskManager-run KYCTask. onTaskComplete reads the JSON status, then either finishes with
 * result 1 or shows an alert.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ConfirmPassword extends Activity implements
		 ITaskCompleteListener{
	Button m_btn_Submit;
	Typeface m_TypeFace;
	AlertClass m_alert;
	/**
	 * Set only by the confirm-field watcher; submit also needs exact equality, so this flag alone
	 * never starts the request.
	 */
	boolean m_bIsPwdMatched = false;
	String m_strURL = "";
	String m_strUserId = "";
	String m_strRequestId = "";
	String m_strPartnerID, m_strAcademicYearID;
	String m_strPassword = "";
	EditText m_et_NewPassword, m_et_ConformPassword;
	String m_strNewPassword = "";
	String m_strConfirmPassword = "";
	AppSettings m_appSettings = null;
	KYCTask m_task;
	
	AsyncTaskManager mAsyncTaskManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_password);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();

	}

	public void initialize() {
		// Gets the font from the asset folder
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(ConfirmPassword.this);
		m_appSettings = new AppSettings(ConfirmPassword.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserId = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		Bundle extra=getIntent().getExtras();
		// Without extras the request id stays the empty string and is still sent.
		if(extra!=null)
		{
			m_strRequestId=extra.getString("REQUEST");
		}
	
		m_et_NewPassword = (EditText) findViewById(R.id.editnewpass);
		m_et_NewPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword = (EditText) findViewById(R.id.editconfirmpass);
		// Blocks focus until the touch listener below finds text in the new-password field.
		m_et_ConformPassword.setFocusableInTouchMode(false);
		m_et_ConformPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Also refreshes the cached new password that the text watcher compares against,
				// so edits to the first field are seen there only after the next touch or submit.
				m_strNewPassword = m_et_NewPassword.getText().toString();
				if (!m_strNewPassword.equalsIgnoreCase("")) {
					m_et_ConformPassword.setFocusableInTouchMode(true);
				}
				// Returning false leaves the touch unconsumed, so the field still handles it and
				// can take focus.
				return false;
			}
		});
		m_et_ConformPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				m_strConfirmPassword = m_et_ConformPassword.getText()
						.toString();
				// A substring test, so the flag stays true while typing a prefix: with new
				// "abc123", typing "abc" keeps it true, "abx" sets it false and shows a toast on
				// that keystroke.
				if (!m_strNewPassword.contains(m_strConfirmPassword)) {
					m_bIsPwdMatched = false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				} else {
					m_bIsPwdMatched = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only for an exact, case-sensitive match, unlike the
				// substring test above.
				if (!m_strNewPassword.equals(m_strConfirmPassword)) {
					m_btn_Submit.setEnabled(false);
				} else {
					m_btn_Submit.setEnabled(true);
				}
			}
		});
		m_btn_Submit = (Button) findViewById(R.id.btn_submit);
		// Disabled until the watcher sees the two fields equal.
		m_btn_Submit.setEnabled(false);
		m_btn_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_strNewPassword = m_et_NewPassword.getText().toString();
				m_strConfirmPassword = m_et_ConformPassword.getText().toString();
				// Both fields are re-read here, so the check uses current text rather than the
				// values cached by the listeners.
				if (m_bIsPwdMatched
						&& m_strNewPassword.equals(m_strConfirmPassword)) {
					// 17 is the case code carried by the task and checked again in onTaskComplete.
					ValidateUserAndOTP(17);
				} else {
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}

			}
		});
		((TextView) findViewById(R.id.textstep3)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView4)).setTypeface(m_TypeFace);
		((TextView) findViewById(R.id.textView5)).setTypeface(m_TypeFace);

		m_alert = new AlertClass(ConfirmPassword.this);
		m_appSettings = new AppSettings(ConfirmPassword.this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");

		mAsyncTaskManager = new AsyncTaskManager(this, this);
//		handle configuration changes
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back returns result 0 before the parent handles the key.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(0);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
			
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] args) {
		// Clears any earlier task before a new one is built and started.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), args);
		mAsyncTaskManager.setupTask(m_task);
	}

	public void ValidateUserAndOTP(int nCase) {
		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", m_strUserId);
			map.put("PartnerId", m_strPartnerID);
			map.put("RequestId",m_strRequestId);
			try {
				// The password is passed through Login.SHA256, trimmed, then URL-encoded; if this
				// throws, the entry is left out and the request still goes.
				map.put("newpassWord", URLEncoder.encode(Login.SHA256(m_strNewPassword).trim(), "UTF-8"));
			} catch (Exception e) {
			}
			
			m_strURL = m_appSettings.getAppSetting("SettingURL")
					+ "FGTPwdChange/?";
			// Task arguments are the case code as text, the endpoint URL and the map's toString
			// form, such as {userid=..., PartnerId=...}.
			setupTask(new String[] { nCase + "", m_strURL.trim(),
					map.toString() });
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	// after service call notify that no longer use task
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				String res = task.get().toString();
				// Normalised before the empty check and JSON validation.
				res = m_appSettings.convertStandardJSONString(res);
				if (!res.equalsIgnoreCase(null)
						&& !res.equalsIgnoreCase("")) {
					// The case code is read back from the task, so one callback can route several
					// request types.
					int nCase = ((KYCTask) task).m_nCase;
					boolean bIsValidJosn = m_appSettings
							.isJSONValid(res);
					if (bIsValidJosn == true) {
						JSONObject jsonResponseObject = new JSONObject(res);
						if (nCase == 17) {
							// Expects a shape like {"Table1":[{"status":"..."}]}; a missing key or
							// empty array throws into the catch below.
							String strStatusMsg = jsonResponseObject.getJSONArray("Table1").getJSONObject(0).getString("status");
							if (strStatusMsg != null && !strStatusMsg.equalsIgnoreCase("")) {
								// Only this exact message, ignoring case, counts as success; any
								// other status text is shown as an alert.
								if(strStatusMsg.equalsIgnoreCase("Password changed successfully"))
								{
								m_alert.ShowToast(strStatusMsg );
								m_strNewPassword = m_et_NewPassword.getText().toString();
								// Stores the field's plain text under PASSWORD, then returns
								// result 1 to the caller.
								m_appSettings.setAppSetting("PASSWORD", m_strNewPassword);
								setResult(1);
								finish();
								overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
								} else {
									m_alert.showAlert(getString(R.string.txt_alert),strStatusMsg);
								}
							} else {
								m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
							}
						}
					} else {
						// Non-JSON replies are shown to the user as they are.
						m_alert.showAlert(getString(R.string.txt_alert),res);
					}

				}else{
					m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
				}
			} catch (Exception e) {
				// Any exception while reading or parsing the reply ends here with a generic alert.
				m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
			}

		}
	}

}
