/*
 * Stand-in for Mixpanel's com.mixpanel.android.mpmetrics.MixpanelAPI (an analytics server): no
 * network. It keeps the distinct ids and people properties the app sets and reads; events are
 * dropped.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();

    /**
     * A new random id in each process; the library keeps the distinct id in storage across
     * launches.
     */
    private String distinctId = UUID.randomUUID().toString();
    private final People people = new People();

    private MixpanelAPI() {
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        // Keyed by token alone, and the context is ignored; the library keeps one instance per
        // token and context.
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            instances.put(token, instance);
        }
        return instance;
    }

    public People getPeople() {
        return people;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /**
     * Does nothing and leaves the distinct id as it is; the library sends an alias request.
     */
    public void alias(String alias, String original) {
    }

    public void track(String eventName) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void timeEvent(String eventName) {
    }

    public void flush() {
    }

    public void reset() {
        distinctId = UUID.randomUUID().toString();
        people.distinctId = null;
        people.pushRegistrationId = null;
        people.properties.clear();
    }

    public class People {
        private String distinctId;
        private String pushRegistrationId;
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public void set(String property, Object value) {
            properties.put(property, value);
        }

        public void identify(String distinctId) {
            this.distinctId = distinctId;
        }

        public void setPushRegistrationId(String registrationId) {
            pushRegistrationId = registrationId;
        }

        public String getDistinctId() {
            return distinctId;
        }
    }
}
