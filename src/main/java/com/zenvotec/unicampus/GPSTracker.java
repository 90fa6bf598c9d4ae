package com.zenvotec.unicampus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.List;

/**
 * Follows the device's location through LocationManager. Built for the service with tracking on,
 * it listens to the GPS and network providers; when a fix comes within reach of a stop of the
 * service's m_lstLocations, it stores that stop as the RouteId and LocationId settings and wakes
 * the worker through the job manager, which then reports the stop to the server. Only one
 * tracker listens at a time: a new one stops the one before.
 */
public class GPSTracker implements LocationListener
{
	/** A fix this close to a stop, in metres, counts as being at the stop. */
	static final float STOP_RADIUS = 200;
	static final long MIN_TIME = 10 * 1000;
	static final float MIN_DISTANCE = 10;

	static GPSTracker s_tracking;

	Context m_context;
	UnicampusJobManager m_jobManager;
	MessengerService m_service;
	LocationManager m_locationManager;
	Location m_location;

	/**
	 * Only reads the device's last known location; nothing is matched.
	 */
	public GPSTracker(Context context)
	{
		this(context, null, null, false);
	}

	public GPSTracker(Context context, UnicampusJobManager jobManager, MessengerService service, boolean bTrack)
	{
		m_context = context;
		m_jobManager = jobManager;
		m_service = service;
		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			m_location = getLastKnownLocation();
			if (bTrack)
			{
				synchronized (GPSTracker.class)
				{
					if (s_tracking != null)
					{
						s_tracking.stopUsingGPS();
					}
					s_tracking = this;
				}
				List<String> providers = m_locationManager.getAllProviders();
				if (providers.contains(LocationManager.GPS_PROVIDER))
				{
					m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				}
				if (providers.contains(LocationManager.NETWORK_PROVIDER))
				{
					m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				}
				// The device may already stand at a stop.
				if (m_location != null)
				{
					matchStop(m_location);
				}
			}
		}
		catch (SecurityException e)
		{
			Log.e("GPSTracker", "No location permission: " + e);
		}
	}

	/**
	 * The newer of the GPS and network providers' last fixes, or null.
	 */
	Location getLastKnownLocation()
	{
		Location gps = null;
		Location network = null;
		List<String> providers = m_locationManager.getAllProviders();
		if (providers.contains(LocationManager.GPS_PROVIDER))
		{
			gps = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (providers.contains(LocationManager.NETWORK_PROVIDER))
		{
			network = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (gps != null && network != null)
		{
			return gps.getTime() >= network.getTime() ? gps : network;
		}
		return gps != null ? gps : network;
	}

	/**
	 * Finds the nearest stop within STOP_RADIUS of the fix. A stop other than the one stored
	 * becomes RouteId and LocationId, and the worker is woken to report it.
	 */
	void matchStop(Location location)
	{
		if (m_service == null || m_service.m_lstLocations == null)
		{
			return;
		}
		Locations nearest = null;
		float fNearest = STOP_RADIUS;
		float[] distance = new float[1];
		for (Locations stop : m_service.m_lstLocations)
		{
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude(), distance);
			if (distance[0] <= fNearest)
			{
				fNearest = distance[0];
				nearest = stop;
			}
		}
		if (nearest == null)
		{
			return;
		}
		AppSettings appSettings = new AppSettings(m_context);
		if (nearest.getRouteId().equals(appSettings.getAppSetting("RouteId"))
				&& nearest.getLocationId().equals(appSettings.getAppSetting("LocationId")))
		{
			return;
		}
		appSettings.setAppSetting("RouteId", nearest.getRouteId());
		appSettings.setAppSetting("LocationId", nearest.getLocationId());
		if (m_jobManager != null)
		{
			m_jobManager.startJob();
		}
	}

	/**
	 * Stops listening to the providers.
	 */
	public void stopUsingGPS()
	{
		m_locationManager.removeUpdates(this);
		synchronized (GPSTracker.class)
		{
			if (s_tracking == this)
			{
				s_tracking = null;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		m_location = location;
		matchStop(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
