/*
 * Shows one user's monthly attendance on a calendar fragment, limited to the academic year between
 * the FromDate and ToDate settings, next to a side-drawer menu built from the user's enabled
 * modules. When the calendar changes month, the listener checks that month against the academic
 * range, clears the counters and calls AttendanceDetails, which runs a KYCTask through the
 * AsyncTaskManager. onTaskComplete turns the JSON "Table" rows into datesList, keyed by two-digit
 * day, and fills the remaining days through LoadList. setCustomResourceForDates1 then colours each
 * date and counts present, absent and holiday days for the summary text views. The displayed month
 * lives in iMonth (zero-based) and iYear; the listener sets them and the loading steps read them.
 */
package com.zenvotec.unicampus;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calendar.shared.CalendarListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Attendance1 extends FragmentActivity implements ITaskCompleteListener {
	String m_strURL;

	/**
	 * Read once from AppSettings in onCreate and sent with every attendance request.
	 */
	private String m_strUserName, m_strPartnerID, m_strAcademicYearID;
	AppSettings m_appSettings;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	Calendar myCal;
	/**
	 * Academic-year bounds parsed from "dd MMM yyyy" settings; a bound is null when its setting
	 * does not parse.
	 */
	Date m_CurrentDate,m_FromDate,m_ToDate;
	/**
	 * iMonth is zero-based (0 is January) and iYear is the full year; together they name the month
	 * on screen and are updated by onChangeMonth before each request.
	 */
	int iMonth, iYear;
	/**
	 * Within LoadList, the last day of the month treated as already past; each LoadList call
	 * recomputes it.
	 */
	int iDay = 1;
	/**
	 * Today's zero-based month and year, captured in onCreate for LoadList to compare against.
	 */
	int nCurrentMonth, nCurrentYear;
	/**
	 * Day, zero-based month and year of each academic bound, filled by InitializeValues; they stay
	 * 0 when a bound did not parse.
	 */
	int nToDay, nFromDay,nToMonth, nFromMonth,nToYear, nFromYear;
	int daysInMonth;
	private DrawerGarment mDrawerGarment;
	/**
	 * All three use the "dd MMM yyyy" form; m_strCurrentDate is rebuilt on every month change.
	 */
	String m_strToDate="",m_strFromDate="",m_strCurrentDate="";

	TextView m_tvPresent, m_tvAbscent, m_tvHoliday;

	List<String> m_LstUserModules;
	AlertClass m_alert;
	Typeface m_TypeFace;

	Resources resources;
	/**
	 * Tallies for the displayed month; they are reset before each load and incremented by
	 * setCustomResourceForDates1.
	 */
	int m_nPresentCount=0;
	int m_nAbscentCount=0;
	int m_nHolidayCount=0;

	/**
	 * Maps the trimmed Date text of each server row to its Reason; it is recreated on every
	 * completed task and read when a date is tapped.
	 */
	HashMap<String, String> m_hshHolidaysMap;
	TextView m_tv_present_percentage,m_tv_abscent_percentage,m_tv_holiday_percentage;
	/**
	 * Both arrays are indexed by zero-based month; months1 holds the short names matching the MMM
	 * parse pattern, and months holds the upper-case names used for titles and LoadList date
	 * strings, which SimpleDateFormat still parses because it accepts full month names.
	 */
	String []months1={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	String []months={"JANUARY","FEBRUARY","MARCH","APRIL","MAY","JUNE","JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.attendance));
		
		resources = getResources();
		
		m_hshAllItems=new HashMap<String, HashMap<String,HashMap<String,String>>>();
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes along whatever the previous instance retained across a configuration change, or
		// null on a first start.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		m_tvPresent = (TextView) findViewById(R.id.tv_present);
		m_tvAbscent = (TextView) findViewById(R.id.tv_abscent);
		m_tvHoliday = (TextView) findViewById(R.id.tv_holiday);

		m_tv_present_percentage = (TextView) findViewById(R.id.tv_present_percentage);
		m_tv_abscent_percentage= (TextView) findViewById(R.id.tv_abscent_percentage);

		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		
		m_strURL+="LoadAttendance1/?UserId="+m_strUserName+"&PartnerID="+m_strPartnerID+"&acdemicId="+m_strAcademicYearID+"&Month=05&Year=2015";

		// Both settings must read like "15 Jun 2015"; any other form leaves the matching Date
		// null.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		m_FromDate=convertStringToDate(m_strFromDate);
		m_ToDate=convertStringToDate(m_strToDate);

		// Must run after both bounds are parsed, because it splits their formatted text.
		InitializeValues();
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView lvDrawerMenuList = (ListView) findViewById(R.id.list1);
		
		// The module type picks the menu: 0 gives up to eight modules plus My Account and Logout,
		// 6 gives Events and Attendance plus My Account and Logout, and any other value gives
		// Events and Fee Management plus Logout.
		int moduleType = m_appSettings.getModule("MODULE");
		List<String> lstAllModules = new ArrayList<String>();
		List<Integer> lstImages = new ArrayList<Integer>();
			
		m_LstUserModules = new ArrayList<String>();
		// getUserModules adds to m_LstUserModules, so the list has to be created first.
		getUserModules();
		
		// Labels and icons are always added in pairs, so the same index in lstAllModules and
		// lstImages describes one menu row.
		if(m_LstUserModules != null){
			if(moduleType == 0){
				if(m_LstUserModules.contains("Alerts")){
					lstAllModules.add(getString(R.string.txt_dash_al));
					lstImages.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					lstAllModules.add(getString(R.string.txt_dash_hw));
					lstImages.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					lstAllModules.add(getString(R.string.txt_dash_fd));
					lstImages.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					lstAllModules.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					lstAllModules.add(getString(R.string.txt_dash_at));
					lstImages.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")){
					lstAllModules.add(getString(R.string.txt_dash_tt));
					lstImages.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")){
					lstAllModules.add(getString(R.string.txt_dash_ex));
					lstImages.add(R.drawable.exams_ic);
				}
				if(m_LstUserModules.contains("Feed Back")){
					lstAllModules.add(getString(R.string.txt_dash_fb));
					lstImages.add(R.drawable.feedback_ic);
				}
				lstAllModules.add(getString(R.string.txt_dash_ma));
				lstImages.add(R.drawable.my_account_ic);
				lstAllModules.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
			}else if(moduleType == 6){
				if(m_LstUserModules.contains("Events")){
					lstAllModules.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					lstAllModules.add(getString(R.string.txt_dash_sat));
					lstImages.add(R.drawable.attendance_ic);
				}
				lstAllModules.add(getString(R.string.txt_dash_ma));
				lstImages.add(R.drawable.my_account_ic);
				lstAllModules.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
			}else{
				if(m_LstUserModules.contains("Events")){
					lstAllModules.add(getString(R.string.txt_dash_ev));
					lstImages.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					lstAllModules.add(getString(R.string.txt_dash_fm));
					lstImages.add(R.drawable.fee_ic);
				}
				lstAllModules.add(getString(R.string.txt_dash_lg));
				lstImages.add(R.drawable.logout_ic);
			}
		}
		
		ImageAndTextAdapter adap = new ImageAndTextAdapter(this,
				R.layout.custom_listview, lstAllModules, lstImages);
		
		lvDrawerMenuList.setAdapter(adap);
		lvDrawerMenuList.setOnItemClickListener(new ClickItemListener(this, false, mDrawerGarment, 1, getString(R.string.txt_dash_at)));

		ViewGroup header = (ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header);

		ImageView im = (ImageView) header.findViewById(R.id.menu);
		
		TextView tvOptions = (TextView) findViewById(R.id.options);
		// The same light font is reused for the calendar's month title in onChangeMonth.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tvOptions.setTypeface(m_TypeFace);
		tvTitle.setTypeface(m_TypeFace);
		
		ImageView ivHome = (ImageView) findViewById(R.id.home);
		// Home leaves the screen with the same slide animation as the back key.
		ivHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Attendance1.this.finish();
				Attendance1.this
				.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		im.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		
		// datesList must exist before the first response, because onTaskComplete clears and
		// refills it.
		datesList = new HashMap<String, HashMap<String,String>>();
		// Formats tapped dates like "07 May 2015", the same shape as the holiday map keys.
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		
		caldroidFragment = new CalendarFragment();

		// Restores the state saved under the same key in onSaveInstanceState; on a fresh start it
		// opens on today's month, where Calendar.MONTH is zero-based, so May becomes 5.
		if (savedInstanceState != null) {
				caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
		
		Date date1 = Calendar.getInstance().getTime();
		SimpleDateFormat sfd1 = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
		// For today's date, "07 05 2015" splits into iYear 2015, and iMonth and nCurrentMonth 4.
		String dateToString = sfd1.format(date1);
		String[] strarrayDate = dateToString.split(" ");
		Log.d("String_arrayDate_", dateToString);
		iYear = Integer.parseInt(strarrayDate[2]);
		iMonth = Integer.parseInt(strarrayDate[1])-1;
		nCurrentMonth = Integer.parseInt(strarrayDate[1])-1;
		nCurrentYear = Integer.parseInt(strarrayDate[2]);
		
		myCal = new GregorianCalendar(iYear, iMonth, iDay);
		// Days in the current month, such as 31 for May; LoadList recomputes this for whichever
		// month it loads.
		daysInMonth = myCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Log.d("String_MaxDays_", String.valueOf(daysInMonth));

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.calendar1, caldroidFragment);
		transaction.commit();

		final CalendarListener listener = new CalendarListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// A tapped date shows an alert only when it is a key in the holiday map with a
				// non-empty reason; every other day does nothing.
				String reason=m_hshHolidaysMap!=null ? m_hshHolidaysMap.get(formatter.format(date)) : null;
					if(m_hshHolidaysMap!=null)
					{
						if(m_hshHolidaysMap.containsKey(formatter.format(date)))
						{
							if(reason!=null && !reason.equalsIgnoreCase(""))
							{
								m_alert.showAlert("", reason);
							}
						}
					}	
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// The calendar reports a one-based month, so it is stored minus one to match the
				// zero-based month fields.
				iYear = year;
				iMonth = month-1;
				// Counters and labels drop to zero so the previous month's figures are not shown
				// while a request is pending or after the month is rejected.
				m_nPresentCount=0;
				m_nAbscentCount=0;
				m_nHolidayCount=0;
				String clickedPresentCount=String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
				m_tvPresent.setText(clickedPresentCount);

				// total is always 0 at this point, so both percentages display as 0.0.
				float total = m_nPresentCount+m_nAbscentCount;
				float TotalpresentPercentage = total > 0 ? (m_nPresentCount/total)*100 : 0;

				Log.d("Log_1_present", String.valueOf(TotalpresentPercentage));
				String clickedPresentPercentage=String.format(resources.getString(R.string.txt_pp), ""+TotalpresentPercentage);
				m_tv_present_percentage.setText(clickedPresentPercentage);
				m_tv_present_percentage.append("%");

				String clickedAbsentCount=String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
				m_tvAbscent.setText(clickedAbsentCount);
				float TotalAbsentPercentage = total > 0 ? (m_nAbscentCount/total)*100 : 0;
				Log.d("Log_1_abscent", String.valueOf(TotalAbsentPercentage));
				String clickedAbsentPercentage=String.format(resources.getString(R.string.txt_aa), ""+TotalAbsentPercentage);
				m_tv_abscent_percentage.setText(clickedAbsentPercentage);
				m_tv_abscent_percentage.append("%");
				
				String clickedHolidayCount=String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
				m_tvHoliday.setText(clickedHolidayCount);
				
				// With FromDate "15 Jun 2015", moving to June first builds "01 Jun 2015", which is
				// earlier than the start; the check below swaps in day 15, so the comparison gives
				// 0 and the month is accepted.
				m_strCurrentDate="01 "+months1[month-1]+" "+year;
				Date currentDate=convertStringToDate(m_strCurrentDate);
				if(currentDate.getMonth()==m_FromDate.getMonth() &&
						currentDate.getYear()==m_FromDate.getYear())
				{
					m_strCurrentDate= DayFromDate(m_strFromDate)+" "+months1[month-1]+" "+year;
					currentDate=convertStringToDate(m_strCurrentDate);
				}
				if(currentDate.getMonth()==m_ToDate.getMonth() &&
						currentDate.getYear()==m_ToDate.getYear())
				{
					m_strCurrentDate= DayFromDate(m_strToDate)+" "+months1[month-1]+" "+year;
					currentDate=convertStringToDate(m_strCurrentDate);
				}
				// A month past the academic end, or before its start, keeps the title on the
				// bound's month name with the requested year and shows an alert instead of sending
				// a request.
				if(currentDate.compareTo(m_ToDate) > 0)
				{
					String dateString = months[m_ToDate.getMonth()]+" "+iYear;
					caldroidFragment.refreshMonthTitleTextView(dateString, m_TypeFace);
					m_alert.showAlert("", "Oops! Present Date Out of Academic year");
				}
				else if(currentDate.compareTo(m_FromDate) < 0)
				{
					String dateString = months[m_FromDate.getMonth()]+" "+iYear;
					caldroidFragment.refreshMonthTitleTextView(dateString, m_TypeFace);
					m_alert.showAlert("", "Oops! Present Date Out of Academic year");
				}
				else
				{
					String dateString = months[month-1]+" "+iYear;
					caldroidFragment.refreshMonthTitleTextView(dateString, m_TypeFace);
					// The request is sent only when the network is reported available; otherwise a
					// toast is shown.
					if(NetWorkStatus.getNetWorkStatus())
					{
						AttendanceDetails(String.valueOf(month), String.valueOf(year));
					}
					else
					{						
						ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}

			

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			

			@Override
			public void onCaldroidViewCreated() {
			}
		};
		// Hands the academic bounds to the calendar as its maximum and minimum dates.
		caldroidFragment.setCaldroidListener(listener);
		caldroidFragment.setMaxDate(m_ToDate);
		caldroidFragment.setMinDate(m_FromDate);
		
		
	}

	@Override
	protected void onStop() {
		// Closes an open drawer so it is not left open when the activity comes back.
		if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
			mDrawerGarment.closeDrawer();
		}
		
		super.onStop();
	}

	/**
	 * Reads the "<user>_MODULES" setting: "Alerts: Events" gives ["Alerts", "Events"], text
	 * without a colon becomes one untrimmed entry, and null or empty text gives an empty list.
	 */
	public void getUserModules() {
		if(m_LstUserModules != null)
			m_LstUserModules.clear();
		String allModules = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		
		if(allModules != null && !allModules.equalsIgnoreCase("")){
			if(allModules.contains(":")){
				String tempArray[] = allModules.trim().split(":");
				if(tempArray != null && tempArray.length > 0){
					for (String module : tempArray) {
						m_LstUserModules.add(module.trim());
					}
				}
			}else{
				m_LstUserModules.add(allModules);
			}
		}
	}
	
	/**
	 * Splits each bound formatted as "dd MM yyyy": "15 Jun 2015" gives nFromDay 15, nFromMonth 5
	 * and nFromYear 2015; a null bound leaves its three fields unchanged.
	 */
	public void InitializeValues() 
	{
		SimpleDateFormat formatterDateTime = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
		Date ExamParentDate;
		if(m_FromDate!=null)
		{			
			ExamParentDate = m_FromDate;
			String ParentDateToString = formatterDateTime.format(ExamParentDate);
			String[] strParentArrayDate = ParentDateToString.split(" ");
			if(strParentArrayDate.length > 2)
			{
				nFromDay = Integer.parseInt(strParentArrayDate[0]);
				nFromMonth = Integer.parseInt(strParentArrayDate[1])-1;
				nFromYear = Integer.parseInt(strParentArrayDate[2]);
			}
		}

		if(m_ToDate!=null)
		{
			ExamParentDate = m_ToDate;
			String ParentDateToString = formatterDateTime.format(ExamParentDate);
			String[] strParentArrayDate = ParentDateToString.split(" ");
			if(strParentArrayDate.length > 2)
			{
				nToDay = Integer.parseInt(strParentArrayDate[0]);
				nToMonth = Integer.parseInt(strParentArrayDate[1])-1;
				nToYear = Integer.parseInt(strParentArrayDate[2]);
			}
		}
		
	}
	
	/**
	 * Returns the text before the first space, so "15 Jun 2015" gives "15"; empty text gives "0",
	 * and so does null.
	 */
	public String DayFromDate(String Date)
	{
		String DayDate="0";
		if(Date!=null)
		{
			if(Date.length()>0)
			{
				DayDate=Date.split(" ")[0].toString();
			}
			else
			{
				DayDate="0";
			}
		}
		
		return DayDate;
	}
 
	
	
	/**
	 * Returns null when the text is null or does not match "dd MMM yyyy", after printing the
	 * exception; callers receive null instead of an exception.
	 */
	public Date convertStringToDate(String dateInString)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date date = null;
		try {

			date = formatter.parse(dateInString);

		} catch (Exception ex) {
			System.out.println(ex);
		}
		return date;
	}

	/**
	 * Month arrives one-based and unpadded, such as "5", straight from onChangeMonth.
	 */
	public void AttendanceDetails(String Month,String year)
	{
		HashMap<String,String> Params = new HashMap<String,String>();
		Params.put("UserId", m_strUserName);
		Params.put("PartnerID", m_strPartnerID);
		Params.put("acdemicId", m_strAcademicYearID);
		Params.put("Month", Month);
		Params.put("Year", year);
		
		// mParameters is the HashMap's toString form, like {Month=5, UserId=...}, with entries in
		// no fixed order.
		String mParameters = Params.toString();
		String mUrl= m_appSettings.getAppSetting("SettingURL")+"LoadAttendance/?";
		// onTaskComplete handles the response only when the task's case is 13, matching the first
		// element here.
		setupTask(new String[] { "13",mUrl, mParameters });
	}

	public void setupTask(String[] aStringArray) {
		// The previous task is reset before the new one is set up, so only the latest month's
		// request is tracked.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), aStringArray);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean bReturn = false;
		// Back closes an open drawer first and returns false, which keeps the activity; otherwise
		// it finishes with the slide animation; any other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
				mDrawerGarment.closeDrawer();
				return false;
			}else{
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				bReturn = super.onKeyDown(keyCode, event);
			}
		}
		return bReturn;
	}

	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	/**
	 * Keys are two-digit days "01" to "31"; each value holds "Date<dd>" and "Type<dd>" entries,
	 * plus any other row fields from the server.
	 */
	HashMap<String, HashMap<String, String>> datesList;
	
	private HashMap<String, String> mHashMap ;

	/**
	 * Maps a zero-based month index, stored as text, to the datesList recorded for it; it is not
	 * keyed by year.
	 */
	HashMap<String,HashMap<String,HashMap<String,String>>> m_hshAllItems;
	
	// Fills in the days missing from the server data: days up to iDay as present, later ones as "L"
	public void LoadList()	{

		// For the displayed month, iDay becomes the whole month for a past month or year, today's
		// day for the current month, and 0 for a later one; for example, on 12 May days 1 to 12
		// get "P" and days 13 to 31 get "L".
		Calendar c = Calendar.getInstance();
		iDay = 1;
		// Day counts follow the displayed month, so February 2016 gives 29.
		daysInMonth = new GregorianCalendar(iYear, iMonth, iDay).getActualMaximum(Calendar.DAY_OF_MONTH);
		if (iYear == nCurrentYear)
		{
			if (iMonth < nCurrentMonth) {
				iDay = daysInMonth;
			} else if (iMonth == nCurrentMonth) {
				iDay = c.get(Calendar.DAY_OF_MONTH);
			} else if (iMonth > nCurrentMonth) {
				iDay = 0;
			}
		}
		else if (iYear < nCurrentYear)
		{
			iDay=daysInMonth;
		}
		else
		{
			iDay=0;
		}
		for (int i = 1; i <= daysInMonth; i++)
		{
			String key,key2;
			if (i < 10) {
				key = "0" + i;
				key2=key;
			} else {
				key = "" + i;
				key2=key;
			}
			HashMap<String, String> hsh=new HashMap<String, String>();
			String mDate=key2+" "+months[iMonth]+" "+iYear;
			hsh.put("Date"+key2, ""+mDate);
			if(i<=iDay)
			{
				
				hsh.put("Type"+key2,"P");
			}
			else
			{
				hsh.put("Type"+key2,"L");
			}
			// Only days the server did not send are added, so rows from the response keep their
			// own type.
			if(!datesList.containsKey(key))
				datesList.put(key,hsh);
		}

	}
	/**
	 * Like LoadList(), but limited to the academic range: day is the first academic day in the
	 * start month, day1 is the last in the end month, and -1 disables either. With day 15 in June,
	 * only days 15 to 30 are added.
	 */
	public void LoadList(int day,int day1) {
		iDay = 1;
		Calendar c = Calendar.getInstance();
		daysInMonth = new GregorianCalendar(iYear, iMonth, iDay).getActualMaximum(Calendar.DAY_OF_MONTH);
		// A past year, or any month index below today's, fills the whole month; the current month
		// index stops at today; a higher index fills none.
		if (iYear < nCurrentYear || iMonth < nCurrentMonth) {
			iDay = daysInMonth;
		} else if (iMonth == nCurrentMonth) {
			iDay = c.get(Calendar.DAY_OF_MONTH);
		}
		else if(iMonth > nCurrentMonth && iYear < nCurrentYear)
		{
			iDay = daysInMonth;
		}
		else if (iMonth > nCurrentMonth) {
			iDay = 0;
		} 
		
		for (int i = 1; i <= daysInMonth; i++)
		{
			String key,key2;
			if (i < 10) {
				key = "0" + i;
				key2=key;
			} else {
				key = "" + i;
				key2=key;
			}
			HashMap<String, String> hsh=new HashMap<String, String>();
			String mDate=key2+" "+months[iMonth]+" "+iYear;
			hsh.put("Date"+key2, ""+mDate);
			if(i<=iDay)
			{
				
				hsh.put("Type"+key2,"P");
			}
			else
			{
				hsh.put("Type"+key2,"L");
			}
			if(!datesList.containsKey(key))
			{
				if(day!=-1 && i>=day)
				{
					datesList.put(key,hsh);
				}	
				else if(day1!=-1 && i<=day1)
				{
					datesList.put(key,hsh);
				}			
			}				
		}
	}
	
	/**
	 * Colours each day of the displayed month from its Type letter (H holiday, A absent, P
	 * present, anything else such as L neutral) and adds to the counters. It runs after LoadList
	 * so that daysInMonth and the filled-in days are current.
	 */
	private void setCustomResourceForDates1()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		Date date=null;
		for (int k = 1; k <= daysInMonth; k++) {
			if (caldroidFragment != null) {

				String key;
				if (k < 10) {
					key = "0" + k;
				} else {
					key = "" + k;
				}
					HashMap<String, String> h1 = (HashMap<String, String>) datesList
							.get(""+key);
					if(h1!=null)
					{
						String strDate=(String)h1.get("Date"+key);
						try {
							 date=formatter.parse(strDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String type=(String) h1.get("Type"+key);
						// Matching ignores case, so "p" counts as present just as "P" does.
						if(type.equalsIgnoreCase("H"))
						{
							m_nHolidayCount=m_nHolidayCount+1;
							caldroidFragment.setBackgroundResourceForDate(
									R.color.lightyellow, date);
						}
						else if(type.equalsIgnoreCase("A"))
						{
							m_nAbscentCount=m_nAbscentCount+1;
							caldroidFragment.setBackgroundResourceForDate(
									R.color.lightbrown, date);
						}
						else if(type.equalsIgnoreCase("P"))
						{
							m_nPresentCount=m_nPresentCount+1;
							caldroidFragment.setBackgroundResourceForDate(
									R.color.lightgreen, date);
						}
						else
						{
							caldroidFragment.setBackgroundResourceForDate(
									R.color.titletextcolor, date);
						}
					}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads back when the activity is recreated.
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null)
		{
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,
					"DIALOG_CALDROID_SAVED_STATE");
		}	
		
	}
	
	/**
	 * Runs when the attendance request finishes; a cancelled task only shows a toast.
	 */
	public void onTaskComplete(TaskBase<?, ?> aTask) {
		if (aTask.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nKYCCase = m_task.m_nCase;
				// The holiday map is replaced before the response is checked, so a failed load
				// leaves it empty.
				m_hshHolidaysMap=new HashMap<String, String>();
				
				String aJSONRespones = m_appSettings.convertStandardJSONString(aTask.get().toString());
				// An empty or null response shows "Server Problem", and the counts and calendar
				// stay as they were.
				if(aJSONRespones == null || aJSONRespones.equalsIgnoreCase("")){
					m_alert.showAlert("Alert", "Server Problem");
				}else {
					if(m_appSettings.isJSONValid(aJSONRespones)){
						JSONObject aJSONObject = new JSONObject(aJSONRespones);

							if (nKYCCase == 13)
							{
								m_nPresentCount=0;
								m_nAbscentCount=0;
								m_nHolidayCount=0;
								// A missing "Table" array throws here and ends in the "Server
								// Problem" alert below.
								JSONArray aJSONArray = aJSONObject.getJSONArray("Table");
		
								if(!datesList.isEmpty())
								{
									datesList.clear();
								}
		
								Iterator<?> iterator;
								for (int i = 0; i < aJSONArray.length(); i++) 
								{
									JSONObject obj = aJSONArray.getJSONObject(i);
											mHashMap = new HashMap<String, String>();
									String datekey = "";
		
									// Each key gets the day taken from the first two characters of
									// Date, so a row {"Date":"07 May 2015","Type":"A"} stores
									// "Date07" and "Type07"; a key read before Date gets an empty
									// suffix instead.
									iterator = obj.keys(); 	// Get an iterator over the keys of the JSONObject 
									while (iterator.hasNext()) 
									{
										String key = (String) iterator.next();
										String value = obj.getString(key); // Get the value for 'key'
										if (key.equalsIgnoreCase("Date") && value != null&& !value.equalsIgnoreCase("")) 
										{
											datekey = value.substring(0, 2);
										}
										mHashMap.put(key + datekey, value);									
									}	
									// Every row needs both Date and Reason; if either is missing,
									// getString throws and the whole load ends in the catch.
									m_hshHolidaysMap.put(obj.getString("Date").trim(), obj.getString("Reason"));
		
									// Rows sharing the same day prefix overwrite each other, and
									// the last one wins.
									datesList.put("" + datekey, mHashMap);
								}
															
								
								// The start month of the academic year fills only from the first
								// academic day, the end month only up to the last, and any other
								// month fills completely.
								if(iMonth==nFromMonth && iYear==nFromYear)
								{
									LoadList(nFromDay,-1);
								}
								else if(iMonth==nToMonth && iYear==nCurrentYear)
								{
									LoadList(-1,nToDay);
								}
								else
								{
									LoadList();
								}

								// Days are filled before colouring, so filled-in "P" days count
								// toward the present total.
								setCustomResourceForDates1();
								// A month index is recorded only the first time it loads.
								if(m_hshAllItems!=null && !m_hshAllItems.containsKey(""+iMonth))
								{
									m_hshAllItems.put(""+iMonth, datesList);
								}

								Log.d("Log_IF_present", String.valueOf(m_nPresentCount));
								Log.d("Log_IF_present", String.valueOf(m_nAbscentCount));
								Log.d("Log_IF_present", String.valueOf(m_nHolidayCount));
								Log.d("Log_IF_present", String.valueOf(daysInMonth));

								String clickedPresentCount=String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
								m_tvPresent.setText(clickedPresentCount);

								// Float division: 18 present and 2 absent give total 20.0 and 90.0
								// percent; holidays are left out of the total, and a month with no
								// school days yet shows 0.
								float total = m_nPresentCount+m_nAbscentCount;
								Log.d("Log_IF_present", String.valueOf(total));
								float TotalpresentPercentage = total > 0 ? (m_nPresentCount/total)*100 : 0;
								Log.d("Log_IF_present", String.valueOf(TotalpresentPercentage));
								String clickedPresentPercentage=String.format(resources.getString(R.string.txt_pp), ""+TotalpresentPercentage);
								m_tv_present_percentage.setText(clickedPresentPercentage);
								m_tv_present_percentage.append("%");

								String clickedAbsentCount=String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
								m_tvAbscent.setText(clickedAbsentCount);
								float TotalAbsentPercentage = total > 0 ? (m_nAbscentCount/total)*100 : 0;
								Log.d("Log_IF_abscent", String.valueOf(TotalAbsentPercentage));
								String clickedAbsentPercentage=String.format(resources.getString(R.string.txt_aa), ""+TotalAbsentPercentage);
								m_tv_abscent_percentage.setText(clickedAbsentPercentage);
								m_tv_abscent_percentage.append("%");

								String clickedHolidayCount=String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
								m_tvHoliday.setText(clickedHolidayCount);
								// Redraws the calendar so the new date backgrounds appear.
								caldroidFragment.refreshView();
							}		
						
					}else
					{
						// Text that is not valid JSON leaves the counts as they were, shows them,
						// and displays the response text itself as the alert.
						String clickedPresentCount=String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
						m_tvPresent.setText(clickedPresentCount);

						float total = m_nPresentCount+m_nAbscentCount;
						float presentPercentage = total > 0 ? (m_nPresentCount/total)*100 : 0;
						Log.d("Log_ELSE_present", String.valueOf(presentPercentage));
						String clickedPresentPercentage=String.format(resources.getString(R.string.txt_pp), ""+presentPercentage);
						m_tv_present_percentage.setText(clickedPresentPercentage);
						m_tv_present_percentage.append("%");

						String clickedAbsentCount=String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
						m_tvAbscent.setText(clickedAbsentCount);
						float TotalAbsentPercentage = total > 0 ? (m_nAbscentCount/total)*100 : 0;
						Log.d("Log_ELSE_abscent", String.valueOf(TotalAbsentPercentage));
						String clickedAbsentPercentage=String.format(resources.getString(R.string.txt_aa), ""+TotalAbsentPercentage);
						m_tv_abscent_percentage.setText(clickedAbsentPercentage);
						m_tv_abscent_percentage.append("%");

						String clickedHolidayCount=String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
						m_tvHoliday.setText(clickedHolidayCount);
						m_alert.showAlert("Alert", aJSONRespones);	
					}				
				}
			} catch (Exception e) {				
				// Any parsing or lookup failure in the block above prints the trace and shows a
				// "Server Problem" alert.
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}
	
	public void ShowToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
}
