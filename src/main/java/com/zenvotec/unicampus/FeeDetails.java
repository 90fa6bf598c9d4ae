/*
 * Shows a student's fee dues and payment history from a server, lets the user choose dues to pay
 * online, and writes PDF receipts for past payments. onCreate reads the saved settings, builds the
 * tabs and the slide menu, and requests the dues (request "5"). onTaskComplete reads each reply by
 * the case of the latest task: dues go to LoadData with nCase 0, which builds checkbox rows or
 * editable rows, and payments go to LoadData with nCase 1, which builds read-only rows with a
 * receipt link. Row listeners rebuild shared fields (nTotalAmount, Feeheadidueidpayingamount,
 * feeheadernames, pgmID, pgTypes, hmap), which the Pay online button sends to PaymentOptions as
 * request 10. Its return reloads the dues and lets the payments be fetched again.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.itextpdf.barcodes.BarcodeQRCode;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.ColorConstants;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetails extends Activity implements ITaskCompleteListener {

    /**
     * Created in onCreate with this activity as the completion listener; it holds at most the one
     * request set up by setupTask.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * ll_due and ll_payment are the tab headers, ll_Dues and ll_Payments the panels they switch
     * between, and ll_Total1 and ll_Total2 the total rows under them.
     */
    LinearLayout ll_payment, ll_due, ll_Dues, ll_Payments, ll_Total1, ll_Total2;
    RelativeLayout ll_SubHeader;
    boolean m_bpayment = false;
    /**
     * True once a payments reply has been handled; the payments tab fetches only while it is
     * false, and onCreate and onActivityResult reset it.
     */
    boolean m_bPayment;
    DrawerGarment mDrawerGarment;
    AlertClass m_alert;
    /**
     * Used as plain lists: LoadData adds one child per JSON row, so child i always belongs to
     * array index i, which the total methods rely on when they pair getChildAt(i) with
     * jArr.getJSONObject(i).
     */
    LinearLayout m_lvDues, m_lvPayments;
    /**
     * Typed amounts of the editable dues rows, keyed by row index as text ("0", "1", …). A null
     * value marks a row with no valid amount, and partial_heads_total adds up only the non-null
     * entries.
     */
    HashMap<String, HashMap<String, String>> hmap;
    AppSettings m_appSettings;
    Typeface m_TypeFace;
    TextView m_tvPayTotal, m_tvPayfineTotal, m_tvDueTotal;
    TextView text_finetotalValue;
    String m_strURL = "", m_strAcademicYearID = "", m_strPartnerID = "";
    /**
     * Values of the payment row whose receipt is being written; createPdf fills them and then
     * reads them back when it builds the table and the QR text.
     */
    String  finePaid, paidAamount, receiptNo, pdfPath, modeOfPayment, pg_DetailsID;
    String feeHeadName;
    String lastPaidDate;
    File file;
    AuditLog auditLog;
    // Declare our Views, so we can access them later
    Button payonline;
    /**
     * The latest task; onTaskComplete takes the reply's case from this field and not from the task
     * it is given.
     */
    KYCTask m_task;
    /**
     * Sum over the dues rows of HeadAmount minus AmountPaid, shown in m_tvDueTotal.
     */
    double m_nTotalDueAmount;
    /**
     * Sums of PaidAmount and FinePaid over the payments reply, shown in the payments totals row.
     */
    double m_nTotalPaidAmt, m_nTotalPaidFineAmt;
    List<String> m_LstUserModules;
    String m_strUserName;

    /**
     * Total after the last row handled by the three-argument GetTotalAmount_partial; while it is
     * 0, the next row read may replace pgmID and pgTypes.
     */
    double nTotalAmount_pgmID = 0;
    /**
     * Amount about to be paid, rebuilt from the rows on every change; Pay online opens the payment
     * screen only when it is above 0.
     */
    double nTotalAmount = 0;
    double dEnteredAmount = 0;
    /**
     * Row indices joined by "~", such as "0~1~2~" for three rows; emptied each time the dues list
     * is rebuilt.
     */
    String all_chk_tags = "";
    String amount = "";
/**
 * Set by checkboxHandling just before it rebuilds the list, and reset to false at the start of
 * LoadData; the checkbox listeners skip their follow-up work while it is true.
 */
