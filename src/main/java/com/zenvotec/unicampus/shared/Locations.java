package com.zenvotec.unicampus.shared;

/**
 * One stop of a bus route: the route and stop ids the server knows it by, and where it is.
 * MessengerService is handed a route's stops as a List of these (message 3), and GPSTracker
 * matches the device's position against them.
 */
public class Locations
{
	String m_strRouteId;
	String m_strLocationId;
	double m_dLatitude;
	double m_dLongitude;

	public Locations(String strRouteId, String strLocationId, double dLatitude, double dLongitude)
	{
		m_strRouteId = strRouteId;
		m_strLocationId = strLocationId;
		m_dLatitude = dLatitude;
		m_dLongitude = dLongitude;
	}

	public String getRouteId()
	{
		return m_strRouteId;
	}

	public String getLocationId()
	{
		return m_strLocationId;
	}

	public double getLatitude()
	{
		return m_dLatitude;
	}

	public double getLongitude()
	{
		return m_dLongitude;
	}
}
