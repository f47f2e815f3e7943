/*
 * Shows the driver's screen for a ride in progress. onCreate fills in the passenger's name, call
 * label and avatar from bookingInfo. Once the view exists, fill() sets the home/work labels by
 * booking type, places four markers, fits the camera and draws the route. The markers are the
 * driver's own start and end plus the passenger's two points. onClick handles calling, which needs
 * CALL_PHONE and retries in onRequestPermissionsResult, selecting the passenger's markers, and
 * opening payment. showRoute reads a cached polyline first and requests one from the directions
 * service only when nothing is cached.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionUtills;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionsHelper;
import com.melnoren.android.API.GoogleDirections.InputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.UI.Widget.Map.DriverInfoWindowAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class DriverNowTicketActivity extends BookingNowActivity {

    TextView nameTextView;
    TextView callTextView;
    TextView dropOffTextView;
    ImageView avatarImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bookingInfo is read a few lines below, so it must be set by the time super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_driver_ticket_activity);
        initialize();
        nameTextView.setText(bookingInfo.getName());

        callTextView.setText(String.format(getString(R.string.call_text_format), bookingInfo.getName()));
        // The profile placeholder is passed in for the avatar view.
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), R.drawable.icon_profile_placeholder, avatarImageView);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // fill() reads map, so it runs here rather than in onCreate; if map is null it still sets
        // the drop-off label but skips everything map-related.
        fill();
    }

    void initialize() {
        // The activity is the listener, and onClick below routes each tap by view id.
        findViewById(R.id.callButton).setOnClickListener(this);
        findViewById(R.id.dropOffButton).setOnClickListener(this);

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setOnClickListener(this);
        toTextView = (TextView) findViewById(R.id.toTextView);
        toTextView.setOnClickListener(this);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        callTextView = (TextView) findViewById(R.id.callTextView);
        dropOffTextView = (TextView) findViewById(R.id.dropOffTextView);
    }

    void fill() {

        // Corporate community members get a different drop-off button text.
        if (userInfo.isInCorpCommunity()) {
            dropOffTextView.setText(R.string.cpa_drop_off_button_text_driver_corp);
        } else {
            dropOffTextView.setText(R.string.cpa_drop_off_button_text_driver);
        }

        if (map != null) {
            map.setInfoWindowAdapter(new DriverInfoWindowAdapter(this));

            // Tapping any marker's info window opens external navigation to that marker; %.5f
            // keeps five decimals, so a latitude of 52.123456 is sent as 52.12346.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    MixpanelHelper.trackEvent("driver_open_gps");
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(CPAUtils.format("http://maps.google.com/maps?daddr=%.5f,%.5f", marker.getPosition().latitude, marker.getPosition().longitude))));
                }
            });

            // The booking's GPS strings become the passenger's pickup (From) and drop-off (To).
            LatLng locationFrom = CPAUtils.getLocation(bookingInfo.getGPSFrom());
            LatLng locationTo = CPAUtils.getLocation(bookingInfo.getGPSTo());
            // These defaults stand for a type other than morning or evening; in that case the
            // from/to labels are not set.
            LatLng locationUserFrom = userInfo.getFirstLocation();
            LatLng locationUserTo = userInfo.getSecondLocation();
            // Morning runs from the user's first location to the second, and the labels read home
            // to work; evening swaps both.
            switch (bookingInfo.getType()){
                case "morning":{
                    fromTextView.setText(R.string.cpa_view_home_label_text);
                    toTextView.setText(R.string.cpa_view_work_label_text);
                    locationUserFrom = userInfo.getFirstLocation();
                    locationUserTo = userInfo.getSecondLocation();
                    break;
                }
                case "evening":{
                    fromTextView.setText(R.string.cpa_view_work_label_text);
                    toTextView.setText(R.string.cpa_view_home_label_text);
                    locationUserFrom = userInfo.getSecondLocation();
                    locationUserTo = userInfo.getFirstLocation();

                    break;
                }
            }
            // Violet markers are the driver's own start (car) and end (flag); the two grey ones
            // are the passenger's points.
            markerUserFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car, R.dimen.cpa_map_pin_size)))).position(locationUserFrom));
            markerUserTo = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag, R.dimen.cpa_map_pin_size)))).position(locationUserTo));

            markerBuddyFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationFrom));
            markerBuddyTo = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationTo));

            // Only the driver's two points set the bounds, so the passenger's markers may fall
            // outside the first view.
            LatLngBounds.Builder builder =  new LatLngBounds.Builder()
                    .include(markerUserFrom.getPosition())
                    .include(markerUserTo.getPosition());
            // Bounds are fitted into a 300 by 300 pixel area with 2 pixels of padding.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300, 300, 2));
            // Must come after the four markers are added, since showRoute reads all their
            // positions.
            showRoute();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            // Both ids share one handler.
            case R.id.cpa_call:
            case R.id.callButton: {
                MixpanelHelper.trackEvent("call");
                // With permission, ACTION_CALL dials at once; without it, the permission is
                // requested and the call is placed from onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
                    return;
                }
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, CPAUtils.PERMISSION_REQUEST_CODE_DEFAULT);
                break;
            }
            // The labels select the passenger's markers, not the driver's own.
            case R.id.fromTextView:{
                selectMarker(markerBuddyFrom);
                break;
            }
            case R.id.toTextView:{
                selectMarker(markerBuddyTo);
                break;
            }
            case R.id.dropOffButton:{
                nowProcessor.openPaymentProcessing(this);
                break;
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our call permission request
        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_DEFAULT) {
            // Checks the permission again instead of reading grantResults, so a denial simply
            // places no call.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
            }
        }
    }

    private void showRoute() {
        // Cache key is the current user's id, then the booking's user id, then the type.
        polylineRoute = GoogleDirectionUtills.getPolyline(userInfo.getUserId(),bookingInfo.getUserId(),bookingInfo.getType());
        if (polylineRoute == null){
            // Requests a route from the driver's start to end with the passenger's pickup and
            // drop-off as waypoints; on success it caches, then draws.
            GoogleDirectionsHelper.getRoute(markerUserFrom.getPosition(), markerUserTo.getPosition(),new LatLng[]{markerBuddyFrom.getPosition(),markerBuddyTo.getPosition()}, new TypedCallback<InputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, InputModel result, String message) {
                    if (isSuccess){
                        polylineRoute = result.getPolyline();
                        // Saved so the next opening draws from the cache without a new request.
                        GoogleDirectionUtills.savePolyline(userInfo.getUserId(),bookingInfo.getUserId(),bookingInfo.getType(),polylineRoute);
                        GoogleDirectionUtills.addPolylineTo(DriverNowTicketActivity.this, polylineRoute, map);
                    }else{
                        // A failed request only shows the service message; no route is drawn.
                        Toast.makeText(DriverNowTicketActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            GoogleDirectionUtills.addPolylineTo(DriverNowTicketActivity.this, polylineRoute,map);
        }
    }

}
