/*
 * Runs one online fee payment inside a WebView. onCreate reads the amount, fee details, gateway id
 * and gateway type from the launching Intent. SaveGatewayFeePaymentDetailsbyGenericPGMID then
 * records a pending payment with the server through the shared task manager. When that task
 * completes, onTaskComplete copies the transaction id, merchant id, merchant key, callback URL and
 * prepared request data from the reply's Table1 rows into fields, and authorization posts the
 * merchant id and that data to the gateway page. A WebView client checks each finished page URL
 * for a status marker and shows a dialog whose OK button returns to FeeDetails.
 */
package com.zenvotec.unicampus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the completion listener for its own tasks, so the server reply arrives in
 * onTaskComplete on this same instance.
 */
public class Onepay extends Activity implements ITaskCompleteListener {

    WebView myWebView;
    AppSettings m_appSettings;
    /**
     * Merchant key from the server reply. It goes into the authorization JSON as apiKey but is
     * removed from the copy that gets logged.
     */
    String encryptionKey;
    /**
     * First 16 characters of the merchant key, 16 bytes being an AES-128 key length. substring
     * throws for a shorter key, and onTaskComplete turns that into a "Server Problem" alert.
     */
    String encryptionKey_subkey;
    AlertClass m_alert;
    KYCTask m_task;
    /**
     * Amount string from the Intent. The save request sends it unchanged, and the authorization
     * JSON sends it with a trailing "0".
     */
    String ntotalAmount = "";
    String m_total_fineamount = "0.0";
    String strfeeHeader = "";
    String Feeheadidueidpayingamount = "";
    /**
     * Stays empty until a Table1 row arrives, and authorization will not post while it is still
     * empty.
     */
    String uniqueTransactionId = "";//txnId
    String merchantID = "";//MERCHANT ID
    String callbackurl = "";/////returnurl
    String pgmid = "";
    String pgTypes = "";

