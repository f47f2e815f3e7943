/*
 * Intent extra key under which ChatActivity expects a chat room index.
 */
package com.melnoren.android.UI.Activity.Chat;

public interface ChatConstants {
    String CHAT_ROOM_INDEX_INTENT_TAG = "chat_room_index";
}
