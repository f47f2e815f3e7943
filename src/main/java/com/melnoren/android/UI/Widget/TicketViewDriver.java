/*
 * Builds a driver-side booking row. The constructor inflates the layout, initialize looks up the
 * views and reads the session user, and fill writes the avatar, name, time window and status look.
 * setAsMovingItem must be called afterwards for swiping to work. Taps and swipes act through
 * CommunityActivity.get(), and do nothing when it returns null. A tap opens a screen chosen by
 * status; a swipe shows a blurred alert carrying a bundle and an action key.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Booking.ApprovedTicketViewDriverActivity;
import com.melnoren.android.UI.Activity.Booking.PendingTicketViewActivity;
import com.melnoren.android.UI.Activity.Buddys.BuddyViewPassengerActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;

/**
 * One booking in the driver's day list. A pending booking can be swiped: right asks to approve the
 * ride ("approve"), left asks to stop riding with this passenger in that direction
 * ("disable_work" for a morning ride, "disable_home" for an evening one). CommunityActivity
 * carries out the action when the blurred alert returns RESULT_OK.
 */
public class TicketViewDriver extends TicketView implements View.OnClickListener {

    TextView timeTextView;
    TextView statusTextView;
    TextView nameTextView;
    ImageView avatarImageView;
    ImageView typeImageView;

    /**
     * The session user, read once, supplies the time window when the booking has none.
     */
    UserInfo userInfo;
    /**
     * Decides the icon set and the alert text; any value other than "morning" gets the evening
     * variants.
     */
    String type;
    /**
     * Stays -1 for rows built without a position.
     */
    int position = -1;

    public TicketViewDriver(Context context, BookingInfo bookingInfo, int position) {
        super(context, bookingInfo);
        // The layout must be inflated into this view before initialize, because findViewById only
        // finds inflated children.
        inflate(getContext(), R.layout.ticket_layout_driver, this);
        this.position = position;
        this.type = bookingInfo.getType();
        initialize();
        // fill reads type and userInfo, so it must run after both are set.
        fill();
        setOnClickListener(this);
    }

    /**
     * For rows without a booking (TicketViewDriverEmpty): nothing is inflated or filled.
     */
    protected TicketViewDriver(Context context, BookingInfo bookingInfo) {
        super(context, bookingInfo);
    }

    public int getPosition() {
        return position;
    }

    void initialize() {
        userInfo = SessionManager.getActiveSessionInfo();
        // mainView is the part that slides when the row becomes a moving item.
        mainView = findViewById(R.id.movingView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        typeImageView = (ImageView) findViewById(R.id.typeImageView);
    }

    void fill() {
        // The avatar loads asynchronously; the name and times are set without waiting for it.
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);
        nameTextView.setText(bookingInfo.getName());

        int startTime = bookingInfo.getTimeStart();
        int endTime = bookingInfo.getTimeEnd();
        // As on the passenger ticket, a booking without times shows the user's window for its type.
        if (startTime <= 0 && userInfo != null) {
            if ("morning".equals(type)) {
                startTime = userInfo.getTimeMorningStart();
                endTime = userInfo.getTimeMorningEnd();
            } else if ("evening".equals(type)) {
                startTime = userInfo.getTimeEveningStart();
                endTime = userInfo.getTimeEveningEnd();
            }
        }
        timeTextView.setText(String.format("%s - %s", DateTimeFormatter.getTime(startTime), DateTimeFormatter.getTime(endTime)));

        processTicketStatus(bookingInfo.getStatus());
    }

