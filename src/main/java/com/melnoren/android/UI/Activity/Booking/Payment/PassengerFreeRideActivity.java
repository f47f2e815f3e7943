/*
 * Lets a passenger rate a free ride. It shows the booking's name and photo; on submit, the rating
 * bar value is turned into tenths and sent as passenger feedback, with a progress dialog shown
 * during the request. The result is preset to RESULT_CANCELED. The feedback callback dismisses the
 * dialog whether the request succeeds or fails.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.ProgressDialogShower;

public class PassengerFreeRideActivity extends PaymentActivity{
    ImageView avatarImageView;
    TextView nameTextView;
    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_free_passenger_activity);

        setResult(Activity.RESULT_CANCELED);

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        findViewById(R.id.submitButton).setOnClickListener(this);


        nameTextView.setText(bookingInfo.getName());
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);
        setHomeButtonVisibility(true);

        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.submitButton:

                // A rating of 3.5 becomes 35. A rating of zero returns without a request, so the
                // user must pick at least one step.
                int feedback = (int)(ratingBar.getRating()*10);

                if(feedback != 0){
                    ProgressDialogShower.show(this);
                    makeFeedbackAsync(feedback);
                }
                else
                {
                    return;
                }
                break;
        }

    }
    /**
     * The caller shows the progress dialog before this call, and this callback is where it is
     * dismissed.
     */
    void makeFeedbackAsync(int feedback){
        ApiHelper.passengerMakeFeedbackRequest(bookingInfo.getId(), feedback, "", new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel model, String message) {
                ProgressDialogShower.dismiss();
            }
        });
    }

}
