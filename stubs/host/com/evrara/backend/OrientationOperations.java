/*
 * Backend stand-in: the operations of documents, orientation and the proficiency test. Its seed data stands under "orientation" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class OrientationOperations {
    private final Backend backend;

    OrientationOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
