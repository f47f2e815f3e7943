/*
 * Holds the notification list that Gson fills from the "notifications" key; getNotifications
 * returns that list reference, or null when the key is missing.
 */
package com.melnoren.android.API.Model.Input.User;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.NotificationModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserNotificationsInputModel extends BaseInputModel {

    @SerializedName(value = "notifications")
    List<NotificationModel> notifications;

    public List<NotificationModel> getNotifications() {
        return notifications;
    }
}
