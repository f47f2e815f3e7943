/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Places (Google's
 * Places service can't be had): autocomplete answers from the shared place list
 * (stubs/backend/places.json, see PlaceList). A place matches when its name or address contains
 * the typed text, ignoring case; places inside the given bounds come first. Calls through a
 * client that is not connected fail with a status.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    private static final int NOT_CONNECTED = 8;
    private static final Status SUCCESS = new Status(Status.SUCCESS, "OK");
    private static final Status NOT_CONNECTED_STATUS = new Status(NOT_CONNECTED, "GoogleApiClient is not connected");

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(
                        NOT_CONNECTED_STATUS, Collections.<AutocompletePrediction>emptyList()));
            }
            // The filter argument is never read here; the library's service would drop predictions
            // of other place types.
            String text = query.trim().toLowerCase(Locale.US);
            List<AutocompletePrediction> inside = new ArrayList<AutocompletePrediction>();
            List<AutocompletePrediction> outside = new ArrayList<AutocompletePrediction>();
            if (!text.isEmpty()) {
                for (Place place : PlaceList.get()) {
                    if (place.getName().toString().toLowerCase(Locale.US).contains(text)
                            || place.getAddress().toString().toLowerCase(Locale.US).contains(text)) {
                        boolean near = bounds == null || bounds.contains(place.getLatLng());
                        (near ? inside : outside).add(new AutocompletePrediction(place, text));
                    }
                }
            }
            inside.addAll(outside);
            return new PendingResult<AutocompletePredictionBuffer>(new AutocompletePredictionBuffer(SUCCESS, inside));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<PlaceBuffer>(new PlaceBuffer(NOT_CONNECTED_STATUS,
                        Collections.<Place>emptyList()));
            }
            List<String> ids = Arrays.asList(placeIds);
            List<Place> found = new ArrayList<Place>();
            for (Place place : PlaceList.get()) {
                if (ids.contains(place.getId())) {
                    found.add(place);
                }
            }
            return new PendingResult<PlaceBuffer>(new PlaceBuffer(SUCCESS, found));
        }
    };

    private Places() {
    }
}
