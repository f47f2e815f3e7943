package com.melnoren.android;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement server on a free port of this machine, with the app's
 * "melnoren.server" setting pointed at it, and a wait that runs the main looper, where the app's
 * server answers arrive.
 */
public final class TestHost {

    private TestHost() {
    }

    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("melnoren.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
