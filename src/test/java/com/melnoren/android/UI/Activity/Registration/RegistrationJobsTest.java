/*
 * Drives the sign-up journey through real activities under Robolectric, against a local
 * BackendServer that each test starts and stops. A test clicks views, uses TestHost.next to take
 * the intent the current screen started and build the next screen from it, and uses TestHost.until
 * to wait for asynchronous server replies. The helpers at the end build on each other. signUpBase
 * leads to signUpByPhone and verify, then fillProfile, then driverCommute or passengerAtTimes and
 * passengerAtCard, so any test can start deep in the flow. What each screen collects goes into
 * RegistrationActivity.getInfo() and the SessionManager session, and the final assertions read it
 * there.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.facebook.FacebookSdk;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.Input.SignInInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.R;
import com.melnoren.android.TestHost;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.PrehomeActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.DriverCommuteTimesActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.OfficeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.SelectionCarPictureActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.ArrivalLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.PassengerCommuteTimesActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.YallahActivity;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.melnoren.android.UI.Widget.CarSelectionBlurredDialogAlert;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

import static com.melnoren.android.TestHost.next;
import static com.melnoren.android.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    static {
        // Only this machine is reachable: a download from elsewhere (the Facebook picture) fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // These are set in a static initializer, so they apply from class load, before any screen
        // opens an http connection. Only http URLs go through the proxy.
        System.setProperty("http.proxyPort", "9");
    }

    /**
     * A fresh server for each test: setUp assigns it and tearDown stops it, so no registration
     * carries over between tests.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // The map screens read the device location. The fix simulated in driverCommute reaches
        // them only if this permission is already granted in the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J3: the driver role and its four slides lead to the driver's sign-up screen. */
    @Test
    public void roleAndSlidesLeadToSignUp() throws Exception {
        PrehomeActivity prehome = Robolectric.buildActivity(PrehomeActivity.class).setup().get();
        prehome.findViewById(R.id.driverButton).performClick();
        // A HelpActivity is built from the intent the driver button started. Here the slides are
        // walked through rather than skipped as in signUpBase.
        HelpActivity help = next(prehome, HelpActivity.class);
        TextView nextButton = (TextView) help.findViewById(R.id.button_next);
        for (int page = 1; page < 4; page++) {
            nextButton.performClick();
        }
        assertEquals(help.getString(R.string.cpa_sign_up_button_text), nextButton.getText().toString());
        nextButton.performClick();
        SignUpBaseActivity signUp = next(help, SignUpBaseActivity.class);
        assertEquals(help.getString(R.string.cpa_sign_up_as_driver_title_text), signUp.getTitle().toString());
    }

    /** J4: a too-short phone is refused, a wrong code is refused, the right code opens the profile. */
    @Test
    public void phoneSignUpWithSmsCode() throws Exception {
        // A type of 1 taps the passenger button in signUpBase, which is why the session type
        // asserted at the end is 1.
        SignUpBaseActivity base = signUpBase(1);
        // Four digits are too short, so the app only shows a toast and starts no screen.
        type(base, R.id.phoneEditText, "5012");
        base.findViewById(R.id.signupButton).performClick();
        assertEquals(base.getString(R.string.invalid_phonenumber_alert_text), ShadowToast.getTextOfLatestToast());
        // The number is typed with a leading 0, but the session and lastSmsCode key on the nine
        // digits without it. The app drops the zero before sending.
        type(base, R.id.phoneEditText, "0507770101");
        base.findViewById(R.id.signupButton).performClick();
        SmsVerificationActivity sms = next(base, SmsVerificationActivity.class);
        sendCode(sms);
        String code = BackendServer.lastSmsCode("507770101");
        // This picks a code that surely differs from the real one: "001" when the real code is
        // "000", otherwise "000". typeCode needs exactly three characters.
        typeCode(sms, code.equals("000") ? "001" : "000");
        // The check is done by the server, so the refusal toast arrives later and the test polls
        // for it.
        TestHost.until(() -> "Wrong confirmation code".equals(ShadowToast.getTextOfLatestToast()));
        typeCode(sms, code);
        // The profile screen starts a new task: back can't return to the code screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next(sms, SignUpActivity.class).getIntent().getFlags());
        assertEquals("507770101", SessionManager.getActiveSessionInfo().getPhone());
        assertEquals(1, SessionManager.getActiveSessionInfo().getType());
    }

    /** J5: Facebook sign-in, then the phone: the profile is filled from Facebook. */
    @Test
    public void facebookSignUpPrefillsProfile() throws Exception {
        // A canned profile is handed to the SDK's sign-in. The finally block resets it to null so
        // that later tests using the SDK do not see it.
        FacebookSdk.setSignInProfile(new JSONObject().put("id", "1001").put("first_name", "Layla")
                .put("last_name", "Nasser").put("email", "layla@example.ae").put("gender", "female")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "file:///layla.jpg"))));
        try {
            SignUpBaseActivity base = signUpBase(1);
            base.findViewById(R.id.facebookSignUpButton).performClick();
            // On the Facebook path no phone is typed on the base screen, so verify types it on the
            // SMS screen before asking for the code.
            SignUpActivity profile = verify(next(base, SmsVerificationActivity.class), "507770102");
            assertEquals("Layla", profile.firstEditText.getText().toString());
            assertEquals("Nasser", profile.lastEditText.getText().toString());
            assertEquals("layla@example.ae", profile.emailEditText.getText().toString());
            assertTrue(profile.femaleRadioButton.isChecked());
            // The "id" string "1001" ends up as the number 1001, and the picture URL is stored
            // unchanged.
            assertEquals(1001, RegistrationActivity.getInfo().getFacebookId());
            assertEquals("file:///layla.jpg", RegistrationActivity.getInfo().getImageUrl());
        } finally {
            FacebookSdk.setSignInProfile(null);
        }
    }

    /** J6: an empty name is refused; name, e-mail, gender, photo and promo code lead to the home map. */
    @Test
    public void profileWithPhotoAndPromo() throws Exception {
        // A type of 0 means the driver, so the profile leads to the home map. Clicking create with
        // every field empty shows the first-name toast, so the first-name check runs first.
        SignUpActivity profile = signUpByPhone(0, "507770103");
        profile.findViewById(R.id.createButton).performClick();
        assertEquals(profile.getString(R.string.invalid_firstname_alert_text), ShadowToast.getTextOfLatestToast());
        // fillProfile never touches the promo field, so the code typed here is sent with the
        // profile.
        type(profile, R.id.promoEditText, "WELCOME15");
        HomeLocationSelectionActivity home = fillProfile(profile, "Omar", HomeLocationSelectionActivity.class);
        assertEquals(profile.getString(R.string.promo_code_added_text), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getIntent().getFlags());
        // A fresh API sign-in with the password the registration generated shows that the server
        // stored the profile. It reports the status "profile_set" and the first name typed in
        // fillProfile.
        TestHost.Reply<SignInInputModel> login = new TestHost.Reply<>();
        ApiHelper.signInRequest(home, "507770103", RegistrationActivity.getInfo().getPassword(), login);
        assertEquals("profile_set", login.await().model.getUserStatus());
        assertEquals("Omar", login.model.getFirstName());
    }

    /** J7: home at the phone's location (map not dragged), work there too close, then dragged under the pin; times, then days. */
    @Test
    public void driverCommute() throws Exception {
        // The fix is injected before the home map opens. The map then starts at this point, and
        // its address shows without any drag.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0770);
        fix.setLongitude(55.1410);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        HomeLocationSelectionActivity home = fillProfile(signUpByPhone(0, "507770104"), "Karim", HomeLocationSelectionActivity.class);
        TestHost.until(() -> home.addressTextView.getText().toString().contains("Dubai Marina Mall"));
        home.setButton.performClick();
        OfficeLocationSelectionActivity office = next(home, OfficeLocationSelectionActivity.class);
        // The office map starts at the same fix, so home and office coincide. Setting it brings up
        // the too-small-distance alert rather than the times screen.
        TestHost.until(() -> office.addressTextView.getText().toString().contains("Dubai Marina Mall"));
        office.setButton.performClick();
        // A positive answer closes the alert and leaves the office map open, so the point can
        // still be dragged elsewhere.
        assertEquals(office.getString(R.string.too_small_distance_message_text), answer(office, BlurredDialogActivity.class, R.id.positive));
        drag(office, 25.0950, 55.1600, "Dubai Internet City");
        DriverCommuteTimesActivity times = next(office, DriverCommuteTimesActivity.class);
        pickTime(times, R.id.morningEditText, 9, 0);
        pickTime(times, R.id.eveningEditText, 18, 30);
        times.findViewById(R.id.nextButton).performClick();
        // Both times are set but no days are chosen, so this toast appears and nothing is started.
        assertEquals("Please, select days of your commute", ShadowToast.getTextOfLatestToast());
        times.findViewById(R.id.sun_ther_radioButton).performClick();
        times.findViewById(R.id.nextButton).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next(times, SelectionCarPictureActivity.class).getIntent().getFlags());
        UserInfo info = RegistrationActivity.getInfo();
        assertTrue(info.getFirstAddress(), info.getFirstAddress().contains("Dubai Marina Mall"));
        // The days field holds seven flags. The sun_ther choice sets the first five and clears the
        // last two.
        assertEquals("1111100", info.getDaysOfWeek());
        // A time is stored as hour × 100 + minute, so 9:00 becomes 900 and 18:30 becomes 1830.
        assertEquals(900, info.getTimeMorning());
        assertEquals(1830, info.getTimeEvening());
    }

    /** J8: without a photo the driver is asked and adds one; the upload ends in the home screen. */
    @Test
    public void carPhotoEndsDriverRegistration() throws Exception {
        SelectionCarPictureActivity car = driverAtCarPhoto("507770105");
        car.findViewById(R.id.nextButton).performClick();
        // Answering the no-photo alert with the negative button keeps the driver on the car
        // screen, where the photo is then added.
        assertEquals(car.getString(R.string.car_selection_no_photo_alert_message), answer(car, CarSelectionBlurredDialogAlert.class, R.id.negative));
        takePhoto(car, R.id.carImageView);
        car.findViewById(R.id.nextButton).performClick();
        // The last step opens the home screen with the action "reg_end" instead of going to
        // another registration screen.
        Intent home = started(car, CommunityActivity.class);
        assertEquals("reg_end", home.getAction());
        assertTrue(SessionManager.getActiveSessionInfo().getCarPhotoUrl().contains("/images/car-"));
        // The days come from driverCommute's sun_ther choice and are now read back from the
        // session rather than the registration info.
        assertEquals("1111100", SessionManager.getActiveSessionInfo().getDaysOfWeek());
    }

    /** J9: a passenger's home and work, the default times with a wider morning range, confirmed. */
    @Test
    public void passengerCommute() throws Exception {
        PassengerCommuteTimesActivity times = passengerAtTimes("507770106");
        times.findViewById(R.id.morningRange).performClick();
        // This picks row 3 of the range list. No time was picked, so the defaults stay, and the
        // next step therefore asks for confirmation with the times-not-changed alert.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        times.findViewById(R.id.nextButton).performClick();
        assertEquals(times.getString(R.string.times_not_changed_alert_message), answer(times, BlurredDialogActivity.class, R.id.positive));
        SelectCreditCardActivity card = next(times, SelectCreditCardActivity.class);
        // During registration the card screen offers a skip button.
        assertEquals(View.VISIBLE, card.findViewById(R.id.skipButton).getVisibility());
        UserInfo info = RegistrationActivity.getInfo();
        // Times are stored in hour × 100 + minute form. The morning window runs from 8:10 to 8:50,
        // against 17:50 to 18:10 in the evening.
        assertEquals(810, info.getTimeMorningStart());
        assertEquals(850, info.getTimeMorningEnd());
        assertEquals(1750, info.getTimeEveningStart());
        assertEquals(1810, info.getTimeEveningEnd());
    }

    /** J10: a card (number grouped, name upper-cased) and a promo code are stored; then the summary. */
    @Test
    public void cardAtRegistration() throws Exception {
        SelectCreditCardActivity card = passengerAtCard("507770107");
        type(card, R.id.numberEditText, "4111111111111111");
        // Four date digits fill the field, and focus moves on to the CVV by itself. The server
        // later shows this date as "12/30".
        type(card, R.id.dateEditText, "1230");
        assertTrue(card.findViewById(R.id.cvvEditText).hasFocus());
        type(card, R.id.cvvEditText, "123");
        type(card, R.id.nameEditText, "sara test");
        type(card, R.id.promoEditText, "YALLAH50");
        // The number field groups its digits in fours as they are typed, and the name field
        // upper-cases its text.
        assertEquals("4111 1111 1111 1111", ((CPAEditText) card.findViewById(R.id.numberEditText)).getText().toString());
        assertEquals("SARA TEST", ((CPAEditText) card.findViewById(R.id.nameEditText)).getText().toString());
        card.findViewById(R.id.registerButton).performClick();
        YallahActivity yallah = next(card, YallahActivity.class);
        yallah.findViewById(R.id.yallahButton).performClick();
        started(yallah, CommunityActivity.class);
        TestHost.Reply<GetCreditCardsInputModel> cards = new TestHost.Reply<>();
        ApiHelper.getUserCreditCardsRequest(cards);
        CardModel stored = cards.await().model.getCards().get(0);
        assertEquals("1111", stored.getLastNumbers());
        assertEquals("12/30", stored.getExpiration());
        // Free points are kept in hundredths, so with integer division a balance from 5000 to 5099
        // reads as 50.
        assertEquals(50, SessionManager.getActiveSessionInfo().getFreePoints() / 100);
    }

    /** J11: skipping the card, the summary shows what the commute saves; Yallah enters the app. */
    @Test
    public void savingsSummaryEntersApp() throws Exception {
        SelectCreditCardActivity card = passengerAtCard("507770108");
        card.findViewById(R.id.skipButton).performClick();
        YallahActivity yallah = next(card, YallahActivity.class);
        TextView price = (TextView) yallah.findViewById(R.id.priceTextView);
        // The price is computed asynchronously, so the test waits until it reads as a positive
        // whole number, without a leading zero, followed by " AED".
        TestHost.until(() -> price.getText().toString().matches("[1-9][0-9]* AED"));
        assertTrue(((TextView) yallah.findViewById(R.id.timeTextView)).getText().toString().matches("[1-9][0-9]* hours"));
        yallah.findViewById(R.id.yallahButton).performClick();
        started(yallah, CommunityActivity.class);
        // passengerAtCard picks 8:30 with range row 3. That gives a start of 810, and it survives
        // into the session after Yallah.
        assertEquals(810, SessionManager.getActiveSessionInfo().getTimeMorningStart());
        assertNotNull(SessionManager.getActiveSessionInfo().getToken());
    }

    /** J6: a profile without a photo is refused; an unknown promo code stops the sign-up. */
    @Test
    public void profileRefusals() throws Exception {
        SignUpActivity profile = signUpByPhone(0, "507770109");
        type(profile, R.id.firstEditText, "Ali");
        type(profile, R.id.lastEditText, "Test");
        type(profile, R.id.emailEditText, "ali@example.ae");
        profile.findViewById(R.id.maleRadioButton).performClick();
        profile.findViewById(R.id.createButton).performClick();
        assertEquals(profile.getString(R.string.empty_profile_image_alert_text), ShadowToast.getTextOfLatestToast());
        // After the photo, only the promo code stands in the way. The server refuses it, and the
        // profile screen starts nothing.
        takePhoto(profile, R.id.pictureImageView);
        type(profile, R.id.promoEditText, "NOSUCHCODE");
        profile.findViewById(R.id.createButton).performClick();
        TestHost.until(() -> "Unknown promo code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /** J7: a point with no address can't be set; the times must be picked before the days. */
    @Test
    public void commuteRefusals() throws Exception {
        HomeLocationSelectionActivity home = fillProfile(signUpByPhone(0, "507770110"), "Zaid", HomeLocationSelectionActivity.class);
        // The map is created asynchronously. The test waits for it, moves it to a point with no
        // address, and waits until the camera reports that point so the set button acts on it.
        TestHost.until(() -> home.map != null);
        home.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(25.6, 54.9)));
        TestHost.until(() -> home.map.getCameraPosition().target.latitude == 25.6);
        home.setButton.performClick();
        // The test answers the unavailable-address alert with the positive button. The same home
        // screen then takes a valid drag.
        assertEquals(home.getString(R.string.unavailable_address), answer(home, BlurredDialogActivity.class, R.id.positive));
        drag(home, 25.0764, 55.1403, "Dubai Marina Mall");
        OfficeLocationSelectionActivity office = next(home, OfficeLocationSelectionActivity.class);
        drag(office, 25.0950, 55.1600, "Dubai Internet City");
        DriverCommuteTimesActivity times = next(office, DriverCommuteTimesActivity.class);
        // Days are chosen but times are not, so the times toast shows and the days alone do not
        // move the flow on.
        times.findViewById(R.id.allWeekRadioButton).performClick();
        times.findViewById(R.id.nextButton).performClick();
        assertEquals("Please, select times of your commute", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(times).getNextStartedActivity());
    }

    /** J10: a number failing the check is not sent; a card the tokenizer refuses shows the error. */
    @Test
    public void cardRefusals() throws Exception {
        SelectCreditCardActivity card = passengerAtCard("507770111");
        // This differs from a valid test number only in the last digit, so it fails the check
        // digit and is refused locally with a toast.
        type(card, R.id.numberEditText, "4111111111111112");
        type(card, R.id.dateEditText, "1230");
        type(card, R.id.cvvEditText, "123");
        type(card, R.id.nameEditText, "sara test");
        card.findViewById(R.id.registerButton).performClick();
        assertEquals("Invalid card number", ShadowToast.getTextOfLatestToast());
        // The CVV typed before, "123", is kept. The number and CVV pass the form but the tokenizer
        // refuses them, so the error alert shows.
        type(card, R.id.numberEditText, "378282246310005"); // an Amex card wants four CVV digits
        card.findViewById(R.id.registerButton).performClick();
        String error = card.getString(R.string.credit_card_adding_error_alert_message);
        // String.valueOf allows for a null message while no alert carries this one yet.
        TestHost.until(() -> error.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    // ---- the app's screens, as a user goes through them

    /** J3 to J7 for a new driver: the car photo screen. */
    public static SelectionCarPictureActivity driverAtCarPhoto(String phone) throws Exception {
        // A driver type with the name "Driver" leads to the home map. driverCommute then takes it
        // to the car photo screen.
        HomeLocationSelectionActivity home = fillProfile(signUpByPhone(0, phone), "Driver", HomeLocationSelectionActivity.class);
        return driverCommute(home);
    }

    /** J7 from the home map: Dubai Marina to Internet City, weekdays 8:30 and 18:00. */
    public static SelectionCarPictureActivity driverCommute(HomeLocationSelectionActivity home) throws Exception {
        // Both points are set by drags, so their addresses come from the map rather than the
        // device location.
        drag(home, 25.0764, 55.1403, "Dubai Marina Mall");
        OfficeLocationSelectionActivity office = next(home, OfficeLocationSelectionActivity.class);
        drag(office, 25.0950, 55.1600, "Dubai Internet City");
        DriverCommuteTimesActivity times = next(office, DriverCommuteTimesActivity.class);
        pickTime(times, R.id.morningEditText, 8, 30);
        pickTime(times, R.id.eveningEditText, 18, 0);
        times.findViewById(R.id.sun_ther_radioButton).performClick();
        times.findViewById(R.id.nextButton).performClick();
        return next(times, SelectionCarPictureActivity.class);
    }

    /** J3 to J6 and the two maps of J9 for a new passenger: the times screen. */
    static PassengerCommuteTimesActivity passengerAtTimes(String phone) throws Exception {
        // A type of 1 signs up a passenger, whose first commute screen is the departure map rather
        // than the driver's home map.
        DepartureLocationSelectionActivity home = fillProfile(signUpByPhone(1, phone), "Sara", DepartureLocationSelectionActivity.class);
        search(home, "burj khalifa");
        ArrivalLocationSelectionActivity work = next(home, ArrivalLocationSelectionActivity.class);
        drag(work, 25.0950, 55.1600, "Dubai Internet City");
        return next(work, PassengerCommuteTimesActivity.class);
    }

    /** J3 to J9 for a new passenger with a 15-minute morning range: the card screen. */
    static SelectCreditCardActivity passengerAtCard(String phone) throws Exception {
        PassengerCommuteTimesActivity times = passengerAtTimes(phone);
        // Picking 8:30 counts as a change, so the next step goes straight to the card screen with
        // no times-not-changed alert.
        pickTime(times, R.id.morningEditText, 8, 30);
        times.findViewById(R.id.morningRange).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        times.findViewById(R.id.nextButton).performClick();
        return next(times, SelectCreditCardActivity.class);
    }

    /** Searches the address, picks the first place found and sets it. */
    static void search(LocationSelectionActivity map, String text) throws Exception {
        map.searchTextView.performClick();
        // The search screen is built from the intent the map started, so its result can go back
        // under that same request.
        Intent request = started(map, AddressSelectionActivity.class);
        AddressSelectionActivity search = Robolectric.buildActivity(AddressSelectionActivity.class, request).setup().get();
        search.addressTextView.setText(text);
        // The test waits for more than one suggestion, which shows that the asynchronous lookup
        // has returned.
        TestHost.until(() -> search.adapter.getCount() > 1);
        // The listener is called directly for position 0. The parent and view are passed as null
        // because only the position is used to pick the place.
        search.addressTextView.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestHost.until(() -> search.isFinishing());
        // Robolectric does not deliver results between built activities. This hands the search's
        // result code and intent to the map, whose result handling then shows the place.
        shadowOf(map).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The first suggestion's primary text, with null for no style, is the name the map must
        // show before the set button is pressed.
        String place = search.adapter.getItem(0).getPrimaryText(null).toString();
        TestHost.until(() -> map.addressTextView.getText().toString().contains(place));
        map.setButton.performClick();
    }

    /** Drags the map so the point is under the pin, waits for its address and sets it. */
    static void drag(LocationSelectionActivity map, double lat, double lng, String place) throws Exception {
        TestHost.until(() -> map.map != null);
        // Moving the camera puts the point under the fixed pin. The address then shows only after
        // the map's lookup, hence the second wait.
        map.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        TestHost.until(() -> map.addressTextView.getText().toString().contains(place));
        map.setButton.performClick();
    }

    /** Opens the time field's picker, turns it to the time and confirms. */
    static void pickTime(Activity activity, int fieldId, int hour, int minute) {
        activity.findViewById(fieldId).performClick();
        // Clicking the field opens a TimePickerDialog, which is the latest dialog. updateTime
        // turns it without the UI, and the positive button writes the time into the field.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers the blurred alert the activity opened with the button; returns its message. */
    public static String answer(Activity from, Class<? extends Activity> cls, int button) throws Exception {
        // The alert is its own activity, started by the caller. Building it from the request makes
        // it show an AlertDialog whose text sits in R.id.message.
        Intent request = started(from, cls);
        Activity alert = Robolectric.buildActivity(cls, request).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the button click, which may close the dialog.
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(button).performClick();
        // The alert activity's result is passed back to the caller by hand. The caller's result
        // handling then decides whether to stay or move on.
        shadowOf(from).receiveResult(request, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        return message;
    }

    /** J3 and J4 for a new phone: the profile screen of that role. */
    public static SignUpActivity signUpByPhone(int type, String phone) throws Exception {
        SignUpBaseActivity base = signUpBase(type);
        type(base, R.id.phoneEditText, phone);
        base.findViewById(R.id.signupButton).performClick();
        // The phone is typed again on the SMS screen because verify fills that screen's own phone
        // field.
        return verify(next(base, SmsVerificationActivity.class), phone);
    }

    /** Sends the SMS code to the phone and types the code it got. */
    static SignUpActivity verify(SmsVerificationActivity sms, String phone) throws Exception {
        type(sms, R.id.phoneEditText, phone);
        sendCode(sms);
        // The backend records the last code it sent to each phone, so the right code is typed
        // without any real SMS.
        typeCode(sms, BackendServer.lastSmsCode(phone));
        return next(sms, SignUpActivity.class);
    }

    /** Fills in the profile, takes a photo and creates the account: the first commute screen. */
    public static <T extends Activity> T fillProfile(SignUpActivity profile, String firstName, Class<T> next) throws Exception {
        type(profile, R.id.firstEditText, firstName);
        type(profile, R.id.lastEditText, "Test");
        // The e-mail is the lower-cased first name at the example domain, so each test's name
        // gives a different e-mail.
        type(profile, R.id.emailEditText, firstName.toLowerCase() + "@example.ae");
        profile.findViewById(R.id.maleRadioButton).performClick();
        // The photo comes before create, because create is refused without a profile image.
        takePhoto(profile, R.id.pictureImageView);
        profile.findViewById(R.id.createButton).performClick();
        return next(profile, next);
    }

    /** Taps the picture, chooses the camera in the chooser, and hands its picture back. */
    public static void takePhoto(Activity activity, int pictureId) {
        activity.findViewById(pictureId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The picture tap starts a chooser. Its EXTRA_INITIAL_INTENTS array holds the camera
        // intent at index 1, which the CameraActivity is built from.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // The chooser intent is the request the screen waits on, so the camera's result is
        // delivered under it.
        shadowOf(activity).receiveResult(chooser, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
    }

    /** From the role choice through the slides (skipped) to the sign-up screen of that role. */
    public static SignUpBaseActivity signUpBase(int type) throws Exception {
        PrehomeActivity prehome = Robolectric.buildActivity(PrehomeActivity.class).setup().get();
        // A type of 0 taps the driver button, and any other value taps the passenger button.
        prehome.findViewById(type == 0 ? R.id.driverButton : R.id.passengerButton).performClick();
        HelpActivity help = next(prehome, HelpActivity.class);
        // Skip leaves the slides at once. roleAndSlidesLeadToSignUp is the test that walks through
        // them.
        help.findViewById(R.id.skipButton).performClick();
        return next(help, SignUpBaseActivity.class);
    }

    static void sendCode(SmsVerificationActivity sms) throws Exception {
        sms.findViewById(R.id.sendButton).performClick();
        // The confirm layout becomes visible only after the code has been sent, so typeCode must
        // wait for this.
        TestHost.until(() -> sms.findViewById(R.id.confirmLayout).getVisibility() == View.VISIBLE);
    }

    public static void typeCode(Activity sms, String code) {
        // The code goes into three boxes, one character each. A code shorter than three characters
        // throws at substring.
        int[] boxes = {R.id.text1, R.id.text2, R.id.text3};
        for (int i = 0; i < 3; i++) {
            ((TextView) sms.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        // CPAEditText fields get their own setText. Any other view is cast to TextView, and a view
        // of neither kind throws ClassCastException.
        if (view instanceof CPAEditText) {
            ((CPAEditText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }
}
