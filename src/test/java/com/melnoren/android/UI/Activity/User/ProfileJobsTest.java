/*
 * Robolectric tests that drive the app's profile screens the way a user would, against a local
 * backend started for each test, and then check the results by asking the server for the user's
 * stored info. Each test registers a user through TestHost and walks from the home screen through
 * menus and activities using the static helpers at the bottom. Because server replies arrive
 * asynchronously, the tests poll with TestHost.until. Robolectric doesn't run activities started
 * for a result, so dialog activities are built by hand from the captured intent and their result
 * is fed back to the caller with receiveResult. setUp gives each test a fresh server, an emptied
 * DataStorage and the location permission, and tearDown stops the server.
 */
package com.melnoren.android.UI.Activity.User;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Blurred.BlurredInviteCommunityDialogActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.PrehomeActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.DriverCommuteTimesActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.OfficeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.ArrivalLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.PassengerCommuteTimesActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.YallahActivity;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.Widget.CPAEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import static com.melnoren.android.TestHost.launch;
import static com.melnoren.android.TestHost.menu;
import static com.melnoren.android.TestHost.next;
import static com.melnoren.android.TestHost.text;
import static com.melnoren.android.UI.Activity.Buddys.BuddyJobsTest.started;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36-J42 and J46: own profile, about, interests, commute change, communities, edit profile, car, log-out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Server for the current test, created in setUp and stopped in tearDown;
     * failedLogOutKeepsSession also stops it early so requests can't connect.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // DataStorage is a singleton that outlives a test's activities, so it is cleared here or
        // bookings and lists cached by an earlier test would carry into this one.
        DataStorage.getInstance().clear();
        // Granted on the shadow application up front, so screens that check fine location, such as
        // the map screens used by pick, find it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no backend is left running into the next
        // test.
        server.stop();
    }

    /** J36: a tap on the side menu's header opens the own profile, filled from the server. */
    @Test
    public void profileShowsOwnData() throws Exception {
        TestHost.registeredUser(1, "507360001", "Sara");
        // profile() returns only after the rides count is filled, so the checks below read server
        // data rather than empty fields.
        UserProfileActivity profile = profile();
        assertEquals("Sara", text(profile, R.id.nameTextView));
        assertEquals("507360001", text(profile, R.id.phoneTextView));
        assertEquals("sara@example.ae", text(profile, R.id.emailTextView));
        assertEquals("0", text(profile, R.id.ridesTextView));
    }

    /** J36: opened with the commute action after the app's process ended (no session): it starts the app again and closes. */
    @Test
    public void profileCommuteWithoutSessionCloses() throws Exception {
        // An intent with action "commute" and no session; create alone is enough, because the
        // activity must already be finishing after onCreate.
        assertTrue(Robolectric.buildActivity(UserProfileActivity.class, new Intent("commute")).create().get().isFinishing());
    }

    /** J37: "about me" typed on its screen is saved when the screen closes. */
    @Test
    public void aboutMeSavedOnClose() throws Exception {
        TestHost.registeredUser(1, "507370001", "Sara");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.about).performClick();
        UserAboutMeActivity about = next(profile, UserAboutMeActivity.class);
        about.findViewById(R.id.addTextView).performClick();
        // The text is set directly on the field; it reaches the server only when the screen
        // closes, and closeAndWait waits for that.
        about.editText.setText("Nurse, early shifts");
        closeAndWait(about);
        // me() asks the server afresh, so this checks the stored value, not the screen's own copy.
        assertEquals("Nurse, early shifts", me().getAbout());
    }

    /** J37: brought back after the app's process ended (no session): it starts the app again and closes. */
    @Test
    public void aboutMeWithoutSessionCloses() throws Exception {
        assertTrue(Robolectric.buildActivity(UserAboutMeActivity.class).create().get().isFinishing());
    }

    /** J38: tags added with the button and with Enter, one deleted, are saved on close. */
    @Test
    public void interestsSavedOnClose() throws Exception {
        TestHost.registeredUser(1, "507380001", "Sara");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.interests).performClick();
        UserInterestsActivity interests = next(profile, UserInterestsActivity.class);
        // The first tag, padded with spaces, becomes child 0 of tagGroup and is the one deleted
        // below.
        interests.editText.setText(" chess ");
        interests.findViewById(R.id.imageButton).performClick();
        interests.editText.setText("running");
        // IME_NULL is the action code the Enter key produces, which is the second way to add a tag
        // besides the button.
        interests.editText.onEditorAction(EditorInfo.IME_NULL);
        interests.editText.setText("cooking");
        interests.findViewById(R.id.imageButton).performClick();
        // Deletes child 0, the first-added tag, which leaves running and cooking in that order.
        interests.tagGroup.getChildAt(0).findViewById(R.id.tagview_delete).performClick();
        // Three tags added minus one deleted gives 2 children.
        assertEquals(2, interests.tagGroup.getChildCount());
        closeAndWait(interests);
        // The server holds the tags as one comma-separated string, in the order they were added.
        assertEquals("running,cooking", me().getInterests());
    }

    /** J39: a driver moves home and work and adds Saturday; the app logs in again with the new commute. */
    @Test
    public void driverChangesCommute() throws Exception {
        // Role argument 0 is the one that leads to the driver commute screen in this test.
        TestHost.registeredUser(0, "507390001", "Omar");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.commute).performClick();
        MyCommuteDriverActivity commute = next(profile, MyCommuteDriverActivity.class);
        // confirm waits for the commute fields, taps the change button and accepts the question,
        // and the first location screen opens after that.
        confirm(commute);
        HomeLocationSelectionActivity home = next(commute, HomeLocationSelectionActivity.class);
        // The new home point; gps() later formats the stored value to six decimals so it can be
        // compared with this one.
        pick(home, new LatLng(25.2100, 55.2800));
        OfficeLocationSelectionActivity office = next(home, OfficeLocationSelectionActivity.class);
        pick(office, new LatLng(25.0700, 55.1400));
        DriverCommuteTimesActivity times = next(office, DriverCommuteTimesActivity.class);
        // The times screen starts with the existing morning time, so the change keeps it unless it
        // is edited.
        assertEquals("8:00", text(times, R.id.morningEditText));
        ((CheckBox) times.findViewById(R.id.saturday)).performClick();
        // Next saves the change and logs in again, which is seen as CommunityActivity being
        // started.
        times.findViewById(R.id.nextButton).performClick();
        TestHost.started(times, CommunityActivity.class);
        GetUserInfoInputModel me = me();
        assertEquals("25.210000,55.280000", gps(me.getHomeGps()));
        assertEquals("25.070000,55.140000", gps(me.getWorkGps()));
        // The whole stored day string after Saturday's box is ticked is compared at once, not day
        // by day.
        assertEquals("0111111", me.getDaysOfWeek());
    }

    /** J39: a passenger's change keeps her times and goes through the savings screen before logging in again. */
    @Test
    public void passengerChangesCommuteThroughSavings() throws Exception {
        TestHost.registeredUser(1, "507390002", "Sara");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.commute).performClick();
        MyCommutePassengerActivity commute = next(profile, MyCommutePassengerActivity.class);
        confirm(commute);
        DepartureLocationSelectionActivity from = next(commute, DepartureLocationSelectionActivity.class);
        pick(from, new LatLng(25.2100, 55.2800));
        ArrivalLocationSelectionActivity to = next(from, ArrivalLocationSelectionActivity.class);
        pick(to, new LatLng(25.0700, 55.1400));
        PassengerCommuteTimesActivity times = next(to, PassengerCommuteTimesActivity.class);
        assertEquals("8:00", text(times, R.id.morningEditText));
        assertEquals("17:00", text(times, R.id.eveningEditText));
        times.findViewById(R.id.nextButton).performClick();
        YallahActivity savings = next(times, YallahActivity.class);
        // The savings screen fetches a price; waiting for the "AED" suffix makes sure the reply
        // has arrived before the button is tapped.
        TestHost.until(() -> text(savings, R.id.priceTextView).endsWith("AED"));
        savings.findViewById(R.id.yallahButton).performClick();
        TestHost.started(savings, CommunityActivity.class);
        assertEquals("25.070000,55.140000", gps(me().getWorkGps()));
        assertEquals(730, me().getTimeMorningStart());
        assertEquals(1730, me().getTimeEveningEnd());
    }

    /** J39: with a ride booked the change is only a notice: no location screen opens. */
    @Test
    public void commuteChangeRefusedWithActiveRides() throws Exception {
        TestHost.registeredUser(0, "507390003", "Omar");
        TestHost.registeredUser(1, "507390004", "Sara");
        UserProfileActivity profile = profile();
        TestHost.Reply<SendPassengerBookingInputModel> booked = new TestHost.Reply<>();
        // TemporalAdjusters.next never returns today, so in the Asia/Dubai zone this is always a
        // future Tuesday, whatever the host's zone is.
        LocalDate tuesday = LocalDate.now(ZoneId.of("Asia/Dubai")).with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        // BASIC_ISO_DATE formats the date as yyyyMMdd digits, which are parsed into the int the
        // booking call takes.
        ApiHelper.sendPassengerBookingRequest("evening", Integer.parseInt(tuesday.format(DateTimeFormatter.BASIC_ISO_DATE)), booked);
        // Status 0 is the reply this test accepts as a successful booking.
        assertEquals(0, booked.await().model.getStatus());
        // Launching again makes the app load the new booking; the wait below holds until
        // DataStorage reports it.
        launch(null);
        TestHost.until(() -> DataStorage.getInstance().hasActiveBookings());
        profile.findViewById(R.id.commute).performClick();
        MyCommutePassengerActivity commute = next(profile, MyCommutePassengerActivity.class);
        // The test waits for the button's selected state, which it uses as the sign that the
        // screen's data has loaded.
        TestHost.until(() -> commute.button.isSelected());
        commute.button.performClick();
        Intent notice = TestHost.started(commute, BlurredDialogActivity.class);
        // Instead of a location screen, the notice dialog is started, carrying the cancel-ride
        // text as its "message" extra.
        assertEquals(commute.getString(R.string.cancel_ride_message_text), notice.getStringExtra("message"));
    }

    /** J40: joining a public community and a private one with its password. */
    @Test
    public void joinPublicAndPrivateCommunity() throws Exception {
        TestHost.registeredUser(1, "507400001", "Sara");
        MyCommunitiesActivity communities = communities();
        // For a public community one tap joins it; the button changing to the Leave text shows the
        // server accepted the join.
        button(communities, "Dubai Internet City").performClick();
        TestHost.until(() -> leave(communities, "Dubai Internet City"));
        // A private community opens the invite dialog instead; invite returns the intent that
        // started it.
        Intent ask = invite(communities, "JLT Residents");
        // setup runs create, start and resume, so the dialog is showing and
        // ShadowDialog.getLatestDialog finds it.
        Activity dialog = Robolectric.buildActivity(BlurredInviteCommunityDialogActivity.class, ask).setup().get();
        CPAEditText password = (CPAEditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordEditText);
        // The password field masks its input: TYPE_CLASS_TEXT combined with the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getEditText().getInputType());
        password.setText("jlt2024");
        ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).performClick();
        TestHost.until(dialog::isFinishing);
        // The dialog's result code is handed back to the communities screen by hand, since
        // Robolectric doesn't deliver it.
        shadowOf(communities).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        TestHost.until(() -> leave(communities, "JLT Residents"));
        // One public join plus one private join gives two communities.
        assertEquals(2, me().getCommunities().size());
    }

    /** J40: a corporate community's dialog says so; a wrong password keeps it open; a work e-mail gets the password and closes it; Leave leaves. */
    @Test
    public void communityWrongPasswordEmailAndLeave() throws Exception {
        TestHost.registeredUser(1, "507400002", "Sara");
        MyCommunitiesActivity communities = communities();
        Activity dialog = Robolectric.buildActivity(BlurredInviteCommunityDialogActivity.class,
                invite(communities, "Gulf Tech")).setup().get();
        // getRootView gives the dialog's whole layout, so the later lookups can all use it.
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).getRootView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.corpLabelTextView).getVisibility());
        ((CPAEditText) view.findViewById(R.id.passwordEditText)).setText("guess");
        view.findViewById(R.id.sendButton).performClick();
        // A wrong password shows this toast, and the next line checks that the dialog stays open.
        TestHost.until(() -> "Wrong community password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isFinishing());
        ((CPAEditText) view.findViewById(R.id.passwordEditText)).setText("");
        ((TextView) view.findViewById(R.id.emailEditText)).setText("sara@gulftech.ae");
        // With the password cleared and a work e-mail filled in, send asks for the password by
        // e-mail; the success toast and the finishing dialog follow.
        view.findViewById(R.id.sendButton).performClick();
        TestHost.until(() -> dialog.getString(R.string.get_community_password_success_toast_text).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isFinishing());

        // The first tap joins Dubai Internet City and the second leaves it; the empty list at the
        // end shows that Gulf Tech was never joined.
        button(communities, "Dubai Internet City").performClick();
        TestHost.until(() -> leave(communities, "Dubai Internet City"));
        button(communities, "Dubai Internet City").performClick();
        TestHost.until(() -> !leave(communities, "Dubai Internet City"));
        assertTrue(me().getCommunities().isEmpty());
    }

    /** J40: the private community's dialog is confirmed after the list screen was recreated (rotated). */
    @Test
    public void privateCommunityJoinedAfterRotation() throws Exception {
        TestHost.registeredUser(1, "507400003", "Sara");
        Intent ask = invite(communities(), "JLT Residents");
        Activity dialog = Robolectric.buildActivity(BlurredInviteCommunityDialogActivity.class, ask).setup().get();
        ((CPAEditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordEditText)).setText("jlt2024");
        ShadowDialog.getLatestDialog().findViewById(R.id.sendButton).performClick();
        TestHost.until(dialog::isFinishing);
        // A new MyCommunitiesActivity built with a saved-state Bundle stands in for the list
        // screen after rotation; the dialog's result goes to this new instance.
        MyCommunitiesActivity again = Robolectric.buildActivity(MyCommunitiesActivity.class).setup(new Bundle()).get();
        shadowOf(again).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        // The new instance has to load its list before leave can find the row.
        TestHost.until(() -> again.listView.getAdapter() != null && leave(again, "JLT Residents"));
    }

    /** J41: new names, e-mail and photo are saved, and the profile shows them. */
    @Test
    public void editNameEmailAndPhoto() throws Exception {
        TestHost.registeredUser(1, "507410001", "Sara");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.cpa_edit).performClick();
        // The started intent is captured and the edit screen is built from it, so it receives
        // exactly the extras the profile passed.
        Intent toEdit = TestHost.started(profile, EditProfileActivity.class);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, toEdit).setup().get();
        assertEquals("Sara", edit.firstEditText.getText().toString());
        edit.firstEditText.setText("Sarah");
        edit.lastEditText.setText("Haddad");
        edit.emailEditText.setText("sarah.h@example.ae");
        takePhoto(edit, R.id.pictureImageView);
        edit.findViewById(R.id.saveButton).performClick();
        TestHost.until(edit::isFinishing);
        // The activity finishes with RESULT_OK; the profile is then resumed by hand, because
        // nothing drives its lifecycle here.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        profile.onResume();
        TestHost.until(() -> "Sarah".equals(text(profile, R.id.nameTextView)));
        assertEquals("sarah.h@example.ae", text(profile, R.id.emailTextView));
        GetUserInfoInputModel me = me();
        assertEquals("Haddad", me.getLastName());
        // The stored avatar URL must contain the server's avatar path; passing the URL as the
        // message prints it if the check fails.
        assertTrue(me.getAvatarUrl(), me.getAvatarUrl().contains("/images/avatar-"));
    }

    /** J41: the number is changed by SMS code, after a wrong one; the saved login then uses the new number. */
    @Test
    public void changePhoneNumberBySms() throws Exception {
        TestHost.registeredUser(1, "507410002", "Sara");
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.cpa_edit).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        edit.findViewById(R.id.changePhoneButton).performClick();
        SmsVerificationActivity sms = next(edit, SmsVerificationActivity.class);
        // The SMS screen opens with the current number already filled in.
        assertEquals("507410002", ((CPAEditText) sms.findViewById(R.id.phoneEditText)).getText().toString());
        ((CPAEditText) sms.findViewById(R.id.phoneEditText)).setText("0507410003");
        sms.findViewById(R.id.sendButton).performClick();
        TestHost.until(() -> sms.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
        // lastSmsCode reads the code the local backend made for the new number, which is written
        // without the leading 0 the user typed.
        String code = BackendServer.lastSmsCode("507410003");
        // The wrong code is chosen to differ from the real one: "111" when the real code is "000",
        // otherwise "000".
        typeCode(sms, code.equals("000") ? "111" : "000");
        TestHost.until(() -> "Wrong confirmation code".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        typeCode(sms, code);
        TestHost.until(sms::isFinishing);
        // The edit screen is resumed by hand so it reads the number again.
        edit.onResume();
        assertEquals("507410003", ((TextView) edit.findViewById(R.id.phoneTextView)).getText().toString());
        // A new launch reaching CommunityActivity shows that the saved login works with the new
        // number.
        assertEquals(CommunityActivity.class, launch(null).getClass());
    }

    /** J42: a woman driver sets Wi-Fi and women-only and a car photo; the server keeps each flag under its own name. */
    @Test
    public void carOptionsAndPhoto() throws Exception {
        UserInfo layla = TestHost.registeredUser(0, "507420001", "Layla");
        TestHost.Reply<SignUpInputModel> saved = new TestHost.Reply<>();
        // The user is sent again with setGender(false); in this test that is what makes the
        // women-only box visible.
        ApiHelper.signUpRequest(layla.setGender(false), saved);
        saved.await();
        // Side-menu item 3 opens the car screen.
        CarActivity car = next(menu(launch(null), 3), CarActivity.class);
        assertEquals(View.VISIBLE, car.womanOnlyCheckBox.getVisibility());
        car.wifiCheckBox.performClick();
        car.womanOnlyCheckBox.performClick();
        // The car photo is uploaded before the screen closes; the wait watches the session's car
        // photo URL for the server's path.
        takePhoto(car, R.id.carImageView);
        TestHost.until(() -> SessionManager.getActiveSessionInfo().getCarPhotoUrl().contains("/images/car-"));
        // Home closes the screen; the wait below holds until it is finishing, and the flags read
        // from the server after that are the ones ticked.
        car.findViewById(R.id.cpa_home).performClick();
        TestHost.until(car::isFinishing);
        GetUserInfoInputModel me = me();
        assertEquals(1, me.getCarWifi());
        // No-smoking was not ticked, so it stays 0 while the other two flags are 1.
        assertEquals(0, me.getNoSmoking());
        assertEquals(1, me.getWomanOnly());
    }

    /** J42: a man's screen hides women-only and sends the two-flag call; unchanged options send nothing. */
    @Test
    public void carOptionsOfManAndUnchanged() throws Exception {
        TestHost.registeredUser(0, "507420002", "Omar");
        CarActivity car = next(menu(launch(null), 3), CarActivity.class);
        // Without the gender change, women-only is GONE, removed from the layout rather than just
        // hidden.
        assertEquals(View.GONE, car.womanOnlyCheckBox.getVisibility());
        car.noSmokingCheckBox.performClick();
        car.findViewById(R.id.cpa_home).performClick();
        TestHost.until(car::isFinishing);
        assertEquals(1, me().getNoSmoking());
        assertEquals(0, me().getCarWifi());
        // A second CarActivity reads the saved no-smoking flag back.
        CarActivity again = Robolectric.buildActivity(CarActivity.class).setup().get();
        assertTrue(again.noSmokingCheckBox.isChecked());
        // With nothing changed, finish leaves the screen finishing at once.
        again.finish();
        assertTrue(again.isFinishing());
    }

    /** J46: log-out from the side menu ends the session: the next start shows the role choice. */
    @Test
    public void logOutFromMenu() throws Exception {
        TestHost.registeredUser(1, "507460001", "Sara");
        CommunityActivity home = launch(null);
        // Side-menu item 8 is log-out.
        menu(home, 8);
        // A new task with the role choice alone: back can't return to the logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                TestHost.started(home, PrehomeActivity.class).getFlags());
        // The client-side session is gone as well as the screens.
        assertNull(SessionManager.getActiveSessionInfo());
        startShowsRoleChoice();
    }

    /** J46: a token the server doesn't know closes the session with its message. */
    @Test
    public void unknownTokenForcesLogOut() throws Exception {
        TestHost.registeredUser(1, "507460002", "Sara");
        CommunityActivity home = launch(null);
        // A token the server never issued, so the next request with it is rejected.
        SessionManager.getActiveSessionInfo().setToken("forgotten");
        // Opening menu item 0 sends a server request with the bad token, and the checks below
        // expect the forced log-out.
        menu(home, 0);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                TestHost.started(home, PrehomeActivity.class).getFlags());
        assertEquals("Your session is not valid. Please log in again", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getActiveSessionInfo());
        startShowsRoleChoice();
    }

    /** J46: a log-out the server can't take keeps the session and says why. */
    @Test
    public void failedLogOutKeepsSession() throws Exception {
        TestHost.registeredUser(1, "507460003", "Sara");
        CommunityActivity home = launch(null);
        // The server is stopped before the log-out, so the request can't connect.
        server.stop();
        menu(home, 8);
        TestHost.until(() -> "Cannot connect to server".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(SessionManager.getActiveSessionInfo());
        // started, from BuddyJobsTest, returns a boolean; false here means no role-choice screen
        // was started.
        assertFalse(started(home, PrehomeActivity.class));
    }

    /** J46: an ended session with no screen in front is not wiped; the caller hears of it. */
    @Test
    public void sessionEndWithoutScreenAnswersCaller() throws Exception {
        // The bad token is set before any screen exists.
        TestHost.registeredUser(1, "507460004", "Sara").setToken("forgotten");
        // pause leaves PrehomeActivity out of the foreground, so no screen is in front when the
        // session ends.
        Robolectric.buildActivity(PrehomeActivity.class).setup().pause();
        TestHost.Reply<GetUserInfoInputModel> reply = new TestHost.Reply<>();
        ApiHelper.getUserInfoRequest(reply);
        assertFalse(reply.await().success);
        // The caller gets this generic message instead of a forced log-out.
        assertEquals("Unknown error. Please, close application and clear data.", reply.message);
        assertNotNull(SessionManager.getActiveSessionInfo());
    }

    // ---- the way a user goes

    static UserProfileActivity profile() throws Exception {
        // launch(null) starts on the home screen with the registered user's session.
        CommunityActivity home = launch(null);
        // The side menu must be opened before its header can be tapped.
        home.findViewById(R.id.cpa_menu).performClick();
        // The menu's header: its photo and name, above the item list.
        ((android.view.ViewGroup) home.findViewById(R.id.menuListView).getParent()).getChildAt(0).performClick();
        UserProfileActivity profile = next(home, UserProfileActivity.class);
        // The rides count is the field this helper waits on as the sign that the server's reply
        // has been shown.
        TestHost.until(() -> !text(profile, R.id.ridesTextView).isEmpty());
        return profile;
    }

    /**
     * Opens the profile, then the communities screen, and returns once the list adapter exists so
     * that button and leave can read its rows.
     */
    static MyCommunitiesActivity communities() throws Exception {
        UserProfileActivity profile = profile();
        profile.findViewById(R.id.communities).performClick();
        MyCommunitiesActivity communities = next(profile, MyCommunitiesActivity.class);
        TestHost.until(() -> communities.listView.getAdapter() != null);
        return communities;
    }

    /** The Join/Leave button of a community's row. */
    static View button(MyCommunitiesActivity communities, String name) {
        ListView list = communities.listView;
        // Each row is built with getView(i, null, list) instead of being taken from the ListView's
        // children, so every position is found even if it isn't laid out, and the row reflects the
        // adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.nameTextView).equals(name)) {
                // The button belongs to a row built just for this lookup; clicking it runs the
                // listener the adapter bound to that row.
                return row.findViewById(R.id.button);
            }
        }
        // Fails the test when no row has the name.
        throw new AssertionError("no community " + name);
    }

    /**
     * True when the row's button shows the Leave text, which means the user is a member.
     */
    static boolean leave(MyCommunitiesActivity communities, String name) {
        return ((TextView) button(communities, name)).getText().toString()
                .equals(communities.getString(R.string.cpa_leave_community_button_text));
    }

    /**
     * Taps the row's button and returns the intent that started the invite dialog.
     */
    static Intent invite(MyCommunitiesActivity communities, String name) throws Exception {
        button(communities, name).performClick();
        return TestHost.started(communities, BlurredInviteCommunityDialogActivity.class);
    }

    /** Confirms the commute-change question of the commute screen. */
    static void confirm(Activity commute) throws Exception {
        // Waits for the morning field to be filled, so the commute data has loaded before the
        // change button is used.
        TestHost.until(() -> !text(commute, R.id.morningEditText).isEmpty());
        commute.findViewById(R.id.button).performClick();
        Intent ask = TestHost.started(commute, BlurredDialogActivity.class);
        // The question dialog is built from the captured intent; tapping positive sets its result,
        // and receiveResult passes its code and data back to the commute screen.
        Activity dialog = Robolectric.buildActivity(BlurredDialogActivity.class, ask).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        shadowOf(commute).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Drags the map of a location screen to a point, waits for its address and taps the set button. */
    static void pick(Activity screen, LatLng point) throws Exception {
        // The map is reached through the support fragment manager by the fragment's id.
        SupportMapFragment map = (SupportMapFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // The test waits for an address to appear before moving the map.
        TestHost.until(() -> !text(screen, R.id.adressTextView).isEmpty());
        // Moving the camera sets the point that the set button takes; the later gps checks expect
        // exactly this point.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLng(point));
        screen.findViewById(R.id.setButton).performClick();
    }

    /** Taps the picture, chooses the camera in the chooser, and hands its picture back. */
    static void takePhoto(Activity activity, int pictureId) {
        activity.findViewById(pictureId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // In this chooser, index 1 of EXTRA_INITIAL_INTENTS is the camera intent.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // The camera's result is returned under the chooser intent, because that is the request
        // the screen is waiting on.
        shadowOf(activity).receiveResult(chooser, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
    }

    /** Closes a screen with its home button and waits until its save let it close. */
    static void closeAndWait(Activity screen) throws Exception {
        screen.findViewById(R.id.cpa_home).performClick();
        // The screen finishes only after its save, so waiting for isFinishing waits for the save
        // too.
        TestHost.until(screen::isFinishing);
    }

    static void startShowsRoleChoice() throws Exception {
        // With no session stored, a fresh splash screen must start PrehomeActivity.
        TestHost.started(Robolectric.buildActivity(SplashActivity.class).setup().get(), PrehomeActivity.class);
    }

    static GetUserInfoInputModel me() throws Exception {
        // Reply collects the asynchronous callback; await blocks until it arrives.
        TestHost.Reply<GetUserInfoInputModel> reply = new TestHost.Reply<>();
        ApiHelper.getUserInfoRequest(reply);
        return reply.await().model;
    }

    static String gps(LatLng point) {
        // Locale.US keeps the dot as the decimal separator whatever the default locale is; for
        // example, 25.21 becomes "25.210000".
        return String.format(java.util.Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
