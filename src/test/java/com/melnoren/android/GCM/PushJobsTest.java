/*
 * Drives push notifications and deep links through the app under Robolectric against a local
 * BackendServer. receive delivers a GCM broadcast and runs the intent service it starts. tap fires
 * a posted notification's content intent, and nextStarted returns the activity that follows. pair
 * from TestHost.Pair sets up the linked driver and passenger the tests use. Broadcasts, services
 * and server replies finish after the call that starts them, so the helpers poll with
 * TestHost.until. Clearing started activities before a tap keeps those reads matched to the tap.
 */
package com.melnoren.android.GCM;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Booking.PendingTicketViewActivity;
import com.melnoren.android.UI.Activity.Buddys.BuddyListActivity;
import com.melnoren.android.UI.Activity.Buddys.BuddyViewDriverActivity;
import com.melnoren.android.UI.Activity.Chat.ChatActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.LinkActivity;
import com.melnoren.android.UI.Activity.NotificationsActivity;
import com.melnoren.android.UI.Activity.Registration.SignUpActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.Activity.User.FreeCreditActivity;
import com.melnoren.android.UI.Activity.User.PaymentOptionsActivity;
import com.melnoren.android.UI.Activity.User.UserCreditsActivity;
import com.melnoren.android.UI.Activity.User.UserProfileActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.melnoren.android.TestHost.follow;
import static com.melnoren.android.TestHost.home;
import static com.melnoren.android.TestHost.link;
import static com.melnoren.android.TestHost.linkTo;
import static com.melnoren.android.TestHost.logIn;
import static com.melnoren.android.UI.Activity.Chat.ChatJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends TestHost.Pair {

    BackendServer server;
    /**
     * Its shadow records broadcasts and started services and activities, which the helpers below
     * read.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // resetScreens clears screen state that ChatJobsTest keeps, so no chat screen from an
        // earlier test looks open.
        server = TestHost.startServer();
        com.melnoren.android.UI.Activity.Chat.ChatJobsTest.resetScreens();
        // The player the push plays its sound with finds the app's raw sound here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.notification_sound), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including failed ones.
        server.stop();
    }

    /** J34: the partner's chat message arrives as a push; tapping its notification opens the chat. */
    @Test
    public void chatPushOpensTheChat() throws Exception {
        pair("507340001", "507340002");
        logIn(driver);
        // The newline and the non-ASCII character check that the text reaches the notification
        // unchanged.
        send("Running 5 minutes late\nMeet me at the café", passenger);
        // The session is switched to the passenger so the push is handled as the receiving user.
        SessionManager.createSession(passenger);

        Notification posted = receive(BackendServer.lastPush(passenger.getPhone()));
        assertEquals("Omar", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running 5 minutes late\nMeet me at the café", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping starts SplashActivity, and setup runs it so it forwards to the next screens.
        Robolectric.buildActivity(SplashActivity.class, tap(posted)).setup();
        follow(CommunityActivity.class);
        ChatActivity chat = follow(ChatActivity.class);
        // The chat loads asynchronously, so both checks wait.
        TestHost.until(() -> chat.getUserId() == driver.getUserId());
        TestHost.until(() -> ((ListView) chat.findViewById(R.id.listView)).getCount() == 1);
    }

    /** J34: with the app closed, each type posts its notification to its screen, or posts nothing. */
    @Test
    public void eachPushTypeWithTheAppClosed() throws Exception {
        String splash = SplashActivity.class.getName();
        // Each row gives a push type, the activity its tap should start, and the expected intent
        // action (null for none).
        String[][] table = {
                {"1", splash, "open_page"}, {"3", splash, "open_page"}, {"4", splash, "open_page"}, {"7", splash, "open_page"},
                {"5", splash, null}, {"6", splash, null}, {"10", splash, null},
                {"11", BuddyListActivity.class.getName(), null}, {"13", splash, "open_credit"},
                {"14", splash, "now_open"}, {"15", splash, "now_open"}, {"18", splash, "open_tomorrow_page"},
                {"19", splash, "open_today_evening_booking_details"}, {"21", LinkActivity.class.getName(), "payment"},
        };
        for (String[] row : table) {
            // Every push carries the same extras; types that do not use them ignore them. The pid
            // is "p" plus the type, so each notification id can be checked.
            Notification posted = receive(push("t", row[0], "pid", "p" + row[0], "ride_id", "42", "link", "payment"));
            Intent target = tap(posted);
            // The type is used as the assertion message so a failure names its row.
            assertEquals(row[0], row[1], target.getComponent().getClassName());
            assertEquals(row[0], row[2], target.getAction());
            assertEquals(row[0], "T", posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("p" + row[0], target.getStringExtra("notification_id"));
            if ("open_page".equals(row[2])) {
                // ride_id travels as the string "42" and must arrive as an int extra.
                assertEquals(42, target.getIntExtra("ride_id", -1));
            }
        }
        // Two ride requests before either is tapped: the notification left opens the second one.
        receive(push("t", "1", "pid", "first", "ride_id", "41"));
        // The first notification is never tapped; the one left carries the later push's ride id
        // and pid.
        Intent second = tap(receive(push("t", "1", "pid", "second", "ride_id", "43")));
        assertEquals(43, second.getIntExtra("ride_id", -1));
        assertEquals("second", second.getStringExtra("notification_id"));
        // Type 9 takes its title from "message" instead of the default "T".
        assertEquals("Now!", receive(push("t", "9", "message", "Now!")).extras.getString(Notification.EXTRA_TITLE));
        // A push with no "t" but an mp_campaign_id shows mp_message as its text.
        assertEquals("Spring offer", receive(push("mp_campaign_id", "5", "mp_message", "Spring offer"))
                .extras.getString(Notification.EXTRA_TEXT));

        // Type 2 (another driver took the ride) takes the ride request's notification away.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 holds the ride-request notification posted by the type-1 pushes above.
        assertTrue(shadowOf(manager).getNotification(1) != null);
        assertNull(receive(push("t", "2")));
        assertNull(shadowOf(manager).getNotification(1));
        // The null entry sends a push with no "t" at all.
        for (String silent : new String[]{"8", "12", "16", null}) {
            assertNull(silent, receive(silent == null ? push("pid", "9") : push("t", silent)));
        }
    }

    /** J34: with screens open, pushes bring them forward instead of posting. */
    @Test
    public void pushesWithTheAppOpen() throws Exception {
        pair("507340011", "507340012");
        // Opening home as the passenger puts the app in the foreground.
        home(passenger);
        String[] forward = {"1", "5", "8", "9"};
        for (String type : forward) {
            receive(push("t", type, "ride_id", "42"));
            // An activity is started directly instead of a notification being tapped.
            Intent started = nextStarted();
            assertEquals(type, CommunityActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(type, "1".equals(type) ? "open_page" : null, started.getAction());
        }
        Notification created = receive(push("t", "10"));
        // Type 10 still posts, but its content intent names no activity; it also starts one with
        // the "created" action.
        assertNull(shadowOf(created.contentIntent).getSavedIntent().getComponent());
        assertEquals("created", nextStarted().getAction());

        // A chat push is posted while that chat is not open; tapped, it opens the chat.
        String partner = String.valueOf(driver.getUserId());
        Intent tapped = tap(receive(push("t", "0", "sender_user_id", partner)));
        assertEquals(CommunityActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(CommunityActivity.class, tapped).setup();
        ChatActivity chat = follow(ChatActivity.class);
        assertEquals(driver.getUserId(), chat.getUserId());
        // The next one from the same partner refreshes the open chat instead.
        assertNull(receive(push("t", "0", "sender_user_id", partner)));
        Intent refresh = nextStarted();
        assertEquals(ChatActivity.class.getName(), refresh.getComponent().getClassName());
        assertEquals("chat_open", refresh.getAction());
    }

    /** J30: a driver taps the push of a ride request with the app closed: the app opens on its day and marks it read. */
    @Test
    public void tappedPushIsMarkedRead() throws Exception {
        pair("507300001", "507300002");
        logIn(passenger);
        int date = nextWorkday();
        TestHost.Reply<SendPassengerBookingInputModel> booked = new TestHost.Reply<>();
        // Booked as the passenger on the next workday, so the driver receives a ride-request push.
        ApiHelper.sendPassengerBookingRequest("morning", date, booked);
        assertTrue(booked.await().message, booked.success);
        logIn(driver);
        assertEquals(2, unreadNotifications());

        // Called before the push so that it is handled as with the app closed.
        TestHost.closeStorage();
        Notification posted = receive(BackendServer.lastPush(driver.getPhone()));
        // Receiving the push sets the launcher badge to 1, and opening from it clears it.
        assertEquals(1, badge());
        Robolectric.buildActivity(SplashActivity.class, tap(posted)).setup();
        assertEquals(0, badge());
        CommunityActivity home = follow(CommunityActivity.class);
        TestHost.until(() -> home.getCurrentIntDate() == date);
        // The unread count drops only once the server records the read, so it is polled every 50
        // ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (unreadNotifications() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, unreadNotifications());
    }

    /** The count that the launcher badge was last given. */
    int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            // Only the badge-update broadcast counts; scanning from the end finds the latest one.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        // -1 means no badge broadcast has been sent.
        return -1;
    }

    /** J35: a deep link opens the app on the screen of its action. */
    @Test
    public void deepLinkOpensItsScreen() throws Exception {
        pair("507350001", "507350002");
        // The melnoren link is routed through SplashActivity and CommunityActivity before reaching
        // its screen.
        link("melnoren://open?action=payment");
        follow(SplashActivity.class);
        follow(CommunityActivity.class);
        follow(PaymentOptionsActivity.class);
    }

    /** J35: every action a link carries, with its parameter, reaches its screen for the user it is meant for. */
    @Test
    public void eachLinkAction() throws Exception {
        pair("507350011", "507350012");
        // Each row gives a link query, the screen it must reach, and the expected intent action.
        Object[][] forPassenger = {
                {"action=profile", UserProfileActivity.class, null},
                {"action=commute", UserProfileActivity.class, "commute"},
                {"action=chat", NotificationsActivity.class, "chat"},
                {"action=free", FreeCreditActivity.class, null},
                {"action=buddy&id=" + driver.getUserId(), BuddyListActivity.class, "buddy"},
        };
        for (Object[] row : forPassenger) {
            Activity screen = linkTo((String) row[0], (Class<? extends Activity>) row[1]);
            assertEquals(row[0].toString(), row[2], screen.getIntent().getAction());
        }
        // The buddy link goes on from the list to the driver's profile.
        follow(BuddyViewDriverActivity.class);
        int date = nextWorkday();
        // The day link's date uses the same yyyymmdd int as nextWorkday.
        link("melnoren://open?action=day&date=" + date);
        follow(SplashActivity.class);
        CommunityActivity home = follow(CommunityActivity.class);
        TestHost.until(() -> home.getCurrentIntDate() == date);

        logIn(passenger);
        TestHost.Reply<SendPassengerBookingInputModel> booked = new TestHost.Reply<>();
        ApiHelper.sendPassengerBookingRequest("morning", date, booked);
        // The ticket id of the new booking becomes the pending link's id.
        int ride = booked.await().model.getTicketId();
        // The session is switched so the credit and pending links open for the driver.
        SessionManager.createSession(driver);
        linkTo("action=credit", UserCreditsActivity.class);
        linkTo("action=pending&id=" + ride, PendingTicketViewActivity.class);
    }

    /** J44: help in the side menu and the terms of the sign-up form open in the browser. */
    @Test
    public void helpAndTermsOpenTheBrowser() throws Exception {
        pair("507440001", "507440002");
        // TestHost.menu picks the side-menu entry by index; the browser intent it starts is then
        // read back.
        TestHost.menu(home(passenger), 5);
        Intent help = nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(app.getString(R.string.help_url), help.getDataString());

        // The sign-up form is given an empty UserInfo before it is built.
        RegistrationActivity.setInfo(new UserInfo());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.termsView).performClick();
        Intent terms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(app.getString(R.string.terms_and_conditions_url), terms.getDataString());
    }

    // ---- helpers

    static Map<String, String> push(String... keysAndValues) {
        // Default title "T" and body "B" give every push a notification; the pairs are put
        // afterwards, so they can override them.
        Map<String, String> data = new HashMap<>();
        data.put("gcm.notification.title", "T");
        data.put("gcm.notification.body", "B");
        // Arguments alternate key, value, key, value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Delivers the push as GCM does (the RECEIVE broadcast), runs the service the receiver starts
     * until it stops itself, and returns the notification posted last (or null).
     */
    Notification receive(Map<String, String> data) throws Exception {
        // The app's package as the category, as on GCM broadcasts.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot taken before delivery so the new notification can be told apart.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        app.sendBroadcast(push);
        // The receiver starts the service, and the test waits until it has.
        TestHost.until(() -> shadowOf(app).peekNextStartedService() != null);
        // Built from the started intent and run with flags 0 and start id 1.
        GCMNotificationIntentService service = Robolectric.buildService(GCMNotificationIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service stops itself once it has handled the push.
        TestHost.until(() -> shadowOf(service).isStoppedBySelf());
        // A notification reposted under an existing id is a new object, so it still counts as new
        // here.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(n)) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: the screen its one-shot intent starts. */
    Intent tap(Notification posted) throws Exception {
        // Cleared so nextStarted returns this tap's activity, not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        posted.contentIntent.send();
        return nextStarted();
    }

    Intent nextStarted() throws Exception {
        // Waits, since a PendingIntent may start its activity after send returns.
        TestHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    public static int nextWorkday() {
        // Starts tomorrow and skips Saturday and Sunday, so a run on a Friday gives Monday.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        // Packed as yyyymmdd: month 3, day 7 adds 307 to year × 10000.
        return day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
    }

    int unreadNotifications() throws Exception {
        TestHost.Reply<GetNotificationsCountInputModel> count = new TestHost.Reply<>();
        // Asked of the server, so the count is what the server holds, not what the app shows.
        ApiHelper.getCountAllUserNotificationsRequest(count);
        return count.await().model.getNotificationCount();
    }
}