    void processTicketStatus(String status) {
        boolean morning = "morning".equals(type);
        // A null status leaves the look the layout defines.
        if (status == null)
            return;
        // Unlisted statuses also fall through and keep the layout's default look.
        switch (status) {
            case "approved":
                statusTextView.setText(R.string.status_approved_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_green_dark_bg);
                typeImageView.setImageResource(morning ? R.drawable.type_htw_2_approved : R.drawable.type_wth_2_approved);
                break;
            case "pending":
                statusTextView.setText(R.string.status_pending_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_orange_bg);
                typeImageView.setImageResource(morning ? R.drawable.type_htw_2_pending : R.drawable.type_wth_2_pending);
                break;
            case "not_happened":
            case "finished":
                // "not_happened" shares the blue look but has its own text.
                statusTextView.setText("finished".equals(status) ? R.string.status_finished_text : R.string.status_not_happend);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_blue_bg);
                typeImageView.setImageResource(morning ? R.drawable.type_htw_5 : R.drawable.type_wth_5);
                break;
            case "now":
            case "confirm":
                // "now" and "confirm" look the same, but onClick treats them differently.
                statusTextView.setText(R.string.status_now_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_violet_bg);
                typeImageView.setImageResource(morning ? R.drawable.type_htw_2_now : R.drawable.type_wth_2_now);
                break;
        }
    }

    /**
     * Makes the ticket swipeable; the adapter hands getMovingItem() to SwipablePullListView.
     */
    public void setAsMovingItem() {
        // Wraps mainView; a tap on the moving item goes to this same onClick.
        movingItem = new MovingListItem(getContext(), mainView);
        movingItem.setOnClickListener(this);
        movingItem.setOnSwipeFinishedListener(new MovingListItem.OnSwipeFinishedListener() {
            @Override
            public void onSwipeFinished(MovingListItem.SwipeType swipeType) {
                CommunityActivity parent = CommunityActivity.get();
                // NONE means the row slid back without completing a swipe, so no alert is shown.
                if (parent == null || swipeType == MovingListItem.SwipeType.NONE)
                    return;
                Bundle options = new Bundle();
                if (swipeType == MovingListItem.SwipeType.RIGHT) {
                    // Approval sends the booking id under "ride_id".
                    options.putInt("ride_id", bookingInfo.getId());
                    // When other bookings share the ride, the alert gets a warning title; the
                    // action is still "approve".
                    if (CPAUtils.hasOtherBookingsWithSameRide(bookingInfo)) {
                        AlertDialogBuilder.blurredAlert(parent, getContext().getString(R.string.has_other_pending_requests_alert_title), getContext().getString(R.string.has_other_pending_requests_alert_message), getContext().getString(R.string.accept_button_text), getContext().getString(R.string.cancel_button_text), true, options, "approve");
                    } else {
                        AlertDialogBuilder.blurredAlert(parent, null, getContext().getString(R.string.ticket_view_driver_approve_alert_message), getContext().getString(R.string.accept_button_text), getContext().getString(R.string.cancel_button_text), true, options, "approve");
                    }
                } else {
                    // A left swipe identifies the passenger by user id instead of the booking.
                    options.putInt("sender_user_id", bookingInfo.getUserId());
                    boolean morning = "morning".equals(type);
                    AlertDialogBuilder.blurredAlert(parent, null, getContext().getString(morning ? R.string.ticket_view_driver_disable_work_alert_message : R.string.ticket_view_driver_disable_home_alert_message), getContext().getString(R.string.button_text_yes), getContext().getString(R.string.button_text_no), true, options, morning ? "disable_work" : "disable_home");
                }
            }
        });
    }

    /**
     * Opens the screen for the booking's status: now details, the approved ride, the pending
     * request (accept/decline), or else the passenger's profile.
     */
    @Override
    public void onClick(View v) {
        CommunityActivity parent = CommunityActivity.get();
        // Rows without a booking return here.
        if (parent == null || bookingInfo == null) return;

        String status = bookingInfo.getStatus();
        if ("now".equals(status)) {
            // Uses the BookingNowProcessor singleton rather than an intent built here.
            BookingNowProcessor.getInstance().openDetailsScreen(parent);
        } else if ("approved".equals(status) || "pending".equals(status)) {
            Intent intent = new Intent(parent, "approved".equals(status) ? ApprovedTicketViewDriverActivity.class : PendingTicketViewActivity.class);
            // The booking is passed as its index in DataStorage's bookings list, not as an object.
            intent.putExtra("booking_index", DataStorage.getInstance().getBookings().indexOf(bookingInfo));
            parent.startActivity(intent);
        } else {
            // Finished, not_happened, confirm, unknown and null statuses all open the passenger's
            // profile.
            Intent buddyIntent = new Intent(parent, BuddyViewPassengerActivity.class);
            buddyIntent.putExtra("sender_user_id", bookingInfo.getUserId());
            parent.startActivity(buddyIntent);
        }
    }
}
