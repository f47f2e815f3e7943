/*
 * Renders the messages of one chat room. Each row uses one of two halves of a shared layout:
 * messages whose owner id equals the room id appear in the first half with the room's avatar, and
 * all others appear in the second half with the session user's image and a single or double tick.
 * On each getView, initializeLayout stores the row's subviews in adapter fields, and groupMessages
 * and the binding code then write through those fields, so the three steps must run in that order
 * for the same row. Timestamps are in seconds. A message keeps its time label hidden when it comes
 * from the same owner as the previous message and falls in the same minute.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.Model.ChatMessageModel;
import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    List<ChatMessageModel> messages;
    ChatRoomModel chatRoom;
    UserInfo userInfo;
    LayoutInflater mInflater = null;

    /**
     * These fields point into whichever row getView bound most recently, so they are only
     * meaningful during that call.
     */
    View firstLayout;
    TextView firstTimeTextView;
    TextView firstMessageTextView;
    ImageView firstImageView;

    View secondLayout;
    TextView secondTimeTextView;
    TextView secondMessageTextView;
    ImageView secondImageView;
    ImageView messageStatusImageView;
    DataStorage ds;
    private Context mContext;
    View timeLayout;

    public ChatListAdapter(Context context, ChatRoomModel chatRoom, List<ChatMessageModel> messages) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ds = DataStorage.getInstance();
        this.chatRoom = chatRoom;
        this.messages = messages;
        // The session info is read once here, so a later change of the active session does not
        // reach rows drawn afterwards.
        userInfo = SessionManager.getActiveSessionInfo();
    }

    /**
     * Replaces the list reference outright; a null or empty list invalidates the data set, and
     * anything else reports a change.
     */
    public void update(List<ChatMessageModel> newMessages) {
        this.messages = newMessages;
        if (messages != null && !messages.isEmpty()) notifyDataSetChanged();
        else notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatMessageModel chatMessageModel = messages.get(i);
        if (view == null) {
            view = mInflater.inflate(R.layout.chat_message_layout, viewGroup, false);
        }

        // Must run before groupMessages, which sets visibility through the fields filled here.
        initializeLayout(view);
        groupMessages(i);
        // A message counts as the other party's when its owner id matches the room id; any other
        // owner is drawn as the user's own message.
        if (chatMessageModel.getOwnerId() == chatRoom.getId()) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            // Dates are seconds, so they are multiplied by 1000 for milliseconds (90 seconds
            // becomes 90000). The formatted text is uppercased.
            firstTimeTextView.setText(DateTimeFormatter.format("d MMM yyyy HH:mm", chatMessageModel.getDate() * 1000l).toUpperCase());
            CPAUtils.downloadImageAsync(chatRoom.getAvatar(),firstImageView);
            firstMessageTextView.setText(chatMessageModel.getMessage());
        } else {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            secondTimeTextView.setText(DateTimeFormatter.format("d MMM yyyy HH:mm", chatMessageModel.getDate() * 1000l).toUpperCase());
            CPAUtils.downloadUserImage(userInfo.getImageUrl(), secondImageView);
            secondMessageTextView.setText(chatMessageModel.getMessage());
            // The read flag picks the double tick, and an unread message gets the single tick;
            // both branches set the image, so a recycled row never keeps the previous state.
            if (chatMessageModel.isReaded())
                messageStatusImageView.setImageResource(R.drawable.chat_check_double);
            else messageStatusImageView.setImageResource(R.drawable.chat_check_single);

        }


        return view;
    }

    /**
     * Integer division by 60 puts seconds into whole-minute buckets. Times 125 and 170 both give
     * 2, so the label is hidden; 119 and 121 give 1 and 2, so it is shown even though they are 2
     * seconds apart. Both branches set all three views because rows are recycled and may carry the
     * previous row's visibility.
     */
    void groupMessages(int i) {
        // hide the time for messages from the same sender within the same minute
        if (i > 0 && messages.get(i).getOwnerId() == messages.get(i-1).getOwnerId()
                && (messages.get(i).getDate()/60) == (messages.get(i-1).getDate()/60)) {
            firstTimeTextView.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            secondTimeTextView.setVisibility(View.GONE);
        } else {
            firstTimeTextView.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            secondTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs findViewById for every bind, because the lookups are not stored with the row view.
     */
    void initializeLayout(View view) {
        firstLayout = view.findViewById(R.id.firstLayout);
        firstTimeTextView = (TextView) view.findViewById(R.id.firstTimeTextView);
        firstMessageTextView = (TextView) view.findViewById(R.id.firstMessageTextView);
        firstImageView = (ImageView) view.findViewById(R.id.firstImageView);

        secondLayout = view.findViewById(R.id.secondLayout);
        secondTimeTextView = (TextView) view.findViewById(R.id.secondTimeTextView);
        secondMessageTextView = (TextView) view.findViewById(R.id.secondMessageTextView);
        secondImageView = (ImageView) view.findViewById(R.id.secondImageView);

        messageStatusImageView = (ImageView) view.findViewById(R.id.messageStatusImageView);
        timeLayout = view.findViewById(R.id.timeLayout);
    }

    /**
     * Hands back the live list reference that the adapter itself reads.
     */
    public List<ChatMessageModel> getMessages() {
        return messages;
    }

}
