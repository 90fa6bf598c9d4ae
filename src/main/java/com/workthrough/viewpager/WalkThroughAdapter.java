/*
 * Feeds the walkthrough pager one PageFragment per entry of s_nPageImages. The pager asks getCount
 * for how many pages there are and getItem for each one, and every page looks up its picture by
 * the position stored in its arguments.
 */
package com.workthrough.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenvotec.unicampus.R;

/**
 * The five pages of the first-launch walkthrough (WalkThrough's dots 1 to 5), each a picture.
 */
public class WalkThroughAdapter extends FragmentPagerAdapter
{
	/**
	 * Page order follows this array, so position 0 shows its first picture and getCount is its
	 * length.
	 */
	static final int[] s_nPageImages = { R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m6 };

	public WalkThroughAdapter(Context context, FragmentManager fragmentManager)
	{
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int nPosition)
	{
		return PageFragment.newInstance(nPosition);
	}

	@Override
	public int getCount()
	{
		return s_nPageImages.length;
	}

	/**
	 * One page: the picture of its position.
	 */
	public static class PageFragment extends Fragment
	{
		static PageFragment newInstance(int nPosition)
		{
			PageFragment fragment = new PageFragment();
			Bundle args = new Bundle();
			// The position is kept in the arguments rather than in a field, so a page the system
			// rebuilds still knows which picture it shows.
			args.putInt("POSITION", nPosition);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.walkthrough_page, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			// Reads back the same "POSITION" key that newInstance wrote, and uses it as an index
			// that must stay within s_nPageImages.
			image.setImageResource(s_nPageImages[getArguments().getInt("POSITION")]);
			return view;
		}
	}
}
