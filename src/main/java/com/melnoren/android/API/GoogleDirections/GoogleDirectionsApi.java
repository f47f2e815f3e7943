/*
 * Retrofit description of the Directions JSON request by origin, destination and waypoints,
 * answered asynchronously as an InputModel.
 */
package com.melnoren.android.API.GoogleDirections;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GoogleDirectionsApi {

    /**
     * The path is relative to the client's base URL.
     */
    @GET("/json")
    @Headers( "Content-Type: application/json")
    void getRoute(@Query("origin") String origin,
                        @Query("destination") String destination,
                        @Query("waypoints") String waypoints,
                        Callback<InputModel> callback);
}
