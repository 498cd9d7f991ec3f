// Stand-in for the YouTube player API's YouTubeInitializationResult (com.google.android.youtube.player).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    INVALID_API_KEY
}
