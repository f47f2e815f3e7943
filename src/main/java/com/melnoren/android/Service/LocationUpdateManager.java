/*
 * Wraps the system LocationManager in one shared instance that picks a provider, forwards position
 * fixes and reports whether GPS is on. start needs fine location permission. It registers a GPS
 * status listener and requests updates from GPS, else network, else passive, with this object as
 * the listener. Each fix is logged by updateWithNewLocation and then passed to the single
 * LocationUpdateListener, while provider and GPS status events go to the
 * ProviderStateUpdateListener. stop removes both registrations, and getLastSavedLocation works
 * only after start has stored the application context.
 */
package com.melnoren.android.Service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.melnoren.android.API.Utils.CPAUtils;

public class LocationUpdateManager implements LocationListener {
    static final String LOG_TAG = "LocationUpdateManager";

    /**
     * 60000 ms. BookingNowProcessor requests updates at half of it, 30000 ms.
     */
    public static final int UPDATE_INTERVAL_MS = 1 * 60 * 1000;         // Every minute
    /**
     * With a value of 1, every non-null fix is logged as written and the counter resets.
     */
    public static final int WRITE_INTERVAL_MIN = 1;
    private static final float UPDATE_DISTANCE = 0;

    /**
     * Counts calls to updateWithNewLocation since the last write, and start resets it.
     */
    long writeCounter = 0;
    /**
     * Time of the previous logged fix, which stays 0 until the first one.
     */
    long lastTime = 0;

    /**
     * Set in start to the best provider for the criteria, then replaced by the first enabled one
     * of GPS, network and passive.
     */
    String provider;
    Context appContext;

    /**
     * Static and set by start. It stays null before the first start, which isProviderEnabled and
     * stop check for.
     */
    static LocationManager locationManager;
    static LocationUpdateManager instance;
    static {
        // Creates the instance when the class loads, and getInstance also creates it if it is
        // still null.
        instance = getInstance();
    }

    // Interface for providers
    ProviderStateUpdateListener providerStateUpdateListener;
    /**
     * The single receiver of fixes, which start replaces with its own argument.
     */
    LocationUpdateListener locationListener;

    private LocationUpdateManager() {

    }

    public void setLocationListener(LocationUpdateListener locationListener) {
        this.locationListener = locationListener;
    }

    public static LocationUpdateManager getInstance() {
        if (instance == null) {
            instance = new LocationUpdateManager();
        }
        return instance;
    }

    public void setProviderStateUpdateListener(ProviderStateUpdateListener updateListener) {
        providerStateUpdateListener = updateListener;
    }

    //-------------------------------------------------------------------------------
    //  Location listener
    //-------------------------------------------------------------------------------

    @Override
    public void onLocationChanged(Location location) {
        // Logs the fix before forwarding it.
        updateWithNewLocation(location);

        if (locationListener != null) {
            locationListener.locationUpdated(location);
        }
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.i(LOG_TAG, "Provider enabled : " + s);
        // Reports the GPS state whichever provider changed. The state is false while start has not
        // set locationManager.
        if (providerStateUpdateListener != null) {
            providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (providerStateUpdateListener != null) {
            providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.i(LOG_TAG, "Provider disabled : " + s);
        if (providerStateUpdateListener != null) {
            providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    //-------------------------------------------------------------------------------
    //  Gps listener
    //-------------------------------------------------------------------------------

    GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only the started, satellite-status and stopped events report the GPS state, while a
            // first fix is only logged.
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(LOG_TAG, "Gps status first fix");
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(LOG_TAG, "Gps status started");
                    // falls through to notify the provider state

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (providerStateUpdateListener != null) {
                        providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
                    }
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(LOG_TAG, "Gps status stopped");
                    if (providerStateUpdateListener != null) {
                        providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
                    }
                    break;
            }
        }
    };


    //-------------------------------------------------------------------------------
    //  Start/Stop
    //-------------------------------------------------------------------------------

    public void start(Context context, long minTime, float minDistance, LocationUpdateListener locationUpdateListener) {
        // Without fine location nothing is set up, so the listeners, the context and the counter
        // keep their earlier values.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        appContext = context.getApplicationContext();
        locationListener = locationUpdateListener;
        writeCounter = 0;

        Log.i(LOG_TAG, "Started");

        // Get the location manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS status events from this registration drive the provider-state reports in
        // gpsListener.
        locationManager.addGpsStatusListener(gpsListener);

        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Prefer gps, then network, then passive provider
        if (locationManager != null) {

            // This best match is kept only when GPS, network and passive are all disabled, and in
            // that case no updates are requested.
            provider = locationManager.getBestProvider(criteria, true);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
            } else {
                // When GPS is off, the state listener hears false before the fallback provider is
                // tried.
                if (providerStateUpdateListener != null) {
                    providerStateUpdateListener.onProviderStateUpdate(LocationManager.GPS_PROVIDER, isProviderEnabled(LocationManager.GPS_PROVIDER));
                }

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
                } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    provider = LocationManager.PASSIVE_PROVIDER;
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, this);
                }
            }
        }
    }

    public void stop() {
        // && binds tighter than ||, so this returns when the manager was never set, or when
        // neither fine nor coarse location is granted. start sets appContext before
        // locationManager, so appContext is non-null past this check.
        if (locationManager == null ||
                ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.removeGpsStatusListener(gpsListener);
        locationManager.removeUpdates(this);
        Log.i(LOG_TAG, "Stopped");
    }

    public boolean isProviderEnabled(String provider) {
        // Returns false until start has obtained the manager.
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }

    public Location getLastSavedLocation() {
        Location location = null;

        // Only start sets appContext, and it also sets locationManager, so without a start this
        // returns null.
        if (appContext != null) {
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {

                // Each provider is queried a second time to fetch the fix it reported.
                if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } else if (locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }

        return location;
    }

    //-------------------------------------------------------------------------------
    //  Save updated location
    //-------------------------------------------------------------------------------

    private void updateWithNewLocation(Location location) {
        // Null fixes are counted too.
        writeCounter++;

        if (location != null) {
            long currentTime = System.currentTimeMillis();
            // The gap is shown as whole minutes and seconds, so 90000 ms shows as "01:30".
            // The first call measures from 0 and shows no real gap.
            Log.i(LOG_TAG, "Location updated : " + location.getLatitude() + "," +
                    location.getLongitude() + " (" +
                    CPAUtils.format("%02d:%02d", (currentTime - lastTime) / 60000, (currentTime - lastTime) / 1000 % 60) + "sec)"
            );

            lastTime = currentTime;

            if (writeCounter >= WRITE_INTERVAL_MIN) {
                Log.i(LOG_TAG, "Data written (" + System.currentTimeMillis() + ", " + location.getLatitude() +
                        " : " + location.getLongitude() + ")");
                writeCounter = 0;
            }
        }
    }

    /**
     * Receives every fix after it has been logged.
     */
    public interface LocationUpdateListener {
        void locationUpdated(Location location);
    }
}
