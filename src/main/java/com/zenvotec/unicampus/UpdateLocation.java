/*
 * Lets the user fetch the device's current position and shows the matching street address in an
 * edit text. The submit button runs getLocation, which checks provider settings through
 * checkGpsSettings and either offers to open location settings or starts LocationService. That
 * service reports back through m_Handler with a "latitude, longitude" string. The handler starts
 * UpdateLocationAsync, which reverse-geocodes off the main thread and writes the first formatted
 * address into the field. checkForGpsSupport must run before the service is built, because the
 * service receives m_nGpsAvail when it is constructed.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.GeocodeLookup;
import com.zenvotec.unicampus.shared.LocationService;
import com.zenvotec.unicampus.shared.NetWorkStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class UpdateLocation extends Activity {
    LocationService m_locationService; // service for location
    Button m_submit;
    AppSettings m_appSettings;
    EditText m_etCurrentLocation;       // Edit text for current location
    /**
     * Same value as the literal 1 that enableLocationSettings passes, so onActivityResult can
     * recognise the return from the settings screen.
     */
    private static final int LOCATION_CODE = 1;
    /**
     * Message.what value the handler reacts to; messages with any other value are ignored.
     */
    private static final int UPDATE_ADDRESS = 2;
    /**
     * 1 means the phone has a GPS provider and -1 means it has none; checkForGpsSupport overwrites
     * this initial value before anything reads it.
     */
    int m_nGpsAvail = 1;
    /**
     * Written twice by UpdateLocationAsync: first with the raw geocode response on the background
     * thread, then with the formatted address.
     */
    String m_strLocation;   // Address of the current location.

    /**
     * Receives position reports; the obj string is split on ", ", so "12.5, 77.25" gives latitude
     * 12.5 and longitude 77.25, while a string that does not split into exactly two parts is
     * dropped.
     */
    Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UPDATE_ADDRESS ) {
                String[] location = ((String) msg.obj).split(", ");
                if(location.length == 2) {
                    Double latitude = Double.parseDouble(location[0]);
                    Double longitude = Double.parseDouble(location[1]);
                    Toast.makeText(getApplicationContext(), (latitude + " , " + longitude),
                            Toast.LENGTH_LONG).show();

                    // The address lookup starts only when NetWorkStatus reports a connection;
                    // otherwise the user sees only the coordinates toast.
                    if(NetWorkStatus.getNetWorkStatus()) {
                        new UpdateLocationAsync().execute(latitude, longitude);
                    }
                }
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_location);

        m_etCurrentLocation = (EditText) findViewById(R.id.et_currentlocation);

        new NetWorkStatus(this);
        m_appSettings = new AppSettings(this);

        m_submit = (Button)findViewById(R.id.button1);
        m_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });
        Button btn = (Button)findViewById(R.id.button2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button asks the service to remove its location updates.
                m_locationService.removeUpdates();
            }
        });

        // Must come before the service is created below, so that the service gets the stored GPS
        // flag and not the field's initial value.
        checkForGpsSupport();

        m_locationService = new LocationService(this, m_Handler, m_nGpsAvail );

    }
    /**
     * Checks whether the phone has a GPS provider and stores the result
     * (1 available, -1 not available) in the preferences.
     */
    public void checkForGpsSupport() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        SharedPreferences sharedPref = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // The result is cached in the "AppSettings" preferences; 0 (no entry yet) means not
        // checked, so the provider list is read only while no flag is stored.
        m_nGpsAvail = sharedPref.getInt("GpsAvailable", 0 );
        if(m_nGpsAvail == 0 )
        {
            // Now,get provider info and check is gps supports in phone.
            List<String> gpsProviders = locationManager.getAllProviders();
            // "gps" is the string value of LocationManager.GPS_PROVIDER.
            if(gpsProviders.contains("gps"))
            {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("GpsAvailable", 1);
                editor.commit();
                m_nGpsAvail = 1;
            }
            else {
                // Hmmm,problem here,seems there is no gps.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("GpsAvailable", -1 );
                editor.commit();
                m_nGpsAvail = -1;
            }

        }

    }
    /**
     * Error 1 (GPS phone with GPS or network off) and error 2 (no GPS, network off) each offer to
     * open settings; only 0 starts location identification at once.
     */
    protected void getLocation() {
        int nError = checkGpsSettings();
        if( nError == 1 ) {
            showAlert("Would you like to enable Gps and Network?", "Yes", "No");
        } else if (nError == 2) {
            showAlert("Would you like to enable  Network?", "Yes", "No");
        }
        else
        {
            m_locationService.identifyLocation("DYNAMIC", 5);
        }
    }
    /**
     * Returns 0 when everything needed is on. Example: a phone without GPS (m_nGpsAvail -1) with
     * network on returns 0; a GPS phone with GPS on but network off returns 1.
     */
    protected int checkGpsSettings()
    {
        int error = 0;          // Indicates whether Gps and network enabled/not.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(m_nGpsAvail == 1 )
        {
            // If gps or network is disabled then return error code as 1.
            if( (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (!networkEnabled) ) {
                // Notify user to enable Gps and Network, display alert box.
                error = 1;
            }
        }
        else {
            // Without gps, if network is disabled return error code as 2.
            if (!networkEnabled) {
                error = 2;
            }
        }

        return error;

    }
    /**
     * The positive button opens location settings only when its label is "Yes" in any case, and
     * the negative button cancels only when its label is "No"; either button still closes the
     * dialog.
     */
    public void showAlert(final String message, final String positive, final String negative) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positive.equalsIgnoreCase("Yes")) {
                    enableLocationSettings();
                }
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negative.equalsIgnoreCase("No")) {
                    dialog.cancel();
                }
            }
        });
        builder.create();
        builder.show();
    }
    private void enableLocationSettings() {
        Intent loc_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1 equals LOCATION_CODE, which onActivityResult checks when the user comes
        // back.
        startActivityForResult(loc_intent, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Settings are checked again on return because the user may have changed nothing;
            // location is requested only if the needed providers are now on, and no alert is shown
            // a second time.
            if (requestCode == LOCATION_CODE) {
                // Check if gps,network is enabled.If not then display error code.
                int nError = checkGpsSettings();
                if(nError == 0 ) {
                    m_locationService.identifyLocation("DYNAMIC", 5);
                }
            }
        }catch( Exception ex )
        {
            Log.e("ERROR", ex.toString() );
            ex.printStackTrace();
        }
    }

    /**
     * Takes latitude and longitude as two Double parameters, in that order.
     */
    class UpdateLocationAsync extends AsyncTask<Double,Void,String> {

        @Override
        protected String doInBackground(Double... dbValue) {
            // Runs on a background thread; the result is the raw response text, which
            // onPostExecute parses as JSON on the main thread.
            m_strLocation = GeocodeLookup.reverseGeocode(dbValue[0],dbValue[1]);

            return m_strLocation;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject json ;

            // The response is parsed only if AppSettings accepts it as JSON; the first element of
            // "results" supplies the text, so {"results":[{"formatted_address":"A"}]} puts "A" in
            // the field, while an empty or absent array leaves the field unchanged.
            if( m_appSettings != null && m_appSettings.isJSONValid(result) ) {
                try {

                    json = new JSONObject(result);
                    if (json.has("results")) {
                        JSONArray jsonArray = json.getJSONArray("results");
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                JSONObject jsnObj = jsonArray.getJSONObject(0);
                                m_strLocation = jsnObj.getString("formatted_address");

                                m_etCurrentLocation.setText(m_strLocation);
                            }
                        }
                    }
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }
    }

}
