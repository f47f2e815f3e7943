/*
 * Holds the chat message list that Gson fills from the "messages" key of a response; getMessages
 * returns that same list reference, or null when the key is absent.
 */
package com.melnoren.android.API.Model.Input.Chat;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.ChatMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetChatMessagesInputModel extends BaseInputModel {
    @SerializedName(value = "messages")
    List<ChatMessageModel> messages;

    public List<ChatMessageModel> getMessages() {
        return messages;
    }
}
