/*
 * Base for the booking payment screens. onCreate reads the booking and the now-booking processor
 * from the BookingNowProcessor singleton, along with the active session, and sets the title from
 * the booking date. setContentView adds a subtitle with the ride's start and end times.
 * customizeActionBar installs the payment action bar with its home button hidden. Subclasses must
 * call super.onCreate before setContentView, because setContentView reads bookingInfo without the
 * null check that onCreate uses.
 */
package com.melnoren.android.UI.Activity.Booking.Payment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Model.CPABaseActivity;

public class PaymentActivity extends CPABaseActivity {
    /**
     * Set in onCreate and read by the subclasses' fill methods. It can be null if the processor
     * holds no booking.
     */
    protected BookingInfo bookingInfo;
    protected BookingNowProcessor nowProcessor;
    protected UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nowProcessor = BookingNowProcessor.getInstance();
        bookingInfo = nowProcessor.getBookingInfo();
        userInfo = SessionManager.getActiveSessionInfo();

        if (bookingInfo != null)
                setTitle(CPAUtils.getDateLabel(bookingInfo.getDate()));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Formats the subtitle as "start - end" from the booking's two times.
        setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()), DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));
    }

    @Override
    protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));
        if ( actionBar != null )
        {
            // The title is captured before the custom view takes over the bar, then copied into
            // cpa_title.
            CharSequence actionBarTitle = actionBar.getTitle();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_payment);
            title     = (TextView) findViewById(R.id.cpa_title);
            title.setText(actionBarTitle);
            subtitle  = (TextView) findViewById(R.id.cpa_subtitle);
            actionBarView = actionBar.getCustomView();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // Invisible views receive no touches, so the finish listener below only fires if the
            // button is made visible.
            homeButton.setVisibility(View.INVISIBLE);

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        finish();
                }
            });
        }
    }

}
