/*
 * Builds an empty row from a type string alone. The protected parent constructor inflates nothing,
 * so this one inflates its own layout and sets only the icon. A type other than "morning" or
 * "evening" keeps the layout's default icon.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.widget.ImageView;

import com.melnoren.android.R;

/**
 * The driver's empty "morning" or "evening" row: only the ride-type icon. It is a TicketViewDriver
 * because DriverBookingListAdapter casts every touched row to that type; having no booking, it
 * reports position -1 and is never swipeable.
 */
public class TicketViewDriverEmpty extends TicketViewDriver {

    public TicketViewDriverEmpty(Context context, String type) {
        super(context, null);
        inflate(context, R.layout.ticket_layout_driver_empty, this);
        this.type = type;
        typeImageView = (ImageView) findViewById(R.id.typeImageView);
        switch (type) {
            case "morning":
                typeImageView.setImageResource(R.drawable.type_htw_5);
                break;
            case "evening":
                typeImageView.setImageResource(R.drawable.type_wth_5);
                break;
        }
    }
}
