/*
 * Keeps an unread-notification count in shared preferences and shows it as the launcher icon badge
 * through ShortcutBadger. increaseBadgesCount adds one to the count and updates the badge, and
 * clearBadge stores 0 and removes the badge. Each method first creates the preferences if
 * InternalStorageHelper is not initialized, so either can be the first to use storage.
 */
package com.melnoren.android.UI;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

public abstract class NotificationBadger {
    private static final String UNREAD_NOTIFICATIONS = "unread_notifications";
    private static final String LOG_TAG = "NotificationBadger";

    public static void increaseBadgesCount(@NonNull Context context) {
        if (!InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().createPreferences(context);
        }
        // A missing key reads as 0, so the first call shows and stores 1; a stored 4 becomes 5.
        int unreadNotifications = InternalStorageHelper.getInstance().getPreferences().getInt(UNREAD_NOTIFICATIONS, 0) + 1;
        ShortcutBadger.with(context).count(unreadNotifications);
        InternalStorageHelper.getInstance().getPreferences().edit().putInt(UNREAD_NOTIFICATIONS, unreadNotifications).apply();
        Log.d(LOG_TAG, "Notifications count " + unreadNotifications);
    }

    public static void clearBadge(@NonNull Context context) {
        if (!InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().createPreferences(context);
        }
        // Read before the reset only so the log can show how many were cleared.
        int unreadNotifications = InternalStorageHelper.getInstance().getPreferences().getInt(UNREAD_NOTIFICATIONS, 0);
        InternalStorageHelper.getInstance().getPreferences().edit().putInt(UNREAD_NOTIFICATIONS, 0).apply();
        ShortcutBadger.with(context).remove();
        Log.d(LOG_TAG, "Clear badge. Unread notifications " + unreadNotifications);
    }
}
