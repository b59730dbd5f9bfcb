// Stand-in for Crashlytics Answers (not served by any registry): each logged event becomes one
// logcat line with the tag "Answers", the event's name and all its attributes.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        // Only writes to logcat; Crashlytics Answers sends the event to its backend.
        Log.d("Answers", event.name + " " + event.attributes);
    }
}
