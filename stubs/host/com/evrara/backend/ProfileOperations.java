/*
 * Backend stand-in: the operations of sign up, password reset and the profile steps. Its seed data stands under "profile" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class ProfileOperations {
    private final Backend backend;

    ProfileOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
