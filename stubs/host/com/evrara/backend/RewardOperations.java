/*
 * Backend stand-in: the operations of rewards, vouchers and recharges. Its seed data stands under "rewards" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class RewardOperations {
    private final Backend backend;

    RewardOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
