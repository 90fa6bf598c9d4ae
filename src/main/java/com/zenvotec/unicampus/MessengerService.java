/*
 * Runs a background service that bound clients talk to through a Messenger, while it watches
 * connectivity and drives the job manager. onCreate registers a connectivity receiver and prepares
 * the broadcast PendingIntent and alarm manager. The first connected broadcast starts the job
 * manager's worker thread, and later ones call setEvent on it. A registering client's replyTo
 * Messenger is stored, jobs start, and the stored route and location are cleared. The send methods
 * notify every registered client or the single logs client. onDestroy stops jobs and unregisters
 * the receiver that onCreate registered.
 */
package com.zenvotec.unicampus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessengerService extends Service {

	/**
	 * onBind returns this Messenger's binder, so every client message reaches IncomingHandler,
	 * which runs on the Looper of the thread that builds the service.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Duplicates are not checked: a client registering twice is stored twice, and each unregister
	 * message removes only the first match.
	 */
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	Messenger LogClient = null;

	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_UPDATE_UI = 3;
	public static final int MSG_PendingActivation = 4;
	public static final int MSG_LOGOUT = 6;
	public static final int MSG_LOGSClient = 7;
	public static final int MSG_UNREGISTERLOGSClient = 8;

	int mValue = 0;

	Context m_context;

	/**
	 * Makes startWorkerThread run once per service instance; later connected broadcasts only call
	 * setEvent.
	 */
	Boolean bThreadStart = false;

	public List<Locations> m_lstLocations;
	/**
	 * Both start true; bOnline follows connectivity broadcasts, and bLoggedIn is cleared by
	 * MSG_LOGOUT or SessionExpired and set again by MSG_REGISTER_CLIENT.
	 */
	public Boolean bOnline = true;
	public Boolean bLoggedIn = true;

	UnicampusJobManager unicapJobManager;

	GPSTracker mGps;

	// Variable to store start mode
	private final int m_nStartMode = Service.START_STICKY;

	// variable to check whether rebind is allowed or not
	boolean m_bAllowRebind = true;

	AppSettings m_appSettings;

	/**
	 * These are static, so FireAlarmService depends on onCreate of some instance having assigned
	 * them; each onCreate replaces both.
	 */
	static AlarmManager m_AlarmManager;
	static PendingIntent m_PendingIntent;

	@Override
	public void onCreate() {
		super.onCreate();

		m_context = getApplicationContext();

		unicapJobManager = new UnicampusJobManager(MessengerService.this);

		Log.i("resume", "Activity resumed. Registering connectivity receiver");
		registerReceiver(mConnReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));

		// Pending intent for the daily alarm set in FireAlarmService
		Intent m_intent = new Intent(MessengerService.this, AlarmReceiver.class);
		m_intent.setAction("com.zenvotec.unicampus.ACTION");
		// With the same request code 0 and action, FLAG_UPDATE_CURRENT reuses one PendingIntent
		// across service restarts instead of adding another. From target 31 a PendingIntent
		// must say whether it is mutable.
		m_PendingIntent = PendingIntent.getBroadcast(m_context, 0, m_intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		m_AlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			// Online means an active network that is both available and connected; having no
			// active network at all counts as offline.
			if (netInfo != null && netInfo.isAvailable()
					&& netInfo.isConnected()) {

				bOnline = true;
				if (bThreadStart) {
					unicapJobManager.setEvent();
				} else {
					bThreadStart = true;
					unicapJobManager.startWorkerThread(m_context);
				}
			} else {
				bOnline = false;
			}
		}
		
		
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is not used.
		return m_nStartMode;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, instead of onBind, when clients bind
		// again after all had unbound.
		return m_bAllowRebind;
	}

	/**
	 * Handle incoming messages from bound clients
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGOUT:
				bLoggedIn = false;
				break;
			case MSG_REGISTER_CLIENT:
				// Registration also marks the user logged in, sets RouteId and LocationId to empty
				// strings, and starts the job manager's job.
				mClients.add(msg.replyTo);
				bLoggedIn = true;
				m_appSettings = new AppSettings(m_context);
				if (m_appSettings != null) {
					m_appSettings.setAppSetting("RouteId", "");
					m_appSettings.setAppSetting("LocationId", "");
					unicapJobManager.startJob();
				}

				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			case MSG_PendingActivation:
				break;
			case MSG_UPDATE_UI:
				// Only the List type is checked by this cast, not the element type; each such
				// message creates a new GPSTracker.
				m_lstLocations = (List<Locations>) msg.obj;
				mGps = new GPSTracker(m_context, unicapJobManager,
						MessengerService.this, true);
				break;
			case MSG_LOGSClient:
				// Only one logs client is held, so a second MSG_LOGSClient replaces the first.
				LogClient = msg.replyTo;
				break;

			case MSG_UNREGISTERLOGSClient:
				LogClient = null;
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	public synchronized void sendMessageToClient() {

		// Each registered client is sent a Message whose what is 10 and whose obj is an empty
		// string.
		for (int i = mClients.size() - 1; i >= 0; i--) {
			try {
				mClients.get(i).send(
						Message.obtain(null, 10,
								""));
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.
				mClients.remove(i);
			}
		}

	}

	public synchronized void sendMessageToLogsClient() {
		try {
			// The reply reuses MSG_LOGSClient as its what; after a RemoteException the reference
			// is kept, unlike dead entries in mClients.
			if (LogClient != null)
				LogClient.send(Message.obtain(null, MSG_LOGSClient, ""));

		} catch (RemoteException e) {
			// The logs client is dead; ignore.
		}

	}

	public void SessionExpired() {
		bLoggedIn = false;
	}

	public void FireAlarmService() {

		Calendar m_calendar = Calendar.getInstance();
		m_calendar.setTimeInMillis(System.currentTimeMillis());

		// HOUR_OF_DAY 24 on the lenient default Calendar rolls over to the next day's midnight and
		// keeps the current minute, second and millisecond, so at 15:42:10 the first trigger is
		// 00:42:10 tomorrow.
		m_calendar.set(Calendar.HOUR_OF_DAY, 24);

		// setRepeating with the same PendingIntent replaces any alarm already set for it, then
		// repeats every INTERVAL_DAY.
		m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, // type
				m_calendar.getTimeInMillis(), // trigger
				AlarmManager.INTERVAL_DAY, m_PendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unicapJobManager.stopJobs();

		// Pairs with the registerReceiver call in onCreate; a service that ends without
		// unregistering leaks the receiver.
		unregisterReceiver(mConnReceiver);

		Log.i("Unicap Service", "Service Stopped.");
	}

}
