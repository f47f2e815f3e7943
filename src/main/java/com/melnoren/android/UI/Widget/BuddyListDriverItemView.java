/*
 * Row view for one buddy in the driver's buddy list. It inflates buddy_driver_list_item and fills
 * it once from a BuddyModel: the avatar loads asynchronously, then the name, a new badge, a
 * ride-type icon and an unread-message counter are set. Taps on the main layout are passed to the
 * adapter's OnBuddyClickListener. initialize must run before fill, because fill uses the views it
 * looks up.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.BuddyListAdapter;

public class BuddyListDriverItemView extends LinearLayout implements View.OnClickListener {

    ImageView statusImageView;
    ImageView avatarImageView;
    ImageView typeImageView;
    TextView nameTextView;
    TextInCircle unreadedTextView;
    View mainLayout;

    BuddyListAdapter.OnBuddyClickListener onBuddyClickListener;
    BuddyModel buddy;

    /**
     * buddy must not be null; the listener is called on tap without a null check.
     */
    public BuddyListDriverItemView(Context context, @NonNull BuddyModel buddy, BuddyListAdapter.OnBuddyClickListener onBuddyClickListener) {
        super(context);
        this.buddy = buddy;
        this.onBuddyClickListener = onBuddyClickListener;
        initialize();
        fill();
    }

    void initialize() {
        inflate(getContext(), R.layout.buddy_driver_list_item, this);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        typeImageView = (ImageView) findViewById(R.id.typeImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        unreadedTextView = (TextInCircle) findViewById(R.id.unreadedTextView);
        mainLayout = findViewById(R.id.main);
        mainLayout.setOnClickListener(this);
        statusImageView = (ImageView) findViewById(R.id.statusImageView);

    }

    void fill() {
        CPAUtils.downloadImageAsync(buddy.getAvatar(), avatarImageView);
        nameTextView.setText(buddy.getName());
        // Clearing the bitmap removes the badge when the buddy is not new.
        if (buddy.isNew()) {
            statusImageView.setImageResource(R.drawable.icon_new);
        } else {
            statusImageView.setImageBitmap(null);
        }

        // Both morning and evening enabled gives type_all_6, evening only gives type_wth_6, and
        // morning only gives type_htw_6. With neither, there is no icon and the row is dimmed.
        if (buddy.isMorningEnabled() && buddy.isEveningEnabled()) {
            typeImageView.setImageResource(R.drawable.type_all_6);
        } else if (buddy.isEveningEnabled()) {
            typeImageView.setImageResource(R.drawable.type_wth_6);
        } else if (buddy.isMorningEnabled()) {
            typeImageView.setImageResource(R.drawable.type_htw_6);
        } else {
            typeImageView.setImageBitmap(null);
            // Within this class fill runs only from the constructor, so the alpha is never set
            // back to 1.
            mainLayout.setAlpha(0.25f);
        }

        int unreaded = buddy.getUnreadMessages();
        // A zero or negative count hides the badge; INVISIBLE rather than GONE keeps its space, so
        // the row layout does not shift.
        if (unreaded > 0) {
            unreadedTextView.setVisibility(View.VISIBLE);
            unreadedTextView.setText(Integer.toString(unreaded));
        } else {
            unreadedTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the main layout has this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.main:
                onBuddyClickListener.onBuddyClick(buddy);
                break;
        }
    }
}
