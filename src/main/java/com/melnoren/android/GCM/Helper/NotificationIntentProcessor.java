/*
 * Turns the data bundle of an incoming push message into a status-bar notification, a direct
 * activity launch, or both. initialize stores the running IntentService in a shared static field,
 * and every later step uses it as the context for building intents and starting activities.
 * processInputBundle first lets campaign payloads go through processMixpanelNotification, then
 * reads the numeric type under "t" and dispatches to one processor per type. Most processors
 * choose a target activity from what is currently alive (CommunityActivity, ChatActivity,
 * DataStorage) and build the notification through the two createNotification overloads.
 */
package com.melnoren.android.GCM.Helper;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Buddys.BuddyListActivity;
import com.melnoren.android.UI.Activity.Chat.ChatActivity;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.LinkActivity;
import com.melnoren.android.UI.Activity.NotificationsActivity;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.NotificationBadger;
import com.melnoren.android.UI.NotificationMessageBuilder;

/**
 * Holds only static members and is never instantiated through its own code; implementing the two
 * constant interfaces makes their constants usable here without qualification.
 */
public abstract class NotificationIntentProcessor implements NotificationIntentConstants, CPAAPIConstants {

    /**
     * Shared by every method here and set only by initialize, so initialize must run with the live
     * service before processInputBundle; until then the processors that dereference it cannot
     * build intents or start activities.
     */
    static IntentService service = null;

    /**
     * The first placeholder takes the application package name and the second takes a raw resource
     * id, giving the android.resource scheme URI form for a bundled sound.
     */
    static final String SOUND_URI_FORMAT = "android.resource://%s/%d";
    static final String LOG_TAG = "GoogleCloudMessaging";

    /////////////////////////////////////////
    ///////Service
    /////////////////////////////////////////

    private static Uri getSoundUri() {
        if(service != null)
            return Uri.parse(CPAUtils.format(SOUND_URI_FORMAT, service.getApplicationContext().getPackageName(), R.raw.notification_sound));
        return null;
    }

    public static void initialize(IntentService service) {
        NotificationIntentProcessor.service = service;
        CPALog.d(LOG_TAG, "Helper initialized");
    }

    static final int DEFAULT_NOTIFICATION_ICON = R.drawable.launcher_icon_default;
    static final int MATERIAL_NOTIFICATION_ICON = R.drawable.launcher_icon_material;

    /**
     * Chooses the small icon by platform level: devices below Lollipop (API 21) get the default
     * launcher icon, and Lollipop and later get the material variant.
     */
    private static int getNotificationIcon() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return DEFAULT_NOTIFICATION_ICON;

