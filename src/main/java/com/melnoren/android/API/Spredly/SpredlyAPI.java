/*
 * Retrofit declaration of a GET to /payment_methods.js, where the holder's name, card number,
 * security code and expiry all travel as query parameters. The parsed SpredlyInputModel is
 * delivered to the Callback.
 */
package com.melnoren.android.API.Spredly;

import com.melnoren.android.API.Spredly.Models.SpredlyInputModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface SpredlyAPI {

    /**
     * A void return with a Callback as the last argument makes Retrofit run the call
     * asynchronously.
     */
    @GET("/payment_methods.js")
    @Headers("Content-Type: application/json")
    void spredlyRequest(@Query("environment_key") String environmentKey,
                        @Query("kind") String kind,
                        @Query("first_name") String firstName,
                        @Query("last_name") String lastName,
                        @Query("number") String cardNumber,
                        @Query("verification_value") String securityCode,
                        @Query("month") int expirationMonth,
                        @Query("year") int expirationYear,
                        Callback<SpredlyInputModel> callback);
}
