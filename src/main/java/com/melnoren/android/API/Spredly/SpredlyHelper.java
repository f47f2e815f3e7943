/*
 * Runs card verification: it gets a client from SpredlyClient, sends the card data with the fixed
 * environment key and kind, and turns the Retrofit callback into a TypedCallback result. An
 * accepted card reports true with the number as typed, while a rejection or a transport failure
 * reports false with a message.
 */
package com.melnoren.android.API.Spredly;

import android.util.Log;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Spredly.Models.SpredlyInputModel;
import com.melnoren.android.API.Utils.CPAUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SpredlyHelper {
    final static String LOG_TAG = "Spredly";


    public static void verifyCreditCardRequest(String firstName, String lastName, final String number,
                                               String securityCode, int expirationMonth, int expirationYear,
                                               final TypedCallback<SpredlyInputModel> callback) {

        SpredlyAPI spredlyClient = SpredlyClient.get();
        // Spaces are stripped before sending, so "4111 1111 1111 1111" goes out as
        // "4111111111111111". The success callback still receives the number as the caller typed
        // it.
        spredlyClient.spredlyRequest(Spredly.ENVIRONMENT_KEY,
                Spredly.KIND_CREDIT_CARD, firstName, lastName, number.replaceAll(" ", ""), securityCode,
                expirationMonth, expirationYear, new Callback<SpredlyInputModel>() {

                    @Override
                    public void success(SpredlyInputModel spredlyInputModel, Response response) {

                        // A response that reaches success() can still carry a rejection, so the
                        // model's own success flag decides which branch runs.
                        if (spredlyInputModel.isSuccess()) {
                            Log.i(LOG_TAG, "Credit card verifyed");
                            callback.onRequestComplete(true, spredlyInputModel, number);
                        } else { // Request Error
                            Log.i(LOG_TAG, "Credit card verifying error. " + spredlyInputModel.getMessage());
                            callback.onRequestComplete(false, spredlyInputModel, spredlyInputModel.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(LOG_TAG, "Credit card verifying error. " + error.getKind());
                        // No model exists when the request fails, so null is passed along with a
                        // message that CPAUtils builds from the error.
                        callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
                    }
                });
    }
}
