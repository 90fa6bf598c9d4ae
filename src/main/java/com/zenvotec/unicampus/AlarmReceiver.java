/*
 * Handles the daily alarm broadcast scheduled in BootCompletedIntentReceiver. When the intent
 * carries the matching action, it stores today's date, formatted as dd/MM/yyyy, under UPDATE_DATE
 * in AppSettings if the stored value differs.
 */
package com.zenvotec.unicampus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
 
	 /**
	  * This must equal the action that BootCompletedIntentReceiver sets on its alarm intent, or
	  * every alarm broadcast is ignored.
	  */
	 private final String SOMEACTION = "com.zenvotec.unicampus.ACTION";
	 AppSettings m_AppSettings = null ;
	 Context m_context = null;
	 @Override
	 public void onReceive(Context context, Intent intent) {
	  if (SOMEACTION.equals(intent.getAction())) // check if the intent is calling us
	  {
		  m_context = context.getApplicationContext();
		  m_AppSettings = new AppSettings(m_context);
		  // Produces two-digit day and month and a four-digit year separated by slashes, the same
		  // format BootCompletedIntentReceiver writes.
		  SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
	      String date = sd.format(Calendar.getInstance().getTime());
	      String strUpdateDate = "";
	      strUpdateDate = m_AppSettings.getAppSetting("UPDATE_DATE");
	      if(strUpdateDate == null)
	      {
	    	  strUpdateDate = "";
	      }
	      if(strUpdateDate != null)
	      {
		      if(!strUpdateDate.equalsIgnoreCase(date))
		      {
		    	  m_AppSettings.setAppSetting("UPDATE_DATE", date);
		      }
	      }
	  }
	 }
 }
