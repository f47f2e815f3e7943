/*
 * Wraps two lookups behind static state: debounced place autocomplete through the Places
 * GeoDataApi and reverse geocoding through an Android Geocoder. initialize(GoogleApiClient,
 * LatLngBounds) must run before the first autocomplete fires and initialize(Context) before the
 * first address lookup, since the runnables read those fields when they execute. Each new input
 * resets a 1000 ms timer and only the last one queries; results reach whichever callback is set at
 * that moment.
 */
package com.melnoren.android.API.GooglePlaces;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.text.Editable;

import com.melnoren.android.API.Callback.TypedCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public abstract class GooglePlacesApiHelper implements GooglePlaces {
    /**
     * When null, autocomplete results are released on arrival instead of delivered.
     */
    static TypedCallback<AutocompletePredictionBuffer> requestCallback = null;
    static Editable input;
    static LatLngBounds bounds;
    static GoogleApiClient apiClient;
    static Geocoder geoCoder;


    public static void setRequestCallback(TypedCallback<AutocompletePredictionBuffer> requestCallback) {
        GooglePlacesApiHelper.requestCallback = requestCallback;
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that loads this
     * class.
     */
    static Handler processHandler = new Handler();
    static Runnable googlePlaceRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the Editable when the runnable executes, so the query uses its text at the end
            // of the delay, not at the time getPlacesByString was called.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(apiClient, input.toString(), bounds, null);
            results.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                @Override
                public void onResult(AutocompletePredictionBuffer autocompletePredictions) {
                    if (requestCallback != null) {
                        // The buffer is handed over unreleased, so releasing it is left to the
                        // receiving callback.
                        requestCallback.onRequestComplete(autocompletePredictions.getStatus().isSuccess(), autocompletePredictions, autocompletePredictions.getStatus().getStatusMessage());
                    } else {
                        autocompletePredictions.release();
                    }
                }
            });
        }
    };

    public static void getPlacesByString(Editable input) {
        GooglePlacesApiHelper.input = input;
        // Removing the pending run before reposting is what debounces: inputs at 0, 400 and 800 ms
        // yield one query at 1800 ms.
        processHandler.removeCallbacks(googlePlaceRunnable);
        processHandler.postDelayed(googlePlaceRunnable, REQUEST_TIMEOUT_MILLS);
    }

    public static void initialize(Context context) {
        geoCoder = new Geocoder(context, Locale.getDefault());
    }

    public static void initialize(GoogleApiClient apiClient, LatLngBounds bounds) {
        GooglePlacesApiHelper.apiClient = apiClient;
        GooglePlacesApiHelper.bounds = bounds;
    }

    public static void getCloserAddressTo(final LatLng location, final TypedCallback<Address> resultCallback) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!Geocoder.isPresent()) {
                    resultCallback.onRequestComplete(false,null,null);
                }
                else {
                    try {
                        // An empty address list makes get(0) throw, which the catch below reports
                        // as failure with a null message, the same as a missing geocoder or an IO
                        // error.
                        resultCallback.onRequestComplete(true,geoCoder.getFromLocation(location.latitude, location.longitude, 1).get(0),null);
                    }
                    catch (Exception e) {
                        resultCallback.onRequestComplete(false,null,null);
                    }
                }
            }
        });
    }
}
