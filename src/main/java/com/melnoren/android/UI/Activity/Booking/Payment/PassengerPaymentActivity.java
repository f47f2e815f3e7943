/*
 * Shows the passenger's end-of-ride payment summary and collects a star rating before the ride is
 * closed. PaymentActivity's onCreate supplies bookingInfo and nowProcessor. Then initialize binds
 * the views and links the rating bar to the submit button's selected state, and fill renders one
 * of three payment layouts. The price and payment data come from the processor's confirm-ride
 * model when it exists, otherwise from bookingInfo. Submitting sends the rating as feedback, and
 * on success the now-booking processing is stopped and the payment flow is closed.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.UI.ProgressDialogShower;
import com.galdevo.apps.CustomRatingBar;

public class PassengerPaymentActivity extends PaymentActivity {
    View applieCreditsLayout;

    ImageView avatarImageView;

    TextView nameTextView;
    TextView cardTextView;
    TextView rideTypeLabel;
    TextView priceTextView;
    TextView appliePriceTextView;

    CustomRatingBar ratingBar;
    View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_passenger_activity);
        // initialize must run before fill, because fill writes into the views that initialize
        // looks up.
        initialize();
        fill();
    }

    void initialize() {
        avatarImageView = findViewById(R.id.avatarImageView);

        nameTextView = findViewById(R.id.nameTextView);
        cardTextView = findViewById(R.id.cardTextView);
        rideTypeLabel = findViewById(R.id.rideTypeLabel);
        appliePriceTextView = findViewById(R.id.appliePriceTextView);
        priceTextView = findViewById(R.id.priceTextView);
        applieCreditsLayout = findViewById(R.id.applieCreditsLayout);
        submitButton = findViewById(R.id.submitButton);

        ratingBar = findViewById(R.id.ratingBar);
        // Starting at zero keeps submit unselected until the user rates, since the callback
        // mirrors score > 0 into the selected state that onClick checks.
        ratingBar.setScore(0f);
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                submitButton.setSelected(ratingBar.getScore() > 0);
            }
        });

        // This activity handles its own clicks, but onClick only acts on submitButton while it is
        // selected.
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    void fill() {
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);

        nameTextView.setText(bookingInfo.getName());

        // When the processor holds a confirm-ride model, it takes precedence over bookingInfo for
        // every value read below.
        ConfirmRideInputModel confitmRideModel = nowProcessor.getConfirmRideModel();

        String paymentType;
        int price;
        int creditPricePence;
        boolean paymentError;

        if (confitmRideModel == null) {
            paymentType = bookingInfo.getPaidType();
            price = bookingInfo.getPrice();
            creditPricePence = bookingInfo.getFreePointsLess();
            paymentError = bookingInfo.isPaidError();
        } else {
            paymentType = confitmRideModel.getPaidType();
            price = confitmRideModel.getRidePrice();
            creditPricePence = confitmRideModel.getFreePointsLess();
            paymentError = confitmRideModel.isPaidError();
        }

        // A switch on a null String throws NullPointerException. Any type other than the three
        // cases leaves the views as the layout defines them.
        switch (paymentType) {
            case "card": {
                CardModel card = DataStorage.getInstance().getSelectedCard();
                rideTypeLabel.setVisibility(View.VISIBLE);
                cardTextView.setVisibility(View.VISIBLE);
                if (paymentError){
                    rideTypeLabel.setText(R.string.payment_card_error_label_text);
                }else{
                    rideTypeLabel.setText(R.string.ride_type_card_passenger_label_text);
                }

                // With no selected card, cardTextView stays visible but keeps whatever text the
                // layout gave it.
                if (card != null) {
                    cardTextView.setText(CPAUtils.format("xxxxxxxx%s | Exp. %s", card.getLastNumbers(), card.getExpiration()));
                }
                // Amounts are divided by 100 with integer division, each one on its own. For
                // example, a price of 2550 with credits of 1000 shows 25 - 10 = 15 AED, and
                // credits of 1200 against a price of 500 are clamped to 0 AED.
                if (creditPricePence > 0) {
                    applieCreditsLayout.setVisibility(View.VISIBLE);
                    priceTextView.setText(CPAUtils.format("%d AED", Math.max(0, price / 100 - creditPricePence / 100)));
                    // Shows the deducted credits in the same whole units, so 1000 becomes 10.
                    appliePriceTextView.setText(CPAUtils.format("(-%d", creditPricePence / 100));
                } else {
                    applieCreditsLayout.setVisibility(View.GONE);
                    priceTextView.setText(CPAUtils.format("%d AED", price / 100));
                }
                break;
            }

            // A free ride hides the payment label, the card line and the credits row, and replaces
            // the price with a fixed string.
            case "free": {
                rideTypeLabel.setVisibility(View.GONE);
                cardTextView.setVisibility(View.GONE);
                applieCreditsLayout.setVisibility(View.GONE);
                priceTextView.setText(R.string.free_ride_large_text);
                break;
            }

            // Cash shows the label and the full price only, because credits are never displayed
            // for cash.
            case "cash":
                rideTypeLabel.setVisibility(View.VISIBLE);
                cardTextView.setVisibility(View.GONE);
                rideTypeLabel.setText(R.string.ride_type_cash_passenger_label_text);
                applieCreditsLayout.setVisibility(View.GONE);
                priceTextView.setText(CPAUtils.format("%d AED", price / 100));
                break;

        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                // A selected button means the rating callback saw a score above zero.
                if (submitButton.isSelected()) {
                    MixpanelHelper.trackEvent("pax_pay_cash");
                    // The score is scaled by ten and truncated, so 3.5 becomes 35. A score below
                    // 0.1 truncates to 0 and returns without any request.
                    int ratingScore = (int) (ratingBar.getScore()*10);
                    if (ratingScore == 0) return;
                    // The callback dismisses this dialog first on both success and failure.
                    ProgressDialogShower.show(this, getString(R.string.making_feedback));
                    ApiHelper.passengerMakeFeedbackRequest(bookingInfo.getId(), ratingScore, "", new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean status, BaseInputModel inputModel, String message) {
                            ProgressDialogShower.dismiss();
                            if (status) {
                                if (message != null) {
                                    Toast.makeText(PassengerPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                                MixpanelHelper.trackEvent("pax_enter_feedback");
                                SimpleAnalyticHelper.trackEvent("pax_enter_feedback");
                                // Processing is stopped on the shared processor before this
                                // activity's processor closes the payment screens.
                                BookingNowProcessor.getInstance().stopNowProcessing();
                                nowProcessor.closePaymentProcessing(PassengerPaymentActivity.this);
                            } else {
                                // On failure the activity stays open with the button still
                                // selected, so the user can submit again.
                                Toast.makeText(PassengerPaymentActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the payment screen is shown.
    }
}
