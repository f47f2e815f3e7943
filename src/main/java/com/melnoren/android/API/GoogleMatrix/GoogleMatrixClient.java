/*
 * Lazily builds one shared Distance Matrix API proxy through RestClient; synchronization ensures
 * concurrent first calls create only one instance.
 */
package com.melnoren.android.API.GoogleMatrix;

import com.melnoren.android.API.RestClient;

/**
 * The Distance Matrix web service client, on the server of the "melnoren.server" setting (see RestClient).
 */
public class GoogleMatrixClient {

    private static GoogleMatrixApi api;

    public static synchronized GoogleMatrixApi get() {
        if (api == null) {
            api = RestClient.create("/maps/api/distancematrix", GoogleMatrixApi.class);
        }
        return api;
    }
}
