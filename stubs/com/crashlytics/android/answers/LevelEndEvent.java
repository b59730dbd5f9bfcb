// Stand-in: an event of Crashlytics Answers (see Answers.java).
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {
    public LevelEndEvent() {
        super("levelEnd");
    }

    public LevelEndEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