boolean is_cleared = false;
    /**
     * Distinct PGMId values of the dues reply in the order first seen; a value's index picks the
     * row colour in partial_payment.
     */
    List<String> list_pgmIDs;
    /**
     * Id of the amount field touched last, which equals its row index; the three-argument
     * GetTotalAmount_partial uses it to tell which row is being edited.
     */
    int mpos=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide title bar of the activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.fees);
        // Starts an empty audit log in the Downloads folder each time this screen is created.
        createLogFile();
        m_TypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light_1.ttf");
        m_bPayment = false;
        // handleRetainedTask takes back a request handed over by onRetainNonConfigurationInstance,
        // so a request still running when the activity is recreated reports to this new instance.
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_alert = new AlertClass(FeeDetails.this);
        // App settings
        m_appSettings = new AppSettings(FeeDetails.this);
        // Server base URL, academic year and partner id, read once and sent with each request.
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        // Made before the first dues reply, because LoadData clears it and the editable rows write
        // into it.
        hmap = new HashMap<>();
        TextView p_title = (TextView) findViewById(R.id.title);
        p_title.setText(getString(R.string.fee_details));


        ll_Dues = (LinearLayout) this.findViewById(R.id.ll_Duemain);

        ll_Payments = (LinearLayout) findViewById(R.id.ll_Paymain);
        // The payments panel and both total rows stay hidden until the payments tab or a payments
        // reply shows them.
        ll_Payments.setVisibility(View.GONE);
        ll_Total1 = (LinearLayout) findViewById(R.id.ll_total1);
        ll_Total1.setVisibility(View.GONE);
        ll_Total2 = (LinearLayout) findViewById(R.id.ll_total2);
        ll_Total2.setVisibility(View.GONE);

        m_lvDues = (LinearLayout) findViewById(R.id.due_listView);
        m_lvPayments = (LinearLayout) findViewById(R.id.pay_listView);

        ll_due = (LinearLayout) this.findViewById(R.id.ll_due);
        ll_payment = (LinearLayout) this.findViewById(R.id.ll_payment);

        // The dues tab starts highlighted, matching the panel shown first.
        ll_due.setBackgroundResource(R.color.header_bg);
        ll_payment.setBackgroundResource(R.color.gray);

        ll_due.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click on the dues tab fetches the dues again, which resets every selection
                // through the case 5 reply.
                ll_due.setBackgroundResource(R.color.header_bg);
                ll_payment.setBackgroundResource(R.color.gray);

                ll_Payments.setVisibility(View.GONE);
                ll_Dues.setVisibility(View.VISIBLE);
                LoadFeeDueDetailsByAdmNo();
            }
        });

        ll_payment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the highlight and the panels the other way around.
                ll_due.setBackgroundResource(R.color.gray);
                ll_payment.setBackgroundResource(R.color.header_bg);

                ll_Dues.setVisibility(View.GONE);
                ll_Payments.setVisibility(View.VISIBLE);
                // Pay online is for dues only; LoadData makes it visible again when a dues list is
                // built.
                payonline.setVisibility(View.GONE);
                // Payments are fetched until one reply has been handled; later clicks only show
                // the rows already loaded, until a return from PaymentOptions.
                if (!m_bPayment) {
                    if (NetWorkStatus.getNetWorkStatus()) {
                        PaymentDetails();
                    } else {
                        m_alert.ShowToast(getString(R.string.netwrk_alert));

                    }
                }

            }
        });
        // The first dues request is sent only when a network is reported; otherwise a toast is
        // shown and the list stays empty.
        if (NetWorkStatus.getNetWorkStatus()) {
            LoadFeeDueDetailsByAdmNo();
        } else {
            m_alert.ShowToast(getString(R.string.netwrk_alert));

        }

        //Menu Slide
        mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
        ListView lsv = (ListView) findViewById(R.id.list1);
        // The "MODULE" setting picks one of three menus: 0 gives up to eight module entries plus
        // account, transport and logout, 6 gives events, attendance, account and logout, and any
        // other value gives events, fee management, transport and logout.
        int nTypeOfUser = m_appSettings.getModule("MODULE");
        List<String> strTitle = new ArrayList<String>();
        List<Integer> sImages = new ArrayList<>();

        m_LstUserModules = new ArrayList<>();
        // Fills m_LstUserModules from the per-user "_MODULES" setting before the menu checks it.
        getUserModules();

        // Always true here, since the list was just created; an empty list still gets the entries
        // that need no module.
        if (m_LstUserModules != null) {
            if (nTypeOfUser == 0) {
                if (m_LstUserModules.contains("Alerts")) {
                    // A title and its image are always added together, so index i of both lists
                    // describes the same menu entry.
                    strTitle.add(getString(R.string.txt_dash_al));
                    sImages.add(R.drawable.alerts_ic);
                }

                if (m_LstUserModules.contains("Home Work")) {
                    strTitle.add(getString(R.string.txt_dash_hw));
                    sImages.add(R.drawable.home_work_ic);
                }

                if (m_LstUserModules.contains("Fee Details")) {
                    strTitle.add(getString(R.string.txt_dash_fd));
                    sImages.add(R.drawable.fee_ic);
                }

                if (m_LstUserModules.contains("Events")) {
                    strTitle.add(getString(R.string.txt_dash_ev));
                    sImages.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    strTitle.add(getString(R.string.txt_dash_at));
                    sImages.add(R.drawable.attendance_ic);
                }

                if (m_LstUserModules.contains("Time Table")) {
                    strTitle.add(getString(R.string.txt_dash_tt));
                    sImages.add(R.drawable.time_table_ic);
                }

                if (m_LstUserModules.contains("Examination")) {
                    strTitle.add(getString(R.string.txt_dash_ex));
                    sImages.add(R.drawable.exams_ic);
                }

                if (m_LstUserModules.contains("Feed Back")) {
                    strTitle.add(getString(R.string.txt_dash_fb));
                    sImages.add(R.drawable.feedback_ic);
                }

                strTitle.add(getString(R.string.txt_dash_ma));
                sImages.add(R.drawable.my_account_ic);

                strTitle.add(getString(R.string.transport));
                sImages.add(R.drawable.transport_32x32);

                strTitle.add(getString(R.string.txt_dash_lg));
                sImages.add(R.drawable.logout_ic);
            } else if (nTypeOfUser == 6) {
                if (m_LstUserModules.contains("Events")) {
                    strTitle.add(getString(R.string.txt_dash_ev));
                    sImages.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Attendance")) {
                    strTitle.add(getString(R.string.txt_dash_sat));
                    sImages.add(R.drawable.attendance_ic);
                }

                strTitle.add(getString(R.string.txt_dash_ma));
                sImages.add(R.drawable.my_account_ic);

                strTitle.add(getString(R.string.txt_dash_lg));
                sImages.add(R.drawable.logout_ic);
            } else {
                if (m_LstUserModules.contains("Events")) {
                    strTitle.add(getString(R.string.txt_dash_ev));
                    sImages.add(R.drawable.events_ic);
                }

                if (m_LstUserModules.contains("Fee Management")) {
                    strTitle.add(getString(R.string.txt_dash_fm));
                    sImages.add(R.drawable.fee_ic);
                }

                strTitle.add(getString(R.string.transport));
                sImages.add(R.drawable.transport_32x32);

                strTitle.add(getString(R.string.txt_dash_lg));
                sImages.add(R.drawable.logout_ic);

            }
        }
        //ADD ADAPTER TO LISTVIEW
        ImageAndTextAdapter iAndTAdapter = new ImageAndTextAdapter(this, R.layout.custom_listview, strTitle, sImages);
        lsv.setAdapter(iAndTAdapter);

        //Click Listener for Menu List View
        lsv.setOnItemClickListener(new ClickItemListener(FeeDetails.this, false, mDrawerGarment, 5, getString(R.string.txt_dash_fd)));

        //Top Bar Title Set
        View mLayout = findViewById(R.id.tabBar);
        ImageView iV = (ImageView) ((ViewGroup) mLayout.findViewById(R.id.header)).findViewById(R.id.menu);
        TextView title = (TextView) findViewById(R.id.options);
        title.setTypeface(m_TypeFace);
        p_title.setTypeface(m_TypeFace);

        ((TextView) findViewById(R.id.tv_image)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.tv_payment)).setTypeface(m_TypeFace);
        ImageView mhome = (ImageView) findViewById(R.id.home);
        // Home closes this screen with the same slide-out animation as the back key.
        mhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                FeeDetails.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        //Menu Slide Open
        iV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerGarment.openDrawer();
            }
        });

        ((TextView) findViewById(R.id.text_feehead1)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_amount1)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_duedate)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_total)).setTypeface(m_TypeFace);
        // Kept as fields because onTaskComplete writes the totals into them later.
        m_tvDueTotal = (TextView) findViewById(R.id.text_totalvalue);
        m_tvDueTotal.setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_feehead2)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_amount2)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_paydate)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_paytotal)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_fine_amount1)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_totalfineamount)).setTypeface(m_TypeFace);
        ((TextView) findViewById(R.id.text_payment_receipt)).setTypeface(m_TypeFace);
        m_tvPayTotal = (TextView) findViewById(R.id.text_paytotalvalue);
        m_tvPayTotal.setTypeface(m_TypeFace);
        m_tvPayfineTotal = (TextView) findViewById(R.id.text_finetotalValue);
        m_tvPayfineTotal.setTypeface(m_TypeFace);
        // Hidden until LoadData builds a dues list.
        payonline = (Button) findViewById(R.id.payonline);
        payonline.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // An open drawer is closed when the screen stops, so it is shut when the user comes back.
        if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
            mDrawerGarment.closeDrawer();
        super.onStop();
    }

    /**
     * Rebuilds m_LstUserModules from the "<username>_MODULES" setting. A value with colons is
     * split and each part trimmed, so "Alerts: Fee Details:Events" gives "Alerts", "Fee Details"
     * and "Events"; a value with no colon is added whole, and a null or empty value adds nothing.
     * onCreate then matches the names exactly, so case counts.
     */
    public void getUserModules() {
        // Cleared first so a second call does not add the same modules twice.
        if (m_LstUserModules != null) {
            m_LstUserModules.clear();
        }
        String strModules = m_appSettings.getAppSetting(m_strUserName + "_" + "MODULES");
        if (strModules != null && !strModules.equalsIgnoreCase("")) {
            if (strModules.contains(":")) {
                String modulesArray[] = strModules.trim().split(":");
                if (modulesArray != null && modulesArray.length > 0) {
                    for (int i = 0; i < modulesArray.length; i++) {
                        m_LstUserModules.add(modulesArray[i].trim());
                    }
                }
            } else {
                m_LstUserModules.add(strModules);
            }
        }
    }

    /**
     * Sends request "5" with the admission number, partner id and academic year; the third element
     * is the parameter map's toString text, and the reply is handled by case 5 of onTaskComplete.
     */
    public void LoadFeeDueDetailsByAdmNo() {

        HashMap<String, String> objCallParams = new HashMap<String, String>();
        objCallParams.put("AdminNo", m_appSettings.getAppSetting("AdmissionNo"));
        objCallParams.put("PartnerID", m_strPartnerID);
        objCallParams.put("AcademicYearID", m_strAcademicYearID);

        // Post the values and retrieve the result as a json object
        setupTask(new String[]{"5", m_appSettings.getAppSetting("SettingURL") + "LoadFeeDueDetailsByAdmNo/" + "?", objCallParams
                .toString()});


    }


    /**
     * Sends request "6" for this user's payments, handled by case 6 of onTaskComplete; with no
     * network only a toast is shown.
     */
    public void PaymentDetails()
    {
        HashMap<String, String> objCallParams3 = new HashMap<String, String>();
        objCallParams3.put("UserId", m_strUserName);
        objCallParams3.put("partnerId", m_strPartnerID);
        objCallParams3.put("acdemicId", m_strAcademicYearID);
        if (NetWorkStatus.getNetWorkStatus()) {
            setupTask(new String[]{"6", m_appSettings.getAppSetting("SettingURL") + "GetFeePayments" + "/" + "?", objCallParams3.toString()});

        } else {
            m_alert.ShowToast(getString(R.string.netwrk_alert));

        }
    }

    /**
     * Hands the running request to the next instance on a configuration change; onCreate takes it
     * back with handleRetainedTask.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    /**
     * The old task is reset before the new one is made, so only the latest request is tracked and
     * m_task always names it.
     */
    public void setupTask(String[] data) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), data);
        mAsyncTaskManager.setupTask(m_task);

    }

    /**
     * Handles the reply of the latest request. A cancelled task only gives a toast; an empty reply
     * gives a "Server Problem" alert and text that is not valid JSON is shown as the alert's
     * message. Valid replies are split by case, and any exception (a missing "Table1", a bad
     * number) is only printed, leaving the screen as it was.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {

        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));

        } else {
            try {
                int nCase = m_task.m_nCase;
                JSONObject childJson;
                String strJSON = task.get().toString();
                // The reply is normalised by convertStandardJSONString before it is checked and
                // parsed.
                strJSON = m_appSettings.convertStandardJSONString(strJSON);
                if (strJSON == null || strJSON.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else if (!m_appSettings.isJSONValid(strJSON)) {
                    m_alert.showAlert("Alert", strJSON);
                } else {

                    childJson = new JSONObject(strJSON);
                    if (nCase == 5) {
                        // Resetting pgmID and pgTypes lets the first selection in the new list
                        // choose the payment gateway again.
                        m_nTotalDueAmount = 0;
                        pgmID="";
                        pgTypes="";
                        list_pgmIDs = new ArrayList<String>();
                        list_pgmIDs.clear();
                        JSONArray jArr = childJson.getJSONArray("Table1");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject info = jArr.getJSONObject(i);
                            // Missing amounts count as 0; HeadAmount 5000 with AmountPaid 1500
                            // adds 3500, so two such rows show "7000.0".
                            double AmountDue = info.has("HeadAmount") ? info.getDouble("HeadAmount") : 0;
                            double PaidAmount = info.has("AmountPaid") ? info.getDouble("AmountPaid") : 0;
                            if (!list_pgmIDs.contains(info.optString("PGMId")))
                                list_pgmIDs.add(info.optString("PGMId"));
                            // Each row overwrites the saved student name, so the last row's value
                            // is kept.
                            m_appSettings.setAppSetting("Studentname", info.optString("Studentname"));
                            m_nTotalDueAmount += (AmountDue - PaidAmount);
                        }
                        m_tvDueTotal.setText(String.valueOf(m_nTotalDueAmount));
                        // nCase 0 builds the selectable dues rows and resets the amounts chosen so
                        // far.
                        LoadData(jArr, m_lvDues, 0);
                    } else if (nCase == 6) {

                        // Set before the rows are read, so the payments tab does not request again
                        // once a valid reply has arrived, until a payment may have been made
                        // (request 10). Each reply replaces the list and its totals.
                        m_bPayment = true;
                        m_nTotalPaidAmt = 0;
                        m_nTotalPaidFineAmt = 0;
                        m_lvPayments.removeAllViews();
                        JSONArray jArr = childJson.getJSONArray("Table1");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject info = jArr.getJSONObject(i);
                            // Both fields are read as text and parsed, so a missing or non-numeric
                            // value throws; the catch at the end then leaves the list empty with
                            // m_bPayment already set.
                            m_nTotalPaidAmt += Double.parseDouble(info.getString("PaidAmount"));
                            m_nTotalPaidFineAmt += Double.parseDouble(info.getString("FinePaid"));
                        }
                        m_tvPayTotal.setText(String.valueOf(m_nTotalPaidAmt));
                        m_tvPayfineTotal.setText(String.valueOf(m_nTotalPaidFineAmt));
                        // The payments total row appears only after a reply has been parsed.
                        ll_Total2.setVisibility(View.VISIBLE);
                        LoadData(jArr, m_lvPayments, 1);

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {

                mDrawerGarment.closeDrawer();
            } else {

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                result = super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    /**
     * Builds the rows of a list from a reply. nCase 0 clears the old dues rows and all selection
     * state and hands the rows to one of two builders by the partial payments setting; any other
     * nCase adds read-only payment rows with a receipt link. Pay online gets a new listener on
     * every call.
     */
    public void LoadData(JSONArray jArr, LinearLayout ll_List, int nCase) {

        payonline = (Button) findViewById(R.id.payonline);
        payonline.setText("Pay online");
        payonline.setVisibility(View.GONE);
        is_cleared=false;
        payonline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pay online needs a total above 0. Only one trailing separator is cut, and only
                // when present: "12-34-500-0-0-0#" becomes "12-34-500-0-0-0", while a string
                // already cut by GetTotalAmount stays as it is.
                if (nTotalAmount > 0) {

                    if (Feeheadidueidpayingamount.contains("#")) {
                        if (Feeheadidueidpayingamount.endsWith("#")) {
                            Feeheadidueidpayingamount = Feeheadidueidpayingamount.substring(0, Feeheadidueidpayingamount.lastIndexOf("#"));
                        }
                    }
                    if (feeheadernames.contains("-")) {
                        if (feeheadernames.endsWith("-")) {
                            feeheadernames = feeheadernames.substring(0, feeheadernames.lastIndexOf("-"));
                        }
                    }
                    System.out.println("Feeheadidueidpayingamount robin " + Feeheadidueidpayingamount);
                    System.out.println("Feeheadidueidpayingamount robin " + nTotalAmount);
                    Intent paymentView_ = new Intent(FeeDetails.this, PaymentOptions.class);
                    // The amount goes as text, for example "3650.0", with the fine, head names,
                    // entries and the chosen gateway; request code 10 makes onActivityResult
                    // reload the dues on return.
                    paymentView_.putExtra("amount", "" + nTotalAmount);
                    paymentView_.putExtra("Fine_amount", m_total_fineamount);
                    paymentView_.putExtra("fee_header", feeheadernames);
                    paymentView_.putExtra("Feeheadidueidpayingamount", Feeheadidueidpayingamount);
                    paymentView_.putExtra("pgmID", pgmID);
                    paymentView_.putExtra("pgTypes", pgTypes);
                    startActivityForResult(paymentView_, 10);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                } else {
                    m_alert.ShowToast("Enter amount for payments");

                }


            }
        });
        if (nCase == 0) {
            all_chk_tags = "";
            if (ll_List != null) {
                ll_List.removeAllViews();
            }
            payonline.setVisibility(View.VISIBLE);
            dEnteredAmount = 0;
            amount = "";
            nTotalAmount = 0;
            // Typed amounts of the previous list must not count towards the new one.
            hmap.clear();
            // When the setting is "true" (any case) the rows are chosen with checkboxes; otherwise
            // amounts are typed into each row.
            if (m_appSettings.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE").equalsIgnoreCase("true")) {

                checkboxpayment(jArr, ll_List);
            } else {
                partial_payment(jArr, ll_List);
            }
        } else {
            // Payment rows read FeeHeadName, PaidAmount, LastPaidDate and FinePaid.
            for (int i = 0; i < jArr.length(); i++) {

                View fees_row;
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                fees_row = inflater.inflate(R.layout.fees_row, null, true);
                String feeHead = "", feeAmount = "", feeDate = "", feefine = "";
                TextView feehead = (TextView) fees_row.findViewById(R.id.text_head);
                TextView amount1 = (TextView) fees_row.findViewById(R.id.text_amount);
                TextView date = (TextView) fees_row.findViewById(R.id.text_date);
                TextView fine = (TextView) fees_row.findViewById(R.id.text_fine);
                TextView pdfBill = (TextView) fees_row.findViewById(R.id.text_ViewPdfBill);

                // Rows 1, 3, 5 and so on get a grey background to stripe the list.
                if (i % 2 != 0) {
                    feehead.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    amount1.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    date.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    fine.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }

                try {

                    // Final so the receipt link of this row builds its PDF from this row's object.
                    final JSONObject jObj = jArr.getJSONObject(i);
                    Log.d("JObj:-", jObj.toString());

                    if (nCase == 0) {
                        feeHead = jObj.getString("FEEHEADNAME");
                        feeAmount = jObj.getString("AmountDue");
                        feeDate = jObj.getString("DUEDATE");

                    } else {
                        feeHead = jObj.getString("FeeHeadName");
                        feeAmount = jObj.getString("PaidAmount");
                        feeDate = jObj.getString("LastPaidDate");
                        feefine = jObj.getString("FinePaid");
                    }

                    feehead.setText(feeHead);
                    amount1.setText(feeAmount);
                    date.setText(feeDate);
                    fine.setText(feefine);

                    feehead.setTypeface(m_TypeFace);
                    amount1.setTypeface(m_TypeFace);
                    date.setTypeface(m_TypeFace);
                    fine.setTypeface(m_TypeFace);
                    pdfBill.setTypeface(m_TypeFace);

                    pdfBill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                createPdf(jObj);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // A row whose keys are missing throws before this call, so it is left out of
                    // the list with nothing shown.
                    ll_List.addView(fees_row);
                    if (nCase == 0) {
                        fees_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent paymentView_ = new Intent(FeeDetails.this, PaymentOptions.class);
                                paymentView_.putExtra("amount", nTotalAmount);
                                paymentView_.putExtra("Fine_amount", m_total_fineamount);
                                paymentView_.putExtra("fee_header", "Total paying Amount");
                                paymentView_.putExtra("Feeheadidueidpayingamount", Feeheadidueidpayingamount);
                                paymentView_.putExtra("pgmID", pgmID);
                                paymentView_.putExtra("pgTypes", pgTypes);
                                startActivity(paymentView_);
                            }
                        });
                    }
                } catch (Exception ex) {


                }
            }
        }
    }
