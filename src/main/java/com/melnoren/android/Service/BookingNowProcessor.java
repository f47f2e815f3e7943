/*
 * Runs the live phase of one booked ride for the signed-in driver or passenger, and keeps its
 * state in one shared instance. startNowProcessingAt stores the session user, the booking and the
 * activity. It schedules startRunnable for the ride start time, and it either opens the payment
 * screen or schedules it. startNowProcessing then starts location updates and sends one
 * get-details request, whose callback begins a 30-second loop of update requests. Each update
 * response records the other party's first position and time, then goes to the status listener.
 * stopNowProcessing ends the loop and the location updates, and closePaymentProcessing clears the
 * booking and returns to CommunityActivity.
 */
package com.melnoren.android.Service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.Booking.Now.ConfirmRideInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.DriverGetNowDetailsInputModel;
import com.melnoren.android.API.Model.Input.Booking.Now.PassengerGetNowDetailsInputModel;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Booking.DriverNowTicketActivity;
import com.melnoren.android.UI.Activity.Booking.PassengerNowTicketActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.ConfirmationRideActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.DriverPaymentActivity;
import com.melnoren.android.UI.Activity.Booking.Payment.PassengerPaymentActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.google.android.gms.maps.model.LatLng;

public class BookingNowProcessor implements CPAAPIConstants {
    private final static String LOG_TAG = "BookingNowProcessor";

    /**
     * Created when the class loads, so the three Handler fields below bind to the looper of the
     * thread that first touches this class, and that thread must have a looper.
     */
    private static BookingNowProcessor instance = new BookingNowProcessor();

    // Confirm ride
    ConfirmRideInputModel confirmRideModel = null;

    // Info
    UserInfo userInfo;
    /**
     * Set by startNowProcessingAt and openRatePage, and cleared by closePaymentProcessing.
     * openPaymentProcessing and tryToStartPaymentProcessingAt read it directly, so it must be set
     * before they run.
     */
    BookingInfo bookingInfo;

    LocationUpdateManager locationUpdateManager = LocationUpdateManager.getInstance();
    /**
     * Newest known position. startNowProcessing seeds it from the saved system fix, and each
     * callback from locationUpdateManager replaces it.
     */
    Location lastUserLocation = null;

    int freePoints = 0;
    /**
     * True between startNowProcessing and stopNowProcessing. It blocks a second start and lets
     * updateRunnable keep rescheduling itself.
     */
    boolean started = false;
    /**
     * Records a ticket-screen request that could not be served yet, so startNowProcessing opens
     * the screen later if CommunityActivity is active.
     */
    boolean needToOpenDetails = false;

    Handler updateHandler = new Handler();
    Handler startHandler = new Handler();
    Handler finishHandler = new Handler();

    OnBookingNowStatusUpdate bookingNowStatusUpdateListener;
    OnMyLocationUpdate onMyLocationUpdate;

    public static BookingNowProcessor getInstance() {
        return instance;
    }

    private BookingNowProcessor() {
    }

