// Stand-in for MoEngage's PushManager (com.moengage.push.PushManager): push tokens and payloads are logged.
package com.moengage.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private final PushHandler pushHandler = (context, payload) -> Log.d("PushManager", "push payload " + payload);

    public static PushManager getInstance() {
        return instance;
    }

    public void refreshToken(Context context, String token) {
        Log.d("PushManager", token == null ? "no push token" : "push token refreshed");
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }
}
