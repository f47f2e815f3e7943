/*
 * Lets the user pick an address by typing. An AutoCompleteTextView feeds Places predictions biased
 * to a box around the default point, and a tap resolves the chosen place ID to coordinates through
 * the Geo Data API. The GoogleApiClient is built in onCreate, connected in onStart and
 * disconnected in onStop, so both predictions and lookups need the screen to be started. A failed
 * lookup keeps the screen open with a toast; success finishes with the coordinates and place ID.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.melnoren.android.API.GooglePlaces.GooglePlaces;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.AutocompleteLocationListAdapter;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Address search for the location steps. Typing shows Places predictions; picking one looks up
 * its position and returns RESULT_OK with the "lat", "lng" and "place_id" extras.
 */
public class AddressSelectionActivity extends RegistrationActivity implements AdapterView.OnItemClickListener {

    /**
     * Predictions are biased to the default point and the default search radius around it.
     */
    private static final double METERS_IN_DEGREE = 111320;

    GoogleApiClient apiClient;
    AutocompleteLocationListAdapter adapter;
    AutoCompleteTextView addressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_selection_activity);
        setTitle(R.string.address_selection_title);
        setHomeButtonVisibility(true);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Dividing the radius in metres by metres per degree gives degrees; for example, 5000 m
        // gives about 0.045. The same delta is used for latitude and longitude, so the box is
        // square in degrees.
        double delta = Double.parseDouble(GooglePlaces.DEFAULT_RADIUS) / METERS_IN_DEGREE;
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(GooglePlaces.DEFAULT_LATITUDE - delta, GooglePlaces.DEFAULT_LONGITUDE - delta),
                new LatLng(GooglePlaces.DEFAULT_LATITUDE + delta, GooglePlaces.DEFAULT_LONGITUDE + delta));

        // The adapter gets the client before it is connected; the connection is only made in
        // onStart.
        adapter = new AutocompleteLocationListAdapter(this, apiClient, bounds, null);
        addressTextView = (AutoCompleteTextView) findViewById(R.id.addressTextView);
        addressTextView.setAdapter(adapter);
        addressTextView.setOnItemClickListener(this);
        CPAUtils.requestFocus(addressTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each connect here is paired with the disconnect in onStop.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last row is the powered-by-Google footer and has no prediction.
        AutocompletePrediction prediction = adapter.getItem(position);
        if (prediction == null) {
            return;
        }
        // Kept final so the callback below returns the same ID the user chose.
        final String placeId = prediction.getPlaceId();
        Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // An error status, or a success with zero places, both count as an unavailable
                // address.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    // The position is read before release, because release frees the buffer's
                    // place data.
                    LatLng position = places.get(0).getLatLng();
                    Intent data = new Intent();
                    data.putExtra(LocationSelectionActivity.LATITUDE_TAG, position.latitude);
                    data.putExtra(LocationSelectionActivity.LONGITUDE_TAG, position.longitude);
                    data.putExtra(LocationSelectionActivity.PLACE_ID_TAG, placeId);
                    setResult(RESULT_OK, data);
                    places.release();
                    finish();
                } else {
                    places.release();
                    Toast.makeText(AddressSelectionActivity.this, R.string.unavailable_address, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
