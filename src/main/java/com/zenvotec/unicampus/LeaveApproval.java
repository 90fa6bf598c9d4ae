/*
 * Shows the leave approval screen. onCreate hides the window title, inflates the layout, sets the
 * header text and wires the submit button, whose click only shows a short toast asking the user to
 * fill in details. The class also implements the task-completion callback, but that callback has
 * an empty body, so a finished background task never changes this screen.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LeaveApproval extends Activity implements ITaskCompleteListener {

	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID_VIEW = 2222;

	private String m_strClassId = "";
	private String m_strLeaveType = "";
	private String m_strLeavetypeId = "";
	private String m_strLeaveId= "";

	private int day, month, year;
	private int nDay, nMonth, nYear;
	private int nVDay, nVMonth, nVYear;
	int nModule;

	String m_strAcademicYearID, m_strUserName = "", m_strPartnerID,
			m_strsubjectId = "", m_strtitle = "", m_strdetails = "", m_str_reason = "", m_strduedate = "",
			m_strsmsreq = "False";

	TextView m_tv_Homework,m_tv_date,tv_nochoose;
	List<String> m_lstClassNames,strList;String m_filepath="",m_filename="";
	List<String> m_lstSectionNames;
	List<String> m_LstUserModules;
	LinearLayout ll_history;

	ListView m_lvHomeWork;
	HashMap<String, String> m_hshMap;
	HashMap<String, HashMap<String, String>> m_lstClassItems,m_lstSectionItems,
			list_LeaveTypeHmap;
	ArrayList<HashMap<String, String>> m_lstArray;
	AppSettings m_appSettings;
	Dialog m_listDialog;
	EditText et_title,et_details,edt_reason,et_fromdate,et_todate,edt_leave_balance;
	Button btn_submit;AsyncTaskManager mAsyncTaskManager=null;
	String m_strURL;
	KYCTask m_task;
	AlertClass m_alert;
	Typeface m_TypeFace;
	private DrawerGarment mDrawerGarment;
	private final int PICK_FILE_REQUEST = 11;
	/**
	 * Two-digit month labels indexed from zero, so index i holds month i + 1; for example, index 2
	 * gives "03".
	 */
	String [] monthsNumeOnric= { "01","02","03","04","05","06","07","08","09","10","11","12"};
	AutoCompleteTextView auto_select_Emploeyee,auto_from_Date_type,auto_to_Date_type,
			auto_Leave_Type;
	String m_strFromDate="",m_strToDate="",m_strFromDate_Month="",m_strToDate_Month="",
			m_strPreviousDate="",m_strTodayDate="";
	
	Date m_FromDate,m_ToDate;
	SimpleDateFormat df;
	int daysDifference;
	double fullOrhalfDayValue;
	String from_date_Ltype,to_date_Ltype;
	Double leaveBalance;
	boolean b_RecordsFetched=false;

	/**
	 * Short month names that line up by index with monthsinteger below, so index 11 pairs "Dec"
	 * with "12".
	 */
	String[] months= { "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	String [] monthsinteger= { "1","2","3","4","5","6","7","8","9","10","11","12"};
	/**
	 * Labels for the two halves of a day.
	 */
	String [] typearray= { "First Half","Second Half"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws if a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_approval);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.txt_dash_la));
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toast appears on every click, whatever the fields contain, and nothing is
				// sent.
				Toast.makeText(LeaveApproval.this, "Please Fill Details",Toast.LENGTH_SHORT).show();
			}

		});
		
	}

	/**
	 * Left empty, so the result of any task that reports here is dropped.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

	}

	
}
