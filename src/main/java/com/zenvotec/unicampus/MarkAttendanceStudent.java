/*
 * Marks the signed-in student present for one online class event, then opens the class link in
 * this screen's WebView. onCreate reads the event and class details from the launching Intent,
 * builds a request from them and stored settings, and hands it to the AsyncTaskManager. The
 * manager calls back onTaskComplete, with this activity as the listener. Only a reply whose
 * converted text contains "success" leads to joinClass, which decodes the link and loads it if its
 * scheme is http or https. The manager's retained task is carried across recreation through
 * onRetainNonConfigurationInstance and handleRetainedTask.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MarkAttendanceStudent extends Activity implements ITaskCompleteListener {

	private ProgressDialog progress;
	WebView webView;
	AppSettings m_appSettings;
	KYCTask m_task;
    AsyncTaskManager mAsyncTaskManager = null;
    AlertClass m_alert;
    JSONObject jsonObject;
    
    TextView tv_date,tv_techer,tv_subject,tv_timings;
	Button btn_MarkAttendance;
	
	String classLink;
	/**
	 * Read from the Intent in onCreate and sent unchanged as request values; a missing extra stays
	 * null and goes into the map as null.
	 */
	String eventID, getEventStartDate, getEventStartTime, getEventEndTime;
	
	String subject,teacher,timings;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.activity_mark_attendance_student);
           mAsyncTaskManager = new AsyncTaskManager(this, this);
           // Hands back to the manager the object that onRetainNonConfigurationInstance returned
           // before a recreation, which is null on a first start.
           mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
           m_appSettings = new AppSettings(this);
           m_alert = new AlertClass(this);
          
           classLink = getIntent().getStringExtra("urlLink");
           
           subject = getIntent().getStringExtra("subject");
           teacher = getIntent().getStringExtra("teacher");
           timings = getIntent().getStringExtra("timings");
           
           eventID = getIntent().getStringExtra("eventID");
           getEventStartDate = getIntent().getStringExtra("getEventStartDate");
           getEventStartTime = getIntent().getStringExtra("getEventStartTime");
           getEventEndTime = getIntent().getStringExtra("getEventEndTime");
           
           // Runs last because the request reads eventID, the date and time extras assigned above,
           // and m_appSettings.
           MarkOnlineClassPresentByStudent();
	}
    
    private void MarkOnlineClassPresentByStudent() {
		// Partner, user name and academic year come from stored settings, and the rest from the
		// Intent; HashMap keeps no key order, so the serialized form lists keys in no fixed order.
		final HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("partnerId",
		m_appSettings.getAppSetting("PartnerID"));
		requestMap.put("eventID",eventID);
		requestMap.put("userID",m_appSettings.getAppSetting("USERNAME"));
		requestMap.put("eventDate", getEventStartDate);
		requestMap.put("eventStartTime", getEventStartTime);
		requestMap.put("eventEndTime",getEventEndTime);
		requestMap.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
		
		// The params are the literal "53", the endpoint built from the stored SettingURL, and the
		// map's toString form such as {eventID=..., userID=...}; KYCTask receives them as given.
		setupTask(new String[]{
				"53",
				m_appSettings.getAppSetting("SettingURL")
				+ "MarkOnlineClassPresentByStudent/?",
				requestMap.toString() });
	}

    
    @Override
    public Object onRetainNonConfigurationInstance() {
           return mAsyncTaskManager.retainTask();
       }
    
    public void setupTask(String[] mParams) {
        // The manager is reset before it gets the new task; m_task keeps a reference to the latest
        // one.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), mParams);
        mAsyncTaskManager.setupTask(m_task);
    }
    
    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {
                    // Any exception from here down is printed and otherwise ignored, including a
                    // null result failing on toString or a bad link failing in joinClass.
                    Object result = task.get();    
                	String resultJson=result.toString();
                    String   json = m_appSettings.convertStandardJSONString(resultJson);
                    // A null or empty converted reply is shown as a server problem; any other
                    // reply without "success" does nothing visible.
                    if ((json == null || json.equalsIgnoreCase(""))) {
                            m_alert.showAlert("Alert", "Server Problem");
                    } else {
                            
                           // A case-sensitive substring test: the word anywhere in the reply opens
                           // the class.
                           if(json.contains("success")){
                        	   joinClass();
                           }
                    }
            
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    private void joinClass(){
    	
    	final ProgressDialog progress = new ProgressDialog(this);
    	progress.setCancelable(false);
		progress.setMessage("File downloading ...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	
		
			String myLink = URLDecoder.decode(classLink);
			
	    	URI myuri = URI.create(myLink.toString());
	    	progress.show();
	    			
	    	Log.d("classLink", "Link:-" + myLink + "myuri" + myuri);
	    	
	    	String scheme = myuri.getScheme();
	    	// Only http and https are loaded; no scheme or any other scheme closes the spinner and
	    	// leaves the WebView empty.
	    	if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
	    		progress.dismiss();
	    		return;
	    	}
	    	
	    	// Settings are applied before loadUrl so that the first page load already uses them.
	    	webView=(WebView) findViewById(R.id.webView_Join);
	    	webView.getSettings().setJavaScriptEnabled(true);
	    	webView.getSettings().setDomStorageEnabled(true);
	    	webView.getSettings().setDatabaseEnabled(true);
	    	webView.loadUrl(String.valueOf(myuri));
	    	// loadUrl returns at once while the page keeps loading, so the spinner closes right
	    	// after it is shown, not when the page finishes.
	    	progress.dismiss();
    }
    
}
