/*
 * Shows one passenger ride ticket for a morning or evening slot. With no booking it is a search
 * card offering to find a driver; with a booking it is an active card styled by the booking's
 * status. The constructor inflates the layout, binds views in initialize, then fill picks the
 * empty or active branch, and processTicketStatus sets colours, icons and button roles for the
 * status. onClick routes taps: cancel and negative send a cancel request and clear the card at
 * once, and find builds a local pending booking and calls sendBooking. The shared blocked flag
 * stops a second cancel or find request while a server answer is awaited, and each answer either
 * restores the card or asks CommunityActivity to refresh.
 */
package com.melnoren.android.UI.Widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Booking.ApprovedTicketViewPassengerActivity;
import com.melnoren.android.UI.Activity.Buddys.BuddyViewDriverActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Tutorial.TutorialManager;
import com.galdevo.apps.CustomRatingBar;

/**
 * bookingInfo and mainView are not declared here, so they come from TicketView. onClick and the
 * server callbacks read and replace bookingInfo, and fill draws whatever it holds.
 */
public class TicketViewPassenger extends TicketView implements View.OnClickListener {

    TextView timeTextView;
    TextView statusTextView;
    TextView nameTextView;
    TextView detailsTextView;
    ImageView avatarImageView;
    ImageView typeImageView;
    ImageView typeImageView1;
    ImageView favoriteImageView;
    ImageView callImageView;
    TextView timeStartTextView;
    TextView timeEndTextView;
    TextView priceTextView;
    TextView priceTextView1;
    View priceLayout;
    View priceLayout1;
    TextView freeRideTextView;
    Button cancelButton;
    Button findButton;
    CustomRatingBar ratingBar;
    TextView negativeButton;
    TextView positiveButton;
    View driverSearch;
    View main;
    View activeLayout;
    View searchLayout;

    View dropOffButton;

    /**
     * Session snapshot taken once in initialize. When it is null, fill leaves the inflated layout
     * untouched, so neither the search card nor the active card gets filled.
     */
    UserInfo userInfo;
    /**
     * Expected to be "morning" or "evening". It must not be null, because fillEmptyTicket and
     * fillActiveTicket switch on it and processTicketStatus calls equals on it. Any other value
     * falls to the evening images in processTicketStatus and matches no case elsewhere.
     */
    String type = null;
    /**
     * Set before a cancel or find request starts and cleared in its callback, so repeated taps
     * start no second request in the meantime.
     */
    boolean blocked = false;
    /**
     * Day of the ride, sent with the booking request and compared with
     * DateTimeFormatter.getIntDate of today in isOpeningBookingCloseToNow.
     */
    int date;

    /**
     * Order matters: initialize must bind the views before fill touches them, and type and date
     * must be set before fill, because fill reads type.
     */
    public TicketViewPassenger(Context context, String type, int date, BookingInfo bookingInfo) {
        super(context, bookingInfo);
        // Attaches the passenger layout to this view, so the findViewById calls in initialize can
        // find its children.
        inflate(getContext(), R.layout.ticket_layout_passenger, this);
        initialize();
        this.type = type;
        this.date = date;
        fill(bookingInfo);
    }

    /**
     * This view is the click listener for the drop-off, positive, negative, cancel, find and call
     * buttons and for activeLayout, and onClick tells them apart by view id.
     */
    void initialize() {
        userInfo = SessionManager.getActiveSessionInfo();
        dropOffButton = findViewById(R.id.dropOffButton);
        dropOffButton.setOnClickListener(this);
        mainView = findViewById(R.id.movingView);
        priceLayout = findViewById(R.id.priceLayout);
        priceLayout1 = findViewById(R.id.priceLayout1);
        nameTextView = findViewById(R.id.nameTextView);
        timeTextView = findViewById(R.id.timeTextView);
        statusTextView = findViewById(R.id.statusTextView);
        priceTextView = findViewById(R.id.priceTextView);
        priceTextView1 = findViewById(R.id.priceTextView1);
        freeRideTextView = findViewById(R.id.freeRideView);
        timeStartTextView = findViewById(R.id.timeStartTextView);
        timeEndTextView = findViewById(R.id.timeEndTextView);
        detailsTextView = findViewById(R.id.detailsTextView);
        positiveButton = findViewById(R.id.buttonPositive);
        positiveButton.setOnClickListener(this);
        negativeButton = findViewById(R.id.buttonNegative);
        negativeButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        findButton = findViewById(R.id.findButton);
        findButton.setOnClickListener(this);

        avatarImageView = findViewById(R.id.avatarImageView);
        typeImageView = findViewById(R.id.typeImageView);
        typeImageView1 = findViewById(R.id.typeImageView1);
        favoriteImageView = findViewById(R.id.favoriteImageView);
        callImageView = findViewById(R.id.callImageView);
        callImageView.setOnClickListener(this);
        driverSearch = findViewById(R.id.driverSearch);
        main = findViewById(R.id.main);
        activeLayout = findViewById(R.id.activeLayout);
        searchLayout = findViewById(R.id.searchLayout);
        activeLayout.setOnClickListener(this);

        ratingBar = findViewById(R.id.ratingBar);
    }

