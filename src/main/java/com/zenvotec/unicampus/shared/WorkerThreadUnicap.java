/*
 * Background loop that, while the user is logged in and online and RouteId and LocationId are set,
 * sends a GET to SendNotificationByLocation with route, location, partner and year IDs, logs the
 * reply, then waits up to 120 s or until signalled. When logged out or offline it waits with no
 * timeout until the manager signals. All state comes from UnicampusJobManager, which must have
 * created m_appSettings and m_client before the thread starts. GetResponse rebuilds query
 * parameters from a map's toString text, and getContentFromEntity reads the reply body.
 */
package com.zenvotec.unicampus.shared;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

class WorkerThreadUnicap extends Thread
{
	int m_nRetryInterval=15;
	UnicampusJobManager unicapJobManager=null;
	boolean bexit=false;
	
public WorkerThreadUnicap(UnicampusJobManager unicampusJobManager)
	{
		this.unicapJobManager	= unicampusJobManager;
	}	

public void run()
{
	
	while(!unicapJobManager.bStopRunning)
	{
		// Clearing here discards signals sent before this pass; only signals during the pass
		// shorten the following wait.
		unicapJobManager.unicapSemaphore.resetEvent();
		bexit = false;
		try
		{
			// The URL is read again on every pass, so a changed setting takes effect without a
			// restart.
			unicapJobManager.m_strUrl = unicapJobManager.m_appSettings.getAppSetting("SettingURL");
			unicapJobManager.m_client.setURL(unicapJobManager.m_strUrl);
			
			
			
			if(unicapJobManager.dad.bLoggedIn&&unicapJobManager.dad.bOnline)
			{
				String strRouteId = unicapJobManager.m_appSettings.getAppSetting("RouteId");
				String strLocationId = unicapJobManager.m_appSettings.getAppSetting("LocationId");
				 // Both IDs must be non-empty before a request is sent; otherwise the pass only
				 // waits.
				 if(!strRouteId.equalsIgnoreCase("")&&!strLocationId.equalsIgnoreCase(""))	
				 {
					  HashMap<String, String> Params = new HashMap<String, String>();
					  Params.put("RouteId",strRouteId);
					  Params.put("LocationId",strLocationId);
					  Params.put("PartnerID", unicapJobManager.m_appSettings.getAppSetting("PartnerID"));		 
					  Params.put("AcademicYearID", unicapJobManager.m_appSettings.getAppSetting("AcademicYearID"));				  
					  // The map's toString gives text like "{RouteId=4, LocationId=9, ...}" that
					  // GetResponse parses back; entry order follows HashMap and is not fixed.
					  String strResponse = GetResponse(unicapJobManager.m_strUrl+"SendNotificationByLocation/?", Params.toString());
					  Log.d("UNICAMPUS","MATCHING");
					  AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"),":UnicampusJobManger",":Location Matched : ", ": Location Updated : "+ strResponse);
				 }
				 
				// Returns early on any setEvent, else after 120000 ms.
				unicapJobManager.unicapSemaphore.waitEventForTime(120*1000);
			}
			else
				unicapJobManager.unicapSemaphore.waitEvent();
		}
		catch(Exception e)
		{
			// Failures are logged and the loop starts its next pass at once, without waiting.
			AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"),":UnicampusJobManger",":Exception : BackgroundThread"+e.getLocalizedMessage(), e.toString());
            Thread.State sta = unicapJobManager.workerUnicap.getState();
            Log.e("Thread State",sta.toString());
			Log.e("CatchException",e.toString());
		}
	}
		
	}


/**
 * Half-up rounding of the double's exact binary value, e.g. round(1.25, 1) gives 1.3.
 */
public double round(double value, int places) {
    BigDecimal bd = new BigDecimal(value);
    bd = bd.setScale(places, RoundingMode.HALF_UP);
    return bd.doubleValue();
}

public String GetResponse(String strBaseURL,
		String strParamMap)
{
	String sResponse;
	HttpClient httpclient = new DefaultHttpClient();
	
	try
	{
		BasicHttpContext localContext = new BasicHttpContext();
		Uri.Builder uri = Uri.parse(strBaseURL).buildUpon();
		// parameters arrive as a map's "{key=value, ...}" string
		if(strParamMap.length()>0)
		{
			// Strips the braces, then splits on commas and the first "=", e.g. "{A=1, B=2}" yields
			// A=1 and B=2 after trimming; entries without a value are skipped and text after a
			// second "=" is dropped.
			strParamMap = strParamMap.substring(1, strParamMap.length()-1);
			String[] strParams =  strParamMap.split(",");
			
			for(String strItem:strParams)
			{
			   if(strItem != null && !strItem.equalsIgnoreCase(""))
			   {
				   if(strItem.contains("="))
				   {
					String[] strRequest =  strItem.split("=");
					if(strRequest.length >1)
				    	uri.appendQueryParameter(strRequest[0].trim(), strRequest[1].trim());
				   }
			   }
			}
		}
		// Turns encoded "%25" back into "%" so pre-encoded values pass through, and "~" into ",",
		// letting a value carry a comma that the split above would have cut.
		String strURL = uri.build().toString().replace("%25", "%").replace("~", ",");
		
		HttpGet httpget = new HttpGet(strURL);
		AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"),":UnicampusJobManger",":GetResponse : ", strURL );
		HttpResponse response = httpclient.execute(httpget, localContext);
		sResponse = getContentFromEntity(response.getEntity());

	}
	catch (Exception e)
	{
		// On failure the returned text is the exception message, which may be null, so callers get
		// no separate error signal.
		sResponse=e.getLocalizedMessage();
		AuditLog.AuditLogWriter(unicapJobManager.m_appSettings.getAppSetting("USERNAME"),":UnicampusJobManger",":Exception : GetResponse : ", e.getLocalizedMessage() );
	}
	finally
	{
		// A new client is made per call and shut down here on both success and failure.
		httpclient.getConnectionManager().shutdown();
	}
	return sResponse;

}

/**
 * Reads until read returns 0 or less. The whole body is decoded once with the platform
 * default charset.
 */
public String getContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException 
{
	InputStream in = entity.getContent();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	try
	{
		int n = 1;
		while (n>0) 
		{
			byte[] b = new byte[4096];
			n = in.read(b);
			if (n>0) out.write(b, 0, n);
		}
	}
	finally
	{
		in.close();
	}
	return out.toString();
}
	
	
}
