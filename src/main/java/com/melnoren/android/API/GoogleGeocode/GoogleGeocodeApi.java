/*
 * Package-private Retrofit description of a reverse geocoding request by "lat,lng" text and an API
 * key.
 */
package com.melnoren.android.API.GoogleGeocode;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

interface GoogleGeocodeApi {
    @GET("/json")
    @Headers( "Content-Type: application/json")
    void doGeocodeRequest(@Query("latlng") String latlng,
                          @Query("key") String key,
                          Callback<InputModel> callback);

}
