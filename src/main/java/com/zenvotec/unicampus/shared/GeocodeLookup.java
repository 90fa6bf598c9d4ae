package com.zenvotec.unicampus.shared;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reverse geocoding over Google's geocoding web service: the address of a point, as the
 * service's JSON reply ({"results":[{"formatted_address":...}], "status":...}). Runs the request
 * on the caller's thread, so callers use it off the UI thread.
 */
public class GeocodeLookup
{
	static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";

	/**
	 * Returns the reply text, or null when the service cannot be reached.
	 */
	public static String reverseGeocode(double dLatitude, double dLongitude)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(GEOCODE_URL + dLatitude + "," + dLongitude).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			if (connection.getResponseCode() >= 400)
			{
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[4096];
				int nRead;
				while ((nRead = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, nRead);
				}
			}
			finally
			{
				try
				{
					in.close();
				}
				finally
				{
					connection.disconnect();
				}
			}
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
