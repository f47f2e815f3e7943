/*
 * Stand-in for RadiumOne's com.radiumone.emitter.R1Emitter (an analytics service, not served): no
 * network. connect() starts the session that isSessionStarted() reports; events are dropped.
 */
package com.radiumone.emitter;

import android.content.Context;

public class R1Emitter {
    private static R1Emitter instance;

    private boolean sessionStarted;

    private R1Emitter() {
    }

    public static synchronized R1Emitter getInstance() {
        if (instance == null) {
            instance = new R1Emitter();
        }
        return instance;
    }

    /**
     * Only sets the flag; the context is ignored and nothing connects.
     */
    public void connect(Context context) {
        sessionStarted = true;
    }

    public void send() {
    }

    public void emitEvent(String eventName) {
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }
}
