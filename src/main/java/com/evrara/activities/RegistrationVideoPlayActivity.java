/*
 * Plays one YouTube video whose id arrives in the "videoID" intent extra, with a skip control that
 * simply closes the screen. onCreate reads the id and then initializes the YouTubePlayerView. The
 * player library then calls onInitializationSuccess, which loads the video, or
 * onInitializationFailure, which shows the reason. Extending YouTubeBaseActivity is what allows a
 * YouTubePlayerView to live in this activity.
 */
package com.evrara.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.ErrorLogger;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class RegistrationVideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public String apiKey;
    String videoId;
    YouTubePlayerView playerView;
    TextView skipButton;
    private AppPreferences sessionManager;
    Context appContext;

    /**
     * Looks up the same view as playerView, typed as a YouTubePlayer.Provider, for
     * re-initialization in onActivityResult.
     */
    private YouTubePlayer.Provider getPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_player);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The failure reason's text is shown in a long toast and also logged.
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
        Log.e("youtuebe error", result.toString());

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own video and position, so the id is loaded only on a fresh
        // start.
        if (!wasRestored && player != null) {
            try {
                player.loadVideo(videoId);
            } catch (IllegalStateException e) {
                // If loadVideo throws IllegalStateException, initialization starts over and this
                // callback runs again.
                playerView.initialize(apiKey, this);
            }
        }
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

            @Override
            public void onLoaded(String arg0) {


            }

            @Override
            public void onError(YouTubePlayer.ErrorReason arg0) {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onAdStarted() {


            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoEnded() {

            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getPlayerView().initialize(apiKey, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registration_youtube);
            playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
            // Null if the launcher left the extra out; RegistrationVideoActivity sets it from its
            // first video id.
            videoId = getIntent().getStringExtra("videoID");
            apiKey = "YOUR_YOUTUBE_API_KEY";
            sessionManager = new AppPreferences(this);
            appContext = getApplication();
            skipButton = (TextView) findViewById(R.id.skip_video);
            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Initialization comes last, so videoId is already set when onInitializationSuccess
            // reads it.
            playerView.initialize(apiKey, this);
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }
}
