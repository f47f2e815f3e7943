/*
 * Card payment screen for the passenger. It shows the booking's name and photo, the price after
 * any free credits, and a spinner of saved cards from DataStorage. Next stores the chosen card as
 * DataStorage's selected card and starts payment. Add card opens SelectCreditCardActivity with
 * CLEAR_TOP. When this screen is brought back through onNewIntent, the spinner is rebuilt so newly
 * added cards appear. initialize must run before fill, which uses the views it looks up.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.Adapter.CardSpinnerAdapter;
import com.melnoren.android.UI.ProgressDialogShower;

public class PassengerPayCardActivity extends PaymentActivity{

    ImageView avatarImageView;
    TextView nameTextView;
    TextView priceTextView;
    TextView appliePriceTextView;

    Spinner cardSpinner;
    View addCardButton;
    View applieCreditsLayout;

    /**
     * Shared store for the saved cards and the chosen card; the spinner adapter, the next button
     * and payAndContinue all read it.
     */
    DataStorage ds = DataStorage.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);



        setContentView(R.layout.payment_passenger_card_activity);
        initialize();
        fill();
        setHomeButtonVisibility(true);

    }

    void initialize(){
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        appliePriceTextView = (TextView) findViewById(R.id.appliePriceTextView);
        applieCreditsLayout = findViewById(R.id.applieCreditsLayout);

        cardSpinner = (Spinner) findViewById(R.id.cardSpinner);
        addCardButton = findViewById(R.id.addCardButton);
        addCardButton.setOnClickListener(this);
        findViewById(R.id.nextButton).setOnClickListener(this);
    }

    void fill(){
        nameTextView.setText(bookingInfo.getName());

        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);



        cardSpinner.setAdapter(new CardSpinnerAdapter(this,ds.getCardModels()));

        // Price and credits are both in hundredths and are divided separately before use. With a
        // price of 5000 and 1200 points, the total shows 38 AED and the applied line shows -12.
        // With a price of 1200 and 5000 points, max holds the total at 0 AED and min caps the
        // applied line at -12.
        if (nowProcessor.getFreePoints() > 0) {
            priceTextView.setText(
                    CPAUtils.format(
                            "%d AED",
                            Math.max(0, (bookingInfo.getPrice()/100) - (nowProcessor.getFreePoints()/100))
                    )
            );
            applieCreditsLayout.setVisibility(View.VISIBLE);
            appliePriceTextView.setText(
                    CPAUtils.format(
                            "(-%d",
                             Math.min((bookingInfo.getPrice() / 100) ,(nowProcessor.getFreePoints()/100))
                    )
            );
        } else {
            priceTextView.setText(CPAUtils.format("%d AED", (bookingInfo.getPrice() / 100)));
            applieCreditsLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.nextButton:
                // The spinner position indexes ds.getCardModels(); with no card there is no
                // selection and the tap does nothing.
                if (cardSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) break;
                // ds.getCardModels() is read again here, so it must still match the list given to
                // the adapter, or the position will pick the wrong card.
                ds.setSelectedCard(ds.getCardModels().get(cardSpinner.getSelectedItemPosition()));
                payAndContinue();
                break;
            case R.id.addCardButton:
                Intent intent = new Intent(this, SelectCreditCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads back the card that onClick just stored, and shows the processing dialog only when a
     * card is set.
     */
    void payAndContinue() {
        CardModel card = ds.getSelectedCard();
        if (card != null) {
            ProgressDialogShower.show(this, getString(R.string.payment_processing_passenger));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Guards against a spinner that has not been looked up yet. A fresh adapter picks up any
        // cards added since fill built the first one.
        if(cardSpinner != null)
            cardSpinner.setAdapter(new CardSpinnerAdapter(this,ds.getCardModels()));
    }
}
