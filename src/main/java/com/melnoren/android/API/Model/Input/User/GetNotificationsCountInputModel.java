/*
 * Carries two counters that Gson reads from snake_case keys. getNotificationCount returns the
 * notify count and getChatNotificationCount the chat count, each 0 when its key is absent.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.google.gson.annotations.SerializedName;

public class GetNotificationsCountInputModel extends BaseInputModel {

    @SerializedName("notify_notification_count")
    int notify_notification_count;
    @SerializedName("chat_notification_count")
    int chat_notification_count;

    public int getNotificationCount() {
        return notify_notification_count;
    }

    public int getChatNotificationCount() {
        return chat_notification_count;
    }
}
