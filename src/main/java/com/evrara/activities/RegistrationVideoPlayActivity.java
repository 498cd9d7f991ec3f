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
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b_2;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;

/**
 * Plays the single video whose id comes in through the "videoID" extra. The skip button just
 * closes the screen.
 */
public class RegistrationVideoPlayActivity extends b_2 implements d.b_2 {
    public String apiKey;
    String videoId;
    YouTubePlayerView playerView;
    TextView skipButton;
    private AppPreferences sessionManager;
    Context appContext;

    private d.d_2 getPlayerView() {
        return (YouTubePlayerView) findViewById(R.id.youtube_player);
    }

    @Override
    public void a(d.d_2 provider, c result) {
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
        Log.e("youtuebe error", result.toString());

    }

    @Override
    public void a(d.d_2 provider, d player, boolean wasRestored) {
        // The video is loaded only on a fresh start. When the player is restored, it keeps its own
        // state.
        if (!wasRestored && player != null) {
            try {
                player.a(videoId);
            } catch (IllegalStateException e) {
                // After an IllegalStateException, the player is set up again with the same key and
                // this listener.
                playerView.a(apiKey, this);
            }
        }
        // This runs even when player is null, in which case it throws. All the methods of this
        // listener are empty.
        player.a(new d.c() {

            @Override
            public void a(String arg0) {


            }

            @Override
            public void a(d.a_2 arg0) {

            }

            @Override
            public void a() {

            }

            @Override
            public void b() {


            }

            @Override
            public void c() {

            }

            @Override
            public void d() {

            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getPlayerView().a(apiKey, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registration_youtube);
            playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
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
            playerView.a(apiKey, this);
        } catch (Exception e) {
            ErrorLogger.logError(this.toString(), e);
        } catch (OutOfMemoryError e) {
            ErrorLogger.logError(this.toString(), e);
        }
    }
}