    /**
     * Chooses between the two halves of the layout. A null booking shows searchLayout and the
     * find-driver card, and any booking shows activeLayout with its details.
     */
    void fill(BookingInfo bookingInfo) {
        if (userInfo != null) {
            if (bookingInfo == null) {
                activeLayout.setVisibility(GONE);
                searchLayout.setVisibility(VISIBLE);
                fillEmptyTicket();
            } else {
                activeLayout.setVisibility(VISIBLE);
                searchLayout.setVisibility(GONE);
                fillActiveTicket();
            }
        }
    }

    /**
     * Draws a known booking: avatar, name, time window, price or free-ride badge, favourite mark,
     * rating, then the status styling.
     */
    void fillActiveTicket() {
        CPAUtils.downloadImageAsync(bookingInfo.getPictureURL(), avatarImageView);

        nameTextView.setText(bookingInfo.getName());

        int startTime = 0;
        int endTime = 0;

        // A positive start time means the booking carries its own window. Otherwise the user's
        // default window for the slot is used, and a type matching neither case leaves 0 to 0.
        if (bookingInfo.getTimeStart() > 0) {
            startTime = bookingInfo.getTimeStart();
            endTime = bookingInfo.getTimeEnd();
        } else {
            switch (type) {
                case "morning":
                    startTime = userInfo.getTimeMorningStart();
                    endTime = userInfo.getTimeMorningEnd();
                    break;
                case "evening":
                    startTime = userInfo.getTimeEveningStart();
                    endTime = userInfo.getTimeEveningEnd();
                    break;
            }
        }

        // Both times go through DateTimeFormatter.getTime and are joined as "start - end".
        timeTextView.setText(String.format("%s - %s", DateTimeFormatter.getTime(startTime), DateTimeFormatter.getTime(endTime)));

        // Corporate-community users see no price at all, not even the free-ride badge.
        if (userInfo != null && userInfo.isInCorpCommunity()) {
            priceLayout.setVisibility(INVISIBLE);
        } else {
            if (bookingInfo.isFreeRide()) {
                priceLayout.setVisibility(INVISIBLE);
                freeRideTextView.setVisibility(VISIBLE);
            } else {
                priceLayout.setVisibility(VISIBLE);
                // Integer division drops the remainder, so a price of 1250 shows as "12" and 99
                // shows as "0".
                priceTextView1.setText(Integer.toString(bookingInfo.getPrice() / 100));
                freeRideTextView.setVisibility(INVISIBLE);
            }
        }

        if (bookingInfo.isFavorite()) {
            favoriteImageView.setVisibility(VISIBLE);
        } else {
            favoriteImageView.setVisibility(INVISIBLE);
        }

        // The stored rating is divided by ten, so a value of 45 gives the bar a score of 4.5.
        ratingBar.setScore(bookingInfo.getRating() / 10.0f);

        // Runs last, because it may hide the driver-search panel and show main again after the
        // steps above.
        processTicketStatus(bookingInfo.getStatus());
    }

