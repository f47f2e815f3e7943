/*
 * Robolectric tests for chat, the notification and chat-room lists, and opening a ride's day from
 * a notification. Each test starts a local backend and resets the static state that screens and
 * `ChatManager` keep between runs. `pair` from `TestHost.Pair` creates the inherited `driver` and
 * `passenger` users. A partner's messages are posted by saving the active session, logging in as
 * the partner to `send`, then restoring the session and calling `onNewIntent` so the open chat
 * refreshes. Message rows are built fresh from the adapter, so checks see the adapter's current
 * data.
 */
package com.melnoren.android.UI.Activity.Chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.Booking.SendPassengerBookingInputModel;
import com.melnoren.android.API.Model.Input.Chat.GetChatMessagesInputModel;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.GCM.PushJobsTest;
import com.melnoren.android.R;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.TestHost;
import com.melnoren.android.UI.Activity.CommunityActivity;
import com.melnoren.android.UI.Activity.NotificationsActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.Widget.NotificationRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static com.melnoren.android.TestHost.follow;
import static com.melnoren.android.TestHost.home;
import static com.melnoren.android.TestHost.linkTo;
import static com.melnoren.android.TestHost.logIn;
import static com.melnoren.android.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends `TestHost.Pair`, which supplies the `driver` and `passenger` fields that `pair(...)`
 * fills; the notification test fills them itself so it can choose the names.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends TestHost.Pair {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // Screens keep static references and flags, so they are cleared before each test; a stale
        // "active" flag or held screen would change where the next launch goes.
        resetScreens();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** J28: a deep link to a partner's chat creates the room; a sent message shows as an own, unread bubble. */
    @Test
    public void chatWithRidePartner() throws Exception {
        pair("507280001", "507280002");
        // Opens the chat through a deep link naming the driver's user id; the room is created on
        // the way in.
        ChatActivity chat = linkTo("action=chat&id=" + driver.getUserId(), ChatActivity.class);
        // `loadedMessages` becomes non-null only after the first load, which is the signal that
        // the room is ready.
        TestHost.until(() -> chat.loadedMessages != null);
        assertTrue(titleOf(chat).contains("Omar"));
        assertTrue(chat.listView.isVerticalScrollBarEnabled()); // the theme's list style

        chat.messageEditText.setText("I'll wait at the gate at 7:40");
        chat.sendButton.performClick();
        TestHost.until(() -> chat.listAdapter.getCount() == 1);
        View row = row(chat.listView, 0);
        assertEquals("I'll wait at the gate at 7:40", text(row, R.id.secondMessageTextView));
        // The first layout stays hidden for one's own message; the own text shows in the second
        // slot.
        assertEquals(View.GONE, row.findViewById(R.id.firstLayout).getVisibility());
        // A single tick means the message is not yet read.
        assertEquals(R.drawable.chat_check_single, shadowOf(((ImageView) row.findViewById(R.id.messageStatusImageView)).getDrawable()).getCreatedFromResId());
    }

    /** J28: an opened room shows the last page; scrolling up adds older pages, a refresh only newer messages. */
    @Test
    public void olderPagesAndNewerMessagesJoinTheList() throws Exception {
        pair("507280011", "507280012");
        logIn(driver);
        // Twenty-five messages from driver to passenger, sent while logged in as the driver.
        for (int i = 1; i <= 25; i++) {
            send("Message " + i, passenger);
        }
        ChatActivity chat = openChatAs(passenger, driver);
        // The first load holds the last 20 messages, numbers 6 to 25, so the oldest loaded is
        // "Message 6".
        assertEquals(20, chat.loadedMessages.size());
        assertEquals("Message 6", chat.loadedMessages.get(0).getMessage());
        // Row 0 is the partner's message, so its first layout is visible.
        assertEquals(View.VISIBLE, row(chat.listView, 0).findViewById(R.id.firstLayout).getVisibility());

        // Scrolled to the top, the list asks for the page before its first message.
        chat.listView.setSelection(0);
        // One older page adds messages 1 to 5, giving 25 rows.
        TestHost.until(() -> chat.listAdapter.getCount() == 25);
        assertEquals("Message 1", chat.chatMessages.get(0).getMessage());

        // The passenger's session is saved before logging in as the driver and restored
        // afterwards, because `send` posts as whoever is active.
        UserInfo me = SessionManager.getActiveSessionInfo();
        logIn(driver);
        send("Message 26", passenger);
        SessionManager.createSession(me);
        // A new intent to the open chat triggers the refresh that fetches messages newer than the
        // last one held.
        chat.onNewIntent(new Intent(chat, ChatActivity.class));
        // The refresh keeps the older pages and the first load, followed by what is newer.
        TestHost.until(() -> "Message 26".equals(chat.chatMessages.get(chat.chatMessages.size() - 1).getMessage()));
        // 25 plus one new message makes 26, so the refresh neither dropped the older pages nor
        // duplicated them.
        assertEquals(26, chat.listAdapter.getCount());
        assertEquals("Message 1", chat.chatMessages.get(0).getMessage());
    }

    /** J28: a blank message is dropped; the own message gets a double tick once the partner has read it. */
    @Test
    public void blankMessageIgnoredAndReadTick() throws Exception {
        pair("507280021", "507280022");
        ChatActivity chat = openChatAs(passenger, driver);
        // Whitespace-only input is dropped: the field is cleared and nothing is added to the list.
        chat.messageEditText.setText("  \n ");
        chat.sendButton.performClick();
        assertEquals("", chat.messageEditText.getText().toString());
        chat.messageEditText.setText("On my way");
        chat.sendButton.performClick();
        TestHost.until(() -> chat.listAdapter.getCount() == 1);
        assertEquals("On my way", chat.chatMessages.get(0).getMessage());
        // A new own message starts unread.
        assertTrue(!chat.chatMessages.get(0).isReaded());

        UserInfo me = SessionManager.getActiveSessionInfo();
        logIn(driver);
        TestHost.Reply<GetChatMessagesInputModel> read = new TestHost.Reply<>();
        // Fetching the passenger's messages as the driver counts as the driver reading them, which
        // is what turns the tick double.
        ApiHelper.getChatMessagesRequest(passenger.getUserId(), null, null, read);
        assertEquals(1, read.await().model.getMessages().size());
        SessionManager.createSession(me);
        chat.onNewIntent(new Intent(chat, ChatActivity.class));
        TestHost.until(() -> chat.chatMessages.get(0).isReaded());
        assertEquals(R.drawable.chat_check_double, shadowOf(((ImageView) row(chat.listView, 0)
                .findViewById(R.id.messageStatusImageView)).getDrawable()).getCreatedFromResId());
    }

    /** J28 errors: an unknown partner, a room that isn't there, a server that can't be reached. */
    @Test
    public void chatErrors() throws Exception {
        pair("507280031", "507280032");
        CommunityActivity home = home(passenger);
        // No user has this id, so opening fails with an "Unknown user" toast.
        ChatManager.openChatAsyncWith(home, 999999);
        TestHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());

        // A chat screen started with an empty intent has no room, so it finishes straight away
        // with an error toast.
        ChatActivity noRoom = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup().get();
        assertTrue(noRoom.isFinishing());
        assertEquals("Internal app error", ShadowToast.getTextOfLatestToast());

        ChatManager.openChatAsyncWith(home, driver.getUserId());
        ChatActivity chat = follow(ChatActivity.class);
        TestHost.until(() -> chat.loadedMessages != null);
        server.stop();
        // With the server gone, the refresh fails and hides both the input field and the send
        // button.
        chat.onNewIntent(new Intent(chat, ChatActivity.class));
        TestHost.until(() -> chat.messageEditText.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, chat.sendButton.getVisibility());
    }

    /** J29: the bell opens the chat and notification lists with their counts; a chat row opens the chat. */
    @Test
    public void notificationsAndChatList() throws Exception {
        // The users are made by hand here instead of with `pair`, so the passenger is called Lina.
        passenger = TestHost.registeredUser(1, "507290001", "Lina");
        driver = TestHost.registeredUser(0, "507290002", "Omar");
        logIn(driver);
        send("Tomorrow at 8?", passenger);
        // Switches back to the passenger, who now has one unread message from Omar.
        SessionManager.createSession(passenger);
        CommunityActivity home = home(passenger);
        home.findViewById(R.id.cpa_notification).performClick();
        NotificationsActivity list = follow(NotificationsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        NotificationRadioButton chats = (NotificationRadioButton) list.findViewById(R.id.chatButton);
        // The chat tab is checked when the screen opens; the wait also covers the rooms arriving
        // from the server.
        TestHost.until(() -> chats.isChecked() && rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View room = row(rows, 0);
        assertEquals("Omar", text(room, R.id.nameTextView));
        assertEquals("Tomorrow at 8?", text(room, R.id.previewTextView));
        assertEquals("1", text(room, R.id.unreadedTextView));

        ((NotificationRadioButton) list.findViewById(R.id.notificationButton)).setChecked(true);
        // Both tabs share one list view, so the adapter's class name shows which tab's data is
        // loaded.
        TestHost.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
                && rows.getAdapter().getClass().getSimpleName().startsWith("Notification"));
        assertEquals("Omar is your new buddy", text(row(rows, 0), R.id.notificationTextView));
        // A notification with no ride (rideId -1) opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        rows.performItemClick(row(rows, 0), 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((NotificationRadioButton) list.findViewById(R.id.chatButton)).setChecked(true);
        TestHost.until(() -> rows.getAdapter().getClass().getSimpleName().startsWith("ChatRooms"));
        rows.performItemClick(row(rows, 0), 0, 0);
        ChatActivity chat = follow(ChatActivity.class);
        TestHost.until(() -> chat.listAdapter.getCount() == 1);
        assertEquals("Tomorrow at 8?", text(row(chat.listView, 0), R.id.firstMessageTextView));
    }

    /** J29: a notification about a ride opens the home screen on the day of that ride. */
    @Test
    public void rideNotificationOpensItsDay() throws Exception {
        pair("507290011", "507290012");
        logIn(passenger);
        int date = PushJobsTest.nextWorkday();
        TestHost.Reply<SendPassengerBookingInputModel> booked = new TestHost.Reply<>();
        ApiHelper.sendPassengerBookingRequest("morning", date, booked);
        assertTrue(booked.await().message, booked.success);
        home(driver).findViewById(R.id.cpa_notification).performClick();
        NotificationsActivity list = follow(NotificationsActivity.class);
        ((NotificationRadioButton) list.findViewById(R.id.notificationButton)).setChecked(true);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The wait is for the driver's two notifications; row 0 is the booking request.
        TestHost.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2
                && rows.getAdapter().getClass().getSimpleName().startsWith("Notification"));
        assertTrue(text(row(rows, 0), R.id.notificationTextView).startsWith("Lina asks you for the morning ride"));
        rows.performItemClick(row(rows, 0), 0, 0);
        CommunityActivity day = follow(CommunityActivity.class);
        assertEquals("open_page", day.getIntent().getAction());
        // The day is set after the home screen opens, so the test waits for the date instead of
        // asserting at once.
        TestHost.until(() -> day.getCurrentIntDate() == date);
    }

    // ---- shared with the push jobs' tests

    /** Sends a chat message as the active session's user. */
    public static void send(String text, UserInfo to) throws Exception {
        // Fails the test with the server's message if the send is not accepted.
        TestHost.Reply<BaseInputModel> sent = new TestHost.Reply<>();
        ApiHelper.sendChatMessageRequest(text, to.getUserId(), sent);
        assertTrue(sent.await().message, sent.success);
    }

    ChatActivity openChatAs(UserInfo me, UserInfo partner) throws Exception {
        ChatManager.openChatAsyncWith(home(me), partner.getUserId());
        ChatActivity chat = follow(ChatActivity.class);
        // Returns only once the first page has loaded.
        TestHost.until(() -> chat.loadedMessages != null);
        return chat;
    }

    /** Clears what screens and the chat opener leave in statics between tests. */
    public static void resetScreens() throws Exception {
        DataStorage.getInstance().clear();
        set(CommunityActivity.class, "self", null);
        set(CommunityActivity.class, "active", false);
        set(ChatActivity.class, "self", null);
        set(ChatActivity.class, "isActive", false);
        set(NotificationsActivity.class, "isActive", false);
        set(CPABaseActivity.class, "top", null);
        set(ChatManager.class, "openingChat", false);
        // Intents left queued from a previous test would otherwise be picked up by `follow`.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        // The null receiver works only because every field set here is static.
        f.set(null, value);
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String titleOf(Activity activity) {
        TextView title = (TextView) activity.findViewById(R.id.cpa_title);
        // Returns an empty string when the screen has no title view, so `contains` checks fail
        // instead of throwing.
        return title == null ? "" : title.getText().toString();
    }
}
