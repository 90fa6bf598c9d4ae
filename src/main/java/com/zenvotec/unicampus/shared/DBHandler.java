package com.zenvotec.unicampus.shared;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The app's own database: push notifications kept per user, and the organisations (school
 * accounts) saved for signing in to another account.
 */
public class DBHandler extends SQLiteOpenHelper
{
	static final String DATABASE_NAME = "unicampus.db";
	static final int DATABASE_VERSION = 1;

	public DBHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Column order of notifications is read by index: 0 id, 1 UserId, 2 Message, 3 Status, 4 Date.
		db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, Message TEXT, Status TEXT, Date TEXT)");
		db.execSQL("CREATE TABLE organizations (Name TEXT PRIMARY KEY, PartnerID TEXT, UserId TEXT, WebSiteHeaderLogo TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int nOldVersion, int nNewVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS notifications");
		db.execSQL("DROP TABLE IF EXISTS organizations");
		onCreate(db);
	}

	/** Keeps a push notification: keys UserId, Message, Status, Date. */
	public void saveNotification(HashMap<String, String> hshNotification)
	{
		ContentValues values = new ContentValues();
		values.put("UserId", hshNotification.get("UserId"));
		values.put("Message", hshNotification.get("Message"));
		values.put("Status", hshNotification.get("Status"));
		values.put("Date", hshNotification.get("Date"));
		getWritableDatabase().insert("notifications", null, values);
	}

	/** The user's notifications, oldest first. */
	public Cursor getNotifications1(String strUserId)
	{
		return getReadableDatabase().query("notifications", null, "UserId = ?", new String[] { strUserId }, null, null, "id");
	}

	/** Saves (or replaces) an organisation under its display name: keys PartnerID, UserId, WebSiteHeaderLogo. */
	public void saveOrganization(String strName, HashMap<String, String> hshOrganization)
	{
		ContentValues values = new ContentValues();
		values.put("Name", strName);
		values.put("PartnerID", hshOrganization.get("PartnerID"));
		values.put("UserId", hshOrganization.get("UserId"));
		values.put("WebSiteHeaderLogo", hshOrganization.get("WebSiteHeaderLogo"));
		getWritableDatabase().insertWithOnConflict("organizations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The saved organisations by display name, each with PartnerID, UserId and WebSiteHeaderLogo. */
	public HashMap<String, HashMap<String, String>> getOrganizations()
	{
		HashMap<String, HashMap<String, String>> hshOrganizations = new HashMap<String, HashMap<String, String>>();
		Cursor cursor = getReadableDatabase().query("organizations", null, null, null, null, null, "Name");
		while (cursor.moveToNext())
		{
			HashMap<String, String> hshOrganization = new HashMap<String, String>();
			hshOrganization.put("PartnerID", cursor.getString(cursor.getColumnIndexOrThrow("PartnerID")));
			hshOrganization.put("UserId", cursor.getString(cursor.getColumnIndexOrThrow("UserId")));
			hshOrganization.put("WebSiteHeaderLogo", cursor.getString(cursor.getColumnIndexOrThrow("WebSiteHeaderLogo")));
			hshOrganizations.put(cursor.getString(cursor.getColumnIndexOrThrow("Name")), hshOrganization);
		}
		cursor.close();
		return hshOrganizations;
	}
}
