package com.zenvotec.unicampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the tests: the stand-in's data as it ships, the base URLs the sign-in writes, and
 * waiting for a server reply to reach the screen.
 */
@RunWith(StubRunner.class)
public abstract class StandInTest
{
	protected StubServer m_server;
	protected AppSettings m_settings;

	@Before
	public void resetStandIn()
	{
		m_server = StubServer.get();
		m_server.reset();
		// no Messenger of an earlier test's bus-stop service
		new ServiceHandler().putHandler(null);
		new NetWorkStatus(RuntimeEnvironment.getApplication());
		m_settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings("SettingURL", "https://service-a.example/campus/MobileCampusService.svc/",
				"newSettingURL", "https://service-a.example/staff/StaffService.svc/",
				"newSettingCampusURL", "https://service-a.example/campus/MobileCampusService.svc/");
	}

	/** Pairs of setting name and value. */
	protected void settings(String... namesAndValues)
	{
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
		{
			m_settings.setAppSetting(namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(BooleanSupplier condition)
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > lEnd)
			{
				throw new AssertionError("timed out waiting for the screen");
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(Activity activity)
	{
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Waits for a showing alert with a message, other than a progress dialog (the newest one when
	 * several show), closes it and returns its message.
	 */
	protected static String waitForAlert()
	{
		final AlertDialog[] alert = new AlertDialog[1];
		waitFor(() -> (alert[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
						&& shadowOf((AlertDialog) dialog).getMessage() != null && shadowOf((AlertDialog) dialog).getMessage().length() > 0)
				.reduce((first, second) -> second).orElse(null)) != null);
		alert[0].dismiss();
		return String.valueOf(shadowOf(alert[0]).getMessage());
	}

	protected static String text(Activity activity, int nId)
	{
		return ((TextView) activity.findViewById(nId)).getText().toString();
	}

	/** Picks the item with the text from a drop-down as a tap on its row does. */
	protected static void pick(AutoCompleteTextView picker, String strItem)
	{
		ListView rows = new ListView(picker.getContext());
		rows.setAdapter(picker.getAdapter());
		for (int i = 0; i < rows.getCount(); i++)
		{
			if (strItem.equals(String.valueOf(rows.getItemAtPosition(i))))
			{
				picker.setText(strItem, false);
				picker.getOnItemClickListener().onItemClick(rows, null, i, i);
				return;
			}
		}
		throw new AssertionError(strItem + " is not in the list");
	}
}
