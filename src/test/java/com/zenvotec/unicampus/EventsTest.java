/*
 * Robolectric tests of Events: one checks the titles of the grid tiles that the school's events
 * fill, and the other opens the first tile's event, then checks its text and that its first photo
 * has loaded. The grid is filled asynchronously, so both tests wait for its adapter first.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Events: the school's events in the grid; a tile opens ViewEvent with its details and photos. */
public class EventsTest extends StudentScreenTest
{
	@Test
	public void schoolEventsFillTheGrid()
	{
		GridView grid = start(Events.class).findViewById(R.id.gridView_events);
		// The adapter is set only after the events load, so the test waits for it to exist.
		waitFor(() -> grid.getAdapter() != null);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			// The title of each tile is read from a freshly built view's textView1.
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView1)).getText().toString());
		}
		assertEquals(List.of("Annual Sports Day", "Science Fair", "Winter Carnival"), titles);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tileOpensTheEventWithItsPhotos()
	{
		Events events = start(Events.class);
		GridView grid = events.findViewById(R.id.gridView_events);
		waitFor(() -> grid.getAdapter() != null);
		// The tile view handles its own click, so the view from getView is clicked directly
		// instead of the grid item.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent intent = waitForStarted(events);
		assertEquals(ViewEvent.class.getName(), intent.getComponent().getClassName());

		ViewEvent event = Robolectric.buildActivity(ViewEvent.class, intent).setup().get();
		assertEquals("Annual Sports Day", text(event, R.id.tv_event_title));
		assertEquals("Manager: Ravi Shankar (9000000011)", text(event, R.id.tv_event_manager));
		assertTrue(text(event, R.id.tv_event_desc).startsWith("Races, relays and a march past"));
		ViewPager pager = event.findViewById(R.id.pager);
		// The event has two photos, one per pager page.
		assertEquals(2, pager.getAdapter().getCount());
		ImageView photo = pager.getChildAt(0).findViewById(R.id.imageView1);
		// The photo loads asynchronously, and the test waits until it is visible with a drawable
		// set.
		waitFor(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
		// The stand-in's event_sports_1.png, one plain colour that no placeholder of the app has.
		assertEquals(Color.rgb(30, 144, 255), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
