/*
 * Backend stand-in: the operations of offers, events, blog, leaderboard, referrals and mentorship. Its seed data stands under "community" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class CommunityOperations {
    private final Backend backend;

    CommunityOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
