/*
 * Fetches, caches and draws driving routes that pass through a passenger's home and work.
 * getPolylineAsync picks the direction from the ride type, asks GoogleDirectionsHelper for the
 * route, and stores the encoded polyline under a driver, passenger and ride type key before
 * forwarding it. getPolyline reads that key back, and addPolylineTo draws an encoded polyline with
 * a border.
 */
package com.melnoren.android.API.GoogleDirections;

import android.content.Context;
import android.content.res.Resources;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

public abstract class GoogleDirectionUtills {

    /**
     * Draws two polylines from one options object: first the colored line at z-index 1, then the
     * same points recolored and widened at z-index 0 so they show as a border underneath.
     */
    public static void addPolylineTo(Context context, String polyline, GoogleMap map)
    {
        Resources r = context.getResources();
        PolylineOptions line = new PolylineOptions();
        line.addAll(PolyUtil.decode(polyline));
        line.color(r.getColor(R.color.google_route_line_color))
                .width(r.getDimension(R.dimen.google_route_line_width))
                .zIndex(1)
                .geodesic(true);
        map.addPolyline(line);

        // Wider line drawn underneath acts as the route border
        float size =line.getWidth() +r.getDimension(R.dimen.google_route_line_border_size);
        line.color(r.getColor(R.color.google_route_line_border_color))
                .width(size)
                .zIndex(0)
                .geodesic(true);
        map.addPolyline(line);



    }

    /**
     * The key uses the same "%d %d %s" pattern as savePolyline, so the two must change together.
     */
    public static String getPolyline(int driverId, int paxId, String rideType)
    {
        return InternalStorageHelper.getInstance().getFromMap(
          CPAUtils.format("%d %d %s",driverId, paxId, rideType)
        );

    }

    public static void getPolylineAsync(
           final Context context, final int driverId, final int paxId, final String rideType,
            LatLng driverHome, LatLng driverWork,
            LatLng paxHome, LatLng paxWork,
            final TypedCallback<String> callback)
    {
        // Caches only on success, then forwards the success flag, the polyline or null, and the
        // error; with a null callback only the caching happens.
        TypedCallback<InputModel> defaultCallback
                = new TypedCallback<InputModel>() {
            @Override
            public void onRequestComplete(boolean success, InputModel result, String error) {
                if (success)
                    savePolyline(driverId, paxId, rideType, result.getPolyline());
                if (callback != null) {
                    callback.onRequestComplete(
                            success,
                            success ? result.getPolyline() : null,
                            error);
                }
            }
        };

        // Morning goes from driver home to driver work via passenger home then passenger work;
        // evening reverses both legs.
        switch (rideType)
        {
            case "morning":
                GoogleDirectionsHelper.getRoute(
                        driverHome, driverWork,
                        new LatLng[]{paxHome, paxWork},
                        defaultCallback);

                break;
            case "evening":
                GoogleDirectionsHelper.getRoute(
                        driverWork, driverHome,
                        new LatLng[]{paxWork, paxHome},
                        defaultCallback);

                break;
            // Any other ride type fails at once, and no request is sent.
            default:
                if (callback != null)
                    callback.onRequestComplete(false, null, "Unknown error");
                break;
        }
    }

    public static void savePolyline(int driverId, int paxId, String rideType, String polyline)
    {
        InternalStorageHelper.getInstance().putToMap(
                CPAUtils.format("%d %d %s", driverId, paxId, rideType),
                polyline
        );

    }
}
