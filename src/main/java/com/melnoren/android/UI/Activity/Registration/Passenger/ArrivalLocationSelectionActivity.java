/*
 * Map screen where a passenger picks the second (work) point of a commute. The camera starts on a
 * previously saved second location or on the user's position, and every camera move writes its
 * target into the shared registration info. Confirming checks that an address is available and
 * that the point is far enough from the first location before opening the commute-times screen.
 * finish also saves the current point and address.
 */
package com.melnoren.android.UI.Activity.Registration.Passenger;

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

public class ArrivalLocationSelectionActivity extends LocationSelectionActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setButton.setText(R.string.set_work_location_button_text);
        ((ImageView) findViewById(R.id.markerImageView)).setImageResource(R.drawable.pin_work_light);
        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.work_icon_light);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        super.onMapReady(googleMap);
        // Reopening the screen restores the last saved point instead of jumping to the user's
        // current position.
        if (getInfo().getSecondLocation() != null)
        {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(getInfo().getSecondLocation()));
        } else
        {
            moveToUserLocation(googleMap);
        }
    }

    @Override
    protected void showDialog()
    {
        Intent intent = new Intent(this, BlurredSelectLocationDialogActivity.class);
        intent.putExtra("message",getString(R.string.work_label_text));
        intent.putExtra("image_res_id",R.drawable.pin_work_light);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The superclass handler runs first for every click; the address check below then decides
     * whether to save and advance.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (getCurrentAddress() == null)
            AlertDialogBuilder.blurredAlert(this, null, getString(R.string.unavailable_address), getString(R.string.button_text_ok_caps));
        else
        {
            // The event is tracked only during first registration, not while an existing commute
            // is being changed.
            if(!isChangingCommute)
                MixpanelHelper.trackEvent("office_location");
            getInfo().setSecondLocation(map.getCameraPosition().target);
            getInfo().setSecondAddress(addressTextView.getText().toString());
            // The distance must be strictly more than 1000: at exactly 1000 from the first
            // location the too-small alert is shown and the user stays here, although the point
            // has already been saved above.
            if (CPAUtils.distanceBetween(getInfo().getFirstLocation(), getInfo().getSecondLocation()) > 1000)
            {
                startActivity(new Intent(this, PassengerCommuteTimesActivity.class));
            } else
                AlertDialogBuilder.blurredAlert(this, null, getString(R.string.too_small_distance_message_text),
                        getString(R.string.button_text_ok_caps));

        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        super.onCameraChange(cameraPosition);
        // Keeps the stored second location in step with the map even if the user never confirms.
        getInfo().setSecondLocation(cameraPosition.target);
    }
    @Override
    public void finish()
    {
        // When map is null the earlier saved point and address are kept; the superclass finish
        // runs in both cases.
        if (map != null)
        {
            getInfo().setSecondLocation(map.getCameraPosition().target);
            getInfo().setSecondAddress(addressTextView.getText().toString());
        }
        super.finish();
    }
}
