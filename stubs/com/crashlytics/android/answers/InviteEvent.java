// Stand-in: an event of Crashlytics Answers (see Answers.java).
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {
    public InviteEvent() {
        super("invite");
    }
}
