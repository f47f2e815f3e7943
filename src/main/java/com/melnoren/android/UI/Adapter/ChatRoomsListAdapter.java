/*
 * Shows one row per chat room, with the avatar, name, preview of the last message, an unread-count
 * badge and the relative time of the last message. On each getView, initializeView stores the
 * row's subviews in adapter fields, which are then filled. A null rooms list shows as empty.
 */
package com.melnoren.android.UI.Adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.Model.ChatRoomModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Widget.TextInCircle;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomsListAdapter extends BaseAdapter {
    List<ChatRoomModel> rooms = new ArrayList<>();
    LayoutInflater mInflater = null;
    Context mContext;
    /**
     * Shared across calls and valid only for the row currently being bound.
     */
    TextView timeTextView;
    TextView nameTextView;
    TextView previewTextView;
    ImageView imageView;
    TextInCircle unreadTextView;

    public ChatRoomsListAdapter(Context context, List<ChatRoomModel> rooms) {
        this.rooms = rooms;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public Object getItem(int index) {
        return rooms.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = mInflater.inflate(R.layout.chat_room_layout, null);
        }

        initializeView(view);
        ChatRoomModel chatRoomModel = rooms.get(i);

        CPAUtils.downloadImageAsync(chatRoomModel.getAvatar(),imageView);
        nameTextView.setText(chatRoomModel.getName());
        previewTextView.setText(chatRoomModel.getLastMessageText());

        int unreadedCount = chatRoomModel.getUnreadMessagesCount();

        // The badge appears only for a positive count. INVISIBLE keeps its space, so the row
        // layout does not shift between rooms with and without unread messages.
        if (unreadedCount>0){
            unreadTextView.setVisibility(View.VISIBLE);
            unreadTextView.setText(Integer.toString(chatRoomModel.getUnreadMessagesCount()));
        }
        else {
            unreadTextView.setVisibility(View.INVISIBLE);
        }

        // A time of 0 or less means there is no last message, so the label is cleared. Setting it
        // in both branches stops a recycled row from showing the previous room's time.
        if (chatRoomModel.getLastMessageTime()>0) {
            // The stored seconds become milliseconds and are shown relative to now at one-second
            // granularity in abbreviated form, so a message from 120 seconds ago reads roughly as
            // two minutes ago.
            CharSequence time = DateUtils.getRelativeTimeSpanString(
                    chatRoomModel.getLastMessageTime() * 1000l, System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);

            timeTextView.setText(time);
        } else timeTextView.setText("");
        return view;
    }

    void initializeView(View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        previewTextView = (TextView) view.findViewById(R.id.previewTextView);
        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        unreadTextView = (TextInCircle) view.findViewById(R.id.unreadedTextView);

    }
}
