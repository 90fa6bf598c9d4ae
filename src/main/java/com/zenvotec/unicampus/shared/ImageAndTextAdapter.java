/*
 * Each drawer row is built by reusing the recycled view or inflating the row layout, then the
 * label at that position goes into textView1, the icon at the same position goes into imageView1,
 * and the row is tagged with the label.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.unicampus.R;

import java.util.List;

/**
 * Rows of a drawer menu: an icon and a label. Each row's tag is its label, which
 * ClickItemListener routes on.
 */
public class ImageAndTextAdapter extends ArrayAdapter<String>
{
	int m_nRowLayout;
	List<Integer> m_lstIcons;
	LayoutInflater m_inflater;

	public ImageAndTextAdapter(Context context, int nRowLayout, List<String> lstLabels, List<Integer> lstIcons)
	{
		super(context, nRowLayout, lstLabels);
		m_nRowLayout = nRowLayout;
		m_lstIcons = lstIcons;
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : m_inflater.inflate(m_nRowLayout, parent, false);
		String strLabel = getItem(position);
		((TextView) row.findViewById(R.id.textView1)).setText(strLabel);
		ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
		// Labels and icons are matched only by position, so the icon list must follow the label
		// order; a null icon list or a position past its end sets no icon.
		if (m_lstIcons != null && position < m_lstIcons.size())
		{
			icon.setImageResource(m_lstIcons.get(position));
		}
		row.setTag(strLabel);
		return row;
	}
}
