/*
 * Asks the user to confirm that a booked ride took place, then hands off to the payment screen for
 * their role. onCreate fills in the booking's name, photo and score, and uses the booking's
 * not-happened timestamp to decide whether the ride is finishing. That flag changes the button
 * labels, hides the home button and blocks back. Confirm sends a driver or passenger confirm
 * request, chosen by user type, stores the returned model in nowProcessor and starts the matching
 * payment activity. The second button either just closes the screen or, when finishing, reports
 * the ride as not happened before closing.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.ProgressDialogShower;
import com.galdevo.apps.CustomRatingBar;

public class ConfirmationRideActivity extends PaymentActivity {

    TextView nameTextView;
    TextView confirmLabel;
    CustomRatingBar ratingBar;
    ImageView imageView;
    TextView confirmButton;
    TextView noButton;

    /**
     * Set only in onCreate. When true, back is ignored and the home button is hidden, so the two
     * buttons are the way to leave the screen.
     */
    boolean isRideFinishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_ride_confirmation_activity);
        setHomeButtonVisibility(true);


        nameTextView = (TextView) findViewById(R.id.nameTextView);
        confirmLabel = (TextView) findViewById(R.id.confirmLabel);
        confirmButton = (TextView) findViewById(R.id.confirmButton);
        noButton = (TextView) findViewById(R.id.noButton);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        imageView = (ImageView) findViewById(R.id.imageView);

        findViewById(R.id.confirmButton).setOnClickListener(this);
        findViewById(R.id.noButton).setOnClickListener(this);

        if (bookingInfo != null) {
            // getNotHappenedMaybe is treated as seconds: it is multiplied by 1000 before being
            // compared with the millisecond clock. A value of zero or less means there is no
            // deadline, so the ride is not finishing.
            isRideFinishing = bookingInfo.getNotHappenedMaybe() > 0 && (bookingInfo.getNotHappenedMaybe()*1000) < System.currentTimeMillis();
            CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), imageView);
            nameTextView.setText(bookingInfo.getName());
            // The rating is stored in tenths, so a stored 45 shows as 4.5; the float cast keeps
            // the fraction that integer division would drop.
            ratingBar.setScore((float)bookingInfo.getRating()/10);


            // user type 0 is a driver
            if(userInfo.getType() == 0){
            confirmLabel.setText(String.format(getString(R.string.confirm_ride_driver_label),bookingInfo.getName()));}
            else
            {
                confirmLabel.setText(String.format(getString(R.string.confirm_ride_passenger_label),bookingInfo.getName()));
            }


            // onClick reads the same flag, so the labels always match what the second button does:
            // "ride was cancelled" calls closeRide, while "no" just finishes.
            if (isRideFinishing) {
                confirmButton.setText(R.string.button_text_yes_caps);
                noButton.setText(R.string.ride_was_cancelled_button_text);
            } else {
                confirmButton.setText(R.string.confirm_button_text);
                noButton.setText(R.string.button_text_no);
            }

        }

        // This also runs when bookingInfo is null; the flag then stays false and the home button
        // is shown.
        setHomeButtonVisibility(!isRideFinishing);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two buttons registered in onCreate are handled; any other id matches no case.
        switch (v.getId()) {
            case R.id.confirmButton:
                if(userInfo.getType() == 0){
                    confirmAsDriver();
                }
                else
                {
                    confirmAsPassenger();
                }
                break;
            case R.id.noButton:
                if (isRideFinishing == false) {
                    finish();
                } else {
                    closeRide();
                }
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, then asks the server to confirm the ride. The callback
     * dismisses the dialog whatever the outcome, and on failure it only shows the server message,
     * so the user can tap confirm again.
     */
    void confirmAsPassenger(){
        ProgressDialogShower.show(this,getString(R.string.payment_processing_passenger));
        ApiHelper.passengerConfirmRideRequest(bookingInfo.getId(), new TypedCallback<ConfirmRideInputModel>() {
            @Override
            public void onRequestComplete(boolean success, ConfirmRideInputModel model, String message) {
                ProgressDialogShower.dismiss();
                if(success) {
                    // The server model is stored before the payment screen starts.
                    // PassengerPaymentActivity prefers it over the bookingInfo values.
                    nowProcessor.setConfirmRideModel(model);
                    Intent intent = new Intent(ConfirmationRideActivity.this, PassengerPaymentActivity.class);
                    // CLEAR_TOP reuses a PassengerPaymentActivity already in the task and closes
                    // the activities above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    Toast.makeText(ConfirmationRideActivity.this, message, Toast.LENGTH_LONG).show();
                }


            }
        });
    }
    /**
     * Driver counterpart of confirmAsPassenger, with the same dialog and error handling; the
     * result leads to DriverPaymentActivity.
     */
    void confirmAsDriver(){
        ProgressDialogShower.show(this,getString(R.string.payment_processing_driver));
        ApiHelper.driverConfirmRideRequest(bookingInfo.getId(), new TypedCallback<ConfirmRideInputModel>() {
            @Override
            public void onRequestComplete(boolean success, ConfirmRideInputModel model, String message) {

                ProgressDialogShower.dismiss();
                if(success) {
                    // Stored before the start, because DriverPaymentActivity.fill reads this model
                    // in preference to bookingInfo.
                    nowProcessor.setConfirmRideModel(model);
                    Intent intent = new Intent(ConfirmationRideActivity.this, DriverPaymentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    Toast.makeText(ConfirmationRideActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Reached only when the ride is finishing and the user says it was cancelled. The screen
     * closes only after the server accepts; otherwise it stays open and shows the message.
     */
    void closeRide() {
        ProgressDialogShower.show(this);
        ApiHelper.closeRideCauseNotHappened(bookingInfo.getId(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel model, String message) {
                ProgressDialogShower.dismiss();
                if(success){
                    finish();
                }else{
                    Toast.makeText(ConfirmationRideActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the ride is finishing, back is swallowed, so the user must answer with one of the
        // buttons.
        if (isRideFinishing == false)
            super.onBackPressed();
    }
}
