package com.zenvotec.unicampus.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenvotec.transport.ResponseListner;

import java.util.HashMap;
import java.util.Map;

/**
 * The second kind of web-service call: execute(url) sends the parameters map as the query of an
 * HTTP GET to url (which ends in "/?") and hands the reply body ("" on failure) with the case
 * number to the context, a ResponseListner, on the UI thread. A progress dialog shows meanwhile
 * when showProgress(true) was called.
 */
public class CoomunicationTask extends AsyncTask<String, Void, String>
{
	Context m_context;
	int m_nCase;
	HashMap<String, String> m_params;
	boolean m_bShowProgress = false;
	ProgressDialog m_progressDialog;

	public CoomunicationTask(Context context, int nCase, HashMap<String, String> params)
	{
		m_context = context;
		m_nCase = nCase;
		m_params = params;
	}

	public void showProgress(boolean bShow)
	{
		m_bShowProgress = bShow;
	}

	@Override
	protected void onPreExecute()
	{
		if (m_bShowProgress)
		{
			try
			{
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage("Please wait...");
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
			}
			catch (Exception e)
			{
				// A context that cannot show a dialog runs the request without one.
				m_progressDialog = null;
			}
		}
	}

	@Override
	protected String doInBackground(String... urls)
	{
		try
		{
			Uri.Builder uri = Uri.parse(urls[0]).buildUpon();
			if (m_params != null)
			{
				for (Map.Entry<String, String> param : m_params.entrySet())
				{
					uri.appendQueryParameter(param.getKey(), param.getValue() == null ? "" : param.getValue());
				}
			}
			return KYCTask.get(uri.build().toString());
		}
		catch (Exception e)
		{
			return "";
		}
	}

	@Override
	protected void onPostExecute(String strResult)
	{
		if (m_progressDialog != null && m_progressDialog.isShowing())
		{
			try
			{
				m_progressDialog.dismiss();
			}
			catch (Exception e)
			{
				// The window may already be gone.
			}
		}
		m_progressDialog = null;
		if (m_context instanceof ResponseListner)
		{
			try
			{
				((ResponseListner) m_context).onTaskComplete(strResult, m_nCase);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
