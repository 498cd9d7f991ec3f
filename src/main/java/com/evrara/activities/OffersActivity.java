/*
 * Shows the offers page in a WebView, loading the URL stored in AppPreferences with JavaScript
 * enabled. Its WebViewClient keeps http and https links inside the same view and hands any other
 * scheme to an external app through an ACTION_VIEW intent. When no app can take the link, it shows
 * a toast instead.
 */
package com.evrara.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;

public class OffersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_blog);

        try {

            AppPreferences appPreferences = new AppPreferences(this);

            AppUtils.setupToolbarTitle(getResources().getString(R.string.offer), this);

            WebView mWebView = (WebView) findViewById(R.id.blog);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setScrollBarStyle(0);
            // The page address is read from preferences rather than from the intent.
            mWebView.loadUrl(appPreferences.getUrl());
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("url --> ",url);
                    if (URLUtil.isNetworkUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        // non-web links (e.g. app schemes) are handed to another app
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {

                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Kindly install Whatsapp first", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                }
            });

        } catch (Exception e) {

            e.printStackTrace();

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The home arrow calls onBackPressed and then finish.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
