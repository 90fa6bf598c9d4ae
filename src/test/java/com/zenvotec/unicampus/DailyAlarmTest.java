package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The daily alarm: BootCompletedIntentReceiver records the date and schedules AlarmReceiver for
 * every midnight; the alarm records the date of the day it fires.
 */
public class DailyAlarmTest extends StandInTest
{
	@Test
	public void bootSchedulesTheAlarmThatRecordsTheDate() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Calendar day = Calendar.getInstance();
		String strToday = format.format(day.getTime());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(strToday, m_settings.getAppSetting("UPDATE_DATE"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarm.triggerAtTime);
		day.add(Calendar.DATE, 1);
		assertEquals(format.format(day.getTime()) + " 0", format.format(first.getTime()) + " " + first.get(Calendar.HOUR_OF_DAY));
		// from target 31 getBroadcast throws without FLAG_IMMUTABLE or FLAG_MUTABLE (Robolectric does not)
		assertTrue(shadowOf(alarm.operation).isImmutable());

		// the alarm of a later day: the date recorded at boot is older than today
		settings("UPDATE_DATE", "01/01/2020");
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(strToday, m_settings.getAppSetting("UPDATE_DATE"));
	}
}
