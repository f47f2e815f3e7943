/*
 * Lets the passenger choose how to pay for the current booking. fill shows the passenger, their
 * picture and the booking price, then requests the user's saved cards behind a progress dialog. It
 * stores the returned cards in the shared DataStorage, where PassengerPaymentActivity later reads
 * the selected card. The cash button stays visible only when that list is empty. Add-card opens
 * SelectCreditCardActivity, and cash shows a payment progress dialog. Every click first passes to
 * the base class handler.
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
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.ProgressDialogShower;

public class PassengerSelectPaymentTypeActivity extends PaymentActivity {
    /**
     * Taken in the constructor from the DataStorage singleton, so it is available before onCreate
     * and the card request.
     */
    DataStorage ds;

    ImageView avatarImageView;

    TextView nameTextView;
    TextView priceTextView;
    TextView appliePriceTextView;

    View applieCreditsLayout;
    View addCardButton;
    View cashButton;

    public PassengerSelectPaymentTypeActivity(){
        ds = DataStorage.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_passenger_select_type_activity);
        initialize();
        fill();
    }

    void initialize() {
        avatarImageView       = findViewById(R.id.avatarImageView);
        nameTextView          = findViewById(R.id.nameTextView);
        priceTextView         = findViewById(R.id.priceTextView);
        appliePriceTextView   = findViewById(R.id.appliePriceTextView);
        addCardButton         = findViewById(R.id.addCardButton);
        cashButton            = findViewById(R.id.cashButton);
        applieCreditsLayout   = findViewById(R.id.applieCreditsLayout);

        addCardButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);

        findViewById(R.id.nextButton).setOnClickListener(this);
    }

    void fill() {
        nameTextView.setText(bookingInfo.getName());
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);
        // The price is stored in hundredths and divided with integer division, so 4599 shows as 45
        // AED. The credits row is always hidden on this screen.
        priceTextView.setText(String.format("%d AED", bookingInfo.getPrice() / 100));
        applieCreditsLayout.setVisibility(View.GONE);

        // The callback dismisses this dialog whether or not the request succeeds.
        ProgressDialogShower.show(this);

        ApiHelper.getUserCreditCardsRequest(new TypedCallback<GetCreditCardsInputModel>() {
            @Override
            public void onRequestComplete(boolean status, GetCreditCardsInputModel resultModel, String message) {
                ProgressDialogShower.dismiss();
                if (status){
                    // The fetched list replaces any cards stored earlier, and the emptiness check
                    // reads it back from storage.
                    ds.setCardModels(resultModel.getCards());

                    if (ds.getCardModels().isEmpty()){
                        findViewById(R.id.cashButton).setVisibility(View.VISIBLE);
                    }else{
                        // INVISIBLE hides the cash option but keeps its space in the layout.
                        findViewById(R.id.cashButton).setVisibility(View.INVISIBLE);
                    }
                }else{
                    Toast.makeText(PassengerSelectPaymentTypeActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before this switch handles the two buttons.
        super.onClick(v);
        switch(v.getId()) {

            case R.id.addCardButton: {
                Intent intent = new Intent(this, SelectCreditCardActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.cashButton:
                payCashAndContimue();
                break;

        }
    }

    void payCashAndContimue() {
        ProgressDialogShower.show(this, getString(R.string.payment_processing_passenger));
    }

}
