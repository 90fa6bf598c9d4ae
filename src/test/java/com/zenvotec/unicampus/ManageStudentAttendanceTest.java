package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The admin's student attendance screen, opened from the admin drawer: it shows its title only.
 */
public class ManageStudentAttendanceTest extends StandInTest
{
	@Test
	public void showsItsTitle()
	{
		settings("USERNAME", "A3002", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "1");
		// As ClickItemListener starts it for the drawer's Student Attendance entry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentAttendanceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MODULE", 1);
		ManageStudentAttendanceActivity screen = Robolectric.buildActivity(ManageStudentAttendanceActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.txt_dash_sat), text(screen, R.id.title));
	}
}
