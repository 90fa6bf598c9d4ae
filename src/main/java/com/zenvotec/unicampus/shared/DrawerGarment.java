package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zenvotec.unicampus.R;

/**
 * The side menu of a screen: the given layout is laid over the left of the screen's content,
 * hidden until openDrawer. Its views (list1, options) are then found through the activity.
 */
public class DrawerGarment
{
	Activity m_activity;
	View m_drawerView;

	public DrawerGarment(Activity activity, int nLayoutRes)
	{
		m_activity = activity;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		m_drawerView = activity.getLayoutInflater().inflate(nLayoutRes, content, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75), ViewGroup.LayoutParams.MATCH_PARENT);
		content.addView(m_drawerView, params);
		m_drawerView.setVisibility(View.GONE);
	}

	public boolean isDrawerOpened()
	{
		return m_drawerView.getVisibility() == View.VISIBLE;
	}

	public void openDrawer()
	{
		m_drawerView.setVisibility(View.VISIBLE);
		m_drawerView.bringToFront();
		m_drawerView.startAnimation(AnimationUtils.loadAnimation(m_activity, R.anim.slide_in_left));
	}

	public void closeDrawer()
	{
		m_drawerView.setVisibility(View.GONE);
	}
}
