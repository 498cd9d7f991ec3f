// Stand-in for MoEngage's PushHandler (com.moengage.push.PushHandler).
package com.moengage.push;

import android.content.Context;

import java.util.Map;

public interface PushHandler {
    void handlePushPayload(Context context, Map<String, String> payload);
}
