/*
 * Static wrapper around one shared MixpanelAPI instance. initialize must run before any other
 * call, since every method except fillCurrentPeople silently does nothing while the instance is
 * null. After login, registrateUser(UserInfo) identifies the user by id and fills the People
 * profile. At signup, registrateUser(int) aliases the new id to the current anonymous distinct id.
 * The remaining methods forward events, timing, flushes and identity reset to the same instance.
 */
package com.melnoren.android.Analytics;

import android.content.Context;
import android.util.Log;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.GCM.Helper.GCMAuthentificationHelper;
import com.melnoren.android.Session.UserInfo;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public abstract class MixpanelHelper implements CPAAPIConstants {
    private static final String LOG_TAG = "Mixpanel";
    static MixpanelAPI mixpanelAPI;

    public static void initialize(Context context) {
        mixpanelAPI = MixpanelAPI.getInstance(context, AnalyticConstants.MIXPANEL_API_TOKEN);
    }

    public static void registrateUser(UserInfo sessionInfo) {

        // Both checks make the call a no-op before initialize or without a session.
        if (mixpanelAPI != null && sessionInfo != null) {
            identifyUserById(sessionInfo.getUserId());
            Log.i(LOG_TAG, "first name " + sessionInfo.getFirstName());
            Log.i(LOG_TAG, "last name "+ sessionInfo.getLastName());
            Log.i(LOG_TAG, "email "+ sessionInfo.getEmail());
            Log.i(LOG_TAG, "phone " + sessionInfo.getPhone());
            Log.d(LOG_TAG, "Registrating user with " + sessionInfo.getUserId());

            fillCurrentPeople(sessionInfo);
            mixpanelAPI.flush();
        }
    }

    /**
     * Requires initialize to have run and a non-null sessionInfo, because it reads mixpanelAPI and
     * calls sessionInfo without null checks. Name, email and phone are written only when all four
     * are non-null, so one missing value skips the whole set.
     */
    public static void fillCurrentPeople(UserInfo sessionInfo) {
        MixpanelAPI.People people = mixpanelAPI.getPeople();

        if (sessionInfo.getFirstName() != null && sessionInfo.getLastName() != null && sessionInfo.getEmail() != null && sessionInfo.getPhone() != null) {
            people.set("$first_name", sessionInfo.getFirstName());
            people.set("$last_name", sessionInfo.getLastName());
            people.set("$email", sessionInfo.getEmail());
            people.set("$phone", sessionInfo.getPhone());
        }

        // user type: 0 - driver, 1 - passenger
        switch (sessionInfo.getType()) {
            // Type values other than 0 and 1 leave the "Type" property unchanged.
            case 0:
                people.set("Type","Driver");
                break;
            case 1:
                people.set("Type","Passenger");
                break;
        }

        // The boolean maps true to "male" and false to "female". There is no unset case.
        if (sessionInfo.getGender()) {
            people.set("gender","male");
        } else {
            people.set("gender","female");
        }
    }

    public static void registrateUser(int userId) {
        if (mixpanelAPI != null) {
            CPALog.d(LOG_TAG, "Registrate new user : " + userId);

            // Links the numeric user id to the current distinct id, so events already tracked
            // under that id join the user's history. The flush sends the alias right away.
            mixpanelAPI.alias(Integer.toString(userId), mixpanelAPI.getDistinctId());
            mixpanelAPI.flush();

            CPALog.d(LOG_TAG, "User registrated : " + userId + ", distId:" + mixpanelAPI.getDistinctId() +
                    ", peopleId:" + mixpanelAPI.getPeople().getDistinctId());
        }
    }

    /**
     * Always returns true. It sets the same string id on both the event stream and the People
     * profile, then attaches the device push token to that profile.
     */
    public static boolean identifyUserById(int userId) {
        boolean identified = true;
        if (mixpanelAPI != null) {
            MixpanelAPI.People p = mixpanelAPI.getPeople();
            CPALog.d(LOG_TAG, "Distinct id : " + mixpanelAPI.getDistinctId() + ", user Id : " + userId);

            mixpanelAPI.identify(Integer.toString(userId));
            p.identify(Integer.toString(userId));
            mixpanelAPI.flush();
            p.setPushRegistrationId(GCMAuthentificationHelper.getDeviceToken());

            if (!mixpanelAPI.getDistinctId().equals(Integer.toString(userId))) {
            }

            CPALog.d(LOG_TAG, "Identifying user " + userId + ", distinct id : " + p.getDistinctId());
        }

        return identified;
    }

    public static void trackEvent(String eventName) {
        // Unlike the overload with properties, this also logs both distinct ids, which helps spot
        // a mismatch between events and profile.
        if (mixpanelAPI != null) {
            Log.d(LOG_TAG, "Tracking event : " + eventName + " from M:" + mixpanelAPI.getDistinctId() + ", U:" + mixpanelAPI.getPeople().getDistinctId());
            mixpanelAPI.track(eventName);
        }
    }

    public static void trackEvent(String eventName, JSONObject eventProperties) {
        if (mixpanelAPI != null) {
            Log.d(LOG_TAG, "Tracking event : " + eventName);
            mixpanelAPI.track(eventName, eventProperties);
        }
    }

    /**
     * The next trackEvent with the same name records the elapsed time since this call.
     */
    public static void timeEvent(String eventName) {
        if (mixpanelAPI != null) {
            Log.d(LOG_TAG, "Time event : " + eventName);
            mixpanelAPI.timeEvent(eventName);
        }
    }

    public static void flush() {
        if (mixpanelAPI != null) {
            mixpanelAPI.flush();
        }
    }

    /**
     * Clears the stored identity, so a later identifyUserById is needed before events belong to a
     * user again.
     */
    public static void reset() {
        if (mixpanelAPI != null) {
            mixpanelAPI.reset();
        }
    }
}
