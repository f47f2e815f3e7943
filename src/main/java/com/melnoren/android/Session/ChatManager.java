/*
 * Opens a chat with another user by asking the server for the room shared with userId, creating
 * that room on the server first when its status is 0, and then launching ChatActivity on it. The
 * room is stored as the only entry of the shared chat room list in DataStorage, and ChatActivity
 * is told its position. A static flag stops a second call from starting a parallel lookup while
 * one is pending. Failures of either request are shown as a long toast on the calling activity.
 */
package com.melnoren.android.Session;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatRoomInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.UI.Activity.Chat.ChatActivity;

public abstract class ChatManager {
    /**
     * True from the moment a lookup is sent until its answer arrives; while set, further calls to
     * openChatAsyncWith return without doing anything.
     */
    static boolean openingChat = false;

    public static void openChatAsyncWith(final Activity parent, final int userId) {
        if (!openingChat) {
            openingChat = true;
            ApiHelper.getChatRoomRequest(userId, new TypedCallback<GetChatRoomInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, final GetChatRoomInputModel model, String message) {
                    // Cleared as soon as the lookup answers, on success or failure, so a failed
                    // request does not block later attempts.
                    openingChat = false;
                    if (isSuccess) {
                        if (model.getRoom().getStatus() == 0) {
                            // The room from the lookup, not this response, is the one opened once
                            // creation succeeds.
                            ApiHelper.createChatRoomRequest(userId, new TypedCallback<BaseInputModel>() {
                                @Override
                                public void onRequestComplete(boolean isSuccess, BaseInputModel r, String message) {
                                    if (isSuccess) {
                                        startChatRoom(parent, model.getRoom());
                                    } else
                                        Toast.makeText(parent, message, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            startChatRoom(parent, model.getRoom());
                        }
                    } else
                        Toast.makeText(parent, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    static void startChatRoom(final Activity parent, final ChatRoomModel room) {
        DataStorage ds = DataStorage.getInstance();
        // Clearing before adding makes the room the sole entry, so the index passed to
        // ChatActivity is always 0.
        ds.getChatRooms().clear();
        ds.getChatRooms().add(room);
        Intent intent = new Intent(parent, ChatActivity.class);
        intent.putExtra("chat_room_index", ds.getChatRooms().indexOf(room));
        parent.startActivity(intent);
    }
}
