/*
 * Test helpers that drive the app as a user and the system would, all on the test thread.
 * startServer clears the app's static session and storage and points it at a fresh BackendServer.
 * Request helpers hand a Reply to ApiHelper and block in until, which idles the main looper until
 * the callback has run. registeredUser and logIn build sessions through real requests; follow,
 * next and started read Robolectric's recorded started intents, consuming them in order. Callers
 * must start the server first and follow screens in the order they were opened.
 */
package com.melnoren.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.Registration.SendVerifySMSInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Model.Input.SignInInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.LinkActivity;
import com.melnoren.android.UI.Activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * Also forgets the session and the opened storage that an earlier test left in the app's
     * statics: a fresh install whose app isn't running.
     */
    public static BackendServer startServer() throws Exception {
        // set with a null receiver works only because sessionInfo is static; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field session = SessionManager.class.getDeclaredField("sessionInfo");
        session.setAccessible(true);
        session.set(null, null);
        closeStorage();
        // The property can only be written after start, since the port is known only once the
        // server is listening; each test's server overwrites it.
        BackendServer server = BackendServer.start(0);
        System.setProperty("melnoren.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** As when the app's process has ended: the storage is opened again by the first screen. */
    public static void closeStorage() throws Exception {
        // Both are instance fields of the singleton, so getInstance() is the receiver; nulling
        // them makes isInitialized-based checks such as the one in registeredUser open the storage
        // again.
        for (String name : new String[]{"preferences", "mapPreferences"}) {
            java.lang.reflect.Field field = InternalStorageHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(InternalStorageHelper.getInstance(), null);
        }
    }

    /** The answer to one of the app's requests: what its callback was handed. */
    public static class Reply<T> implements TypedCallback<T> {
        /**
         * done is the flag await polls; a second callback on the same Reply would overwrite all
         * four values.
         */
        public boolean done, success;
        public T model;
        public String message;

        @Override
        public void onRequestComplete(boolean success, T model, String message) {
            this.done = true;
            this.success = success;
            this.model = model;
            this.message = message;
        }

        /**
         * Returns this so a request can be awaited and read in one expression; after 10 s without
         * a callback the assertion in until fails.
         */
        public Reply<T> await() throws Exception {
            until(() -> done);
            return this;
        }
    }

    /**
     * Registers a user through the app's own requests (SMS code, profile, commute from home to
     * work on weekdays 8:00/17:00) and saves the session, as a finished registration leaves it:
     * the next start of SplashActivity logs this user in. Type 0 is a driver, 1 a passenger.
     */
    public static UserInfo registeredUser(int type, String phone, String firstName) throws Exception {
        // Each step is awaited before the next because it needs the server state the previous one
        // left: the SMS request yields the user id, and the code read back from the server's
        // record of sent SMS codes activates that user.
        Reply<SendVerifySMSInputModel> sent = new Reply<>();
        ApiHelper.sendVerifySmsRequest(phone, type, sent);
        UserInfo info = new UserInfo().setUserId(sent.await().model.getUserId()).setType(type)
                .setPhone(phone).setPassword(CPAUtils.generateNewPassword())
                .setVerificationCode(BackendServer.lastSmsCode(phone));
        Reply<BaseInputModel> activated = new Reply<>();
        ApiHelper.userActivateRequest(info, activated);
        activated.await();
        info.setFirstName(firstName).setLastName("Test").setEmail(firstName.toLowerCase() + "@example.ae");
        Reply<SignUpInputModel> signedUp = new Reply<>();
        ApiHelper.signUpRequest(info, signedUp);
        signedUp.await();
        // The commute's windows run thirty minutes either side of the morning and evening times,
        // written in the same hhmm form. The two coordinates reappear as the pins' latitudes that
        // the booking tests check.
        info.setFirstLocation(new LatLng(25.2048, 55.2708)).setFirstAddress("Home")
                .setSecondLocation(new LatLng(25.0657, 55.1713)).setSecondAddress("Work")
                .setDaysOfWeek("0111110").setTimeMorning(800).setTimeEvening(1700)
                .setTimeMorningStart(730).setTimeMorningEnd(830)
                .setTimeEveningStart(1630).setTimeEveningEnd(1730);
        Reply<BaseInputModel> commute = new Reply<>();
        // Any type other than 0 takes the passenger path.
        if (type == 0) {
            ApiHelper.userDriverCommuteSetUpRequest(RuntimeEnvironment.getApplication(), info, commute);
        } else {
            ApiHelper.userPassengerCommuteSetUpRequest(RuntimeEnvironment.getApplication(), info, commute);
        }
        assertTrue(commute.await().message, commute.success);
        // After startServer the storage is closed, so it is opened here with the application
        // context before the session is saved.
        if (!InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().createPreferences(RuntimeEnvironment.getApplication());
        }
        SessionManager.createSession(info);
        return info;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Each round runs every task posted to the main looper, where the app's replies are
        // delivered, then sleeps 10 ms. The condition is evaluated once more for the final
        // assertion, so it must tolerate being called again after it first turns true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** A driver and a passenger who are buddies; the passenger's session is the saved one. */
    public static class Pair {
        public UserInfo driver, passenger;

        public void pair(String driverPhone, String passengerPhone) throws Exception {
            // The passenger registers second, so registeredUser's createSession leaves that
            // session saved.
            driver = registeredUser(0, driverPhone, "Omar");
            passenger = registeredUser(1, passengerPhone, "Lina");
        }
    }

    /** Logs the user in through the app's request and makes it the active session (with its token). */
    public static UserInfo logIn(UserInfo user) throws Exception {
        Reply<SignInInputModel> in = new Reply<>();
        ApiHelper.signInRequest(RuntimeEnvironment.getApplication(), user.getPhone(), user.getPassword(), in);
        assertTrue(in.await().message, in.success);
        // setToken returns the same user, so the session saved carries the token from this sign-in
        // reply.
        SessionManager.createSession(user.setToken(in.model.getToken()));
        return user;
    }

    /** Starts the app (with an action and one int extra, as a link does) and opens the home screen it reaches. */
    public static CommunityActivity launch(String action, Object... extra) throws Exception {
        // A null action becomes ACTION_MAIN. The extra is added only when exactly two values are
        // given, key then Integer; other counts are ignored, and wrong types throw
        // ClassCastException.
        Intent start = new Intent(action == null ? Intent.ACTION_MAIN : action);
        if (extra.length == 2) {
            start.putExtra((String) extra[0], (Integer) extra[1]);
        }
        // The splash's controller is not kept; follow reads what it started from the application's
        // shadow.
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        return follow(CommunityActivity.class);
    }

    /** The home screen of the user, reached from the launcher with the saved session. */
    public static CommunityActivity home(UserInfo user) throws Exception {
        SessionManager.createSession(user);
        return launch(null);
    }

    /** The next started screen of that class (others started before it are passed over), created. */
    public static <T extends Activity> T follow(Class<T> screen) throws Exception {
        // A one-element array, since the lambda cannot assign a local but must keep what it found
        // across calls.
        final Intent[] next = new Intent[1];
        until(() -> {
            // Drains recorded starts until one matches; each non-matching intent is read and
            // dropped, so earlier screens cannot be followed later. Once next[0] is set the loop
            // stops reading, so until's final call consumes nothing more.
            for (Intent i; next[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Opens the link as the system does: LinkActivity with the VIEW intent. */
    public static void link(String uri) {
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    /** Follows the link "?query" through the splash and the home screen to the screen it opens. */
    public static <T extends Activity> T linkTo(String query, Class<T> screen) throws Exception {
        // The query goes after "?" as given, so it must already be in key=value form.
        link("melnoren://open?" + query);
        // The order matters: the link opens the splash, which opens the home screen, which opens
        // the target, and each follow drops what came before its match.
        follow(SplashActivity.class);
        follow(CommunityActivity.class);
        return follow(screen);
    }

    /** Opens the side menu and taps the row with that menu id; returns the screen it was tapped on. */
    public static Activity menu(Activity screen, int id) throws Exception {
        screen.findViewById(R.id.cpa_menu).performClick();
        ListView menu = (ListView) screen.findViewById(R.id.menuListView);
        // The menu is filled once the first bookings have loaded.
        until(() -> menu.getAdapter() != null);
        // getView with a null convertView inflates a fresh row, whose id is compared with the
        // wanted menu id; that id is also passed as the row id of the click.
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, menu);
            if (item.getId() == id) {
                menu.performItemClick(item, i, id);
                return screen;
            }
        }
        // Reached when no row carries the id, which includes an empty adapter.
        throw new AssertionError("no menu item " + id);
    }

    /** The screen the activity started (others it started meanwhile are passed over), set up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The intent by which the activity started that screen (others meanwhile are passed over). */
    public static Intent started(Activity from, Class<? extends Activity> cls) throws Exception {
        // Unlike follow, this reads the given activity's shadow; non-matching intents are consumed
        // and dropped the same way.
        final Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the activity.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
