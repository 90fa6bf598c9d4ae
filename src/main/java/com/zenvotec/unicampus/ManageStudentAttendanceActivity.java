/*
 * Shows the student attendance screen with no window title and sets its title text; it has no
 * other behaviour.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class ManageStudentAttendanceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage_student_attendance);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_sat));
		

	}

}
