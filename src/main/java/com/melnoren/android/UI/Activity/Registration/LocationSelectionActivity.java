/*
 * Lets the user choose a map location while registering and shows the street address of the point
 * under the camera. onCreate checks location permission and, once either fine or coarse access is
 * granted, initialize loads the map fragment asynchronously into onMapReady. Every camera move
 * goes through updateCurrentPosition and findCloserAddress to a geocode request, whose callback
 * writes currentAddress and the address label. A search view opens AddressSelectionActivity, and
 * its result recentres the map. Pinch zoom is split between onMapTouch, which tracks pointers and
 * toggles isZooming, and ScaleListener, which shares previousSpan and currentZoom with it.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.GoogleGeocode.GoogleGeocodeHelper;
import com.melnoren.android.API.GoogleGeocode.InputModel;
import com.melnoren.android.API.GooglePlaces.GooglePlacesApiHelper;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.Widget.Map.CPAMapFragment;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class LocationSelectionActivity extends RegistrationActivity
        implements GoogleMap.OnCameraChangeListener, CPAMapFragment.TouchableWrapper.OnMapTouchListener, OnMapReadyCallback {
    public static final String LONGITUDE_TAG = "lng";
    public static final String LATITUDE_TAG = "lat";
    public static final String PLACE_ID_TAG = "place_id";
    protected static final String LOG_TAG = "Selection activity";


    /**
     * Used both as the permission request code and as the address-search activity request code;
     * the two answers arrive in different callbacks, so they do not clash.
     */
    private static final int SELECT_ADDRESS_CODE = 10;
    /**
     * Milliseconds for each zoom step that ScaleListener animates; it is kept short so the many
     * small steps follow the fingers closely.
     */
    private static final int DURATION_TIME_MILLS = 5;
    /**
     * Pixels of finger-span change per zoom level. For example, spreading the fingers by 150 px
     * adds 0.5 to the zoom.
     */
    private static final float MAP_ZOOMING_SPEED_MODIFYER = 300;
    protected View searchTextView;
    protected Button setButton;
    /**
     * Baseline finger span for the current pinch; 0 means that no baseline has been captured yet,
     * and it is reset to 0 when a pointer lifts.
     */
    private float previousSpan;
    ScaleGestureDetector scaleGestureDetector;
    protected GoogleMap map;
    UiSettings mapUiSettings;
    protected CPAMapFragment mapFragment;
    protected TextView addressTextView;

    String currentAddress;

    /**
     * Stays null until moveToUserLocation gets a nearby address, and the my-location button does
     * nothing before then.
     */
    LocationProperties myAddress = null;
    /**
     * Base zoom level for a pinch; onCameraChange leaves it unchanged while isZooming is true.
     */
    float currentZoom = 0;
    boolean isZooming = false;
    /**
     * Starts non-null at (0,0) so the equals check in onCameraChange works on the very first
     * callback.
     */
    LatLng currentPosition = new LatLng(0, 0);
    Handler locationUpdatehandler = new Handler();
    protected boolean isOnContinueRegistration;

    /**
     * Reads currentPosition when it runs, not when it is posted, so it always geocodes the latest
     * position.
     */
    Runnable locationUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentPosition != null) {
                GoogleGeocodeHelper.doGeocode(currentPosition, "YOUR_GOOGLE_API_KEY", resultCallback);
            }
        }
    };
    /**
     * A failed request clears the address. A request that completes but whose model reports no
     * success leaves the previous address in place, and that address is shown again.
     */
    TypedCallback<InputModel> resultCallback = new TypedCallback<InputModel>() {
        @Override
        public void onRequestComplete(boolean success, InputModel inputModel, String message) {
            if (success) {
                if (inputModel.isSuccess()) {
                    currentAddress = inputModel.getAddress();
                }
            } else {
                currentAddress = null;
            }
            if (currentAddress == null) {
                addressTextView.setText(null);
            } else {
                addressTextView.setText(currentAddress);

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_selection_activity);
        // Setup runs only if at least one location permission is held; otherwise it waits for
        // onRequestPermissionsResult to call initialize.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, SELECT_ADDRESS_CODE);
        } else {
            initialize();
        }
        currentZoom = getResources().getInteger(R.integer.cpa_map_default_camera_zoom);
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        setHomeButtonVisibility(true);
        initializeWidgets();
        // True only when the activity was started with the action "continue_registration".
        isOnContinueRegistration = "continue_registration".equals(getIntent().getAction());
        // The arrow does what Back does, which resumed registration ignores.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful address search that returns extras is handled, and only once the map
        // exists. Bundle.getDouble yields 0.0 for a missing key, so absent coordinates move the
        // map to (0,0).
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        Log.d(LOG_TAG, "Selected address data " + bundle);
        if (requestCode == SELECT_ADDRESS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (bundle != null) {
                    if (map != null) {
                        double lat = bundle.getDouble(LATITUDE_TAG);
                        double lng = bundle.getDouble(LONGITUDE_TAG);
                        // The geocode starts right away with the chosen point instead of waiting
                        // for the camera to arrive.
                        updateCurrentPosition(new LatLng(lat, lng));
                        map.animateCamera(CameraUpdateFactory.newLatLng(currentPosition));
                    }
                }
            }
        }
    }

    /**
     * Hook with no body that runs after the screen is blurred; subclasses override it to show
     * their dialog.
     */
    protected void showDialog() {
    }


    protected void initialize() {
        mapFragment = (CPAMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.setOnMapTouchListener(this);
        mapFragment.getMapAsync(this);


    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // If neither permission is held, a new request is made, and a grant runs initialize again;
        // otherwise the blue my-location layer is turned on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, SELECT_ADDRESS_CODE);
        } else {
            map.setMyLocationEnabled(true);
        }
        map.setBuildingsEnabled(true);
        map.setOnCameraChangeListener(this);
        mapUiSettings = map.getUiSettings();
        // The built-in button is hidden because the layout has its own myLocationButton.
        mapUiSettings.setMyLocationButtonEnabled(false);
        // After a one-second delay, the activity is blurred and showDialog is called once the blur
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BlurBehind.getInstance().execute(LocationSelectionActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        showDialog();
                    }
                });
            }
        }, 1000);

    }

    /**
     * Waits for location fixes and, on each fix, recentres the geocode and asks for the nearest
     * place. The first successful lookup moves the camera to the default zoom and removes the
     * listener, so this happens only once. A failed lookup keeps the listener, so the next fix
     * tries again.
     */
    protected void moveToUserLocation(@NonNull final GoogleMap map) {

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(final Location location) {
                updateCurrentPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                GooglePlacesApiHelper.getCloserAddressTo(new LatLng(location.getLatitude(), location.getLongitude()), new TypedCallback<Address>() {
                    @Override
                    public void onRequestComplete(boolean success, Address address, String errorMsg) {
                        if (success) {
                            if (address != null) {
                                // When the address has no locality, its second address line is
                                // used instead.
                                String locality = address.getLocality() != null ? address.getLocality() : address.getAddressLine(1);
                                myAddress = new LocationProperties(address.getCountryCode(), address.getAddressLine(0), locality, location.getLatitude(), location.getLongitude());
                                findViewById(R.id.myLocationButton).setVisibility(View.VISIBLE);
                            }

                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), getResources().getInteger(R.integer.cpa_map_default_camera_zoom)));
                            map.setOnMyLocationChangeListener(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SELECT_ADDRESS_CODE) {
            // If both permissions are refused, nothing further happens and the map is never set
            // up.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                initialize();

            }
        }
    }


    void initializeWidgets() {
        setButton = (Button) findViewById(R.id.setButton);
        setButton.setOnClickListener(this);
        searchTextView = findViewById(R.id.searchTextView);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked coordinates come back through onActivityResult under the same request
                // code.
                startActivityForResult(new Intent(LocationSelectionActivity.this, AddressSelectionActivity.class), SELECT_ADDRESS_CODE);
            }
        });
        addressTextView = (TextView) findViewById(R.id.adressTextView);
        findViewById(R.id.myLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAddress != null) {
                    // Animates without changing the zoom. The move itself updates the address
                    // through onCameraChange.
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myAddress.getLat(), myAddress.getLng())));
                }
            }
        });
    }


    // Two-finger zoom is handled manually while the map's own scroll and zoom gestures are disabled
    @Override
    public void onMapTouch(MotionEvent event) {
        // A second finger going down starts a manual pinch. Lifting a finger ends it, re-reads the
        // real zoom and turns the map gestures back on. Moves matter only while a pinch is
        // running.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                mapUiSettings.setScrollGesturesEnabled(false);
                mapUiSettings.setZoomGesturesEnabled(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isZooming = false;
                previousSpan = 0;
                // Re-reading the zoom from the camera means the next pinch starts from the level
                // this one actually reached.
                currentZoom = map.getCameraPosition().zoom;
                mapUiSettings.setScrollGesturesEnabled(true);
                mapUiSettings.setZoomGesturesEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZooming) {

                    scaleGestureDetector.onTouchEvent(event);

                }
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (!isZooming) {
            // While pinching, the base stays fixed so that each span offset is added to the same
            // starting level rather than building on earlier steps.
            currentZoom = cameraPosition.zoom;
        }
        // Changes that only alter zoom keep the same target and trigger no new geocode.
        if (!currentPosition.equals(cameraPosition.target)) {
            updateCurrentPosition(cameraPosition.target);
        }
    }

    protected void updateCurrentPosition(LatLng latLng) {
        currentPosition = latLng;
        Log.d(LOG_TAG, "Current focus location " + CPAUtils.format("%.6f,%.6f", latLng.latitude, latLng.longitude));
        findCloserAddress();
    }

    private void findCloserAddress() {
        // Removing the pending runnable before posting it again means that several position
        // updates within one pass of the main loop lead to only one geocode request.
        locationUpdatehandler.removeCallbacks(locationUpdateRunnable);
        locationUpdatehandler.post(locationUpdateRunnable);
    }

    /**
     * The first scale event of a pinch records the span; later events zoom to currentZoom plus the
     * span gained since then. For example, with a baseline of 200 px, a current span of 500 px and
     * currentZoom at 15, (500 − 200) / 300 = 1, so the map zooms to 16.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (previousSpan > 0) {
                float span = (detector.getCurrentSpan() - previousSpan) / MAP_ZOOMING_SPEED_MODIFYER;
                Log.d(LOG_TAG, "Span " + span + ", current zoom level : " + currentZoom);
                map.animateCamera(CameraUpdateFactory.zoomTo(currentZoom + span), DURATION_TIME_MILLS, null);
            } else {
                previousSpan = detector.getCurrentSpan();
            }
            return false;
        }
    }

    /**
     * Holds the user's own location as found by moveToUserLocation, with coordinates taken from
     * the location fix rather than from the address.
     */
    class LocationProperties {
        String countryCode, address, locality;
        double lat, lng;

        public LocationProperties(String countryCode, String address, String locality, double lat, double lng) {
            this.countryCode = countryCode;
            this.address = address;
            this.locality = locality;
            this.lat = lat;
            this.lng = lng;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getAddress() {
            return address;
        }

        public String getLocality() {
            return locality;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * Returns the most recent geocoded address for the camera target, or null if there is none yet
     * or the last request failed.
     */
    protected String getCurrentAddress() {
        return currentAddress;
    }


}
