/*
 * Carries one chat room that Gson reads from the "room" key; getRoom returns it unchanged, or null
 * when the response lacks that key.
 */
package com.melnoren.android.API.Model.Input.Chat;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.google.gson.annotations.SerializedName;

public class GetChatRoomInputModel extends BaseInputModel {
    @SerializedName(value = "room")
    ChatRoomModel room;

    public ChatRoomModel getRoom() {
        return room;
    }
}
