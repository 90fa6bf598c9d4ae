package com.zenvotec.unicampus;

import android.app.ProgressDialog;

import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the admin and staff tool tests: the settings the sign-in and the profile
 * (GetUserProfile) leave for the admin A3002 and the teacher T2001, and waiting for a screen's
 * requests to finish.
 */
public abstract class ToolsTest extends StandInTest
{
	void signInAsAdmin()
	{
		settings("USERNAME", "A3002", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "1", "USER_TYPE", "ADMIN",
				"A3002_MODULES", "Alerts:Events:Fee Management:Communication:Analytics:Update student profile:My Account",
				"ClassId", "", "SectionId", "", "ClassName", "", "TeachingClassNames", "", "TeachingClassIds", "", "teachingsections", "");
	}

	void signInAsTeacher()
	{
		settings("USERNAME", "T2001", "PartnerID", "101", "AcademicYearID", "7", "MODULE", "6", "USER_TYPE", "STAFF",
				"T2001_MODULES", "Alerts:Events:Attendance", "ClassId", "", "SectionId", "", "ClassName", "",
				"TeachingClassNames", "Class V", "TeachingClassIds", "5", "teachingsections", "1,2");
	}

	/** Waits until no request that shows a progress dialog is running. */
	static void settle()
	{
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}
}
