/*
 * Builds and posts a system notification whose content intent is fixed at construction, plus an
 * optional sound that the app plays itself through MediaPlayer. Callers get an instance from
 * createDefault, chain setters, and then call send, which starts the sound and posts the built
 * notification under NOTIFY_ID or a given id. The setter overrides forward to
 * NotificationCompat.Builder and return this class, so setSound(int) and send stay reachable after
 * any of them except setWhen. setSound(int) must come before send, because send only plays a
 * player that is already prepared.
 */
package com.melnoren.android.UI;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import java.io.IOException;

public class NotificationMessageBuilder extends NotificationCompat.Builder {
    /**
     * Used by send to post through its application context, and by setSound(int) to locate the
     * sound resource.
     */
    Context mContext;
    /**
     * Null unless setSound(int) prepared a sound; playSound does nothing while it is null.
     */
    MediaPlayer notificationPlayer;
    /**
     * send() always posts under this id, so a second send() replaces a notification still shown
     * from the first; use send(int) to keep them apart.
     */
    static final int NOTIFY_ID = 101;

    /**
     * Auto-cancel is on, so tapping the notification also dismisses it. The cast keeps only the
     * low 32 bits of the time, so the request code can be negative.
     */
    private NotificationMessageBuilder(Context context, Intent intent) {
        super(context);
        // FLAG_ONE_SHOT lets the pending intent fire once. Each notification gets its own request
        // code, as intents that differ only in extras would otherwise share one PendingIntent.
        super.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT));
        super.setAutoCancel(true);
        mContext = context;
    }

    /**
     * Same as the constructor above, but the caller chooses auto-cancel; with false, tapping opens
     * the intent and leaves the notification shown.
     */
    private NotificationMessageBuilder(Context context, Intent intent, boolean autocancel) {
        super(context);
        super.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT));
        super.setAutoCancel(autocancel);
        mContext = context;
    }

    /**
     * From outside this class, these factories are the only way to get an instance, as both
     * constructors are private.
     */
    public static NotificationMessageBuilder createDefault(Context context, Intent intent) {
        return new NotificationMessageBuilder(context, intent);
    }

    public static NotificationMessageBuilder createDefault(Context context, Intent intent, boolean autoCancel) {
        return new NotificationMessageBuilder(context, intent, autoCancel);
    }

    /**
     * The sound starts before the notification is built and posted, and it plays separately from
     * it. A sound set through setSound(Uri) is instead part of the notification itself.
     */
    public void send() {
        playSound();
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(mContext.getApplicationContext());

        // Build the notification and issues it with notification manager.
        notificationManager.notify(NOTIFY_ID, build());
    }

    /**
     * Same as send(), but under the caller's id; posting again with an id already shown updates
     * that notification instead of adding a new one.
     */
    public void send(int id) {
        playSound();
        // Get an instance of the NotificationManager service
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(mContext.getApplicationContext());

        // Build the notification and issues it with notification manager.
        notificationManager.notify(id, build());
    }

    /**
     * start returns at once while playback continues; the listener is attached before start so the
     * end of playback is not missed.
     */
    protected void playSound() {
        if (notificationPlayer != null) {
            // Released once played.
            notificationPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            notificationPlayer.start();
        }
    }

    @NonNull
    @Override
    public NotificationCompat.Builder setWhen(long when) {
        super.setWhen(when);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setShowWhen(boolean show) {
        super.setShowWhen(show);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setUsesChronometer(boolean b) {
        super.setUsesChronometer(b);
        return this;
    }

    /**
     * Like most overrides here, this only forwards to the base builder and returns this, so the
     * chain keeps this class's type.
     */
    @NonNull
    @Override
    public NotificationMessageBuilder setSmallIcon(int icon) {
        super.setSmallIcon(icon);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setSmallIcon(int icon, int level) {
        super.setSmallIcon(icon, level);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setContentTitle(CharSequence title) {
        super.setContentTitle(title);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setContentText(CharSequence text) {
        super.setContentText(text);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setSubText(CharSequence text) {
        super.setSubText(text);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setNumber(int number) {
        super.setNumber(number);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setContentInfo(CharSequence info) {
        super.setContentInfo(info);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setProgress(int max, int progress, boolean indeterminate) {
        super.setProgress(max, progress, indeterminate);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setContent(RemoteViews views) {
        super.setContent(views);
        return this;
    }

    @NonNull
    @Override
    @Deprecated
    public NotificationMessageBuilder setContentIntent(PendingIntent intent) {
        // Replaces the content intent the constructor built, along with its one-shot flag and
        // request code.
        super.setContentIntent(intent);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setDeleteIntent(PendingIntent intent) {
        super.setDeleteIntent(intent);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
        super.setFullScreenIntent(intent, highPriority);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setTicker(CharSequence tickerText) {
        super.setTicker(tickerText);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setTicker(CharSequence tickerText, RemoteViews views) {
        super.setTicker(tickerText, views);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setLargeIcon(Bitmap icon) {
        super.setLargeIcon(icon);
        return this;
    }

    /**
     * Builds a MediaPlayer now on the notification stream, so its volume follows the notification
     * volume. Calling this again replaces the earlier player. The stream is set before the player
     * is prepared, as it has no effect after. A sound that can't be read leaves it silent.
     */
    public NotificationMessageBuilder setSound(int soundRes) {
        notificationPlayer = new MediaPlayer();
        notificationPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        try {
            notificationPlayer.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundRes));
            notificationPlayer.prepare();
        } catch (IOException e) {
            // Releasing frees the player's native resources before the field is cleared.
            notificationPlayer.release();
            notificationPlayer = null;
        }
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setSound(Uri sound) {
        super.setSound(sound);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setSound(Uri sound, int streamType) {
        super.setSound(sound, streamType);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setVibrate(long[] pattern) {
        super.setVibrate(pattern);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setLights(int argb, int onMs, int offMs) {
        super.setLights(argb, onMs, offMs);
        return this;
    }

    /**
     * Ongoing notifications cannot be swiped away by the user.
     */
    @NonNull
    @Override
    public NotificationMessageBuilder setOngoing(boolean ongoing) {
        super.setOngoing(ongoing);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        super.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setAutoCancel(boolean autoCancel) {
        // Overrides the auto-cancel value chosen at construction; the last call before build takes
        // effect.
        super.setAutoCancel(autoCancel);
        return this;
    }

    @Override
    public NotificationMessageBuilder setLocalOnly(boolean localOnly) {
        super.setLocalOnly(localOnly);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setDefaults(int defaults) {
        super.setDefaults(defaults);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setPriority(int pri) {
        super.setPriority(pri);
        return this;
    }

    @Override
    public NotificationMessageBuilder setCategory(String category) {
        super.setCategory(category);
        return this;
    }

    @Override
    public NotificationMessageBuilder addPerson(String uri) {
        super.addPerson(uri);
        return this;
    }

    /**
     * Notifications with the same group key are bundled together, and the one marked with
     * setGroupSummary(true) acts as the group's summary.
     */
    @Override
    public NotificationMessageBuilder setGroup(String groupKey) {
        super.setGroup(groupKey);
        return this;
    }

    @Override
    public NotificationMessageBuilder setGroupSummary(boolean isGroupSummary) {
        super.setGroupSummary(isGroupSummary);
        return this;
    }

    @Override
    public NotificationMessageBuilder setSortKey(String sortKey) {
        super.setSortKey(sortKey);
        return this;
    }

    @Override
    public NotificationMessageBuilder addExtras(Bundle extras) {
        super.addExtras(extras);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder setExtras(Bundle extras) {
        super.setExtras(extras);
        return this;
    }

    @NonNull
    @Override
    public NotificationMessageBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        super.addAction(icon, title, intent);
        return this;
    }

    @Override
    public NotificationMessageBuilder setVisibility(int visibility) {
        super.setVisibility(visibility);
        return this;
    }

    /**
     * Shown instead of this notification on a secure lock screen when the visibility is private.
     */
    @Override
    public NotificationMessageBuilder setPublicVersion(Notification n) {
        super.setPublicVersion(n);
        return this;
    }

    @Override
    public NotificationMessageBuilder extend(NotificationCompat.Extender extender) {
        super.extend(extender);
        return this;
    }

    @Override
    public NotificationMessageBuilder addAction(NotificationCompat.Action action) {
        super.addAction(action);
        return this;
    }

    @Override
    public NotificationMessageBuilder setStyle(NotificationCompat.Style style) {
        super.setStyle(style);
        return this;
    }

    @Override
    public NotificationMessageBuilder setColor(int argb) {
        super.setColor(argb);
        return this;
    }

    @NonNull
    @Override
    public Notification build() {
        // Calls the base build unchanged. Since send calls it, callers normally use send and call
        // build only when posting the result themselves.
        return super.build();
    }
}
