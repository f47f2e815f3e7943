/*
 * Lazily builds one shared Directions API proxy through RestClient; the synchronized getter
 * ensures concurrent first calls create it only once, and later calls reuse it.
 */
package com.melnoren.android.API.GoogleDirections;

import com.melnoren.android.API.RestClient;

/**
 * The Directions web service client, on the server of the "melnoren.server" setting (see RestClient).
 */
public class GoogleDirectionsClient {

    private static GoogleDirectionsApi api;

    public static synchronized GoogleDirectionsApi get() {
        if (api == null) {
            api = RestClient.create("/maps/api/directions", GoogleDirectionsApi.class);
        }
        return api;
    }
}
