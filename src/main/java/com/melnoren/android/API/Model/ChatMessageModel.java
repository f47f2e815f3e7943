/*
 * A chat message reply that reuses the inherited status as a read flag and the inherited message
 * as its text.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringEscapeUtils;

public class ChatMessageModel extends BaseInputModel {
    @SerializedName("date")
    long date;
    @SerializedName("message_id")
    int message_id;
    @SerializedName("owner_id")
    int owner_id;

    public long getDate() {
        return date;
    }

    public int getMessageId() {
        return message_id;
    }

    public int getOwnerId() {
        return owner_id;
    }

    public boolean isReaded() {
        return status == 1;
    }

    @Override
    public String getMessage() {
        // Undoes Java escapes, so a backslash followed by n becomes a newline.
        return StringEscapeUtils.unescapeJava(super.getMessage());
    }
}