    /**
     * Created in onCreate; setupTask resets it before each new task.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * Base address for the save-payment service URL built in
     * SaveGatewayFeePaymentDetailsbyGenericPGMID.
     */
    String pgURL = "https://pay.campus.example/";
    String pgProductionURL = "https://pay.campus.example/";
    /**
     * Prepared request data taken from the reply row and posted as reqData without change.
     */
    String encData = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onepay);

        myWebView = (WebView) findViewById(R.id.webview_onepay);
        m_appSettings = new AppSettings(this);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Hands the manager whatever getLastNonConfigurationInstance returns: the object kept from
        // before a configuration change, or null on a first launch.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_alert = new AlertClass(this);
        ntotalAmount = getIntent().getStringExtra("amount");
        Log.d("PGO_TotalAmount_2", ntotalAmount);
        m_total_fineamount = getIntent().getStringExtra("Fine_amount");
        strfeeHeader = getIntent().getStringExtra("fee_header");
        Feeheadidueidpayingamount = getIntent().getStringExtra("Feeheadidueidpayingamount");
        pgmid = getIntent().getStringExtra("pgmID");
        pgTypes = getIntent().getStringExtra("pgTypes");
        Log.d("pgTypes", pgTypes+pgmid+"*****"+ntotalAmount);
        // The payment flow starts at once, and nothing more happens until the save task completes
        // and calls onTaskComplete.
        SaveGatewayFeePaymentDetailsbyGenericPGMID();

    }


    /**
     * Builds the pending-payment record from stored settings and Intent values, signs it, and
     * starts task case 5 to post it to the save service.
     */
    public void SaveGatewayFeePaymentDetailsbyGenericPGMID() {

        // Payment date as a two-digit day, an English short month name and a four-digit year,
        // whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        Date dateobj = new Date();
        String DateOfPayment = formatter.format(dateobj);
        System.out.println("  :" + DateOfPayment);
        HashMap<String, String> OnepayParams = new HashMap<String, String>();
        OnepayParams.put("name", m_appSettings.getAppSetting("Studentname"));
        OnepayParams.put("admissionno", m_appSettings.getAppSetting("AdmissionNo"));
        OnepayParams.put("DateOfPayment", DateOfPayment);
        OnepayParams.put("Amount", ntotalAmount);
        OnepayParams.put("Feeheadidueidpayingamount",Feeheadidueidpayingamount);
        OnepayParams.put("PaidBy", "Parent");
        OnepayParams.put("ModeOfPayment", "Online Payment");
        OnepayParams.put("Remarks", "Payment");
        OnepayParams.put("Status", "pending");
        OnepayParams.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
        OnepayParams.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
        OnepayParams.put("AccNo", "");
        OnepayParams.put("AdminUserId", m_appSettings.getAppSetting("USERNAME"));
        OnepayParams.put("bankcharges", "");
        OnepayParams.put("Acpostingflag", "True");
        OnepayParams.put("Haespostingflag", "True");
        OnepayParams.put("Studentid", m_appSettings.getAppSetting("USERNAME"));
        OnepayParams.put("mobile", m_appSettings.getAppSetting("MOBILE_NO"));
        OnepayParams.put("email", m_appSettings.getAppSetting("EmailId"));
        OnepayParams.put("pgmid", pgmid);

        // Replaces an empty stored email or mobile number with fixed placeholders, so those fields
        // are not sent blank.
        if(m_appSettings.getAppSetting("EmailId").isEmpty()){
            OnepayParams.put("email", "abc@gmail.com");
        }
        if(m_appSettings.getAppSetting("MOBILE_NO").isEmpty()){
            OnepayParams.put("mobile", "9999999999");
        }


        String signatureString="";

        // Joins every value, each followed by "|", in the HashMap's iteration order, which need
        // not match the order of the put calls; the values "a" and "b" give "a|b|". The signature
        // entry is added only after this loop, so it is not part of what gets hashed.
        for (String key : OnepayParams.keySet()) {
            String signature=OnepayParams.get(key)+"|";
            signatureString+=signature;
        }

        try {
            // SHA256 returns Base64 that ends in a newline, which trim removes. URL-encoding then
            // turns any "+", "/" and "=" in the Base64 into %2B, %2F and %3D.
            String signatureParam = URLEncoder.encode(SHA256(signatureString).trim(), "UTF-8");
            OnepayParams.put("signature", signatureParam);
        } catch (UnsupportedEncodingException e) {
            // If hashing or encoding fails, the record is still sent, just without a signature
            // entry.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String postURLOutlet=pgURL+"CloudPGPayService.svc/SaveGatewayFeePaymentDetailsbyGenericPGMID/?";

        // Element 0 is the string "5", and onTaskComplete acts only when m_task.m_nCase is 5. The
        // parameters travel as HashMap.toString() text, in the form "{key=value, key=value}".
        String[] inputparams_array = new String[]{"5", postURLOutlet, OnepayParams.toString()};

        System.out.println("OnepayParams:-" + inputparams_array[2]);
        setupTask(inputparams_array);

    }

    /**
     * Hashes the string's bytes in the platform default charset. It returns the 32-byte digest as
     * 44 Base64 characters plus the trailing newline that Base64.DEFAULT adds.
     */
    public static String SHA256 (String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(str.getBytes());
        return Base64.encodeToString(md.digest(), Base64.DEFAULT);

    }
    public void setupTask(String[] inputparams) {
        // Clears the manager's current task before a new KYCTask, built from the resources and the
        // parameter array, is installed.
        mAsyncTaskManager.resetTask();

        m_task = new KYCTask(getResources(), inputparams);

        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Called from onTaskComplete once per Table1 row, after the transaction fields are set. Builds
     * a JSON request for logging and, if a transaction id exists, posts the merchant id and the
     * server-prepared data to the gateway page in the WebView.
     */
    public void authorization() {

        JSONObject authorize_Json = new JSONObject();
        String authorization_date;
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        authorization_date = simpDate.format(new Date());
        System.out.println("authorization_date:-" + authorization_date);

        try {

            authorize_Json.put("merchantId", merchantID);
            authorize_Json.put("apiKey",encryptionKey);
            authorize_Json.put("txnId", uniqueTransactionId);
            // Appends a single "0" to the amount string, so "150.0" becomes "150.00".
            authorize_Json.put("amount", ntotalAmount.concat("0"));
            authorize_Json.put("dateTime", authorization_date);
            authorize_Json.put("custMobile", m_appSettings.getAppSetting("MOBILE_NO"));
            authorize_Json.put("custMail", m_appSettings.getAppSetting("EmailId"));
            // Overrides the contact entries put just above whenever the stored values are empty.
            if(m_appSettings.getAppSetting("MOBILE_NO").isEmpty()){
                authorize_Json.put("custMobile", "9999999999");
            }
            if(m_appSettings.getAppSetting("EmailId").isEmpty()){
                authorize_Json.put("custMail", "test@gmail.com");
            }
            authorize_Json.put("channelId", "0");
            authorize_Json.put("txnType", "DIRECT");
            authorize_Json.put("returnURL", callbackurl);
            authorize_Json.put("productId", "DEFAULT");
            authorize_Json.put("isMultiSettlement", "0");
            authorize_Json.put("udf1", "NA");
            authorize_Json.put("udf2", "NA");
            authorize_Json.put("udf3", "NA");
            authorize_Json.put("udf4", "NA");
            authorize_Json.put("udf5", "NA");
            authorize_Json.put("udf6", "NA");
            authorize_Json.put("instrumentId", "NA");
            authorize_Json.put("cardDetails","NA");
            authorize_Json.put("cardType","NA");

            // log a copy without the merchant key
            JSONObject loggedJson = new JSONObject(authorize_Json.toString());
            // The copy comes from reparsing the JSON text, so removing apiKey here leaves
            // authorize_Json unchanged.
            loggedJson.remove("apiKey");
            Log.d("authorize_Json:-45", loggedJson.toString().replaceAll("\\\\",""));



            if (uniqueTransactionId.length() > 0) {
                // The posted body is form-style text holding only merchantId and reqData; the JSON
                // built above does not travel with it.
                String encData_all = "merchantId=" + merchantID + "&" + "reqData=" + encData;

                Log.d("encData_1", encData_all);
                Log.d("encData_2", encData);

                // postUrl sends these bytes as the POST body of the page load.
                myWebView.postUrl("https://pay.1pay.in/payment/payprocessorV2", encData_all.getBytes());
                myWebView.clearCache(true);
                myWebView.clearHistory();
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // Inspects the URL of every finished page load in this WebView.
                myWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("WebView_1", "your current url when webpage loading.. finish:-" + url);

                        try {
                            authorize_Json.put("returnURL", callbackurl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Matching is a case-sensitive substring search run on every finished
                        // page. A URL containing "status=Success" opens the success dialog, and a
                        // URL carrying several markers opens one dialog for each.
                        boolean success_status=url.contains("status=Success");
                        boolean fail_status=url.contains("status=fail");
                        boolean pending_status=url.contains("status=pending");

                        if(success_status==true){
                            Log.d("WebView_status_1", "status=Success**"+success_status);

                            show_success_dialog("Success");
                        }
                        if(fail_status==true) {
                            Log.d("WebView_status_1", "status=fail**"+fail_status);

                            show_success_dialog("fail");
                        }
                        if(pending_status==true){
                            Log.d("WebView_status_1", "status=pending**"+pending_status);

                            show_success_dialog("pending");
                         }

                        super.onPageFinished(view, url);

                    }
                });
            } else {
                // Reached when the server row carried an empty transaction id; nothing is loaded
                // in that case.
                Toast.makeText(getApplicationContext(), "No TransationId", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the save task's result. Each Table1 row overwrites the transaction fields and calls
     * authorization straight away, so with several rows the last row's values are the ones the
     * WebView ends up loading.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> t) {

        try {
            int nCase = m_task.m_nCase;

            // The raw result passes through convertStandardJSONString before the emptiness and
            // JSON checks.
            String strResponse_amt = m_appSettings.convertStandardJSONString(t.get()
                    .toString());

            if (!strResponse_amt.equalsIgnoreCase(null) && !strResponse_amt.equalsIgnoreCase("")) {

                // A reply that is not valid JSON is dropped without an alert; only an empty reply
                // shows "Server Problem".
                if (m_appSettings.isJSONValid(strResponse_amt)) {
                    JSONObject jsonObject = new JSONObject(strResponse_amt);
                    if (nCase == 5) {

                        JSONArray table_OLArray;
                        String uniquetransactionstr = jsonObject.toString();
                        Log.d("uniqueTransactionId_1", uniquetransactionstr);
                        JSONObject table_jsonObject;
                        if (jsonObject.has("Table1")) {
                            table_OLArray = jsonObject.getJSONArray("Table1");
                            for (int j = 0; j < table_OLArray.length(); j++) {

                                table_jsonObject = table_OLArray.getJSONObject(j);

                                uniqueTransactionId = table_jsonObject.getString("PaymentTransactionID");
                                merchantID = table_jsonObject.getString("MerchantID");
                                callbackurl = table_jsonObject.getString("callbackurl");
                                encryptionKey= table_jsonObject.getString("MerchantKey");
                                // Throws StringIndexOutOfBoundsException for a key under 16
                                // characters, which the outer catch reports as "Server Problem".
                                encryptionKey_subkey = encryptionKey.substring(0, 16);
                                callbackurl=callbackurl.replace("\\","");

                                Log.d("encryptionKey_subkey", "length " + encryptionKey_subkey.length());
                                Log.d("uniqueTransactionId_2", uniqueTransactionId);
                                Log.d("uniqueTransactionId_3", callbackurl);

                                encData=table_jsonObject.getString("paytmChecksum");

                                authorization();

                            }

                        }

                    }
                }

            } else {
                m_alert.showAlert("Alert", "Server Problem");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a JSON error or a short merchant key, shows the alert
            // unless the task was cancelled.
            if (!t.isCancelled()) {
                m_alert.showAlert("Alert", "Server Problem");
            }
        }

    }



    /**
     * AES in CBC mode with PKCS5 padding. The key's UTF-8 bytes must be 16, 24 or 32 long and the
     * IV's exactly 16, otherwise init throws and null is returned. The data is encoded in the
     * default charset, and the ciphertext comes back as Base64 without line breaks.
     */
    public static String encrypt(String key, String iv, String data) {
        try {
            System.out.println(iv.getBytes().length);
            IvParameterSpec iv1 = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv1);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            System.out.println("encrypted string: "
                    + java.util.Base64.getEncoder().encodeToString(encrypted));

            return java.util.Base64.getEncoder().encodeToString(encrypted);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /// For Decryption

    public static String decrypt(String key, String iv, String encrypted) {
        // Reverses encrypt under the same key and IV rules: it Base64-decodes, decrypts and builds
        // a String in the default charset. A wrong key, IV or padding makes it return null.
        try {
            IvParameterSpec iv1 = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv1);
            byte[] original = cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted));

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Shows the status word as the dialog message. OK opens FeeDetails with CLEAR_TOP, which
     * removes the activities above an existing FeeDetails, and then finishes this activity.
     */
    public void show_success_dialog(String countpass) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Onepay.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Transation Status");
        alertDialogBuilder.setMessage(countpass);

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {


                Intent pgtabs = new Intent(Onepay.this,FeeDetails.class);
                pgtabs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pgtabs);
                finish();

            }
        });

        alertDialogBuilder.show();


    }
    @Override
    public void onBackPressed() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(Onepay.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle("Payment Screen");
        alertDialogBuilder.setMessage("Do you want to Cancel payment?");

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {


                Intent pgtabs = new Intent(Onepay.this,FeeDetails.class);
                pgtabs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pgtabs);
                finish();

            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

}
