/*
 * Shows a titled screen with enquiry, application and admission buttons, where a tap on any of
 * them only shows a short toast with that button's name and starts nothing else.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen with the enquiry, application and admission buttons.
 */
public class ViewEnquiries extends Activity {

    Button btn_enquiry;
    Button btn_application;
    Button btn_admission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_enquiries);
        TextView title = (TextView) findViewById(R.id.title);
        // The title text comes from the txt_dash_ve string resource and not from the layout.
        title.setText( getString(R.string.txt_dash_ve));

        btn_enquiry = (Button) findViewById(R.id.btn_enquiry);
        btn_application = (Button) findViewById(R.id.btn_application);
        btn_admission = (Button) findViewById(R.id.btn_admission);

        // Each toast uses this activity as its context and LENGTH_SHORT, so quick repeated taps
        // queue further toasts.
        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ViewEnquiries.this,"Enquiry",Toast.LENGTH_SHORT).show();
            }
        });

        btn_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ViewEnquiries.this,"Application",Toast.LENGTH_SHORT).show();
            }
        });
        btn_admission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ViewEnquiries.this,"Admission",Toast.LENGTH_SHORT).show();
            }
        });

    }

}
