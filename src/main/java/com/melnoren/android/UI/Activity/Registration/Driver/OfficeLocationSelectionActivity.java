/*
 * Lets the driver place the work point on a map after the home point. Every camera move updates
 * the second location in getInfo(). Confirming needs an available address and a distance from the
 * home point above 1000, as computed by CPAUtils.distanceBetween, and then opens the commute times
 * screen. finish saves the location and address so they persist when the user goes back.
 */
package com.melnoren.android.UI.Activity.Registration.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Blurred.BlurredSelectLocationDialogActivity;
import com.melnoren.android.UI.Activity.Registration.LocationSelectionActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class OfficeLocationSelectionActivity extends LocationSelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButton.setText(R.string.set_work_location_button_text);
        ((ImageView)findViewById(R.id.markerImageView)).setImageResource(R.drawable.pin_work_light);
        ((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.work_icon_light);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (getInfo().getSecondLocation() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(getInfo().getSecondLocation()));
        } else {
            moveToUserLocation(googleMap);
        }
    }

    @Override
    protected void showDialog() {
        Intent intent = new Intent(this, BlurredSelectLocationDialogActivity.class);
        intent.putExtra("message", getString(R.string.work_label_text));
        intent.putExtra("image_res_id", R.drawable.pin_work_light);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (getCurrentAddress() == null) {
            AlertDialogBuilder.blurredAlert(this, null, getString(R.string.unavailable_address), getString(R.string.button_text_ok_caps));
        } else {
            // Analytics are recorded only outside a commute change.
            if(!isChangingCommute)
                MixpanelHelper.trackEvent("office_location");

            // Both the point and the address are stored before the distance check, so they stay
            // saved even when the check fails.
            getInfo().setSecondLocation(map.getCameraPosition().target);
            getInfo().setSecondAddress(addressTextView.getText().toString());
            // The comparison is strictly greater, so a distance of exactly 1000 shows the
            // too-small alert instead of moving on. It relies on the first location set on the
            // home screen.
            if (CPAUtils.distanceBetween(getInfo().getFirstLocation(), getInfo().getSecondLocation()) > 1000) {
                startActivity(new Intent(OfficeLocationSelectionActivity.this, DriverCommuteTimesActivity.class));
            } else {
                AlertDialogBuilder.blurredAlert(this, null, getString(R.string.too_small_distance_message_text), getString(R.string.button_text_ok_caps));
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
        // Keeps the second location current while the user pans, even without confirming.
        getInfo().setSecondLocation(cameraPosition.target);
    }

    @Override
    public void finish() {
        // map is null if the map never became ready, and in that case nothing is saved.
        if(map != null) {
            getInfo().setSecondLocation(map.getCameraPosition().target);
            getInfo().setSecondAddress(addressTextView.getText().toString());
        }
        super.finish();
    }
}
