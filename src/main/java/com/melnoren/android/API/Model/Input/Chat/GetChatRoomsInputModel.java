/*
 * Holds the chat room list that Gson reads from the "result" key rather than a "rooms" key;
 * getResult returns the list unchanged, or null when the key is absent.
 */
package com.melnoren.android.API.Model.Input.Chat;

import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetChatRoomsInputModel extends BaseInputModel {
    @SerializedName(value = "result")
    List<ChatRoomModel> result;

    public List<ChatRoomModel> getResult() {
        return result;
    }
}
