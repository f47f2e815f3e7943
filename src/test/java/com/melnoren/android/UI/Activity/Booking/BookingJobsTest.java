/*
 * Booking scenarios run end to end against a fresh BackendServer for each test. Users are
 * registered, and rides booked or accepted, through the app's own requests. The home screen is
 * then reached through SplashActivity, and its tickets, side menu, alerts and detail screens are
 * driven by clicks and synthetic touches. The static helpers switch the saved session as a side
 * effect (book and accept log their user in), so a test calls home only after its bookings are set
 * up. Dates are yyyyMMdd ints, and every wait goes through TestHost.until.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.Booking.GetBookingInformationInputModel;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Blurred.CustomBlurredDialogActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.Activity.User.UserProfileActivity;
import com.melnoren.android.UI.Tutorial.TutorialActivity;
import com.melnoren.android.UI.Widget.CPAViewPager.CPAVerticalPager;
import com.melnoren.android.UI.Widget.TicketView;
import com.melnoren.android.UI.Widget.TicketViewDriver;
import com.melnoren.android.UI.Widget.TicketViewDriverEmpty;
import com.melnoren.android.UI.Widget.TicketViewPassenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer;

import static com.melnoren.android.TestHost.logIn;
import static com.melnoren.android.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * The running test's server; the requests of a test that stops it early fail with a connection
     * error.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // reset follows startServer: the server helper clears session and storage, and reset
        // clears the booking data and static ride state an earlier test left.
        server = TestHost.startServer();
        reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J14: a passenger's home shows 14 days from today, a morning and an evening ticket a day; the side menu's schedule returns to today. */
    @Test
    public void j14HomeScheduleByDay() throws Exception {
        TestHost.registeredUser(0, "501400001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501400002", "Sara");
        CommunityActivity home = home(pax);
        // Fourteen entries, the first being today's yyyyMMdd int.
        assertEquals(14, home.getDates().size());
        assertEquals(today(), (int) home.getDates().get(0));
        assertEquals("Today", text(home, R.id.cpa_title));
        // Two passenger tickets on the first page: the morning row and the evening row.
        assertEquals(2, views(page(home), TicketViewPassenger.class).size());
        home.onNextPage();
        // The title changes after the page switch runs on the looper, so it is awaited rather than
        // read at once.
        TestHost.until(() -> "Tomorrow".equals(text(home, R.id.cpa_title)));
        home.findViewById(R.id.cpa_menu).performClick();
        ListView menu = (ListView) home.findViewById(R.id.menuListView);
        // Robolectric's ListView has no child rows until populateItems builds them; without it
        // getChildAt(0) is null.
        shadowOf(menu).populateItems();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        TestHost.until(() -> "Today".equals(text(home, R.id.cpa_title)));
    }

    /** J14: the home screen, turned (and so made anew), shows the day's tickets again. */
    @Test
    public void j14HomeTurned() throws Exception {
        TestHost.registeredUser(0, "501400021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501400022", "Sara");
        // A second controller built from the first home's intent, kept because recreate() needs
        // the controller.
        ActivityController<CommunityActivity> home = Robolectric.buildActivity(CommunityActivity.class, home(pax).getIntent()).setup();
        TestHost.until(() -> page(home.get()) != null);
        home.recreate();
        // TicketView matches both ticket kinds, so the check counts rows whatever state they are
        // in.
        TestHost.until(() -> views(page(home.get()), TicketView.class).size() == 2);
    }

    /** J14: a driver without requests sees 14 days from today, each with an empty morning and evening row. */
    @Test
    public void j14DriverWithoutRequests() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501400011", "Omar");
        TestHost.registeredUser(1, "501400012", "Sara");
        CommunityActivity home = home(driver);
        assertEquals(14, home.getDates().size());
        // A driver's empty day has the morning and evening rows as TicketViewDriverEmpty.
        assertEquals(2, views(page(home), TicketViewDriverEmpty.class).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.listView).getVisibility());
    }

    /** J15: a passenger asks for the next weekday's morning ride: the ticket turns pending, with the buddy driver found. */
    @Test
    public void j15PassengerRequestsARide() throws Exception {
        TestHost.registeredUser(0, "501500001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501500002", "Sara");
        CommunityActivity home = home(pax);
        // A weekday, so the date lies on the commute's days; row 0 is the morning ticket.
        int date = nextWeekday();
        ticket(home, date, 0).findViewById(R.id.findButton).performClick();
        // The booking shows up once the home screen has reloaded its bookings into DataStorage.
        TestHost.until(() -> booking(date, "morning") != null);
        assertEquals("pending", booking(date, "morning").getStatus());
        // The name is the buddy driver's first name as registered.
        assertEquals("Omar", booking(date, "morning").getName());
        assertEquals("Pending", text(ticket(home, date, 0), R.id.statusTextView));
    }

    /** J15: with no driver that day (status 598) the app offers to change the commute; "yes" opens the commute screen. */
    @Test
    public void j15NoDriverFoundOffersCommuteChange() throws Exception {
        TestHost.registeredUser(0, "501500011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501500012", "Sara");
        CommunityActivity home = home(pax);
        // Steps from tomorrow to the first Saturday, a day outside the commute's days. If tomorrow
        // is Saturday the loop does not run.
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Dubai")).plusDays(1);
        while (day.getDayOfWeek() != DayOfWeek.SATURDAY) {
            day = day.plusDays(1);
        }
        ticket(home, date(day), 0).findViewById(R.id.findButton).performClick();
        // The positive answer returns the result to home, which is what starts the commute screen
        // checked next.
        Intent alert = answerAlert(home, true);
        assertEquals("commute", alert.getAction());
        assertEquals("commute", started(home, UserProfileActivity.class).getAction());
        // The refused request leaves nothing in the loaded bookings.
        assertTrue(DataStorage.getInstance().getBookings().isEmpty());
    }

    /** J15: the first request of a passenger who has a free ride goes through the first-ride alert, and is sent on "got it". */
    @Test
    public void j15FirstRideAlertThenRequestSent() throws Exception {
        TestHost.registeredUser(0, "501500021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501500022", "Sara");
        // The promo code is what gives this passenger a free ride; the evening booking is made
        // before the home screen loads.
        TestHost.Reply<AddPromoCodeInputModel> promo = new TestHost.Reply<>();
        ApiHelper.addPromoCodeRequest(pax.getUserId(), "YALLAH50", promo);
        assertTrue(promo.await().success);
        int date = nextWeekday();
        book(pax, "evening", date);
        CommunityActivity home = home(pax);
        // The free-ride state is static, filled by the home screen's load; reset clears it between
        // tests.
        assertTrue(BookingInfo.getFreeRide().isFreeRide());
        ticket(home, date, 0).findViewById(R.id.findButton).performClick();
        assertEquals("create_ride_pax", answerAlert(home, true).getAction());
        TestHost.until(() -> booking(date, "morning") != null);
        assertEquals("pending", booking(date, "morning").getStatus());
    }

    /** J15: when the request fails the ticket is empty again and the error is shown. */
    @Test
    public void j15FailedRequestEmptiesTicket() throws Exception {
        // No driver is needed, since the request never reaches the server.
        UserInfo pax = TestHost.registeredUser(1, "501500032", "Sara");
        CommunityActivity home = home(pax);
        View ticket = ticket(home, nextWeekday(), 0);
        // The server stops after the ticket is shown but before the tap, so only the request
        // fails.
        server.stop();
        ticket.findViewById(R.id.findButton).performClick();
        TestHost.until(() -> "Cannot connect to server".equals(ShadowToast.getTextOfLatestToast()));
        // searchLayout visible is the empty ticket's look, with the find button.
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.searchLayout).getVisibility());
    }

    /** J16: a passenger cancels a pending request with the ticket's cross: the ride is gone and the ticket is empty. */
    @Test
    public void j16PassengerCancels() throws Exception {
        TestHost.registeredUser(0, "501600001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501600002", "Sara");
        int date = nextWeekday();
        // The booking exists before home loads, so the first page already shows it pending.
        book(pax, "morning", date);
        CommunityActivity home = home(pax);
        View ticket = ticket(home, date, 0);
        assertEquals("Pending", text(ticket, R.id.statusTextView));
        ticket.findViewById(R.id.cancelButton).performClick();
        TestHost.until(() -> booking(date, "morning") == null);
        // The ticket is looked up again because the list may have rebuilt its rows.
        assertEquals(View.VISIBLE, ticket(home, date, 0).findViewById(R.id.searchLayout).getVisibility());
    }

    /** J16: the negative button of an approved ride cancels it too. */
    @Test
    public void j16PassengerCancelsApprovedRide() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501600011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501600012", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "evening", date);
        CommunityActivity home = home(pax);
        // Row 1 is the evening ticket, where the approved ride sits.
        ticket(home, date, 1).findViewById(R.id.buttonNegative).performClick();
        TestHost.until(() -> booking(date, "evening") == null);
    }

    /** J16: when a cancel fails, with the cross or the negative button, the ticket keeps its ride. */
    @Test
    public void j16FailedCancelKeepsTheRide() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501600021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501600022", "Sara");
        int date = nextWeekday();
        book(pax, "morning", date);
        approvedRide(driver, pax, "evening", date);
        CommunityActivity home = home(pax);
        View pending = ticket(home, date, 0), approved = ticket(home, date, 1);
        server.stop();
        // The toast count is taken before the two taps, so exactly two new toasts, one per failed
        // cancel, end the wait.
        int toasts = ShadowToast.shownToastCount();
        pending.findViewById(R.id.cancelButton).performClick();
        approved.findViewById(R.id.buttonNegative).performClick();
        TestHost.until(() -> ShadowToast.shownToastCount() == toasts + 2);
        // searchLayout gone means each ticket still shows its ride rather than the empty search
        // state.
        assertEquals(View.GONE, pending.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(View.GONE, approved.findViewById(R.id.searchLayout).getVisibility());
    }

    /** J17: a passenger taps the approved ride: the driver's profile, the four pins and the route. */
    @Test
    public void j17PassengerViewsBookedDriver() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501700001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501700002", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "morning", date);
        CommunityActivity home = home(pax);
        ticket(home, date, 0).findViewById(R.id.activeLayout).performClick();
        ApprovedTicketViewPassengerActivity view = Robolectric.buildActivity(ApprovedTicketViewPassengerActivity.class,
                started(home, ApprovedTicketViewPassengerActivity.class)).setup().get();
        // Both the driver's name and the route must be loaded; the route arrives by a separate
        // request.
        TestHost.until(() -> "Omar".equals(view.nameTextView.getText().toString()) && view.polylineRoute != null);
        // The buddy's start and end pins match the registered home and work latitudes, since this
        // is a morning ride.
        assertEquals(25.2048, view.markerBuddyFrom.getPosition().latitude, 1e-6);
        assertEquals(25.0657, view.markerBuddyTo.getPosition().latitude, 1e-6);
    }

    /** J17: when the driver's profile can't be loaded the screen says why. */
    @Test
    public void j17DriverProfileNotLoaded() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501700011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501700012", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "morning", date);
        CommunityActivity home = home(pax);
        ticket(home, date, 0).findViewById(R.id.activeLayout).performClick();
        // Stopped after the tap but before the screen is built, so the screen's own profile
        // request is what fails.
        server.stop();
        Robolectric.buildActivity(ApprovedTicketViewPassengerActivity.class, started(home, ApprovedTicketViewPassengerActivity.class)).setup();
        TestHost.until(() -> "Cannot connect to server".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J17: the chat and call icons, tapped before the screen has loaded, do nothing. */
    @Test
    public void j17IconsTappedBeforeLoad() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501700021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501700022", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "morning", date);
        // With the permission granted up front, a call tap is not turned into a permission
        // request, so a missing start is due only to the unloaded screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CommunityActivity home = home(pax);
        ticket(home, date, 0).findViewById(R.id.activeLayout).performClick();
        Intent open = started(home, ApprovedTicketViewPassengerActivity.class);
        // Only create() runs, leaving the screen before its later lifecycle steps.
        Activity view = Robolectric.buildActivity(ApprovedTicketViewPassengerActivity.class, open).create().get();
        // Drops the starts recorded so far, so the final check sees only what the two taps
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.findViewById(R.id.cpa_chat).performClick();
        view.findViewById(R.id.cpa_call).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    /** J18: the driver opens the pending request from the home ticket and accepts it: the screen closes and the ride is approved. */
    @Test
    public void j18DriverAcceptsRequest() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501800001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501800002", "Sara");
        int date = nextWeekday();
        book(pax, "morning", date);
        CommunityActivity home = home(driver);
        // A driver with requests gets only the dates that have them, here a single day, instead of
        // fourteen.
        assertEquals(Collections.singletonList(date), home.getDates());
        View ticket = views(page(home), TicketViewDriver.class).get(0);
        assertEquals("Sara", text(ticket, R.id.nameTextView));
        ticket.performClick();
        PendingTicketViewActivity pending = Robolectric.buildActivity(PendingTicketViewActivity.class,
                started(home, PendingTicketViewActivity.class)).setup().get();
        TestHost.until(() -> "Sara".equals(pending.nameTextView.getText().toString()));
        pending.findViewById(R.id.acceptImageView).performClick();
        TestHost.until(pending::isFinishing);
        // Reloads the home screen so DataStorage holds the ride's new status.
        home.updateActivity();
        TestHost.until(() -> "approved".equals(booking(date, "morning").getStatus()));
    }

    /** J18: declining the only driver's request leaves the passenger without a ride. */
    @Test
    public void j18DriverDeclinesRequest() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501800011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501800012", "Sara");
        int date = nextWeekday();
        book(pax, "morning", date);
        CommunityActivity home = home(driver);
        views(page(home), TicketViewDriver.class).get(0).performClick();
        PendingTicketViewActivity pending = Robolectric.buildActivity(PendingTicketViewActivity.class,
                started(home, PendingTicketViewActivity.class)).setup().get();
        // Waits for the request's booking to load before declining it.
        TestHost.until(() -> pending.bookingInfo != null);
        pending.findViewById(R.id.declineImageView).performClick();
        TestHost.until(pending::isFinishing);
        home.updateActivity();
        TestHost.until(() -> booking(date, "morning") == null);
    }

    /** J18: swiping a pending driver ticket right asks to approve it; "accept" approves the ride. */
    @Test
    public void j18SwipeRightApproves() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501800021", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501800022", "Sara");
        int date = nextWeekday();
        book(pax, "morning", date);
        CommunityActivity home = home(driver);
        // A positive dx drags right; the lift ends the gesture.
        swipe(home, 200, MotionEvent.ACTION_UP);
        // The positive answer is handed back to home, which then sends the approval.
        assertEquals("approve", answerAlert(home, true).getAction());
        TestHost.until(() -> "approved".equals(booking(date, "morning").getStatus()));
    }

    /** J18: swiping a pending morning ticket left asks to stop the rides to work with that passenger; "yes" disables them. */
    @Test
    public void j18SwipeLeftDisablesMorningRides() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501800031", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501800032", "Sara");
        int date = nextWeekday();
        book(pax, "morning", date);
        CommunityActivity home = home(driver);
        swipe(home, -200, MotionEvent.ACTION_UP);
        assertEquals("disable_work", answerAlert(home, true).getAction());
        // Only the morning direction is turned off; the evening one stays on.
        TestHost.until(() -> !profile(pax).isMorningEnabled());
        assertTrue(profile(pax).isEveningEnabled());
    }

    /** J18: a drag that the list takes back (cancelled) puts the ticket back in place. */
    @Test
    public void j18CancelledDragPutsTicketBack() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501800041", "Omar");
        book(TestHost.registeredUser(1, "501800042", "Sara"), "morning", nextWeekday());
        CommunityActivity home = home(driver);
        View moving = views(page(home), TicketViewDriver.class).get(0).findViewById(R.id.movingView);
        // The moving view's x before the drag; after the cancelled drag it must be back within one
        // pixel.
        float x = moving.getX();
        swipe(home, -200, MotionEvent.ACTION_CANCEL);
        assertEquals(x, moving.getX(), 1);
    }

    /** J19: the driver taps an approved ride: the passenger's profile, pins and route. */
    @Test
    public void j19DriverViewsApprovedRide() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501900001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501900002", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "evening", date);
        CommunityActivity home = home(driver);
        // The evening ride is at index 1 of the driver's rows.
        View ticket = views(page(home), TicketViewDriver.class).get(1);
        assertEquals("Approved", text(ticket, R.id.statusTextView));
        ticket.performClick();
        ApprovedTicketViewDriverActivity view = Robolectric.buildActivity(ApprovedTicketViewDriverActivity.class,
                started(home, ApprovedTicketViewDriverActivity.class)).setup().get();
        TestHost.until(() -> "Sara".equals(view.nameTextView.getText().toString()) && view.polylineRoute != null);
        // The passenger's start pin has the work latitude, since this is an evening ride.
        assertEquals(25.0657, view.markerUserFrom.getPosition().latitude, 1e-6);
    }

    /** J18/J19: the chat and call icons of a request and of a ride, tapped before the screen has loaded, do nothing. */
    @Test
    public void j19IconsTappedBeforeLoad() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "501900011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "501900012", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "evening", date);
        book(pax, "morning", date);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CommunityActivity home = home(driver);
        // Index 0 opens the pending morning request, index 1 the approved evening ride.
        Class<?>[] screens = {PendingTicketViewActivity.class, ApprovedTicketViewDriverActivity.class};
        for (int i = 0; i < 2; i++) {
            views(page(home), TicketViewDriver.class).get(i).performClick();
            Intent open = started(home, screens[i]);
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), open).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            screen.findViewById(R.id.cpa_chat).performClick();
            screen.findViewById(R.id.cpa_call).performClick();
            // Reads the same recorded starts that the clear emptied, so null means neither tap
            // started anything.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    /** An alert with its own layout and both buttons: the positive one shows its text and answers OK. */
    @Test
    public void customAlertPositiveButton() {
        // Without a layout the alert would use its default; both button texts are given so the
        // custom layout shows both.
        Intent ask = new Intent().putExtra(BlurredDialogActivity.LAYOUT_RES_ID, R.layout.default_dialog_layout)
                .putExtra(BlurredDialogActivity.POSITIVE, "Yes").putExtra(BlurredDialogActivity.NEGATIVE, "No");
        Activity alert = Robolectric.buildActivity(CustomBlurredDialogActivity.class, ask).setup().get();
        // The alert activity shows its content as a dialog, so the button is looked up in the
        // latest dialog.
        TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positive);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
    }

    /** J43: a passenger's first accepted ride shows its tutorial (6 pages, leafed through to the end) at that day, then the buddy-list one (5 pages). */
    @Test
    public void j43PassengerTutorials() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "504300001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "504300002", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "morning", date);
        CommunityActivity home = home(pax);
        // Because the latest start is read first, the five-page buddy-list tutorial, started
        // second, is the one found here. The accepted-ride one follows.
        assertEquals(5, started(home, TutorialActivity.class).getIntArrayExtra("res_array").length);
        Intent accepted = started(home, TutorialActivity.class);
        assertEquals(6, accepted.getIntArrayExtra("res_array").length);
        // Home has moved to the ride's day.
        assertEquals(date, home.getCurrentIntDate());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, accepted).setup().get();
        // Six taps of next go through all six pages; the last one closes the tutorial.
        for (int page = 0; page < 6; page++) {
            tutorial.findViewById(R.id.nextButton).performClick();
        }
        assertTrue(tutorial.isFinishing());
    }

    /** J43: a driver who ends registration gets the 6-page tutorial, and the first-ride alert once a request is there. */
    @Test
    public void j43DriverTutorialAndFirstRideAlert() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "504300011", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "504300012", "Sara");
        book(pax, "morning", nextWeekday());
        // Logs in with a token, then builds the home screen directly with the "reg_end" action,
        // bypassing the splash.
        logIn(driver);
        CommunityActivity home = Robolectric.buildActivity(CommunityActivity.class, new Intent("reg_end")).setup().get();
        assertEquals(6, started(home, TutorialActivity.class).getIntArrayExtra("res_array").length);
        // The pending request makes home open the first-ride alert; its message extra is compared
        // with the app's string.
        Intent alert = answerAlert(home, true);
        assertEquals(home.getString(R.string.driver_first_ride_alert_message), alert.getStringExtra("message"));
    }

    /** J45: the call icon of an approved ride calls the driver; without the permission it asks first and calls once granted. */
    @Test
    public void j45CallThePartner() throws Exception {
        UserInfo driver = TestHost.registeredUser(0, "504500001", "Omar");
        UserInfo pax = TestHost.registeredUser(1, "504500002", "Sara");
        int date = nextWeekday();
        approvedRide(driver, pax, "morning", date);
        CommunityActivity home = home(pax);
        ticket(home, date, 0).findViewById(R.id.callImageView).performClick();
        // Without the permission, the first tap only asks for CALL_PHONE and starts no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the grant as the system would, with request code 11 and result 0, which is
        // PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(11, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        // The call goes to the driver's registered phone number with a prefix. Non-call starts,
        // such as tutorials, are skipped by the predicate.
        assertEquals("tel:+971504500001", started(home, i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
        // Now that the permission is held, the second tap calls directly.
        ticket(home, date, 0).findViewById(R.id.callImageView).performClick();
        assertEquals("tel:+971504500001", started(home, i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
    }

    // ---- helpers, shared with RideNowJobsTest

    static void reset() {
        // These singletons and statics keep their values from one test to the next. Each test
        // starts with no bookings, no now-processing, and no closer, free or confirm ride.
        DataStorage.getInstance().clear();
        if (BookingNowProcessor.getInstance().isNowProcessing()) {
            BookingNowProcessor.getInstance().stopNowProcessing();
        }
        BookingInfo.setCloserRide(null);
        BookingInfo.setFreeRide(null);
        BookingNowProcessor.getInstance().setConfirmRideModel(null);
    }

    /** The passenger's request for a ride, sent as the app sends it; the reply's status. */
    static int book(UserInfo pax, String type, int date) throws Exception {
        // Leaves the passenger as the session's user; callers reset it with home.
        logIn(pax);
        TestHost.Reply<SendPassengerBookingInputModel> sent = new TestHost.Reply<>();
        ApiHelper.sendPassengerBookingRequest(type, date, sent);
        assertTrue(sent.await().message, sent.success);
        // Status 0 is what approvedRide requires before accepting.
        return sent.model.getStatus();
    }

    static void accept(UserInfo driver, int bookingId) throws Exception {
        // Leaves the driver as the session's user.
        logIn(driver);
        TestHost.Reply<BaseInputModel> accepted = new TestHost.Reply<>();
        ApiHelper.driverAcceptRideRequest(bookingId, accepted);
        assertTrue(accepted.await().message, accepted.success);
    }

    /** Starts the app as its launcher does with the user's saved session, and waits for the home screen's first load. */
    static CommunityActivity home(UserInfo user) throws Exception {
        return home(user, null);
    }

    /** The same, started by a deep link or push with that action. */
    static CommunityActivity home(UserInfo user, String action) throws Exception {
        // new Intent(null) gives an intent with no action, as a plain launch in these tests.
        SessionManager.createSession(user);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(action)).setup().get();
        Intent next = follow(splash);
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
        CommunityActivity home = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
        // Waits until the dates are loaded and the first page's fragment has a view, so the
        // helpers can read tickets at once.
        TestHost.until(() -> !home.getDates().isEmpty() && page(home) != null);
        return home;
    }

    /** The next screen the activity starts (waiting for it). */
    static Intent follow(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] next = new Intent[1];
        // The next[0] != null guard makes the condition stop reading once an intent is held, so
        // until's final recheck does not consume and lose another start.
        TestHost.until(() -> next[0] != null || (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** The shown day's list on the home screen. */
    static View page(CommunityActivity home) {
        // Returns null until the pager has an adapter, which home's first load sets.
        CPAVerticalPager pager = (CPAVerticalPager) home.findViewById(R.id.listView);
        if (pager.getAdapter() == null) {
            return null;
        }
        Fragment day = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Runs pending main-looper work before reading the fragment's view, which may still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return day.getView();
    }

    /**
     * Depth-first with the root first and children in order, so get(0) is the first matching view
     * in layout order.
     */
    static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A ride the passenger asked for and the driver accepted. */
    static BookingInfo approvedRide(UserInfo driver, UserInfo pax, String type, int date) throws Exception {
        // Status 0 is required here.
        assertEquals(0, book(pax, type, date));
        TestHost.Reply<GetBookingInformationInputModel> loaded = new TestHost.Reply<>();
        // Uses the session book left, the passenger's, to load that passenger's bookings;
        // findBookingBy then picks the one of that date and direction.
        ApiHelper.getPassengerBookingRequest(loaded);
        BookingInfo ride = BookingInfo.findBookingBy(date, type, loaded.await().model.getBookingInfo());
        // Leaves the driver logged in.
        accept(driver, ride.getId());
        return ride;
    }

    /** The user's profile as the session's user sees it, asked for through the app's request. */
    static GetUserInfoInputModel profile(UserInfo user) throws Exception {
        TestHost.Reply<GetUserInfoInputModel> info = new TestHost.Reply<>();
        // Asked as the current session's user, so after home(driver) this is the driver's view of
        // the passenger.
        ApiHelper.getUserInfoRequest(user.getUserId(), info);
        return info.await().model;
    }

    /** The loaded booking of that day and direction on the home screen, or null. */
    static BookingInfo booking(int date, String type) {
        // Reads what the home screen loaded, not the server, so results lag until home reloads.
        return BookingInfo.findBookingBy(date, type, DataStorage.getInstance().getBookings());
    }

    /** The row-th passenger ticket of the day, paging down to it as the user does. */
    static View ticket(CommunityActivity home, int date, int row) throws Exception {
        // yyyyMMdd ints order like the dates they hold, so "less than" compares days even across a
        // month end. Paging only moves forward, so the date must be on or after the shown day.
        assertTrue(home.getDates().contains(date));
        while (home.getCurrentIntDate() < date) {
            home.onNextPage();
        }
        TestHost.until(() -> views(page(home), TicketViewPassenger.class).size() > row);
        return views(page(home), TicketViewPassenger.class).get(row);
    }

    /** Drags the shown day's first driver ticket sideways by dx pixels, as a finger does, ending with that action (lifted or cancelled). */
    static void swipe(CommunityActivity home, float dx, int end) throws Exception {
        ListView list = views(page(home), ListView.class).get(0);
        View row = views(list, TicketViewDriver.class).get(0);
        // The touch goes down at the middle of the list's width, at the first driver row's
        // vertical centre.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves, i from 0 to 5, step from x+1 to x+1+dx. For dx=200 they land at x+1, x+41,
        // and so on up to x+201. The extra pixel makes even the first move differ from the down
        // point; each move gets 20 ms of looper time.
        for (int i = 0; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 1 + dx * i / 5, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The end event is at the final position; the 500 ms that follow let the ticket's settle
        // animation finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, end, x + 1 + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Answers the blurred alert the screen opened, and hands its result back to the screen as the system does; the alert's intent. */
    static Intent answerAlert(Activity parent, boolean positive) throws Exception {
        ShadowActivity.IntentForResult[] shown = new ShadowActivity.IntentForResult[1];
        // Only a start with request code 13 is taken as the alert. Other starts read meanwhile are
        // dropped, and the null guard stops reads once one is held.
        TestHost.until(() -> {
            ShadowActivity.IntentForResult next = shown[0] == null ? shadowOf(parent).getNextStartedActivityForResult() : null;
            shown[0] = next != null && next.requestCode == 13 ? next : shown[0];
            return shown[0] != null;
        });
        BlurredDialogActivity alert = Robolectric.buildActivity(BlurredDialogActivity.class, shown[0].intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(positive ? R.id.positive : R.id.negative).performClick();
        // The alert's result code and intent are handed to the parent's onActivityResult, the step
        // the system would perform.
        shadowOf(parent).receiveResult(shown[0].intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        return shown[0].intent;
    }

    /** The latest screen of that class started (Robolectric hands the latest first), waiting for it and dropping later others. */
    static Intent started(Activity activity, Class<?> type) throws Exception {
        return started(activity, i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    static Intent started(Activity activity, Predicate<Intent> wanted) throws Exception {
        Intent[] next = new Intent[1];
        TestHost.until(() -> {
            // Reads nothing once a match is held, so until's final recheck keeps the found intent.
            Intent i = next[0] == null ? shadowOf(activity).getNextStartedActivity() : null;
            next[0] = i != null && wanted.test(i) ? i : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    static int date(LocalDate day) {
        // BASIC_ISO_DATE gives yyyyMMdd digits, parsed as one int in the app's date form.
        return Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    static int today() {
        return Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** The first weekday (the commute's days) after today, as the app writes dates. */
    static int nextWeekday() {
        // Starts from tomorrow in the Asia/Dubai zone and skips Saturday and Sunday. If tomorrow
        // is Saturday, the loop steps to Sunday, then Monday.
        LocalDate day = LocalDate.now(ZoneId.of("Asia/Dubai")).plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        return Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE));
    }
}
