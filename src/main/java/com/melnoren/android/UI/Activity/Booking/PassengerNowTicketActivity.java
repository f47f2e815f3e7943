/*
 * Shows the passenger's screen for a ride in progress. onCreate fills in the time range, the
 * driver's name, images and the drop-off label. onViewCreated fetches the booking user's profile,
 * and its home and work GPS let fill() place markers, fit the camera and draw the route; it also
 * asks for location permission to show the device's own position. Live status updates in
 * onNowStatusUpdate move a car marker to the driver's reported GPS, fetch an arrival estimate and
 * center the camera on the car. The location fields are shared: fill sets them, and
 * setCameraIntoBounds, showRoute and the status handler read them.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionUtills;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionsHelper;
import com.melnoren.android.API.GoogleMatrix.GoogleMatrixHelper;
import com.melnoren.android.API.GoogleMatrix.InputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.PassengerGetNowDetailsInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class PassengerNowTicketActivity extends BookingNowActivity {


    TextView textView1;
    TextView textView2;
    TextView callTextView;
    TextView dropOffTextView;
    TextView gpsTurnedOffTextView;
    ImageView avatarImageView;
    ImageView carImageView;

    /**
     * Stay null until fill() matches a booking type; fill adds no markers while they are null.
     */
    LatLng locationUserFrom = null;
    LatLng locationUserTo = null;
    LatLng locationBuddyFrom;
    LatLng locationBuddyTo;

    /**
     * Where the driver's route starts: the profile's home for morning, work for evening.
     */
    LatLng driverArriveLocation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_passenger_ticket_activity);
        // The subtitle joins the formatted start and end times with " - ".
        setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()), DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));

        initialize();
        // The driver_arrive_text_format string is filled with the booking's name.
        textView1.setText(CPAUtils.format(getString(R.string.driver_arrive_text_format), bookingInfo.getName()));
        callTextView.setText(String.format(getString(R.string.call_text_format), bookingInfo.getName()));
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), R.drawable.icon_profile_placeholder, avatarImageView);
        // The car picture gets its own placeholder, separate from the avatar's.
        CPAUtils.downloadImageAsync(bookingInfo.getCarPictureURL(),R.drawable.icon_car_placeholder,carImageView);
        if (userInfo.isInCorpCommunity()){
            dropOffTextView.setText(R.string.cpa_drop_off_button_text_passenger_corp);
        }else{
            dropOffTextView.setText(R.string.cpa_drop_off_button_text_passenger);
        }
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Markers depend on this async profile reply; if it fails, a toast shows the message and
        // the map stays empty.
        ApiHelper.getUserInfoRequest(bookingInfo.getUserId(), new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetUserInfoInputModel result, String message) {
                if (success){
                    fill(result);
                }else{
                    Toast.makeText(PassengerNowTicketActivity.this,message,Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request is made only when neither fine nor coarse location is granted; either one is
        // enough to turn on the location layer.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)  != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION}, CPAUtils.PERMISSION_REQUEST_CODE_DEFAULT);
        }else{
            // Relies on map being set by the time onViewCreated runs.
            map.setMyLocationEnabled(true);
        }
    }
    void fill(GetUserInfoInputModel model){
        // Morning: the driver goes from the profile's home to its work, and the user from the
        // first location to the second. Evening reverses both. For any other type the user
        // locations stay null.
        switch (bookingInfo.getType()){
            case "morning":{
                locationUserFrom = userInfo.getFirstLocation();
                locationUserTo = userInfo.getSecondLocation();
                driverArriveLocation = model.getHomeGps();
                locationBuddyTo = model.getWorkGps();
                fromTextView.setText(R.string.cpa_view_home_label_text);
                toTextView.setText(R.string.cpa_view_work_label_text);
                break;
            }
            case "evening":{


                driverArriveLocation = model.getWorkGps();
                locationBuddyTo  = model.getHomeGps();
                locationUserFrom = userInfo.getSecondLocation();
                locationUserTo = userInfo.getFirstLocation();


                fromTextView.setText(R.string.cpa_view_work_label_text);
                toTextView.setText(R.string.cpa_view_home_label_text);
                break;
            }


        }
        // Only the user's two points are checked before the markers are added.
        if (locationUserFrom != null && locationUserTo != null ){

            // A violet flag marks the driver's destination, and grey markers mark the passenger's
            // pickup and drop-off; the car marker is added later by status updates.
            markerBuddyTo =  map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag, R.dimen.cpa_map_pin_size)))).position(locationBuddyTo));
            markerUserFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationUserFrom));
            markerUserTo = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationUserTo));

            setCameraIntoBounds();
            showRoute();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our location permission request
        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_DEFAULT) {
            // Either location grant is enough; map is checked because this callback is separate
            // from the flow that set it.
            if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && map != null) {
                map.setMyLocationEnabled(true);
            }
        }
        // Call permission request
        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_PHONE && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
        }
    }

    void initialize(){
        findViewById(R.id.dropOffButton).setOnClickListener(this);
        findViewById(R.id.callButton).setOnClickListener(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        gpsTurnedOffTextView = (TextView) findViewById(R.id.gpsTurnedOffTextView);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        carImageView = (ImageView) findViewById(R.id.carImageView);
        callTextView = (TextView) findViewById(R.id.callTextView);
        dropOffTextView = (TextView) findViewById(R.id.dropOffTextView);

        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setOnClickListener(this);
        toTextView = (TextView) findViewById(R.id.toTextView);
        toTextView.setOnClickListener(this);
    }

    @Override
    public void onNowStatusUpdate(boolean success, Object result, boolean isFinished) {
        // Failed or finished updates are ignored, as are updates when userInfo is missing.
        if (!success || userInfo == null || isFinished){
            return;
        }

        // The last known device location, which can be null.
        Location l = nowProcessor.getLastUserLocation();

        if (result instanceof PassengerGetNowDetailsInputModel){
            PassengerGetNowDetailsInputModel model = (PassengerGetNowDetailsInputModel)result;
            // Null or empty driver GPS counts as no position: the "arrived soon" text and the
            // GPS-off notice are shown.
            if (model.getGPSdriver() == null || model.getGPSdriver().isEmpty()){
                locationBuddyFrom = null;
            }else{
                locationBuddyFrom = CPAUtils.getLocation(model.getGPSdriver());
            }

            if (locationBuddyFrom == null){
                textView2.setText(R.string.arrived_soon_label_text);
                gpsTurnedOffTextView.setVisibility(View.VISIBLE);
            }else{
                if (l!= null) {
                    LatLng userLocation = new LatLng(l.getLatitude(), l.getLongitude());
                    float distance = CPAUtils.distanceBetween(userLocation, locationBuddyFrom);
                    if (distance < 200) {

                    }
                }

                // Async estimate from the driver's current position to locationUserTo; on failure
                // it falls back to the same "arrived soon" text.
                GoogleMatrixHelper.calculateDistance(locationBuddyFrom, locationUserTo, new TypedCallback<InputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, InputModel model, String message) {
                        if (success){
                            textView2.setText(CPAUtils.format(getString(R.string.time_arrive_format, model.getFasterTimeString())));
                        }else{
                            textView2.setText(R.string.arrived_soon_label_text);
                        }
                    }
                });
                // INVISIBLE hides the notice but keeps its layout space.
                gpsTurnedOffTextView.setVisibility(View.INVISIBLE);

                // Reusing the marker lets repeated updates move one car marker instead of adding a
                // new one each time.
                if (markerBuddyFrom != null){
                    markerBuddyFrom.setPosition(locationBuddyFrom);
                }else{
                    markerBuddyFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                            CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car, R.dimen.cpa_map_pin_size)))).position(locationBuddyFrom));
                }
            }
            // Runs even when the latest GPS was missing, so the camera stays on the car's last
            // known position at zoom 15.
            if (markerBuddyFrom != null){
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(markerBuddyFrom.getPosition(), 15.0f));
            }
        }
    }

    /**
     * Builds bounds from whatever points are known so far. LatLngBounds.Builder.build() throws
     * when no point was included, and the catch below keeps that from reaching the caller.
     */
    void setCameraIntoBounds() {
        LatLngBounds.Builder builder =  new LatLngBounds.Builder();
        if (locationUserFrom != null && locationUserTo != null) {
            builder.include(locationUserFrom)
            .include(locationUserTo);
        }

        if (locationBuddyTo != null){
            builder.include(locationBuddyTo);
        }
        if (driverArriveLocation != null){
            builder.include(driverArriveLocation);
        }
        if (markerBuddyFrom != null){
            builder.include(markerBuddyFrom.getPosition());
        }
        try {
            // Fitted into a 300 by 300 pixel area with 2 pixels of padding.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300, 300, 2));
        }
        catch (Exception e){}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cpa_call:
            // Both ids share one handler.
            case R.id.callButton: {
                MixpanelHelper.trackEvent("call");
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
                    return;
                }
                // Uses PERMISSION_REQUEST_CODE_PHONE, which onRequestPermissionsResult matches to
                // place the call.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, CPAUtils.PERMISSION_REQUEST_CODE_PHONE);
                break;
            }
            case R.id.fromTextView:{
                // Here the labels select the passenger's own pickup and drop-off markers, unlike
                // the driver screen, which selects the other party's.
                selectMarker(markerUserFrom);
                break;
            }
            case R.id.toTextView:{
                selectMarker(markerUserTo);
                break;
            }
            case R.id.dropOffButton:{
                nowProcessor.openPaymentProcessing(this);

                break;
            }
        }
    }
    private void showRoute() {
        // Cache key is the booking's user id, then the current user's id, then the type.
        polylineRoute = GoogleDirectionUtills.getPolyline(bookingInfo.getUserId(),userInfo.getUserId(),bookingInfo.getType());
        if (polylineRoute == null){
            // Route runs from driverArriveLocation to locationBuddyTo with the user's two points
            // as waypoints; fill calls this only after setting them.
            GoogleDirectionsHelper.getRoute(driverArriveLocation, locationBuddyTo, new LatLng[]{locationUserFrom, locationUserTo}, new TypedCallback<com.melnoren.android.API.GoogleDirections.InputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, com.melnoren.android.API.GoogleDirections.InputModel result, String message) {
                    if (isSuccess){
                        polylineRoute = result.getPolyline();
                        // Saved so the next opening draws from the cache without a new request.
                        GoogleDirectionUtills.savePolyline(bookingInfo.getUserId(),userInfo.getUserId(),bookingInfo.getType(),polylineRoute);
                        GoogleDirectionUtills.addPolylineTo(PassengerNowTicketActivity.this, polylineRoute, map);
                    }else{
                        // A failed request only shows the service message; no route is drawn.
                        Toast.makeText(PassengerNowTicketActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else{
            GoogleDirectionUtills.addPolylineTo(PassengerNowTicketActivity.this, polylineRoute,map);
        }
    }
}
