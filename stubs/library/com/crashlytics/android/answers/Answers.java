package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers (not served here): an event log that writes each event to the
 * Android log.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logInvite(InviteEvent event) {
        // Nothing is sent. The event only reaches logcat at debug level.
        Log.d("Answers", event.toString());
    }
}
