/*
 * Gives one row per URL, recycling rows and having its ImageLoader fill each row's image over the
 * placeholder; the loader is built from the application context.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvotec.unicampus.R;

/**
 * A list of photos by URL, one a row (lazy_list_row: imageView1), each loaded in the background
 * through ImageLoader over a placeholder.
 */
public class LazyListAdapter extends BaseAdapter
{
	String[] m_strUrls;
	LayoutInflater m_inflater;
	ImageLoader m_imageLoader;

	public LazyListAdapter(Activity activity, String[] strUrls)
	{
		m_strUrls = strUrls;
		m_inflater = activity.getLayoutInflater();
		m_imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount()
	{
		// A null array gives an empty list, so getItem and getView are not called.
		return m_strUrls == null ? 0 : m_strUrls.length;
	}

	@Override
	public Object getItem(int nPosition)
	{
		return m_strUrls[nPosition];
	}

	@Override
	public long getItemId(int nPosition)
	{
		return nPosition;
	}

	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : m_inflater.inflate(R.layout.lazy_list_row, parent, false);
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		// Calling this on a recycled row points its view at this URL, so the row ends with this
		// image rather than its earlier one.
		m_imageLoader.DisplayImage(m_strUrls[nPosition], image, R.drawable.events_home_ic_latest);
		return row;
	}
}