    /**
     * Shows the driver-search panel instead of the main card and fills it with the user's default
     * cost, window and images for the slot.
     */
    void fillEmptyTicket() {
        driverSearch.setVisibility(VISIBLE);
        main.setVisibility(GONE);

        // Only hides priceLayout1. Nothing here makes it visible, so for other users it keeps its
        // inflated visibility.
        if (userInfo != null && userInfo.isInCorpCommunity()) {
            priceLayout1.setVisibility(INVISIBLE);
        }

        switch (type) {
            case "morning":
                // Same whole-unit division as the active price: a cost of 700 shows "7".
                priceTextView.setText(Integer.toString(userInfo.getMorningRideCost() / 100));
                findButton.setText(R.string.find_morning_button_text);
                typeImageView1.setImageResource(R.drawable.type_htw_5);
                timeStartTextView.setText(DateTimeFormatter.getTime(userInfo.getTimeMorningStart()));
                timeEndTextView.setText(DateTimeFormatter.getTime(userInfo.getTimeMorningEnd()));
                break;
            case "evening":
                priceTextView.setText(Integer.toString(userInfo.getEveningRideCost() / 100));
                findButton.setText(R.string.find_evening_button_text);
                typeImageView1.setImageResource(R.drawable.type_wth_5);
                timeStartTextView.setText(DateTimeFormatter.getTime(userInfo.getTimeEveningStart()));
                timeEndTextView.setText(DateTimeFormatter.getTime(userInfo.getTimeEveningEnd()));
                break;
        }
    }

