// Stand-in: an event of Crashlytics Answers (see Answers.java).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {
    public ShareEvent() {
        super("share");
    }

    public ShareEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ShareEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ShareEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
