/*
 * Checks where the splash screen goes in three starting states: no saved session, a saved session
 * with the server up, and the server stopped. Each test starts its own BackendServer.
 * nextScreenFromSplash builds the splash and polls until it has started some activity, then
 * returns that intent for the test to check.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;

import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.BlockScreens.ServerUnavailableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J1: a first start, with no saved session, opens the role choice in place of the splash. */
    @Test
    public void firstStartOpensRoleChoice() throws Exception {
        Intent next = nextScreenFromSplash();
        assertEquals(PrehomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    /** J1: with a saved session, the start logs the user in and opens the home screen. */
    @Test
    public void savedSessionContinuesToHome() throws Exception {
        // registeredUser leaves a saved session behind, which the splash uses to log in.
        TestHost.registeredUser(1, "507770001", "Sara");
        assertEquals(CommunityActivity.class.getName(), nextScreenFromSplash().getComponent().getClassName());
    }

    /** J2: when the server can't be reached, the block screen shows. */
    @Test
    public void unreachableServerShowsBlockScreen() throws Exception {
        // The server is stopped before the splash is built, so its first request fails. tearDown
        // then stops the server a second time.
        server.stop();
        assertEquals(ServerUnavailableActivity.class.getName(), nextScreenFromSplash().getComponent().getClassName());
        ServerUnavailableActivity block = Robolectric.buildActivity(ServerUnavailableActivity.class).setup().get();
        // The block screen stays open when built, rather than closing right away.
        assertFalse(block.isFinishing());
    }

    static Intent nextScreenFromSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        final Intent[] next = new Intent[1];
        // The intent goes into an array because the lambda can only capture effectively final
        // variables. The short-circuit stops polling once an intent is found, so a later start
        // cannot replace the first.
        TestHost.until(() -> next[0] != null || (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }
}
