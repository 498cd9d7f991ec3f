// Stand-in for Answers' AnswersEvent (com.crashlytics.android.answers): the attributes every event carries.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    /**
     * Stored as given, without the null checks and size limits Answers applies.
     */
    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    String name() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return name() + " " + attributes;
    }
}
