/*
 * Map screen where a passenger picks the first (home) point of a commute, mirroring the arrival
 * screen but writing the first location and address. Confirming with an available address saves
 * the camera target and the shown address, then opens ArrivalLocationSelectionActivity. There is
 * no distance check here because the second point is not chosen yet. Back is ignored while a
 * registration is being continued.
 */
package com.melnoren.android.UI.Activity.Registration.Passenger;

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

public class DepartureLocationSelectionActivity extends LocationSelectionActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setButton.setText(R.string.set_home_location_button_text);
        ((ImageView) findViewById(R.id.markerImageView)).setImageResource(R.drawable.pin_home_light);
        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.home_icon_light);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        super.onMapReady(googleMap);
        // Restores the previously saved home point if there is one; otherwise centres the map on
        // the user.
        if (getInfo().getFirstLocation() != null)
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(getInfo().getFirstLocation()));
        } else
        {
            moveToUserLocation(googleMap);
        }
    }

    @Override
    protected void showDialog()
    {
        Intent intent = new Intent(this, BlurredSelectLocationDialogActivity.class);
        intent.putExtra("message",getString(R.string.home_label_text));
        intent.putExtra("image_res_id",R.drawable.pin_home_light);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // Without a resolved address nothing is saved and the user stays on this screen.
        if (getCurrentAddress() == null)
            AlertDialogBuilder.blurredAlert(this, null, getString(R.string.unavailable_address), getString(R.string.button_text_ok_caps));
        else
        {
            if(!isChangingCommute)
                MixpanelHelper.trackEvent("home_location");
            getInfo().setFirstLocation(map.getCameraPosition().target);
            getInfo().setFirstAddress(addressTextView.getText().toString());
            startActivity(new Intent(this, ArrivalLocationSelectionActivity.class));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        super.onCameraChange(cameraPosition);
        // Every camera move overwrites the stored first location, so it follows the map even
        // before confirmation.
        getInfo().setFirstLocation(cameraPosition.target);
    }

    @Override
    public void onBackPressed()
    {
        // While isOnContinueRegistration is set, back does nothing, keeping the user on this first
        // step.
        if (!isOnContinueRegistration)
            super.onBackPressed();
    }

    @Override
    public void finish()
    {
        // Saving only when map is non-null keeps finish from reading a map that was never set; the
        // superclass finish still runs either way.
        if (map != null)
        {
            getInfo().setFirstLocation(map.getCameraPosition().target);
            getInfo().setFirstAddress(addressTextView.getText().toString());
        }
        super.finish();
    }
}
