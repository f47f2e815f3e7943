/*
 * An empty passenger ticket that only shows the ride-direction icon. The constructor inflates the
 * empty layout, binds the icon, then picks the morning or evening image from type. Any other type
 * keeps the layout's own image.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.widget.ImageView;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.R;

public class TicketViewPassengerEmpty extends TicketView implements CPAAPIConstants.Booking {

    ImageView typeImageView;

    public TicketViewPassengerEmpty(Context context, BookingInfo bookingInfo, String type) {
        super(context, bookingInfo);
        inflate(context, R.layout.ticket_layout_passenger_empty, this);
        initialize();
        switch (type) {
            case "morning":
                typeImageView.setImageResource(R.drawable.type_htw_5);
                break;
            case "evening":
                typeImageView.setImageResource(R.drawable.type_wth_5);
                break;
        }
    }

    /**
     * Must run before the type switch in the constructor, which writes to typeImageView.
     */
    void initialize ()
    {
        typeImageView = findViewById(R.id.typeImageView);
    }
}
