/*
 * Backend stand-in: the operations of push messages, token refresh and background work. Its seed data stands under "messaging" in seed.json.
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
