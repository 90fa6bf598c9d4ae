/*
 * Shows the document or page whose address arrives in the URL extra, in a full-screen WebView with
 * JavaScript, automatic image loading and built-in zoom controls enabled.
 */
package com.zenvotec.unicampus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreviewClass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView mywebview = new WebView(this);
        mywebview.setWebViewClient( new MyBrowser());


        mywebview.getSettings().setLoadsImagesAutomatically(true);

        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mywebview.getSettings().setBuiltInZoomControls(true);




        String strFile=getIntent().getStringExtra("URL");

        Log.d("file2",strFile);

        // An address containing ".pdf" or ".docx" anywhere, in any letter case, loads through a
        // hosted document viewer, URL-encoded as that viewer's url parameter. Any other address
        // loads directly.
        if (strFile.toLowerCase().contains(".pdf") || strFile.toLowerCase().contains(".docx"))
            mywebview.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(strFile));
        else
            mywebview.loadUrl(strFile);

        setContentView(mywebview);

    }



    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads each clicked link in this same WebView and returns true, so navigation stays
            // inside the activity.
            view.loadUrl(url);

            return true;
        }
    }}
