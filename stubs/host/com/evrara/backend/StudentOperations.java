/*
 * Backend stand-in: the operations of students, analytics and content. Its seed data stands under "students" in seed.json.
 */
package com.evrara.backend;

import java.util.Map;
import java.util.function.Function;

class StudentOperations {
    private final Backend backend;

    StudentOperations(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Function<Map<String, String>, Object>> operations) {
    }
}