        return MATERIAL_NOTIFICATION_ICON;
    }

    /**
     * Entry point for one received message: campaign payloads are handled and returned early, the
     * rest are routed by the integer under "t", and afterwards any visible notification or
     * community screen is refreshed.
     */
    public static void processInputBundle(Bundle notificationData) {

        // A campaign payload is fully handled by processMixpanelNotification, so returning here
        // also skips the badge increment and the type dispatch below.
        if(processMixpanelNotification(notificationData)) return;

        // The launcher badge count is raised only while internal storage is not initialized, which
        // the code treats as the app not being loaded.
        if(InternalStorageHelper.isInitialized() == false)
            NotificationBadger.increaseBadgesCount(service.getApplicationContext());

        // getIntFrom accepts the type as either a string or an int; an absent key yields -1, which
        // matches no case, so only the refresh checks after the switch run. A non-numeric string
        // throws NumberFormatException from Integer.valueOf.
        int type = getIntFrom(notificationData, "t");
        // May be null when "pid" is absent; it is passed on as the id and ends up as the
        // "notification_id" extra on the target intent.
        String id = notificationData.getString("pid");

        // Several types share a processor: 1, 3, 4 and 7 go to processBookingIntent, 5 and 6 to
        // processRideConfirmed, and 14 and 15 to processDriverNearOrHeading. Any value without a
        // case, such as 16, 17 or 20, is ignored apart from the checks after the switch.
        switch (type) {
            case 0:
                processChatIntent(notificationData, type, id);
                break;
            case 1:
                processBookingIntent(notificationData, type, id);
                break;
            case 2:
                processSilentOtherDriversAcceptRideNotification(notificationData, type, id);
                break;
            case 3:
            case 7:
                processBookingIntent(notificationData, type, id);
                break;
            case 4:
                processBookingIntent(notificationData, type, id);
                break;
            case 5:
            case 6:
                processRideConfirmed(notificationData, type, id);
                break;
            case 8:
                processSilentBookingIntent(notificationData, type, id);
                break;
            case 9:
                processNowIntent(notificationData, type, id);
                break;
            case 10:
                processCreatedBuddysIntent(notificationData, type, id);
                break;
            case 11:
                processNewBuddyIntent(notificationData, type, id);
                break;
            case 12:
                processChatReadedIntent(notificationData, type, id);
                break;
            case 13:
                processRecievingRefferalMoney(notificationData, type, id);
                break;
            case 14:
            case 15:
                processDriverNearOrHeading(notificationData, type, id);
                break;
            case 18:
                processRemindingAboutTomorrowPending(notificationData, type, id);
                break;
            case 19:
                processRemindingAboutTodayPending(notificationData, type, id);
                break;
            case 21:
                processLinkIntent(notificationData, type, id);
                break;
        }

        // An already visible NotificationsActivity is started again so it can show the new entry;
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a service context rather
        // than an activity.
        if(NotificationsActivity.isActive()) {
            Intent notificationActivity = new Intent(service, NotificationsActivity.class);
            notificationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(notificationActivity);
        }
        if(CommunityActivity.isActive())
            CommunityActivity.get().updateNotification();
    }

    /**
     * Opens LinkActivity from a notification, carrying the payload's "link" value as the intent
     * action.
     */
    private static void processLinkIntent(Bundle notificationData, int type, String id) {
        String action = notificationData.getString("link");

        Intent intent = new Intent(service, LinkActivity.class);
        // When "link" is absent the intent gets neither an action nor the payload extras; it still
        // receives the "notification_id" extra later in createNotification.
        if(action != null) {
            intent.setAction(action);
            intent.putExtras(notificationData);
        }

        NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                       notificationData.getString("gcm.notification.title"),
                                                                       notificationData.getString("gcm.notification.body"),
                                                                       id,
                                                                       type,
                                                                       true);
        messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        messageBuilder.send(type);
    }

    /**
     * Posts nothing and only removes the notification that was posted with id 1, if one is still
     * showing.
     */
    private static void processSilentOtherDriversAcceptRideNotification(Bundle notificationData, int type, String id) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(service.getApplicationContext());
        notificationManager.cancel(1);
    }

    /**
     * Posts a notification whose action tells the target screen what to open. An existing
     * CommunityActivity instance is targeted directly, otherwise SplashActivity, which is used
     * when the app has no community screen alive.
     */
    private static void processRemindingAboutTodayPending(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Recieveing reminding about today evening pending request");
        Intent intent = null;
        // Tests for any instance through get(), not isActive(), so a community screen that exists
        // but is in the background is still targeted.
        if(CommunityActivity.get() != null) {
            intent = new Intent(service, CommunityActivity.class);
        } else {
            intent = new Intent(service, SplashActivity.class);
        }
        intent.setAction("open_today_evening_booking_details");
        NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                       notificationData.getString("gcm.notification.title"),
                                                                       notificationData.getString("gcm.notification.body"),
                                                                       id,
                                                                       type,
                                                                       true);
        messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        messageBuilder.send(type);
    }


    /**
     * Same flow as processRemindingAboutTodayPending, differing only in the "open_tomorrow_page"
     * action carried to the target screen.
     */
    private static void processRemindingAboutTomorrowPending(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Recieveing reminding about tomorrow pending request");
        Intent intent = null;
        if(CommunityActivity.get() != null) {
            intent = new Intent(service, CommunityActivity.class);
        } else {
            intent = new Intent(service, SplashActivity.class);
        }
        intent.setAction("open_tomorrow_page");
        NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                       notificationData.getString("gcm.notification.title"),
                                                                       notificationData.getString("gcm.notification.body"),
                                                                       id,
                                                                       type,
                                                                       true);
        messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        messageBuilder.send(type);
    }

    /**
     * Same flow as the reminder handlers, with the "open_credit" action so the target screen opens
     * the credit view.
     */
    private static void processRecievingRefferalMoney(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Recieveing refferal money processing");
        Intent intent = null;
        if(CommunityActivity.get() != null) {
            intent = new Intent(service, CommunityActivity.class);
        } else {
            intent = new Intent(service, SplashActivity.class);
        }
        intent.setAction("open_credit");
        NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                       notificationData.getString("gcm.notification.title"),
                                                                       notificationData.getString("gcm.notification.body"),
                                                                       id,
                                                                       type,
                                                                       true);
        messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        messageBuilder.send(type);
    }

    /**
     * Shared by types 14 and 15; both post the same notification with the "now_open" action, and
     * the type is passed through to send.
     */
    private static void processDriverNearOrHeading(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Driver status update processing");
        Intent intent = null;
        if(CommunityActivity.get() != null) {
            intent = new Intent(service, CommunityActivity.class);
        } else {
            intent = new Intent(service, SplashActivity.class);
        }
        intent.setAction("now_open");
        NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                       notificationData.getString("gcm.notification.title"),
                                                                       notificationData.getString("gcm.notification.body"),
                                                                       id,
                                                                       type,
                                                                       true);
        messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        messageBuilder.send(type);
    }

    /**
     * Returns true and posts a notification when the payload carries "mp_campaign_id", otherwise
     * returns false without side effects. The title is always the app name from resources and the
     * text comes from "mp_message".
     */
    public static boolean processMixpanelNotification(Bundle notificationData) {
        if(notificationData.containsKey("mp_campaign_id")) {
            CPALog.d(LOG_TAG, "Mixpanel notification");

            String title = service.getApplicationContext().getResources().getString(R.string.app_name);
            // The intent has no target component or action, and the id passed is null, so the
            // "notification_id" extra is stored as null. send is called without the type, unlike
            // the typed processors.
            NotificationMessageBuilder notification = createNotification(new Intent(),
                                                                         title,
                                                                         notificationData.getString("mp_message"),
                                                                         null,
                                                                         0);
            notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            notification.send();

            return true;
        }

        return false;
    }

    /////////////////////////////////////////
    ///////Processors
    /////////////////////////////////////////

    private static void processSilentBookingIntent(Bundle notificationData, int type, String id) {
        // Posts no notification; it only brings an existing community screen to the front and does
        // nothing when none exists.
        CPALog.d(LOG_TAG, "Ride confirmed. Home screen is active " + (CommunityActivity.get() != null));
        if(CommunityActivity.get() != null) {
            Intent intent = new Intent(service, CommunityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    /**
     * Handles types 5 and 6: a living community screen is simply started again, while otherwise
     * the user is notified and SplashActivity is the tap target.
     */
    private static void processRideConfirmed(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Booking notification. Home screen is active " + (CommunityActivity.get() != null));
        if(CommunityActivity.get() != null) {
            Intent intent = new Intent(service, CommunityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            service.startActivity(intent);
        } else {
            // This intent carries no action, so tapping the notification opens the splash screen
            // without any page request.
            Intent intent = new Intent(service, SplashActivity.class);
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           id,
                                                                           type,
                                                                           true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);
        }
    }

    /**
     * Routes a booking event for types 1, 3, 4 and 7 to a page for the ride in "ride_id"; that
     * value goes through getIntFrom and is -1 when absent.
     */
    static void processBookingIntent(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Booking notification. Home screen is active " + (CommunityActivity.get() != null));

        int rideId = getIntFrom(notificationData, "ride_id");

        // With no DataStorage instance the app data is not loaded, so the user is notified and the
        // tap goes through SplashActivity carrying "open_page" and the ride id.
        if(DataStorage.getInstance() == null) {

            Intent intent = new Intent(service, SplashActivity.class);
            intent.setAction("open_page");
            intent.putExtra("ride_id", rideId);
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                    notificationData.getString("gcm.notification.title"),
                    notificationData.getString("gcm.notification.body"),
                    id,
                    type,
                    true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

        } else if(!CommunityActivity.isActive()) {

            Intent intent = new Intent(service, SplashActivity.class);
            intent.setAction("open_page");
            intent.putExtra("ride_id", rideId);

            NotificationMessageBuilder messageBuilder = createNotification(intent,
                    notificationData.getString("gcm.notification.title"),
                    notificationData.getString("gcm.notification.body"),
                    id,
                    type,
                    true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

        } else {

            // With the community screen active, it is started directly with the page request and
            // no notification is posted.
            Intent intent = new Intent(service, CommunityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("open_page");
            intent.putExtra("ride_id", rideId);

            service.startActivity(intent);
        }
    }

    /**
     * Builds a notification for a "now" booking. The title starts empty, is replaced by the
     * notification title if present, and is finally replaced by "message" when that key exists, so
     * "message" takes priority. The text may be null.
     */
    static void processNowIntent(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Booking now notification. Home screen is active " + (CommunityActivity.get() != null));

        String text = notificationData.getString("gcm.notification.body");
        String title = "";
        if(notificationData.getString("gcm.notification.title") != null)
            title = notificationData.getString("gcm.notification.title");
        if(notificationData.getString("message") != null)
            title = notificationData.getString("message");

        if(DataStorage.getInstance() == null) {

            Intent intent = new Intent(service, SplashActivity.class);
            // newStack is the same null test as this branch's condition, so here it requests
            // FLAG_ACTIVITY_NEW_TASK on the splash intent.
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           title,
                                                                           text,
                                                                           id,
                                                                           type,
                                                                           DataStorage.getInstance() == null);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

        } else if(!CommunityActivity.isActive()) {

            // Uses the five-argument overload, so unlike the branch above the splash intent gets
            // no FLAG_ACTIVITY_NEW_TASK.
            NotificationMessageBuilder messageBuilder = createNotification(new Intent(service, SplashActivity.class),
                                                                           title,
                                                                           text,
                                                                           id,
                                                                           type);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

        } else {

            Intent intent = new Intent(service, CommunityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    /**
     * Delivers a chat message. The chat is reopened directly only when the sender matches the user
     * of the open chat; otherwise a notification carrying "chat_open" and the sender id is posted
     * toward the community or splash screen.
     */
    static void processChatIntent(Bundle notificationData, int type, String dumbID) {
        // The sender id may arrive either as an int or as a string
        String senderId = notificationData.getString("sender_user_id");
        // If the sender id was sent as a string, getInt finds no int, returns the default, and the
        // parsed string is used, so "42" becomes 42. If it was sent as an int, getString returns
        // null, the default is -1, and getInt returns the stored int. Because the default is
        // computed first, a non-numeric string throws before getInt runs.
        int userId = notificationData.getInt("sender_user_id", senderId != null ? Integer.valueOf(senderId) : -1);
        CPALog.d(LOG_TAG, "Chat notification from " + userId + " Chat is active " + ChatActivity.hasInstance());
        // The -1 check keeps a message with an unknown sender from being matched to an open chat,
        // and getInstance is only reached once isActive has returned true.
        if(ChatActivity.isActive() && userId != -1 && userId == ChatActivity.getInstance().getUserId()) {

            Intent intent = new Intent(service, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("chat_open");
            intent.putExtra("sender_user_id", userId);
            service.startActivity(intent);

        } else if(CommunityActivity.get() != null) {

            Intent intent = new Intent(service, CommunityActivity.class);
            intent.setAction("chat_open");
            intent.putExtra("sender_user_id", userId);
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           dumbID,
                                                                           type,
                                                                           true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

        } else {

            Intent intent = new Intent(service, SplashActivity.class);
            intent.setAction("chat_open");
            intent.putExtra("sender_user_id", userId);
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           dumbID,
                                                                           type,
                                                                           true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);
        }
    }

    /**
     * Type 12 is acknowledged only in the log: nothing is shown or started.
     */
    static void processChatReadedIntent(Bundle notificationData, int type, String dumbID) {
        CPALog.d(LOG_TAG, "Processing reading chat");
    }

    /**
     * When the community screen exists, the user is both notified and the screen is restarted with
     * the "created" action; otherwise only a notification toward SplashActivity is posted.
     */
    static void processCreatedBuddysIntent(Bundle notificationData, int type, String id) {
        CPALog.d(LOG_TAG, "Buddy list created. Processing notification. Community screen " + (CommunityActivity.get() != null));
        if(CommunityActivity.get() != null) {
            // The empty Intent names no activity and the five-argument overload adds no
            // FLAG_ACTIVITY_NEW_TASK, so this notification serves as an alert while the direct
            // start below refreshes the screen.
            NotificationMessageBuilder messageBuilder = createNotification(new Intent(),
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           id,
                                                                           type);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);

            Intent communityActivity = new Intent(service, CommunityActivity.class);
            communityActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            communityActivity.setAction("created");
            service.startActivity(communityActivity);
        } else {
            Intent intent = new Intent(service, SplashActivity.class);
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           id,
                                                                           type,
                                                                           true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send(type);
        }
    }

    /**
     * If BuddyListActivity is already on top it is started again directly; otherwise a
     * notification whose tap opens it is posted. getTop is consulted only after hasInstance has
     * reported an instance. Unlike most processors, send is called without the type.
     */
    static void processNewBuddyIntent(Bundle notificationData, int type, String id) {
        Intent intent = new Intent(service.getBaseContext(), BuddyListActivity.class);
        if(CPABaseActivity.hasInstance() && CPABaseActivity.getTop().getClass().equals(BuddyListActivity.class)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        } else {
            NotificationMessageBuilder messageBuilder = createNotification(intent,
                                                                           notificationData.getString("gcm.notification.title"),
                                                                           notificationData.getString("gcm.notification.body"),
                                                                           id,
                                                                           type,
                                                                           true);
            messageBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            messageBuilder.send();
        }
    }

    /////////////////////////////////////////
    ///////Helpers
    /////////////////////////////////////////

    static NotificationMessageBuilder createNotification(Intent pendingIntent, String title, String text, String id, int type) {
        pendingIntent.putExtra("notification_id", id);
        return NotificationMessageBuilder.createDefault(service.getBaseContext(), pendingIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text))
                .setSound(R.raw.notification_sound)
                .setTicker(text);
    }

    /**
     * When newStack is true it adds FLAG_ACTIVITY_NEW_TASK using setFlags, which replaces any
     * flags already set on the intent, and then delegates to the five-argument overload.
     */
    static NotificationMessageBuilder createNotification(Intent pendingIntent, String title, String text, String id, int type, boolean newStack) {
        if(newStack) pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return createNotification(pendingIntent, title, text, id, type);
    }

    //Will read int value from string extra that can be send as a string
    static int getIntFrom(Bundle data, String key) {
        // Resolution order: the string form wins when present and is parsed, otherwise the int
        // form, otherwise -1. For example, "t" sent as "21" gives 21, 21 stored as an int gives
        // 21, and a missing key gives -1.
        int value = -1;
        String dump = data.getString(key, null);
        // When the key holds a String, Bundle.getInt finds the wrong type and returns the -1
        // default, which the parsed string then replaces.
        value = data.getInt(key, -1);
        if(dump != null)
            value = Integer.valueOf(dump);
        return value;
    }
}
