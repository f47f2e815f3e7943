/*
 * Robolectric tests that drive a booked ride through its ride-now screens, drop-off confirmation,
 * payment summary and rating, against a backend server started for each test. Each test registers
 * a driver and a passenger and books a ride with helpers from BookingJobsTest. It then waits for
 * the ride to start, by advancing the main looper's clock, moving the server clock or sleeping in
 * real time. Screens are built from the intents that earlier screens started. Direct API calls go
 * through ApiHelper with Reply objects that are awaited, and helpers switch the active session so
 * one test can act as either partner. reset runs both before and after every test, so each test
 * begins and ends with the same shared state.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.Booking.GetBookingInformationInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.DriverGetNowDetailsInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Booking.Payment.ConfirmationRideActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.DriverPaymentActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.PassengerFreeRideActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.PassengerPayCardActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.PassengerPaymentActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Widget.DropOffView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import backend.BackendServer;

import static com.melnoren.android.TestHost.logIn;
import static com.melnoren.android.TestHost.text;
import static com.melnoren.android.UI.Activity.Booking.BookingJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config shadow makes every LocationManager in these tests the TargetSdk25LocationManager
 * below, so the ride-now screens can register their GPS status listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideNowJobsTest.TargetSdk25LocationManager.class)
public class RideNowJobsTest {

    /**
     * The phone's location service as an app targeting SDK 25 meets it: GpsStatus listeners are
     * still taken and removed (Robolectric refuses them above API 30 whatever the app targets).
     */
    @Implements(LocationManager.class)
    public static class TargetSdk25LocationManager extends ShadowLocationManager {
        /**
         * Returning true reports the listener as accepted, so the caller goes on as it would on
         * older platforms.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        /**
         * Nothing is kept when a listener is added, so removing one has nothing to undo.
         */
        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * One backend per test, started in setUp and stopped in tearDown.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before reset, so reset always runs with a backend available.
        server = TestHost.startServer();
        reset();
    }

    @After
    public void tearDown() {
        // reset runs before the server stops, so any cleanup that reaches the backend still has
        // one.
        reset();
        server.stop();
    }

    /**
     * J20: at the ride's start the passenger's ride-now screen opens (deep link "now"): the driver's GPS
     * is off at first, then the driver's car shows where the driver's phone reported it, with the
     * time to arrive, and moves with the next report 30 s later; the passenger's own fixes reach the
     * driver the same way.
     */
    @Test
    public void j20PassengerFollowsTheDriver() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502000001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502000002", "Sara");
        BookingInfo ride = approvedRide(driver, pax, "morning", nextWeekday());
        PassengerNowTicketActivity now = nowScreen(pax, ride, PassengerNowTicketActivity.class);
        // The driver has not reported a position yet, so the screen first shows the GPS-off
        // notice.
        TestHost.until(() -> now.gpsTurnedOffTextView.getVisibility() == View.VISIBLE);
        assertEquals(now.getString(R.string.arrived_soon_label_text), now.textView2.getText().toString());

        // The driver's report goes to the server, and 30 s of main-looper time lets the passenger
        // screen's next poll pick it up.
        driverAt(driver, ride, "25.150000,55.220000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.until(() -> now.markerBuddyFrom != null && now.textView2.getText().toString().startsWith("Arrives in"));
        // The driver marker sits at the latitude the driver just reported.
        assertEquals(25.15, now.markerBuddyFrom.getPosition().latitude, 1e-6);
        assertEquals(View.INVISIBLE, now.gpsTurnedOffTextView.getVisibility());
        // A second report 30 s later must move the same marker, not create a new one.
        driverAt(driver, ride, "25.120000,55.200000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.until(() -> now.markerBuddyFrom.getPosition().latitude == 25.12);
        // The passenger's phone has not sent a new fix yet, so the server still answers the driver
        // with the passenger position it already holds.
        assertEquals("25.204800,55.270800", driverAt(driver, ride, "25.120000,55.200000"));
        // This new fix from the passenger's phone is sent to the server within the next 30 s of
        // looper time. The driver's following report then gets it back, written with six decimals.
        shadowOf(locations()).simulateLocation(at(25.18, 55.25));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestHost.until(() -> "25.180000,55.250000".equals(driverAt(driver, ride, "25.120000,55.200000")));
        // J35: the link "now" opens this screen again while the ride is on.
        TestHost.linkTo("action=now", PassengerNowTicketActivity.class);
    }

    /** J20: the driver's ride-now screen pins the passenger's pickup, opens navigation to it, and "drop off" asks to confirm the ride. */
    @Test
    public void j20DriverNavigatesAndDropsOff() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502000011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502000012", "Sara");
        BookingInfo ride = approvedRide(driver, pax, "evening", nextWeekday());
        DriverNowTicketActivity now = nowScreen(driver, ride, DriverNowTicketActivity.class);
        TestHost.until(() -> now.markerBuddyFrom != null);
        // On the driver's screen the marker is the passenger's pickup, not the driver's own
        // position.
        assertEquals(25.0657, now.markerBuddyFrom.getPosition().latitude, 1e-6);
        now.fromTextView.performClick();
        View map = now.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        // The first clickable view inside the map fragment is the navigation button. The view
        // intent it starts carries the pickup with five decimals.
        views(map, View.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        assertEquals("http://maps.google.com/maps?daddr=25.06570,55.17130", started(now, i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // Drop off on the driver's side opens the confirmation screen.
        now.findViewById(R.id.dropOffButton).performClick();
        started(now, ConfirmationRideActivity.class);
    }

    /**
     * J21: once the ride has begun the passenger drops off from the home list and confirms: the
     * payment screen shows the ride's price, paid in cash (no card, no credits).
     */
    @Test
    public void j21PassengerConfirmsTheRide() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502100001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502100002", "Sara");
        BookingInfo ride = startedRide(driver, pax);
        CommunityActivity home = home(pax);
        // The home list pages forward one day at a time until its date, an int comparable to the
        // ride's date, reaches the ride's day.
        while (home.getCurrentIntDate() < ride.getDate()) {
            home.onNextPage();
        }
        // The refresh makes the page load the ride that has now begun, so its title switches to
        // "Now" and a drop-off view appears.
        home.updateActivity();
        TestHost.until(() -> "Now".equals(text(home, R.id.cpa_title)));
        TestHost.until(() -> !views(page(home), DropOffView.class).isEmpty());
        views(page(home), DropOffView.class).get(0).findViewById(R.id.dropOffButton).performClick();
        // The confirmation screen is built from the intent the home list started, so it gets the
        // ride's extras.
        ConfirmationRideActivity confirm = Robolectric.buildActivity(ConfirmationRideActivity.class,
                started(home, ConfirmationRideActivity.class)).setup().get();
        confirm.findViewById(R.id.confirmButton).performClick();
        PassengerPaymentActivity payment = Robolectric.buildActivity(PassengerPaymentActivity.class,
                started(confirm, PassengerPaymentActivity.class)).setup().get();
        // The price is stored a hundred times the shown amount: a price of 2500 reads "25 AED".
        assertEquals(ride.getPrice() / 100 + " AED", text(payment, R.id.priceTextView));
        assertEquals(payment.getString(R.string.ride_type_cash_passenger_label_text), text(payment, R.id.rideTypeLabel));
        // Paid and rated before the "not happened" deadline: the payment screen scheduled for then
        // is dropped with the closed booking (it failed on it).
        rate(payment, 4, driver);
        // The looper is idled 60 s past the not-happened deadline, so any task scheduled for it
        // runs. If the deadline is 600 s away, this idles 660 s. The test passes only if nothing
        // scheduled then fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ride.getNotHappenedMaybe() - System.currentTimeMillis() / 1000 + 60));
    }

    /** J21: confirming before the ride has begun is refused by the server (78) and the screen stays. */
    @Test
    public void j21ConfirmBeforeTheRideIsRefused() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502100011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502100012", "Sara");
        BookingInfo ride = approvedRide(driver, pax, "morning", nextWeekday());
        PassengerNowTicketActivity now = nowScreen(pax, ride, PassengerNowTicketActivity.class);
        // nowScreen moved only the app's looper clock. The server's real time has not reached the
        // ride's start, so it refuses the confirmation.
        now.findViewById(R.id.dropOffButton).performClick();
        ConfirmationRideActivity confirm = Robolectric.buildActivity(ConfirmationRideActivity.class,
                started(now, ConfirmationRideActivity.class)).setup().get();
        confirm.findViewById(R.id.confirmButton).performClick();
        TestHost.until(() -> "This ride cannot be finished".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the confirmation screen stays open.
        assertFalse(confirm.isFinishing());
    }

    /** J21: past the "not happened" deadline back is blocked, and "ride was cancelled" reports that the ride didn't happen. */
    @Test
    public void j21RideThatDidNotHappen() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502100021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502100022", "Sara");
        int date = nextWeekday();
        BookingInfo ride = approvedRide(driver, pax, "morning", date);
        // The ride as the app holds it an hour later (real time can't be moved): its deadline passed.
        String json = new Gson().toJson(ride).replaceAll("\"notHappenedMaybe\":\\d+",
                "\"notHappenedMaybe\":" + (System.currentTimeMillis() / 1000 - 60));
        // The session becomes the passenger's before openRatePage, so the screen it opens and the
        // later booking request run as the passenger.
        logIn(pax);
        BookingNowProcessor.getInstance().openRatePage(RuntimeEnvironment.getApplication(), new Gson().fromJson(json, BookingInfo.class));
        // openRatePage starts the confirmation screen from the application context. Its intent is
        // taken here and used to build the screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ConfirmationRideActivity confirm = Robolectric.buildActivity(ConfirmationRideActivity.class, opened).setup().get();
        // Past the deadline, back does not close the screen.
        confirm.onBackPressed();
        assertFalse(confirm.isFinishing());
        // Past the deadline, the "no" button is labelled as a cancelled ride.
        assertEquals(confirm.getString(R.string.ride_was_cancelled_button_text), text(confirm, R.id.noButton));
        confirm.findViewById(R.id.noButton).performClick();
        // The screen closes only after the server accepts the report.
        TestHost.until(confirm::isFinishing);
        // The passenger's bookings are reloaded, and the one for that date in the morning slot
        // must now be marked not_happened.
        TestHost.Reply<GetBookingInformationInputModel> loaded = new TestHost.Reply<>();
        ApiHelper.getPassengerBookingRequest(loaded);
        assertEquals("not_happened", BookingInfo.findBookingBy(date, "morning", loaded.await().model.getBookingInfo()).getStatus());
    }

    /**
     * J22: after the passenger confirmed, each partner's app opens the payment summary at once (cash:
     * the ride's price); rating needs a star (back is blocked), and each rating reaches the other's
     * profile before the app goes home.
     */
    @Test
    public void j22PaymentSummaryAndRating() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502200001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502200002", "Sara");
        BookingInfo ride = startedRide(driver, pax);
        // The passenger confirms through the API directly, not through the screens. Both homes
        // should then open their payment summaries on their own.
        TestHost.Reply<ConfirmRideInputModel> confirmed = new TestHost.Reply<>();
        logIn(pax);
        ApiHelper.passengerConfirmRideRequest(ride.getId(), confirmed);
        assertTrue(confirmed.await().success);

        DriverPaymentActivity paid = Robolectric.buildActivity(DriverPaymentActivity.class,
                started(home(driver), DriverPaymentActivity.class)).setup().get();
        assertEquals(ride.getPrice() / 100 + " AED", text(paid, R.id.priceTextView));
        assertEquals(paid.getString(R.string.cpa_paid_cash_label_text), text(paid, R.id.payTypeTextView));
        // Submitting with no star chosen does not leave, and back is blocked as well.
        paid.findViewById(R.id.submitButton).performClick();
        paid.onBackPressed();
        assertFalse(paid.isFinishing());
        // Five stars from the driver give the passenger a profile rating of 50, so the rating is
        // ten times the stars.
        assertEquals(50, rate(paid, 5, pax));

        PassengerPaymentActivity pay = Robolectric.buildActivity(PassengerPaymentActivity.class,
                started(home(pax), PassengerPaymentActivity.class)).setup().get();
        assertEquals(ride.getPrice() / 100 + " AED", text(pay, R.id.priceTextView));
        assertEquals(40, rate(pay, 4, driver));
    }

    /**
     * J22, the card and free-ride screens of a confirmed ride: with no saved card "next" does
     * nothing; the free ride's stars reach the driver's profile and the progress closes.
     */
    @Test
    public void j22CardAndFreeRideScreens() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "502200021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "502200022", "Sara");
        BookingInfo ride = approvedRide(driver, pax, "morning", nextWeekday());
        // The server clock is moved 60 s past the ride's start, so the confirmation is accepted
        // without waiting in real time.
        server.passTime(ride.getTsStarted() - System.currentTimeMillis() / 1000 + 60);
        logIn(pax);
        TestHost.Reply<ConfirmRideInputModel> confirmed = new TestHost.Reply<>();
        ApiHelper.passengerConfirmRideRequest(ride.getId(), confirmed);
        assertTrue(confirmed.await().success);
        // openRatePage runs for the confirmed ride before the card and free-ride screens are
        // built, which are started here without an intent.
        BookingNowProcessor.getInstance().openRatePage(RuntimeEnvironment.getApplication(), ride);

        PassengerPayCardActivity card = Robolectric.buildActivity(PassengerPayCardActivity.class).setup().get();
        card.findViewById(R.id.nextButton).performClick();
        // With no saved card, "next" leaves the selected card empty.
        assertNull(DataStorage.getInstance().getSelectedCard());

        PassengerFreeRideActivity free = Robolectric.buildActivity(PassengerFreeRideActivity.class).setup().get();
        ((RatingBar) free.findViewById(R.id.ratingBar)).setRating(4);
        free.findViewById(R.id.submitButton).performClick();
        // The free-ride submit shows a progress dialog, and the check waits until it is dismissed.
        TestHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(40, profile(driver).getRating());
    }

    // ---- helpers

    /** Touches the star bar at that many stars and submits, as the user does: the partner's rating then. */
    static int rate(Activity payment, int stars, UserInfo partner) throws Exception {
        View bar = payment.findViewById(R.id.ratingBar);
        // Down and up share one timestamp, so the bar sees a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        // x falls one pixel inside the end of the chosen star. On a 500 px bar, 4 stars gives 500
        // × 4 / 5 − 1 = 399.
        float x = bar.getWidth() * stars / 5f - 1;
        // y = 1 keeps the touch inside the bar's top edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        payment.findViewById(R.id.submitButton).performClick();
        // After a rating is submitted the app must go home, and the ride-now processing must have
        // stopped.
        started(payment, CommunityActivity.class);
        assertFalse(BookingNowProcessor.getInstance().isNowProcessing());
        // The returned rating is read from the partner's profile after submitting, so it reflects
        // the rating just sent.
        return profile(partner).getRating();
    }

    /** The user's home started from the deep link "now", the clock moved to the ride's start: the ride-now screen it opens. */
    static <T extends BookingNowActivity> T nowScreen(UserInfo user, BookingInfo ride, Class<T> type) throws Exception {
        // Location permission is granted, and the phone's first fix is set to the user's saved
        // first location, before the home opens. This lets the ride-now screen track position at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).simulateLocation(at(user.getFirstLocation().latitude, user.getFirstLocation().longitude));
        CommunityActivity home = home(user, "now");
        // The looper idles until the ride's start plus 10 s. For a start 120 s ahead that is
        // 130000 ms. A ride already started gets the max of zero and idles only the 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, ride.getTsStarted() * 1000 - System.currentTimeMillis()) + 10000));
        TestHost.until(() -> BookingNowProcessor.getInstance().isNowProcessing());
        // The ride-now screen is built from the intent the home started once processing began, so
        // it carries the ride.
        return Robolectric.buildActivity(type, started(home, type)).setup().get();
    }

    static LocationManager locations() {
        // This is the application's location service, backed by the TargetSdk25LocationManager
        // shadow, so tests can feed it fixes.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix of this phone. */
    static Location at(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The driver's phone reports its position for the ride; the passenger's position the server answers with. */
    static String driverAt(UserInfo driver, BookingInfo ride, String gps) throws Exception {
        // The caller's session is kept so the driver call does not leave the test logged in as the
        // driver.
        UserInfo session = SessionManager.getActiveSessionInfo();
        logIn(driver);
        TestHost.Reply<DriverGetNowDetailsInputModel> sent = new TestHost.Reply<>();
        ApiHelper.driverUpdateNowDetailsRequest(ride.getId(), gps, sent);
        // On failure, the server's message becomes the assertion message.
        assertTrue(sent.await().message, sent.success);
        // The earlier session is restored after the driver's report.
        SessionManager.createSession(session);
        // The server's answer to the driver's report holds the passenger's last known position as
        // a "lat,lng" string.
        return sent.model.getGPSpassenger();
    }

    /**
     * A morning ride today that has just begun: the driver's commute moves to the next minute, the
     * passenger's window to that minute; the passenger asks, the driver accepts, and the test waits
     * for the start.
     */
    static BookingInfo startedRide(UserInfo driver, UserInfo pax) throws Exception {
        // The start is the next whole minute in Dubai time.
        LocalDateTime start = LocalDateTime.now(ZoneId.of("Asia/Dubai")).plusMinutes(1).withSecond(0).withNano(0);
        // A start less than 20 s away is pushed a minute later. At 08:14:50 the next minute is 10
        // s away, so the start becomes 08:16.
        if (Duration.between(LocalDateTime.now(ZoneId.of("Asia/Dubai")), start).getSeconds() < 20) {
            start = start.plusMinutes(1);
        }
        // The time is written as HHMM in one int: 08:16 becomes 816.
        int time = start.getHour() * 100 + start.getMinute();
        // The driver's commute runs every day of the week, so today's date always matches.
        logIn(driver).setTimeMorning(time).setDaysOfWeek("1111111");
        TestHost.Reply<BaseInputModel> changed = new TestHost.Reply<>();
        ApiHelper.userDriverChangeCommuteRequest(driver, changed);
        assertTrue(changed.await().message, changed.success);
        // The passenger's morning window starts and ends at that same minute, so it matches only
        // the driver's commute time.
        logIn(pax).setTimeMorningStart(time).setTimeMorningEnd(time);
        TestHost.Reply<BaseInputModel> paxChanged = new TestHost.Reply<>();
        ApiHelper.userPassengerChangeCommuteRequest(pax, paxChanged);
        assertTrue(paxChanged.await().message, paxChanged.success);
        // The ride is booked for today's date in Dubai, as the int that BookingJobsTest's date
        // gives.
        BookingInfo ride = approvedRide(driver, pax, "morning", date(start.toLocalDate()));
        // The server checks real time, so the test sleeps in real time until the current second is
        // past the ride's start.
        while (System.currentTimeMillis() / 1000 <= ride.getTsStarted()) {
            Thread.sleep(200);
        }
        return ride;
    }
}
