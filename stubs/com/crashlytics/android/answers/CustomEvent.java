// Stand-in: an event of Crashlytics Answers (see Answers.java).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        super(eventName);
    }
}
