/*
 * Runs a school fee screen with two panels. The dues panel lists class-wise fee dues for a chosen
 * class and section. The payments panel finds a student by admission number, or by class, section
 * and name, and shows one amount row per fee head. Each server call goes through setupTask with a
 * request code, a URL built from the SettingURL setting and the parameters; onTaskComplete
 * branches on that code to fill shared lists and build dropdowns or rows. Item i of
 * m_lstPaymentItems must match row i of ll_PayList, and the pay button hands positive amounts to
 * FeePayment.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.R;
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

public class FeeModule extends Activity implements ITaskCompleteListener  {

	private TextView tv_title;
	DrawerGarment mDrawerGarment;
	ListView listview_fee;
	MyFeedapter listviewadapter;
	TextView tv_paymentmethodName, tv_paymnt_AdminNo;
	EditText m_etAdminNo, m_et_Paidby, m_et_Remarks;
	private EditText m_et_ChequeNo, et_pay_date;
	private AutoCompleteTextView m_et_Banks, m_et_acntNo;
	private RadioGroup m_rG_PaymentMethods;
	private TextView tv_AdminName, tv_AdminNo;
	private TextView tv_totDue, tv_totAmnt;
	AutoCompleteTextView m_autoClass, m_autoSection, m_autoName,
	m_autoDueClass, m_autoDueSection;
	Button m_btnSearch;
	AlertClass m_alert;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	Date m_FromDate;
	Date m_ToDate;
	/**
	 * Column map of the bank row picked last while parsing request 35; it is replaced for each
	 * row, so after parsing it holds the final row.
	 */
	private HashMap<String, String> m_hshBankMap;
	/**
	 * Scratch map reused by the class and section parsers; each row gets a new instance before it
	 * is stored under its name.
	 */
	HashMap<String, String> m_hshMap;
	/**
	 * Text of the amount field edited most recently, in any row, set by afterTextChanged; the
	 * focus listener compares it with dEnteredAmount when partial payments are restricted.
	 */
	String amount = "";
	/**
	 * Column map of the bank picked in the bank dropdown, looked up by its BankDetails text.
	 */
	HashMap<String, String> m_hshValues;
	private ArrayList<String> m_lstLoadBanks, m_lstLoadAccountNos;
	List<String> m_lstClassItems, m_lstNames, m_lstSectionItems,
	m_lstPaymentHistory, m_lstFinalPaymentHistory;
	/**
	 * One item per fee head of the current student; ll_PayList row i, its field's tag and its
	 * field's id all use index i to reach item i.
	 */
	List<FeePaymentItem> m_lstPaymentItems;
	/**
	 * Shared cursor, reassigned by LoadPaymentList for each row it builds and by each row's text
	 * watcher on every change, so it is only meaningful inside those calls.
	 */
	FeePaymentItem m_feeItem;
	/**
	 * Payment date sent with requests, as day/month/year with a 1-based month and no zero padding;
	 * et_pay_date shows the same date with dashes.
	 */
	String m_strDate;
	/**
	 * Column map of the selected class, taken from m_lstClassAllItems by class name; its ClassId
	 * value feeds the section request.
	 */
	HashMap<String, String> m_hshClassMap = null;
	/**
	 * strSectionName serves both panels; strDueSectionName is written only by the dues section
	 * dropdown.
	 */
	String strSectionName = "", strDueSectionName = "";
	String strClassname = "", strName = "";
	String m_strPartnerID = "", m_strAcademicYearID = "";
	/**
	 * strClassID belongs to the payments panel and strDueClassID to the dues panel, so a pick in
	 * one panel does not change the other panel's class for later requests.
	 */
	String strClassID = "", strDueClassID = "", strAdmissionNo = "", strDueAdmissionNo = "", strBank = "", strAccountNo = "";
	LinearLayout ll_layout1, ll_layout2, ll_Payments, ll_due,
	ll_payment, ll_paymentHistory;
	private LinearLayout ll_fees, ll_finalpayment;
	AppSettings m_appSettings;
	/**
	 * True only when the cash radio button is checked; the save request then sends "0" as AccNo
	 * instead of the picked account.
	 */
	boolean m_bCash = false;
	private LinearLayout ll_paymentMethods;
	protected String strModeofPay = "";
	/**
	 * Chooses which section dropdown a sections response (code 26) builds: false gives the
	 * payments panel's, true the dues panel's. The class pick in each panel sets it before asking
	 * for sections.
	 */
	private boolean m_bFee = false;
	/**
	 * m_strAmount starts as "0" and takes the Fee Due text of a tapped dues row; the save request
	 * sends it as Amount.
	 */
	String m_strAmount = "0", m_strDueAmount ="", m_strPaidBy = "", m_strRemarks = "";
	/**
	 * Becomes true once DueClassValues has built the dues class dropdown; while false, a
	 * class-wise dues response asks for the class list again.
	 */
	boolean bFeeFilled = false;
	private TextView tv_amountNO;
	/**
	 * Sum of the amounts entered in the payment rows, shown in tv_amountNO and passed to
	 * FeePayment as TotalAmount.
	 */
	double nTotalAmount = 0.0;

	/**
	 * Calendar fields of the date being shown; mm is zero-based like Calendar.MONTH, so every text
	 * built from it adds 1.
	 */
	private int yy, mm, dd;

	LinearLayout ll_PayList;
	/**
	 * Row maps keyed by the display name shown in the matching dropdown, so a dropdown pick can be
	 * turned back into IDs.
	 */
	HashMap<String, HashMap<String, String>> m_lstNameAllItems;
	HashMap<String, HashMap<String, String>> m_lstSectionAllItems,
			m_lstClassAllItems;
	HashMap<String, String> m_hshSectionMap;
	/**
	 * Table1 of the last admission-number response (code 34); onActivityResult rebuilds the
	 * payment rows from it after a payment.
	 */
	JSONArray m_JsonArr;
	/**
	 * Subset of m_lstPaymentItems with a positive paid amount, rebuilt on each pay click and
	 * passed to FeePayment as ITEMS.
	 */
	ArrayList<FeePaymentItem> m_lstPaidItems;
	PayListAdapter m_PaymentAdapter;
	HashMap<String, String> m_hshNames;
	private HashMap<String, String> m_hshClassWiseFeeDues;
	List<String> m_LstUserModules;

	/**
	 * nInputLength is the character limit for an amount field: the number of digits before the
	 * decimal point of that row's due amount.
	 */
	int nLayoutId = 0, nInputLength = 0;
	/**
	 * Split results of the current fee head, shared across rows and watchers; a head without ':'
	 * leaves the previous split in place.
	 */
	String data[], dat[];
	/**
	 * dEnteredAmount is the due amount of the row edited last, parsed from the text after ':' in
	 * its fee head; m_DueAmount is the total due across the rows of the last code-34 response.
	 */
	double dEnteredAmount = 0.0, m_DueAmount = 0.0;
	ScrollView m_ScrollView;
	HashMap<String, HashMap<String, String>> m_hshLoadBanksDetails,
			m_lstFeeAllItems;
	private String strPaymentStatus;
	private int nDay, nMonth, nYear;
	/**
	 * Number of days before today that the date picker allows; 0 makes the picker use m_FromDate
	 * as its earliest date instead.
	 */
	int m_nBackDaysRestriction = 0;
	String m_strUserName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_module);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("FEE DUES");
		m_appSettings = new AppSettings(FeeModule.this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance returns the object kept over a configuration change, or
		// null, and the manager receives it before any new task starts.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccountNos = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstClassItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstPaymentHistory = new ArrayList<String>();
		m_lstFinalPaymentHistory = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String, String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String, String>>();
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID =  m_appSettings.getAppSetting("AcademicYearID");
		m_lstFeeAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstPaymentItems = new ArrayList<FeePaymentItem>();
		m_lstPaidItems = new ArrayList<FeePaymentItem>();
		// Loaded before initialize(), which applies m_TypeFace to most views of the layout.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		ll_finalpayment = (LinearLayout) findViewById(R.id.ll_finalpayment);
		ll_paymentMethods = (LinearLayout) findViewById(R.id.ll_paymentMethods);
		ll_Payments = (LinearLayout) findViewById(R.id.lL_Payements);
		ll_paymentHistory = (LinearLayout) findViewById(R.id.ll_paymentHistory);
		ll_layout1 = (LinearLayout) findViewById(R.id.ll_layout1);
		ll_layout2 = (LinearLayout) findViewById(R.id.ll_layout2);
		ll_fees = (LinearLayout) findViewById(R.id.ll_fees);
		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);
		
		tv_AdminName = (TextView) findViewById(R.id.tv_AdminName);
		tv_AdminNo = (TextView) findViewById(R.id.tv_AdminNumber);
		m_et_Banks = (AutoCompleteTextView) findViewById(R.id.et_Banks);
		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_acntNo = (AutoCompleteTextView) findViewById(R.id.et_acntNo);
		
		Calendar cal = Calendar.getInstance();

		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		// Today in the request date format; onRestart and the date picker rewrite it later.
		m_strDate = nDay+"/"+(nMonth+1)+"/"+nYear;
		
		if(NetWorkStatus.getNetWorkStatus()){
			
			// The class list response (code 25) builds the class dropdowns of both panels, so the
			// screen has no class choices until it arrives.
			GetClasses(m_strPartnerID);

		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

		String strNextDate = m_appSettings.getAppSetting("FromDate");
		// Both bounds are read from settings in "dd MMM yyyy" form with English month names; the
		// date pickers use m_FromDate as their earliest date when no back-day limit is set.
		m_FromDate = convertStringToDate(strNextDate);

		strNextDate = m_appSettings.getAppSetting("ToDate");
		m_ToDate = convertStringToDate(strNextDate);
		
		String strSettingsDaysRestriction = m_appSettings.getAppSetting("Fee_Daysrestriction");

		// An empty setting keeps the back-day limit at 0.
		if(!strSettingsDaysRestriction.equalsIgnoreCase("")){
			m_nBackDaysRestriction = Integer.parseInt(strSettingsDaysRestriction);
		}

		// Must run before the payment buttons below are wired, since it looks up m_et_Paidby and
		// m_et_Remarks, which the pay click reads.
		initialize();

		tv_paymentmethodName = (TextView) findViewById(R.id.tv_paymentmethodName);
		tv_paymentmethodName.setTypeface(m_TypeFace);
		
		m_etAdminNo = (EditText) findViewById(R.id.et_adminNo);
		m_etAdminNo.setTypeface(m_TypeFace);

		// The screen opens on the payments panel, overriding the title set earlier, with the
		// payments tab coloured as selected.
		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		nLayoutId = 2;
		ll_paymentMethods.setVisibility(View.GONE);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
		
		ll_due.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the dues panel drops the running total, both dues dropdown texts,
				// the student selection and any loaded fee heads, so a return to payments starts
				// empty.
				nTotalAmount = 0.0;
				if(tv_amountNO != null)
					tv_amountNO.setText("0.0");
				tv_title.setText("FEE DUES");
				nLayoutId = 1;
				if(m_autoDueClass != null)
					m_autoDueClass.setText("");
				if(m_autoDueSection != null)
					m_autoDueSection.setText("");
				strName ="";
				strClassname ="";
				strSectionName = "";
				strAdmissionNo = "";
				
				if(m_lstPaymentHistory != null)
					m_lstPaymentHistory.clear();
				if(m_lstPaymentItems != null)
					m_lstPaymentItems.clear();
				if(listview_fee != null)
					listview_fee.setVisibility(View.GONE);
				
				ll_fees.setVisibility(View.VISIBLE);
				ll_layout1.setVisibility(View.GONE);
				ll_layout2.setVisibility(View.GONE);
				ll_Payments.setVisibility(View.GONE);
				ll_paymentHistory.setVisibility(View.GONE);
				ll_paymentMethods.setVisibility(View.GONE);
				ll_due.setBackgroundResource(R.color.green);
				ll_payment.setBackgroundResource(R.color.gray);
				ll_finalpayment.setVisibility(View.GONE);
				
			}
			
		});
		
		
		ll_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadPaymentsTab();			
			}
			
		});
		
		m_btnSearch = (Button) findViewById(R.id.btn_paymentSearch);
		m_btnSearch.setTypeface(m_TypeFace);
		m_btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Search order: a typed admission number wins; otherwise a picked class and
				// section load class-wise dues on the dues panel; with neither, the user is asked
				// for the number.
				strAdmissionNo = m_etAdminNo.getText().toString().trim();
				if(!strAdmissionNo.equalsIgnoreCase("")){
					if(NetWorkStatus.getNetWorkStatus()){
						LoadPaymentDetailsByAdmNo(m_etAdminNo.getText().toString().trim());
					}else{
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}else if(!strClassname.equalsIgnoreCase("") && !strSectionName.equalsIgnoreCase("")){
					
					if(NetWorkStatus.getNetWorkStatus()){
						ll_fees.setVisibility(View.VISIBLE);
						ll_layout1.setVisibility(View.GONE);
						ll_Payments.setVisibility(View.GONE);
						ll_paymentHistory.setVisibility(View.GONE);
						// Sets the dues flag so a later sections response fills the dues section
						// dropdown.
						m_bFee = true;
						nLayoutId = 1;
						ll_due.setBackgroundResource(R.color.header_bg);
						ll_payment.setBackgroundResource(R.color.gray);
						if(listview_fee != null)
							listview_fee.setVisibility(View.GONE);
						
						HashMap<String, String> _par = new HashMap<String, String>();
						_par.put("ClassId", strClassID);
						// m_hshSectionMap is the row of the section picked last, set by either
						// section dropdown.
						_par.put("SectionId", m_hshSectionMap.get("SectionId"));
						_par.put("PartnerID", m_strPartnerID);
						_par.put("AcademicYearID", m_strAcademicYearID);
						// Code 38 is the class-wise dues request; onTaskComplete shows its rows
						// through ViewClassWiseFeeDues.
						setupTask(new String[]{"38", m_appSettings.getAppSetting("SettingURL")+"ClassWiseFeeDues/?", _par.toString()});
						
					}else{
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}else{
					ShowToast("Please Enter Admin number");
				}
				
				
			}
		});

		Button button_pay = (Button) findViewById(R.id.button_pay);
		button_pay.setTypeface(m_TypeFace);
		button_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				m_strPaidBy = m_et_Paidby.getText().toString();
				m_strRemarks = m_et_Remarks.getText().toString();
				
				if(m_lstPaymentItems != null){
					
					if(m_lstPaidItems != null)
						m_lstPaidItems.clear();
					
					// Only heads with a positive amount go to FeePayment; a head left at zero is
					// left out.
					for(FeePaymentItem _item: m_lstPaymentItems){
						
						if(_item.getPaidAmount() > 0){
							m_lstPaidItems.add(_item);
						}
						
					}
					
				}
				
				if((m_lstPaidItems != null && m_lstPaidItems.size() > 0)){
				
				// Re-reads every row's text into its item and sums nTotalAmount, which is sent
				// below as TotalAmount.
				GetTotalAmount();
					
					// Paid-by and remarks are both required, checked in that order, so only the
					// first missing one is reported.
					if(m_strPaidBy != null && m_strPaidBy.length() > 0){
						
						if(m_strRemarks != null && m_strRemarks.length() > 0){
						
							Intent intent = new Intent(FeeModule.this, FeePayment.class);
							intent.putExtra("AdminName", strName);
							intent.putExtra("AdminNo", strAdmissionNo);
							intent.putExtra("Date", m_strDate);
							intent.putExtra("Paidby", m_strPaidBy);
							intent.putExtra("Remarks", m_strRemarks);
							intent.putExtra("ITEMS", m_lstPaidItems);
							intent.putExtra("ClassName", strClassname);
							intent.putExtra("SectionName", strSectionName);
							
							intent.putExtra("TotalAmount", String.valueOf(nTotalAmount));
							// Request code 1 is shared with the payment history screen;
							// onActivityResult tells them apart by the PAY extra in the returned
							// data.
							startActivityForResult(intent, 1); 
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}else{
							ShowToast("Remarks should not be Empty");
						}
					}else{
						ShowToast("Paidby should not be Empty");
					}
					
				}else{
					ShowToast("No Amount selected for payment");
				}
			
			}
		});
		

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);

		m_rG_PaymentMethods
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The checked button's text becomes the mode of payment sent by the save request.
				int id = m_rG_PaymentMethods.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) m_rG_PaymentMethods.findViewById(id);
				strModeofPay = rb.getText().toString();
				// Reset before the switch so that only the cash case leaves it true.
				m_bCash = false;
				
				if(rb.isChecked())
				{
					switch(id)
					{
					case R.id.radio0_cash:
						m_bCash = true;
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					// Cheque is the only method that shows the bank, account and cheque fields; it
					// also requests the bank list (code 35) to fill the bank and account
					// dropdowns.
					case R.id.radio1_cheque:
						m_et_ChequeNo.setVisibility(View.VISIBLE);
						m_et_acntNo.setVisibility(View.VISIBLE);
						m_et_Banks.setVisibility(View.VISIBLE);
						LoadBanks();
						break;
					case R.id.radio2_demandDraft:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					case R.id.radio3_Netbanking:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					case R.id.radio4_DC_card:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					}
				}
				
			}
		});
		
		
		Button btn_paymethod = (Button) findViewById(R.id.btn_paymethod);
		btn_paymethod.setTypeface(m_TypeFace);
		btn_paymethod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(NetWorkStatus.getNetWorkStatus()){
				
					// Save request (code 36). Admission number, date, amount, paid-by, remarks and
					// mode come from the fields set by earlier picks and clicks; HeadID and
					// FeeDueID are fixed literals here.
					HashMap<String, String> _par = new HashMap<String, String>();
					_par.put("admissionno", strAdmissionNo);
					_par.put("DateOfPayment", m_strDate);
					_par.put("Amount", m_strAmount);
					_par.put("HeadID", "21");
					_par.put("FeeDueID", "5131");
					_par.put("PaidBy", m_strPaidBy);
					_par.put("ModeOfPayment", strModeofPay);
					_par.put("Remarks", m_strRemarks);
					// Every payment saved from this screen is sent with the status Pending.
					_par.put("Status", "Pending");
					_par.put("AcademicYearID", m_strAcademicYearID);
					_par.put("PartnerID", m_strPartnerID);
					
					// Cash sends "0" as the account number; other methods send the account picked
					// in the account dropdown, or an empty string if none was picked.
					if(m_bCash){
						_par.put("AccNo", "0");
					}else{
						_par.put("AccNo", strAccountNo);	
					}
						
					setupTask(new String[]{"36", m_appSettings.getAppSetting("SettingURL")+"SaveFeePaymentDetails/?", _par.toString()});
					
				}else{
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
				
			}
		});
		
	
	}
	
	/**
	 * Fills m_LstUserModules from the setting named by the user name plus "_MODULES":
	 * "Alerts:Events" becomes two entries, each trimmed, while text without ':' becomes a single
	 * entry. The list must be created before this runs, which initialize does.
	 */
	public void getUserModules() {

		if(m_LstUserModules != null)
			m_LstUserModules.clear();
		
		String _strModules = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		
		if(_strModules != null && !_strModules.equalsIgnoreCase("")) {
			
			if(_strModules.contains(":")) {
				
				String _modules[] = _strModules.trim().split(":");
				
				if(_modules != null && _modules.length>0) {
					
					for(String module: _modules) {
						m_LstUserModules.add(module.trim());
					}
					
					
				}
			}else{
				m_LstUserModules.add(_strModules);
			}
			
		}
		
	}
	
	/**
	 * Reads each row's amount field back into the item of the same index and totals them, treating
	 * an empty field as 0; rows "500", "" and "250.5" give 750.5. ll_PayList must not have more
	 * children than m_lstPaymentItems has items.
	 */
	public void GetTotalAmount(){
		
		nTotalAmount = 0.0;
		
		if(ll_PayList != null && m_lstPaymentItems != null && m_lstPaymentItems.size() > 0){
			
			for(int i=0;i<ll_PayList.getChildCount();i++){

				FeePaymentItem _item = m_lstPaymentItems.get(i);
				View view = ll_PayList.getChildAt(i);

				if(view != null){
				
					EditText _et_amount = (EditText) view.findViewById(R.id.tv_amountPaid);
					
					// LoadPaymentList sets each amount field's id to its row index, so the lookup
					// by layout id fails; the fallback finds the field by its Integer tag, which
					// holds the same index.
					if(_et_amount == null){
						_et_amount = (EditText) view.findViewWithTag(i);
					}
					
					if(_et_amount != null){
						
						String _strAmount = _et_amount.getText().toString();
						if(_strAmount != null && !_strAmount.equalsIgnoreCase("")){
							_item.setPaidAmount(Double.parseDouble(_strAmount));
							nTotalAmount = nTotalAmount + _item.getPaidAmount();
						}else{
							_item.setPaidAmount(Double.parseDouble("0.0"));
							nTotalAmount = nTotalAmount + _item.getPaidAmount();
						}
					}
				}
				
			}
			
			tv_amountNO.setText(String.valueOf(nTotalAmount));

		}else{
			tv_amountNO.setText(String.valueOf(0.0));
		}
		
	}
	
	/**
	 * Totals the stored item amounts without reading any row, resetting a zero or negative amount
	 * to 0 first, so -5 contributes 0; with a null list the total and label stay unchanged.
	 */
	public void GetTotalPaidAmount(){
		
		if(m_lstPaymentItems != null){
			nTotalAmount = 0.0;
			for(int i=0;i<m_lstPaymentItems.size();i++){

				FeePaymentItem _item = m_lstPaymentItems.get(i);

				if(_item != null){
					
					if(_item.getPaidAmount() > 0){
						nTotalAmount = nTotalAmount + _item.getPaidAmount();
					}else{
						_item.setPaidAmount(Double.parseDouble("0.0"));
						nTotalAmount = nTotalAmount + _item.getPaidAmount();
					}
				}
				
			}	
			tv_amountNO.setText(String.valueOf(nTotalAmount));
		}
		
	}
	
	/**
	 * Returns to an empty payments panel: clears the student selection, loaded heads and total,
	 * restores the default paid-by and remarks, and disables the section and name dropdowns until
	 * their lists load again.
	 */
	public void LoadPaymentsTab(){
		
		if(m_autoName != null)
			strName = m_autoName.getText().toString();
		else
			strName = "";
		
		nTotalAmount = 0.0;
		if(m_et_Paidby != null)
			m_et_Paidby.setText("Parent");
		if(m_et_Remarks != null)
			m_et_Remarks.setText("payment done throgh mobile application");
		
		if(m_lstPaymentHistory != null)
			m_lstPaymentHistory.clear();
		if(m_lstPaymentItems != null)
			m_lstPaymentItems.clear();
		
		if(tv_amountNO != null)
			tv_amountNO.setText("0.0");
		
		if(m_autoClass != null)
			m_autoClass.setText("");
		if(m_autoSection != null){
			m_autoSection.setText("");
			// spinnerSectionValues enables this field again once a sections response has filled
			// it.
			m_autoSection.setEnabled(false);
		}
		if(m_etAdminNo != null)
			m_etAdminNo.setText("");
		if(m_autoName != null){
			m_autoName.setText("");
			m_autoName.setEnabled(false);
		}
		strName ="";
		strClassname ="";
		strSectionName = "";
		strAdmissionNo = "";
		
		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		ll_finalpayment.setVisibility(View.GONE);
		nLayoutId = 2;
		ll_paymentMethods.setVisibility(View.GONE);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 is handled; FeePayment and PaymentHistory both use it.
		if(resultCode == RESULT_OK){

			if (requestCode == 1) {

				// Calender
				final Calendar calendar = Calendar.getInstance();
				yy = calendar.get(Calendar.YEAR);
				mm = calendar.get(Calendar.MONTH);
				dd = calendar.get(Calendar.DAY_OF_MONTH);

				// et_pay_date is created in LoadPaymentDetailsByAdmNo, which runs before either
				// launching screen can be opened.
				et_pay_date.setText(new StringBuilder().append(dd).append("-")
						.append((mm + 1)).append("-").append(yy));

				m_strDate = dd+"/"+(mm + 1)+"/"+yy;
				
				// A PAY extra means a payment was made: the selection is cleared and the rows are
				// rebuilt from the last admission response with every amount back at 0.
				if(data != null && data.hasExtra("PAY")){
					
					if(m_lstPaidItems != null)
					m_lstPaidItems.clear();
					
					m_lstPaymentHistory.clear();
					m_lstPaymentItems.clear();
					nTotalAmount = 0.0;
					if(tv_amountNO != null)
						tv_amountNO.setText("");
					
					if(m_autoClass != null)
						m_autoClass.setText("");
					if(m_autoSection != null){
						m_autoSection.setText("");
						m_autoSection.setEnabled(false);
					}
					if(m_etAdminNo != null)
						m_etAdminNo.setText("");
					if(m_autoName != null){
						m_autoName.setText("");
						m_autoName.setEnabled(false);
					}
					
					strName ="";
					strClassname ="";
					strSectionName = "";
					strAdmissionNo = "";
					if(m_et_Paidby != null)
						m_et_Paidby.setText("parent");
					if(m_et_Remarks != null)
						m_et_Remarks.setText("payment done throgh mobile application");
					
					nTotalAmount = 0.0;
					tv_amountNO.setText("");
					
					ll_payment.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);
					try {
						
						// Unlike the code-34 parser, every row of m_JsonArr is used here whatever
						// its Status. Any exception, including a null m_JsonArr, ends the rebuild
						// and is ignored.
						for (int i = 0; i < m_JsonArr.length(); i++) {
							
							JSONObject jsonObject = m_JsonArr.getJSONObject(i);
							FeePaymentItem _item = new FeePaymentItem(jsonObject.getString("TotalAmount"),
									jsonObject.getString("FeeDueID"), jsonObject.getString("HeadID"), 
									jsonObject.getString("FeeFor"), jsonObject.getString("actualamount"), 
									jsonObject.getString("AmountPaid"), 0.0);
							m_lstPaymentItems.add(_item);
							 m_lstPaymentHistory.add(jsonObject.getString("TotalAmount")+":"+
									 jsonObject.getString("FeeFor")+":"+jsonObject.getString("HeadID")
									 +":"+jsonObject.getString("FeeDueID"));
							
						}
						
						if(m_lstPaymentHistory.size()>0){
						ViewPaymentHistory();	
						}
						
					} catch (Exception e) {

					}
					
					if(m_autoName != null)
						strName = m_autoName.getText().toString();
					else
						strName = "";
					
					nTotalAmount = 0.0;
					if(tv_amountNO != null)
						tv_amountNO.setText("");
					tv_title.setText("PAYMENTS");
					ll_fees.setVisibility(View.GONE);
					ll_layout1.setVisibility(View.VISIBLE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_finalpayment.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.gray);
					ll_payment.setBackgroundResource(R.color.green);
				}else{
					
					tv_title.setText("FEE DUES");
					nLayoutId = 1;
					ll_fees.setVisibility(View.VISIBLE);
					ll_layout1.setVisibility(View.GONE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.GONE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.green);
					ll_payment.setBackgroundResource(R.color.gray);
					ll_finalpayment.setVisibility(View.GONE);
				}
				
			}
		} else if (resultCode == RESULT_CANCELED) {
			
			Log.d("RESULT", "CANCELLED");
		}

	}
	
	 /**
	  * Back closes the drawer when it is open and otherwise finishes with a slide-out animation;
	  * any other key returns false without calling the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:

	        	if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
					mDrawerGarment.closeDrawer();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					return super.onKeyDown(keyCode, event);
					
				}

	            return false;
	        }

	        return false;
	    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {

		DatePickerDialog dpickerdialog = null;

		Calendar cal = Calendar.getInstance();

		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH);
		int nDay = cal.get(Calendar.DAY_OF_MONTH);

		dpickerdialog = new DatePickerDialog(FeeModule.this,
				datePickerListener, nYear, nMonth, nDay);

		Calendar c = Calendar.getInstance();
		dpickerdialog.getDatePicker().setMaxDate(c.getTimeInMillis());

		long fromDt = m_FromDate.getTime();
		long toDt = m_ToDate.getTime();

		if(m_nBackDaysRestriction > 0){
			c.add(Calendar.DATE, -m_nBackDaysRestriction);
			dpickerdialog.getDatePicker().setMinDate(c.getTimeInMillis());
		}else{
			dpickerdialog.getDatePicker().setMinDate(fromDt);
		}

		return dpickerdialog;
	}

	/**
	 * True when strDate is on or before fromDate in whole days; the division truncates toward
	 * zero, so a date 12 hours after fromDate gives 0 and still returns true. Unparsable text
	 * returns false.
	 */
	public boolean diffDays(String strDate, Date fromDate) {

		long diff;
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			diff = format.parse(strDate).getTime() - fromDate.getTime();
			long diffDays =  diff / (24 * 60 * 60 * 1000);
			if (diffDays <= 0) {
				return true;
			}
			
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	/**
	 * Parses "dd MMM yyyy" with English month names, as diffDays does. Returns null when the
	 * text doesn't parse, including null text.
	 */
	public Date convertStringToDate(String strDate) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		Date date = null;
		try {
			date = format.parse(strDate);
		} catch (Exception e) {
			System.out.println(e);
		}
		return date;
	}

	/**
	 * Stores the picked date twice: slash-separated in m_strDate for requests and dash-separated
	 * in et_pay_date for display.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			m_strDate = dayOfMonth+"/"+(monthOfYear + 1)+"/"+year;
			et_pay_date.setText(new StringBuilder().append(dayOfMonth).append("-").append((monthOfYear + 1)).append("-").append(year)); // Month is 0 based so add 1

		}

	};
	
	/**
	 * Looks up and styles the static views, fills the side drawer from the user's module list and
	 * wires the menu and home icons.
	 */
	private void initialize() {

		
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		// TYPE_NULL keeps the soft keyboard closed, so these fields are filled only by picking
		// from their dropdowns.
		m_autoClass.setInputType(InputType.TYPE_NULL); 

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);

		m_autoSection.setInputType(InputType.TYPE_NULL); 
		m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		m_autoName.setInputType(InputType.TYPE_NULL); 
		

		TextView tv_search_by = (TextView) findViewById(R.id.tv_search_by);

		TextView tv_due_search_by = (TextView)findViewById(R.id.tv_due_search_by);
		tv_due_search_by.setTypeface(m_TypeFace);
		
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_AdmnNo = (TextView) findViewById(R.id.tv_AdmnNo);

		TextView tv_center = (TextView) findViewById(R.id.tv_center);
		TextView tv_feeHead = (TextView) findViewById(R.id.tv_feeHead);
		TextView tv_month = (TextView) findViewById(R.id.tv_month);
		TextView tv_DueDate = (TextView) findViewById(R.id.tv_DueDate);
		TextView tv_Amount = (TextView) findViewById(R.id.tv_Amount);
		
		TextView tv_AdmnNo_pay = (TextView) findViewById(R.id.tv_AdmnNopay);

		TextView tv_paym_date = (TextView) findViewById(R.id.tv_paym_date);
		TextView tvv_pay_AdminNo = (TextView) findViewById(R.id.tvv_pay_AdminNo);
		TextView tvv_pay_AdminName = (TextView) findViewById(R.id.tvv_pay_AdminName);

		TextView tv_center_pay = (TextView) findViewById(R.id.tv_center_pay);

		TextView tv_feeHeadID = (TextView) findViewById(R.id.tv_feeHeadID);

		TextView tv_AmountPaid = (TextView) findViewById(R.id.tv_AmountPaid);
		TextView tv_paymentDate = (TextView) findViewById(R.id.tv_paymentDate);

		TextView tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);

		tv_amountNO = (TextView) findViewById(R.id.tv_amountNO);
		
		TextView tv_pay_class = (TextView) findViewById(R.id.tv_pay_class);
		TextView tv_pay_section = (TextView) findViewById(R.id.tv_pay_section);
		TextView tv_pay_AdminNo = (TextView) findViewById(R.id.tv_pay_AdminNo);
		TextView tv_pay_studName = (TextView) findViewById(R.id.tv_pay_studName);
		TextView tv_pay_FeeDue = (TextView) findViewById(R.id.tv_pay_FeeDue);
		Button btn_sendRem = (Button) findViewById(R.id.btn_sendRem);
		btn_sendRem.setVisibility(View.GONE);
		btn_sendRem.setTypeface(m_TypeFace);
		TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setVisibility(View.GONE);
		
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		TextView tv_paymentmethod = (TextView) findViewById(R.id.tv_paymentmethod);
		RadioButton radio0_cash = (RadioButton) findViewById(R.id.radio0_cash);
		RadioButton radio1_cheque = (RadioButton) findViewById(R.id.radio1_cheque);
		RadioButton radio2_demandDraft = (RadioButton) findViewById(R.id.radio2_demandDraft);
		RadioButton radio3_Netbanking = (RadioButton) findViewById(R.id.radio3_Netbanking);
		RadioButton radio4_DC_card = (RadioButton) findViewById(R.id.radio4_DC_card);
		TextView tv_feeHeadID10 = (TextView) findViewById(R.id.tv_feeHeadID10);
		TextView tv_AmountPaid10 = (TextView) findViewById(R.id.tv_AmountPaid10);
		TextView tv_paymentDate10 = (TextView) findViewById(R.id.tv_paymentDate10);
		
		TextView tv_totAmnt_Due = (TextView) findViewById(R.id.tv_totAmntDue);
		tv_totDue = (TextView) findViewById(R.id.tv_totAmnt1);
		tv_totAmnt = (TextView) findViewById(R.id.tv_totAmnt);
		TextView tv_totAmnt_Due1 = (TextView) findViewById(R.id.tv_totAmntDue1);
		
		Button m_tbnFeeSave = (Button) findViewById(R.id.tbn_feeSave);
		m_tbnFeeSave.setTypeface(m_TypeFace);
		
		tv_search_by.setTypeface(m_TypeFace);
		tv_class.setTypeface(m_TypeFace);
		tv_section.setTypeface(m_TypeFace);
		tv_name.setTypeface(m_TypeFace);
		tv_AdmnNo.setTypeface(m_TypeFace);
		tv_center.setTypeface(m_TypeFace);
		tv_center.setVisibility(View.GONE);
		tv_feeHead.setTypeface(m_TypeFace);
		tv_month.setTypeface(m_TypeFace);
		tv_DueDate.setTypeface(m_TypeFace);
		tv_Amount.setTypeface(m_TypeFace);
		tv_AdmnNo_pay.setTypeface(m_TypeFace);
		tvv_pay_AdminNo.setTypeface(m_TypeFace);
		tvv_pay_AdminName.setTypeface(m_TypeFace);
		tv_paym_date.setTypeface(m_TypeFace);
		tv_center.setTypeface(m_TypeFace);
		tv_feeHeadID.setTypeface(m_TypeFace);
		tv_AmountPaid.setTypeface(m_TypeFace);
		tv_paymentDate.setTypeface(m_TypeFace);
		tv_totalAmount.setTypeface(m_TypeFace);
		tv_amountNO.setTypeface(m_TypeFace);
		
		tv_pay_class.setTypeface(m_TypeFace);
		tv_pay_section.setTypeface(m_TypeFace);
		tv_pay_AdminNo.setTypeface(m_TypeFace);
		tv_pay_studName.setTypeface(m_TypeFace);
		tv_pay_FeeDue.setTypeface(m_TypeFace);
		btn_sendRem.setTypeface(m_TypeFace);
		tv_selectStudents.setTypeface(m_TypeFace);
		tv_image.setTypeface(m_TypeFace);
		tv_payment.setTypeface(m_TypeFace);
		radio0_cash.setTypeface(m_TypeFace);
		radio1_cheque.setTypeface(m_TypeFace);
		radio2_demandDraft.setTypeface(m_TypeFace);
		radio3_Netbanking.setTypeface(m_TypeFace);
		radio4_DC_card.setTypeface(m_TypeFace);
		tv_paymentmethod.setTypeface(m_TypeFace);
		tv_center_pay.setTypeface(m_TypeFace);
		tv_feeHeadID10.setTypeface(m_TypeFace);
		tv_AmountPaid10.setTypeface(m_TypeFace);
		tv_paymentDate10.setTypeface(m_TypeFace);
		tv_totAmnt_Due.setTypeface(m_TypeFace);
		tv_totDue.setTypeface(m_TypeFace);
		tv_totAmnt.setTypeface(m_TypeFace);
		tv_totAmnt_Due1.setTypeface(m_TypeFace);
		
		m_et_Paidby = (EditText)findViewById(R.id.et_paidby);
		m_et_Remarks = (EditText)findViewById(R.id.et_remarks);
		m_et_Paidby.setText("Parent");
		m_et_Remarks.setText("Payment done through mobile Application");
		m_et_Paidby.setTypeface(m_TypeFace);
		m_et_Remarks.setTypeface(m_TypeFace);	

		LinearLayout ll6 = (LinearLayout) findViewById(R.id.ll6);
		ll6.setVisibility(View.GONE);

		LinearLayout ll7 = (LinearLayout) findViewById(R.id.ll7);
		ll7.setVisibility(View.GONE);

		LinearLayout ll8 = (LinearLayout) findViewById(R.id.ll8);
		ll8.setVisibility(View.GONE);

		LinearLayout ll9 = (LinearLayout) findViewById(R.id.ll9);
		ll9.setVisibility(View.GONE);

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView list1 = (ListView) findViewById(R.id.list1);

		final List<String> items;
		final List<Integer> images;
		items = new ArrayList<String>();
		images = new ArrayList<Integer>();
		
		// The MODULE setting picks one of four drawer menus: 0, 6, 11 or any other value. Each
		// adds its items only for module names present in m_LstUserModules, except where added
		// unconditionally.
		int nMainModule = m_appSettings.getModule("MODULE");
		
		
		m_LstUserModules = new ArrayList<String>();
		
		getUserModules();
		
		// Each branch adds a label and an icon together, keeping items and images aligned by index
		// for ImageAndTextAdapter; every branch includes My Account and Logout.
		if(m_LstUserModules != null){
				
		if(nMainModule == 0){

		if(m_LstUserModules.contains("Alerts")) {
			items.add(getString(R.string.txt_dash_al));
			images.add(R.drawable.alerts_ic);
		}

		//Home Work
		if(m_LstUserModules.contains("Home Work")) { 
			items.add(getString(R.string.txt_dash_hw));
			images.add(R.drawable.home_work_ic);
		}

		//Fee Details
		if(m_LstUserModules.contains("Fee Details")) { 
			items.add(getString(R.string.txt_dash_fd));
			images.add(R.drawable.fee_ic);
		}

		//events
		if(m_LstUserModules.contains("Events")) { 
			items.add(getString(R.string.txt_dash_ev));
			images.add(R.drawable.events_ic);
		}

		//Attendance
		if(m_LstUserModules.contains("Attendance")) { 
			items.add(getString(R.string.txt_dash_at));
			images.add(R.drawable.attendance_ic);
		}

		//Time Table
		if(m_LstUserModules.contains("Time Table")) {
			items.add(getString(R.string.txt_dash_tt));
			images.add(R.drawable.time_table_ic);
		}

		//exams
		if(m_LstUserModules.contains("Examination")) {
			items.add(getString(R.string.txt_dash_ex));
			images.add(R.drawable.exams_ic);
		}

		//Feedback
		if(m_LstUserModules.contains("Feed Back")) {
			items.add(getString(R.string.txt_dash_fb));
			images.add(R.drawable.feedback_ic);
		}

		items.add(getString(R.string.txt_dash_ma));
		images.add(R.drawable.my_account_ic);

		items.add(getString(R.string.txt_dash_lg));
		images.add(R.drawable.logout_ic);

		}else if(nMainModule == 6){

			if(m_LstUserModules.contains("Events")) { 
				items.add(getString(R.string.txt_dash_ev));
				images.add(R.drawable.events_ic);
			}
			if(m_LstUserModules.contains("Attendance")) {
				items.add(getString(R.string.txt_dash_sat));
				images.add(R.drawable.attendance_ic);
			}

			items.add(getString(R.string.txt_dash_ma));
			images.add(R.drawable.my_account_ic);

			items.add(getString(R.string.txt_dash_lg));
			images.add(R.drawable.logout_ic);



		}else if(nMainModule == 11){
			
			items.add(getString(R.string.analytics));
			images.add(R.drawable.analytics);

			items.add(getString(R.string.txt_dash_ev));
			images.add(R.drawable.events_ic);

			items.add(getString(R.string.txt_dash_ma));
			images.add(R.drawable.my_account_ic);

			String _isMainBranch = m_appSettings.getAppSetting("ismainbranch");

			// The My Institute entry appears only when ismainbranch is exactly "0", ignoring case.
			if(_isMainBranch != null && _isMainBranch.equalsIgnoreCase("0")) {
				items.add(getString(R.string.myinstitute));
				images.add(R.drawable.my_institute_32x32);
			}
			
			items.add(getString(R.string.txt_dash_fm));
			images.add(R.drawable.fee_ic);

			items.add(getString(R.string.txt_dash_lg));
			images.add(R.drawable.logout_ic);
		
		}else{
			
			if(m_LstUserModules.contains("Events")) { 
				items.add(getString(R.string.txt_dash_ev));
				images.add(R.drawable.events_ic);
			}

			if(m_LstUserModules.contains("Fee Management")) {
				items.add(getString(R.string.txt_dash_fm));
				images.add(R.drawable.fee_ic);
			}

			items.add(getString(R.string.txt_dash_ma));
			images.add(R.drawable.my_account_ic);
			
			items.add(getString(R.string.communication));
			images.add(R.drawable.comunication_32x32);
			
			items.add(getString(R.string.analytics));
			images.add(R.drawable.analytics);

			items.add(getString(R.string.txt_dash_lg));
			images.add(R.drawable.logout_ic);

		}
		}

		list1.setAdapter(new ImageAndTextAdapter(FeeModule.this,
				R.layout.custom_listview, items, images));

		ClickItemListener actionListener = new ClickItemListener(this,
				false,mDrawerGarment, 1,getString(R.string.txt_dash_fm));
		list1.setOnItemClickListener(actionListener);

		View l1 = findViewById(R.id.tabBar);
		ViewGroup header = (ViewGroup) l1.findViewById(R.id.header);
		ImageView im_menu = (ImageView) header.findViewById(R.id.menu);
		TextView menuText = (TextView) findViewById(R.id.options);
		menuText.setTypeface(m_TypeFace);

		im_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		ImageView im_home = (ImageView) findViewById(R.id.home);
		im_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FeeModule.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}

		});


	}
	
	/**
	 * Requests the partner's banks (code 35); the response fills both the bank and the account
	 * dropdowns.
	 */
	public void LoadBanks(){
		
		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> _par = new HashMap<String, String>();
			_par.put("PartnerID", m_strPartnerID);
			setupTask(new String[]{"35", m_appSettings.getAppSetting("SettingURL")+"LoadBanks/?", _par.toString()});
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
	}

	/**
	 * Requests the partner's classes (code 25), showing a network toast instead when offline.
	 */
	private void GetClasses(String strPartnerID) {

		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> _par = new HashMap<String, String>();
			_par.put("PartnerID", strPartnerID);

			setupTask(new String[] {
					"25",
					m_appSettings.getAppSetting("SettingURL")
					+ "LoadClasses/?", _par.toString() });

		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	/**
	 * m_task is replaced on each call, and onTaskComplete reads the case value from m_task rather
	 * than from the task it receives. param holds the request code, the URL, and the parameters as
	 * HashMap.toString text, such as "{PartnerID=value}", in unspecified key order.
	 */
	public void setupTask(String[] param) {

		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), param);
		mAsyncTaskManager.setupTask(m_task);
	}


	/**
	 * Builds the payments panel's class dropdown over m_lstClassItems; touching the field opens
	 * the list, and returning false lets normal touch handling continue.
	 */
	public void spinnerValues() {

		final ArrayAdapter<String> classItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(classItems);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		
					
		m_autoClass.setOnTouchListener(new OnTouchListener() {
				    
				    @Override
				    public boolean onTouch(View arg0, MotionEvent arg1) {
				        m_autoClass.showDropDown();
				        return false;
				    }
				});
	

	
			m_autoClass.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(NetWorkStatus.getNetWorkStatus()){
						// Picking a class clears the section, name and admission number, and sets
						// m_bFee false so the sections response fills this panel's section
						// dropdown.
						strClassname = (String) parent.getItemAtPosition(position);
						m_bFee = false;
						m_hshClassMap = m_lstClassAllItems.get(strClassname);
						// Looks up the class by its display name; a name with no map entry throws
						// a NullPointerException here.
						strClassID = m_hshClassMap.get("ClassId");
						if(m_autoSection != null)
							m_autoSection.setText("");
						if(m_autoName != null)
							m_autoName.setText("");
						if(m_etAdminNo != null)
							m_etAdminNo.setText("");
						
						strName = "";
						strSectionName = "";
						strAdmissionNo = "";
						
						HashMap<String, String> _par = new HashMap<String, String>();
						_par.put("ClassId", strClassID);
						_par.put("PartnerID", m_strPartnerID);

						setupTask(new String[] {
								"26",
								m_appSettings.getAppSetting("SettingURL")
								+ "LoadSections/?", _par.toString() });

					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
					
				}
			});
		

	}

	/**
	 * Builds the payments panel's section dropdown and enables it; picking a section requests the
	 * student names of that class and section (code 33).
	 */
	public void spinnerSectionValues() {

		final ArrayAdapter<String> sectionItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(sectionItems);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(R.color.black);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setEnabled(true);
		
		m_autoSection.setOnTouchListener(new OnTouchListener() {
		    
		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		    	m_autoSection.showDropDown();
		        return false;
		    }
		});

			m_autoSection.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(NetWorkStatus.getNetWorkStatus()){
						
						strSectionName = (String) parent.getItemAtPosition(position);
						
						m_hshSectionMap = new HashMap<String, String>();
						m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);
						
						HashMap<String, String> _par = new HashMap<String, String>();
						_par.put("ClassId", strClassID);
						// The class ID is the one chosen in the payments class dropdown, not the
						// dues one.
						_par.put("SectionId", m_hshSectionMap.get("SectionId"));
						_par.put("PartnerID", m_strPartnerID);
						_par.put("AcademicYearID", m_strAcademicYearID);
						setupTask(new String[]{"33", m_appSettings.getAppSetting("SettingURL")+"LoadStudentNames/?", _par.toString()});

					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
					
				}
			});
		

	}
	
	/**
	 * Builds the student name dropdown; picking a name copies that student's Admission No into the
	 * admission field, so the next Search takes the admission-number path. No network check is
	 * needed since no request is made.
	 */
	private void spinnerNamesValues() {
		
		final ArrayAdapter<String> nameItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstNames);

		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoName.setAdapter(nameItems);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(R.color.black);
		m_autoName.setInputType(InputType.TYPE_NULL);
		m_autoName.setEnabled(true);
		
		
		
		 m_autoName.setOnTouchListener(new OnTouchListener() {
			    
			    @Override
			    public boolean onTouch(View arg0, MotionEvent arg1) {
			        m_autoName.showDropDown();
			        return false;
			    }
			});

		
			m_autoName.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

						strName = (String) parent.getItemAtPosition(position);
						
						m_hshSectionMap = new HashMap<String, String>();
						m_hshSectionMap = m_lstNameAllItems.get(strName);
						strAdmissionNo = m_hshSectionMap.get("Admission No");
						
						m_etAdminNo.setText(strAdmissionNo);
						
				}
			});
			
		

	}
	
	/**
	 * Builds the dues panel's class dropdown over the same class list as the payments panel, and
	 * marks the dues side as set up.
	 */
	public void DueClassValues(){

		m_autoDueClass = (AutoCompleteTextView) findViewById(R.id.tv_fee_class);

		final ArrayAdapter<String> classItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstClassItems);

		m_autoDueClass.setThreshold(1);
		m_autoDueClass.setSingleLine();
		m_autoDueClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoDueClass.setAdapter(classItems);
		m_autoDueClass.setInputType(InputType.TYPE_NULL);
		m_autoDueClass.setTypeface(m_TypeFace);
		m_autoDueClass.setTextColor(getResources().getColor(R.color.black));
		bFeeFilled = true;
		m_bFee = true;
	
			m_autoDueClass.setOnTouchListener(new OnTouchListener() {
				    
				    @Override
				    public boolean onTouch(View arg0, MotionEvent arg1) {
				    	m_autoDueClass.showDropDown();
				        return false;
				    }
			});
		

	
			m_autoDueClass.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(NetWorkStatus.getNetWorkStatus()){
						// The display name is briefly held in strDueClassID so it can key the
						// lookup, then replaced by the row's ClassId.
						strDueClassID = (String) parent.getItemAtPosition(position);
						strClassname = (String) parent.getItemAtPosition(position);
						m_hshClassMap = m_lstClassAllItems.get(strDueClassID);
						strDueClassID = m_hshClassMap.get("ClassId");
						if(m_autoDueSection != null)
							m_autoDueSection.setText("");
						if(listview_fee != null)
							listview_fee.setVisibility(View.GONE);
						m_bFee = true;
						HashMap<String, String> _par = new HashMap<String, String>();
						_par.put("ClassId", strDueClassID);
						_par.put("PartnerID", m_strPartnerID);

						setupTask(new String[] {
								"26",
								m_appSettings.getAppSetting("SettingURL")
								+ "LoadSections/?", _par.toString() });

					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
					
				}
			});
		

	}
	
	/**
	 * Builds the dues panel's section dropdown; picking a section hides the old dues list and
	 * requests class-wise dues (code 38) for the dues class.
	 */
	public void DueSectionValues(){
		
		m_autoDueSection = (AutoCompleteTextView) findViewById(R.id.tv_fee_section);

		final ArrayAdapter<String> sectionItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstSectionItems);

		m_autoDueSection.setThreshold(1);
		m_autoDueSection.setSingleLine();
		m_autoDueSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoDueSection.setAdapter(sectionItems);
		m_autoDueSection.setTypeface(m_TypeFace);
		m_autoDueSection.setTextColor(R.color.black);
		m_autoDueSection.setInputType(InputType.TYPE_NULL);
	
			m_autoDueSection.setOnTouchListener(new OnTouchListener() {
				    
				    @Override
				    public boolean onTouch(View arg0, MotionEvent arg1) {
				    	m_autoDueSection.showDropDown();
				        return false;
				    }
			});
		

	
		m_autoDueSection.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(NetWorkStatus.getNetWorkStatus()){
						
						strSectionName = (String) parent.getItemAtPosition(position);
						strDueSectionName = (String) parent.getItemAtPosition(position);
						
						m_hshSectionMap = new HashMap<String, String>();
						m_hshSectionMap = m_lstSectionAllItems.get(strDueSectionName);
						
						if(listview_fee != null)
							listview_fee.setVisibility(View.GONE);
						
						HashMap<String, String> _par = new HashMap<String, String>();
						_par.put("ClassId", strDueClassID);
						_par.put("SectionId", m_hshSectionMap.get("SectionId"));
						_par.put("PartnerID", m_strPartnerID);
						_par.put("AcademicYearID", m_strAcademicYearID);
						setupTask(new String[]{"38", m_appSettings.getAppSetting("SettingURL")+"ClassWiseFeeDues/?", _par.toString()});

						
								} else {
									m_alert.ShowToast(getString(R.string.netwrk_alert));
								}
					
				}
			});
		

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		// Results are handled only if the task was not cancelled; a cancelled task just shows a
		// toast.
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {

			try {

				int _nCaseValue = 0;
				JSONObject jObject;
				_nCaseValue = m_task.m_nCase;
				// The result is normalised by convertStandardJSONString before any checks; empty
				// text shows "Server Problem".
				String result = m_appSettings.convertStandardJSONString((String) task.get()
						.toString());
				if (result != null && !result.equalsIgnoreCase("")) {

					// The "Oops! No data found!" text skips JSON parsing; for an admission lookup
					// (code 34) it clears the loaded heads and shows an alert whose OK returns to
					// an empty payments panel.
					if(!result.contains("Oops! No data found!")){
					if (m_appSettings.isJSONValid(result)) {
						jObject = new JSONObject(result);
						if (_nCaseValue == 25) {// GET_CLASSES
							
							m_lstClassItems.clear();
							m_lstClassAllItems.clear();
							JSONArray nArray = jObject.getJSONArray("Table1");

							for (int i = 0; i < nArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = nArray.getJSONObject(i);

								Iterator<?> itr = jsonObject.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}

								// A class name is listed once even if several rows share it, but
								// the map keeps the last such row, so its ClassId is the one used.
								if(!m_lstClassItems.contains(jsonObject.getString("ClassName"))){
								m_lstClassItems.add(jsonObject.getString("ClassName"));
								}

								m_lstClassAllItems.put(
										jsonObject.getString("ClassName"),
										m_hshMap);

							}

							 spinnerValues();
							 DueClassValues();


						} 
						
						else if (_nCaseValue == 26) {// GET_SECTIONS
							
							m_lstSectionItems.clear();
							m_lstSectionAllItems.clear();
							
							JSONArray nArray = jObject.getJSONArray("Table1");

							for (int i = 0; i < nArray.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jsonObject = nArray.getJSONObject(i);

								Iterator<?> itr = jsonObject.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jsonObject.getString(key);
									m_hshMap.put(key, value);
								}

								// Section names are not de-duplicated; a repeated name is listed
								// twice and maps to its last row.
								m_lstSectionItems.add(jsonObject.getString("SectionName"));
								m_lstSectionAllItems.put(jsonObject.getString("SectionName"),
										m_hshMap);

							}

							if(!m_bFee)
							spinnerSectionValues();
							else
							DueSectionValues();
						} 
						else if (_nCaseValue == 33) {
							
							m_lstNames.clear();
							m_lstNameAllItems.clear();
							JSONArray nArray = jObject.getJSONArray("Table1");

							for (int i = 0; i < nArray.length(); i++) {
								m_hshNames = new HashMap<String, String>();
								JSONObject jsonObject = nArray.getJSONObject(i);

								Iterator<?> itr = jsonObject.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jsonObject.getString(key);
									m_hshNames.put(key, value);
								}

								// Students with the same name are both listed, but both map to the
								// last such row, so either pick gives that row's admission number.
								m_lstNames.add(jsonObject.getString("Student Name"));
								m_lstNameAllItems.put(jsonObject.getString("Student Name"),
										m_hshNames);

							}

							spinnerNamesValues();

							
						}else if(_nCaseValue == 34){
							
							// Admission lookup (code 34). The student's name, class and section
							// are overwritten per row, so the last row's values remain.
							m_DueAmount = 0.0;
							m_lstPaymentHistory.clear();
							m_lstPaymentItems.clear();
							 m_JsonArr = jObject.getJSONArray("Table1");
						
								for (int i = 0; i < m_JsonArr.length(); i++) {
									
									JSONObject jsonObject = m_JsonArr.getJSONObject(i);
									
									strName = jsonObject.getString("Studentname");
									strClassname = jsonObject.getString("Classname");
									strSectionName = jsonObject.getString("Sectionname");
									
									
									// Only rows that have a Status other than pending, ignoring
									// case, become payable items; a row without Status is skipped
									// too.
									if(jsonObject.has("Status") && !jsonObject.getString("Status").toLowerCase().equalsIgnoreCase("pending")){
									FeePaymentItem _item = new FeePaymentItem(jsonObject.getString("TotalAmount"),
											jsonObject.getString("FeeDueID"), jsonObject.getString("HeadID"), 
											jsonObject.getString("FeeFor"), jsonObject.getString("actualamount"), 
											jsonObject.getString("AmountPaid"), 0.0);
									if(jsonObject.has("TotalAmount")){
										String due = jsonObject.getString("TotalAmount");
										// TotalAmount is expected as two colon-separated parts,
										// and the second is added to the due total: "A:1500.00"
										// adds 1500.0, while "1500" without a colon adds nothing.
										String[] separated = due.split(":");
										 if(separated != null && separated.length == 2){
											 m_DueAmount = m_DueAmount + Double.parseDouble(separated[1]);
										 }
									}
									
									m_lstPaymentItems.add(_item);
							
									m_lstPaymentHistory.add(jsonObject.getString("TotalAmount")+":"+
											   jsonObject.getString("FeeFor")+":"+jsonObject.getString("HeadID")
											   +":"+jsonObject.getString("FeeDueID"));
									}
								
									if(strName != null && !strName.equalsIgnoreCase("")){
									tv_paymnt_AdminNo.setVisibility(View.VISIBLE);
									tv_paymnt_AdminNo.setText(strName);
									}
								}
								
								System.out.println("DUE : "+m_DueAmount);
								// With no payable rows the student gets a concessions alert
								// instead of amount rows.
								if(m_lstPaymentHistory.size()>0){
									ViewPaymentHistory();
								}else{
									showAlert("Alert", "Student consists of concessions");
								}
							
						}
						else if(_nCaseValue == 35){

							m_lstLoadBanks.clear();
							m_lstLoadAccountNos.clear();
							m_hshLoadBanksDetails.clear();
							
							JSONArray array = jObject.getJSONArray("Table1");

							for (int i = 0; i < array.length(); i++) {
								m_hshBankMap = new HashMap<String, String>();
								JSONObject jsonObject = array.getJSONObject(i);

								Iterator<?> itr = jsonObject.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jsonObject.getString(key);
									m_hshBankMap.put(key, value);
								}
								
								// Bank names and account numbers are added in the same order, so
								// index i of each list comes from the same response row.
								m_lstLoadBanks.add(jsonObject.getString("BankDetails"));
								m_lstLoadAccountNos.add(jsonObject.getString("Acc_Number"));
								
								m_hshLoadBanksDetails.put(jsonObject.getString("BankDetails"),
										 m_hshBankMap);
								
							}
							
							ViewBanks();
							ViewAccountNos();
							
						}
						else if(_nCaseValue == 36){
							
							JSONArray array = jObject.getJSONArray("Table1");
							
							for (int i = 0; i < array.length(); i++) {
								m_hshBankMap = new HashMap<String, String>();
								JSONObject jsonObject = array.getJSONObject(i);
								
								// Each response row of the save request shows its own alert with
								// the returned status text.
								strPaymentStatus = jsonObject.getString("Status");
								
								m_alert.showAlert("Success", strPaymentStatus);
								
							}
							
						}
						else if(_nCaseValue == 37){
							
							m_lstFinalPaymentHistory.clear();
							
							// Running total of AmtPaid with empty values skipped: "200", "" and
							// "300" give 500.0. The due label takes TotalAmountDue from the last
							// row.
							double nPayment = 0.0;
							
							JSONArray array = jObject.getJSONArray("Table1");
							
							for (int i = 0; i < array.length(); i++) {
								
								JSONObject jsonObject = array.getJSONObject(i);
								
								m_lstFinalPaymentHistory.add(jsonObject.getString("FeeHeadName")+":"+
										 jsonObject.getString("AmtPaid")+":"+jsonObject.getString("PaymentDate")+":"+jsonObject.getString("TotalAmountDue"));
								
								String value = jsonObject.getString("AmtPaid");
								
								if(!value.equalsIgnoreCase("")){
								nPayment = nPayment + Double.parseDouble(value);
								}
								m_strDueAmount = jsonObject.getString("TotalAmountDue");
								tv_totAmnt.setText(String.valueOf(nPayment));
							}
							
							tv_totDue.setText(m_strDueAmount);
							
							if(m_lstFinalPaymentHistory.size()>0){
								ViewFinalPaymentHistory();
							}
							
						}else if(_nCaseValue == 38){
							
							m_lstFeeAllItems.clear();
							
							JSONArray nArray = jObject.getJSONArray("Table1");

							for (int i = 0; i < nArray.length(); i++) {
								m_hshClassWiseFeeDues = new HashMap<String, String>();
								JSONObject jsonObject = nArray.getJSONObject(i);

								Iterator<?> itr = jsonObject.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jsonObject.getString(key);
									// Fee Due is reformatted to two decimals, so "1500" becomes
									// "1500.00"; a non-numeric value throws and the outer catch
									// drops the whole response.
									if(key.equals("Fee Due")){
										double amount = Double.parseDouble(value);
										value = String.format("%.2f", amount);
									}
									m_hshClassWiseFeeDues.put(key, value);
								}

								m_lstFeeAllItems.put(jsonObject.getString("Admission No"),
										m_hshClassWiseFeeDues);
							}
							
							if(m_lstFeeAllItems.size() > 0){
								ViewClassWiseFeeDues(m_lstFeeAllItems);
							}
							// A dues search can finish before the class list has built the dues
							// dropdown; asking for classes again fills it.
							if(!bFeeFilled){
								GetClasses(m_strPartnerID);
							}
						}
						
					}else{
						
				  // A non-empty response that is not valid JSON is shown to the user as it is.
				  m_alert.showAlert("Alert", result);
						
					}
				}else{
					if(_nCaseValue == 34){
						m_lstPaymentHistory.clear();
						m_lstPaymentItems.clear();
						showAlert("Alert", "No Data Exists",1);
					}else{
						showAlert("Alert", result, 0);
					}
					
				}
				}else{
					m_alert.showAlert("Alert", "Server Problem");
				}

			} catch (Exception e) {
				// Any parsing or view failure is printed and the response is dropped, leaving the
				// lists as far as they had been filled.
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Shows the custom alert with its title hidden; it cannot be cancelled, so only OK closes it.
	 * nCase 1 makes OK reload an empty payments panel, and any other value only dismisses.
	 */
	public void showAlert(String strTitle, String strMessage, final int nCase){

		final Dialog dialog = new Dialog(FeeModule.this,R.style.LightThemeSelector);
		
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.custom_alert, null,
				false);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialoglayout);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView textOne = (TextView) dialog.findViewById(R.id.textView3);

		textOne.setText(strTitle);
		textOne.setVisibility(View.GONE);
		textOne.setTypeface(m_TypeFace);

		TextView textTwo = (TextView) dialog.findViewById(R.id.textView1);
		textTwo.setText(strMessage);
		textTwo.setTypeface(m_TypeFace);

		TextView textThree = (TextView) dialog.findViewById(R.id.textView2);
		textThree.setText(getResources().getString(R.string.common_ok).toUpperCase());
		textThree.setTypeface(m_TypeFace);

		textThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
				if(nCase == 1){
					LoadPaymentsTab();
				}
			}
		});

		dialog.show();
		
	}

	Typeface m_TypeFace;
	

	/**
	 * Shows the class-wise dues through MyFeedapter; tapping a row takes its admission number,
	 * name and due amount and, when the row has a pay view, opens that student's payment panel.
	 */
	private void ViewClassWiseFeeDues(
			HashMap<String, HashMap<String, String>> _lstFeeAllItems) {
		
			listview_fee = (ListView) findViewById(R.id.listview_fee);
			listview_fee.setVisibility(View.VISIBLE);
		
		listviewadapter = new MyFeedapter(FeeModule.this, _lstFeeAllItems);
			listview_fee.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listview_fee.setAdapter(listviewadapter);
			listview_fee.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					TextView m_tvAdminNo = (TextView) view
							.findViewById(R.id.tv_AdminNo);
					TextView m_tvStudentName = (TextView) view
							.findViewById(R.id.tv_studName);
					
					TextView tv_FeePay = (TextView) view
							.findViewById(R.id.tv_FeePay);
					
					TextView tv_FeeDue = (TextView) view
							.findViewById(R.id.tv_FeeDue);
					
							// The tapped admission number is copied to both fields, so the
							// payments request and the history button both use it.
							if (m_tvAdminNo != null) {
								strAdmissionNo = m_tvAdminNo.getText().toString();
								strDueAdmissionNo = m_tvAdminNo.getText().toString();
							}
							
							if (m_tvStudentName != null) {
								strName = m_tvStudentName.getText().toString();
							}
							
							System.out.println("ADMIN NO " + strDueAdmissionNo);
							
							if (tv_FeeDue != null) {
								m_strAmount = tv_FeeDue.getText().toString();
							}
							
							
							// The panel switch and the admission lookup run only for row layouts
							// that contain tv_FeePay.
							if (tv_FeePay != null) {
							
								tv_title.setText("PAYMENT");
								tv_paymentmethodName.setText(strName);
								ll_fees.setVisibility(View.GONE);
								ll_finalpayment.setVisibility(View.GONE);
								ll_paymentHistory.setVisibility(View.GONE);
								ll_layout1.setVisibility(View.GONE);
								ll_layout2.setVisibility(View.GONE);
								ll_Payments.setVisibility(View.GONE);
								ll_paymentHistory.setVisibility(View.VISIBLE);
								ll_paymentMethods .setVisibility(View.GONE);
								
								if(NetWorkStatus.getNetWorkStatus()){
									LoadPaymentDetailsByAdmNo(strDueAdmissionNo);
								}else{
									m_alert.ShowToast(getString(R.string.netwrk_alert));
								}
								
							}
							
							
						
					
				}
			});

		
	}
	
	/**
	 * The parameter shadows the strAdmissionNo field: the request uses the parameter, while the
	 * history button below reads the field through FeeModule.this.
	 */
	public void LoadPaymentDetailsByAdmNo(String strAdmissionNo){
		tv_title.setText("PAYMENTS");
		tv_title.setTypeface(m_TypeFace);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
		ll_paymentHistory.setVisibility(View.VISIBLE);
		TextView tv_pay_AdminName = (TextView) findViewById(R.id.tv_pay_AdminName);
		tv_paymnt_AdminNo = (TextView) findViewById(R.id.tv_paymnt_AdminNo);
		tv_pay_AdminName.setTypeface(m_TypeFace);
		tv_paymnt_AdminNo.setTypeface(m_TypeFace);
		tv_pay_AdminName.setText(strAdmissionNo);
		tv_paymnt_AdminNo.setText(strName);
		
		// The name label is hidden only when strName is empty.
		if(strName != null && strName.equalsIgnoreCase("")){
			tv_paymnt_AdminNo.setVisibility(View.GONE);
		}
		
		HashMap<String, String> _par = new HashMap<String, String>();
		_par.put("AdminNo", strAdmissionNo);
		_par.put("PartnerID", m_strPartnerID);
		_par.put("AcademicYearID", m_strAcademicYearID);
		// Code 34 loads the student's fee heads; the old heads, rows and total are cleared below.
		setupTask(new String[]{"34", m_appSettings.getAppSetting("SettingURL")+"LoadFeeDueDetailsByAdmNo/?", _par.toString()});
		
		if(m_lstPaymentHistory != null)
			m_lstPaymentHistory.clear();
		if(m_lstPaymentItems != null)
			m_lstPaymentItems.clear();
		nTotalAmount = 0.0;
		
		if(tv_amountNO != null)
			tv_amountNO.setText("0.0");
		
		if(ll_PayList != null)
			ll_PayList.setVisibility(View.GONE);
		
		et_pay_date = (EditText)findViewById(R.id.et_payment_date);
		et_pay_date.setTypeface(m_TypeFace);
		Calendar cal = Calendar.getInstance();

		yy = cal.get(Calendar.YEAR);
		mm = cal.get(Calendar.MONTH);
		dd = cal.get(Calendar.DAY_OF_MONTH);
		
		et_pay_date.setText(new StringBuilder()
		.append(dd).append("-").append((mm + 1)).append("-").append(yy));
		
		// Each touch builds a new picker with the same bounds as onCreateDialog. The field is
		// disabled while the picker is open so further touches open no more pickers, and the
		// dismiss listener enables it again.
		et_pay_date.setOnTouchListener(new OnTouchListener() {
		    
		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		    	
		    	final Calendar cal1 = Calendar.getInstance();

				yy = cal1.get(Calendar.YEAR);
				mm = cal1.get(Calendar.MONTH);
				dd = cal1.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog dpickerdialog = new DatePickerDialog(FeeModule.this, datePickerListener, 
							yy, mm, dd);
				
				Calendar c = Calendar.getInstance();
				dpickerdialog.getDatePicker().setMaxDate(c.getTimeInMillis());

				long fromDt = m_FromDate.getTime();
				long toDt = m_ToDate.getTime();

				if(m_nBackDaysRestriction > 0){
					c.add(Calendar.DATE, -m_nBackDaysRestriction);
					dpickerdialog.getDatePicker().setMinDate(c.getTimeInMillis());
				}else{
					dpickerdialog.getDatePicker().setMinDate(fromDt);
				}	
				dpickerdialog.show();
				et_pay_date.setEnabled(false);
				
				dpickerdialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						et_pay_date.setEnabled(true);
						
					}
				});
		        return false;
		    }
		});
		
		
		ll_layout1.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.GONE);
		
		Button payhistory = (Button)findViewById(R.id.button_payhistory);
		payhistory.setTypeface(m_TypeFace);
		payhistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(FeeModule.this, PaymentHistory.class);
				intent.putExtra("AdminName", strName);
				intent.putExtra("AdminNo", FeeModule.this.strAdmissionNo);
				// The due total is passed with two decimals, so 1500.0 becomes "1500.00".
				intent.putExtra("Due", String.format("%.2f", m_DueAmount));
				startActivityForResult(intent, 1); 
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			
			}
		});
		
		
	}
	
	
	/**
	 * Refreshes the payment date to today whenever the activity returns to the foreground.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		Calendar cal1 = Calendar.getInstance();

		yy = cal1.get(Calendar.YEAR);
		mm = cal1.get(Calendar.MONTH);
		dd = cal1.get(Calendar.DAY_OF_MONTH);
		
		m_strDate = dd+"/"+(mm + 1)+"/"+yy;
		if(et_pay_date != null)
			et_pay_date.setText(new StringBuilder()
			.append(dd).append("-").append((mm + 1)).append("-").append(yy));
	
		
	}
	
	/**
	 * Binds a new PaymentAdapter, which reads m_lstFinalPaymentHistory directly.
	 */
	private void ViewFinalPaymentHistory() {

		ListView list = (ListView) findViewById(R.id.lv_paymentHistory);

		list.setAdapter(new PaymentAdapter());

	}
	
	/**
	 * Account dropdown from the bank response; a click opens the list and the pick becomes
	 * strAccountNo, which non-cash saves send as AccNo.
	 */
	private void ViewAccountNos() {

		final ArrayAdapter<String> accountNoItems = new ArrayAdapter<String>(
				this, R.layout.spinner_row, R.id.textView1, m_lstLoadAccountNos);

		m_et_acntNo.setThreshold(1);
		m_et_acntNo.setSingleLine();
		m_et_acntNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_acntNo.setAdapter(accountNoItems);
		m_et_acntNo.setTypeface(m_TypeFace);
		m_et_acntNo.setTextColor(getResources().getColor(R.color.black));
		m_et_acntNo.setInputType(InputType.TYPE_NULL);

				m_et_acntNo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						m_et_acntNo.showDropDown();

					}
				});
			
			m_et_acntNo.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					strAccountNo = (String) arg0.getItemAtPosition(arg2);				
				}
			});

	}
	
	/**
	 * Bank dropdown from the same response; the pick sets strBank and its column map from
	 * m_hshLoadBanksDetails.
	 */
	private void ViewBanks() {

		final ArrayAdapter<String> banksItems = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);

		m_et_Banks.setThreshold(1);
		m_et_Banks.setSingleLine();
		m_et_Banks.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_Banks.setAdapter(banksItems);
		m_et_Banks.setTypeface(m_TypeFace);
		m_et_Banks.setTextColor(getResources().getColor(R.color.black));
		m_et_Banks.setInputType(InputType.TYPE_NULL);

					m_et_Banks.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							m_et_Banks.showDropDown();

						}
					});
			m_et_Banks.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					strBank = (String) arg0.getItemAtPosition(arg2);
					m_hshValues = new HashMap<String, String>();
					m_hshValues = m_hshLoadBanksDetails.get(strBank);
					
				}
			});
		

	}
	
	/**
	 * Rows are cleared before LoadPaymentList adds them, keeping row i in step with item i as
	 * GetTotalAmount requires. The first call registers a scroll listener that recomputes the
	 * total.
	 */
	private void ViewPaymentHistory() {
		if(m_ScrollView == null){
		
		m_ScrollView = (ScrollView) findViewById(R.id.scrollList); 
		m_ScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() { 
		    @Override
		    public void onScrollChanged() { 
		       GetTotalAmount();
		    } 
		});
		
		}
		ll_PayList = (LinearLayout)findViewById(R.id.ll_PayList);
		ll_PayList.setVisibility(View.VISIBLE);
		ll_PayList.removeAllViews();
		
		LoadPaymentList();
		
	
	}
	
	/**
	 * Adds one inflated row per item in list order; an exception while building a row skips that
	 * row silently.
	 */
	public void LoadPaymentList(){
		
		
		
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i=0;i<m_lstPaymentItems.size();i++){
			
		try {	
		View row=inflater.inflate(R.layout.fee06_customlist, null);
		
		
		TextView tv_feeHead = (TextView) row.findViewById(R.id.tv_feeHead);
		EditText tv_amountPaid = (EditText) row.findViewById(R.id.tv_amountPaid);
		TextView tv_paymentDate = (TextView) row.findViewById(R.id.tv_paymentDate);
		
		m_feeItem = m_lstPaymentItems.get(i);
		
		tv_feeHead.setTypeface(m_TypeFace);
		tv_amountPaid.setTypeface(m_TypeFace);
		tv_paymentDate.setTypeface(m_TypeFace);
		
		tv_feeHead.setText(m_feeItem.getFeeHead());
		
		
		// A zero amount is shown as a hint, so the field stays empty and the user types over
		// nothing.
		if((String.valueOf(m_feeItem.getPaidAmount())).equalsIgnoreCase("0") || (String.valueOf(m_feeItem.getPaidAmount())).equalsIgnoreCase("0.0")){
			tv_amountPaid.setHint(String.valueOf(m_feeItem.getPaidAmount()));
		}else{
			tv_amountPaid.setText(String.valueOf(m_feeItem.getPaidAmount()));
		}
		
		
		tv_paymentDate.setText(m_feeItem.getFeeFor());
		
		// Tag and id both hold the row index: the text watcher finds its item by id and
		// GetTotalAmount finds the field by tag.
		tv_amountPaid.setTag(i);
		tv_amountPaid.setId(i);
		
		// When this setting is "true" only the full due amount of a head may be entered.
		final String valueFrom  = m_appSettings
				.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE");
		
		if (m_feeItem.getFeeHead().contains(":")) {
			data = m_feeItem
					.getFeeHead().split(":");
		}
		
		// Caps typing at the digits before the decimal point of the due amount: "X:1500.50" gives
		// "1500", so at most 4 characters, and "150.5" will not fit.
		if (data != null && data.length == 2) {
			
			if (data[1].contains(".")) {
				dat = data[1].split("\\.");
				if (dat != null && dat.length == 2)
					nInputLength = dat[0].length();
			}else{
				nInputLength = data[1].length();
			}
			
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(nInputLength);
			tv_amountPaid.setFilters(filterArray);
		}
		
		tv_amountPaid.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				
				// On focus loss with the restriction on, the field is kept only if the text last
				// edited equals the due amount of the row edited last; with a due of 1500, "1500"
				// stays and "1000" is cleared.
				if (arg1 == false) {

					if (valueFrom
							.equalsIgnoreCase("true")) {
					if (amount != null && amount.length() > 0) {
							// parseAmount returns NaN for unparsable text, and NaN equals no
							// number, so such text clears the field.
							if (parseAmount(amount) != dEnteredAmount) {
								tv_amountPaid.setText("");
							} else if (Double.parseDouble(amount) == dEnteredAmount) {
								tv_amountPaid.setText(amount);
							}
						}else{
							tv_amountPaid.setText("");
						}
					}

				}
			}
		});
		
		tv_amountPaid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				double nFees = 0;

				try {
					// An empty field counts as 0, which always lies inside the allowed range.
					if (!s.toString().equalsIgnoreCase("")) {
						nFees = Double.parseDouble(s.toString());
					}

					System.out.println("Inputdata   count  "+count+" "+s);

					// A row whose list was cleared (after a payment, or on a new search) has no
					// item left; its field loses focus as the panel hides and is set again.
					if (tv_amountPaid.getId() >= m_lstPaymentItems.size()) {
						return;
					}
					m_feeItem = m_lstPaymentItems.get(tv_amountPaid.getId());

					if (m_feeItem.getFeeHead()
							.contains(":")) {
						data = m_feeItem.getFeeHead().split(":");
					}

					// The due amount is read again on every change, since other rows may have
					// changed dEnteredAmount meanwhile.
					if (data != null && data.length == 2) {
						dEnteredAmount = Double.parseDouble(data[1]);
					}

					System.out.println("Inputdata"+count);
					
								// Accepts 0 up to the due amount inclusive. During onTextChanged
								// the field already holds the new text, so GetTotalAmount counts
								// it before the item is updated.
								if (isInRange(0,
										dEnteredAmount,
										nFees)) {

									GetTotalAmount();
									tv_amountNO.setText(String.valueOf(nTotalAmount));
									
									m_feeItem.setPaidAmount(nFees);

								} else {
									
									// An amount above the due drops the last typed character: with
									// a due of 1500, typing "1600" is cut back to "160". setText
									// here calls this watcher again with the shorter text.
									s = s.subSequence(0, s.length() - 1);
									tv_amountPaid.setText(s);
									int nPos = s.length();
									tv_amountPaid.setSelection(nPos);

									m_alert.ShowToast("Paying Amount is greater than Due Amount");

								}

							if(valueFrom.equalsIgnoreCase("true")){
									
									if(s.length() > 0){
									
									// numberComparison compares digit prefixes: with a due of
									// 1500, "15" passes while typing but "1600" fails at the
									// second digit, so the field is cleared; the focus check later
									// requires the full amount.
									boolean Amount = numberComparison(dEnteredAmount, nFees);
										if (!Amount) {
											
											if(!s.equals(null)){
												if(s.length() > 0){
												s.subSequence(0, s.length() - 1);
												}
											}

											// Only the full due amount may be entered
											tv_amountPaid.setText("");

											// The cursor goes to position 0, the length of the now
											// empty text.
											int nPos = "".length();
											
											tv_amountPaid.setSelection(nPos);

											m_alert.ShowToast("Partial payments not allowed to this user");
										}

									}

								}
					

				} catch (NumberFormatException nfe) {
					// Text that is not a number, such as ".", is logged and leaves the item
					// unchanged.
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

				// Records the latest text for the focus check; every row writes to this one field.
				amount = s.toString();
			}
		});
		
		
		ll_PayList.addView(row);
		
		
		}catch(Exception e){
			
		}
		}
	}
	
	
	class myEdittext extends EditText{

        public myEdittext(Context context) {
            super(context);

        }
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            return super.onKeyPreIme(keyCode, event);
        }
    }
	
	public void ShowToast(String msg) {
		Toast.makeText(FeeModule.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * NaN is returned instead of throwing, so callers treat unparsable text as unequal to any
	 * amount.
	 */
	private double parseAmount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Compares two amounts by their text. Each Double.toString result loses its last two
	 * characters, so 1500.0 becomes "1500" and 1500.5 also becomes "1500". Equal values return
	 * true. Otherwise digits are compared position by position up to the shorter string, and any
	 * mismatch returns false. Example: 1500.0 against 150.0 compares "1500"
	 * with "150" over three positions; all three match, so it returns true.
	 */
	private boolean numberComparison(double value1, double value2) {
		boolean val = true;
		String v1, v2;

		v1 = Double.toString(value1);

		if (v1.length() >= 2) {
			v1 = v1.substring(0, v1.length() - 2);
		}

		v2 = Double.toString(value2);

		if (v2.length() >= 2) {
			v2 = v2.substring(0, v2.length() - 2);
		}

		if (value1 == value2) {
			val = true;
		} else {

			for (int i = 0; i < v1.length(); i++) {

				if (i < v2.length()) {
					if (v1.charAt(i) == v2.charAt(i)) {
						val = true;
					} else {
						return false;
					}
				}

			}

		}

		return val;
	}

	// Clears the focus of an EditText when the user touches outside of it
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View focused = getCurrentFocus();
			if (focused instanceof EditText) {
				Rect outRect = new Rect();
				focused.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					// Clearing focus fires the amount rows' focus listeners, which apply the
					// full-payment check.
					focused.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Inclusive range test that accepts its bounds in either order: (0, 1500, 1500) is true, and
	 * with a due of 0 only 0 passes.
	 */
	private boolean isInRange(double a1, double a2, double value) {

		if (a2 > a1) {

			if (value >= a1 && value <= a2)
				return true;

			return false;
		}

		if (value >= a2 && value <= a1)
			return true;

		return false;
	}
	
	
/**
 * Row adapter over a list of fee items; each getView inflates a new row, ignoring convertView, and
 * ties the row's amount field to its position through its tag and id.
 */
public class PayListAdapter extends ArrayAdapter<FeePaymentItem> {

		
		private int layoutResourceId;
		private Context context;
		String data[] = null, dat[] = null;
		private List<FeePaymentItem> items;
		int nInputLength = 0;
		double dAmount = 0.0;
		LayoutInflater mInflater;
		
		public PayListAdapter(Context context, int layoutResourceId, List<FeePaymentItem> items) {
			super(context, layoutResourceId, items);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = items;
			// The inflater comes from the enclosing activity's getSystemService, since this inner
			// class is not itself a Context.
			this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AtomPaymentHolder atomPaymentHolder = new AtomPaymentHolder();
			
			LayoutInflater inflater = mInflater;
			View row = inflater.inflate(layoutResourceId, null);
			
			atomPaymentHolder.atomPayment = items.get(position);
			
			atomPaymentHolder.tv_feeHead = (TextView)row.findViewById(R.id.tv_feeHead);
			atomPaymentHolder.tv_amountPaid = (EditText)row.findViewById(R.id.tv_amountPaid);
			atomPaymentHolder.tv_paymentDate = (TextView)row.findViewById(R.id.tv_paymentDate);
			
			atomPaymentHolder.tv_amountPaid.setTag(position);
			
			row.setTag(atomPaymentHolder);
			
			final int pos = (Integer) atomPaymentHolder.tv_amountPaid.getTag();
			atomPaymentHolder.tv_amountPaid.setId(pos);
			
			atomPaymentHolder.atomPayment = items.get(pos);
			
			final AtomPaymentHolder holder = atomPaymentHolder;
			
			if (holder.atomPayment.getFeeHead().contains(":")) {
				data = holder.atomPayment
						.getFeeHead().split(":");
			}
			
			if (data != null && data.length == 2) {
				
				if (data[1].contains(".")) {
					dat = data[1].split("\\.");
					if (dat != null && dat.length == 2)
						nInputLength = dat[0].length();
				}else{
					nInputLength = data[1].length();
				}
				
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(nInputLength);
				holder.tv_amountPaid.setFilters(filterArray);
			}
			
			holder.tv_amountPaid.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					double nFees = 0;

					try {
						if (!s.toString().equalsIgnoreCase("")) {
							nFees = Double.parseDouble(s.toString());
						}
	
						
						// The item is looked up by the field's id, which getView set to the row
						// position.
						holder.atomPayment = items.get(holder.tv_amountPaid.getId());
						
						if (holder.atomPayment.getFeeHead()
								.contains(":")) {
							data = holder.atomPayment.getFeeHead().split(":");
						}
	
						if (data != null && data.length == 2) {
							dAmount = Double.parseDouble(data[1]);
						}
	
						
									if (isInRange(0,
											dAmount,
											nFees)) {
	
										GetTotalAmount();
										tv_amountNO.setText(String.valueOf(nTotalAmount));
										
										// An emptied field passes the range check as 0, but
										// parsing the empty text throws; the catch logs it and the
										// previous amount stays on the item.
										holder.atomPayment.setPaidAmount(Double.parseDouble(s.toString()));
	
									} else {
	
										s = s.subSequence(0, s.length() - 1);
										holder.tv_amountPaid.setText(s);
										int nPos = s.length();
										holder.tv_amountPaid.setSelection(nPos);
										m_alert.ShowToast("Paying Amount is greater than Due Amount");

									}
								
	
	
					} catch (NumberFormatException nfe) {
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
						
			setupItem(holder);
			
			return row;
		}
		
		private void setupItem(AtomPaymentHolder holder){
			
			holder.tv_feeHead.setTypeface(m_TypeFace);
			holder.tv_amountPaid.setTypeface(m_TypeFace);
			holder.tv_paymentDate.setTypeface(m_TypeFace);
			
			holder.tv_feeHead.setText(holder.atomPayment.getFeeHead());
		
			if((String.valueOf(holder.atomPayment.getPaidAmount())).equalsIgnoreCase("0") || 
					(String.valueOf(holder.atomPayment.getPaidAmount())).equalsIgnoreCase("0.0")){
				holder.tv_amountPaid.setHint(String.valueOf(holder.atomPayment.getPaidAmount()));
			}else{
				holder.tv_amountPaid.setText(String.valueOf(holder.atomPayment.getPaidAmount()));
			}
			
			holder.tv_paymentDate.setText(holder.atomPayment.getFeeFor());
			
			// Recomputes the total each time a row is rendered, from the amount fields in
			// ll_PayList.
			GetTotalAmount();
			
		}
		
		private boolean isInRange(double a1, double a2, double value) {

			if (a2 > a1) {

				if (value >= a1 && value <= a2)
					return true;

				return false;
			}

			if (value >= a2 && value <= a1)
				return true;

			return false;
		}

		public class AtomPaymentHolder {
			
			FeePaymentItem atomPayment;
			TextView tv_feeHead;
			EditText tv_amountPaid;
			TextView tv_paymentDate;
			
		}
		
	}


	/**
	 * Lists the final payment history, reusing recycled rows through ViewHolder; getItem returns
	 * the position itself rather than the stored string.
	 */
	public class PaymentAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_lstFinalPaymentHistory.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.fee10_customlist, null, true);
				holder.tv_feeHead = (TextView)convertView.findViewById(R.id.tv_feeHead);
				holder.tv_amountPaid = (TextView)convertView.findViewById(R.id.tv_amountPaid);
				holder.tv_paymentDate = (TextView)convertView.findViewById(R.id.tv_paymentDate);
				holder.tv_feeHead.setTypeface(m_TypeFace);
				holder.tv_amountPaid.setTypeface(m_TypeFace);
				holder.tv_paymentDate.setTypeface(m_TypeFace);
				
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			
			String str = m_lstFinalPaymentHistory.get(position);
			String[] separated = str.split(":");
			
			// Entries are "FeeHeadName:AmtPaid:PaymentDate:TotalAmountDue"; only those splitting
			// into exactly four parts are shown, and the due part is not displayed. A recycled row
			// with any other count keeps its old text.
			if(separated.length == 4){
				
				holder.tv_feeHead.setText(separated[0]);
				holder.tv_amountPaid.setText(separated[1]);
				holder.tv_paymentDate.setText(separated[2]);
			}
			
			
			return convertView;
		}

		private class ViewHolder
		{
			TextView tv_feeHead, tv_paymentDate;
			TextView tv_amountPaid;
		}
	}


	/**
	 * Replaces raw XML, HTML or network error text with a generic message; "Unable to resolve
	 * host" contains "resolve" and becomes "Server Problem! try later".
	 */
	public void showAlert(String strTitle,  String strMessage) {
		
		if(strMessage.contains("<?xml") || strMessage.contains("<?xml version")){
			strMessage = "Server Problem! try later";
		}
		
		if(strMessage.contains("resolve") || strMessage.contains("host") || strMessage.contains("timed out") || strMessage.contains("timedout") ){
			strMessage = "Server Problem! try later";
		}
		
		if(strMessage.contains("<!DOCTYPE html")){
			strMessage = "Server Problem! try later";
		}
		
		final Dialog dialog = new Dialog(FeeModule.this,R.style.LightThemeSelector);
		
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.custom_alert, null,
				false);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialoglayout);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView textOne = (TextView) dialog.findViewById(R.id.textView3);

		textOne.setText(strTitle);
		textOne.setVisibility(View.GONE);
		textOne.setTypeface(m_TypeFace);

		TextView textTwo = (TextView) dialog.findViewById(R.id.textView1);
		textTwo.setText(strMessage);
		textTwo.setTypeface(m_TypeFace);

		TextView textThree = (TextView) dialog.findViewById(R.id.textView2);
		textThree.setText(getResources().getString(R.string.common_ok).toUpperCase());
		textThree.setTypeface(m_TypeFace);

		textThree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				// OK starts a new instance of this screen and finishes the current one, discarding
				// every selection and loaded list.
				Intent intent = new Intent(FeeModule.this, FeeModule.class);
				FeeModule.this.startActivity(intent);
				FeeModule.this.finish();
				FeeModule.this.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		dialog.show();
		
	}
	
}
