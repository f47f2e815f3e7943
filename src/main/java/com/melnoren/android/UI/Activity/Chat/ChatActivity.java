/*
 * Shows the messages of one chat room, picked by an index from the intent into DataStorage's room
 * list, and lets the user send new ones. One shared list, chatMessages, backs the adapter and is
 * rewritten by three requests: a first load with no date bounds, refreshes from a date that append
 * newer messages, and older pages fetched before the oldest shown message and put in front.
 * Resume, a new intent and each successful send refresh the room, and the paging list asks for
 * older pages once the first load has enabled pagination. Static fields expose the live instance
 * and whether it is in the foreground.
 */
package com.melnoren.android.UI.Activity.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.ChatMessageModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatMessagesInputModel;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.ChatListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.Widget.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends CPABaseActivity implements View.OnClickListener, ChatConstants, ViewTreeObserver.OnGlobalLayoutListener, PagingListView.OnLoadPreviousPageListener {

    static final String LOG_TAG = "ChatActivity";
    /**
     * The instance between onCreate and finish, read through hasInstance and getInstance; null
     * otherwise.
     */
    static ChatActivity self;
    /**
     * True between onResume and onPause, read through isActive().
     */
    private static boolean isActive;
    /**
     * Last list height seen by onGlobalLayout; 0 until the first layout.
     */
    int height;
    EditText messageEditText;
    PagingListView listView;
    ChatListAdapter listAdapter;
    DataStorage ds;
    List<ChatMessageModel> loadedMessages;
    /**
     * Oldest message first; the same list object is handed to the adapter and rewritten in place
     * by every request callback.
     */
    List<ChatMessageModel> chatMessages = new ArrayList<ChatMessageModel>();
    ChatRoomModel room;
    View sendButton;
    /**
     * Date of the oldest shown message, sent as the upper bound for an older page; keeps its
     * previous value, 0 at start, while the list is empty.
     */
    long updateDateBefore;
    /**
     * Set once, from the last message of the first load, and reused by every later refresh; stays
     * 0 if that load returned no messages.
     */
    long updateDateFrom;

    private static final String SCROLL_POSITION_TAG = "position";
    /**
     * -1 until a position is restored with the screen; the first load then scrolls to it.
     */
    int scrollPosition = -1;

    @Override
    public void finish() {
        // Cleared here, so hasInstance turns false as soon as finish runs, including from the
        // error path in initialize.
        self = null;
        super.finish();
    }

    @Override
    protected void onResume() {
        isActive = true;
        // On the first resume loadedMessages is still null, so this starts the first load; later
        // resumes fetch messages newer than updateDateFrom.
        updateChatRoomFromLastSavedMessage();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    public static boolean hasInstance() {
        return self != null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(LOG_TAG, "Update chat");
        // The new intent is not read, so the room stays the one chosen at creation; only its
        // messages are refreshed.
        updateChatRoomFromLastSavedMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        setContentView(R.layout.chat_activity);
        initialize();

        setHomeButtonVisibility(true);
    }

    void initialize() {
        ds = DataStorage.getInstance();
        int index = getIntent().getIntExtra(CHAT_ROOM_INDEX_INTENT_TAG, -1);
        Log.i(LOG_TAG, "Intent index - " + index);
        // Rejects a missing extra, which reads as -1, and any index outside the room list, for
        // example index 2 with two rooms. The views below are still set up, with room left null.
        if (index < 0 || ds.getChatRooms() == null || ds.getChatRooms().size() <= index) {
            Toast.makeText(this, "Internal app error", Toast.LENGTH_LONG).show();
            finish();
        } else {
            room = ds.getChatRooms().get(index);
            setTitle(String.format(getString(R.string.chat_title_format), room.getName()));
            
        }

        messageEditText = (EditText) findViewById(R.id.editText);
        listView = (PagingListView) findViewById(R.id.listView);
        // The paging list calls onLoadPreviousPage, which fetches older messages.
        listView.setPreviousPageListener(this);
        // Height changes of the list, such as from the soft keyboard, are handled in
        // onGlobalLayout.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);

        listAdapter = new ChatListAdapter(this, room, chatMessages);
        listView.setAdapter(listAdapter);
    }

    void load() {
        // Both date bounds are null, so the request carries no date range.
        ApiHelper.getChatMessagesRequest(room.getId(), null, null,
                new TypedCallback<GetChatMessagesInputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, GetChatMessagesInputModel result, String message) {
                        if (success) {
                            // Being non-null marks that the first load succeeded; its last message
                            // dates later refreshes. Clearing first keeps a second first load (one
                            // still in flight at a resume) from showing the messages twice.
                            loadedMessages = result.getMessages();
                            chatMessages.clear();
                            chatMessages.addAll(loadedMessages);
                            listAdapter.update(chatMessages);
                            // A position restored with the screen is kept; otherwise the list
                            // shows its end.
                            listView.setSelection(scrollPosition >= 0 ? scrollPosition : listAdapter.getCount() - 1);
                            // Older pages can only be requested after this first success.
                            listView.setPaginationEnabled(true);
                        } else {
                            // show error message
                            Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        listView.finishUpdate();
                        updateWidgets(success);
                    }
                });
    }

    /**
     * A failed request hides the input and the send button and the next successful one shows them
     * again, so sending is offered only after a success.
     */
    void updateWidgets(boolean success) {
        if (success) {
            messageEditText.setVisibility(View.VISIBLE);
            findViewById(R.id.sendButton).setVisibility(View.VISIBLE);
        } else {
            messageEditText.setVisibility(View.INVISIBLE);
            findViewById(R.id.sendButton).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendButton: {
                String message = messageEditText.getText().toString();
                // Text of only spaces passes this check; sendMessage then drops it, and the field
                // is cleared anyway.
                if (!message.isEmpty()) {
                    sendMessage(message);
                    messageEditText.setText("");
                }
            }
            break;
        }
    }

    void sendMessage(String msg) {
        // For example, text padded with spaces is sent without them, while text made only of
        // spaces and line breaks sends no request.
        String s = msg.trim();
        String textWithoutBlanks = s.replaceAll(" ", "").replaceAll("\n", "");
        if (textWithoutBlanks.isEmpty()) {
            return;
        }
        ApiHelper.sendChatMessageRequest(s, room.getId(), new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                if (success) {
                    // Fetches from updateDateFrom, which brings in the message just sent along
                    // with any other newer ones.
                    updateChatRoomFromLastSavedMessage();
                } else {
                    Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void updateChatRoomFromDate(long date) {
        // The date goes in as the lower bound here; updateChatRoomBeforeDate passes its date as
        // the upper bound instead.
        ApiHelper.getChatMessagesRequest(room.getId(), date, null,
                new TypedCallback<GetChatMessagesInputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, GetChatMessagesInputModel result, String message) {
                        if (success) {
                            // The older pages and the first load stay, followed by the result.
                            // Dropping the messages after date first keeps the previous refresh's
                            // messages from appearing twice.
                            while (!chatMessages.isEmpty() && chatMessages.get(chatMessages.size() - 1).getDate() > date) {
                                chatMessages.remove(chatMessages.size() - 1);
                            }
                            // Example: shown dates 100, 200, 350 and 400 with date 300 lose 350
                            // and 400 above, then the result is appended after 200.
                            chatMessages.addAll(result.getMessages());
                            listAdapter.update(chatMessages);
                            listView.setSelection(listAdapter.getCount() - 1);
                        } else {
                            // show error message
                            Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        updateWidgets(success);
                        listView.finishUpdate();
                    }
                });
    }

    void updateChatRoomFromLastSavedMessage() {
        // Nothing happens while room is null, as after a failed index check.
        if (room != null) {
            if (loadedMessages != null) {
                // If the first load returned nothing, updateDateFrom stays 0 and each refresh
                // drops every shown message with a later date, then shows the whole result.
                if ((updateDateFrom == 0 && loadedMessages.size() > 0)) {
                    updateDateFrom = loadedMessages.get(loadedMessages.size() - 1).getDate();
                }
                Log.d(LOG_TAG, "Updating chat from " + DateTimeFormatter.format("d MMM yyyy HH:mm:SSS", updateDateFrom * 1000L));
                updateChatRoomFromDate(updateDateFrom);
            } else {
                Log.d(LOG_TAG, "Loading chat room");
                load();
            }
        }
    }

    @Override
    public int getUserId() {
        // -1 while no room is set.
        return room != null ? room.getId() : -1;
    }

    void updateChatRoomBeforeDate(long date) {
        ApiHelper.getChatMessagesRequest(room.getId(), null, date,
                new TypedCallback<GetChatMessagesInputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, GetChatMessagesInputModel result, String message) {
                        if (success) {
                            // Copy of the shown messages, needed because the list is cleared
                            // before they are appended behind the older page.
                            List<ChatMessageModel> temp = new ArrayList<ChatMessageModel>(chatMessages);
                            // Keeps the same message at the top: with first visible row 0 and 20
                            // older messages returned, row 20 is selected.
                            int targetPosition = listView.getFirstVisiblePosition() + result.getMessages().size();
                            // An empty page leaves the list and the scroll position unchanged.
                            if (!result.getMessages().isEmpty()) {
                                chatMessages.clear();
                                chatMessages.addAll(result.getMessages());
                                chatMessages.addAll(temp);
                                listAdapter.update(chatMessages);
                                listView.setSelection(targetPosition);
                            }
                        } else {
                            // show error message
                            Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                        updateWidgets(success);
                        listView.finishUpdate();

                    }
                });
    }


    void updateChatRoomBeforeLastSavedMessage() {
        if (room != null) {
            if (chatMessages != null) {

                if ((chatMessages.size() > 0)) {
                    // The oldest shown message, as the list is kept oldest first.
                    updateDateBefore = chatMessages.get(0).getDate();
                }

                Log.d(LOG_TAG, "Updating chat before " + DateTimeFormatter.format("d MMM yyyy HH:mm:SSS", updateDateBefore * 1000L));
                updateChatRoomBeforeDate(updateDateBefore);
            } else {
                Log.d(LOG_TAG, "Loading chat room");
                load();
            }
        }
    }

    public static boolean isActive() {
        return isActive;
    }


    @Override
    public void onGlobalLayout() {
        // Acts only on a size change, since this runs on every layout; keeps the last visible row
        // in view when, for example, the keyboard shrinks the list.
        if (height != listView.getHeight()) {
            height = listView.getHeight();
            listView.setSelection(listView.getLastVisiblePosition());
        }
    }

    @Override
    public void onLoadPreviousPage() {
        // Reached only after load has enabled pagination.
        updateChatRoomBeforeLastSavedMessage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last visible row, capped at the item count.
        scrollPosition = Math.min(listView.getLastVisiblePosition(), listView.getCount());

        outState.putInt(SCROLL_POSITION_TAG, scrollPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list is still empty here; the first load scrolls to this position.
        scrollPosition = savedInstanceState.getInt(SCROLL_POSITION_TAG, listView.getCount());
        listView.setSelection(scrollPosition);
    }

    public static ChatActivity getInstance() {
        return self;
    }

}
