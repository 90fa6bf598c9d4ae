/*
 * Adapts a list of OnlineModelClass entries for a ListView, one row each with the person's name
 * and a Present or Absent label. A row is inflated only when no recycled view is supplied. Each
 * call sets both text views and the status colour, so a reused row keeps nothing from its last
 * use.
 */
package com.zenvotec.unicampus;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {

	Context context;
	ArrayList<OnlineModelClass> arrayList;

	public AttendanceAdapter(Context context,
			ArrayList<OnlineModelClass> arrayList) {
		this.context=context;
		this.arrayList=arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.attendance_custom_listitem, parent,false);
		}
		
		TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
		TextView tv_status=(TextView)convertView.findViewById(R.id.tv_status);
		
		tv_name.setText(arrayList.get(position).getName());
		
		// Only a status equal to "1", compared case-insensitively, counts as present; any other
		// value, including "0" or empty, shows Absent. getUserPresentStatus must not return null,
		// because equalsIgnoreCase is called on its result.
		if(arrayList.get(position).getUserPresentStatus().equalsIgnoreCase("1"))
		{
			
			tv_status.setText("Present");
			// API 23 and later use ContextCompat.getColor and older versions use
			// Resources.getColor; both read the same color resource.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				tv_status.setTextColor(ContextCompat.getColor(context, R.color.header_bg));
				} else {
				tv_status.setTextColor(context.getResources().getColor(R.color.header_bg));
				}
		}
		else
		{
			
			tv_status.setText("Absent");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
				} else {
				tv_status.setTextColor(context.getResources().getColor(R.color.red));
				}
		}
		return convertView;
	}

}
