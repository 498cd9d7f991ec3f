// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers.CustomEvent): a named event with attributes.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    String name() {
        return eventName;
    }
}
