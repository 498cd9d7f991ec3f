/*
 * Backend stand-in: the operations of push messages, token refresh and background work.
 *
 * Push messages, token refresh and the background job reach no operation of their own: a tapped
 * notification opens the dashboard, which asks for it (DashboardOperations' NewDashboard) before it
 * opens the screen the message names; the refreshed token goes out as fcm_id with the next start or
 * log in.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class MessagingOperations {
    private final Backend backend;

    MessagingOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
