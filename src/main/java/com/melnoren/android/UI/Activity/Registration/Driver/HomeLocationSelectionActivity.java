/*
 * Lets the driver place the home point on a map as the first step of commute location selection.
 * Every camera move updates the first location in getInfo(). Confirming with an available address
 * also stores the address text and opens the office screen, and finish saves both again so the
 * values survive leaving the screen.
 */
package com.melnoren.android.UI.Activity.Registration.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Blurred.BlurredSelectLocationDialogActivity;
import com.melnoren.android.UI.Activity.Registration.LocationSelectionActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class HomeLocationSelectionActivity extends LocationSelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setButton.setText(R.string.set_home_location_button_text);
        ((ImageView)findViewById(R.id.markerImageView)).setImageResource(R.drawable.pin_home_light);
        ((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.home_icon_light);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (getInfo().getFirstLocation() != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(getInfo().getFirstLocation()));
        } else {
            moveToUserLocation(googleMap);
        }
    }

    @Override
    protected void showDialog() {
        Intent intent = new Intent(this, BlurredSelectLocationDialogActivity.class);
        intent.putExtra("message", getString(R.string.home_label_text));
        intent.putExtra("image_res_id", R.drawable.pin_home_light);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // A null address blocks moving on, and the alert only offers OK.
        if (getCurrentAddress() == null) {
            AlertDialogBuilder.blurredAlert(this, null, getString(R.string.unavailable_address), getString(R.string.button_text_ok_caps));
        } else {
            // Analytics are recorded only during registration, not during a commute change.
            if(!isChangingCommute)
                MixpanelHelper.trackEvent("home_location");

            getInfo().setFirstLocation(map.getCameraPosition().target);
            getInfo().setFirstAddress(addressTextView.getText().toString());
            startActivity(new Intent(HomeLocationSelectionActivity.this, OfficeLocationSelectionActivity.class));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Keeps the first location current while the user pans, even if they never confirm.
        super.onCameraChange(cameraPosition);
        getInfo().setFirstLocation(cameraPosition.target);
    }

    @Override
    public void onBackPressed() {
        // While registration is being continued, back does nothing, so the user cannot leave this
        // first step.
        if(!isOnContinueRegistration)
            super.onBackPressed();
    }

    @Override
    public void finish() {
        // map is null if the map never became ready, and in that case nothing is saved.
        if(map != null) {
            getInfo().setFirstLocation(map.getCameraPosition().target);
            getInfo().setFirstAddress(addressTextView.getText().toString());
        }
        super.finish();
    }
}
