/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (login and the Graph API need
 * Facebook's app and servers). Together with LoginManager and GraphRequest it is a sign-in
 * service: a run sets, with setSignInProfile, the profile of the person who signs in on this
 * device (a Graph API "me" object such as {"id":"1001","first_name":"Omar","last_name":"Haddad",
 * "email":"omar@example.com","gender":"male","picture":{"data":{"url":"http://..."}}}); login
 * answers with that profile, and is cancelled while none is set.
 */
package com.facebook;

import org.json.JSONObject;

public final class FacebookSdk {
    private static boolean debugEnabled;
    private static JSONObject signInProfile;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /** Sets (or with null clears) the profile that a login on this device signs in with. */
    public static synchronized void setSignInProfile(JSONObject profile) {
        signInProfile = profile;
    }

    public static synchronized JSONObject getSignInProfile() {
        return signInProfile;
    }
}
