/*
 * Obtains one position and passes it to a Handler as a message with what 2 and a "lat, lng"
 * string. identifyLocation sets the update interval and the static or dynamic mode, then setup
 * registers network updates and, when m_nGpsAvail is 1, GPS updates plus a timer that calls TimeUp
 * after 15 s. The GPS listener, the network listener and TimeUp share m_NetwrkLocation,
 * m_nChangeTime and m_timer, and each of them that reports also removes GPS updates and cancels
 * the pending timer. removeUpdates stops both listeners and drops the manager reference, which
 * setup fetches again on its next call.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService {
	 protected static final String TAG = "Gps Sttatus";
	 /**
	  * Best fix known so far, seeded from last-known fixes in setup and replaced by dynamic-mode
	  * network fixes; null until one exists, and TimeUp reports it.
	  */
	 private Location m_NetwrkLocation = null;
	 /**
	  * False only for mode "static" (any case); selects which branch the network listener takes.
	  */
	 private boolean m_bMode = true;
	 private Context m_Context;
	 public LocationManager m_LocationManager = null;
	 private final Handler m_Handler;
	 private Timer m_timer;
     /**
      * m_nGpsAvail of 1 enables GPS; m_nStartTime is the interval in ms from identifyLocation, and
      * m_nChangeTime the current one, which the network listener grows and the reporting paths
      * reset.
      */
     private int  m_nGpsAvail,m_nChangeTime,m_nStartTime; 
	
	   
	public LocationService(Context c, Handler h,int nGpsAvail) {
		m_Handler = h;
		m_Context = c;
		m_nGpsAvail = nGpsAvail;
		
	}

	public void identifyLocation(String sMode, int nsec){
		
		// Seconds become milliseconds, e.g. nsec 10 gives 10000 for both the starting and the
		// current interval.
		m_nStartTime = m_nChangeTime = nsec*1000;
		if(sMode.equalsIgnoreCase("static"))
			m_bMode = false;
		else
			m_bMode = true;		
		// setup reads m_nChangeTime, so the interval must be set before this call.
		setup();
	}
		public void setup(){

		// Fetched on every setup call because removeUpdates sets the field to null.
		m_LocationManager = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
		if(m_nGpsAvail == 1)
		{	
			// With GPS enabled, a disabled network provider ends setup before any listener or
			// timer is registered, so nothing is reported.
			if (!m_LocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Toast.makeText(m_Context,
						"Please Enable Network Provider",
						Toast.LENGTH_LONG).show();

				return;
			}
			m_LocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, m_nChangeTime, 0,
					m_locationListenerNetwork);
			// Read before the GPS check so it can be compared with the GPS last-known fix further
			// down.
			Location location = m_LocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					
			// Returning here leaves the network listener registered but starts no timer, so only
			// the network listener can report afterwards.
			if (!m_LocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(m_Context,
						"Please Enable Gps and Network Provider",
						Toast.LENGTH_LONG).show();
				return;
			}
			
			m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					m_nChangeTime, 0,m_locationListenerGps);

			// Unless a fix cancels it first, TimeUp runs on the Timer's background thread after 15
			// seconds and reports whatever fix is stored.
			m_timer = new java.util.Timer();
			m_timer.schedule(new java.util.TimerTask() {
				public void run() {    

					TimeUp();
				}
			}, 15*1000);
			Location Gpslocation = m_LocationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // keep the most recent of the last known GPS and network fixes
            if(Gpslocation != null && location !=null){
			// getTime is the fix time in ms, so the newer fix wins, e.g. a GPS fix at 1000 beats a
			// network fix at 900.
			if (Gpslocation.getTime() > location.getTime())
				m_NetwrkLocation = Gpslocation;
			else
				m_NetwrkLocation = location;
            }
			else if(Gpslocation !=null)
				m_NetwrkLocation = Gpslocation;
			else if(location != null)
				m_NetwrkLocation = location; 
            
		}	
		else{
			
			// In network-only mode no timer is started, so the report can come only from the
			// network listener.
			Toast.makeText(m_Context, "using only Network provider updates", Toast.LENGTH_LONG).show();
			if (!m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			   
                    Toast.makeText(m_Context,
                                    "Please Enable Network Provider",
                                    Toast.LENGTH_LONG).show();
					return;
					}
			m_LocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, m_nChangeTime, 0,
							m_locationListenerNetwork);
							Location location = m_LocationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					// Only a non-null last-known fix becomes the baseline the network listener
					// compares against.
					if(location !=null)
							m_NetwrkLocation = location;


				}
	    }
		/**
		 * Timeout path: stops GPS, restores the starting interval and sends the stored fix, or the
		 * CITY preference when no fix exists, so this path always sends one what 2 message.
		 */
		public void TimeUp(){
		        
		         m_LocationManager.removeUpdates(m_locationListenerGps);
		         if(m_timer!=null){
		        	 m_timer.cancel();
		        	 m_timer = null;
		         }
		         m_nChangeTime = m_nStartTime;
		         if(m_NetwrkLocation != null){
						// Same "lat, lng" text as the listeners send, e.g. "12.5, 77.25".
						String location = m_NetwrkLocation.getLatitude()+
								", "+m_NetwrkLocation.getLongitude();
						Message.obtain(m_Handler,
                        2, location).sendToTarget();
						
				}
		         else{
		        	 // no fix available: fall back to the saved city
		        	 SharedPreferences settings = m_Context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		        	 // The handler receives a stored city name instead of coordinates here, so its
		        	 // consumer has to accept both forms.
		        	 String location = settings.getString("CITY","hyderabad");
		        	 Message.obtain(m_Handler,
	                         2, location).sendToTarget();
		         }
		           
		}
		  /**
		   * The first GPS fix settles the request: it stops GPS updates, also network updates in
		   * static mode, and cancels the timer so TimeUp sends no second report.
		   */
		  public final LocationListener m_locationListenerGps = new LocationListener() {
			public void onLocationChanged(Location location) {

			Toast.makeText(m_Context, "In GPS : Update from Gps", Toast.LENGTH_LONG).show();
				m_LocationManager.removeUpdates(m_locationListenerGps);
				if(!m_bMode)
					m_LocationManager.removeUpdates(m_locationListenerNetwork);
				if(m_timer!=null){
					m_timer.cancel();
					m_timer = null;
				
				}
				
				m_nChangeTime = m_nStartTime;
				String sLocation			= +location.getLatitude()+", "+location.getLongitude();
																
			    Message.obtain(m_Handler,
	                         2, sLocation).sendToTarget();
			  }
			
			public void onProviderDisabled(String provider) {				
				
			}
			
			public void onProviderEnabled(String provider) {
				
			}
			
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				// Status changes only show toasts; no state changes.
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:

					Toast.makeText(m_Context, "Status Changed: Out of Service",
							Toast.LENGTH_LONG).show();
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:

					Toast.makeText(m_Context, "Status Changed: Temporarily Unavailable",
							Toast.LENGTH_LONG).show();
					break;
				case LocationProvider.AVAILABLE:
					Log.e("", "Status Changed: Available");

					Toast.makeText(m_Context,"Status Changed: Available",
							Toast.LENGTH_LONG).show();
					break;
				}
			}			
		
	};
	/**
	 * In dynamic mode the first fix with no stored baseline is reported at once; an unchanged
	 * position widens the interval, and a changed one either starts a GPS attempt with a 20 s
	 * timeout or, without GPS, is reported directly. In static mode the first fix is reported and
	 * all updates stop.
	 */
	public final LocationListener m_locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			
			if(m_bMode){
				if(m_NetwrkLocation != null){
					// Exact double comparison, so any difference in either coordinate counts as
					// movement.
					if((m_NetwrkLocation.getLatitude() == location.getLatitude())&&
							(m_NetwrkLocation.getLongitude() == location.getLongitude())) {
					
						// Adds 5000 ms per unchanged fix while below 30000, e.g. from 10000:
						// 15000, 20000, 25000, 30000, then no more growth; the new value only
						// affects later requestLocationUpdates calls.
						if(m_nChangeTime < 30000){
							m_nChangeTime +=5*1000;
							Toast.makeText(m_Context, "In Network : Changed time"+m_nChangeTime, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(m_Context, "time more than 30 sec", Toast.LENGTH_LONG).show();
				    }			
					else{
						if(m_nGpsAvail == 1){
							
						      // Requests GPS with the current, possibly widened, interval.
						      m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
										m_nChangeTime, 0,m_locationListenerGps);
							 // Only one timeout runs at a time; an existing timer keeps its
							 // original deadline.
							 if(m_timer==null){
							 m_timer = new java.util.Timer();
							 m_timer.schedule(new java.util.TimerTask() {
								 public void run() {    

									 TimeUp();
								 }
							 }, 20*1000);
							}
					    }
						else{
							 String sLocation	= location.getLatitude()+
									 ", "+location.getLongitude();
							 Message.obtain(m_Handler, 2, sLocation).sendToTarget();
							   Toast.makeText(m_Context, "Using only Network provider Updates", Toast.LENGTH_LONG).show();
							 // Movement resets the widened interval to the starting one.
							 m_nChangeTime = m_nStartTime;
						}
						
					}
				}
				else{
					String sLocation	= location.getLatitude()+
							 ", "+location.getLongitude();
				    Message.obtain(m_Handler, 2, sLocation).sendToTarget();
					// The first network fix ends the GPS attempt from setup and its 15 s timer, so
					// TimeUp sends no second report.
					m_LocationManager.removeUpdates(m_locationListenerGps);
					if(m_timer!=null){
						m_timer.cancel();
						m_timer = null;
					}
				}
				// Stored after every dynamic-mode fix so the next comparison is against the latest
				// network position.
				m_NetwrkLocation = location;
			}
		 
		else{
			
			String sLocation			= location.getLatitude()+
					 ", "+location.getLongitude();
	     Message.obtain(m_Handler,
	                     2, sLocation).sendToTarget();
		 m_nChangeTime +=10*1000;
		 // Static mode: one report, then both listeners and the timer are stopped.
		 m_LocationManager.removeUpdates(m_locationListenerNetwork);
		  m_LocationManager.removeUpdates(m_locationListenerGps);
		  if(m_timer!=null){
			  m_timer.cancel();
			  m_timer = null;
		  }
		  Toast.makeText(m_Context, "In static", Toast.LENGTH_LONG).show();
		}
		}
		
		public void onProviderDisabled(String provider) {				
			
		}
		
		public void onProviderEnabled(String provider) {
			
		}
		
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
			// Shown for every status change of the network provider, whatever the status value.
			Toast.makeText(m_Context, "Unable to fetch Network location", Toast.LENGTH_LONG).show();
		}			
	
	};
	/**
	 * A second call does nothing because the manager is null after the first; calling setup again
	 * registers anew.
	 */
	public void removeUpdates(){

		 if(m_LocationManager !=null){
			 if(m_timer!=null)
			    m_timer.cancel();
	       m_LocationManager.removeUpdates(m_locationListenerNetwork);
		   m_LocationManager.removeUpdates(m_locationListenerGps);
		   m_LocationManager = null;
		  }
	  }
}
