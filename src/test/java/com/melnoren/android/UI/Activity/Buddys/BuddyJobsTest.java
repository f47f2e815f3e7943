/*
 * Robolectric tests for the buddy screens, each run against a fresh local backend. Each test
 * registers a driver (type 0) and a passenger (type 1), opens the buddy list from the home
 * screen's side menu, and works a row, the driver profile or the passenger profile. Each change is
 * read back twice: on the screen, and through `buddies()`, which asks the server for the active
 * user's buddy list. The screens load over the network, so every check after a click waits with
 * `TestHost.until` instead of asserting at once.
 */
package com.melnoren.android.UI.Activity.Buddys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Model.Input.GetBuddyListInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Blurred.BlurredFavoriteActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.melnoren.android.TestHost.launch;
import static com.melnoren.android.TestHost.menu;
import static com.melnoren.android.TestHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31-J33: the buddy list, a driver buddy seen by a passenger, a passenger buddy seen by a driver. */
@RunWith(RobolectricTestRunner.class)
public class BuddyJobsTest {

    /**
     * Started again in `setUp` before each test and stopped in `tearDown`, so no backend data is
     * carried from one test to the next.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // `DataStorage` is a process-wide singleton, so it is cleared here; otherwise data cached
        // by an earlier test would feed the screens under test.
        DataStorage.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J31: a passenger opens the buddy list from the side menu and switches a driver off. */
    @Test
    public void passengerSwitchesDriverOffInBuddyList() throws Exception {
        // Only these two users exist, so Omar is the one buddy and always sits at position 0.
        TestHost.registeredUser(0, "507310001", "Omar");
        TestHost.registeredUser(1, "507310002", "Sara");
        BuddyListActivity list = buddyList(launch(null));
        View row = row(list, 0);
        assertEquals("Omar", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        // The show control is clicked before the button layout, following the order the row
        // expects; the toggle itself is the button layout.
        row.findViewById(R.id.showImageView).performClick();
        row.findViewById(R.id.buttonLayout).performClick();
        // The switch goes to the server and back, so the test waits until the adapter's data says
        // disabled before looking at the label.
        TestHost.until(() -> !list.buddys.get(0).isEnabled());
        // The row is rebuilt here rather than reusing `row`, since `row()` draws from current data
        // and the old view may still show the old label.
        assertEquals(list.getString(R.string.cpa_turn_on_button_text),
                ((TextView) row(list, 0).findViewById(R.id.buttonTextView)).getText().toString());
    }

    /** J32: a passenger opens a driver buddy and, after the confirmation, marks them a favourite. */
    @Test
    public void passengerMarksDriverFavourite() throws Exception {
        TestHost.registeredUser(0, "507320001", "Omar");
        TestHost.registeredUser(1, "507320002", "Sara");
        BuddyListActivity list = buddyList(launch(null));
        row(list, 0).findViewById(R.id.main).performClick();
        BuddyViewDriverActivity driver = next(list, BuddyViewDriverActivity.class);
        TestHost.until(() -> driver.buddyUser != null);
        assertEquals("Omar", driver.nameTextView.getText().toString());
        driver.heartImageView.performClick();
        Intent ask = TestHost.started(driver, BlurredFavoriteActivity.class);
        // The confirmation screen is built from the exact intent the driver screen started, so it
        // sees the same extras.
        Activity dialog = Robolectric.buildActivity(BlurredFavoriteActivity.class, ask).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Screens built separately by Robolectric do not pass results to each other, so the
        // dialog's result code and data are handed to the driver screen by hand.
        shadowOf(driver).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        TestHost.until(() -> driver.heartImageView.isSelected());
        // Reads the favourite flag back from the server, not from the heart, so the change must
        // have been saved.
        assertTrue(buddies().get(0).isFavorite());
    }

    /** J33: a driver opens a passenger buddy and switches their morning rides off. */
    @Test
    public void driverSwitchesPassengerMorningOff() throws Exception {
        TestHost.registeredUser(1, "507330001", "Sara");
        TestHost.registeredUser(0, "507330002", "Omar");
        BuddyListActivity list = buddyList(launch(null));
        row(list, 0).findViewById(R.id.main).performClick();
        BuddyViewPassengerActivity passenger = next(list, BuddyViewPassengerActivity.class);
        // Waiting for the box to be checked as well makes sure the profile's morning setting has
        // reached the screen before it is toggled off.
        TestHost.until(() -> passenger.buddyUser != null && passenger.htwCheckBox.isChecked());
        assertEquals("Sara", passenger.nameTextView.getText().toString());
        passenger.htwCheckBox.performClick();
        TestHost.until(() -> !passenger.buddyUser.isMorningEnabled());
        BuddyModel sara = buddies().get(0);
        // Morning off with evening still on shows that the toggle changed only the one setting.
        assertFalse(sara.isMorningEnabled());
        assertTrue(sara.isEveningEnabled());
    }

    /** J31: a "buddy" link opens that buddy once the list is loaded; an id not in the list opens nothing. */
    @Test
    public void buddyLinkOpensThatBuddyOnly() throws Exception {
        int omar = TestHost.registeredUser(0, "507340001", "Omar").getUserId();
        TestHost.registeredUser(1, "507340002", "Sara");
        // Home is started through a "buddy" link whose `id` extra is Omar's user id.
        CommunityActivity home = launch("buddy", "id", omar);
        Intent toList = TestHost.started(home, BuddyListActivity.class);
        // The list is built from the very intent home started, so it still carries the `id` extra.
        BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, toList).setup().get();
        Intent opened = TestHost.started(list, BuddyViewDriverActivity.class);
        assertEquals(omar, opened.getIntExtra("sender_user_id", -1));
        // A copy of the same intent with an id that neither user has (Omar's id plus 100) must not
        // open any profile.
        BuddyListActivity other = Robolectric.buildActivity(BuddyListActivity.class,
                new Intent(toList).putExtra("id", omar + 100)).setup().get();
        // Waits until the list has loaded its one buddy; without this the negative check could
        // pass just because nothing had loaded yet.
        TestHost.until(() -> other.buddys.size() == 1);
        assertFalse(started(other, BuddyViewDriverActivity.class));
    }

