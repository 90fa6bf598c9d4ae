package com.zenvotec.unicampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Communication, opened from the admin's Dashboard tile: a template, the recipients, their count,
 * the save and the send; the stand-in's SMS outbox tells who was texted.
 */
public class CommunicationTest extends ToolsTest
{
	Communication m_screen;

	@Before
	public void admin()
	{
		signInAsAdmin();
		m_screen = Robolectric.buildActivity(Communication.class, new Intent().putExtra("MODULE", 1)).setup().get();
		settle();
	}

	@Test
	public void editedTemplateIsSavedAndSentToAClassSection()
	{
		pick(view(R.id.auto_message), "Holiday");
		EditText text = view(R.id.et_sms_desc);
		text.setText("The school remains closed on Monday.");
		sendTo(R.id.rb_students);
		view(R.id.std_both).performClick();
		settle();
		tick(R.id.auto_classes, "Class V");
		pick(view(R.id.auto_Sections), "A");
		settle();
		assertEquals("3", text(m_screen, R.id.tv_usercount));
		assertEquals("SMS Count :1", text(m_screen, R.id.sms_count));

		assertEquals("SMS sent successfully to 3 recipients", send());
		assertEquals("The school remains closed on Monday.",
				m_server.table("sms_templates").first("PartnerID", "101", "SMS_Type_Title", "Holiday").get("SMS_Type_Description"));
		assertEquals(List.of("9000000001", "9000000002", "9000000008"), texted());
	}

	@Test
	public void newTemplateIsSavedAndSentToTeachers()
	{
		pick(view(R.id.auto_message), "Create new SMS");
		((EditText) view(R.id.et_new)).setText("Staff meeting");
		((EditText) view(R.id.et_sms_desc)).setText("Staff meeting at 4 PM today.");
		sendTo(R.id.rb_staff);
		pick(view(R.id.auto_staff), "User_Teacher");
		settle();
		assertEquals("2", text(m_screen, R.id.tv_usercount));

		assertEquals("SMS sent successfully to 2 recipients", send());
		assertEquals("Staff meeting at 4 PM today.",
				m_server.table("sms_templates").first("PartnerID", "101", "SMS_Type_Title", "Staff meeting").get("SMS_Type_Description"));
		assertEquals(List.of("9000000003", "9000000011"), texted());
	}

	/** "All" classes after a class, section and student were picked texts every class, as its count says. */
	@Test
	public void allClassesAfterAClassTextsEveryClass()
	{
		pick(view(R.id.auto_message), "Fee reminder");
		sendTo(R.id.rb_students);
		tick(R.id.auto_classes, "Class V");
		pick(view(R.id.auto_Sections), "B");
		settle();
		tick(R.id.auto_students, "Farhan Ali");
		tick(R.id.auto_classes, "All");
		assertEquals("All", text(m_screen, R.id.auto_classes));
		assertEquals(View.GONE, view(R.id.ll_sections).getVisibility());
		assertEquals("3", text(m_screen, R.id.tv_usercount));

		send();
		assertEquals(List.of("9000000001", "9000000008", "9000000009"), texted());
	}

	/** Another class after a section and student of the first: all of the new class's students. */
	@Test
	public void anotherClassDropsTheOldSection()
	{
		pick(view(R.id.auto_message), "Fee reminder");
		sendTo(R.id.rb_students);
		view(R.id.std_both).performClick();
		settle();
		tick(R.id.auto_classes, "Class V");
		pick(view(R.id.auto_Sections), "B");
		settle();
		tick(R.id.auto_students, "Farhan Ali");
		tick(R.id.auto_classes, "Class VI");
		assertEquals("5", text(m_screen, R.id.tv_usercount));

		send();
		assertEquals(5, texted().size());
	}

	/** "All" sections after a student was picked: the whole class again. */
	@Test
	public void allSectionsDropsThePickedStudent()
	{
		pick(view(R.id.auto_message), "Fee reminder");
		sendTo(R.id.rb_students);
		tick(R.id.auto_classes, "Class V");
		pick(view(R.id.auto_Sections), "A");
		settle();
		tick(R.id.auto_students, "Ravi Kumar");
		assertEquals("1", text(m_screen, R.id.tv_usercount));
		pick(view(R.id.auto_Sections), "All");
		settle();
		assertEquals("3", text(m_screen, R.id.tv_usercount));

		send();
		assertEquals(3, texted().size());
	}

	/** Batches has nobody to text: the send asks for Send To instead of texting earlier picks. */
	@Test
	public void batchesTextNobody()
	{
		pick(view(R.id.auto_message), "Fee reminder");
		sendTo(R.id.rb_students);
		sendTo(R.id.rb_batches);
		view(R.id.button1).performClick();
		settle();
		assertEquals("Please select Send To", ShadowToast.getTextOfLatestToast());
		assertTrue(m_server.table("sms_sends").rows().isEmpty());
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int nId)
	{
		return (T) m_screen.findViewById(nId);
	}

	void sendTo(int nRadio)
	{
		view(nRadio).performClick();
		settle();
	}

	/** Opens a multi-select picker with a touch, ticks the rows (or taps "All") and confirms. */
	void tick(int nField, String... rows)
	{
		long lNow = SystemClock.uptimeMillis();
		view(nField).dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.dlg_list);
		if (rows[0].equals("All"))
		{
			list.performItemClick(null, 0, 0);
		}
		else
		{
			for (String strRow : rows)
			{
				for (int i = 1; i < list.getAdapter().getCount(); i++)
				{
					View row = list.getAdapter().getView(i, null, list);
					if (strRow.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString()))
					{
						list.performItemClick(row, i, i);
					}
				}
			}
			dialog.findViewById(R.id.dlg_btn).performClick();
		}
		settle();
	}

	/** Taps Send and returns the result the screen shows. */
	String send()
	{
		view(R.id.button1).performClick();
		settle();
		Dialog result = ShadowDialog.getLatestDialog();
		return ((TextView) result.findViewById(R.id.textView1)).getText().toString();
	}

	/** The numbers the stand-in's SMS gateway texted, in order. */
	List<String> texted()
	{
		List<String> mobiles = new ArrayList<String>();
		for (Map<String, String> sms : m_server.table("sms_outbox").rows())
		{
			mobiles.add(sms.get("Mobile"));
		}
		mobiles.sort(null);
		return mobiles;
	}
}
