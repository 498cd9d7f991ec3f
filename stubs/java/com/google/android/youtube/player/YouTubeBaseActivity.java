// Stand-in for the YouTube player API's YouTubeBaseActivity (com.google.android.youtube.player), which needs the YouTube app:
// the activity a YouTubePlayerView lives in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
