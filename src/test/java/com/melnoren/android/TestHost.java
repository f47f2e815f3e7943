package com.melnoren.android;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.Registration.SendVerifySMSInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;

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
        java.lang.reflect.Field session = SessionManager.class.getDeclaredField("sessionInfo");
        session.setAccessible(true);
        session.set(null, null);
        closeStorage();
        BackendServer server = BackendServer.start(0);
        System.setProperty("melnoren.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** As when the app's process has ended: the storage is opened again by the first screen. */
    public static void closeStorage() throws Exception {
        for (String name : new String[]{"preferences", "mapPreferences"}) {
            java.lang.reflect.Field field = InternalStorageHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(InternalStorageHelper.getInstance(), null);
        }
    }

    /** The answer to one of the app's requests: what its callback was handed. */
    public static class Reply<T> implements TypedCallback<T> {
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
        info.setFirstLocation(new LatLng(25.2048, 55.2708)).setFirstAddress("Home")
                .setSecondLocation(new LatLng(25.0657, 55.1713)).setSecondAddress("Work")
                .setDaysOfWeek("0111110").setTimeMorning(800).setTimeEvening(1700)
                .setTimeMorningStart(730).setTimeMorningEnd(830)
                .setTimeEveningStart(1630).setTimeEveningEnd(1730);
        Reply<BaseInputModel> commute = new Reply<>();
        if (type == 0) {
            ApiHelper.userDriverCommuteSetUpRequest(RuntimeEnvironment.getApplication(), info, commute);
        } else {
            ApiHelper.userPassengerCommuteSetUpRequest(RuntimeEnvironment.getApplication(), info, commute);
        }
        assertTrue(commute.await().message, commute.success);
        if (!InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().createPreferences(RuntimeEnvironment.getApplication());
        }
        SessionManager.createSession(info);
        return info;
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
