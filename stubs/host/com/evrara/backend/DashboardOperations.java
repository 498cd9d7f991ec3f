/*
 * Backend stand-in: the operations of dashboard, profile and account. Its seed data stands under "dashboard" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class DashboardOperations {
    private final Backend backend;

    DashboardOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
