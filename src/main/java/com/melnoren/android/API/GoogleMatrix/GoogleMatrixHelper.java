/*
 * Answers a travel-distance request for one origin and destination, reusing the last successful
 * response when the same pair is asked for again within 30 seconds. Otherwise it formats both
 * points as latitude,longitude text, calls the Retrofit endpoint, and on success stores the pair,
 * the model and the time in the static fields before calling back. Failures and null points go
 * straight to the callback with a message and leave the stored answer unchanged.
 */
package com.melnoren.android.API.GoogleMatrix;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the travel distance for one origin/destination pair. It keeps the last answer received
 * in static fields shared by every caller.
 */
public class GoogleMatrixHelper {
    static long lastRequestTime;
    static LatLng originsLast;
    static LatLng destinationLast;
    static InputModel inputLast;

    public static void calculateDistance(final LatLng origins, final LatLng destination, final TypedCallback<InputModel> callback) {
        // A cache hit needs both stored and requested points non-null, equal by LatLng.equals, and
        // under 30,000 ms since the last stored success; the same pair asked again 31 s later goes
        // to the network.
        if (originsLast != null && destinationLast != null && origins != null && destination != null && origins.equals(originsLast) && destination.equals(destinationLast) && System.currentTimeMillis() - lastRequestTime < 30L * 1000L) {
            callback.onRequestComplete(inputLast.isSuccess(),inputLast,null);
            return;
        }
        if (origins != null && destination != null) {
            GoogleMatrixClient.get().calculateMatrixDistance(
                    CPAUtils.format("%.6f,%.6f", origins.latitude, origins.longitude),
                    CPAUtils.format("%.6f,%.6f",destination.latitude, destination.longitude), new Callback<InputModel>() {
                        @Override
                        public void success(InputModel inputModel, Response response) {
                            originsLast = origins;
                            destinationLast = destination;
                            inputLast = inputModel;
                            lastRequestTime = System.currentTimeMillis();
                            callback.onRequestComplete(inputModel.isSuccess(), inputModel,null);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onRequestComplete(false,null, CPAUtils.getErrorMessage(error));
                        }
                    });
        } else {
            callback.onRequestComplete(false,null,"Null reference " + origins + " , " + destination);
        }
    }
}
