package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' InviteEvent: an invite, with the method (app) it went through.
 */
public class InviteEvent {
    private String method;

    public InviteEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public String toString() {
        return "InviteEvent{method=" + method + "}";
    }
}
