/*
 * Lazily builds one shared Geocoding API proxy through RestClient; get is package-private, so only
 * code in this package reaches it.
 */
package com.melnoren.android.API.GoogleGeocode;

import com.melnoren.android.API.RestClient;

/**
 * The Geocoding web service client, on the server of the "melnoren.server" setting (see RestClient).
 */
public class GoogleGeocodeClient {

    private static GoogleGeocodeApi api;

    static synchronized GoogleGeocodeApi get() {
        if (api == null) {
            api = RestClient.create("/maps/api/geocode", GoogleGeocodeApi.class);
        }
        return api;
    }
}