    /** J32: a declined confirmation sends nothing; a favourite's heart removes it at once. */
    @Test
    public void favouriteDeclinedOrRemovedWithoutDialog() throws Exception {
        TestHost.registeredUser(0, "507350001", "Omar");
        TestHost.registeredUser(1, "507350002", "Sara");
        BuddyListActivity list = buddyList(launch(null));
        row(list, 0).findViewById(R.id.main).performClick();
        BuddyViewDriverActivity driver = next(list, BuddyViewDriverActivity.class);
        TestHost.until(() -> driver.buddyUser != null);
        driver.heartImageView.performClick();
        Intent ask = TestHost.started(driver, BlurredFavoriteActivity.class);
        // A cancelled result with no data must leave the heart off and nothing saved on the
        // server.
        shadowOf(driver).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(driver.heartImageView.isSelected());
        assertFalse(buddies().get(0).isFavorite());

        // Delivering OK for the same request makes the buddy a favourite, which sets up the
        // removal case that follows.
        shadowOf(driver).receiveResult(ask, Activity.RESULT_OK, null);
        TestHost.until(() -> driver.heartImageView.isSelected());
        // Clicking the heart on a favourite removes it straight away; the check below shows that
        // no confirmation screen was started for this.
        driver.heartImageView.performClick();
        TestHost.until(() -> !driver.heartImageView.isSelected());
        assertFalse(started(driver, BlurredFavoriteActivity.class));
        assertFalse(buddies().get(0).isFavorite());
    }

    /** J32: while the buddy's profile can't be loaded the heart does nothing. */
    @Test
    public void heartDoesNothingWithoutProfile() throws Exception {
        TestHost.registeredUser(0, "507360001", "Omar");
        TestHost.registeredUser(1, "507360002", "Sara");
        BuddyListActivity list = buddyList(launch(null));
        row(list, 0).findViewById(R.id.main).performClick();
        // The server is stopped after the row click and before the driver screen is built, so the
        // profile load fails.
        server.stop();
        BuddyViewDriverActivity driver = next(list, BuddyViewDriverActivity.class);
        // The failed load is seen through its toast; only after that is the heart clicked with no
        // profile loaded.
        TestHost.until(() -> "Cannot connect to server".equals(ShadowToast.getTextOfLatestToast()));
        driver.heartImageView.performClick();
        assertFalse(started(driver, BlurredFavoriteActivity.class));
    }

    // ---- the way a user goes

    static BuddyListActivity buddyList(CommunityActivity home) throws Exception {
        // Opens side-menu entry 1 and follows the screen it starts.
        BuddyListActivity list = next(menu(home, 1), BuddyListActivity.class);
        // Returns only after the list has data, so callers can build row 0 at once.
        TestHost.until(() -> !list.buddys.isEmpty());
        return list;
    }

    /** Whether a screen of that class was started since the last look. */
    public static boolean started(Activity from, Class<? extends Activity> cls) {
        // Every started intent is drained, not just the first one that matches, so a later call
        // sees only screens started after this one.
        boolean found = false;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // An intent with no component is never counted, since it can't be matched to a class.
            found |= i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        }
        return found;
    }

    static View row(BuddyListActivity list, int position) {
        // Builds the row through the adapter with no recycled view, so it reflects the adapter's
        // data at the time of the call, not what is drawn on screen.
        ListView view = list.listView;
        return view.getAdapter().getView(position, null, view);
    }

    static java.util.List<BuddyModel> buddies() throws Exception {
        TestHost.Reply<GetBuddyListInputModel> reply = new TestHost.Reply<>();
        // Chooses the driver or the passenger buddy-list request from the active session's type,
        // so the list comes back from the point of view of whoever is logged in.
        if (com.melnoren.android.Session.SessionManager.getActiveSessionInfo().getType() == 0) {
            ApiHelper.getDriverBuddyListRequest(reply);
        } else {
            ApiHelper.getPassengerBuddyListRequest(reply);
        }
        // Blocks until the reply arrives.
        return reply.await().model.getBuddyList();
    }
}
