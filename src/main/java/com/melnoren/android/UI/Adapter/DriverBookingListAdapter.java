/*
 * Builds the driver's booking list for one date. When the closest ride from
 * BookingInfo.getCloserRide has status now and the same date, the list gets an extra drop-off row
 * at the top. Each booking becomes a TicketViewDriver, and pending bookings are marked as moving
 * items. A null booking becomes an empty morning or evening placeholder. A shared touch listener
 * records the moving item of the ticket last pressed, which getTouchedItem and getItem(-1) return.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.R;
import com.melnoren.android.UI.Widget.DropOffView;
import com.melnoren.android.UI.Widget.MovingListItem;
import com.melnoren.android.UI.Widget.TicketView;
import com.melnoren.android.UI.Widget.TicketViewDriver;
import com.melnoren.android.UI.Widget.TicketViewDriverEmpty;

import java.util.ArrayList;
import java.util.List;

public class DriverBookingListAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * Compared by equality with each booking's getDate to decide whether the drop-off row appears.
     */
    protected int date;

    protected MovingListItem touchedItem;

    protected List<BookingInfo> bookings = new ArrayList<>();

    boolean isNow;

    public DriverBookingListAdapter(@NonNull Context context, List<BookingInfo> bookingInfos, int date) {
        this.context = context;
        this.date = date;
        // A null list keeps the empty default, so getCount returns 0, or 1 when isNow is set.
        if (bookingInfos != null) bookings = bookingInfos;
        BookingInfo b = BookingInfo.getCloserRide();
        // Evaluated once at construction. Putting the literal first means a null status gives
        // false.
        this.isNow = b != null && "now".equals(b.getStatus()) && b.getDate() == date;

    }

    @Override
    public int getCount() {
        // Example: with 3 bookings and isNow set there are 4 rows; row 0 is the drop-off and rows
        // 1 to 3 show bookings 0 to 2.
        return isNow ? bookings.size() + 1 : bookings.size();
    }

    @Override
    public Object getItem(int i) {
        // -1 works as a special position that returns the last touched moving item; every other
        // position gives null.
        if (i == -1) return touchedItem;
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * On ACTION_DOWN it stores the moving item of the touched ticket, then hands the event to the
     * view's own onTouchEvent so its normal touch handling and return value are kept.
     */
    View.OnTouchListener detectTouchedElement = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Log.d("QERTY1234", "ACTION " + ((TicketViewDriver) view).getPosition());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchedItem = ((TicketView) view).getMovingItem();
                    break;
            }

            return view.onTouchEvent(event);
        }
    };

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BookingInfo bookingInfo = null;
        if (isNow) {
            // Row i shows booking i-1. Row 0 reads none, as the drop-off view below replaces it.
            bookingInfo = i > 0 ? bookings.get(i-1) : null;
        } else {
            bookingInfo = bookings.get(i);
        }
        Log.d("ADAPTER", "Booking " + i + " " + bookingInfo);
        if (isNow && i==0){
            view = new DropOffView(context);
        } else {
            if (bookingInfo!=null)
            {
                view = new TicketViewDriver(context, bookingInfo, i);
                if ("pending".equals(bookingInfo.getStatus())) {
                    Log.d("DriverListAdapter", "moving item " + bookingInfo.getName());
                    ((TicketViewDriver)view).setAsMovingItem();
                }

            }
            else {
                // A null booking in the first booking row gets the morning placeholder and one in
                // the last row gets the evening one; with isNow and 3 rows, row 1 is morning and
                // row 2 is evening.
                if (i==(isNow?1:0)) {
                    view = new TicketViewDriverEmpty(context, "morning");
                }
                else if (i==getCount()-1) {
                    view = new TicketViewDriverEmpty(context, "evening");
                }
                else Log.d("DriverListAdapter", "Something went wrong");

            }
            // Every row except the drop-off row gets the shared touch listener.
            view.setOnTouchListener(detectTouchedElement);
        }
        // Padding is reset first, and then only row 0 is offset by the title height so that it
        // sits below the title.
        view.setPadding(0,0,0,0);
        if (i==0)
            view.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.cpa_mainscreen_title_height),0,0);
        return view;
    }


    public MovingListItem getTouchedItem() {
        return touchedItem;
    }
}
