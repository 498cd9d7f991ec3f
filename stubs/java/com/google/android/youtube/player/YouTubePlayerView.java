// Stand-in for the YouTube player API's YouTubePlayerView (com.google.android.youtube.player.YouTubePlayerView), which needs the
// YouTube app: it shows the id of the loaded video and reports loading and start to the listener; nothing plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Unlike the real view, nothing plays here: initialize fails only on a null or empty key, and
 * loadVideo sets the label, then reports loading, loaded and started at once, or NOT_PLAYABLE for
 * an empty id.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        main.post(() -> {
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
            } else {
                listener.onInitializationSuccess(this, new Player(), false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void loadVideo(String videoId) {
            label.setText(videoId == null ? "" : "Video " + videoId);
            main.post(() -> {
                if (listener == null) {
                    return;
                }
                if (videoId == null || videoId.isEmpty()) {
                    listener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                listener.onLoading();
                listener.onLoaded(videoId);
                listener.onVideoStarted();
            });
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
