/*
 * Fetches the registration tutorial video list and immediately opens the player on its first
 * entry. onCreate marks the signup video as shown in AppPreferences and posts a Register_Tutorial
 * request. onResponse turns each returned URL into a video id, fills the list adapter, starts
 * RegistrationVideoPlayActivity with the first id and finishes. If the server reports no videos,
 * an empty-state text appears instead.
 */
package com.evrara.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.json.GsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrara.R;
import com.evrara.adapters.VideoAdapter;
import com.evrara.model.VideoMessage;
import com.evrara.utils.ApiConstants;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.evrara.utils.NetworkUtils;
import com.evrara.utils.UiHelper;
import com.evrara.utils.VolleySingleton;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistrationVideoActivity extends Activity implements
        Response.ErrorListener, Response.Listener {
    ListView videoList;
    /**
     * Scratch values reused for each URL in the onResponse loop; after the loop they hold only the
     * last URL's parts.
     */
    String videoUrl, normalizedUrl, videoId, videoIdWithQuery;
    VideoAdapter videoAdapter;
    /**
     * Extracted video ids in server order, rebuilt on each response; index 0 is the one played.
     */
    ArrayList<String> videoIds;
    AppPreferences sessionManager;
    private MoEHelper moEHelper;
    String[] urlParts, idParts;
    TextView emptyText;

    /**
     * Same retry policy as the rating screen: a 30 s timeout kept across 3 retries, so up to four
     * attempts. The reply reaches onResponse under requestCode123.
     */
    public void loadVideos() {
        try {
            Map<String, String> setupParams = new HashMap<>();

            setupParams.put(ApiConstants.Endpoints.InfoDetails.typeKey,
                    "Register_Tutorial");
            Log.e("setupParams", setupParams.toString());

            if (NetworkUtils.isNetworkAvailable(RegistrationVideoActivity.this)) {

                GsonRequest setupRequest = new GsonRequest<>(
                        Request.Method.POST, ApiConstants.Endpoints.InfoDetails.url, this, this,
                        ApiConstants.Endpoints.RequestCodes.requestCode123, VideoMessage.class);

                setupRequest.setShouldCache(false);
                setupRequest.setParams(setupParams);
                setupRequest
                        .setRetryPolicy(new DefaultRetryPolicy(
                                30000, 3,
                                1.0F));
                UiHelper.showLoading(this);

                VolleySingleton.getInstance(this).addToRequestQueue(setupRequest);
            } else {
                UiHelper.showAlert(getResources().getString(
                        R.string.no_internet_available), this);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int reqcode) {
        UiHelper.dismissLoading();
        UiHelper
                .showAlert(getResources().getString(R.string.webservice_error),
                        this);
    }

    @Override
    public void onResponse(Object response, int reqcode) {
        VideoMessage videoMessage;
        try {
            // Only requestCode123 is handled, and the loading indicator is dismissed on that path
            // and in the Exception catch.
            if (reqcode == ApiConstants.Endpoints.RequestCodes.requestCode123) {
                if (response != null) {
                    videoMessage = (VideoMessage) response;
                    videoIds = new ArrayList<>();
                    // The server's message text decides the branch and is compared without regard
                    // to case; any other message shows the empty-state text.
                    if (videoMessage.getMessage().equalsIgnoreCase("Videos found")) {
                        emptyText.setVisibility(View.GONE);
                        for (int i = 0; i < videoMessage.getVideos().size(); i++) {
                            videoUrl = videoMessage.getVideos().get(i);
                            // normalizedUrl, with escaped "\/" turned into "/", is only logged;
                            // the split below works on the raw videoUrl.
                            normalizedUrl = videoUrl.replace("\\/", "/");
                            // The video id is the fifth path segment, without its query string
                            urlParts = videoUrl.split("/");
                            Log.e("urlVIDEOID", normalizedUrl + "..." + urlParts[4]);

                            videoIdWithQuery = urlParts[4];
                            // split takes a regular expression in which a bare "?" is a
                            // quantifier, so it is escaped. A segment with no query keeps the
                            // whole segment as idParts[0].
                            idParts = videoIdWithQuery.split("\\?");
                            videoId = idParts[0];
                            videoIds.add(videoId);
                        }

                        videoAdapter = new VideoAdapter(RegistrationVideoActivity.this,
                                videoIds);
                        videoList.setAdapter(videoAdapter);
                        // The list is filled but the screen hands off at once. The first id goes
                        // to the player under the "videoID" extra, which
                        // RegistrationVideoPlayActivity reads. A "Videos found" reply with no URLs
                        // makes get(0) throw, and the catch handles it.
                        Intent playIntent = new Intent(RegistrationVideoActivity.this, RegistrationVideoPlayActivity.class);
                        playIntent.putExtra("videoID", videoIds.get(0));
                        // These flags are set before startActivity, so they apply to the launch.
                        playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(playIntent);
                        // finish() removes this screen, so pressing back in the player does not
                        // return here.
                        finish();
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }


                }
                UiHelper.dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiHelper.dismissLoading();
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }

    }

    @Override
    public void onMapResponse(Map error, int reqcode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registration_video);
            sessionManager = new AppPreferences(this);
            moEHelper = new MoEHelper(this);
            MoEHelper.getInstance(getApplicationContext()).optOutOfIMEICollection(this, true);
            // The flag is set as soon as the screen opens, whether or not the videos load.
            sessionManager.setSignupVideo(true);
            // The request is queued before the list and empty-text views are looked up. Volley
            // posts its reply to the main thread, so the reply runs after onCreate returns and
            // finds both views set.
            loadVideos();
            videoList = (ListView) findViewById(R.id.list_studyMaterial);
            emptyText = (TextView) findViewById(R.id.txtNoDataFound);
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            moEHelper.onNewIntent(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            moEHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        moEHelper.onResume(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            moEHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop forward to moEHelper so it sees the screen's visible span.
        moEHelper.onStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        moEHelper.onStop(this);

    }

}
