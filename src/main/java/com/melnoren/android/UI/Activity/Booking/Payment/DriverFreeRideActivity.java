/*
 * Driver-side screen for a free ride that shows the booking's name and photo, with a rating bar
 * and a submit button. Unlike the other payment screens, it reloads bookingInfo from nowProcessor
 * before reading from it.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;

public class DriverFreeRideActivity  extends PaymentActivity{
    ImageView avatarImageView;
    TextView nameTextView;

    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_free_driver_activity);
        bookingInfo = nowProcessor.getBookingInfo();
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);


        findViewById(R.id.submitButton).setOnClickListener(this);

        nameTextView.setText(bookingInfo.getName());
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(),avatarImageView);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        setHomeButtonVisibility(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.submitButton:

                // The star rating is scaled to tenths as an integer, so 4.5 stars becomes 45, the
                // same scale as the ratings shown elsewhere.
                int feedback = (int)(ratingBar.getRating()*10);

                break;
        }

    }
}
