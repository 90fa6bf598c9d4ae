package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.zenvotec.unicampus.shared.UnicampusJobManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The bus-stop notifier: the sign-in of a student of partner 39 starts and binds MessengerService
 * and registers; Dashboard hands it the student's route stops, the service's tracker follows the
 * device and the worker reports the stop reached to the stand-in, until the user logs out.
 */
public class BusStopServiceTest extends SignInTest
{
	@Test
	public void stopReachedIsReportedUntilLogout() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		MessengerService service = bindableService(app);
		Field field = UnicampusJobManager.class.getDeclaredField("workerUnicap");
		field.setAccessible(true);
		Thread worker = (Thread) field.get(service.unicapJobManager);
		// the service's alarm: from target 31 getBroadcast throws without FLAG_IMMUTABLE (Robolectric does not)
		assertTrue(shadowOf(MessengerService.m_PendingIntent).isImmutable());

		// the sign-in of a partner-39 student starts and binds the service, then opens Dashboard
		SingleLogin login = Robolectric.buildActivity(SingleLogin.class).setup().get();
		((EditText) login.findViewById(R.id.editText1)).setText("9000000039");
		login.findViewById(R.id.button1).performClick();
		waitFor(() -> login.findViewById(R.id.editText2).isShown());
		((EditText) login.findViewById(R.id.editText2)).setText(lastOtp("S3901").get("OTP"));
		login.findViewById(R.id.button1).performClick();
		Intent started = SmsTest.waitForScreen(login, Dashboard.class);
		assertEquals(MessengerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitFor(() -> service.mClients.size() == 1);
		assertSame(login.mMessenger, service.mClients.get(0));

		// Dashboard's start-up chain ends with route 5's stops, handed to the service
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started).setup().get();
		waitFor(() -> service.m_lstLocations != null && worker.getState() == Thread.State.TIMED_WAITING);
		simulateLocation(app, 17.4241, 78.4480);
		waitFor(() -> !m_server.table("route_reports").rows().isEmpty() && worker.getState() == Thread.State.TIMED_WAITING);
		Map<String, String> report = m_server.table("route_reports").rows().get(0);
		assertEquals("39", report.get("PartnerID"));
		assertEquals("9", report.get("AcademicYearID"));
		// the worker reads the names GPSTracker writes (RouteId, LocationId; Dashboard's RouteID is the student's route)
		assertEquals("5", report.get("RouteId"));
		assertEquals("52", report.get("LocationId"));

		// after the drawer's Logout, the school gate is matched but the worker goes to sleep unreported
		dashboard.findViewById(R.id.menu).performClick();
		DashboardTest.tapRow(dashboard, "Logout");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the bus moves on; the tracker takes a fix every GPSTracker.MIN_TIME
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GPSTracker.MIN_TIME));
		simulateLocation(app, 17.4326, 78.4071);
		waitFor(() -> m_settings.getAppSetting("LocationId").equals("53"));
		waitFor(() -> worker.getState() == Thread.State.WAITING);
		assertEquals(1, m_server.table("route_reports").rows().size());
	}

	@Test
	public void stoppingTheJobsEndsTheWaitingWorker() throws Exception
	{
		MessengerService service = bindableService(RuntimeEnvironment.getApplication());
		Field field = UnicampusJobManager.class.getDeclaredField("workerUnicap");
		field.setAccessible(true);
		Thread worker = (Thread) field.get(service.unicapJobManager);
		waitFor(() -> worker.getState() == Thread.State.TIMED_WAITING);
		// what the service's onDestroy calls, here on a thread of its own so that a hang shows as a failure
		Thread stop = new Thread(service.unicapJobManager::stopJobs);
		stop.setDaemon(true);
		stop.start();
		stop.join(5000);
		assertFalse(stop.isAlive());
		worker.join(5000);
		assertFalse(worker.isAlive());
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

	static void simulateLocation(Application app, double dLatitude, double dLongitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(dLatitude);
		location.setLongitude(dLongitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
