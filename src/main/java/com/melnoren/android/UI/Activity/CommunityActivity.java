/*
 * The main schedule screen: it loads the user's bookings from the server and shows them in a
 * vertical pager, one date per page. It also reacts to incoming intents, mostly from
 * notifications, by moving the pager or opening other screens. updateActivity is the central
 * refresh and runs on every resume and on plain new intents. Its callback stores the bookings,
 * rebuilds the pager, drives the "now" ride processor and then replays any intent action deferred
 * during onCreate. Date-dependent actions are deferred there because the date list only exists
 * after the first fetch. The shared DataStorage bundle carries notification extras and is cleared
 * once an action uses them.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.Booking.GetBookingInformationInputModel;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Model.Operation;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Booking.PendingTicketViewActivity;
import com.melnoren.android.UI.Activity.Buddys.BuddyListActivity;
import com.melnoren.android.UI.Activity.User.CarActivity;
import com.melnoren.android.UI.Activity.User.FreeCreditActivity;
import com.melnoren.android.UI.Activity.User.PaymentOptionsActivity;
import com.melnoren.android.UI.Activity.User.UserCreditsActivity;
import com.melnoren.android.UI.Activity.User.UserProfileActivity;
import com.melnoren.android.UI.Model.BaseCommunityActivity;
import com.melnoren.android.UI.Tutorial.TutorialManager;
import com.melnoren.android.UI.Widget.CPAViewPager.CPAFragmentPagerAdapter;
import com.melnoren.android.UI.Widget.CPAViewPager.CPAVerticalPager;
import com.melnoren.android.UI.Widget.MenuHelper;
import com.melnoren.android.UI.Widget.OnPageChangeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityActivity extends BaseCommunityActivity implements CPAAPIConstants, OnPageChangeListener {
    private static final String LOG_TAG = "Community activity";
    /**
     * Set in onCreate and cleared in onDestroy, so get() returns null before creation and after
     * destruction.
     */
    static CommunityActivity self = null;
    boolean alertDialogShown = false;

    public static CommunityActivity get() {
        return self;
    }

    Button dropOffButton;
    View progressBar;
    TextView titleTextView;
    TextView messageTextView;
    ImageView emptyImageView;
    /**
     * Used both as an activity request code in onActivityResult and as a permission request code
     * in onRequestPermissionsResult.
     */
    public static final int DROP_OFF_REQUEST = 10;
    /**
     * True only between onResume and onPause; static so isActive() can answer without holding an
     * instance.
     */
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already started finishing during its onCreate, layout, view binding
        // and intent handling are all skipped.
        if (isFinishing())
            return;
        CPALog.d("Community","on create");

        setContentView(R.layout.community_activity);
        // Assigned before any intent is handled, so get() already returns this instance for
        // anything started from processIntentAction.
        self = this;
        initialize();
        // Passing true makes date-dependent actions only set the deferral flag here; they run
        // later from the fetch callback.
        processIntentAction(getIntent(), true);
    }

    /**
     * Set when an action needing loaded dates arrives during onCreate; the success callback in
     * updateActivity resets it and replays getIntent() with isOnCreate false.
     */
    boolean needToProcessIntentAction = false;

    /**
     * Dispatches an intent action to a pager move or a new screen, reading extra arguments from
     * the shared notification bundle where the intent lacks them.
     */
    void processIntentAction(Intent intent, boolean isOnCreate) {
        CPALog.d(LOG_TAG, "OnCreate " + isOnCreate + ", Intent action : " +
                ((intent != null) ? intent.getAction() : "Null intent"));
        DataStorage ds = DataStorage.getInstance();

        Bundle remoteBundle = ds.getBundle();
        // Runs for every intent passed in, even one with no action, so any pending notification id
        // is marked read; no callback is passed.
        if (remoteBundle != null && remoteBundle.getString("notification_id") != null)
            ApiHelper.setNotificationReaded(remoteBundle.getString("notification_id"), null);

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "open_page":
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }
                    // The intent extra wins; the bundle is consulted only when the extra is absent
                    // (-1). With dates [20, 21, 22] and a booking dated 21, the pager moves to
                    // page 1.
                    int rideId = intent.getIntExtra("ride_id", -1);
                    if (rideId == -1 && remoteBundle != null)
                        rideId = remoteBundle.getInt("ride_id", -1);
                    // The bundle is cleared whether or not a matching booking is found.
                    ds.clearBundle();
                    BookingInfo b = ds.findBookingById(rideId);
                    Log.d(LOG_TAG, "Finded booking " + b);
                    if (b != null && getDates() != null && getDates().size() > 0 && getDates().contains(b.getDate())) {
                        pager.setCurrentItem(getDates().indexOf(b.getDate()));
                    }
                    break;
                case "open_tomorrow_page":
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }
                    // Unlike open_page, a missing date is only logged and the pager stays where it
                    // is.
                    if (getDates().contains(tomorrowIntDate)) {
                        pager.setCurrentItem(getDates().indexOf(tomorrowIntDate));
                    } else {
                        CPALog.e("Intent process", "Cannot open tomorrow page");
                    }
                    break;
                case "open_today_evening_booking_details":
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }

                    // Looks for today's evening booking among the stored bookings and passes its
                    // position in that same list as booking_index.
                    BookingInfo request = BookingInfo.findBookingBy(currentIntDate, "evening", ds.getBookings());
                    if (request != null) {
                        Intent intent1 = new Intent(this, PendingTicketViewActivity.class);
                        intent1.putExtra("booking_index", ds.getBookings().indexOf(request));
                        startActivity(intent1);
                    } else {
                        CPALog.e("Intent process", "Cannot open booking request details");
                    }
                    break;
                case "buddy":
                    // Acts only when the bundle carries an id; the action string is forwarded so
                    // the buddy list receives it unchanged.
                    if (remoteBundle != null && remoteBundle.getInt("id", -1) != -1) {
                        int id = remoteBundle.getInt("id");
                        ds.clearBundle();
                        Intent intent1 = new Intent(this, BuddyListActivity.class);
                        intent1.setAction(intent.getAction());
                        intent1.putExtra("id", id);
                        startActivity(intent1);
                    }
                    break;
                case "chat_open":
                    // The intent extra is read second and overrides the bundle value. For example,
                    // bundle 5 and intent 7 give 7, while an intent with extras but no
                    // sender_user_id keeps 5.
                    if (remoteBundle != null || intent.getExtras() != null) {
                        int userId = -1;
                        if (remoteBundle != null)
                            userId = remoteBundle.getInt("sender_user_id", userId);
                        if (intent.getExtras() != null)
                            userId = intent.getIntExtra("sender_user_id", userId);

                        CPALog.d(LOG_TAG, "Try to open chat with " + userId);

                        if (userId != -1) {
                            ds.clearBundle();
                            ChatManager.openChatAsyncWith(this, userId);
                        }
                    }
                    break;
                case "chat":
                    // Without a usable id the notifications list opens instead of a chat, and the
                    // method returns at once.
                    if (remoteBundle == null || remoteBundle.getInt("id", -1) == -1) {
                        Intent intent1 = new Intent(this, NotificationsActivity.class);
                        intent1.setAction(intent.getAction());
                        startActivity(intent1);
                        return;
                    } else {
                        int id = remoteBundle.getInt("id", -1);
                        ds.clearBundle();
                        ChatManager.openChatAsyncWith(this, id);
                    }
                    break;
                case "profile":
                    startActivity(new Intent(this, UserProfileActivity.class));

                    break;
                case "commute":
                    Intent intent1 = new Intent(this, UserProfileActivity.class);
                    intent1.setAction(intent.getAction());
                    startActivity(intent1);
                    break;
                // Both credit actions open the credit screen only for type 0 users, the type that
                // gets the driver texts and driver booking request.
                case "credit":
                    if (userInfo != null && userInfo.getType() == 0)
                        startActivity(new Intent(this, UserCreditsActivity.class));
                    break;
                case "open_credit":
                    if (userInfo != null && userInfo.getType() == 0)
                        startActivity(new Intent(this, UserCreditsActivity.class));
                    break;
                case "created":
                    // Refreshes user info from the server, then refreshes the screen whether or
                    // not that request succeeded.
                    SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, GetUserInfoInputModel result, String message) {
                            updateActivity();
                        }
                    });
                    break;
                case "day":
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }
                    // The bundle holds an int date; the pager jumps only if that date is among the
                    // loaded ones, and the bundle is cleared either way.
                    if (remoteBundle != null && remoteBundle.getInt("date", -1) != -1) {
                        int date = remoteBundle.getInt("date");
                        ds.clearBundle();
                        if (getDates().contains(date))
                            pager.setCurrentItem(getDates().indexOf(date));
                    }
                    break;
                case "pending":
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }
                    if (userInfo.getType() == 0 && remoteBundle != null && remoteBundle.getInt("id", -1) != -1) {
                        BookingInfo bookingInfo =
                                ds.findBookingById(remoteBundle.getInt("id", -1));
                        // The ticket opens, and the bundle is cleared, only while the booking is
                        // still pending; otherwise nothing happens.
                        if (bookingInfo != null && "pending".equals(bookingInfo.getStatus())) {
                            ds.clearBundle();
                            Intent intent2 = new Intent(this, PendingTicketViewActivity.class);
                            intent2.putExtra("booking_index", ds.getBookings().indexOf(bookingInfo));
                            startActivity(intent2);
                        }
                    }
                    break;
                case "now":
                    // "now" waits for the first fetch when it arrives in onCreate, while
                    // "now_open" below opens the details screen at once.
                    if (isOnCreate) {
                        needToProcessIntentAction = true;
                        return;
                    }
                    BookingNowProcessor.getInstance().openDetailsScreen(this);
                    break;
                case "reg_end":
                    // Shows the six-image driver tutorial after registration; passengers get
                    // nothing here.
                    if (userInfo != null && userInfo.getType() == 0) {
                        TutorialManager.show(this, new int[]{R.drawable.driver_tutorial_1, R.drawable.driver_tutorial_2, R.drawable.driver_tutorial_3, R.drawable.driver_tutorial_4, R.drawable.driver_tutorial_5, R.drawable.driver_tutorial_6});
                    }
                    break;
                case "now_open":
                    BookingNowProcessor.getInstance().openDetailsScreen(this);
                    break;
                case "payment" :
                    // Payment options open only for type 1 users, mirroring the navigation menu
                    // rule.
                    if (userInfo.getType() == 1)
                        startActivity(new Intent(this, PaymentOptionsActivity.class));
                    break;
                case "free":
                    startActivity(new Intent(this,FreeCreditActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the answer to a runtime permission prompt by the request code that started it.
        switch (requestCode) {
            case DROP_OFF_REQUEST: {
                // Location updates restart only while a "now" ride is being processed and fine
                // location was granted.
                if (BookingNowProcessor.getInstance().isNowProcessing()) {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        BookingNowProcessor.getInstance().startLocationUpdate();
                }
                break;
            }
            // call phone permission
            case CPAUtils.PERMISSION_REQUEST_CODE_PHONE: {
                DataStorage ds = DataStorage.getInstance();
                // The number to dial waits in the shared bundle; without one there is nothing to
                // call and the bundle is left alone.
                if (ds.getBundle() == null || ds.getBundle().getString("phone", null) == null)
                    break;
                // ACTION_CALL needs CALL_PHONE, so the call starts only when granted; the bundle
                // is cleared in both outcomes so the number is not reused.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ds.getBundle().getString("phone"))));
                }
                ds.clearBundle();
                break;
            }
        }
    }

    /**
     * Fills the drawer header with the first name and avatar and builds the navigation list for
     * the user's type, selected item and corporate flag. It runs after every booking fetch,
     * successful or not.
     */
    void initiMenu() {
        if (userInfo == null)
            CPALog.e(LOG_TAG, "Error in menu initialization");
        else {
            ((TextView) menuHelper.findViewById(R.id.nameTextView)).setText(userInfo.getFirstName());
            CPAUtils.downloadUserImage(userInfo.getImageUrl(), (ImageView) menuHelper.findViewById(R.id.avatarImageView));
            ListView listView = (ListView) menuHelper.findViewById(R.id.menuListView);
            listView.setAdapter(MenuHelper.createNavigationAdapter(this, userInfo.getType(), selectedItem, userInfo.isInCorpCommunity()));

        }

    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Binds views once per creation; the pager adapter is only created later in updateList.
     */
    void initialize() {
        progressBar = findViewById(R.id.progressBar);

        dropOffButton = (Button) findViewById(R.id.dropOffButton);
        dropOffButton.setOnClickListener(this);

        titleTextView = (TextView) findViewById(R.id.emptyTicketTitleTextView);
        messageTextView = (TextView) findViewById(R.id.emptyTicketMessageTextView);
        emptyImageView = (ImageView) findViewById(R.id.emptyTicketImageView);

        // userInfo can still be null here, in which case the button keeps its layout text.
        if (userInfo != null) {
            if (userInfo.getType() == 0)
                dropOffButton.setText(R.string.cpa_drop_off_button_text_driver);
            else
                dropOffButton.setText(R.string.cpa_drop_off_button_text_passenger);
        } else {
            CPALog.d(LOG_TAG, "Empty user info");
        }

        // Starts as an empty map so isEmpty checks in updateWidgets and showTutorials work before
        // the first fetch completes.
        bookings = new HashMap<>();
        pager = (CPAVerticalPager) findViewById(R.id.listView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null or MAIN action means a plain relaunch and just refreshes; any other action is
        // handled immediately with isOnCreate false, since data is already loaded.
        if (intent.getAction() != null && !Intent.ACTION_MAIN.equals(intent.getAction())) {
            processIntentAction(intent, false);
        } else {
            updateActivity();
        }
    }

    @Override
    public void updateActivity() {
        // isDestroyed exists only from API 17, hence the version check; on older devices only
        // isFinishing guards the refresh.
        if (userInfo == null || isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && isDestroyed()))
            return;
        // The spinner is hidden again in the booking callback, on success or failure.
        progressBar.setVisibility(View.VISIBLE);
        CPAUtils.downloadUserImage(userInfo.getImageUrl(), (ImageView) menuHelper.findViewById(R.id.avatarImageView));

        if (userInfo.getType() == 1) {
            // Passengers (type 1) also refresh their stored card list on each refresh.
            SessionManager.updateCreditCardList();
        }

        // Runs when the booking request finishes; all screen state derived from bookings is
        // rebuilt here.
        TypedCallback<GetBookingInformationInputModel> callback = new TypedCallback<GetBookingInformationInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetBookingInformationInputModel result, String errorMessage) {
                progressBar.setVisibility(View.INVISIBLE);
                if (isFinishing())
                    return;
                if (success) {
                    // Must be read before setBookings overwrites the stored list: true only when
                    // nothing was stored before this fetch.
                    boolean firstLaunch = DataStorage.getInstance().getBookings().isEmpty();
                    // The pager reads this integer-keyed map of booking lists, while DataStorage
                    // keeps the flat list that other lookups search.
                    bookings = result.getSortedBookings();
                    DataStorage.getInstance().setBookings(result.getBookingInfo());
                    setDates(result.getDates());

                    BookingInfo b = getCloserRide();
                    BookingNowProcessor processor = BookingNowProcessor.getInstance();

                    // An unrated ride takes precedence and opens the rate page; the closest ride
                    // is then not started or stopped on this pass.
                    if (BookingInfo.getNotRatedRide() != null) {
                        processor.openRatePage(CommunityActivity.this, BookingInfo.getNotRatedRide());
                    } else if (b != null) {
                        if (!processor.isNowProcessing()) {
                            // The start timestamp is in seconds; multiplying by 1000L gives
                            // milliseconds in long arithmetic. For example, 1700000000 becomes
                            // 1700000000000, which would overflow an int.
                            processor.startNowProcessingAt(b.getTsStarted() * 1000L, b, CommunityActivity.this);
                        } else {
                            processor.tryToStartPaymentProcessingAt(b.getTsStarted() * 1000L);
                        }
                    } else {
                        // With no closest ride, any running "now" processing is stopped.
                        if (processor.isNowProcessing())
                            processor.stopNowProcessing();
                    }

                    updateList();
                    // On the first load only, if yesterday is among more than one date, the pager
                    // skips to page 1. With [yesterday, today, tomorrow] it starts on today's
                    // page.
                    if (firstLaunch && getDates().contains(yesterdayIntDate) && getDates().size() > 1) {
                        pager.setCurrentItem(1);
                    }
                    if (needToProcessIntentAction) {
                        // Cleared before the replay; the replay passes false, so the flag cannot
                        // be set again.
                        needToProcessIntentAction = false;
                        processIntentAction(getIntent(), false);
                    }

                    updateWidgets();
                    // Tutorials come last because one of them moves the pager to the closest
                    // ride's date.
                    showTutorials();
                } else {
                    Toast.makeText(CommunityActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                // The menu is rebuilt on both success and failure.
                initiMenu();
            }
        };
        // Type 0 fetches driver bookings and type 1 fetches passenger bookings.
        switch (userInfo.getType()) {
            case 0:
                ApiHelper.getDriverBookingRequest(callback);
                break;
            case 1:
                ApiHelper.getPassengerBookingRequest(callback);
                break;
        }
        // The notification count request is sent alongside the booking request, not after it.
        updateNotification();
    }

    /**
     * Stores the latest counts in DataStorage, shows the chat count on a badge that is hidden at
     * zero, and turns the bell red when the general count is above zero. On failure the views stay
     * unchanged.
     */
    public void updateNotification() {
        ApiHelper.getCountAllUserNotificationsRequest(new TypedCallback<GetNotificationsCountInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetNotificationsCountInputModel result, String errorMessage) {
                // The badge view comes from the base class; if it is absent the result is dropped,
                // not even stored.
                if (notificationsCountTextView == null)
                    return;
                if (success) {
                    DataStorage.getInstance().setLastNotifications(result);
                    int count = result.getChatNotificationCount();
                    if (count > 0) {
                        notificationsCountTextView.setVisibility(View.VISIBLE);
                        notificationsCountTextView.setText(Integer.toString(count));
                    } else {
                        notificationsCountTextView.setVisibility(View.INVISIBLE);
                    }
                    if (result.getNotificationCount() > 0) {
                        notificatinButton.setImageResource(R.drawable.icon_bell_red);
                    } else {
                        notificatinButton.setImageResource(R.drawable.icon_bell_darkgrey);
                    }
                }
            }
        });
    }

    /**
     * The adapter is created once on the first call; later calls push new dates and bookings into
     * the same instance.
     */
    void updateList() {
        if (adapter == null) {
            adapter = new CPAFragmentPagerAdapter(this, getSupportFragmentManager(), bookings, getDates(), CommunityActivity.this);
            pager.setAdapter(adapter);
        } else
            adapter.update(getDates(), bookings);
    }

    /**
     * A nonzero buddies status replaces the pager with the empty-ticket placeholder: driver text
     * for type 0, and for passengers status 1 or any other value. Status zero shows the pager and
     * sets the header from the current date.
     */
    public void updateWidgets() {
        int date;
        if (userInfo.getBuddiesStatus() != 0) {
            pager.setVisibility(View.INVISIBLE);
            findViewById(R.id.emptyTicket).setVisibility(View.VISIBLE);

            emptyImageView.setVisibility(View.VISIBLE);
            setTitleVisible(false);
            if (userInfo.getType() == 0) {
                titleTextView.setText(R.string.generating_buddylist_title_text_driver);
                messageTextView.setText(R.string.generating_buddylist_message_text_driver);
                emptyImageView.setImageResource(R.drawable.men_driver1);
            } else {
                if (userInfo.getBuddiesStatus() == 1) {
                    titleTextView.setText(R.string.not_enough_buddylist_title_text_passenger);
                    messageTextView.setText(R.string.not_enough_buddylist_message_text_passenger);
                } else {
                    titleTextView.setText(R.string.empty_buddylist_title_text_passenger);
                    messageTextView.setText(R.string.empty_buddylist_message_text_passenger);
                }
                emptyImageView.setImageResource(R.drawable.men_passenger1);
            }
            // Returns early, so updateStatus and the title visibility below are skipped while the
            // buddy list is not ready.
            return;
        } else {
            date = getCurrentIntDate();
            updateStatus(date);
            pager.setVisibility(View.VISIBLE);
            // Only drivers with no bookings get the placeholder over the pager; passengers with no
            // bookings see the pager alone.
            if (bookings.isEmpty() && userInfo.getType() == 0) {
                findViewById(R.id.emptyTicket).setVisibility(View.VISIBLE);

                titleTextView.setText(R.string.empty_buddylist_title_text_driver);
                messageTextView.setText(R.string.empty_buddylist_message_text_driver);
                emptyImageView.setImageResource(R.drawable.men_driver1);
            } else {
                findViewById(R.id.emptyTicket).setVisibility(View.INVISIBLE);
            }
            // The title bar is shown only when there is at least one booking.
            setTitleVisible(!bookings.isEmpty());
        }

    }

    /**
     * Hides the drop-off button and sets the title to the "now" text when the ride being processed
     * falls on the given date, otherwise to that date's label.
     */
    public void updateStatus(int date) {

        CPALog.d("Updating status", "Time " + date);
        dropOffButton.setVisibility(View.GONE);
        if (BookingNowProcessor.getInstance().isNowProcessing() && BookingNowProcessor.getInstance().getBookingInfo().getDate() == date) {
            setTitle(R.string.now_title);
        } else {
            setTitle(CPAUtils.getDateLabel(date));
        }
    }

    /**
     * Each tutorial shows at most once: its flag is saved with rememberTrue before it is shown,
     * and only users with zero rides qualify. The checks are independent, so one call can trigger
     * several.
     */
    void showTutorials() {
        if (userInfo == null)
            return;
        if (userInfo.getRides() == 0 && !TutorialManager.check("first_ride")
                && userInfo.getType() == 0 && !bookings.isEmpty()) {
            TutorialManager.rememberTrue("first_ride");
            AlertDialogBuilder.blurredAlert(this, null, getString(R.string.driver_first_ride_alert_message), getString(R.string.got_it_button_text), getString(R.string.cancel_button_text));
        }

        if (userInfo.getRides() == 0 && userInfo.getType() == 1 && !TutorialManager.check("first_now")
                && BookingNowProcessor.getInstance().isNowProcessing()) {
            TutorialManager.rememberTrue("first_now");
            TutorialManager.show(this, new int[]{R.drawable.pax_tutorial_now_1, R.drawable.pax_tutorial_now_2, R.drawable.pax_tutorial_now_3, R.drawable.pax_tutorial_now_4, R.drawable.pax_tutorial_now_5});
        }

        if (userInfo.getRides() == 0 && userInfo.getType() == 1 && !TutorialManager.check("first_accept") && getCloserRide() != null) {
            // The pager first moves to the closest ride's date, if loaded, so the tutorial appears
            // over that page.
            int date = getCloserRide().getDate();
            if (getDates().contains(date)) {
                pager.setCurrentItem(getDates().indexOf(date));
            }
            TutorialManager.rememberTrue("first_accept");
            TutorialManager.show(this, new int[]{R.drawable.pax_tutorial_accepted_1, R.drawable.pax_tutorial_accepted_2, R.drawable.pax_tutorial_accepted_3, R.drawable.pax_tutorial_accepted_4, R.drawable.pax_tutorial_accepted_5, R.drawable.pax_tutorial_accepted_6});
        }

        // The buddy-list tutorial needs status 0, the same value that makes updateWidgets show the
        // pager.
        if (userInfo.getRides() == 0 && userInfo.getType() == 1 && userInfo.getBuddiesStatus() == 0 && !TutorialManager.check("bl_generated")) {
            TutorialManager.rememberTrue("bl_generated");
            TutorialManager.show(this, new int[]{R.drawable.pax_tutorial_1, R.drawable.pax_tutorial_2, R.drawable.pax_tutorial_3, R.drawable.pax_tutorial_4, R.drawable.pax_tutorial_5});
        }
    }

    @Override
    public void onNavigationItemClick(int type, AdapterView<?> parent, View view) {
        super.onNavigationItemClick(type, parent, view);
        switch (view.getId()) {
            // schedule
            case 0:
                // Returns to today's page when it is loaded, otherwise to the first page, then
                // refreshes.
                if (getDates().contains(currentIntDate))
                    pager.setCurrentItem(getDates().indexOf(currentIntDate));
                else
                    pager.setCurrentItem(0);
                updateActivity();
                break;
            // buddy list
            case 1:
                // While the buddies status is 2 the buddy list stays closed; an alert is shown and
                // user info is refreshed instead.
                if (userInfo.getBuddiesStatus() == 2) {
                    AlertDialogBuilder.blurredAlert(this, null, getString(R.string.cannot_change_commute_while_generating_buddies_alert_text), null, getString(R.string.button_text_ok_caps));
                    SessionManager.updateUserInfo();
                    break;
                }
                MixpanelHelper.trackEvent("check_buddy_list");
                startActivity(new Intent(this, BuddyListActivity.class));
                break;
            // credits
            case 2:
                // Like the credit and car entries, these screens are gated by user type, so the
                // wrong type's click is ignored.
                if (userInfo.getType() == 0)
                    startActivity(new Intent(this, UserCreditsActivity.class));
                break;
            // car
            case 3:
                if (userInfo.getType() == 0) {
                    startActivity(new Intent(this, CarActivity.class));
                }
                break;
            // payment options
            case 6:
                if (userInfo.getType() == 1)
                    startActivity(new Intent(this, PaymentOptionsActivity.class));
                break;
            // help
            case 5:
                MixpanelHelper.trackEvent("help");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
                break;
            // free credit
            case 4:
            case 7:
                startActivity(new Intent(this, FreeCreditActivity.class));
                break;
            // logout
            case 8:
                SessionManager.closeSession(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DROP_OFF_REQUEST:
                // Returning from the drop-off screen only refreshes the header and placeholder,
                // not the booking data.
                updateWidgets();
                break;
            // result of a requested action
            case BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE:
                // The alert returns an action to carry out, its arguments in the "options" bundle.
                // The driver's actions and the passenger's first-ride "create_ride_pax" go to the
                // first switch; for passengers otherwise only "commute" is handled.
                if (resultCode == RESULT_OK && data != null && userInfo != null) {

                    if (userInfo.getType() == 0 || "create_ride_pax".equals(data.getAction())) {
                        CPALog.d(LOG_TAG, "Result action driv " + data.getAction());
                        // Every action below reads its arguments from the options bundle, so
                        // without one nothing is done.
                        Bundle bundle = data.getExtras() != null ? data.getExtras().getBundle("options") : null;

                        if (bundle == null)
                            break;
                        switch (data.getAction()) {
                            case "approve":
                                // Accepts the ride named by ride_id; on success the screen
                                // refreshes, on failure the server message is shown.
                                ApiHelper.driverAcceptRideRequest(bundle.getInt("ride_id"), new TypedCallback<BaseInputModel>() {
                                    @Override
                                    public void onRequestComplete(boolean success, BaseInputModel result, String errorMessage) {
                                        if (success) {
                                            alertDialogShown = false;
                                            updateActivity();
                                        } else
                                            Toast.makeText(CommunityActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case "disable_home":
                                // "disable_home" sends the disableEvening operation for the
                                // sender, and "disable_work" below sends disableMorning; both
                                // refresh on success.
                                ApiHelper.modifyDriverBuddyRequest(new Operation[]{new Operation("disableEvening", bundle.getInt("sender_user_id"))}, new TypedCallback<BaseInputModel>() {
                                    @Override
                                    public void onRequestComplete(boolean success, BaseInputModel result, String errorMessage) {
                                        if (success) {
                                            updateActivity();
                                        } else
                                            Toast.makeText(CommunityActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case "disable_work":
                                ApiHelper.modifyDriverBuddyRequest(new Operation[]{new Operation("disableMorning", bundle.getInt("sender_user_id"))}, new TypedCallback<BaseInputModel>() {
                                    @Override
                                    public void onRequestComplete(boolean success, BaseInputModel result, String errorMessage) {
                                        if (success) {
                                            updateActivity();
                                        } else
                                            Toast.makeText(CommunityActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case "create_ride_pax":
                                // Sends the passenger's ride request for the given ride type and
                                // date.
                                ApiHelper.sendPassengerBookingRequest(bundle.getString("ride_type"), bundle.getInt("date"), new TypedCallback<SendPassengerBookingInputModel>() {
                                    @Override
                                    public void onRequestComplete(boolean success, SendPassengerBookingInputModel result, String errorMessage) {
                                        if (success) {
                                            // A 598 status in an otherwise successful reply opens
                                            // another alert that carries the "commute" action; any
                                            // other status just refreshes.
                                            if (result.getStatus() == 598) {
                                                AlertDialogBuilder.blurredAlert(CommunityActivity.get(), null, getString(R.string.cannot_find_driver_alert_message), getString(R.string.button_text_yes), getString(R.string.button_text_no_thanks), false, null, "commute");
                                            } else {
                                                updateActivity();
                                            }
                                        } else {
                                            Toast.makeText(CommunityActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                break;
                        }
                    } else if (userInfo.getType() == 1) {
                        CPALog.d(LOG_TAG, "Result action pax " + data.getAction());

                        switch (data.getAction()) {
                            case "commute":
                                // The returned intent is dispatched like an incoming one, so
                                // "commute" opens the profile screen with that action.
                                processIntentAction(data, false);
                                break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNextPage() {
        pager.scrollDown();
        updateWidgets();
    }

    @Override
    public void onPreviousPage() {
        pager.scrollUp();
        updateWidgets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground triggers a full refresh from the server.
        active = true;
        updateActivity();
    }

    @Override
    protected void onDestroy() {

        // Clears the static reference, releases the menu helper and stops "now" processing, tying
        // these to this activity's lifetime.
        self = null;
        if (menuHelper != null)
            menuHelper.delete();

        if (BookingNowProcessor.getInstance().isNowProcessing()) {
            BookingNowProcessor.getInstance().stopNowProcessing();
        }
        super.onDestroy();
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Date pages and their bookings from the last successful fetch; empty until then.
     */
    Map<Integer, List<BookingInfo>> bookings;

    /**
     * Returns the closest ride kept by BookingInfo, but only while this screen holds bookings; a
     * null or empty map gives null.
     */
    BookingInfo getCloserRide() {
        if (bookings == null || bookings.isEmpty() || BookingInfo.getCloserRide() == null) {
            return null;
        } else
            return BookingInfo.getCloserRide();
    }


}
