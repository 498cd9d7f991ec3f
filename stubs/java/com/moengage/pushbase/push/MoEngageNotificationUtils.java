// Stand-in for MoEngage's MoEngageNotificationUtils (com.moengage.pushbase.push.MoEngageNotificationUtils): MoEngage marks its pushes with push_from=moengage.
package com.moengage.pushbase.push;

import java.util.Map;

public class MoEngageNotificationUtils {
    public static boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return payload != null && "moengage".equals(payload.get("push_from"));
    }
}
