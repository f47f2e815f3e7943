/*
 * Shows the passenger's saved commute as two time windows, each shown as its midpoint plus a
 * half-width, along with home and work pins on a map and a button whose meaning depends on active
 * bookings. onCreate gets the map synchronously and runs fill right away, and fill reloads user
 * info from the active session each time. onNewIntent refreshes user info from the server behind a
 * progress dialog and fills again. The button's selected flag, set in fill, chooses the alert
 * shown in onClick, and a confirmed alert leads to departure location selection.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyCommutePassengerActivity extends CPABaseActivity {

    TextView cancelRideTextView;
    TextView morningEditText;
    TextView morningRangeTextView;
    TextView eveningEditText;
    TextView eveningRangeTextView;

    Button button;
    GoogleMap map;
    /**
     * Reloaded from the session on every fill; onClick reads it, so the fill in onCreate has to
     * set it before any click.
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_commute_passenger_activity);

        initialize();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // If this returns null, fill leaves out the pins.
        map = mapFragment.getMap();

        // Runs at once, so the times show even when the map is missing.
        fill();

        setHomeButtonVisibility(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The progress dialog is dismissed before either outcome is handled, so it also closes on
        // failure.
        ProgressDialogShower.show(this);
        SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean result, GetUserInfoInputModel model, String description) {
                ProgressDialogShower.dismiss();
                if (result) fill();
                else Toast.makeText(MyCommutePassengerActivity.this, description, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.button:{

                // Buddies status 2 is checked first, then the booking state through the button's
                // selected flag.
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

    /**
     * The four time views get this activity as their listener, but onClick handles only
     * R.id.button, so their clicks reach only the base class handler.
     */
    void initialize(){
        morningEditText = (TextView)findViewById(R.id.morningEditText);
        morningEditText.setOnClickListener(this);

        morningRangeTextView = (TextView)findViewById(R.id.morningRange);
        morningRangeTextView.setOnClickListener(this);

        eveningEditText = (TextView)findViewById(R.id.eveningEditText);
        eveningEditText.setOnClickListener(this);

        eveningRangeTextView = (TextView)findViewById(R.id.eveningRange);
        eveningRangeTextView.setOnClickListener(this);

        cancelRideTextView = (TextView)findViewById(R.id.cancelRideTextView);

        button = (Button)findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    void fill(){
        // Read again on every fill, so a refresh made in onNewIntent is picked up.
        userInfo = SessionManager.getActiveSessionInfo();
        if (userInfo != null){

            DataStorage ds = DataStorage.getInstance();

            final boolean haveRides = ds.hasActiveBookings();
            button.setSelected(haveRides);

            // INVISIBLE rather than GONE keeps the notice's space in the layout.
            if (haveRides){
                cancelRideTextView.setVisibility(View.VISIBLE);
                button.setText(R.string.cpa_cancel_ride_button_text);
            }
            else{
                cancelRideTextView.setVisibility(View.INVISIBLE);
                button.setText(R.string.change_commute_button_text);
            }

            int time;
            int range;
            int average;

            // Show the middle of the start/end window and its half-width in minutes
            average = (DateTimeFormatter.intTimeInMinutes(userInfo.getTimeMorningStart()) +
                    DateTimeFormatter.intTimeInMinutes(userInfo.getTimeMorningEnd())) / 2;

            // Example: if the morning start and end convert to 420 and 481 minutes, the sum 901
            // halves to 450 by integer division and the range is 31. abs keeps the range positive
            // if the end comes before the start.
            range = Math.abs(DateTimeFormatter.intTimeInMinutes(userInfo.getTimeMorningEnd())-average);
            time = DateTimeFormatter.getIntTime(average);

            morningEditText.setText(DateTimeFormatter.getTime(time));
            morningRangeTextView.setText( String.format(getString(R.string.cpa_range_time_text_format), range) );

            // The evening window goes through the same steps and reuses the three locals.
            average = (DateTimeFormatter.intTimeInMinutes(userInfo.getTimeEveningStart()) +
                    DateTimeFormatter.intTimeInMinutes(userInfo.getTimeEveningEnd())) / 2;

            range = Math.abs(DateTimeFormatter.intTimeInMinutes(userInfo.getTimeEveningEnd())-average);
            time = DateTimeFormatter.getIntTime(average);

            eveningEditText.setText(DateTimeFormatter.getTime(time));
            eveningRangeTextView.setText( String.format(getString(R.string.cpa_range_time_text_format), range) );

            // Clearing keeps refills from stacking pins, and the camera fits both pins into a 300
            // by 300 pixel area with 2 pixels of padding.
            if (map != null){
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
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300, 300, 2));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed result of the blurred alert restarts commute entry at departure location
        // selection, with the "changecommute" action.
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE && resultCode == RESULT_OK){
            Intent intent = new Intent(this, DepartureLocationSelectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("changecommute");
            startActivity(intent);
        }
    }
}
