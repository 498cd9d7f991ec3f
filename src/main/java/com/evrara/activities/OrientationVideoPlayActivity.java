/*
 * Reads the chosen module's video id and texts from the preferences in onCreate, then starts the
 * YouTube player view. The result of initialisation comes back through the two listener callbacks.
 */
package com.evrara.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.R;
import com.evrara.utils.AppPreferences;
import com.evrara.utils.AppUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the video of the orientation module chosen in OrientationVideoList (or being re-attempted
 * from OrientationReportActivity), read from the preferences with its description and note; the
 * button goes on to the module's test.
 */
public class OrientationVideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation_video_play);
        AppPreferences prefs = new AppPreferences(this);
        // Read before initialize below, so the id is already set when onInitializationSuccess
        // runs.
        videoId = prefs.getVideoId();
        ((TextView) findViewById(R.id.txt_desc)).setText(prefs.getDesc());
        ((TextView) findViewById(R.id.txt_note)).setText(prefs.getDescription());
        findViewById(R.id.btn_take_test).setOnClickListener(this::onTakeTest);
        ((YouTubePlayerView) findViewById(R.id.youtube_player)).initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    private void onTakeTest(View view) {
        AppUtils.openActivity(this, OrientationTestActivity.class);
        // Finished so that backing out of the test does not return to the video.
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When the player has restored its own state, loading the video again would restart it, so
        // only a fresh player loads it.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The failure result is shown as text; the description, note and test button still work
        // without the player.
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
    }
}