    /**
     * The drop-off button is hidden for every status. A status matching no case gets no other
     * styling, and a null status throws, because Java's switch on a String rejects null.
     */
    void processTicketStatus(String status) {
        dropOffButton.setVisibility(GONE);
        switch (status) {
            case "approved":
                detailsTextView.setTextColor(getContext().getResources().getColor(R.color.cpa_green_dark));
                driverSearch.setVisibility(GONE);
                main.setVisibility(VISIBLE);
                statusTextView.setText(R.string.status_approved_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_green_dark_bg);
                if (type.equals("morning"))
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_htw_2_approved));
                else
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_wth_2_approved));
                positiveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                positiveButton.setText(R.string.positive_button_text);
                positiveButton.setEms(getResources().getInteger(R.integer.cpa_ticket_button_ems));
                negativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                negativeButton.setText(R.string.negative_button_text);
                negativeButton.setEms(getResources().getInteger(R.integer.cpa_ticket_button_ems));
                callImageView.setVisibility(VISIBLE);
                callImageView.setImageResource(R.drawable.call_button_green_icon);
                break;

            // A pending booking keeps the search panel visible. Its buttons become icon-only:
            // clearing the text and setting ems to 0 lets the check and cross drawables size them.
            case "pending":
                driverSearch.setVisibility(VISIBLE);
                main.setVisibility(GONE);
                statusTextView.setText(R.string.status_pending_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_orange_bg);
                if (type.equals("morning"))
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_htw_2_pending));
                else
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_wth_2_pending));

                positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_green, 0, 0, 0);
                positiveButton.setText("");
                positiveButton.setEms(0);
                negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cross_white, 0, 0, 0);
                negativeButton.setText("");
                negativeButton.setEms(0);
                break;

            // No break on purpose: not_happened sets its own status text, then shares the finished
            // styling below.
            case "not_happened":
                statusTextView.setText(R.string.status_not_happend);

            case "finished":
                detailsTextView.setTextColor(getContext().getResources().getColor(R.color.cpa_dark_blue));
                driverSearch.setVisibility(GONE);
                main.setVisibility(VISIBLE);
                if (type.equals("morning"))
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_htw_5));
                else
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_wth_5));
                // The check stops the finished text from overwriting the not_happened text set
                // above.
                if (status.equals("finished"))
                    statusTextView.setText(R.string.status_finished_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_blue_bg);
                positiveButton.setVisibility(INVISIBLE);
                negativeButton.setVisibility(INVISIBLE);
                callImageView.setVisibility(GONE);
                break;
            // "now" and "confirm" share the violet styling and the see-driver positive button.
            case "now":
            case "confirm":
                detailsTextView.setTextColor(getContext().getResources().getColor(R.color.cpa_violet));
                driverSearch.setVisibility(GONE);
                main.setVisibility(VISIBLE);
                statusTextView.setText(R.string.status_now_text);
                findViewById(R.id.bottom).setBackgroundResource(R.drawable.booking_bottom_violet_bg);
                if (type.equals("morning"))
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_htw_2_now));
                else
                    typeImageView.setImageDrawable(getResources().getDrawable(R.drawable.type_wth_2_now));
                positiveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                positiveButton.setText(R.string.see_driver_button_text);
                positiveButton.setEms(getResources().getInteger(R.integer.cpa_ticket_button_ems));
                negativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                negativeButton.setText(R.string.negative_button_text);
                negativeButton.setEms(getResources().getInteger(R.integer.cpa_ticket_button_ems));
                positiveButton.setSelected(true);
                callImageView.setVisibility(VISIBLE);
                callImageView.setImageResource(R.drawable.call_button_violet_icon);
                break;
        }
    }

    /**
     * Every tap is ignored when no CommunityActivity instance is available, because each action
     * below needs it to start screens or refresh.
     */
    @Override
    public void onClick(View v)
    {
        CommunityActivity parent = CommunityActivity.get();
        if (parent == null) return;

        switch (v.getId()) {
            case R.id.activeLayout:
                // Maps the status to a route. "now" opens the live ride details, "approved" opens
                // the approved-ticket screen, "pending" does nothing, and any other status opens
                // the driver's profile.
                int i = 0;
                String status = bookingInfo.getStatus();
                switch (status) {
                    case "now":
                        i = 0;
                        break;
                    case "approved":
                        i = 1;
                        break;
                    case "pending":
                        i = 2;
                        break;
                    default:
                        i = -1;
                }
                switch (i) {
                    case 0:
                        BookingNowProcessor.getInstance().openDetailsScreen(parent);
                        break;

                    case 1:
                        Intent intent = new Intent(parent, ApprovedTicketViewPassengerActivity.class);
                        // The screen gets the booking's position in DataStorage's list instead of
                        // the object itself. indexOf compares with equals and gives -1 when the
                        // booking is not in the list.
                        intent.putExtra("booking_index", DataStorage.getInstance().getBookings().indexOf(bookingInfo));
                        parent.startActivity(intent);
                        break;

                    case 2:
                        break;

                    default:
                        Intent buddyIntent = new Intent(parent, BuddyViewDriverActivity.class);
                        buddyIntent.putExtra("sender_user_id", bookingInfo.getUserId());
                        parent.startActivity(buddyIntent);
                        break;
                }

                break;


            // Cancels the booking behind this ticket. On success the activity refreshes and the
            // field is cleared, and on failure the card is redrawn and the server message is
            // shown.
            case R.id.cancelButton:
                if (!blocked) {
                    blocked = true;
                    ApiHelper.cancelPassengerBookingRequest(bookingInfo.getId(), new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                            blocked = false;
                            if (success) {
                                MixpanelHelper.trackEvent("pax_cancel_req");
                                CommunityActivity.get().updateActivity();
                                // Cleared after the refresh call so that the field matches the
                                // empty card drawn by fill(null).
                                bookingInfo = null;
                            } else {
                                // The booking is still there, so the ticket shows it again.
                                fill(bookingInfo);
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // The ticket is cleared before the server answers. The field keeps the booking
                    // until then.
                    fill(null);
                }
                break;

            // Same request and recovery as the cancel button. The only difference is on success:
            // for a live "now" booking the live ride processing is stopped first, and the
            // analytics event differs.
            case R.id.buttonNegative:
                if (!blocked) {
                    blocked = true;

                    ApiHelper.cancelPassengerBookingRequest(bookingInfo.getId(), new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                            blocked = false;
                            if (success) {
                                // The status is read inside the callback, from the booking still
                                // held in the field, because fill(null) does not clear it.
                                if ("now".equals(bookingInfo.getStatus())) {
                                    BookingNowProcessor.getInstance().stopNowProcessing();
                                    MixpanelHelper.trackEvent("pax_booking_cancel_now");
                                } else {
                                    MixpanelHelper.trackEvent("pax_cancel_booking");
                                }
                                parent.updateActivity();
                                bookingInfo = null;
                            } else {
                                // The booking is still there, so the ticket shows it again.
                                fill(bookingInfo);
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }

                    });

                    // Same clearing before the answer as the cancel button.
                    fill(null);
                }

                break;

            case R.id.callImageView:
                MixpanelHelper.trackEvent("call");

                // Without the permission, this tap requests it (request code 11) from the parent
                // activity, which places the call to the number kept in the shared bundle once it
                // is granted.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL with a tel: URI dials straight away instead of opening the
                    // dialer, which is why CALL_PHONE must be granted first.
                    getContext().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
                } else {
                    Bundle phone = new Bundle();
                    phone.putString("phone", bookingInfo.getPhone());
                    DataStorage.getInstance().setBundle(phone);
                    ActivityCompat.requestPermissions(parent, new String[]{Manifest.permission.CALL_PHONE}, CPAUtils.PERMISSION_REQUEST_CODE_PHONE);
                }
                break;

            // Approved bookings open a chat with the driver's user id, and live "now" bookings
            // open the details screen. Any other status leaves the tap without effect.
            case R.id.buttonPositive:

                int p = -1;
                switch (bookingInfo.getStatus()) {
                    case "approved":
                        p = 0;
                        break;

                    case "now":
                        p = 1;
                        break;
                }

                switch (p) {
                    case 0:
                        ChatManager.openChatAsyncWith(parent, bookingInfo.getUserId());
                        break;

                    case 1:
                        BookingNowProcessor.getInstance().openDetailsScreen(parent);
                        break;
                }
                break;

            case R.id.findButton:
                if (!blocked) {
                    blocked = true;
                    // A local placeholder with status "pending" makes the card show the pending
                    // styling right away, while sendBooking waits for the server.
                    bookingInfo = new BookingInfo("pending");
                    fill(bookingInfo);

                    sendBooking();
                }
                break;
        }
    }

    /**
     * Either shows a one-time first-ride alert or sends the booking. The alert shows only for a
     * user with zero rides, the "first_ride" tutorial flag unset, user type 1 and a free ride on
     * offer, and it carries the ride type and date under the "create_ride_pax" action. On that
     * branch no request is sent from here.
     */
    void sendBooking() {
        if (userInfo != null && userInfo.getRides() == 0 && !TutorialManager.check("first_ride") && userInfo.getType() == 1 && BookingInfo.getFreeRide() != null) {
            // Stored before the alert is shown, so it appears only once even if the user dismisses
            // it.
            TutorialManager.rememberTrue("first_ride");

            Bundle args = new Bundle();
            args.putString("ride_type", type);
            args.putInt("date", date);
            AlertDialogBuilder.blurredAlert(CommunityActivity.get(), null, getContext().getString(R.string.passenger_first_ride_alert_message), getContext().getString(R.string.got_it_button_text), getContext().getString(R.string.cancel_button_text), false, args, "create_ride_pax");
        } else {
            ApiHelper.sendPassengerBookingRequest(type, date, new TypedCallback<SendPassengerBookingInputModel>() {
                @Override
                public void onRequestComplete(boolean success, SendPassengerBookingInputModel result, String message) {
                    // Cleared on any answer, so the find and cancel buttons work again.
                    blocked = false;
                    if (success) {
                        MixpanelHelper.trackEvent("pax_booking_req");
                        SimpleAnalyticHelper.trackEvent("pax_booking_req");
                        SimpleAnalyticHelper.trackFacebookEvent("pax_booking_req");
                        // 598: no driver could be found for this booking
                        if (result.getStatus() == 598) {
                            AlertDialogBuilder.blurredAlert(CommunityActivity.get(), null, getContext().getString(R.string.cannot_find_driver_alert_message), getContext().getString(R.string.button_text_yes), getContext().getString(R.string.button_text_no_thanks), false, null, "commute");
                        } else {
                            // When the slot starts soon today, an alert is shown instead of the
                            // refresh. In every other success case the activity refreshes at once.
                            if (isOpeningBookingCloseToNow()) {
                                AlertDialogBuilder.blurredAlert(CommunityActivity.get(), null, getContext().getString(R.string.sending_booking_close_to_now_alert_message), getContext().getString(R.string.got_it_button_text));
                            } else {
                                CommunityActivity.get().updateActivity();
                            }
                        }
                    } else {
                        // On failure the pending placeholder is dropped, and the card goes back to
                        // the search view with the server's message.
                        bookingInfo = null;
                        fill(bookingInfo);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * True only when the booking is for today and compareIntTimes between the slot's default start
     * time and the current time gives less than 4. Any type other than morning or evening gives
     * false.
     */
    boolean isOpeningBookingCloseToNow() {
        int time = DateTimeFormatter.getIntTime(System.currentTimeMillis());
        int today = DateTimeFormatter.getIntDate(System.currentTimeMillis());
        return date == today && (("morning".equals(type) && DateTimeFormatter.compareIntTimes(userInfo.getTimeMorningStart(), time) < 4) || ("evening".equals(type) && DateTimeFormatter.compareIntTimes(userInfo.getTimeEveningStart(), time) < 4));
    }
}
