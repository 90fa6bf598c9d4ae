/*
 * Collects how a fee payment is paid and posts it to the server. The student, date, payer,
 * remarks, total and fee items come in as intent extras. Choosing a non-cash radio button shows
 * that method's bank field and, while the bank list is still empty, requests it. The reply fills a
 * shared list and map behind six dropdowns, and picking a bank stores its account as
 * "number-bank". The pay button validates the fields for the chosen method, builds a parameter map
 * that includes the fee items, and sends it through setupTask. onTaskComplete branches on the
 * task's case number: 35 is the bank list, 36 the save result, and 55 the activity log posted
 * after a successful save.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.R;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finishes with RESULT_CANCELED from the title, menu or back key, and with RESULT_OK and no extras
 * from the due tab. It finishes with RESULT_OK and extra PAY=true from the OK button of a
 * showAlert dialog.
 */
public class FeePayment extends Activity implements
		ITaskCompleteListener {
	
	/**
	 * Read from the ITEMS extra. It is null when that extra is missing, and the pay button then
	 * does nothing.
	 */
	List<FeePaymentItem> m_lstPaymentItems;
	EditText m_et_Banks,m_et_ChequeNo,m_et_ChequeDate;
	AutoCompleteTextView m_et_Accno;
	/**
	 * Trimmed bank names and their account numbers, in reply order. m_lstLoadBanks backs every
	 * bank dropdown adapter, so it is cleared and refilled in place rather than replaced.
	 */
	ArrayList<String> m_lstLoadBanks, m_lstLoadAccounts;
	/**
	 * Keyed by trimmed bank name; each value holds every column of that bank's reply row. A later
	 * row with the same trimmed name replaces the earlier entry here, while the list keeps both
	 * names.
	 */
	HashMap<String, HashMap<String, String>> m_hshLoadBanksDetails;;
	RadioGroup m_rG_PaymentMethods;
	LinearLayout ll_due, ll_payment;
	/**
	 * m_strDate is reformatted in onCreate before it is sent. m_strRemarks is overwritten when the
	 * payment is by cheque.
	 */
	String m_strDate,m_strPaidBy,m_strAmount,m_strRemarks;
	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	HashMap<String, String> m_hshMap;
	KYCTask m_task;
	Typeface m_TypeFace;
	String m_strBank = "";
	String m_strChequeNo="";
	String m_strPartnerID="";
	String m_strAcademicYearID="";
	String m_strClassID = "";
	/**
	 * m_strCustAccountNo is emptied on every payment-method change and set only by picking a bank,
	 * so a bank must be picked again after switching methods.
	 */
	String m_strOrgAccountNo = "", m_strCustAccountNo = "";
	String m_strChequeDate="";
	/**
	 * Starts as Cash to match the case where no method has been chosen. It is sent as
	 * ModeOfPayment and decides what Validate checks.
	 */
	String strModeofPay = "Cash", strAdmissionNo;
	/**
	 * Sent as Amount; it stays empty when the TotalAmount extra is absent.
	 */
	String m_strTotalAmount = "";
	String months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec" };
	/**
	 * Bounds for the cheque date picker, parsed from the FromDate and ToDate settings. Each is
	 * null when its setting does not parse as "dd MMM yyyy".
	 */
	Date m_FromDate, m_ToDate;
	/**
	 * These are assigned at the end of onCreate, which runs before the user can change the radio
	 * selection that uses them.
	 */
	AutoCompleteTextView m_etDDBank,m_etBDBank,m_etOTBank,m_etCCBank,m_etDCBank;
	
	/**
	 * Start date for the picker dialogs. The month is zero-based, as Calendar gives it.
	 */
	private int yy;
	private int mm;
	private int dd;
	int m_nBackDaysRestriction = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_payment_screen);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView m_tvTitle = (TextView) findViewById(R.id.title);
		m_tvTitle.setText("PAY");
		// A tap on the title leaves the screen the same way as the menu icon and the back key.
		m_tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ImageView m_ivMenu = (ImageView) findViewById(R.id.menu);
		m_ivMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		TextView tv_paymentName = (TextView) findViewById(R.id.tv_paymentName);
		m_et_Banks = (EditText) findViewById(R.id.et_Banks);
		m_et_Banks.setTypeface(m_TypeFace);
		m_et_Accno = (AutoCompleteTextView) findViewById(R.id.et_Account);
		m_et_Accno.setTypeface(m_TypeFace);
		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_ChequeNo.setTypeface(m_TypeFace);
		m_et_ChequeDate = (EditText) findViewById(R.id.et_ChequeDate);
		m_et_ChequeDate.setTypeface(m_TypeFace);

		TextView tv_amount_paid = (TextView) findViewById(R.id.text_amount_paid);
		tv_amount_paid.setTypeface(m_TypeFace);
		TextView tv_class_section = (TextView) findViewById(R.id.text_classsection);
		tv_class_section.setTypeface(m_TypeFace);
		// The extras are optional. Without a bundle, the admission number, date, payer, remarks
		// and items all stay null.
		Bundle bnd = getIntent().getExtras();
		if (bnd != null) {
			tv_paymentName.setText(bnd.getString("AdminName"));
			strAdmissionNo = bnd.getString("AdminNo");
			m_strDate = bnd.getString("Date");
			m_strPaidBy = bnd.getString("Paidby");
			m_strRemarks = bnd.getString("Remarks");
			m_lstPaymentItems = (ArrayList<FeePaymentItem>) getIntent()
					.getSerializableExtra("ITEMS");
			if (bnd.containsKey("TotalAmount")) {
				m_strTotalAmount = bnd.getString("TotalAmount");
				tv_amount_paid.setText("Total Amount " + m_strTotalAmount);
			} else {
				tv_amount_paid.setVisibility(View.GONE);
			}
			if (bnd.containsKey("ClassName") && bnd.containsKey("SectionName")) {
				String strClass = bnd.getString("ClassName") + " "
						+ bnd.getString("SectionName");
				tv_class_section.setText(strClass);
			} else {
				tv_class_section.setVisibility(View.GONE);
			}
			// "dd/mm/yyyy"
			if (m_strDate != null && !m_strDate.equalsIgnoreCase("")
					&& m_strDate.contains("/")) {
				// The middle part picks the month name, so "3" gives months[2], "Mar", and the
				// date becomes "dd Mar yyyy" for DateOfPayment. A value without exactly three
				// parts stays as given; a non-numeric month or one outside 1 to 12 throws.
				String split[] = m_strDate.split("/");
				if (split != null && split.length == 3) {
					int index = Integer.parseInt(split[1]);
					m_strDate = split[0] + " " + months[index - 1] + " "
							+ split[2];
				}
			}
		}
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the manager whatever the previous instance retained, so work started before a
		// configuration change can still be delivered here.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		String strBackDays = m_appSettings.getAppSetting("BACKDAYS_RESTRICTION");
		// An empty setting leaves the restriction at 0; a non-numeric one throws from parseInt.
		if(!strBackDays.equalsIgnoreCase(""))
		{
			m_nBackDaysRestriction = Integer.parseInt(strBackDays);
		}
		
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_FromDate = convertStringToDate(m_appSettings
				.getAppSetting("FromDate"));
		m_ToDate = convertStringToDate(m_appSettings.getAppSetting("ToDate"));

		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccounts = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String, String>>();

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);

		// Grey due tab and highlighted payment tab mark this screen as the payment step.
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.header_bg);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);
		TextView tv_payment_method = (TextView) findViewById(R.id.tv_payment_method);
		tv_payment_method.setTypeface(m_TypeFace);
		// Going back through the due tab returns RESULT_OK with no PAY extra, which is different
		// from the cancel paths.
		ll_due.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		// The payment tab is the current screen, so a tap on it does nothing.
		ll_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);
		m_rG_PaymentMethods
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int selectedId = m_rG_PaymentMethods
								.getCheckedRadioButtonId();

						RadioButton radioButton = (RadioButton) m_rG_PaymentMethods
								.findViewById(selectedId);
						// The button text is only a default. Each known case below overwrites it
						// with the fixed value that Validate and the server request expect.
						strModeofPay = radioButton.getText().toString();

						if (radioButton.isChecked()) {
							// Stored bank, account and cheque values are cleared on each switch,
							// so one method's data never carries over into another.
							m_strBank = "";
							m_strCustAccountNo = "";
							m_strChequeNo = "";
							m_strChequeDate = "";

							// Each case empties its own field and shows only the inputs that
							// method needs: four fields for cheque, one bank dropdown for the
							// others, none for cash.
							switch (selectedId) {
							case R.id.radio0_cash:

								strModeofPay = "Cash";

								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);

								break;
							case R.id.radio1_cheque:

								strModeofPay = "Cheque";
								m_et_ChequeNo.setText("");
								m_et_ChequeDate.setText("");
								m_et_Accno.setText("");
								m_et_Banks.setText("");

								m_et_ChequeNo.setVisibility(View.VISIBLE);
								m_et_ChequeDate.setVisibility(View.VISIBLE);
								m_et_Accno.setVisibility(View.VISIBLE);
								m_et_Banks.setVisibility(View.VISIBLE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								// The bank list is fetched once. Later switches reuse the filled
								// list, because LoadBanks is called only while it is empty.
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}

								break;
							case R.id.radio2_demandDraft:

								strModeofPay = "DD";
								m_etDDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.VISIBLE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}

								break;

							case R.id.radio3_Netbanking:

								strModeofPay = "Bank Deposit";
								m_etBDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.VISIBLE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}

								break;

							case R.id.radio4_CC:

								m_etCCBank.setText("");
								strModeofPay = "Creditcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.VISIBLE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}

								break;

							case R.id.radio4_DC:

								m_etDCBank.setText("");
								strModeofPay = "Debitcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.VISIBLE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}

								break;

							case R.id.radio4_DC_card:

								strModeofPay = "Online Transfer";
								m_etOTBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.VISIBLE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {
									LoadBanks();
								}
								break;
							}
						}
					}
				});

		Button btnpaymethod = (Button) findViewById(R.id.btn_paymethod);
		btnpaymethod.setTypeface(m_TypeFace);
		btnpaymethod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is read or sent when offline; only the network toast is shown.
				if (NetWorkStatus.getNetWorkStatus()) {
					if (m_lstPaymentItems != null
							&& m_lstPaymentItems.size() > 0) {
						// Bank name, cheque number and date are copied from the text fields. The
						// account comes from the bank pick, not from typed text.
						m_strBank = m_et_Banks.getText().toString();
						m_strChequeNo = m_et_ChequeNo.getText().toString();
						m_strChequeDate = m_et_ChequeDate.getText().toString();
						if(Validate())
						{
							String strDate = "";
							// The picker writes dates like "5-1-yyyy". A lenient "dd-MM-yyyy"
							// parse followed by "dd MMM yyyy" formatting turns that into "05 Jan
							// yyyy". On a parse failure, for example the empty date of non-cheque
							// methods, the value stays as it was.
							try {
								SimpleDateFormat sdfSource = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.ENGLISH);
								Date date = sdfSource.parse(m_strChequeDate);
								SimpleDateFormat sdfDestination = new SimpleDateFormat(
										"dd MMM yyyy", Locale.ENGLISH);
								strDate = sdfDestination.format(date);
								if (strDate != null
										&& !strDate.equalsIgnoreCase("")) {
									m_strChequeDate = strDate;
								}
							} catch (Exception ex) {

							}
							// For cheque payments, the remarks passed in are replaced by the
							// cheque number, date and bank.
							if (strModeofPay.equalsIgnoreCase("Cheque")) {
								m_strRemarks = "Cheque No:" + m_strChequeNo + " Date: "
										+ m_strChequeDate + " Bank Name: "
										+ m_strBank;
							}
							
								   HashMap<String, String> paymentControlMap =new HashMap<String, String>();


							paymentControlMap.put("admissionno", strAdmissionNo);
							paymentControlMap.put("DateOfPayment", m_strDate);
							// Joins the fee items into one string, as GenerateFeeHead describes.
							paymentControlMap.put("Feeheadidueidpayingamount",
									GenerateFeeHead());
							paymentControlMap.put("Amount", m_strTotalAmount);
							paymentControlMap.put("PaidBy", m_strPaidBy);
							paymentControlMap
									.put("ModeOfPayment", strModeofPay);
							paymentControlMap.put("Remarks", m_strRemarks);
							paymentControlMap.put("Status", "Pending");
							paymentControlMap.put("AcademicYearID",
									m_strAcademicYearID);
							paymentControlMap.put("PartnerID", m_strPartnerID);
							paymentControlMap.put("AdminUserId",
									m_appSettings.getAppSetting("USERNAME"));
							// Cash sends "0" as the account. Every other method sends the
							// "number-bank" value stored by the bank pick.
							if (strModeofPay.equalsIgnoreCase("Cash")) {
								paymentControlMap.put("AccNo", "0");
							} else {
								paymentControlMap.put("AccNo",
										m_strCustAccountNo);
							}

								String	strParams = paymentControlMap.toString() + "~";
									if (strParams.endsWith("~")) {
										strParams = strParams.substring(0,
												strParams.length() - 1);
									}
							// The first element is the case number, 36, that onTaskComplete
							// compares with the task's m_nCase to handle the save reply. The last
							// element is the map's toString form, "{key=value, ...}", in HashMap
							// order.
							String[] postData = new String[] { "36",m_appSettings.getAppSetting("SettingURL")
									+ "SaveFeePaymentDetails/?",strParams};
								setupTask(postData);
						}
						else
						{
							// Shown when Validate fails; the stored values stay so the user can
							// correct them and tap again.
							ShowToast("Please Enter Required Fields");
						}
						

					}
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});

		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);
		tv_paymentName.setTypeface(m_TypeFace);

		RadioButton radio0_cash = (RadioButton) findViewById(R.id.radio0_cash);
		radio0_cash.setTypeface(m_TypeFace);
		RadioButton radio1_cheque = (RadioButton) findViewById(R.id.radio1_cheque);
		radio1_cheque.setTypeface(m_TypeFace);
		RadioButton radio2_demandDraft = (RadioButton) findViewById(R.id.radio2_demandDraft);
		radio2_demandDraft.setTypeface(m_TypeFace);
		RadioButton radio3_Netbanking = (RadioButton) findViewById(R.id.radio3_Netbanking);
		radio3_Netbanking.setTypeface(m_TypeFace);

		RadioButton radio4_DC_card = (RadioButton) findViewById(R.id.radio4_DC_card);
		radio4_DC_card.setTypeface(m_TypeFace);
		RadioButton radio4_CC = (RadioButton) findViewById(R.id.radio4_CC);
		radio4_CC.setTypeface(m_TypeFace);
		RadioButton radio4_DC = (RadioButton) findViewById(R.id.radio4_DC);
		radio4_DC.setTypeface(m_TypeFace);
		Calendar cal = Calendar.getInstance();
		yy = cal.get(Calendar.YEAR);
		mm = cal.get(Calendar.MONTH);
		dd = cal.get(Calendar.DAY_OF_MONTH);

		// A fresh dialog opens on every touch, starting at today. Its range is limited to
		// m_FromDate through m_ToDate.
		m_et_ChequeDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Calendar cal = Calendar.getInstance();
				yy = cal.get(Calendar.YEAR);
				mm = cal.get(Calendar.MONTH);
				dd = cal.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(
						FeePayment.this, datePickerListener, yy, mm, dd);
				Calendar calendar = Calendar.getInstance();
				
				long mindate = m_FromDate.getTime();
				long maxdate = m_ToDate.getTime();
				dialog.getDatePicker().setMinDate(mindate);
				dialog.getDatePicker().setMaxDate(maxdate);
				
				// The field stays disabled while the dialog is up and is enabled again when the
				// dialog is dismissed.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface d) {
						m_et_ChequeDate.setEnabled(true);
					}
				});
				// Disabling the field keeps further touches from opening more dialogs until this
				// one is dismissed.
				m_et_ChequeDate.setEnabled(false);
				dialog.show();
				// Returning false lets the touch continue to the field's own handling.
				return false;
			}
		});
			
		// Assigned last; the radio listener and the View methods below depend on these fields.
		m_etDDBank = (AutoCompleteTextView) findViewById(R.id.ddet_Account);
		m_etBDBank=(AutoCompleteTextView) findViewById(R.id.bdet_Account);
		m_etOTBank=(AutoCompleteTextView) findViewById(R.id.otet_Account);
		m_etCCBank=(AutoCompleteTextView) findViewById(R.id.auto_cc);
		m_etDCBank=(AutoCompleteTextView) findViewById(R.id.auto_dc);
			
	}
	/**
	 * Parses "dd MMM yyyy" with English month names. It returns null instead of throwing on bad or
	 * null input.
	 */
	public Date convertStringToDate(String strDate) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date retunDate = null;
		try {
			retunDate = format.parse(strDate);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return retunDate;
	}

	

	/**
	 * Builds "head-due-paid" for each item and joins them with "$". For example, items (3,10,500)
	 * and (4,11,250) give "3-10-500$4-11-250", and removing the trailing "$" leaves no empty
	 * entry. An empty list gives "". The caller only calls it with at least one item.
	 */
	public String GenerateFeeHead() {
		String result = "";
		for (int index = 0; index < m_lstPaymentItems.size(); index++) {
			FeePaymentItem item = m_lstPaymentItems.get(index);

			result += item.getHeadID() + "-" + item.getFeeDueID() + "-"
					+ item.getPaidAmount() + "$";
		}
		if (result.endsWith("$")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;

	}
	/**
	 * Shared by the touch-opened dialog and onCreateDialog, and writes the chosen date into the
	 * cheque date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			m_et_ChequeDate.setEnabled(true);
			// The picker month is zero-based, so January arrives as 0 and is written as 1. Day and
			// month are not zero-padded; the pay button reformats the value before sending.
			m_et_ChequeDate.setText(selectedDay + "-" + (selectedMonth + 1)
					+ "-" + selectedYear);
		}
	};

	/**
	 * Builds the same bounded picker for any id, starting at the last yy, mm and dd stored.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = new DatePickerDialog(this,
				datePickerListener, yy, mm, dd);

		Calendar calendar = Calendar.getInstance();
		long mindate = m_FromDate.getTime();
		long maxdate = m_ToDate.getTime();
		dialog.getDatePicker().setMinDate(mindate);
		dialog.getDatePicker().setMaxDate(maxdate);
		return dialog;
	}

	/**
	 * Back leaves with RESULT_CANCELED. Other keys return false, so they are reported as not
	 * handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}



	/**
	 * Cash always passes. Cheque needs the account, bank, number and date. DD, Bank Deposit,
	 * Online Transfer, Creditcard and Debitcard need only the picked account. Any other mode value
	 * returns false.
	 */
	public boolean Validate() {
		boolean blnFlg = false;
		if (strModeofPay.equalsIgnoreCase("Cash")) {
			return true;
		} else if (strModeofPay.equalsIgnoreCase("Cheque")) {
			if (!m_strCustAccountNo.equalsIgnoreCase("")
					&& !m_strBank.equalsIgnoreCase("")
					&& !m_strChequeNo.equalsIgnoreCase("")
					&& !m_strChequeDate.equalsIgnoreCase("")) {
				blnFlg = true;
			} else {
				blnFlg = false;
			}
		}
		else if(strModeofPay.equalsIgnoreCase("DD")||strModeofPay.equalsIgnoreCase("Bank Deposit")||strModeofPay.equalsIgnoreCase("Online Transfer")||strModeofPay.equalsIgnoreCase("Creditcard")||strModeofPay.equalsIgnoreCase("Debitcard"))
		{
			if (!m_strCustAccountNo.equalsIgnoreCase("")) {
				blnFlg = true;
			} else {
				blnFlg = false;
			}
		}
		return blnFlg;
	}

	/**
	 * With a cached list it only rebinds all six dropdowns. Otherwise, when online, it requests
	 * case 35 with the PartnerID; the reply reaches onTaskComplete, which fills the list and binds
	 * the dropdowns.
	 */
	public void LoadBanks() {
		if (m_lstLoadBanks.size() > 0) {
			ViewBanks();
			ViewDDBanks();
			ViewBDBanks();
			ViewOTBanks();
			ViewCCBanks();
			ViewDCBanks();
		} else {
			if (NetWorkStatus.getNetWorkStatus()) {
				HashMap<String, String> paymentControlMap= new HashMap<String, String>();
				paymentControlMap.put("PartnerID", m_strPartnerID);

				String strParams =  paymentControlMap.toString();
				String[] postData = new String[] { "35",m_appSettings.getAppSetting("SettingURL")
						+ "LoadBanks/?",strParams};
				setupTask(postData);
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
	}

	
	/**
	 * Resets the manager and replaces m_task before each request, so only one request is tracked
	 * at a time.
	 */
	public void setupTask(String[] postData) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), postData);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				// The case number comes from m_task, the most recently set up task, rather than
				// from the task passed in.
				KYCTask objTask = (KYCTask) m_task;
				int nCase = objTask.m_nCase;
				Object result = task.get();
				// The reply is normalised before the empty and JSON checks; empty replies are
				// ignored.
				String strResult = m_appSettings.convertStandardJSONString(result.toString());
				if (strResult != null
						&& !strResult.equalsIgnoreCase("")) {
					if (m_appSettings.isJSONValid(strResult))
					{
						JSONObject json = new JSONObject(strResult);

						// 35: bank list, 36: saved payment status
						if (nCase == 35)
						{
							// Clearing first keeps a repeated reply from duplicating banks in the
							// shared list and map.
							m_lstLoadBanks.clear();
							m_lstLoadAccounts.clear();
							m_hshLoadBanksDetails.clear();
							JSONArray arCombineResult = json
									.getJSONArray("Table1");

							for (int nLoop = 0; nLoop < arCombineResult
									.length(); nLoop++) {
								// A new map is needed for each row, because the detail map stores
								// it by reference.
								m_hshMap = new HashMap<String, String>();
								JSONObject obj = arCombineResult
										.getJSONObject(nLoop);

								Iterator<?> keys = obj.keys();

								while (keys.hasNext()) {
									String key = (String) keys.next();
									String value = obj.getString(key);
									m_hshMap.put(key, value);
								}
								// keep only the part after the last "-"
								String strBank = obj.getString("BankDetails");
								if (strBank.contains("-")) {

									// Only the text after the last "-" is kept, so "A-B-C" becomes
									// "C". That trimmed name is both the dropdown text and the
									// detail key.
									int nBegin = strBank.lastIndexOf("-");
									strBank = strBank.substring((nBegin + 1));

								}
								m_lstLoadBanks.add(strBank);
								// Every row must have BankDetails and Acc_Number. A missing key
								// throws into the catch below and stops the load partway.
								String AccNo = obj.getString("Acc_Number");
								m_lstLoadAccounts.add(AccNo);
								m_hshLoadBanksDetails.put(strBank, m_hshMap);
							}
							// All six dropdowns share this list, so all of them are bound again
							// after a refill.
							if (m_lstLoadBanks.size() > 0) {
								ViewBanks();
								ViewDDBanks();
								ViewBDBanks();
								ViewOTBanks();
								ViewCCBanks();
								ViewDCBanks();
							} else {
								Toast.makeText(
										FeePayment.this,
										"No Banks are available for Payment",
										Toast.LENGTH_SHORT).show();
							}
						} 
						else if(nCase == 36) {
							// Every row is handled in turn, so several status rows can each show a
							// dialog.
							JSONArray arfResult = json.getJSONArray("Table1");
							String strResultStatus = "";
							for (int nLoop = 0; nLoop < arfResult.length(); nLoop++) {
								JSONObject feeObject = arfResult
										.getJSONObject(nLoop);
								strResultStatus = feeObject.getString("Status");
								// Only a receipt number means the payment was saved; any other
								// status is shown as it is and the screen stays.
								if (!strResultStatus.contains("receiptnumber")) {
									m_alert.showAlert("Alert", strResultStatus);
									continue;
								}
								if (strResultStatus.contains("receiptnumber")) {
									// For example, "receiptnumber-42" becomes "Receipt Number -
									// 42" after both replacements.
									strResultStatus = strResultStatus.replace(
											"receiptnumber",
											"Receipt Number");
								}

								if (strResultStatus.contains("-")) {
									strResultStatus = strResultStatus
											.replace("-", " - ");
								}
								// The success dialog closes the screen when OK is tapped. The log
								// request sent next replaces m_task, so its reply is handled as
								// case 55.
								showAlert("Success", strResultStatus);
								recordlogbyApp("Offline Fee Collection");
							}
						}
					} else {
						// A non-JSON reply is shown as it is; to the save it is not a success, so
						// the screen stays. Non-JSON log replies are not shown at all.
						if (nCase != 55) {
							m_alert.showAlert("Alert", strResult);
						}
					}

				}
			} catch (Exception ex) {
				// Parse and network errors are only printed. The user sees nothing, and the screen
				// stays as it was.
				ex.printStackTrace();
			}
		}
		
	}

	/**
	 * Binds the cheque account field to the shared bank list. The dropdown opens on touch and
	 * filters after one character.
	 */
	private void ViewBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_et_Accno.setThreshold(1);
		m_et_Accno.setSingleLine();
		m_et_Accno.setImeOptions(5);
		m_et_Accno.setAdapter(adapterTemp);
		m_et_Accno.setTypeface(m_TypeFace);
		m_et_Accno.setTextColor(getResources().getColor(R.color.black));
		// TYPE_NULL keeps the soft keyboard from typing into the field, so a bank is chosen only
		// by picking from the list.
		m_et_Accno.setInputType(InputType.TYPE_NULL);
		m_et_Accno.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_et_Accno.showDropDown();
				return false;
			}
		});

		m_et_Accno.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				// The picked text is a trimmed bank name, so the detail map finds its row. The
				// stored account becomes that row's Acc_Number, a "-", then the bank name.
				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}
	
	/**
	 * Same binding as ViewBanks, applied to the demand draft field. It writes the same
	 * m_strCustAccountNo.
	 */
	private void ViewDDBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_etDDBank.setThreshold(1);
		m_etDDBank.setSingleLine();
		m_etDDBank.setImeOptions(5);
		m_etDDBank.setAdapter(adapterTemp);
		m_etDDBank.setTypeface(m_TypeFace);
		m_etDDBank.setTextColor(getResources().getColor(R.color.black));
		m_etDDBank.setInputType(InputType.TYPE_NULL);
		
		m_etDDBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_etDDBank.showDropDown();
				return false;
			}
		});

		m_etDDBank.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	
	}
	
	/**
	 * Same binding as ViewBanks, applied to the bank deposit field.
	 */
	private void ViewBDBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_etBDBank.setThreshold(1);
		m_etBDBank.setSingleLine();
		m_etBDBank.setImeOptions(5);
		m_etBDBank.setAdapter(adapterTemp);
		m_etBDBank.setTypeface(m_TypeFace);
		m_etBDBank.setTextColor(getResources().getColor(R.color.black));
		m_etBDBank.setInputType(InputType.TYPE_NULL);
		
		m_etBDBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_etBDBank.showDropDown();
				return false;
			}
		});

		m_etBDBank.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	
	}
	
	/**
	 * Same binding as ViewBanks, applied to the online transfer field.
	 */
	private void ViewOTBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_etOTBank.setThreshold(1);
		m_etOTBank.setSingleLine();
		m_etOTBank.setImeOptions(5);
		m_etOTBank.setAdapter(adapterTemp);
		m_etOTBank.setTypeface(m_TypeFace);
		m_etOTBank.setTextColor(getResources().getColor(R.color.black));
		m_etOTBank.setInputType(InputType.TYPE_NULL);
		
		m_etOTBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_etOTBank.showDropDown();
				return false;
			}
		});

		m_etOTBank.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	
	}

	/**
	 * Same binding as ViewBanks, applied to the credit card field.
	 */
	private void ViewCCBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_etCCBank.setThreshold(1);
		m_etCCBank.setSingleLine();
		m_etCCBank.setImeOptions(5);
		m_etCCBank.setAdapter(adapterTemp);
		m_etCCBank.setTypeface(m_TypeFace);
		m_etCCBank.setTextColor(getResources().getColor(R.color.black));
		m_etCCBank.setInputType(InputType.TYPE_NULL);
		
		m_etCCBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_etCCBank.showDropDown();
				return false;
			}
		});

		m_etCCBank.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	
	}

	/**
	 * Same binding as ViewBanks, applied to the debit card field.
	 */
	private void ViewDCBanks() {

		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(
				FeePayment.this, R.layout.spinner_row, R.id.textView1,
				m_lstLoadBanks);
		m_etDCBank.setThreshold(1);
		m_etDCBank.setSingleLine();
		m_etDCBank.setImeOptions(5);
		m_etDCBank.setAdapter(adapterTemp);
		m_etDCBank.setTypeface(m_TypeFace);
		m_etDCBank.setTextColor(getResources().getColor(R.color.black));
		m_etDCBank.setInputType(InputType.TYPE_NULL);
		
		m_etDCBank.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_etDCBank.showDropDown();
				return false;
			}
		});

		m_etDCBank.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selectedBank = (String) parent
						.getItemAtPosition(position);

				HashMap<String, String> hMap = m_hshLoadBanksDetails
						.get(selectedBank);
				m_strOrgAccountNo = hMap.get("Acc_Number") + "-"
						+ selectedBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	
	}
	/**
	 * Posts case 55 after a successful save. onTaskComplete ignores that reply when it is JSON and
	 * shows no alert when it is not.
	 */
	public void recordlogbyApp(String action) {
		HashMap<String, String> paymentControlMap=new HashMap<String, String>();
		
		paymentControlMap.put("partnerID", m_appSettings.getAppSetting("PartnerID"));
		paymentControlMap.put("academicYearID", m_appSettings.getAppSetting("AcademicYearID"));
				paymentControlMap.put("actionby", m_appSettings.getAppSetting("USERNAME"));
		paymentControlMap.put("action", action);

		// Packs the payment fields into one "Key-value" string joined by "/". Values that were
		// never set appear as "null".
		String strRemarks = "Action-" + action + "/ActionBy-"
				+ m_appSettings.getAppSetting("USERNAME") + "/AcademicYearID-"
				+ m_strAcademicYearID + "/PartnerID-" + m_strPartnerID
				+ "/admissionno-" + strAdmissionNo + "/DateOfPayment-"
				+ m_strDate + "/Amount-" + m_strTotalAmount + "/PaidBy-"
				+ m_strPaidBy + "/ModeOfPayment-" + strModeofPay + "/Remarks-"
				+ m_strRemarks + "/PartnerID-" + m_strPartnerID;

		paymentControlMap.put("remarks", strRemarks);

		String strParams = 	paymentControlMap.toString();
		String[] postData = new String[] { "55",m_appSettings.getAppSetting("SettingURL")
				+ "RecordLogByApp/?",strParams };
		setupTask(postData);

	}

	/**
	 * Shows a modal dialog whose OK button always ends the screen with PAY=true. The title is set
	 * but hidden.
	 */
	public void showAlert(String strTitle, String strMessage) {

		String htmlErrResponse = "<!DOCTYPE html";
		// Messages that contain an XML declaration, an HTML doctype, "resolve" or "host" are
		// replaced by one generic server message.
		if (strMessage.contains("<?xml") || strMessage.contains("<?xml version")) {
			strMessage = "Server Problem! try later";
		}

		if (strMessage.contains("resolve") || strMessage.contains("host")) {
			strMessage = "Server Problem! try later";
		}
		
		if(strMessage.contains(htmlErrResponse))
		{
			strMessage = "Server Problem! try later";
		}
	
		final Dialog dialog = new Dialog(FeePayment.this, R.style.LightThemeSelector);
		// The dialog cannot be cancelled or closed by an outside touch, so the screen can only be
		// left through OK.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View settingsDialogView = layoutInflater.inflate(R.layout.custom_alert,
				null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(settingsDialogView);

		Drawable dr = new ColorDrawable(getResources().getColor(R.color.transparent));
		dialog.getWindow().setBackgroundDrawable(dr);

		TextView textcaption = (TextView) dialog.findViewById(R.id.textView3);
		textcaption.setText(strTitle);
		textcaption.setVisibility(View.GONE);
		textcaption.setTypeface(m_TypeFace);
		TextView textstatus = (TextView) dialog.findViewById(R.id.textView1);
		textstatus.setText(strMessage);
		textstatus.setTypeface(m_TypeFace);
		TextView okbtn = (TextView) dialog.findViewById(R.id.textView2);
	
		okbtn.setText(FeePayment.this.getResources().getString(R.string.common_ok).toUpperCase());
		okbtn.setTypeface(m_TypeFace);
		okbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog, then returns RESULT_OK with PAY=true to the caller and
				// finishes.
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("PAY", true);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
		
			}
		});
		dialog.show();

	}
	
	public void ShowToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
