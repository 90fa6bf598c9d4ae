/*
 * Shows one event from the values in its intent extras. extra() turns a missing string extra into
 * "", so every text view gets a non-null value. The title and description are rendered as HTML.
 * The manager line adds a number only when one is given. The photo pager is filled only when the
 * IMAGES list has entries, and is hidden otherwise.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenvotec.unicampus.shared.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * One school event, opened from an Events tile: its photos (extra IMAGES, URLs) in a pager, its
 * title (TITLE), manager (MANAGER, "name|number") and description (DESC, may hold HTML).
 */
public class ViewEvent extends Activity
{
	Typeface m_TypeFace;
	ViewPager m_pager;
	ViewPagerAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_event);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.events));
		tvTitle.setTypeface(m_TypeFace);
		findViewById(R.id.menu).setVisibility(View.GONE);
		ImageView ivHome = (ImageView) findViewById(R.id.home);
		ivHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});

		String strTitle = extra("TITLE");
		String strDescription = extra("DESC");
		// Splits on a literal pipe. "Coach|12345" gives ["Coach", "12345"]. "" gives [""], so
		// index 0 always exists. "Coach|" gives ["Coach"] because the empty part at the end is
		// dropped.
		String[] strManager = extra("MANAGER").split("\\|");
		@SuppressWarnings("unchecked")
		ArrayList<String> lstImages = (ArrayList<String>) getIntent().getSerializableExtra("IMAGES");

		TextView tvEventTitle = (TextView) findViewById(R.id.tv_event_title);
		tvEventTitle.setText(Html.fromHtml(strTitle));
		tvEventTitle.setTypeface(m_TypeFace);

		TextView tvManager = (TextView) findViewById(R.id.tv_event_manager);
		String strManagerText = "Manager: " + strManager[0];
		// The number in brackets is added only when a non-empty second part exists, so "Coach|"
		// shows just "Manager: Coach".
		if (strManager.length > 1 && !strManager[1].equals(""))
		{
			strManagerText += " (" + strManager[1] + ")";
		}
		tvManager.setText(strManagerText);
		tvManager.setTypeface(m_TypeFace);

		TextView tvDescription = (TextView) findViewById(R.id.tv_event_desc);
		tvDescription.setText(Html.fromHtml(strDescription));
		tvDescription.setTypeface(m_TypeFace);

		m_pager = (ViewPager) findViewById(R.id.pager);
		// A missing or empty IMAGES list hides the pager, and in that case no adapter is created.
		if (lstImages != null && lstImages.size() > 0)
		{
			m_adapter = new ViewPagerAdapter(this, lstImages.toArray(new String[lstImages.size()]));
			m_pager.setAdapter(m_adapter);
		}
		else
		{
			m_pager.setVisibility(View.GONE);
		}
	}

	String extra(String strKey)
	{
		String strValue = getIntent().getStringExtra(strKey);
		// A missing extra becomes "", which keeps the split and fromHtml calls above working on a
		// non-null value.
		return strValue == null ? "" : strValue;
	}

	/**
	 * The home button and Back both use this method, so both close the screen with the same
	 * slide-back animation.
	 */
	void goBack()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
