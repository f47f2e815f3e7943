/*
 * Shows a passenger's bookings for one date as a fixed list with a morning row and an evening row.
 * An extra drop-off row goes in front when the closest ride has status "now" on that date. The
 * constructor picks the morning and evening bookings for the date, reads the active session and
 * decides isNow, and getView maps each position to a row kind from those fields alone. Each ticket
 * row becomes an empty ticket or a passenger ticket, depending on the current time, the user's
 * window end times and whether a booking exists.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Widget.DropOffView;
import com.melnoren.android.UI.Widget.TicketView;
import com.melnoren.android.UI.Widget.TicketViewPassenger;
import com.melnoren.android.UI.Widget.TicketViewPassengerEmpty;

import java.util.List;

public class PassengerBookingListAdapter extends DriverBookingListAdapter implements CPAAPIConstants
{
    public PassengerBookingListAdapter(Context c, List<BookingInfo> l, int date)
    {
        super(c, l, date);
        // The date is also kept in this class's own field, which getView compares with today's
        // date.
        this.date = date;
        // If several bookings match the date and type, the later one in the list wins. Null
        // elements, other dates and types other than morning and evening are skipped. The list
        // itself must not be null.
        for (BookingInfo b : l)
        {
            if (b != null && b.getDate() == date)
            {
                if (b.getType().equals("morning"))
                {
                    morningInfo = b;
                }
                else if (b.getType().equals("evening"))
                {
                    eveningInfo = b;
                }
            }
        }
        userInfo = SessionManager.getActiveSessionInfo();
        BookingInfo b = BookingInfo.getCloserRide();
        // The comparison is written as "now".equals, so a null status gives false rather than
        // throwing.
        isNow = b != null && "now".equals(b.getStatus()) && b.getDate() == date;
    }

    int date;
    BookingInfo morningInfo, eveningInfo;

    boolean isNow;

    @Override
    public int getCount()
    {
        // The row count is 3 when isNow holds and 2 otherwise, however many bookings were found. A
        // missing booking is left null.
        return isNow ? 3 : 2;
    }

    UserInfo userInfo;

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        // A new row is built every time: a recycled one keeps the type, booking and padding of
        // the row it was built for.
        TicketView ticketView = null;
        View result;
        if (isNow && position == 0)
        {
            result = new DropOffView(context);
        }
        else
        {
            String type = null;
            BookingInfo b = null;
            // With isNow, position 0 is the drop-off row, 1 is morning and 2 is evening. Without
            // it, 0 is morning and 1 is evening.
            if (position == (isNow ? 1 : 0))
            {
                type = "morning";
                b = morningInfo;
            }
            if (position == (isNow ? 2 : 1))
            {
                type = "evening";
                b = eveningInfo;
            }
            if (userInfo != null)
            {
                int currentTime = DateTimeFormatter.getIntTime(System.currentTimeMillis());
                int currentDate = DateTimeFormatter.getIntDate(System.currentTimeMillis());
                int bookingStartTime;

                // Any type other than "morning" uses the evening end time.
                if ("morning".equals(type))
                {
                    bookingStartTime = userInfo.getTimeMorningEnd();
                }
                else
                {
                    bookingStartTime = userInfo.getTimeEveningEnd();
                }
                if (ticketView == null)
                {
                    // today's window is over and nothing was booked
                    if (currentDate == date && currentTime >= bookingStartTime && b == null)
                    {
                        ticketView = new TicketViewPassengerEmpty(context, null, type);
                    }
                    else
                    {
                        ticketView = new TicketViewPassenger(context, type, date, b);
                    }
                }
            }
            else
            {
                // Without a session, every ticket row is an empty ticket.
                ticketView = new TicketViewPassengerEmpty(context, null, type);
            }
            result = ticketView;
        }
        // Only the first row is pushed down by the main-screen title height. That row is the
        // drop-off row when isNow holds, and the morning ticket otherwise.
        if (position == 0)
        {
            int top = context.getResources().getDimensionPixelOffset(R.dimen.cpa_mainscreen_title_height);
            result.setPadding(0, top, 0, 0);
        }
        return result;
    }


}
