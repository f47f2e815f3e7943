/*
 * Final screen for the driver after a confirmed ride: it shows the earnings and collects a rating
 * before the flow can close. fill takes the paid type, price and reward from the confirm model
 * stored in nowProcessor, or from bookingInfo when no model is stored. It then picks labels per
 * paid type, or a corporate label instead. Submit becomes selected only once the score is above
 * zero. A successful feedback request stops booking processing and closes the payment flow through
 * BookingNowProcessor. Back is ignored.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.app.Activity;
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
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.UI.ProgressDialogShower;
import com.galdevo.apps.CustomRatingBar;

public class DriverPaymentActivity extends PaymentActivity {

    ImageView avatarImageView;
    TextView nameTextView;
    TextView payTypeTextView;
    TextView priceTextView;
    TextView labelTextView;

    TextView appliePriceTextView;

    View paymentTypeLayout;

    View submitButton;
    CustomRatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_driver_activity);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        payTypeTextView = (TextView) findViewById(R.id.payTypeTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        appliePriceTextView = (TextView) findViewById(R.id.appliePriceTextView);
        labelTextView = (TextView) findViewById(R.id.labelTextView);
        submitButton = findViewById(R.id.submitButton);
        paymentTypeLayout = findViewById(R.id.paymentTypeLayout);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        // Starting at zero keeps submit unselected until the user picks a score.
        ratingBar.setScore(0);

        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                // The selected state works as the enabled flag: onClick ignores taps while it is
                // false.
                submitButton.setSelected(ratingBar.getScore() > 0);
            }
        });

        findViewById(R.id.submitButton).setOnClickListener(this);
        // Preset so that a caller waiting for a result sees cancelled unless another result is set
        // later.
        setResult(Activity.RESULT_CANCELED);
        fill();
    }

    void fill() {
        nameTextView.setText(bookingInfo.getName());

        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);


        String paidType;
        int ridePrice;
        int driverReward;

        // The model is present when ConfirmationRideActivity stored one before opening this
        // screen.
        ConfirmRideInputModel model = nowProcessor.getConfirmRideModel();
        if (model == null) {
            paidType = bookingInfo.getPaidType();
            ridePrice = bookingInfo.getPrice();
            driverReward = bookingInfo.getDriverReward();
        } else {
            paidType = model.getPaidType();
            ridePrice = model.getRidePrice();
            driverReward = model.getDriverReward();
        }

        // Corporate-community users see only the corporate label. The price row is hidden with
        // INVISIBLE, so it still takes up its layout space.
        if (userInfo.isInCorpCommunity()) {
            labelTextView.setText(R.string.corp_ride_label_text);
            paymentTypeLayout.setVisibility(View.INVISIBLE);
        }
        else {

            // paidType must not be null, since a switch on a null String throws
            // NullPointerException. A value other than the three handled ones leaves the views at
            // their layout defaults.
            switch (paidType) {
                case "free":

                    priceTextView.setText(R.string.free_ride_large_text);
                    labelTextView.setText(R.string.free_ride_label_text);
                    payTypeTextView.setVisibility(View.GONE);

                    break;
                case "cash":

                    // Amounts are in hundredths and integer division drops the remainder: a
                    // ridePrice of 2550 shows as 25 AED. Cash rides show the full ride price.
                    priceTextView.setText(CPAUtils.format("%d AED", (ridePrice / 100)));
                    labelTextView.setText(R.string.not_free_ride_label_text);
                    payTypeTextView.setText(R.string.cpa_paid_cash_label_text);

                    break;
                case "card":

                    // Card rides show the driver's reward instead of the ride price; a reward of
                    // 1999 shows as 19 AED.
                    priceTextView.setText(CPAUtils.format("%d AED", (driverReward / 100)));
                    labelTextView.setText(R.string.not_free_ride_label_text);

                    payTypeTextView.setText(R.string.cpa_paid_card_label_text);


                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:

                if (submitButton.isSelected()) {

                    // A score above zero can still scale below 1 (for example 0.05 becomes 0), and
                    // the zero check skips the request in that case.
                    int feedback = (int) (ratingBar.getScore() * 10);
                    if (feedback != 0) {

                        ProgressDialogShower.show(this, getString(R.string.making_feedback));

                        ApiHelper.driverMakeFeedbackRequest(bookingInfo.getId(), feedback, "", new TypedCallback<BaseInputModel>() {
                            @Override
                            public void onRequestComplete(boolean success, BaseInputModel model, String message) {
                                ProgressDialogShower.dismiss();

                                if(success) {
                                    // Even on success, a non-null server message is shown as a
                                    // notice.
                                    if (message != null) {
                                        Toast.makeText(DriverPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                                    }

                                    MixpanelHelper.trackEvent("driver_enter_feedback");
                                    SimpleAnalyticHelper.trackEvent("driver_enter_feedback");

                                    // Processing is stopped before closePaymentProcessing tears
                                    // down the payment screens, starting from this activity.
                                    BookingNowProcessor.getInstance().stopNowProcessing();
                                    BookingNowProcessor.getInstance().closePaymentProcessing(DriverPaymentActivity.this);

                                }else{
                                    Toast.makeText(DriverPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                                }

                            }

                        });
                    }
                }
                break;
        }
    }

    /**
     * Back does nothing, which keeps the driver here until feedback succeeds.
     */
    @Override
    public void onBackPressed() {
    }

}
