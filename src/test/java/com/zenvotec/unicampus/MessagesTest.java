/*
 * Robolectric tests of the Messages screen's two lists and of Notifications. A push message
 * arrives as the MESSAGE extra of a fresh Messages activity, and the notifications tab lists the
 * ones kept so far, with tv_NotfStatus marking the unread ones. The messages tab lists texts kept
 * per user in shared preferences named after the user. Tapping one shows its body in a toast and
 * marks that row read.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts: a push message handed to Messages is kept and listed with the earlier ones, a tap marks
 * a row read, and the Messages tab lists the texts SingleSms kept for the user.
 */
public class MessagesTest extends StudentScreenTest
{
	@Test
	public void pushMessageIsStoredAndListedWithEarlierOnes()
	{
		pushed("Fee due on the 20th");
		// Each call builds a new activity, so seeing the first message here shows it was kept
		// between instances.
		Messages messages = pushed("Sports day moved to Friday");

		List<String> texts = new ArrayList<String>();
		for (View row : rows((ListView) messages.findViewById(R.id.listView2)))
		{
			texts.add(cells(row, R.id.tv_notification));
			// tv_NotfStatus is the unread mark, and every freshly pushed row shows it.
			assertEquals(View.VISIBLE, row.findViewById(R.id.tv_NotfStatus).getVisibility());
		}
		assertEquals(List.of("Fee due on the 20th", "Sports day moved to Friday"), texts);
	}

	@Test
	public void tappingANotificationMarksItRead()
	{
		// For a JSON push, only the body is listed.
		Messages messages = pushed("{\"title\":\"Examination\",\"body\":\"FA2 marks are out\"}");
		ListView list = messages.findViewById(R.id.listView2);
		View row = rows(list).get(0);
		assertEquals("FA2 marks are out", cells(row, R.id.tv_notification));

		list.performItemClick(row, 0, 0);
		// The rows are fetched again after the click, since the list is redrawn without the unread
		// mark.
		assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.tv_NotfStatus).getVisibility());
	}

	@Test
	public void messagesTabListsTheUsersTextsOldestFirstAndATapMarksOneRead()
	{
		// As SingleSms keeps them: key the time received, value "sender:::body". 30 Nov and 2 Dec.
		RuntimeEnvironment.getApplication().getSharedPreferences("S1001Msg_storage", Context.MODE_PRIVATE).edit()
				.putString("1796212800000", "VM-SCHOOL:::Bus 4 is late by 20 minutes")
				.putString("1796040000000", "VM-SCHOOL:::School reopens on Monday").commit();
		// A second user's store. With S1001 signed in, only S1001Msg_storage is listed, as the
		// count of two below shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("S1002Msg_storage", Context.MODE_PRIVATE).edit()
				.putString("1796040000000", "VM-SCHOOL:::For another user").commit();

		Messages messages = start(Messages.class);
		// ll_msg switches to the messages tab, whose list is listView1.
		messages.findViewById(R.id.ll_msg).performClick();
		ListView list = messages.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, list.getVisibility());
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		// Rows follow their keys in ascending order, so the entry put second, with the smaller
		// key, comes first.
		assertEquals("VM-SCHOOL | School reopens on Monday", cells(rows.get(0), R.id.tv_FromId, R.id.tv_Body));
		assertEquals("VM-SCHOOL | Bus 4 is late by 20 minutes", cells(rows.get(1), R.id.tv_FromId, R.id.tv_Body));
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tv_Msgs).getVisibility());

		list.performItemClick(rows.get(1), 1, 1);
		// Idling lets the toast raised by the tap be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bus 4 is late by 20 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.tv_Msgs).getVisibility());
		// Only the tapped row loses its mark.
		assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.tv_Msgs).getVisibility());
	}

	@Test
	public void notificationsIsRegisteredAndKeepsThePushedMessage() throws Exception
	{
		// getActivityInfo throws NameNotFoundException when the activity is missing from the
		// manifest, which is how this line checks registration.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), Notifications.class), 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notifications.class).putExtra("MESSAGE", "Library closed today");
		Notifications notifications = Robolectric.buildActivity(Notifications.class, intent).setup().get();
		List<View> rows = rows((ListView) notifications.findViewById(R.id.listView1));
		assertEquals(1, rows.size());
		assertEquals("Library closed today", cells(rows.get(0), R.id.tv_Body));
	}

	/** Messages as the sign-in opens it for a push message (extra MESSAGE only). */
	Messages pushed(String strMessage)
	{
		// The intent names the class and carries only MESSAGE.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Messages.class).putExtra("MESSAGE", strMessage);
		return Robolectric.buildActivity(Messages.class, intent).setup().get();
	}
}
