/*
 * Inflates its button layout into itself and picks the button text once, from the active session's
 * user type and corporate flag. A click hands off to the shared BookingNowProcessor with this
 * view's context.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;

/**
 * First row of a day's list while its closest ride is "now": the "Drop off & pay" button, which
 * opens the payment processing of the running ride, as on the now-ticket screens.
 */
public class DropOffView extends LinearLayout implements View.OnClickListener {

    Button dropOffButton;

    public DropOffView(Context context) {
        super(context);
        inflate(context, R.layout.drop_off_view_layout, this);
        dropOffButton = (Button) findViewById(R.id.dropOffButton);
        dropOffButton.setOnClickListener(this);

        // Driver (type 0) or passenger wording; corporate rides are not paid.
        UserInfo userInfo = SessionManager.getActiveSessionInfo();
        // Without an active session, the button keeps the text from the layout.
        if (userInfo != null) {
            // Any type other than 0 gets the passenger wording, and corporate users get the
            // corporate variant of either.
            if (userInfo.getType() == 0)
                dropOffButton.setText(userInfo.isInCorpCommunity() ? R.string.cpa_drop_off_button_text_driver_corp : R.string.cpa_drop_off_button_text_driver);
            else
                dropOffButton.setText(userInfo.isInCorpCommunity() ? R.string.cpa_drop_off_button_text_passenger_corp : R.string.cpa_drop_off_button_text_passenger);
        }
    }

    @Override
    public void onClick(View v) {
        BookingNowProcessor.getInstance().openPaymentProcessing(getContext());
    }
}
