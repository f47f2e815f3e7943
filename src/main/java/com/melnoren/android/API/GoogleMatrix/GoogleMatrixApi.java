/*
 * Declares the Retrofit endpoint for the distance lookup; callers pass coordinate text and receive
 * a parsed InputModel through the callback.
 */
package com.melnoren.android.API.GoogleMatrix;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GoogleMatrixApi {
    @Headers("Content-Type: application/json")
    @GET("/json")
    void calculateMatrixDistance(@Query("origins") String origins, @Query("destinations") String destinations, Callback<InputModel> callback);
}
