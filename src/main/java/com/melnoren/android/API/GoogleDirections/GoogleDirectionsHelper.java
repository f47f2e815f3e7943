/*
 * Turns coordinates into the text parameters of a Directions request and sends it through one
 * shared Retrofit client. It reports to a TypedCallback: success only when the response status is
 * OK, otherwise the status text or the network error message.
 */
package com.melnoren.android.API.GoogleDirections;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.google.android.gms.maps.model.LatLng;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class GoogleDirectionsHelper {

    final static String LOG_TAG = "GoogleDirectionsHelper";

    /**
     * Created once when the class loads and reused by every request.
     */
    static GoogleDirectionsApi client = GoogleDirectionsClient.get();

    public static void getRoute(LatLng origin, LatLng destination, LatLng[] waypoints,
                                final TypedCallback<InputModel> callback)
    {
        // Coordinates are written with the %.6f pattern, six decimal places each.
        final String originString = CPAUtils.format("%.6f,%.6f",origin.latitude, origin.longitude);
        final String destinationString = CPAUtils.format("%.6f,%.6f",destination.latitude, destination.longitude);

        // Waypoints are joined with "|" as the Directions API expects
        String waypointString = "";
        // Two waypoints give "a,b|c,d"; an empty array leaves the string empty.
        for (LatLng l: waypoints) {
            if (!waypointString.isEmpty())
            waypointString +="|";
            waypointString += CPAUtils.format("%.6f,%.6f", l.latitude, l.longitude);
        }

        client.getRoute(originString, destinationString, waypointString, new Callback<InputModel>() {
            @Override
            public void success(InputModel inputModel, Response response) {
                CPALog.d(LOG_TAG, "Directions request " + inputModel.status + ":" + originString + ":" + destinationString );
                // A null callback is allowed; the reply is then only logged.
                if (callback != null)
                    if (inputModel.isSuccess())
                        callback.onRequestComplete(true, inputModel, null);
                    else
                        callback.onRequestComplete(false, null, inputModel.status);
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null)
                    callback.onRequestComplete(false, null, CPAUtils.getErrorMessage(error));
            }
        });


    }

}
