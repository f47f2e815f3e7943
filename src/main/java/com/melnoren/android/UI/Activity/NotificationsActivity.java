/*
 * Shows either the user's chat rooms or their notifications in one list, switched by two buttons.
 * Each refresh fires three independent server requests: chat rooms, notifications and unread
 * counts. A refresh comes from onResume, onNewIntent, or a delayed timer after a button change.
 * The two list requests store their result and rebuild the adapter for whichever button is
 * checked, in whatever order they return. The count request updates the badges and the cached
 * counts in DataStorage. Static flags record whether an instance exists and whether it is in the
 * foreground, for other code to query.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatRoomsInputModel;
import com.melnoren.android.API.Model.Input.User.GetNotificationsCountInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserNotificationsInputModel;
import com.melnoren.android.API.Model.NotificationModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Chat.ChatActivity;
import com.melnoren.android.UI.Activity.Chat.ChatConstants;
import com.melnoren.android.UI.Adapter.ChatRoomsListAdapter;
import com.melnoren.android.UI.Adapter.NotificationListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.Widget.NotificationRadioButton;

import java.util.List;

public class NotificationsActivity extends CPABaseActivity implements AdapterView.OnItemClickListener, ChatConstants,
                                                                        CompoundButton.OnCheckedChangeListener {
    /**
     * Delay before the server refresh that follows a button change.
     */
    final static long UPDATE_TIMEOUT_MILLIS = 300;

    Handler updateHandler;
    DataStorage ds;
    ListView listView;
    NotificationRadioButton chatButton, notificationButton;
    List<ChatRoomModel> rooms;
    List<NotificationModel> notifications;
    /**
     * Static, so they describe the latest instance only; lifecycle callbacks set and clear them.
     */
    static boolean hasInstance = false;
    static boolean isActive = false;

    /**
     * Kept as a single instance so removeCallbacks in updateActivityAsync can cancel a refresh
     * that is still waiting.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasInstance = true;

        setContentView(R.layout.notifications_activity);

        initialize();

        setHomeButtonVisibility(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Refreshes on a new intent without re-reading its action, so the checked button stays as
        // it was.
        updateActivity();
    }

    @Override
    protected void onResume() {
        updateActivity();

        isActive = true;

        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hasInstance = false;

        super.onDestroy();
    }

    void initialize() {
        ds = DataStorage.getInstance();
        updateHandler = new Handler();
        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        chatButton = (NotificationRadioButton)findViewById(R.id.chatButton);
        chatButton.setOnCheckedChangeListener(this);
        notificationButton = (NotificationRadioButton)findViewById(R.id.notificationButton);
        notificationButton.setOnCheckedChangeListener(this);

        DataStorage ds = DataStorage.getInstance();

        // Opens on the chat list when the cached counts show unread chat messages or the launching
        // intent's action is "chat"; otherwise the notifications list shows. When this changes the
        // checked state it also fires onCheckedChanged, which schedules a refresh.
        chatButton.setChecked((ds.getLastNotifications() != null &&
                                ds.getLastNotifications().getChatNotificationCount() > 0) || "chat".equals(getIntent().getAction()));
    }

    /**
     * The three requests run in parallel with no ordering, so either list callback may call
     * updateWidgets before the other list has arrived.
     */
    @Override
    public void updateActivity() {
        ApiHelper.getChatRoomsRequest(new TypedCallback<GetChatRoomsInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetChatRoomsInputModel model, String errorString) {
                if (success) {
                    rooms = model.getResult();

                    // The rooms also go into DataStorage, so the shared store holds the same list
                    // this screen shows.
                    ds.setChatRooms(rooms);

                    updateWidgets();
                } else {
                    Toast.makeText(NotificationsActivity.this, errorString, Toast.LENGTH_LONG).show();
                }
            }
        });

        ApiHelper.getUserNotificationsRequest(new TypedCallback<GetUserNotificationsInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetUserNotificationsInputModel model, String errorString) {
                if (success) {
                    notifications = model.getNotifications();

                    // Called even when the chat button is checked, in which case it just rebuilds
                    // the chat adapter again.
                    updateWidgets();
                } else {
                    Toast.makeText(NotificationsActivity.this, errorString, Toast.LENGTH_LONG).show();
                }
            }
        });

        updateNotificationsLabels();
    }

    /**
     * Fetches the unread counts for the button badges; on failure the previous badge state stays.
     */
    void updateNotificationsLabels() {
        ApiHelper.getCountAllUserNotificationsRequest(new TypedCallback<GetNotificationsCountInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetNotificationsCountInputModel model, String errorString) {
                if (success) {
                    DataStorage.getInstance().setLastNotifications(model);

                    // A count of 0 hides the badge instead of showing "0"; 3 unread chats shows
                    // "3".
                    if (model.getChatNotificationCount() > 0) {
                        chatButton.setIsCircleTextVisible(true);
                        chatButton.setTextCircle(Integer.toString(model.getChatNotificationCount()));
                    } else {
                        chatButton.setIsCircleTextVisible(false);
                    }

                    if (model.getNotificationCount() > 0) {
                        notificationButton.setIsCircleTextVisible(true);
                        notificationButton.setTextCircle(Integer.toString(model.getNotificationCount()));
                    } else {
                        notificationButton.setIsCircleTextVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Swaps the adapter at once so the list matches the checked button, then delays the server
     * refresh. Each call cancels the pending refresh, so several check changes within the timeout
     * produce one refresh.
     */
    public void updateActivityAsync(long timeout) {
        updateWidgets();

        updateHandler.removeCallbacks(updateRunnable);
        updateHandler.postDelayed(updateRunnable, timeout);
    }

    /**
     * Builds a new adapter from the current list field on every call instead of updating the
     * existing one.
     */
    void updateWidgets() {
        if (chatButton.isChecked()) {
            listView.setAdapter(new ChatRoomsListAdapter(this, rooms));
        } else {
            listView.setAdapter(new NotificationListAdapter(this, notifications));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chatButton.isChecked()) {
            Intent intent = new Intent(this, ChatActivity.class);

            // Only the position is passed; it indexes the rooms list that the chat-rooms callback
            // stored in DataStorage.
            intent.putExtra("chat_room_index", position);
            startActivity(intent);
        } else {
            // The size check covers a click on a position past the end of the current
            // notifications list. Only notifications with a ride id of 0 or more open a ride page
            // in CommunityActivity.
            if (notifications.size() > position) {
                if (notifications.size() > 0 && notifications.get(position).getRideId() > -1) {
                    Intent intent = new Intent(this, CommunityActivity.class);

                    intent.setAction("open_page");
                    intent.putExtra("ride_id", notifications.get(position).getRideId());

                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        updateActivityAsync(UPDATE_TIMEOUT_MILLIS);
    }

    public static boolean hasInstance() {
        return hasInstance;
    }

    public static boolean isActive() {
        return isActive;
    }

    @Override
    protected void customizeActionBar() {
        // Replaces the standard action bar contents with the chat-rooms custom view. The title is
        // read before the swap so it can be copied into the custom title view.
        actionBar = getSupportActionBar();

        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));

        if (actionBar != null) {
            CharSequence titletext = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_chat_rooms);

            title = (TextView)findViewById(R.id.cpa_title);
            title.setText(titletext);

            actionBarView = actionBar.getCustomView();

            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton)actionBarView.findViewById(R.id.cpa_home);

            // Hidden but still wired to finish, so making it visible is enough to give a close
            // action.
            homeButton.setVisibility(View.INVISIBLE);

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
