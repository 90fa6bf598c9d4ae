/*
 * Drives the launcher activity under Robolectric. Each test starts it through launch, which uses
 * the package's own launch intent. The tests cover paging through the walkthrough, the skip path,
 * a push message and a stray key press, and they read where the launcher sent the user from the
 * next started activity.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher: the five walkthrough pages on the first launch only, and a launch with a
 * "message" extra (a push message) for a remembered, signed-in user.
 */
public class WalkThroughTest extends SignInTest
{
	@Test
	public void firstLaunchPagesThroughFivePagesToSingleLogin()
	{
		WalkThrough walk = launch(null);
		ViewPager pager = walk.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		// Four clicks move from page 0 to page 4, and after click n the pager is on page n.
		for (int nPage = 1; nPage < 5; nPage++)
		{
			walk.findViewById(R.id.tv_next).performClick();
			// Runs what the click posted to the main looper, so the pager has moved before
			// getCurrentItem is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(nPage, pager.getCurrentItem());
		}
		assertEquals(walk.getString(R.string.txt_got), text(walk, R.id.tv_next));
		// On the last page nothing has started yet; only the following click leaves the
		// walkthrough.
		assertNull(shadowOf(walk).getNextStartedActivity());

		walk.findViewById(R.id.tv_next).performClick();
		assertEquals(SingleLogin.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipThenLaterLaunchesGoStraightToSingleLogin()
	{
		WalkThrough first = launch(null);
		first.findViewById(R.id.tv_skip).performClick();
		assertEquals(SingleLogin.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		WalkThrough later = launch(null);
		// In the same test, the skip is remembered: the second launch finishes at once and goes
		// straight to SingleLogin.
		assertTrue(later.isFinishing());
		assertEquals(SingleLogin.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageOpensMessagesOnlyWhenSignedInAndRemembered()
	{
		settings("IS_LOGIN", "true", "REMEMBER", "true", "MODULE", "0", "USERNAME", "S1001");
		Intent started = shadowOf(launch("Holiday tomorrow")).getNextStartedActivity();
		assertEquals(Messages.class.getName(), started.getComponent().getClassName());
		assertEquals("Holiday tomorrow", started.getStringExtra("MESSAGE"));

		// With IS_LOGIN false, the same message goes to SingleLogin instead, still as the MESSAGE
		// extra.
		settings("IS_LOGIN", "false");
		started = shadowOf(launch("Holiday tomorrow")).getNextStartedActivity();
		assertEquals(SingleLogin.class.getName(), started.getComponent().getClassName());
		assertEquals("Holiday tomorrow", started.getStringExtra("MESSAGE"));
	}

	@Test
	public void aVolumeKeyLeavesTheWalkthroughOpen()
	{
		WalkThrough walk = launch(null);
		// A full press, down then up, of a key the walkthrough must ignore.
		walk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		walk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(walk.isFinishing());
	}

	/** Starts the launcher as the device's launcher does, with a push message when one is given. */
	private static WalkThrough launch(String strMessage)
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (strMessage != null)
		{
			intent.putExtra("message", strMessage);
		}
		// setup runs create, start and resume, so by the time this returns the launcher's routing
		// has run and any started activity is recorded.
		return Robolectric.buildActivity(WalkThrough.class, intent).setup().get();
	}
}
