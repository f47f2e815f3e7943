/*
 * A chat room summary: room identity, avatar, a numeric status, an unread count, and the last
 * message's text, time and sender id.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang.StringEscapeUtils;

public class ChatRoomModel  {
    @SerializedName("id")
    int id;
    @SerializedName("name")
    String name;
    @SerializedName("avatar")
    String avatar;
    /**
     * Returned as the raw number, with no interpretation in this class.
     */
    @SerializedName("status")
    int status;
    @SerializedName("unreadMessagesCount")
    int unreadMessagesCount;
    @SerializedName("last_message_text")
    String last_message_text;
    @SerializedName("last_message_timestamp")
    int last_message_timestamp;
    @SerializedName("last_message_from_id")
    int last_message_from_id;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public String getLastMessageText() {
        // Unescapes Java escape sequences on every call, as ChatMessageModel does for message
        // text; the stored field keeps the escaped form.
        return StringEscapeUtils.unescapeJava(last_message_text);
    }

    public int getLastMessageTime() {
        return last_message_timestamp;
    }

    public int getLastMessageOwnerId() {
        return last_message_from_id;
    }

}
