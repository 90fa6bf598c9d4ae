package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zenvotec.unicampus.shared.Locations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bus-stop notifier: a signed-in user of partner 39 starts SingleLogin, which starts and binds
 * MessengerService and registers; given a route's stops, the service's tracker follows the device
 * and the worker reports the stop reached to the stand-in.
 */
public class BusStopServiceTest extends StandInTest
{
	@Test
	public void stopReachedIsReported() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		settings("USERNAME", "S3901", "PartnerID", "39", "AcademicYearID", "9", "MODULE", "0", "USER_TYPE", "STUDENT",
				"IS_LOGIN", "true");
		MessengerService service = bindableService(app);
		// the service's alarm: from target 31 getBroadcast throws without FLAG_IMMUTABLE (Robolectric does not)
		assertTrue(shadowOf(MessengerService.m_PendingIntent).isImmutable());

		// isAlreadyLogin: partner 39 with network starts and binds the service, then opens Dashboard
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class).setup().get();
		assertEquals(MessengerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> service.mClients.size() == 1);
		assertSame(login.mMessenger, service.mClients.get(0));

		// message 3: the stops of route 5; nobody in the app sends it yet (notes S21)
		login.mService.send(Message.obtain(null, MessengerService.MSG_UPDATE_UI, stops("39", "5")));
		idleMain();
		Location panjagutta = new Location(LocationManager.GPS_PROVIDER);
		panjagutta.setLatitude(17.4241);
		panjagutta.setLongitude(78.4480);
		panjagutta.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(panjagutta);

		waitFor(() -> !m_server.table("route_reports").rows().isEmpty());
		Map<String, String> report = m_server.table("route_reports").rows().get(0);
		assertEquals("39", report.get("PartnerID"));
		assertEquals("9", report.get("AcademicYearID"));
		// the worker reads the names GPSTracker writes (RouteId, LocationId; Dashboard's RouteID is the student's route)
		assertEquals("5", report.get("RouteId"));
		assertEquals("52", report.get("LocationId"));
		quiet(login.mService);
	}

	/**
	 * The service as the system makes it for SingleLogin's bindService: created (registering its
	 * connectivity receiver, which the system's sticky CONNECTIVITY_CHANGE reaches at once) and
	 * handing out its binder.
	 */
	static MessengerService bindableService(Application app)
	{
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServiceController<MessengerService> controller = Robolectric.buildService(MessengerService.class).create();
		IBinder binder = controller.get().onBind(new Intent(app, MessengerService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class), binder);
		return controller.get();
	}

	List<Locations> stops(String strPartnerId, String strRouteId)
	{
		List<Locations> stops = new ArrayList<Locations>();
		for (Map<String, String> stop : m_server.table("transport_stops").where("PartnerID", strPartnerId, "RouteId", strRouteId))
		{
			stops.add(new Locations(stop.get("RouteId"), stop.get("LocationId"), Double.parseDouble(stop.get("Latitude")),
					Double.parseDouble(stop.get("Longitude"))));
		}
		return stops;
	}

	static void idleMain()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the service out, so its worker sends nothing more after the test. */
	static void quiet(Messenger messenger) throws RemoteException
	{
		messenger.send(Message.obtain(null, MessengerService.MSG_LOGOUT));
		idleMain();
	}
}