    /**
     * While started, sends one location update and then reposts itself 30000 ms later
     * (UPDATE_INTERVAL_MS / 2). Pending copies are removed first, so a repost from getCallback
     * still leaves a single chain.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (started) {
                tryUpdateLocation();

                if (updateHandler != null) {
                    updateHandler.removeCallbacks(updateRunnable);
                    updateHandler.postDelayed(updateRunnable, LocationUpdateManager.UPDATE_INTERVAL_MS / 2);
                }
            }
        }
    };

    /**
     * Fires at the ride start time set by startNowProcessingAt and uses the activity and booking
     * stored there. It does nothing if processing already runs.
     */
    Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                startNowProcessing(activity, bookingInfo);
            }
        }
    };

    /**
     * Opens the payment screen at the scheduled time, but only when a CommunityActivity instance
     * exists to start it from.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (CommunityActivity.get() != null) {
                openPaymentProcessing(CommunityActivity.get());
            }
        }
    };

    /**
     * While startLocation is still null, a driver model supplies the passenger's position and a
     * passenger model supplies the driver's, together with the current time, as the start point
     * for getRemindedTimeSeconds. Every response, successful or not, then reaches the status
     * listener with stopped set to false.
     */
    TypedCallback updateCallback = new TypedCallback() {
        @Override
        public void onRequestComplete(boolean success, Object model, String errorMessage) {
            CPALog.d(LOG_TAG, "Now status updated");

            if (startLocation == null) {
                if (model instanceof DriverGetNowDetailsInputModel) {
                    startLocation = CPAUtils.getNullableLocation(((DriverGetNowDetailsInputModel) model).getGPSpassenger());
                    startTime = System.currentTimeMillis();
                }

                if (model instanceof PassengerGetNowDetailsInputModel) {
                    startLocation = CPAUtils.getNullableLocation(((PassengerGetNowDetailsInputModel) model).getGPSdriver());
                    startTime = System.currentTimeMillis();
                }
            }

            if (bookingNowStatusUpdateListener != null) {
                bookingNowStatusUpdateListener.onNowStatusUpdate(success, model, false);
            }
        }
    };

    /**
     * Starts the update loop once the first get request finishes, whatever its outcome. Its model
     * is not passed to the listener.
     */
    TypedCallback getCallback = new TypedCallback() {
        @Override
        public void onRequestComplete(boolean success, Object model, String errorMessage) {
            updateHandler.postDelayed(updateRunnable, 0);
            CPALog.d(LOG_TAG, "Now status getted " + errorMessage);
        }
    };

    // Get last user location
    public Location getLastUserLocation() {
        return lastUserLocation;
    }

    public void setBookingNowStatusUpdateListener(OnBookingNowStatusUpdate bookingNowStatusUpdateListener) {
        this.bookingNowStatusUpdateListener = bookingNowStatusUpdateListener;
        // Sends an update at once, so a newly attached listener gets a response without waiting
        // for the next loop tick.
        tryUpdateLocation();
    }

    public void setOnMyLocationUpdate(OnMyLocationUpdate myLocationUpdate) {
        this.onMyLocationUpdate = myLocationUpdate;
    }

    public void startNowProcessing(@NonNull Context context, BookingInfo bookingInfo) {
        // Needs userInfo, which startNowProcessingAt or openRatePage sets. A call made while
        // already started does nothing.
        if (userInfo == null || started) return;

        CPALog.d(LOG_TAG, "Processor started, status : " + bookingInfo.getExactStatus());

        started = true;
        // Serves a ticket-screen request made before processing started. isNowProcessing is
        // already true at this point.
        if (CommunityActivity.isActive() && needToOpenDetails) {
            openDetailsScreen(CommunityActivity.get());
        }
        startLocationUpdate();

        // May be null when the system has no saved fix. In that case the get request carries an
        // empty gps string.
        lastUserLocation = locationUpdateManager.getLastSavedLocation();

        String gps = "";
        if (lastUserLocation != null) {
            gps = CPAUtils.format("%.6f,%.6f", lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
        }

        // 0 - driver, 1 - passenger
        switch (userInfo.getType()) {
            // A type that matches neither case sends no get request, so the update loop never
            // starts.
            case 0:
                ApiHelper.driverGetNowDetailsRequest(bookingInfo.getId(), gps, getCallback);
                break;

            case 1:
                ApiHelper.passengerGetNowDetailsRequest(bookingInfo.getId(), gps, getCallback);
                break;
        }
    }

    public void openRatePage(@NonNull Context context) {
        openRatePage(context, bookingInfo);
    }

    /**
     * Reloads the session user and replaces the booking before opening the payment flow, so it
     * works without a running processor.
     */
    public void openRatePage(@NonNull Context context, BookingInfo bookingInfo) {
        userInfo = SessionManager.getActiveSessionInfo();
        this.bookingInfo = bookingInfo;

        openPaymentProcessing(context);
    }

    //------------------------------------------------------------------
    //  Data updater
    //------------------------------------------------------------------

    Activity activity;

    /**
     * Uses the activity stored by startNowProcessingAt. With fine location granted, it listens
     * every 30000 ms with no minimum distance and keeps lastUserLocation current. Otherwise it
     * only asks for the permission and starts no updates.
     */
    public void startLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            locationUpdateManager.start(activity, LocationUpdateManager.UPDATE_INTERVAL_MS / 2, 0f,
                    new LocationUpdateManager.LocationUpdateListener() {
                        @Override
                        public void locationUpdated(Location location) {
                            lastUserLocation = location;
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CPAUtils.PERMISSION_REQUEST_CODE_DEFAULT);
        }
    }

    /**
     * Sends the current position for the booking as latitude and longitude with six decimals each,
     * through the driver or passenger endpoint chosen by user type. Without a user or a booking it
     * sends nothing, but a known position still goes to onMyLocationUpdate.
     */
    void tryUpdateLocation() {
        if (userInfo != null && bookingInfo != null) {
            int id = bookingInfo.getId();

            // Returning here also skips the onMyLocationUpdate call below.
            if (lastUserLocation == null) return;

            String outputGPS = CPAUtils.format("%.6f,%.6f", lastUserLocation.getLatitude(), lastUserLocation.getLongitude());
            // Send request
            switch (userInfo.getType()) {
                case 0:
                    ApiHelper.driverUpdateNowDetailsRequest(id, outputGPS, updateCallback);
                    break;

                case 1:
                    ApiHelper.passengerUpdateNowDetailsRequest(id, outputGPS, updateCallback);
                    break;
            }
        }

        if (onMyLocationUpdate != null && lastUserLocation != null) {
            onMyLocationUpdate.onLocationUpdate(lastUserLocation);
        }
    }

    // Get current order
    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    //------------------------------------------------------------------
    //  Processor
    //------------------------------------------------------------------

    public void stopNowProcessing() {
        // Clears only the loop, the pending start, location updates and the time-estimate start
        // point. bookingInfo and any scheduled payment screen stay in place. The listener receives
        // stopped set to true with a null model.
        CPALog.d(LOG_TAG, "Booking now stopped");

        started = false;
        locationUpdateManager.stop();

        startHandler.removeCallbacks(startRunnable);
        updateHandler.removeCallbacks(updateRunnable);

        startTime = 0;
        startLocation = null;

        if (bookingNowStatusUpdateListener != null) {
            bookingNowStatusUpdateListener.onNowStatusUpdate(true, null, true);
        }
    }

    public boolean isNowProcessing() {
        return started;
    }

    public int getFreePoints() {
        return freePoints;
    }

    //------------------------------------------------------------------
    //  Actions
    //------------------------------------------------------------------

    public void openDetailsScreen(@NonNull Activity base) {
        // The request is recorded first, so it survives when it cannot be served now. It is
        // cleared once a screen starts.
        needToOpenDetails = true;
        CPALog.d(LOG_TAG, "Try to open details screen");

        if (userInfo != null && isNowProcessing() && bookingInfo != null) {
            needToOpenDetails = false;
            Intent intent;

            // Type 1 opens the passenger ticket, and any other type, not only 0, opens the driver
            // ticket.
            if (userInfo.getType() == 1) {
                MixpanelHelper.trackEvent("open_en_route");
                intent = new Intent(base, PassengerNowTicketActivity.class);
            } else {
                intent = new Intent(base, DriverNowTicketActivity.class);
            }

            base.startActivity(intent);
        } else {
            Log.d(LOG_TAG, "Not opened : " + (userInfo == null) + ", " + isNowProcessing() + ", " + (bookingInfo == null));
        }
    }

    public void openPaymentProcessing(Context base) {
        Intent intent;

        if (userInfo.getType() == 1) {
            MixpanelHelper.trackEvent("drop_off_and_pay");
        } else {
            MixpanelHelper.trackEvent("driver_drop_off_and_pay");
        }

        // && binds tighter than ||, so status "confirm" opens payment whatever the rating, while
        // "finished" does so only when the ride is not yet rated. For example, a finished and
        // rated booking goes to ConfirmationRideActivity.
        if ("confirm".equals(bookingInfo.getStatus()) || "finished".equals(bookingInfo.getStatus()) && !bookingInfo.isRated()) {
            if (userInfo.getType() == 0) {
                intent = new Intent(base, DriverPaymentActivity.class);
            } else {
                intent = new Intent(base, PassengerPaymentActivity.class);
            }
        } else {
            intent = new Intent(base, ConfirmationRideActivity.class);
        }

        CPALog.d(LOG_TAG, "Opening payment processing");
        // NEW_TASK lets this start from a non-activity Context, such as the one passed to
        // openRatePage.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
    }

    public void closePaymentProcessing(Context base) {
        SessionManager.updateUserInfo();
        confirmRideModel = null;
        // Once bookingInfo is null, tryUpdateLocation stops sending updates, and the scheduled
        // payment screen of this booking is dropped. CLEAR_TOP returns to an existing
        // CommunityActivity and drops the screens above it.
        finishHandler.removeCallbacks(finishRunnable);
        bookingInfo = null;
        BookingInfo.setCloserRide(null);

        Intent intent = new Intent(base, CommunityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        base.startActivity(intent);
    }

    //------------------------------------------------------------------
    //  Delayed start
    //------------------------------------------------------------------

    public void startNowProcessingAt(long millis, @NonNull BookingInfo bookingInfo, @NonNull Activity activity) {
        // Stores the values that startRunnable and the payment scheduling read later. Replacing
        // the booking here points any pending runnables at the new one.
        userInfo = SessionManager.getActiveSessionInfo();
        this.bookingInfo = bookingInfo;
        this.activity = activity;

        long currentTime = System.currentTimeMillis();

        CPALog.d(LOG_TAG, "Ride start time is " + DateTimeFormatter.format("d MMM yyyy HH:mm", millis));

        startHandler.removeCallbacks(startRunnable);
        // The delay is clamped at zero, so a start time already past runs at once. For example,
        // millis set 120000 ms after now starts the ride in two minutes.
        startHandler.postDelayed(startRunnable, Math.max(0, millis - currentTime));

        tryToStartPaymentProcessingAt(millis);
    }

    public void tryToStartPaymentProcessingAt(long beginTime) {
        // The booking value is in seconds, and multiplying by 1000 turns it into milliseconds to
        // compare with System.currentTimeMillis.
        long time = bookingInfo.getNotHappenedMaybe() * 1000L;

        // A confirmed booking opens payment at once. Any other booking schedules it for that time
        // and replaces an earlier schedule, and a past time fires immediately.
        if ("confirm".equals(bookingInfo.getExactStatus())) {
            CPALog.d(LOG_TAG, "Payment processing hard opened");
            if (CommunityActivity.get() != null) {
                openPaymentProcessing(CommunityActivity.get());
            }
        } else {
            CPALog.d(LOG_TAG, "Payment processing will hard opened at " + DateTimeFormatter.format("d MMM yyyy HH:mm", time));
            finishHandler.removeCallbacks(finishRunnable);
            finishHandler.postDelayed(finishRunnable, Math.max(0, time - System.currentTimeMillis()));
        }
    }

    public void removeNowProcessingAfter() {
        // Cancels only a pending start, so a running loop and the payment schedule continue.
        startHandler.removeCallbacks(startRunnable);
    }

    //------------------------------------------------------------------
    //  Getters / Setters
    //------------------------------------------------------------------

    public void setConfirmRideModel(ConfirmRideInputModel confirmRideModel) {
        this.confirmRideModel = confirmRideModel;
    }

    public ConfirmRideInputModel getConfirmRideModel() {
        return confirmRideModel;
    }

    //------------------------------------------------------------------
    //  Time estimation
    //------------------------------------------------------------------

    private long startTime = 0;
    private LatLng startLocation = null;

    /**
     * Returns the seconds left to endPoint, or -1 when finishTime is not after startTime. The
     * speed derived from the start point recorded by updateCallback is only logged.
     */
    public long getRemindedTimeSeconds(LatLng userLocation, LatLng endPoint, long finishTime) {

        long resultTime;
        CPALog.d(LOG_TAG, "Calculating time");

        if (startTime < finishTime) {
            float distance;

            CPALog.d(LOG_TAG, "Start L : " + startLocation + ", current L : " + userLocation + ", destination L : " + endPoint +
                    ". Start T : " + startTime + ", current T : " + finishTime);

            float speed = CPAUtils.distanceBetween(startLocation, userLocation) / (finishTime - startTime);

            distance = CPAUtils.distanceBetween(userLocation, endPoint);

            float resultTimeInHours = distance / speed;
            // The result comes only from this fixed-speed figure. For example, a distance of 7200 m
            // gives 7200 / 1000 / 60 = 0.12 h, and 0.12 * 3600 = 432 s.
            float hourTime = distance / 1000f / 60f;   // 60 km/h

            CPALog.d(LOG_TAG, "Speed : " + speed + ", time : " + resultTimeInHours + " (" + (long) resultTimeInHours + ")");
            CPALog.d(LOG_TAG, "Speed with 60km/ch " + (long) hourTime);

            resultTime = (long) (hourTime * 3600f);
        } else {
            resultTime = -1;
        }

        return resultTime;
    }

    //------------------------------------------------------------------
    //  Callbacks
    //------------------------------------------------------------------

    public interface OnBookingNowStatusUpdate {
        void onNowStatusUpdate(boolean success, Object model, boolean stopped);
    }

    public interface OnMyLocationUpdate {
        void onLocationUpdate(Location location);
    }
}
