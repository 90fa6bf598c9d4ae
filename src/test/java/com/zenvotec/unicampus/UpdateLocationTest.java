/*
 * Signs in a driver through settings, lets SingleLogin open the location screen, then feeds a
 * simulated GPS fix and checks the address the screen fills in from the stub geocoding reply;
 * tapping stop must leave no location listener registered.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The driver's location screen: SingleLogin opens it for a signed-in driver; start finds the
 * device's position and shows its address from the geocoding service, stop ends the updates.
 */
public class UpdateLocationTest extends StandInTest
{
	@Test
	public void startShowsTheAddressAndStopEndsTheUpdates()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so the screen can request updates without asking.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// IS_LOGIN true with USER_TYPE DRIVER sends SingleLogin straight to the location screen.
		settings("USERNAME", "D4001", "PartnerID", "101", "AcademicYearID", "7", "USER_TYPE", "DRIVER", "MODULE", "1", "IS_LOGIN", "true");
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class).setup().get();
		// Builds the screen from the intent that SmsTest.waitForScreen returns once SingleLogin
		// starts it.
		UpdateLocation screen = Robolectric.buildActivity(UpdateLocation.class, SmsTest.waitForScreen(login, UpdateLocation.class)).setup().get();

		// a phone with location on: GPS and the network provider
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		screen.findViewById(R.id.button1).performClick();
		Location hitechCity = new Location(LocationManager.GPS_PROVIDER);
		hitechCity.setLatitude(17.4475);
		hitechCity.setLongitude(78.3760);
		hitechCity.setTime(System.currentTimeMillis());
		// Delivered to every listener the start button registered.
		locations.simulateLocation(hitechCity);
		waitFor(() -> text(screen, R.id.et_currentlocation).length() > 0);
		assertEquals("Hitech City Main Road, HITEC City, Hyderabad, Telangana 500081, India", text(screen, R.id.et_currentlocation));

		screen.findViewById(R.id.button2).performClick();
		// Stop must have removed every registered listener.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
