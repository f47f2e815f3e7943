/*
 * Robolectric tests for logging in and resuming sign-up, driven through the real screens against a
 * local backend. Log-in runs through the SMS screen: type the phone, request a code, then type the
 * code that the backend last sent to that number. Resuming is tested by clearing the in-memory
 * registration info, as when the app is closed, while the saved phone and password stay. The
 * splash screen is then rebuilt, and it routes to the step where sign-up stopped. The sign-up
 * steps come from `RegistrationJobsTest`.
 */
package com.melnoren.android.UI.Activity;

import android.Manifest;
import android.view.View;

import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.SelectionCarPictureActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.SignUpActivity;
import com.melnoren.android.UI.Activity.Registration.SignUpBaseActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.Widget.CarSelectionBlurredDialogAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static com.melnoren.android.TestHost.next;
import static com.melnoren.android.TestHost.started;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.answer;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.driverCommute;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.fillProfile;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.signUpBase;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.signUpByPhone;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.type;
import static com.melnoren.android.UI.Activity.Registration.RegistrationJobsTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Unlike the chat tests, no static screen state is reset here; each test builds the screens it
 * needs directly.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Fine location is granted up front, so the location steps of sign-up find the permission
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J12: a registered driver logs in with the SMS code and reaches the home screen. */
    @Test
    public void loginWithSmsCode() throws Exception {
        TestHost.registeredUser(0, "507770201", "Omar");
        PrehomeActivity prehome = Robolectric.buildActivity(PrehomeActivity.class).setup().get();
        prehome.findViewById(R.id.loginButton).performClick();
        SmsVerificationActivity sms = next(prehome, SmsVerificationActivity.class);
        // The phone is typed with a leading zero; `logIn` strips it to look up the code.
        logIn(sms, "0507770201");
        started(sms, CommunityActivity.class);
        assertEquals("Omar", SessionManager.getActiveSessionInfo().getFirstName());
        assertEquals(0, SessionManager.getActiveSessionInfo().getType());
        assertNotNull(SessionManager.getActiveSessionInfo().getToken());
    }

    /** J13: a driver who left after the profile starts the app again, resumes at the home map and finishes. */
    @Test
    public void resumesUnfinishedRegistration() throws Exception {
        // Sign-up stops once the driver's profile is filled, at the home-location step.
        fillProfile(signUpByPhone(0, "507770202"), "Hamed", HomeLocationSelectionActivity.class);
        RegistrationActivity.setInfo(new UserInfo()); // the app is closed: its saved phone and password stay
        HomeLocationSelectionActivity home = next(splash(), HomeLocationSelectionActivity.class);
        // At the first resumed step, neither back nor the home control may close the screen.
        home.onBackPressed();
        home.findViewById(R.id.cpa_home).performClick();
        assertFalse(home.isFinishing());
        assertEquals("Hamed", RegistrationActivity.getInfo().getFirstName());
        SelectionCarPictureActivity car = driverCommute(home);
        car.findViewById(R.id.nextButton).performClick();
        answer(car, CarSelectionBlurredDialogAlert.class, R.id.positive);
        // Finishing the car step opens the home screen with action "reg_end".
        assertEquals("reg_end", started(car, CommunityActivity.class).getAction());
    }

    /** J13: after the SMS code the profile is resumed; a passenger after the profile, the home map. */
    @Test
    public void resumeRoutesByStatus() throws Exception {
        // Only the SMS step is completed, so the splash screen should resume at the profile.
        signUpByPhone(1, "507770203");
        RegistrationActivity.setInfo(new UserInfo());
        SignUpActivity profile = next(splash(), SignUpActivity.class);
        fillProfile(profile, "Noor", DepartureLocationSelectionActivity.class);
        // Cleared again after the profile, so the next splash resumes at the passenger's departure
        // map.
        RegistrationActivity.setInfo(new UserInfo());
        DepartureLocationSelectionActivity home = next(splash(), DepartureLocationSelectionActivity.class);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // The passenger type was restored from what was saved, not from the cleared info.
        assertEquals(1, RegistrationActivity.getInfo().getType());
    }

    /** J4 to J12 and back: a registered phone is offered the log-in; an unknown phone, the sign-up. */
    @Test
    public void offersLoginOrSignUp() throws Exception {
        TestHost.registeredUser(1, "507770204", "Mona");
        SignUpBaseActivity base = signUpBase(1);
        type(base, R.id.phoneEditText, "507770204");
        // The phone is already registered, so the SMS screen offers log-in rather than sign-up.
        base.findViewById(R.id.signupButton).performClick();
        SmsVerificationActivity sms = next(base, SmsVerificationActivity.class);
        sms.findViewById(R.id.sendButton).performClick();
        // `answer` returns the dialog's message, which shows that the log-in offer was the one
        // shown, and then accepts it.
        assertEquals(sms.getString(R.string.offer_login_alert_message), answer(sms, BlurredDialogActivity.class, R.id.positive));
        logIn(sms, "507770204");
        started(sms, CommunityActivity.class);
        assertEquals("Mona", SessionManager.getActiveSessionInfo().getFirstName());

        PrehomeActivity prehome = Robolectric.buildActivity(PrehomeActivity.class).setup().get();
        prehome.findViewById(R.id.loginButton).performClick();
        SmsVerificationActivity login = next(prehome, SmsVerificationActivity.class);
        // A number that no user in this test has registered, so the sign-up offer comes up
        // instead.
        type(login, R.id.phoneEditText, "507770299");
        login.findViewById(R.id.sendButton).performClick();
        assertEquals(login.getString(R.string.offer_signup_alert_message), answer(login, BlurredDialogActivity.class, R.id.positive));
        // Accepting the sign-up offer goes back to the pre-home screen.
        started(login, PrehomeActivity.class);
    }

    /** Types the phone, asks for the code and types the code the phone got. */
    static void logIn(SmsVerificationActivity sms, String phone) throws Exception {
        type(sms, R.id.phoneEditText, phone);
        sms.findViewById(R.id.sendButton).performClick();
        // For example "0507770201" becomes "507770201", the form used to look up the code the
        // backend sent.
        String local = phone.startsWith("0") ? phone.substring(1) : phone;
        // The code field appears only after the backend answers, so typing waits for it.
        TestHost.until(() -> sms.confirmLayout.getVisibility() == View.VISIBLE);
        typeCode(sms, BackendServer.lastSmsCode(local));
    }

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }
}
