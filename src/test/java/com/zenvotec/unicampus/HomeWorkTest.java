/*
 * Robolectric tests for a student's homework screen and notice screen. Both read
 * GetStudentAllTaskNotices from the test server m_server and differ only in the TaskOrNotice value
 * they send. Each list test starts a screen, waits for its ListView to fill, joins each row's
 * chosen TextViews through cells and compares the resulting lines. The popup test follows one
 * row's attachment into PreviewClass and reads the URL its WebView loaded.
 */
package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeWork: the class's completed homework by due date, its detail popup and the attachment in
 * PreviewClass; NoticeActivity: the class's notices from the same call.
 */
public class HomeWorkTest extends StudentScreenTest
{
	@Test
	public void classHomeworkIsListedByDueDate()
	{
		ListView list = start(HomeWork.class).findViewById(R.id.listView1);
		// Waits until the adapter exists; rows read before that would find none.
		waitFor(() -> list.getAdapter() != null);
		List<String> lines = new ArrayList<String>();
		for (View row : rows(list))
		{
			lines.add(cells(row, R.id.textView1, R.id.textView3, R.id.textView4));
		}
		// The server sends the newest first; the pending one and the notices are left out.
		assertEquals(List.of("Science | 16 Dec 2026 | Completed", "Mathematics | 18 Dec 2026 | Completed",
				"English | 21 Dec 2026 | Completed"), lines);
		// "H" asks for homework; noticesOfTheClass checks the same call with "N".
		assertEquals("H", m_server.lastRequest("GetStudentAllTaskNotices").get("TaskOrNotice"));
	}

	@Test
	public void detailPopupOpensTheAttachment()
	{
		HomeWork homework = start(HomeWork.class);
		ListView list = homework.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		// Row 1 is the second row, Mathematics; tapping its textView2 opens the detail popup.
		rows(list).get(1).findViewById(R.id.textView2).performClick();

		// The popup is the latest dialog because the tap above was the last thing to show one.
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView details = popup.findViewById(R.id.listView1);
		View attachment = null;
		for (View row : rows(details))
		{
			// The popup's rows are key/value pairs. If none is keyed AttachmentName, attachment
			// stays null and the test fails below.
			if (cells(row, R.id.tv_key).equals("AttachmentName"))
			{
				attachment = row;
			}
		}
		assertEquals("AttachmentName | exercise_3_2.png", cells(attachment, R.id.tv_key, R.id.tv_value));
		attachment.findViewById(R.id.tv_value).performClick();

		// The attachment tap starts PreviewClass from the HomeWork activity. Building it from that
		// intent keeps the extras the tap put in.
		Intent preview = shadowOf(homework).getNextStartedActivity();
		assertEquals(PreviewClass.class.getName(), preview.getComponent().getClassName());
		PreviewClass screen = Robolectric.buildActivity(PreviewClass.class, preview).setup().get();
		// PreviewClass's content view is the WebView itself, so the cast holds.
		WebView web = (WebView) shadowOf(screen).getContentView();
		// An image address is loaded as it is, while documentWithAQueryOpensWhole shows a PDF
		// going through the viewer.
		assertEquals("https://school.example/images/hw_fractions.png", shadowOf(web).getLastLoadedUrl());
	}

	/** A document is shown in the viewer with its whole address, query and all. */
	@Test
	public void documentWithAQueryOpensWhole()
	{
		Intent preview = new Intent().putExtra("URL", "https://school.example/files/notes.pdf?id=7&v=2");
		PreviewClass screen = Robolectric.buildActivity(PreviewClass.class, preview).setup().get();
		WebView web = (WebView) shadowOf(screen).getContentView();
		// The whole address is percent-encoded as the one url parameter: "?" becomes %3F, "=" %3D
		// and "&" %26. That keeps id=7 and v=2 inside the address instead of turning them into
		// parameters of gview.
		assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fschool.example%2Ffiles%2Fnotes.pdf%3Fid%3D7%26v%3D2",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noticesOfTheClass()
	{
		ListView list = start(NoticeActivity.class).findViewById(R.id.listView1);
		// Waits for at least one row, not just for an adapter.
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> lines = new ArrayList<String>();
		for (View row : rows(list))
		{
			lines.add(cells(row, R.id.textView1, R.id.textView2));
		}
		// Notices come newest first, 15 Dec before 11 Dec.
		assertEquals(List.of("15 Dec 2026 | Parent-teacher meeting on 19 Dec", "11 Dec 2026 | Winter break from 24 Dec to 1 Jan"), lines);
		assertEquals("N", m_server.lastRequest("GetStudentAllTaskNotices").get("TaskOrNotice"));
	}
}