//####################################################pdf #############################################################

    public void createLogFile() {

        // Points the audit log at "AuditLogPg.txt" in the public Downloads folder, then deletes
        // any old file and creates an empty one, so each creation of this screen starts a fresh
        // log. An IOException is only printed, and auditLog is already set by then.
        try {
            File sdCardAppFolder = null;
            if (Build.VERSION.SDK_INT >= 30) {
                sdCardAppFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            } else {
                sdCardAppFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
            }
            File rptLog = null;
            rptLog = new File(sdCardAppFolder, "AuditLogPg.txt");
            auditLog = new AuditLog(this, rptLog.getAbsolutePath());
            if (rptLog.exists()) {
                rptLog.delete();
                rptLog.createNewFile();
            } else {
                rptLog.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes an A6 receipt "Receipt_<PaymentDetailsID>.pdf" into Downloads for one payment row:
     * logo, title, a two-column table of nine labelled values and a QR code of the same values,
     * then shows a confirmation dialog.
     */
    private void createPdf(JSONObject jobj) throws FileNotFoundException {
        pdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        file = null;
        try {
            pg_DetailsID = jobj.getString("PaymentDetailsID");
            file = new File(pdfPath, "Receipt_" + pg_DetailsID + ".pdf");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing key stops this block where it occurs; fields not yet read keep their values
        // from the previous receipt written on this screen.
        try {
            receiptNo = jobj.getString("ReceiptNo");
            modeOfPayment = jobj.getString("ModeOfPayment");
            paidAamount = jobj.getString("PaidAmount");
            finePaid = jobj.getString("FinePaid");
            feeHeadName = jobj.getString("FeeHeadName");
            // optString gives "" when the key is missing, so the date has a value even if the
            // parsing below fails.
            lastPaidDate = jobj.optString("LastPaidDate");
            String remarks = jobj.getString("remarks");
            Log.d("remarks:-", remarks);

            // Used when the remarks lack any of the three markers: status "Success" and both ids
            // "N/A".
            status = "Success";
            clientTxnId = "N/A";
            pgTxnId = "N/A";

            // Remarks hold status, client and gateway transaction ids separated by "<br/>"
            if (remarks.contains("ClientTransactionID") && remarks.contains("PGTransactionID") && remarks.contains("Status")) {

                // At most three pieces, split on "<br/>". For "Status:Success<br/>
                // ClientTransactionID:C1 PGTransactionID:P9" the second piece is "
                // ClientTransactionID:C1 PGTransactionID:P9".
                String tstatus[] = remarks.split("<br/>", 3);

                for (String add : tstatus) {
                    Log.d("remarks:-", add);
                }
                // A first piece containing "Success" keeps that status; any other gives an empty
                // status in the receipt.
                if (tstatus[0].contains("Success")) {
                    status = "Success";
                    Log.d("remarks:-", "Success");
                } else
                    status = "";


                String tTId = tstatus[1];
                // Splitting the second piece on spaces, at most three ways, gives "",
                // "ClientTransactionID:C1" and "PGTransactionID:P9" for the example above; fewer
                // than three pieces throws, and the catch keeps what was set so far.
                String[] splitArray = tTId.split(" ", 3);
                Log.d("remarks:-tTId", tTId);

                for (String add : splitArray) {
                    Log.d("remarks:-111", add);
                }

                tTId = splitArray[1];
                Log.d("remarks:-111:-", tTId);
                // Splitting at the first colon only keeps any later colons in the id, so "C1" is
                // taken from "ClientTransactionID:C1"; a piece with no colon throws.
                String splitArrays[] = tTId.split(":", 2);
                for (String add : splitArrays) {
                    Log.d("remarks:-111:-", add);
                }

                clientTxnId = splitArrays[1];
                Log.d("remarks:-111:-ClientTransactionID:-", clientTxnId);
                if (clientTxnId == null || clientTxnId.equals("")) {
                    clientTxnId = "";
                }

                // The third piece holds the rest of the line, so "PGTransactionID:P9 x" gives the
                // id "P9 x".
                String iclickTransactionId = splitArray[2];
                Log.d("remarks:-111:-", iclickTransactionId);
                String splitArray1[] = iclickTransactionId.split(":", 2);
                for (String add : splitArray1) {
                    Log.d("remarks:-111:-", add);
                }
                pgTxnId = splitArray1[1];
                Log.d("remarks:-111:-PGTransactionID:-", pgTxnId);
                if (pgTxnId == null || pgTxnId.equals("")) {
                    pgTxnId = "";
                }


            }
            // Read again with getString; a missing key throws here, and the "" from optString
            // above stays.
            lastPaidDate = jobj.getString("LastPaidDate");
            Log.d("remarks:-", lastPaidDate);
            if (lastPaidDate == null || lastPaidDate.equals("")) {
                lastPaidDate = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Made before the try, so a FileNotFoundException for the target goes to the caller and no
        // cleanup is needed.
        PdfWriter writer = new PdfWriter(file);
        // Set only after document.close succeeds; on any earlier failure the finally block closes
        // the writer and deletes the partly written file, and the exception then leaves this
        // method without the dialog.
        boolean written = false;
        try {

        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf);

        // Set page size to A6 and add margins
        pdf.setDefaultPageSize(PageSize.A6);
        document.setMargins(5, 5, 5, 5);

        // Add logo from drawable
        Bitmap bitmap = ((BitmapDrawable) getDrawable(R.drawable.newpdficon)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        ImageData imageData = ImageDataFactory.create(stream.toByteArray());
        Image logoImage = new Image(imageData).setHorizontalAlignment(HorizontalAlignment.CENTER);

        // Title (center)
        Paragraph appName = new Paragraph("Payment Receipt")
                .setBold()
                .setFontSize(12f)
                .setTextAlignment(TextAlignment.CENTER);

        // Table for key-value info
        Table table = new Table(new float[]{100, 100});
        // Two 100-point columns; each pair of addCell calls below fills one row, label then value.
        table.setHorizontalAlignment(HorizontalAlignment.CENTER);

        table.addCell(new Cell().add(new Paragraph("Receipt No")));
        Log.d("ReceiptNo:-", receiptNo);
        table.addCell(new Cell().add(new Paragraph(receiptNo.toString())));

        table.addCell(new Cell().add(new Paragraph("Last PaidDate")));
        Log.d("LastPaidDate:-", lastPaidDate);
        table.addCell(new Cell().add(new Paragraph(lastPaidDate)));

        table.addCell(new Cell().add(new Paragraph("Mode Of Payment")));
        Log.d("modeOfPayment:-", modeOfPayment);
        table.addCell(new Cell().add(new Paragraph(modeOfPayment)));

        table.addCell(new Cell().add(new Paragraph("Paid Amount")));
        Log.d("PaidAmount:-", paidAamount);
        table.addCell(new Cell().add(new Paragraph(paidAamount)));

        table.addCell(new Cell().add(new Paragraph("Fine Amount")));
        Log.d("FinePaid:-", finePaid);
        table.addCell(new Cell().add(new Paragraph(finePaid)));

        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss a");
        table.addCell(new Cell().add(new Paragraph("Fee HeadName")));
        Log.d("FeeHeadName:-", feeHeadName);
        table.addCell(new Cell().add(new Paragraph(feeHeadName)));
        table.addCell(new Cell().add(new Paragraph("Transaction Status")));
        table.addCell(new Cell().add(new Paragraph(status)));
        table.addCell(new Cell().add(new Paragraph("ClientTransaction ID")));
        table.addCell(new Cell().add(new Paragraph(clientTxnId)));
        table.addCell(new Cell().add(new Paragraph("PGTransaction ID")));
        table.addCell(new Cell().add(new Paragraph(pgTxnId)));

        // The QR text holds the same nine values in table order, one per line.
        String qrData = receiptNo + "\n" + lastPaidDate + "\n" + modeOfPayment + "\n" + paidAamount + "\n" + finePaid + "\n" + feeHeadName + "\n" +
                status + "\n" + clientTxnId + "\n" + pgTxnId;
        // The QR code is drawn in black as a form object of this document and scaled to 80 points
        // wide.
        PdfFormXObject qrCodeObject = new BarcodeQRCode(qrData).createFormXObject(ColorConstants.BLACK, pdf);
        Image qrImage = new Image(qrCodeObject).setWidth(80).setHorizontalAlignment(HorizontalAlignment.CENTER);

        // Add elements to document
        document.add(logoImage);
        document.add(appName);
        document.add(table);
        document.add(qrImage);

        // Closing the document finishes the file and closes the writer.
        document.close();
        written = true;
        } finally {
            if (!written) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                file.delete();
            }
        }
        // Shown only after the file was written in full.
        show_success_dialog("Check Downloads For Payment Receipt");
    }

    /**
     * Shows a message in a custom dialog that only its OK button can close. Double quotes are
     * removed first, so "\"Saved\"" shows as Saved, and the header view is hidden.
     */
    private void show_success_dialog(String descrip) {

        final Dialog dialog = new Dialog(FeeDetails.this, R.style.LightThemeSelector);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        descrip = descrip.replace("\"", "");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dview = inflater.inflate(R.layout.custom_alert, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dview);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView headr = (TextView) dialog.findViewById(R.id.textView3);
        headr.setText("Alert");
        headr.setVisibility(View.GONE);
        headr.setTypeface(m_TypeFace);
        TextView desc = (TextView) dialog.findViewById(R.id.textView1);
        desc.setText(descrip);
        desc.setTypeface(m_TypeFace);
        TextView yes = (TextView) dialog.findViewById(R.id.textView2);
        yes.setText(getResources().getString(R.string.common_ok).toUpperCase());
        yes.setTypeface(m_TypeFace);
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //############################## checkbox payment #####################################
    private void checkboxHandling(JSONArray pJsonArrayLstParent, LinearLayout ll_List,
                                  String tag, boolean pnThisChecked, String dAmount, int position) {
        CheckBox m_checkBox;
        boolean isMyParentChecked, isMyChildChecked;
        String tempval = "";
        try {
            for (int i = 0; i < pJsonArrayLstParent.length(); i++) {
                JSONObject objItem = pJsonArrayLstParent.getJSONObject(i);
                tempval = objItem.getString("Duedate");
                LinearLayout child = (LinearLayout) ll_List.getChildAt(i);
                m_checkBox = (CheckBox) child.findViewById(R.id.ckbox);
                isMyChildChecked = m_checkBox.isChecked();
                if (tempval.equalsIgnoreCase(tag)) {
                    // Only rows whose state differs are set, so the changed row is not set again;
                    // each setChecked fires that row's own listener in turn.
                    if (pnThisChecked != isMyChildChecked)
                        m_checkBox.setChecked(pnThisChecked);
                } else {
                    isMyParentChecked = pnThisChecked;
                    if (isMyParentChecked && i < position && !isMyChildChecked) {
                        m_alert.ShowToast("Please check Previous Dues");
                        is_cleared=true;
                        // LoadData clears the rows and every selection amount and resets
                        // is_cleared, and the loop stops because the rows it was reading are gone.
                        LoadData(pJsonArrayLstParent,ll_List,0);
                        break;
                    } else if (!isMyParentChecked && i > position && isMyChildChecked) {
                        m_alert.ShowToast("Please check Previous Dues");
                        is_cleared=true;
                        LoadData(pJsonArrayLstParent,ll_List,0);
                        break;

                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeheadidueidpayingamount joins entries "HeadID-FeeDueID-amount-0-fine-fine" with "#";
     * feeheadernames joins head names with "-"; pgmID and pgTypes hold the gateway of the
     * selection; the other three are receipt values set by createPdf.
     */
    String Feeheadidueidpayingamount = "", pgmID = "", pgTypes = "", feeheadernames = "", status = "", pgTxnId = "", clientTxnId = "";
    /**
     * Fine sent to the payment screen: "0.0" after a typed-amount change, or the fine of the last
     * ticked row in checkbox mode.
     */
    String m_total_fineamount = "0.0";

    /**
     * Rebuilds the checkbox-mode total and entry strings from scratch by reading every row's
     * amount field, which the checkbox listener fills with the due plus fine or blanks. Each row's
     * fine is worked out again for its entry, while m_total_fineamount takes only the fine passed
     * in. An empty or missing list leaves everything at zero.
     */
    public void GetTotalAmount(LinearLayout ll_List, JSONArray jArr, String fine_amount) throws JSONException {
        this.nTotalAmount = (double) 0;
        this.Feeheadidueidpayingamount = "";
        String strValues;
        EditText editText_control;
        JSONObject info;
        View v;
        this.feeheadernames = "";
        this.m_total_fineamount = fine_amount;
        if (!(ll_List == null || jArr == null || jArr.length() <= 0)) {
            for (int i = 0; i < ll_List.getChildCount(); i++) {
                info = jArr.getJSONObject(i);
                v = ll_List.getChildAt(i);
                if (v != null) {
                    double fine = 0.0d;
                    try {
                        if (m_appSettings.getAppSetting("Fine_Process").equalsIgnoreCase("true")) {
                            Date dlastPaidDate = new Date();
                            // Duedate's three-letter month is English, whatever the device's
                            // locale.
                            SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                            String formattedDate = df.format(dlastPaidDate);
                            String sfine_duedate = info.optString("Duedate");
                            Date d1 = df.parse(formattedDate);
                            Date d2 = df.parse(sfine_duedate);
                            long diff = d1.getTime() - d2.getTime();
                            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            // An empty FineDays setting counts as 1. The fine is whole periods of
                            // FineDays times FineAmount: 10 days late with FineDays 3 and
                            // FineAmount 50 gives 10 / 3 = 3 periods, so 150.0. Rows not yet late,
                            // or FineDays of 0 or less, get 0.
                            int fineDays = Integer.parseInt(!m_appSettings.getAppSetting("FineDays").isEmpty() ? m_appSettings.getAppSetting("FineDays") : "1");
                            if (diffDays > 0 && fineDays != 0) {
                                if (fineDays > 0) {
                                    fine = ((double) ((int) (diffDays / ((long) fineDays)))) * info.optDouble("FineAmount");
                                    Log.d("FineAmounts_", String.valueOf(i + "===" + fine));
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // checkboxpayment sets each amount field's id to its row index, so the
                    // layout-id lookup then misses and the tag set to the same index finds the
                    // field.
                    editText_control = (EditText) v.findViewById(R.id.tv_amountPaid);
                    if (editText_control == null) {
                        editText_control = (EditText) v.findViewWithTag(Integer.valueOf(i));
                    }
                    if (editText_control != null) {
                        strValues = editText_control.getText().toString();
                        // A blank field adds nothing and leaves the row out of both strings.
                        if (strValues == null || strValues.equalsIgnoreCase("")) {
                            nTotalAmount += (double) 0;
                        } else {
                            this.nTotalAmount += Double.parseDouble(strValues);
                            // For HeadID 12, FeeDueID 34, field "3650.0" and fine 150.0 the entry
                            // is "12-34-3650.0-0-150.0-150.0"; the field already holds the due
                            // plus the fine.
                            String headinfo = info.getString("HeadID") + "-" + info.getString("FeeDueID") + "-" + strValues + "-0-" + fine + "-" + fine;
                            Feeheadidueidpayingamount += headinfo + "#";
                            feeheadernames += info.getString("HeadName") + "-";
                            System.out.println("Feeheadidueidpayingamount123_" + Feeheadidueidpayingamount);
                        }
                    }
                    // Updated after each row, so the last row leaves the full total on the button.
                    payonline.setText("Pay online " + this.nTotalAmount);
                }
            }
        }
        // Drops the trailing separator, so "a#b#" becomes "a#b" and "Tuition-Bus-" becomes
        // "Tuition-Bus".
        if (Feeheadidueidpayingamount.contains("#")) {
            Feeheadidueidpayingamount = Feeheadidueidpayingamount.substring(0, Feeheadidueidpayingamount.lastIndexOf("#"));
        }
        if (feeheadernames.contains("-")) {
            feeheadernames = feeheadernames.substring(0, feeheadernames.lastIndexOf("-"));
        }
        System.out.println("Feeheadidueidpayingamount robin " + Feeheadidueidpayingamount);
        System.out.println("Feeheadidueidpayingamount robin " + nTotalAmount);
    }

    /**
     * Returns true when the doubles are equal; otherwise compares their Double.toString texts,
     * each with its last two characters removed, character by character over the first text's
     * length. Each step overwrites isEqual, so the last position both texts share decides: 12.5
     * and 12.0 both become "12" and compare as true.
     */
    private boolean numberComparison(double dNumA, double dNumB) {

        boolean isEqual = true;
        String sNumA = Double.toString(dNumA);
        sNumA = sNumA.length() >= 2 ? sNumA.substring(0, sNumA.length() - 2) : sNumA;

        String sNumB = Double.toString(dNumB);
        sNumB = sNumB.length() >= 2 ? sNumB.substring(0, sNumB.length() - 2) : sNumB;

        if (dNumA != dNumB) {
            isEqual = false;
            for (int index = 0; index < sNumA.length(); index++) {
                if (index < sNumB.length()) {
                    isEqual = (sNumA.charAt(index) == sNumB.charAt(index));
                }
            }
        }
        return isEqual;
    }


    /**
     * Runs on a checkbox change in typed-amount mode. Each row's text is checked against its
     * outstanding amount, the first row read while pgmID is empty fixes the gateway, and valid
     * amounts of that gateway go into hmap. Rows of another gateway only raise an alert and keep
     * their old hmap entry. The totals come from partial_heads_total.
     */
    public void GetTotalAmount_partial(LinearLayout ll_List, JSONArray jArr) throws JSONException {
        nTotalAmount = 0.0d;
        Feeheadidueidpayingamount = "";
        String strValues;
        EditText editText_control;
        JSONObject info;
        View v;
        HashMap<String, String> map;
        feeheadernames = "";
        m_total_fineamount = "0.0";
        if (!(ll_List == null || jArr == null || jArr.length() <= 0)) {
            for (int i = 0; i < ll_List.getChildCount(); i++) {
                info = jArr.getJSONObject(i);
                v = ll_List.getChildAt(i);
                if (v != null) {
                    editText_control = (EditText) v.findViewById(R.id.tv_amountPaid);
                    // partial_payment sets each field's id and tag to its row index; this lookup
                    // by index replaces the layout-id result.
                    editText_control = (EditText) v.findViewById(i);
                    if (editText_control == null) {
                        editText_control = (EditText) v.findViewWithTag(Integer.valueOf(i));
                    }
                    if (editText_control != null) {
                        strValues = editText_control.getText().toString();
                        JSONObject curObj = jArr.getJSONObject(i);
                        if (this.pgmID.isEmpty()) {
                            this.pgmID = curObj.optString("PGMId");
                            this.pgTypes = curObj.optString("pgtype");
                        }
                        System.out.println("pgmID  : " + pgmID + "   " + curObj.optString("PGMId"));
                        if (this.pgmID.equalsIgnoreCase(curObj.optString("PGMId"))) {

                            double dHeadAmount = curObj.has("HeadAmount") ? curObj.getDouble("HeadAmount") : 0;
                            double dPaidAmount = curObj.has("AmountPaid") ? curObj.getDouble("AmountPaid") : 0;
                            double dAmountDue = dHeadAmount - dPaidAmount;
                            try {
                                // An amount above the outstanding one is cleared: outstanding
                                // 3500.0 and typed "4000" shows "Amount should be less than or
                                // equal to 3500.0". Text starting with "0" ("0", "05", "0.5") is
                                // cleared as zero. Empty text fails to parse, is caught, and stays
                                // empty. setText here fires the field's TextWatcher, which runs
                                // the three-argument version on the emptied field.
                                if (dAmountDue < Double.parseDouble(strValues)) {
                                    editText_control.setText("");
                                    m_alert.ShowToast("Amount should be less than or equal to " + dAmountDue);
                                    strValues = "";

                                } else if (strValues.startsWith("0") || Double.parseDouble(strValues) == 0) {
                                    editText_control.setText("");
                                    m_alert.ShowToast("Amount should not be Zero");
                                    strValues = "";
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            String strFineValue = getfineAmount(curObj);
                            if (strValues == null || strValues.equalsIgnoreCase("")) {
                                // The key stays with a null value, so partial_heads_total skips
                                // this row while a row without a key stays skipped too.
                                hmap.put("" + i, null);
                            } else {
                                map = new HashMap<String, String>();
                                // Drops the trailing ".0" of the fine text: "150.0" becomes "150"
                                // and "0.0" becomes "0", while "12.5" stays as it is.
                                if (strFineValue.endsWith(".0"))
                                    strFineValue = strFineValue.substring(0, strFineValue.length() - 2);
                                // For HeadID 12, FeeDueID 34, typed "500" and fine "150" the entry
                                // is "12-34-500-0-150-150"; here the typed amount does not include
                                // the fine.
                                String headinfo = info.getString("HeadID") + "-" + info.getString("FeeDueID") + "-" + strValues + "-0-" + strFineValue + "-" + strFineValue;
                                map.put("HeadName", info.getString("HeadName"));
                                map.put("onefield", headinfo);
                                map.put("strValue", strValues);
                                hmap.put("" + i, map);
                            }
                        } else {
                            m_alert.showAlert("Unicampus", "Please Select Only One Fee Head");
                        }
                    }
                    // Runs after every row, so the button shows a running total and the last row
                    // leaves the full one.
                    partial_heads_total();
                    payonline.setText("Pay online " + nTotalAmount);
                }
            }
        }
    }

    /**
     * Runs on each edit or focus change of a typed amount, with mPosion the row being edited. It
     * checks rows like the two-argument version and also keeps the selection to one gateway. Rows
     * 0 (gateway A) and 1 (B): typing 500 in row 1 with nothing selected makes B the gateway,
     * since pgmID is re-chosen while the running total is 0. Typing 200 in row 0 then clears it
     * with "Please Select Only One Fee Head."
     */
    public void GetTotalAmount_partial(LinearLayout ll_List, JSONArray jArr, int mPosion) throws JSONException {
        nTotalAmount = 0.0d;
        Feeheadidueidpayingamount = "";
        String strValues;
        EditText editText_control;
        JSONObject info;
        View v;
        HashMap<String, String> map;
        feeheadernames = "";
        m_total_fineamount = "0.0";
        if (!(ll_List == null || jArr == null || jArr.length() <= 0)) {
            for (int i = 0; i < ll_List.getChildCount(); i++) {
                info = jArr.getJSONObject(i);
                v = ll_List.getChildAt(i);
                if (v != null) {
                    editText_control = (EditText) v.findViewById(R.id.tv_amountPaid);
                    editText_control = (EditText) v.findViewById(i);
                    if (editText_control == null) {
                        editText_control = (EditText) v.findViewWithTag(Integer.valueOf(i));
                    }
                    if (editText_control != null) {
                        strValues = editText_control.getText().toString();
                        JSONObject curObj = jArr.getJSONObject(i);
                        // While nothing is selected, each row read replaces the gateway, so it
                        // ends as the gateway of the first row that makes the running total
                        // non-zero.
                        if (pgmID.isEmpty() || nTotalAmount_pgmID == 0) {
                            pgmID = curObj.optString("PGMId");
                            pgTypes = curObj.optString("pgtype");
                        }
                        System.out.println("pgmID===" + pgmID + "----PgTypes:" + pgTypes + "====" + nTotalAmount_pgmID);

                            double dHeadAmount = curObj.has("HeadAmount") ? curObj.getDouble("HeadAmount") : 0;
                            double dPaidAmount = curObj.has("AmountPaid") ? curObj.getDouble("AmountPaid") : 0;
                            double dAmountDue = dHeadAmount - dPaidAmount;
                            try {
                                if (dAmountDue < Double.parseDouble(strValues)) {
                                    editText_control.setText("");
                                    m_alert.ShowToast("Amount should be less than or equal to " + dAmountDue);
                                    strValues = "";

                                } else if (strValues.startsWith("0") || Double.parseDouble(strValues) == 0) {
                                    editText_control.setText("");
                                    m_alert.ShowToast("Amount should not be Zero");
                                    strValues = "";
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                      try {
                          System.out.println("pgmID  :pos A "+mPosion+"  "+i+"   ttl : "+nTotalAmount_pgmID);
                          // Only the row being edited is checked against the gateway, and an empty
                          // entry is never refused.
                          if (mPosion == i && !pgmID.equalsIgnoreCase(curObj.optString("PGMId")) && !strValues.isEmpty()) {
                              System.out.println("pgmID  :pos A  PGMID mismath");
                              editText_control.setText("");
                              m_alert.showAlert("", "Please Select Only One Fee Head.");
                              strValues = "";
                          }
                      }catch(Exception ex){ex.printStackTrace();}

                            String strFineValue = getfineAmount(curObj);
                            if (strValues == null || strValues.equalsIgnoreCase("")) {
                                hmap.put("" + i, null);
                            } else {
                                map = new HashMap<String, String>();
                                if (strFineValue.endsWith(".0"))
                                    strFineValue = strFineValue.substring(0, strFineValue.length() - 2);
                                String headinfo = info.getString("HeadID") + "-" + info.getString("FeeDueID") + "-" + strValues + "-0-" + strFineValue + "-" + strFineValue;
                                map.put("HeadName", info.getString("HeadName"));
                                map.put("onefield", headinfo);
                                map.put("strValue", strValues);
                                hmap.put("" + i, map);
                            }

                    }
                    partial_heads_total();
                    // Stored after each row, so the next row knows whether anything is selected
                    // yet.
                    nTotalAmount_pgmID = nTotalAmount;
                    payonline.setText("Pay online " + nTotalAmount);
                }
            }
        }
    }


    /**
     * Rebuilds the total, entry string and head names from the non-null hmap entries; a HashMap
     * keeps no row order, and the trailing "#" and "-" are left for the Pay online click to cut.
     * Entries "0" for 500, "1" null and "2" for 300 give a total of 800.0.
     */
    private void partial_heads_total() {
        nTotalAmount = 0.0d;
        Feeheadidueidpayingamount = "";
        HashMap<String, String> info;
        String strKey;
        feeheadernames = "";
        if (hmap != null) {
            for (Iterator<String> iterator = hmap.keySet().iterator(); iterator.hasNext(); ) {
                strKey = iterator.next();
                info = hmap.get(strKey);
                if (info != null) {
                    System.out.println("strkey : " + strKey);
                    nTotalAmount += Double.parseDouble(info.get("strValue"));
                    Feeheadidueidpayingamount += info.get("onefield") + "#";
                    feeheadernames += info.get("HeadName") + "-";
                }
            }
        }
    }


    /**
     * Returns one row's fine as Double text by the same rule as GetTotalAmount: 10 days late with
     * FineDays 3 and FineAmount 50 gives "150.0". It returns "0.0" when fines are off, when the
     * row is not late, or when Duedate does not parse.
     */
    private String getfineAmount(JSONObject info) {
        String strFineValue;
        try {
            double fine = 0.0;
            if (m_appSettings.getAppSetting("Fine_Process").equalsIgnoreCase("true")) {
                Date dlastPaidDate = new Date();
                SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                String formattedDate = df.format(dlastPaidDate);
                String sfine_duedate = info.optString("Duedate");
                Date d1 = df.parse(formattedDate);
                Date d2 = df.parse(sfine_duedate);
                long diff = d1.getTime() - d2.getTime();
                long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                int fineDays = Integer.parseInt(!m_appSettings.getAppSetting("FineDays").isEmpty() ? m_appSettings.getAppSetting("FineDays") : "1");
                if (diffDays > 0 && fineDays != 0) {
                    if (fineDays > 0) {
                        fine = ((double) ((int) (diffDays / ((long) fineDays)))) * info.optDouble("FineAmount");
                    }
                }
            }
            strFineValue = "" + fine;
        } catch (ParseException e) {
            e.printStackTrace();
            strFineValue = "0.0";
        }
        return strFineValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the payment screen reloads the dues, whatever its result code.
        if (requestCode == 10) {
            // The payments tab fetches its list again, so a payment just made shows there.
            m_bPayment = false;
            LoadFeeDueDetailsByAdmNo();

        }
    }

    /**
     * Adapter over a JSON array that builds a fee row per position: nCase 0 reads the due keys,
     * any other value the payment keys. getItem and getItemId both return the position.
     */
    public class ListAdapter extends BaseAdapter {

        JSONArray jArr;
        int nCase;

        public ListAdapter(JSONArray jArr, int nCase) {
            this.nCase = nCase;
            this.jArr = jArr;

        }

        @Override
        public int getCount() {
            // Count equals the array length, so the array must not be null.
            return jArr.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String feeHead, feeAmount, feeDate;
            // A new row is inflated on every call, without reusing convertView.
            View fees_row = getLayoutInflater().inflate(R.layout.fees_row, null, true);
            TextView feehead = (TextView) fees_row.findViewById(R.id.text_head);
            TextView amount1 = (TextView) fees_row.findViewById(R.id.text_amount);
            TextView date = (TextView) fees_row.findViewById(R.id.text_date);
            try {
                final JSONObject jObj = jArr.getJSONObject(position);
                if (nCase == 0) {
                    feeHead = jObj.getString("FEEHEADNAME");
                    feeAmount = jObj.getString("AmountDue");
                    feeDate = jObj.getString("DUEDATE");

                } else {
                    feeHead = jObj.getString("FeeHeadName");
                    feeAmount = jObj.getString("PaidAmount");
                    feeDate = jObj.getString("LastPaidDate");

                }
                feehead.setText(feeHead);
                amount1.setText(feeAmount);
                date.setText(feeDate);

                feehead.setTypeface(m_TypeFace);
                amount1.setTypeface(m_TypeFace);
                date.setTypeface(m_TypeFace);

            } catch (Exception ex) {


            }

            // A row whose keys are missing comes back with empty texts.
            return fees_row;
        }

    }


    /**
     * Sets a ListView's height to the sum of all its measured rows plus the dividers between them:
     * three rows of 40 px with 1 px dividers give 122 px. Without an adapter nothing changes.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Every row is measured against the list's current width, and the first row gets layout
        // params of that width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Builds the typed-amount dues rows: each row's amount field is editable, with its id and tag
     * set to the row index. Touching a field records its row in mpos, and every focus change and
     * edit recomputes the totals over all rows. The checkbox area is hidden, but its listener
     * still fills or clears the field. Rows are tinted by gateway.
     */
    private void partial_payment(final JSONArray jArr, final LinearLayout ll_List) {
        int size = 0;
        for (int i = 0; i < jArr.length(); i++) {
            try {
                JSONObject c = jArr.getJSONObject(i);

                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.fee06_partial, null);

                final TextView tv_feeHead = (TextView) view.findViewById(R.id.tv_feeHead);
                final EditText tv_amountPaid = (EditText) view.findViewById(R.id.tv_amountPaid);
                TextView tv_paymentDate = (TextView) view.findViewById(R.id.tv_paymentDate);
                tv_amountPaid.setEnabled(true);
                // The total methods find this field by this index, both as id and as tag.
                tv_amountPaid.setTag(i);
                tv_amountPaid.setId(i);
                LinearLayout ll_chk = (LinearLayout) view.findViewById(R.id.ll_chk);
                ll_chk.setVisibility(View.GONE);
                final CheckBox ckbox = (CheckBox) view.findViewById(R.id.ckbox);
                ckbox.setTag("CheckBox" + i);
                all_chk_tags += i + "~";

                tv_amountPaid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records the row before the focus and text events it causes, so the total
                        // methods know which row is being edited; returning false lets the touch
                        // still reach the field.
                        mpos=tv_amountPaid.getId();
                        return false;
                    }
                });

                tv_amountPaid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            // Runs both when the field gains focus and when it loses it.
                            GetTotalAmount_partial(ll_List, jArr,mpos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                tv_amountPaid.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            GetTotalAmount_partial(ll_List, jArr,mpos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        JSONObject jSubObj;
                        double dHeadAmount, dPaidAmount, dAmountDue = 0.0, Fine_Process;
                        try {
                            // The row index is read back from the checkbox tag, so "CheckBox3"
                            // gives 3.
                            int position = Integer.parseInt(ckbox.getTag().toString().replace("CheckBox", ""));
                            jSubObj = jArr.getJSONObject(position);

                            dHeadAmount = jSubObj.has("HeadAmount") ? jSubObj.getDouble("HeadAmount") : 0;
                            dPaidAmount = jSubObj.has("AmountPaid") ? jSubObj.getDouble("AmountPaid") : 0;
                            try {
                                if (m_appSettings.getAppSetting("Fine_Process").equalsIgnoreCase("true")) {
                                    Date dlastPaidDate = new Date();
                                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                                    String formattedDate = df.format(dlastPaidDate);
                                    String sfine_duedate = jSubObj.optString("Duedate");
                                    Date d1 = df.parse(formattedDate);
                                    Date d2 = df.parse(sfine_duedate);
                                    long diff = d1.getTime() - d2.getTime();
                                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                    int fineDays = Integer.parseInt(!m_appSettings.getAppSetting("FineDays").isEmpty() ? m_appSettings.getAppSetting("FineDays") : "1");
                                    if (diffDays > 0 && fineDays != 0) {
                                        if (fineDays > 0) {
                                            Fine_Process = ((double) ((int) (diffDays / ((long) fineDays)))) * jSubObj.optDouble("FineAmount");
                                        } else {
                                            Fine_Process = 0.0;
                                        }
                                    } else {
                                        Fine_Process = 0.0;
                                    }
                                } else {
                                    Fine_Process = 0.0;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Fine_Process = 0.0;
                            }

                            // HeadAmount 5000, AmountPaid 1500 and a fine of 150 give 3650.0 in
                            // the field.
                            dAmountDue = dHeadAmount - dPaidAmount + Fine_Process;


                            double dValue = dAmountDue;
                            // Setting the field also fires its TextWatcher, which recomputes
                            // before the call below.
                            String strValues = Double.toString(dValue);
                            if (isChecked) {
                                tv_amountPaid.setText(strValues);
                            } else {
                                tv_amountPaid.setText("");
                            }
                            String tag = jSubObj.getString("Duedate");
                            if(!is_cleared)
                            GetTotalAmount_partial(ll_List, jArr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                if (i % 2 != 0) {
                    tv_feeHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    tv_amountPaid.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    tv_paymentDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }
                // Rows of the same payment gateway share a background colour
                for (int j = 0; j < list_pgmIDs.size(); j++) {
                    if (list_pgmIDs.get(j).equalsIgnoreCase(c.optString("PGMId"))) {
                        String color_val;
                        if (j == 0)
                            color_val = "#0d484" + j;
                        else if (j == 1) {
                            color_val = "#483f0" + j;
                        } else if (j == 2) {
                            color_val = "#EAEAE" + j;
                        } else
                            color_val = "#400f0d";
                        view.setBackgroundColor(Color.parseColor(color_val));
                        tv_amountPaid.setBackgroundColor(Color.parseColor(color_val));
                    }
                }

                double amountpaid = c.has("AmountPaid") ? c.getDouble("AmountPaid") : 0.0;
                double head_amout = c.has("HeadAmount") ? c.getDouble("HeadAmount") : 0.0;
                double dValue = head_amout - amountpaid;
                // The label shows the head name with its outstanding amount, such as "Tuition
                // 3500.0".
                tv_feeHead.setText(c.getString("HeadName") + " " + dValue);
                tv_paymentDate.setText(c.getString("Duedate"));
                // size is the count of digits before the decimal point: "3500.0" gives 4.
                String amount = dValue + "";
                if (amount != null && !amount.equalsIgnoreCase("")) {
                    if (amount.contains(".")) {
                        String arr[] = amount.split("\\.");
                        size = arr[0].length();
                    } else
                        size = amount.length();
                }
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(size);
                // Rows are added in array order, keeping child i matched to array index i.
                ll_List.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Builds the checkbox dues rows: the amount field cannot be edited and shows the due plus fine
     * only while its box is ticked. Each change fixes the gateway when nothing is selected, then
     * runs checkboxHandling and GetTotalAmount unless the list has just been rebuilt.
     */
    private void checkboxpayment(final JSONArray jArr, final LinearLayout ll_List) {
        int size = 0;
        for (int i = 0; i < jArr.length(); i++) {
            try {
                final JSONObject c = jArr.getJSONObject(i);

                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.fee06_customlist, null);

                final TextView tv_feeHead = (TextView) view.findViewById(R.id.tv_feeHead);
                final EditText tv_amountPaid = (EditText) view.findViewById(R.id.tv_amountPaid);
                TextView tv_paymentDate = (TextView) view.findViewById(R.id.tv_paymentDate);
                tv_amountPaid.setEnabled(false);
                tv_amountPaid.setTag(i);
                tv_amountPaid.setId(i);
                final CheckBox ckbox = (CheckBox) view.findViewById(R.id.ckbox);
                ckbox.setTag("CheckBox" + i);
                all_chk_tags += i + "~";
                ckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        JSONObject jSubObj;
                        double dHeadAmount, dPaidAmount, dAmountDue = 0.0, Fine_Process;
                        try {
                            int position = Integer.parseInt(ckbox.getTag().toString().replace("CheckBox", ""));
                            jSubObj = jArr.getJSONObject(position);

                            dHeadAmount = jSubObj.has("HeadAmount") ? jSubObj.getDouble("HeadAmount") : 0;
                            dPaidAmount = jSubObj.has("AmountPaid") ? jSubObj.getDouble("AmountPaid") : 0;
                            // The first box ticked while the total is 0 fixes the gateway sent to
                            // the payment screen.
                            if (pgmID.isEmpty() || nTotalAmount_pgmID == 0) {
                                pgmID = jSubObj.optString("PGMId");
                                pgTypes = jSubObj.optString("pgtype");
                            }
                            System.out.println("pgmID_checkboxpayment" + pgmID + "***PgTypes:" + pgTypes + "pos***" + nTotalAmount);
                            try {
                                // Same fine rule as getfineAmount; a Duedate that does not parse
                                // gives 0.
                                if (m_appSettings.getAppSetting("Fine_Process").equalsIgnoreCase("true")) {
                                    Date dlastPaidDate = new Date();
                                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                                    String formattedDate = df.format(dlastPaidDate);
                                    String sfine_duedate = jSubObj.optString("Duedate");
                                    Date d1 = df.parse(formattedDate);
                                    Date d2 = df.parse(sfine_duedate);
                                    long diff = d1.getTime() - d2.getTime();
                                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                                    int fineDays = Integer.parseInt(!m_appSettings.getAppSetting("FineDays").isEmpty() ? m_appSettings.getAppSetting("FineDays") : "1");
                                    if (diffDays > 0 && fineDays != 0) {
                                        if (fineDays > 0) {
                                            Fine_Process = ((double) ((int) (diffDays / ((long) fineDays)))) * jSubObj.optDouble("FineAmount");
                                        } else {
                                            Fine_Process = 0.0;
                                        }
                                    } else {
                                        Fine_Process = 0.0;
                                    }
                                } else {
                                    Fine_Process = 0.0;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Fine_Process = 0.0;
                            }

                            dAmountDue = dHeadAmount - dPaidAmount + Fine_Process;


                            double dValue = dAmountDue;
                            String strValues = Double.toString(dValue);
                            // Setting the field before the calls below lets GetTotalAmount read
                            // the new value; unticking empties it, so the row drops out of the
                            // total.
                            if (isChecked) {
                                tv_amountPaid.setText(strValues);
                            } else {
                                tv_amountPaid.setText("");
                            }
                            String tag = jSubObj.getString("Duedate");
                            if(!is_cleared)
                                checkboxHandling(jArr, ll_List, tag, isChecked, Fine_Process + "", position);
                            if(!is_cleared)
                                GetTotalAmount(ll_List, jArr, Fine_Process + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                if (i % 2 != 0) {
                    tv_feeHead.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    tv_amountPaid.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    tv_paymentDate.setBackgroundColor(Color.parseColor("#EAEAEA"));
                }

                double amountpaid = c.has("AmountPaid") ? c.getDouble("AmountPaid") : 0;
                double head_amout = c.has("HeadAmount") ? c.getDouble("HeadAmount") : 0;
                double dValue = head_amout - amountpaid;
                tv_feeHead.setText(c.getString("HeadName") + " " + dValue);
                tv_paymentDate.setText(c.getString("Duedate"));
                String amount = dValue + "";
                if (amount != null && !amount.equalsIgnoreCase("")) {
                    if (amount.contains(".")) {
                        String arr[] = amount.split("\\.");
                        size = arr[0].length();
                    } else
                        size = amount.length();
                }
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(size);
                ll_List.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Inclusive range check that accepts the bounds in either order: (10, 5, 7) gives true, as
     * does (5, 10, 5).
     */
    private boolean isInRange(double low, double high, double x) {
        return high > low ? (x >= low && x <= high) : (x >= high && x <= low);
    }
}
