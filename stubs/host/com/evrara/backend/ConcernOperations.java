/*
 * Backend stand-in: the operations of concerns and payments. Its seed data stands under "concerns" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class ConcernOperations {
    private final Backend backend;

    ConcernOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
