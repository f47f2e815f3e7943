/*
 * Shows the driver's saved commute, meaning days, morning and evening times and home and work pins
 * on a map, plus one button whose meaning depends on whether any bookings are active. Filling
 * waits for the map: onCreate requests it asynchronously and calls fill only from the ready
 * callback, and onNewIntent refreshes user info from the server and fills again. fill stores the
 * booking state in the button's selected flag, which onClick later reads to choose between a
 * change-commute confirmation and a cancel-ride notice. A confirmed alert result sends the user
 * back to home location selection.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyCommuteDriverActivity extends CPABaseActivity {

    TextView cancelRideTextView;
    TextView morningEditText;
    TextView eveningEditText;

    /**
     * Its selected state holds whether active bookings existed at the last fill, and onClick
     * relies on it.
     */
    Button button;
    /**
     * Null until the map callback runs; fill leaves out the pins while it is null.
     */
    GoogleMap map;

    CheckBox sunday, monday, tuesday, wednesday, thusday, friday, saturday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_commute_driver_activity);

        initialize();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // At start-up fill runs only here, so the screen stays unfilled until the map is ready.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                fill();
            }
        });

        setHomeButtonVisibility(true);
    }

    void initialize(){
        sunday = (CheckBox)findViewById(R.id.sunday);
        monday = (CheckBox)findViewById(R.id.monday);
        tuesday = (CheckBox)findViewById(R.id.tuesday);
        wednesday = (CheckBox)findViewById(R.id.wednesday);
        thusday = (CheckBox)findViewById(R.id.thusday);
        friday = (CheckBox)findViewById(R.id.friday);
        saturday = (CheckBox)findViewById(R.id.saturday);

        morningEditText = (TextView)findViewById(R.id.morningEditText);
        eveningEditText = (TextView)findViewById(R.id.eveningEditText);
        cancelRideTextView = (TextView)findViewById(R.id.cancelRideTextView);
        button = (Button)findViewById(R.id.button);
        // The activity itself is the listener, so clicks land in onClick below.
        button.setOnClickListener(this);
    }

    void fill(){
        // Without user info nothing is filled, and the views keep what the layout set.
        if (userInfo != null){

            DataStorage ds = DataStorage.getInstance();

            // Booking state comes from the shared DataStorage, not from user info.
            final boolean haveRides = ds.hasActiveBookings();
            button.setSelected(haveRides);

            if (haveRides){
                cancelRideTextView.setVisibility(View.VISIBLE);
                button.setText(R.string.cpa_cancel_ride_button_text);
            }
            else{
                // INVISIBLE rather than GONE keeps the notice's space in the layout.
                cancelRideTextView.setVisibility(View.INVISIBLE);
                button.setText(R.string.change_commute_button_text);
            }

            // One character per day, starting with Sunday; '1' marks a commute day
            String daysOfWeek = userInfo.getDaysOfWeek();
            // A null or empty string leaves every checkbox as it was. Otherwise the first seven
            // characters set the seven boxes, so "0111110" checks Monday to Friday.
            if (daysOfWeek != null && !daysOfWeek.isEmpty()){

                sunday.setChecked( daysOfWeek.charAt(0) == '1' );
                monday.setChecked( daysOfWeek.charAt(1) == '1' );
                tuesday.setChecked( daysOfWeek.charAt(2) == '1' );
                wednesday.setChecked( daysOfWeek.charAt(3) == '1' );
                thusday.setChecked( daysOfWeek.charAt(4) == '1' );
                friday.setChecked( daysOfWeek.charAt(5) == '1' );
                saturday.setChecked( daysOfWeek.charAt(6) == '1' );

            }

            // Times are read as hours times 100 plus minutes: 730 becomes "7:30" and 905 becomes
            // "9:05", with %02d keeping the leading zero of the minutes.
            morningEditText.setText(String.format("%d:%02d",
                    (userInfo.getTimeMorning() / 100), (userInfo.getTimeMorning() % 100)));
            eveningEditText.setText(String.format("%d:%02d",
                    (userInfo.getTimeEvening() / 100), (userInfo.getTimeEvening() % 100)));

            if (map != null){
                // Clearing first keeps repeated fills, such as after onNewIntent, from stacking
                // duplicate pins.
                map.clear();
                Marker home = map.addMarker(new MarkerOptions()
                        .position(userInfo.getFirstLocation())
                        .title(userInfo.getFirstAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.pin_home_dark, R.dimen.cpa_map_pin_size)))));
                Marker work = map.addMarker(new MarkerOptions()
                        .position(userInfo.getSecondLocation())
                        .title(userInfo.getSecondAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.pin_work_dark, R.dimen.cpa_map_pin_size)))));
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(home.getPosition());
                builder.include(work.getPosition());
                // Fits both pins into a 300 by 300 pixel area with 2 pixels of padding.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300, 300, 2));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent reloads user info. On failure the screen keeps its previous values and
        // shows the server's description.
        SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean result, GetUserInfoInputModel model, String description) {
                if (result) fill();
                else Toast.makeText(MyCommuteDriverActivity.this, description, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.button:{

                // With buddies status 2 only an OK alert is shown, whatever the booking state,
                // because this check comes first.
                if (userInfo.getBuddiesStatus() == 2){
                    AlertDialogBuilder.blurredAlert(this, null,
                            getString(R.string.cannot_change_commute_while_generating_buddies_alert_text),
                            null,
                            getString(R.string.button_text_ok_caps));
                }
                else if (!button.isSelected()){
                    AlertDialogBuilder.blurredAlert(this, null,
                            getString(R.string.change_commute_alert_text),
                            getString(R.string.confirm_button_text),
                            getString(R.string.go_back_button_text),
                            true);
                }
                else{
                    AlertDialogBuilder.blurredAlert(this, null,
                            getString(R.string.cancel_ride_message_text),
                            null,
                            getString(R.string.got_it_button_text));
                }

            }break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed result of the blurred alert restarts commute entry at home location
        // selection, with the "changecommute" action.
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE && resultCode == RESULT_OK){
            Intent intent = new Intent(this, HomeLocationSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("changecommute");
            startActivity(intent);
        }
    }
}
