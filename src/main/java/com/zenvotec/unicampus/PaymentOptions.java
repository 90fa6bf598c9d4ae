/*
 * Runs the fee payment screen. It takes the amount, fine, fee heads and gateway type from the
 * launching intent, registers a pending payment with the payment service, and then hands the user
 * to a gateway SDK. The first server call (case 5) returns merchant, order and token fields that
 * are kept in instance fields, and the pay button reads them later, so the button has the server's
 * data only after that reply is processed. Gateway results come from the Paytm callback or from
 * the Easebuzz activity result with request code 100, and are posted back as case 6. That reply is
 * shown in a modal dialog whose OK button closes the screen with result code 10, while HDFC1PAY
 * skips the server and forwards the same extras to Onepay.
 */
package com.zenvotec.unicampus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both server replies arrive through ITaskCompleteListener, and onTaskComplete is the single place
 * where they are handled.
 */
public class PaymentOptions extends Activity implements ITaskCompleteListener
{
	AlertClass m_alert;
	/**
	 * Holds the most recent request task. Every setupTask call replaces it, and onTaskComplete
	 * reads its case code instead of the finished task's.
	 */
	KYCTask m_task;
	AppSettings m_appSettings;

	Spinner PaymentOption,cardType;
	TextView et_payable_amt;
	/**
	 * Values from the launching intent. ntotalAmount is shown on screen and sent as Amount, and
	 * m_total_fineamount goes with every response post as fineamount.
	 */
	String ntotalAmount="",m_total_fineamount="0.0",strfeeHeader="",Feeheadidueidpayingamount="",strPayment="";
	TextView tv_feeheader;
	Button payMerchantDC;
	/**
	 * Set when option position 3 or 4 is chosen and cleared on every other selection.
	 */
	boolean is_cardtype=false;
	AsyncTaskManager mAsyncTaskManager=null;
	Typeface m_TypeFace;
	/**
	 * Filled from the case-5 reply (the Table, Table1 and req arrays) and, for TXN_STATUS and
	 * RESPMSG, from the Paytm callbacks. They start empty, so a request built before that reply
	 * carries empty strings.
	 */
	String PartnerMerchantID="",MerchantID="",LoginID="",Password="",PaymentGatewayType="",PRODID="",CLIENTCODE="",
			CUSTACC="",BankID="",BankDetails="",Acc_Number="",CreatedBy="",m_strURL,paytmChecksum="",channelId="",website="",
			industryTypeId="",mercunqref="",callbackurl="",reqHashKey="", respHashKey="",PaymentId="",generatedReceiptNo="",pgTransactionID="",
	pgrequestid="", PaymentTransactionID= "",TXN_STATUS="",RESPMSG="";
	/**
	 * Comes from Table1 txnAmount. It is the amount Paytm is asked to charge and the amount the
	 * result dialog shows, and it stays "0" if the reply has no txnAmount.
	 */
	String TXN_AMOUNT="0";



