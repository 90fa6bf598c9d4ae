package com.zenvotec.unicampus.shared;

import android.content.res.Resources;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One web-service call: params are the case number, the URL ending in "/?" and the parameters as
 * a HashMap.toString() text ("{key=value, ...}"). The parameters go as the query of an HTTP GET,
 * built as WorkerThreadUnicap.GetResponse builds it; the reply body is the result ("" on failure).
 */
public class KYCTask extends TaskBase<Object, String>
{
	public int m_nCase;
	String m_strURL;
	String m_strParams;

	public KYCTask(Resources resources, String[] params)
	{
		m_nCase = Integer.parseInt(params[0]);
		m_strURL = params[1];
		m_strParams = params.length > 2 ? params[2] : "";
	}

	@Override
	protected String doInBackground(Object... unused)
	{
		try
		{
			return get(buildURL(m_strURL, m_strParams));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * An HTTP GET of the URL: the body as UTF-8 text, the error body for a status of 400 or more.
	 * The stream and the connection are closed whether or not the read succeeds.
	 */
	static String get(String strURL) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(strURL).openConnection();
		InputStream in = null;
		try
		{
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int nRead;
			while (in != null && (nRead = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, nRead);
			}
			return out.toString("UTF-8");
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ignored)
				{
				}
			}
			connection.disconnect();
		}
	}

	/**
	 * "{k=v, k2=v2}" becomes "?k=v&k2=v2"; keys with empty values are left out, "%25" turns back
	 * into "%" so that values the caller encoded pass through, and "~" stands for ",".
	 */
	static String buildURL(String strURL, String strParams)
	{
		Uri.Builder uri = Uri.parse(strURL).buildUpon();
		if (strParams != null && strParams.length() > 1)
		{
			for (String strItem : strParams.substring(1, strParams.length() - 1).split(","))
			{
				String[] strRequest = strItem.split("=");
				if (strRequest.length > 1)
				{
					uri.appendQueryParameter(strRequest[0].trim(), strRequest[1].trim());
				}
			}
		}
		return uri.build().toString().replace("%25", "%").replace("~", ",");
	}
}
