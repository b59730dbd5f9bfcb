// Stand-in: an event of Crashlytics Answers (see Answers.java).
// The attributes an event carries, in the order they were put.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final String name;
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    /**
     * Takes any value, where Answers offers only String and Number overloads.
     */
    public T putCustomAttribute(String key, Object value) {
        return put(key, value);
    }
}