	/**
	 * access_token and pgtype come from Table1, while pgmid and pgTypes come from the intent.
	 * pgTypes picks the setup request in onCreate, and pgtype picks the gateway when the button is
	 * clicked.
	 */
	String access_token="",pgtype="",pgmid="",pgTypes="";
	/**
	 * Base of every service endpoint. Each request appends its own method path to it.
	 */
	String pgURL="https://pay.example/";
	String pgProductionURL="https://pay.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, so this call has to stay above
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paymentoptions);


		// The manager reports finished tasks back to this activity's onTaskComplete.
		// handleRetainedTask receives whatever object the platform kept from a previous instance
		// of the activity.
		mAsyncTaskManager = new AsyncTaskManager(PaymentOptions.this, PaymentOptions.this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_alert=new AlertClass(this);
		m_appSettings=new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		// Extras are read without defaults. fee_header and pgTypes are dereferenced further down,
		// so the caller must supply both or onCreate throws.
		ntotalAmount=getIntent().getStringExtra("amount");
		m_total_fineamount=getIntent().getStringExtra("Fine_amount");
		strfeeHeader=getIntent().getStringExtra("fee_header");
		Feeheadidueidpayingamount=getIntent().getStringExtra("Feeheadidueidpayingamount");

		pgmid=getIntent().getStringExtra("pgmID");
		pgTypes=getIntent().getStringExtra("pgTypes");

		Log.d("pgTypes",pgTypes+pgmid);


		et_payable_amt=(TextView)findViewById(R.id.et_nb_amt);
		et_payable_amt.setText(ntotalAmount);

		tv_feeheader=(TextView)findViewById(R.id.tv_feeheader);
		// Fee heads arrive joined by dashes. For example, Tuition-Transport is displayed as
		// Tuition, Transport.
		strfeeHeader=strfeeHeader.replace("-", ", ");
		tv_feeheader.setText(strfeeHeader);
		// A marquee scrolls only when the view is selected and single-line, which is why the next
		// two calls are needed.
		tv_feeheader.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv_feeheader.setSelected(true);
		tv_feeheader.setSingleLine(true);


		cardType = (Spinner) findViewById(R.id.sp_cardType);

		// The card-type listener does nothing. The spinner matters only through its visibility and
		// selection.
		cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> a, View v, int position, long id)
			{
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		PaymentOption = (Spinner) findViewById(R.id.sp_payment_option);
		// The option spinner starts hidden, but its listener still controls the card-type spinner.
		PaymentOption.setVisibility(View.GONE);
		PaymentOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> a, View v, int position,long id) {

				// Every selection first resets the card-type state, so the card-type spinner stays
				// visible only for positions 3 and 4.
				cardType.setVisibility(View.GONE);
				cardType.setSelection(0);
				is_cardtype=false;
				if(position==1)
				{
					// nothing to do for this option
				}
				else if(position==2)
				{
					// Position 2 is refused. After the toast, the selection goes back to 0, which
					// reaches no branch and only repeats the reset above.
					Toast.makeText(PaymentOptions.this, "IMPS payment under processing...", Toast.LENGTH_SHORT).show();
					PaymentOption.setSelection(0);
				}
				else if(position==3 || position==4)
				{
					cardType.setVisibility(View.VISIBLE);
					is_cardtype=true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> v) {
			}
		});

		payMerchantDC = (Button) findViewById(R.id.btn_payMerchantDC);
		payMerchantDC.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// HDFC1PAY is checked against the intent's pgTypes, but Easebuzz is checked
				// against pgtype from the case-5 reply. While pgtype is not EASEBUZZ, including
				// when it is still empty, the click goes to Paytm.
				if(pgTypes.equalsIgnoreCase("HDFC1PAY"))
				{
					// Forwards the payment to Onepay with the same extras, except that fee_header
					// is replaced by a fixed label. This activity stays on the back stack.
					Intent i = new Intent(PaymentOptions.this, Onepay.class);
					i.putExtra("amount", ntotalAmount);
					Log.d("PGO_TotalAmount_2",ntotalAmount);
					i.putExtra("Fine_amount",m_total_fineamount);
					i.putExtra("fee_header","Total paying Amount");
					i.putExtra("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
					i.putExtra("pgmID",pgmid);
					i.putExtra("pgTypes",pgTypes);
					startActivity(i);
				}
				else
				if(pgtype.equalsIgnoreCase("EASEBUZZ"))
				{
					easebuzz_integration();
				}
				else
				{
					Paytm_integration();

				}
			}
		});

		ImageView tb_btn_refresh=(ImageView)findViewById(R.id.tabBar).findViewById(R.id.menu);
		tb_btn_refresh.setVisibility(View.GONE);




		// Chooses the setup request by the intent's gateway type. HDFC1PAY sends nothing here, and
		// any unknown value only shows an alert, leaving the button's later branch to decide.
		if(pgTypes.equalsIgnoreCase("EASEBUZZ"))
		{
			SaveGatewayFeePaymentDetailsByPGEaseBuzz();

		}
		else if(pgTypes.equalsIgnoreCase("PAYTM"))
		{
			SaveGatewayFeePaymentDetailsByPG();
		}
		else if(pgTypes.equalsIgnoreCase("HDFC1PAY"))
		{
			Log.d("pgTypes_1",pgTypes);

		}
		else
		{
			m_alert.showAlert("Alert","Merchant Details Not Available");
		}

	}




	/**
	 * Registers a pending Paytm payment by building the field map, signing it and sending it as
	 * case 5. The reply then fills the merchant and order fields through onTaskComplete.
	 */
	public void SaveGatewayFeePaymentDetailsByPG()
	{
		// The payment date is formatted as day, English short month and four-digit year, and is
		// taken from the device clock when the request is built.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String currentDateandTime = sdf.format(new Date());

		System.out.println("tracer"+"  :"+currentDateandTime);


		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("admissionno",m_appSettings.getAppSetting("AdmissionNo"));
		dict.put("DateOfPayment",currentDateandTime);
		dict.put("Amount",ntotalAmount );
		dict.put("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
		dict.put("PaidBy","Parent");
		dict.put("ModeOfPayment","Online Payment");
		dict.put("Remarks","Payment");
		dict.put("Status","pending");
		dict.put("AcademicYearID",m_appSettings.getAppSetting("AcademicYearID"));
		dict.put("PartnerID",m_appSettings.getAppSetting("PartnerID"));
		dict.put("AccNo","");
		dict.put("AdminUserId",m_appSettings.getAppSetting("USERNAME"));
		dict.put("bankcharges","");
		dict.put("Acpostingflag","True");
		dict.put("Haespostingflag","True");
		dict.put("Studentid",m_appSettings.getAppSetting("USERNAME"));
		dict.put("pgtype","Paytm");
		dict.put("mobile",m_appSettings.getAppSetting("MOBILE_NO"));
		dict.put("email",m_appSettings.getAppSetting("EmailId"));
		// This runs after the email put and before signing, so an empty stored email is replaced
		// by a fixed address and that replacement is what gets signed.
		if(m_appSettings.getAppSetting("EmailId").isEmpty()) { dict.put("email","abc@gmail.com"); }
		// signature: SHA-256 over all values joined with '|'
		Set<String> s = dict.keySet();
		String inputStr = "";
		Iterator it = s.iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			String value = dict.get(key);
			inputStr=inputStr+value+"|";
		}
		try {
			// The Base64 digest ends with a line break, which trim removes, and URL-encoding then
			// escapes the '+', '/' and '=' characters Base64 may contain. If either exception is
			// thrown, no signature key is added and the request is sent without one.
			dict.put("signature",URLEncoder.encode(SHA256(inputStr).trim(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// params[0] is the case code that onTaskComplete branches on (5 for setup, 6 for response
		// posts). params[1] is the endpoint, and params[2] is the map in HashMap.toString form,
		// {key=value, ...}.
		String[] taskParams=new String[3];
		taskParams[0]="5";
		taskParams[1]=pgURL+"CloudPGPayService.svc/SaveGatewayFeePaymentDetailsByPG/?";
		taskParams[2]=dict.toString();

		System.out.println("tracer"+"  :"+taskParams[2]);
		// Only the Paytm setup writes an audit entry. The Easebuzz setup below does not.
		AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), "", "Payment options", taskParams.toString());
		setupTask(taskParams);

	}


	/**
	 * Works like the Paytm setup but adds name and pgmid, omits pgtype, and posts to
	 * SaveGatewayFeePaymentDetailsbyGenericPGMID. The reply's Table1 supplies the Easebuzz access
	 * token and the pgtype that the pay button checks.
	 */
	public void SaveGatewayFeePaymentDetailsByPGEaseBuzz()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String currentDateandTime = sdf.format(new Date());

		System.out.println("tracer"+"  :"+currentDateandTime);


		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("name",m_appSettings.getAppSetting("Studentname"));

		dict.put("admissionno",m_appSettings.getAppSetting("AdmissionNo"));
		dict.put("DateOfPayment",currentDateandTime);
		dict.put("Amount",ntotalAmount );
		dict.put("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
		dict.put("PaidBy","Parent");
		dict.put("ModeOfPayment","Online Payment");
		dict.put("Remarks","Payment");
		dict.put("Status","pending");
		dict.put("AcademicYearID",m_appSettings.getAppSetting("AcademicYearID"));
		dict.put("PartnerID",m_appSettings.getAppSetting("PartnerID"));
		dict.put("AccNo","");
		dict.put("AdminUserId",m_appSettings.getAppSetting("USERNAME"));
		dict.put("bankcharges","");
		dict.put("Acpostingflag","True");
		dict.put("Haespostingflag","True");
		dict.put("Studentid",m_appSettings.getAppSetting("USERNAME"));

		dict.put("mobile",m_appSettings.getAppSetting("MOBILE_NO"));
		dict.put("email",m_appSettings.getAppSetting("EmailId"));
		dict.put("pgmid",pgmid);
		// As in the Paytm setup, the email substitution happens before the signing loop so that
		// the signed value and the sent value match.
		if(m_appSettings.getAppSetting("EmailId").isEmpty()) { dict.put("email","abc@gmail.com"); }
		// signature: SHA-256 over all values joined with '|'
		Set<String> s = dict.keySet();
		String inputStr = "";
		Iterator it = s.iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			String value = dict.get(key);
			inputStr=inputStr+value+"|";
		}
		try {
			dict.put("signature",URLEncoder.encode(SHA256(inputStr).trim(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String[] taskParams=new String[3];
		taskParams[0]="5";
		taskParams[1]=pgURL+"CloudPGPayService.svc/SaveGatewayFeePaymentDetailsbyGenericPGMID/?";
		taskParams[2]=dict.toString();

		System.out.println("tracer123"+"  :"+taskParams[2]);
		setupTask(taskParams);

	}


	/**
	 * Hashes the default-charset bytes of s with SHA-256. It returns the 32-byte digest as Base64:
	 * 44 characters ending in a single '=', followed by the trailing line break that
	 * Base64.DEFAULT adds.
	 */
	public static String SHA256(String s) throws NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(s.getBytes());
		String str=Base64.encodeToString(digest.digest(), Base64.DEFAULT);
		return str;
	}


	/**
	 * Calls resetTask on the manager before starting the new KYCTask. m_task is replaced first so
	 * that onTaskComplete reads the case of this latest request.
	 */
	public void setupTask(String[] params)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(PaymentOptions.this.getResources(), params);
		mAsyncTaskManager.setupTask(m_task);

	}

	/**
	 * Request code 1 only logs the returned extras and toasts the status. Request code 100 is the
	 * Easebuzz result and is the only path here that posts a response.
	 */
	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data)
	{
		super.onActivityResult(request_code, result_code, data);

		System.out.println("RESULTCODE--->" + result_code);
		System.out.println("REQUESTCODE--->" + request_code);
		System.out.println("RESULT_OK--->" + Activity.RESULT_OK);

		if (request_code == 1)
		{
			System.out.println("---------INSIDE-------");

			if (data != null)
			{
				Bundle bundle = data.getExtras();
				if (null != bundle)
				{
					Set<String> keys = bundle.keySet();
					for (String key : keys)
					{
						Object v = bundle.get(key);
						System.out.println("Key and values  :" + key + " ---  " + v.toString() + " ---  " + v.getClass().getName());
					}
				}

				String status = data.getStringExtra("status");

				String[] resArrKeys = data.getStringArrayExtra("responseKeyArray");
				System.out.println("Key and values  :" + data.getExtras().toString() );
				String[] resArrValues = data.getStringArrayExtra("responseValueArray");

				// The key and value arrays are paired only when both exist and have equal lengths.
				// The resulting JSON is logged and not used further.
				if (resArrKeys != null && resArrValues != null && resArrKeys.length == resArrValues.length)
				{
					JSONObject responseJson = new JSONObject();

					// pair up response keys and values
					for (int nIndex = 0; nIndex < resArrValues.length; nIndex++) {
						try {
							responseJson.put(resArrKeys[nIndex], resArrValues[nIndex]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					System.out.println("Key and values  :"+responseJson);

				}

				Map<String, String> responseData = (Map<String, String>) data.getSerializableExtra("Data");
				// The toast shows the status extra exactly as returned.
				String rpMessage = status;

				Toast toast = Toast.makeText(this, rpMessage, Toast.LENGTH_LONG);

				toast.show();

				System.out.println("RECEIVED BACK--->" + rpMessage);

			}
		}
		else if(request_code == 100){
			if (data != null) {
				String result = data.getStringExtra("result");
				String payment_response = data.getStringExtra("payment_response");

				try {

					// Only payment_response is posted. If result or payment_response is null,
					// toString throws, the catch swallows the exception, and no case-6 request is
					// sent.
					Log.d("Payment_Response_1",result.toString());
					Log.d("Payment_Response_2",payment_response.toString());
					saveGatewayResponseDetailsEasebuzz(payment_response);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Starts the Easebuzz checkout with the access token from Table1, which is empty until the
	 * case-5 reply is processed. The result arrives in onActivityResult as request code 100.
	 */
	private void easebuzz_integration()
	{
		Intent intent = new Intent(PaymentOptions.this, PWECouponsActivity.class);
		// REORDER_TO_FRONT brings an already running checkout activity to the front instead of
		// creating a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("access_key", access_token);
		intent.putExtra("pay_mode", "production");
		startActivityForResult(intent, 100);

	}

	/**
	 * Builds the Paytm order from fields filled by the case-5 reply and starts the SDK. Its
	 * callback posts any success, failure or cancellation bundle through
	 * SaveGatewayResponseDetailsPaytm, and any exception during setup is printed, in which case
	 * the payment does not start.
	 */
	private void Paytm_integration()
	{
		try {
			// 0 is the granted value. The permission request is asynchronous, and the payment
			// continues without waiting for the user's answer.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != 0) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, 101);
			}

			PaytmPGService pgService = PaytmPGService.getProductionService();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("MID", MerchantID);
			paramMap.put("ORDER_ID", PaymentTransactionID);
			paramMap.put("CUST_ID", m_appSettings.getAppSetting("USERNAME"));
			paramMap.put("MOBILE_NO",  m_appSettings.getAppSetting("MOBILE_NO"));
			paramMap.put("EMAIL",  m_appSettings.getAppSetting("EmailId"));
			if(m_appSettings.getAppSetting("EmailId").isEmpty()) { paramMap.put("EMAIL","abc@gmail.com"); }

			paramMap.put("CHANNEL_ID", channelId);
			paramMap.put("TXN_AMOUNT", ntotalAmount);
			// This second put replaces the first, so Paytm receives TXN_AMOUNT from the reply
			// (default "0") rather than the intent amount.
			paramMap.put("TXN_AMOUNT", TXN_AMOUNT+"");
			paramMap.put("WEBSITE", website);
			paramMap.put("INDUSTRY_TYPE_ID", industryTypeId);
			paramMap.put("MERC_UNQ_REF", mercunqref);
			paramMap.put("CALLBACK_URL", callbackurl);
			// Every order field except the customer contact data comes from Table1. Until the
			// case-5 reply is processed, these fields are still empty strings.
			paramMap.put("CHECKSUMHASH", paytmChecksum);


			System.out.append("Payload_paytm" + paramMap.toString());
			Log.d("Payload_paytm", paramMap.toString());
			PaytmOrder Order = new PaytmOrder(paramMap);
			pgService.initialize(Order, null);
			System.out.append("Checksum Matched");


				pgService.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {

					@Override
					public void someUIErrorOccurred(String s) {
						Toast.makeText(getApplicationContext(), "UI Error " + s, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onTransactionResponse(Bundle bundle) {

						// TXN_STATUS changes only when RESPMSG is present, but RESPMSG is read
						// whenever STATUS is. A bundle with STATUS and no RESPMSG therefore keeps
						// the previous TXN_STATUS and sets RESPMSG to null.
						if (bundle != null && bundle.containsKey("STATUS")) {
							if (bundle.containsKey("RESPMSG")) {
								TXN_STATUS = bundle.getString("STATUS");
							}
							RESPMSG = bundle.getString("RESPMSG");

							// Only TXN_SUCCESS and TXN_FAILURE bundles are posted back. Any other
							// STATUS only updates the two fields above.
							if (bundle.getString("STATUS").equalsIgnoreCase("TXN_SUCCESS")) {
								Toast.makeText(getApplicationContext(), "transaction Succuss", Toast.LENGTH_LONG).show();

								if (bundle != null) {
									Iterator<String> iterator = bundle.keySet().iterator();

									try {

										// Bundle.getString returns null for non-string entries,
										// and JSONObject.put with null drops the key, so only
										// string values reach the server.
										JSONObject json = new JSONObject();

										while (iterator.hasNext()) {

											String key = iterator.next();
											json.put(key, bundle.getString(key));

										}
										SaveGatewayResponseDetailsPaytm(json.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							} else if (bundle.getString("STATUS").equalsIgnoreCase("TXN_FAILURE")) {
								Toast.makeText(getApplicationContext(), "transaction failure", Toast.LENGTH_LONG).show();


								if (bundle != null) {
									Iterator<String> iterator = bundle.keySet().iterator();

									try {

										JSONObject json = new JSONObject();

										while (iterator.hasNext()) {

											String key = iterator.next();
											json.put(key, bundle.getString(key));

										}
										SaveGatewayResponseDetailsPaytm(json.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}
						}
				    }

					// These callbacks only show a toast. Nothing is posted and TXN_STATUS is left
					// unchanged, so no case-6 dialog appears and the screen stays open.
					@Override
					public void networkNotAvailable() {
						Toast.makeText(getApplicationContext(), "Network connection error: Check your internet connectivity", Toast.LENGTH_LONG).show();
					}

					@Override
					public void clientAuthenticationFailed(String s) {
						Toast.makeText(getApplicationContext(), "Authentication failed: Server error" + s.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onErrorLoadingWebPage(int i, String s, String s1) {
						Toast.makeText(getApplicationContext(), "Unable to load webpage " + s.toString(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onBackPressedCancelTransaction() {
						Toast.makeText(getApplicationContext(), "Transaction cancelled", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onTransactionCancel(String s, Bundle bundle) {
						// Marks the attempt as failed, so the case-6 dialog shows RESPMSG, or
						// "Transaction failure" when RESPMSG is empty.
						TXN_STATUS = "TXN_FAILURE";
						Toast.makeText(getApplicationContext(), "Transaction Cancelled " + s, Toast.LENGTH_LONG).show();

						if (bundle != null) {
							Iterator<String> iterator = bundle.keySet().iterator();

							try {

								JSONObject json = new JSONObject();

								while (iterator.hasNext()) {

									String key = iterator.next();
									json.put(key, bundle.getString(key));

								}
								SaveGatewayResponseDetailsPaytm(json.toString());

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the Paytm result as case 6, together with the ids and receipt number from Table1.
	 * Unlike the Easebuzz post, no signature is added.
	 */
	private void SaveGatewayResponseDetailsPaytm(String Response)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String currentDateandTime = "";
		// The response JSON is URL-encoded before it goes into the map. If encoding fails, the raw
		// JSON is sent instead.
		try {Response = URLEncoder.encode(Response, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		currentDateandTime= sdf.format(new Date());



		System.out.println("tracer"+"  :"+currentDateandTime);


		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("Response",Response);
		dict.put("Pgrequestid",pgrequestid);
		dict.put("Pgtransactionid",pgTransactionID);
		dict.put("Paymentid",PaymentId);
		dict.put("AcademicYearID",m_appSettings.getAppSetting("AcademicYearID"));
		dict.put("PartnerID",m_appSettings.getAppSetting("PartnerID"));
		dict.put("AdminUserID",m_appSettings.getAppSetting("USERNAME"));
		dict.put("admissionno",m_appSettings.getAppSetting("AdmissionNo"));
		dict.put("DateOfPayment",currentDateandTime);
		dict.put("generatedReceiptNo",generatedReceiptNo);
		dict.put("Remarks","Payment");
		dict.put("fineamount",m_total_fineamount);

		String[] taskParams=new String[3];
		taskParams[0]="6";
		taskParams[1]=pgURL+"/CloudPGPayService.svc/SaveGatewayResponseDetailsPaytm/?";
		taskParams[2]=dict.toString();

		System.out.println("tracer"+"  :"+taskParams[2]);
		setupTask(taskParams);

	}

	/**
	 * Posts the Easebuzz payment_response as case 6 and adds pgmid and pgtype. The signature
	 * covers the already URL-encoded response along with the other values.
	 */
	private void saveGatewayResponseDetailsEasebuzz(String Response)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		String currentDateandTime = "";
		try {Response = URLEncoder.encode(Response, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		currentDateandTime= sdf.format(new Date());



		System.out.println("tracer"+"  :"+currentDateandTime);


		HashMap<String, String> dict = new HashMap<String, String>();

		dict.put("Response",Response);
		dict.put("Pgrequestid",pgrequestid);
		dict.put("Pgtransactionid",pgTransactionID);
		dict.put("Paymentid",PaymentId);
		dict.put("AcademicYearID",m_appSettings.getAppSetting("AcademicYearID"));
		dict.put("PartnerID",m_appSettings.getAppSetting("PartnerID"));
		dict.put("AdminUserID",m_appSettings.getAppSetting("USERNAME"));
		dict.put("Remarks","Payment");
		dict.put("DateOfPayment",currentDateandTime);
		dict.put("admissionno",m_appSettings.getAppSetting("AdmissionNo"));
		dict.put("generatedReceiptNo",generatedReceiptNo);
		dict.put("fineamount",m_total_fineamount);

		dict.put("pgmid",pgmid);
		dict.put("pgtype",pgtype);

		// signature: SHA-256 over all values joined with '|'
		Set<String> s = dict.keySet();
		String inputStr = "";
		Iterator it = s.iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			String value = dict.get(key);
			inputStr=inputStr+value+"|";
		}
		try {
			dict.put("signature",URLEncoder.encode(SHA256(inputStr).trim(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


		String[] taskParams=new String[3];
		taskParams[0]="6";
		// Case 6, like the Paytm post, so onTaskComplete handles both gateways' results with the
		// same dialog.
		taskParams[1]=pgURL+"CloudPGPayService.svc/SaveGatewayResponseDetailsGeneric/?";
		taskParams[2]=dict.toString();

		System.out.println("tracer_EaseBuzz_success_Push"+"  :"+taskParams[2]);
		setupTask(taskParams);

	}


	/**
	 * Returns result code 10 to the caller. setResult has to come before finish for the code to be
	 * delivered, and the slide animation replaces the default exit transition.
	 */
	private void CallingIntent()
	{
		Intent returnIntent = new Intent();
		setResult(10, returnIntent);
		this.finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * Handles both request kinds: case 5 stores merchant and order fields for the pay button, and
	 * case 6 shows the outcome dialog. A cancelled task shows a toast, and an empty reply or any
	 * exception shows Server Problem.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{

		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// The case is read from m_task, the most recently created task, not from the task
				// argument.
				int b_nCase = this.m_task.m_nCase;

				String Response=task.get().toString();

				Response = m_appSettings.convertStandardJSONString(Response);

				if (Response == null || Response.isEmpty())
				{
					m_alert.showAlert("Alert","Server Problem");
				}
				else
				{
					if (m_appSettings.isJSONValid(Response))
					{
						JSONObject jsonObjRes = new JSONObject(Response);

						if (b_nCase==5)
						{
							if (jsonObjRes.has("Table"))
							{
								// Rows are read in order, and each present key overwrites its
								// field, so the last row's values win.
								JSONArray jarray = jsonObjRes.getJSONArray("Table");
								for (int i=0; i < jarray.length(); i++)
								{
									JSONObject jsonObj = jarray.getJSONObject(i);


									if (jsonObj.has("PartnerMerchantID"))
									{
										PartnerMerchantID=jsonObj.getString("PartnerMerchantID");
									}
									if (jsonObj.has("MerchantID"))
									{
										MerchantID=jsonObj.getString("MerchantID");
									}
									if (jsonObj.has("LoginID"))
									{
										LoginID=jsonObj.getString("LoginID");
									}
									if (jsonObj.has("Password"))
									{
										Password=jsonObj.getString("Password");
									}
									if (jsonObj.has("PaymentGatewayType"))
									{
										PaymentGatewayType=jsonObj.getString("PaymentGatewayType");
									}
									if (jsonObj.has("PRODID"))
									{
										PRODID=jsonObj.getString("PRODID");
									}
									if (jsonObj.has("CLIENTCODE"))
									{
										CLIENTCODE=jsonObj.getString("CLIENTCODE");
									}
									if (jsonObj.has("CUSTACC"))
									{
										CUSTACC=jsonObj.getString("CUSTACC");
									}
									if (jsonObj.has("BankID"))
									{
										BankID=jsonObj.getString("BankID");
									}
									if (jsonObj.has("BankDetails"))
									{
										BankDetails=jsonObj.getString("BankDetails");
									}
									if (jsonObj.has("Acc_Number"))
									{
										Acc_Number=jsonObj.getString("Acc_Number");
									}
									if (jsonObj.has("CreatedBy"))
									{
										CreatedBy=jsonObj.getString("CreatedBy");
									}
								}
							}



							// Table1 is read after Table, so a MerchantID found here replaces the
							// one taken from Table.
							if (jsonObjRes.has("Table1"))
							{
								JSONArray jarray = jsonObjRes.getJSONArray("Table1");
								for (int i=0; i < jarray.length(); i++)
								{
									JSONObject jsonObj = jarray.getJSONObject(i);


									if (jsonObj.has("PaymentId"))
									{
										PaymentId=jsonObj.getString("PaymentId");
									}
									if (jsonObj.has("generatedReceiptNo"))
									{
										generatedReceiptNo=jsonObj.getString("generatedReceiptNo");
									}
									if (jsonObj.has("pgTransactionID"))
									{
										pgTransactionID=jsonObj.getString("pgTransactionID");
									}
									if (jsonObj.has("pgrequestid"))
									{
										pgrequestid=jsonObj.getString("pgrequestid");
									}
									if (jsonObj.has("PaymentTransactionID"))
									{
										PaymentTransactionID=jsonObj.getString("PaymentTransactionID");
									}
									if (jsonObj.has("MerchantID"))
									{
										MerchantID=jsonObj.getString("MerchantID");
									}
									if (jsonObj.has("paytmChecksum"))
									{
										paytmChecksum=jsonObj.getString("paytmChecksum");
									}
									if (jsonObj.has("channelId"))
									{
										channelId=jsonObj.getString("channelId");
									}
									if (jsonObj.has("website"))
									{
										website=jsonObj.getString("website");
									}
									if (jsonObj.has("industryTypeId"))
									{
										industryTypeId=jsonObj.getString("industryTypeId");
									}
									if (jsonObj.has("mercunqref"))
									{
										mercunqref=jsonObj.getString("mercunqref");
									}
									if (jsonObj.has("txnAmount"))
									{
										TXN_AMOUNT=jsonObj.getString("txnAmount");
									}
									if (jsonObj.has("callbackurl"))
									{
										callbackurl=jsonObj.getString("callbackurl");
									}

									if (jsonObj.has("txtToken")) {
										// The Easebuzz token sits in the data field of a nested
										// object. If txtToken is not an object, getJSONObject
										// throws, the outer catch shows Server Problem, and the
										// remaining fields are skipped.
										access_token = jsonObj.getJSONObject("txtToken").getString("data");
									}


									if (jsonObj.has("pgtype"))
									{
										pgtype=jsonObj.getString("pgtype");
									}
								}


								// An id that parses to zero or less, such as "0", opens the error
								// dialog, whose OK closes the screen. A non-numeric id is only
								// logged and the screen stays open.
								if(!PaymentTransactionID.isEmpty())
								{
									try {
										if(Integer.parseInt(PaymentTransactionID)<=0)
										{
											show_success_dialog("Internal Error Please try after some time");
										}
									} catch(NumberFormatException e) {
										e.printStackTrace();
									}
								}


							}



							if (jsonObjRes.has("req"))
							{
								// Only the first req row is used.
								JSONArray jarray = jsonObjRes.getJSONArray("req");

								if(jarray.length()>0)
								{
									JSONObject jsonObj = jarray.getJSONObject(0);

									if (jsonObj.has("reqHashKey"))
									{
										reqHashKey=jsonObj.getString("reqHashKey");
									}
									if (jsonObj.has("respHashKey"))
									{
										respHashKey=jsonObj.getString("respHashKey");
									}

								}


							}

						}

						else
						if (b_nCase==6)
						{
							// optString returns an empty string for missing keys, so an absent
							// field appears blank in the dialog.
							String ErrorCode = jsonObjRes.optString("ErrorCode");
							String ErrorDescription = jsonObjRes.optString("ErrorDescription");
							String Referencenumber = jsonObjRes.optString("Referencenumber");
							String msg = "";

							// TXN_STATUS is set only by the Paytm callbacks, so an Easebuzz post
							// takes the ErrorDescription branch unless an earlier Paytm attempt on
							// this screen left TXN_FAILURE behind.
							if(TXN_STATUS.equalsIgnoreCase("TXN_FAILURE"))
							{
								msg = RESPMSG.isEmpty() ? "Transaction failure":RESPMSG;

							}
							else
							{
								msg=ErrorDescription;
							}

							// With Referencenumber R1 and TXN_AMOUNT 250, the text reads
							// "Referencenumber :R1", then "Amount :250", a blank line, and the
							// message.
							show_success_dialog("Referencenumber :"+Referencenumber+"\nAmount :"+TXN_AMOUNT+"\n\n"+msg);
						}


					}
					else
					{
						// A non-JSON case-6 reply is shown unchanged in the closing dialog. For
						// case 5 it is only an alert, and the screen stays open.
						if (b_nCase == 6)
						{
							show_success_dialog(Response);
						}
						else
						{
							m_alert.showAlert("Alert",Response);
						}
					}
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
				m_alert.showAlert("Alert","Server Problem");
			}

		}
	}

	/**
	 * Shows a modal dialog that neither back nor an outside touch can dismiss. The only way out is
	 * OK, which also finishes the activity with result 10.
	 */
	private void show_success_dialog(String message)
	{
		final Dialog dialog=new Dialog(this,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Every double quote is removed from the message before it is displayed.
		message=message.replace("\"", "");

		LayoutInflater inflater1 = (LayoutInflater)this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		final View view1 = inflater1.inflate(R.layout.custom_alert,null,false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));

		TextView dialogTitle=(TextView)dialog.findViewById(R.id.textView3);
		dialogTitle.setText("Alert");
		// The title is given text and a font but is hidden, so only the message and the OK button
		// are shown.
		dialogTitle.setVisibility(View.GONE);
		dialogTitle.setTypeface(m_TypeFace);

		TextView dialogMsg=(TextView)dialog.findViewById(R.id.textView1);
		dialogMsg.setText(message);
		dialogMsg.setTypeface(m_TypeFace);

		TextView yesbtn=(TextView)dialog.findViewById(R.id.textView2);
		yesbtn.setText(getResources().getString(R.string.common_ok).toUpperCase());

		yesbtn.setTypeface(m_TypeFace);

		yesbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

				CallingIntent();
			}
		});

		dialog.show();
	}


}
