/*
 * Sends one reverse geocoding request for a point with the given key and reports the parsed reply
 * through a TypedCallback.
 */
package com.melnoren.android.API.GoogleGeocode;

import android.util.Log;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoogleGeocodeHelper {

    private static String LOG_TAG = "GoogleGeocodeHelper";


    public static void doGeocode( LatLng origins, String key,
                                              final TypedCallback<InputModel> callback)
    {

        // The client is fetched again on every call.
        GoogleGeocodeApi client = GoogleGeocodeClient.get();
        // String.valueOf applies no rounding, so 52.52 and 13.405 give "52.52,13.405".
        String location = String.valueOf(origins.latitude)+","+String.valueOf(origins.longitude);

        client.doGeocodeRequest(location, key, new Callback<InputModel>() {
            @Override
            public void success(InputModel inputModel, Response response) {
                Log.d(LOG_TAG, "inputModel" + inputModel);
                // Success follows the response status. The callback must be non-null, since both
                // paths call it without a check.
                callback.onRequestComplete(inputModel.isSuccess(), inputModel,null);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(LOG_TAG,"error = " + error);
                callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));

            }
        });
    }

}
