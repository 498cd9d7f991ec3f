/*
 * Backend stand-in: the operations of the screens of the other version. Its seed data stands under "other_version" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class OtherVersionOperations {
    private final Backend backend;

    OtherVersionOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
