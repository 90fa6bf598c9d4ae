/*
 * After the device boots, schedules a repeating RTC_WAKEUP alarm that broadcasts the
 * com.zenvotec.unicampus.ACTION intent to AlarmReceiver once a day. It also records today's date
 * under UPDATE_DATE, the same way AlarmReceiver does. The action string has to match
 * AlarmReceiver's SOMEACTION, or that receiver ignores the broadcast.
 */
package com.zenvotec.unicampus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
	AppSettings m_AppSettings = null ;
	Context m_context = null;
	
  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      m_context = context.getApplicationContext();
      m_AppSettings = new AppSettings(m_context);
      Intent intentAlarm = new Intent(m_context, AlarmReceiver.class);
      intentAlarm.setAction("com.zenvotec.unicampus.ACTION");
      // Request code 0 with the same intent yields a matching PendingIntent on each boot, so
      // setRepeating replaces the earlier alarm rather than adding a second one.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);

      // Schedule the alarm!
      AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);

      // Repeats every 24 hours, starting at the next midnight
       Calendar calendar = Calendar.getInstance();
       calendar.setTimeInMillis(System.currentTimeMillis());
       // Setting the hour to 24 rolls a lenient Calendar over to 0 on the next day, but minutes
       // and seconds are not cleared. For example, at 14:37:05 the first trigger becomes 00:37:05
       // on the following day.
       calendar.set(Calendar.HOUR_OF_DAY, 24);
   
       SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
       String date = sd.format(Calendar.getInstance().getTime());
       String strUpdateDate = "";
       strUpdateDate = m_AppSettings.getAppSetting("UPDATE_DATE");
       if(strUpdateDate == null)
       {
    	   strUpdateDate = "";
       }
       // Prints both dates to standard output for inspection.
       System.out.println("DATES : "+ date + " " + strUpdateDate);
       if(strUpdateDate != null)
       {
    	   if(!strUpdateDate.equalsIgnoreCase(date))
           {
    		   m_AppSettings.setAppSetting("UPDATE_DATE", date);
           }
       }
      // Fires first at the calendar time and then every INTERVAL_DAY (24 hours), waking the device
      // if it is asleep.
      am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY,
              pendingIntent);
    }
  }
}
