/*
 * Backend stand-in: the operations of tuition queries and demos. Its seed data stands under "queries" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class QueryOperations {
    private final Backend backend;

    QueryOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
