package com.zenvotec.unicampus.shared;

import android.content.Context;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends events to the log file the launcher names. The file is opened for each line and closed
 * again, because the launcher deletes and recreates it after building this.
 */
public class AuditLog
{
	static String m_strFilePath;

	public AuditLog(Context context, String strFilePath)
	{
		m_strFilePath = strFilePath;
	}

	public static synchronized void AuditLogWriter(String strUser, String strTag, String strEvent, String strDetail)
	{
		if (m_strFilePath == null)
		{
			return;
		}
		String strTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
		try
		{
			FileWriter writer = new FileWriter(m_strFilePath, true);
			try
			{
				writer.write(strTime + " " + strUser + strTag + strEvent + strDetail + "\n");
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			// A log that cannot be written does not stop the app.
		}
	}
}
