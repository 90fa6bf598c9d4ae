/*
 * Binds a list of online-class entries to rows that show subject, teacher, time and date, each
 * with a join button and an attendance button. The attendance button is visible only when the
 * stored MODULE setting is 6. Both buttons are enabled and coloured only when the class's start
 * date is today and the current time lies between its start and end times. Join opens
 * MarkAttendanceStudent with the row's link and timing details, and attendance opens Attendance
 * with the row's event and user ids.
 */
package com.zenvotec.unicampus;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OnlineClassCustomAdapter extends BaseAdapter {

 Context context;

    AppSettings m_appSettings;


    /**
     * Overwritten for each row as getView runs. They hold times of day parsed onto one shared base
     * date, so only hours and minutes take part in comparisons.
     */
    private Date startime, stoptime,current;


    /**
     * HH:mm parser, recreated in every getView call and used by parseDate; it must be set before
     * parseDate runs.
     */
    SimpleDateFormat inputParser;




    ArrayList<OnlineModelClass> arrayList;


    public OnlineClassCustomAdapter( Context ctx, ArrayList<OnlineModelClass> arraylist ) {
        this.context = ctx;

        this.arrayList = arraylist;

    }



    /**
     * Read from settings on every getView call; a value of 6 shows the attendance button.
     */
    int nModule = 0;
    public int getCount() {



        return arrayList.size();

    }
    public Object getItem(int position) {


        return arrayList.get(position);

    }

    public long getItemId(int position) {

        // The row position doubles as the item id.
        return position;

    }
    public View getView(final int position, View convertView2, ViewGroup parent) {


        ViewHolder ue;
        // Child views are looked up only when a row is first inflated; a recycled row reuses the
        // ViewHolder kept in its tag. Because rows are recycled, visibility, enabled state and
        // colour are set on every call, not only at inflation.
        if (convertView2 == null) {
            // Inflate the card view template
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView2 = layoutInflater.inflate(R.layout.list_item, parent, false);


            ue = new ViewHolder();
            ue.txtz = (TextView) convertView2.findViewById(R.id.tv_subject);
            ue.teachername = (TextView) convertView2.findViewById(R.id.tv_techer);
            ue.timingt = (TextView) convertView2.findViewById(R.id.tv_timings);
            ue.date = (TextView) convertView2.findViewById(R.id.tv_date);
            ue.joinclass = (Button) convertView2.findViewById(R.id.btn_joinclass);
            ue.attendence = (Button) convertView2.findViewById(R.id.btn_take_Online_Attendance);

            // Save viewRow in the tag
            convertView2.setTag(ue);
        } else {
            // Recover the object
            ue = (ViewHolder) convertView2.getTag();

        }

        // Created on each getView call to read the current MODULE value.
        m_appSettings = new AppSettings(context);
        nModule = m_appSettings.getModule("MODULE");

        if(nModule==6){

            ue.attendence.setVisibility(View.VISIBLE);

        }else{
            ue.attendence.setVisibility(View.GONE);


        }

        ue.txtz.setText(arrayList.get(position).getSubjectName());
        ue.teachername.setText(arrayList.get(position).getName());
        ue.timingt.setText(arrayList.get(position).getEventTime());

        // Takes the first 10 characters of the start date, which throws if the string is shorter.
        // It is compared below with today's "dd-MM-yyyy" text, so only a start date that begins in
        // that form can match.
        String mDate =arrayList.get(position).getEventStartDate().substring(0,10);
        ue.date.setText(mDate);

        Calendar c = Calendar.getInstance();
        // Today's date and time as "dd-MM-yyyy HH:mm:ss"; its first 10 characters are the date
        // part used in the same-day test.
        SimpleDateFormat df=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        inputParser = new SimpleDateFormat("HH:mm", Locale.US);
        String formattedDate=df.format(c.getTime());
        String eventStartDate=arrayList.get(position).getEventStartDate();

        int currentHour=c.get(Calendar.HOUR);
        int currentMinute=c.get(Calendar.MINUTE);


        String evenstart_hours=arrayList.get(position).getEventStartTime();
        String eventeend_hours=arrayList.get(position).getEventEndTime();

        Log.d("start_stop_AP",evenstart_hours+eventeend_hours);

        // Start and end times arrive as 12-hour text such as "02:30 PM" and are rewritten in
        // 24-hour form, "14:30".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm", Locale.US);

        try {
            String input1 = evenstart_hours;
            Date date1 = sdf.parse(input1);
            String output1 = sdfs.format(date1);

            String input2 = eventeend_hours;
            Date date2 = sdf.parse(input2);
            String output2 = sdfs.format(date2);

            // Current, start and end times are all parsed from HH:mm strings, so they share one
            // base date and compareTo compares only the time of day.
            String currenttime = sdfs.format(System.currentTimeMillis());
            current = parseDate(currenttime);
            startime = parseDate(output1);
            stoptime = parseDate(output2);

            Log.d("start_stop_AP_2",output1+" "+output2+" "+currenttime);




        } catch (ParseException e) {
            e.printStackTrace();
            // A start or end time that fails to parse disables both buttons through the null check
            // below.
            current = null;
        }


        // The class must be today's as well as within its times.
        if (current != null && mDate.equals(formattedDate.substring(0, 10)) && current.compareTo(startime) >= 0 &&current.compareTo(stoptime) <= 0) {
            ue.joinclass.setEnabled(true);
            ue.attendence.setEnabled(true);

            // From API 23 the colour comes from ContextCompat.getColor; older versions call
            // Resources.getColor directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ue.joinclass.setBackgroundColor(ContextCompat.getColor(context, R.color.header_bg));
                ue.attendence.setBackgroundColor(ContextCompat.getColor(context, R.color.header_bg));

            } else  {
                ue.joinclass.setBackgroundColor(context.getResources().getColor(R.color.header_bg));
                ue.attendence.setBackgroundColor(context.getResources().getColor(R.color.header_bg));

            }

        } else {

            ue.joinclass.setEnabled(false);
            ue.attendence.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ue.joinclass.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                ue.attendence.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            } else  {
                ue.joinclass.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                ue.attendence.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            }

        }

        // Listeners are set on every bind, so a recycled row acts on its current position and not
        // the one it was first built for.
        ue.attendence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent loadPage = new Intent(context,Attendance.class);
                loadPage.putExtra("eventID",arrayList.get(position).getEventID());
                loadPage.putExtra("eventEndTime",arrayList.get(position).getEventEndTime());

                loadPage.putExtra("userId",arrayList.get(position).getUserId());
                context.startActivity(loadPage);
            }
        });



        ue.joinclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                String url=arrayList.get(position).getUrlName();
                Intent i=new Intent(context, MarkAttendanceStudent.class);
                i.putExtra("urlLink",url);
                i.putExtra("subject",arrayList.get(position).getSubjectName());
                i.putExtra("teacher",arrayList.get(position).getName());
                i.putExtra("timings",arrayList.get(position).getEventTime());
                i.putExtra("getEventStartTime",arrayList.get(position).getEventStartTime());
                i.putExtra("getEventEndTime",arrayList.get(position).getEventEndTime());
                i.putExtra("getEventStartDate",arrayList.get(position).getEventStartDate());
                i.putExtra("eventID",arrayList.get(position).getEventID());
                context.startActivity(i);
            }
        });

        return convertView2;

    }


    /**
     * Parses an HH:mm string with inputParser and, instead of throwing, falls back to the instant
     * new Date(0).
     */
    private Date parseDate(String date) {

        try {
            return inputParser.parse(date);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Returns whole days from oldDate to newDate. TimeUnit.convert truncates, so a 36-hour gap
     * gives 1 and a negative gap gives a negative count; any parse error returns 0.
     */
    public static long getDateDiff(SimpleDateFormat format, String oldDate, String newDate) {
        try {
            return TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Holds one row's child views, so recycled rows skip findViewById.
     */
    class ViewHolder {
        Button attendence;

        TextView txtz, teachername, date, timingt;
        Button joinclass;



    }




}
