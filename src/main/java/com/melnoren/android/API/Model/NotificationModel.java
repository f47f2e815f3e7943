/*
 * A notification entry with sender, type, text, read flag, ride id and timestamp.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {
    @SerializedName("timestamp")
    long timestamp;
    @SerializedName("fromId")
    int fromId;
    @SerializedName("firstName")
    String firstName;
    @SerializedName("type")
    int type;
    @SerializedName("text")
    String text;
    @SerializedName("readed")
    int readed;
    @SerializedName("rideId")
    int rideId;

    public long getTimestamp() {
        // Scales the stored value by 1000 on every call, so 1700 becomes 1700000; the field itself
        // is unchanged.
        return timestamp * 1000;
    }

    public int getFromId() {
        return fromId;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads the same field as getFirstName.
     */
    public String getName() {
        return firstName;
    }

    public String getText() {
        return text;
    }

    public boolean isReaded() {
        return readed == 1;
    }

    public int getRideId() {
        return rideId;
    }
}
