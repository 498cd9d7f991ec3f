/*
 * Shows the pre-demo information screen: a toolbar with a back arrow above a WebView that loads
 * one fixed page with JavaScript and automatic image loading turned on. Links followed inside that
 * page open in the same WebView, and the toolbar's home button does the normal back action.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrara.R;
import com.evrara.utils.AppUtils;

public class PreDemoInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_demo_info);

        AppUtils.setupToolbarWithBack(getResources().getString(R.string.pre_demo), this);
        WebView work_how = (WebView) findViewById(R.id.work_how);
        work_how.getSettings().setLoadsImagesAutomatically(true);
        work_how.getSettings().setJavaScriptEnabled(true);
        work_how.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        work_how.loadUrl("https://www.learnhub.example/pdf-flipbook-view/?type=democonduct");

        // The client is set after the first loadUrl, so it affects only the links the user follows
        // later.
        work_how.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url --> ", url);
                view.loadUrl(url);
                // Returning true after loading the URL here keeps each followed link inside this
                // WebView. Every URL is logged at error level first.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
