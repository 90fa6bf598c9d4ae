package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's key/value settings, kept in the SharedPreferences file "AppSettings". A missing key
 * reads as "", so callers compare and split the result without null checks.
 */
public class AppSettings
{
	SharedPreferences m_preferences;

	public AppSettings(Context context)
	{
		m_preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	public String getAppSetting(String strKey)
	{
		return m_preferences.getString(strKey, "");
	}

	public void setAppSetting(String strKey, String strValue)
	{
		m_preferences.edit().putString(strKey, strValue).commit();
	}

	/**
	 * The MODULE setting is stored as a decimal string; a missing or unreadable one is 0.
	 */
	public int getModule(String strKey)
	{
		try
		{
			return Integer.parseInt(getAppSetting(strKey).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * A web service may send its JSON text as a quoted JSON string ("{\"Table\":[...]}"); this
	 * unwraps it. Plain JSON and other text come back trimmed. Never returns null.
	 */
	public String convertStandardJSONString(String strRaw)
	{
		if (strRaw == null)
		{
			return "";
		}
		String strData = strRaw.trim();
		if (strData.length() > 1 && strData.startsWith("\"") && strData.endsWith("\""))
		{
			strData = strData.substring(1, strData.length() - 1)
					.replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
		}
		return strData;
	}

	public boolean isJSONValid(String strJSON)
	{
		if (strJSON == null)
		{
			return false;
		}
		try
		{
			new JSONObject(strJSON);
		}
		catch (Exception e)
		{
			try
			{
				new JSONArray(strJSON);
			}
			catch (Exception e1)
			{
				return false;
			}
		}
		return true;
	}
}
