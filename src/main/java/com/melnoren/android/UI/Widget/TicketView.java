/*
 * A linear layout that holds one booking and a moving list item for swipe handling. The item is
 * protected and never assigned here, so getMovingItem returns null until other code sets it.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Model.BookingInfo;

public class TicketView extends LinearLayout implements CPAAPIConstants {

    protected MovingListItem movingItem;
    protected View mainView;
    protected BookingInfo bookingInfo;
    public TicketView(Context context, BookingInfo bookingInfo) {
        super(context);
        this.bookingInfo = bookingInfo;
    }

    public MovingListItem getMovingItem() {
        return movingItem;
    }
}
