/*
 * Row view for one buddy in the passenger's buddy list. It shows avatar, name, rating, a status
 * badge, a ride-type icon and unread count, plus a hidden on/off button that slides out. Tapping
 * showImageView widens buttonLayout from 0 to the width typeLayout had on its first layout pass.
 * Tapping the button then reports onBuddyEnableClick and collapses it. While the button is out, a
 * tap on the row collapses it instead of opening the buddy. isButtonVisible holds that state for
 * onClick.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.BuddyListAdapter;
import com.galdevo.apps.CustomRatingBar;

public class BuddyListPassengerItemView extends LinearLayout implements View.OnClickListener {

    private static final long ANIMATION_DURATION_TIME = 200;

    ImageView statusImageView;
    ImageView avatarImageView;
    ImageView typeImageView;

    View typeLayout;
    View buttonLayout;
    View mainLayout;

    TextView nameTextView;
    TextView buttonTextView;
    TextInCircle unreadedTextView;
    CustomRatingBar ratingBar;
    View showButtonImageView;

    /**
     * -1 marks that typeLayout's width has not been captured yet.
     */
    float baseButtonPosition = -1;
    /**
     * Set when an animation starts, not when it ends, so clicks during the slide already see the
     * new state.
     */
    boolean isButtonVisible = false;

    BuddyListAdapter.OnBuddyClickListener onBuddyClickListener;
    BuddyModel buddy;

    public BuddyListPassengerItemView(Context context, @NonNull BuddyModel buddy, BuddyListAdapter.OnBuddyClickListener onBuddyClickListener) {
        super(context);
        this.buddy = buddy;
        this.onBuddyClickListener = onBuddyClickListener;
        initialize();
        fill();
    }

    void initialize() {
        inflate(getContext(), R.layout.buddy_passenger_list_item, this);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        buttonTextView = (TextView) findViewById(R.id.buttonTextView);
        unreadedTextView = (TextInCircle) findViewById(R.id.unreadedTextView);
        typeImageView = (ImageView) findViewById(R.id.typeImageView);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        statusImageView = (ImageView) findViewById(R.id.statusImageView);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        showButtonImageView = findViewById(R.id.showImageView);
        showButtonImageView.setOnClickListener(this);
        buttonLayout = findViewById(R.id.buttonLayout);
        buttonLayout.setOnClickListener(this);
        typeLayout = findViewById(R.id.typeLayout);
        mainLayout = findViewById(R.id.main);
        mainLayout.setOnClickListener(this);

        // One-shot listener: it removes itself on the first global layout, so the measured width
        // is read once after the view is laid out.
        ViewTreeObserver vto = typeLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                typeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Guards against overwriting an already captured width.
                if (baseButtonPosition == -1) {
                    baseButtonPosition = typeLayout.getMeasuredWidth();
                }
            }
        });
    }

    void fill() {
        CPAUtils.downloadImageAsync(buddy.getAvatar(), avatarImageView);
        nameTextView.setText(buddy.getName());
        // The model rating is scaled down by ten for the bar, e.g. 45 becomes a score of 4.5.
        ratingBar.setScore(buddy.getRating() / 10.0f);
        // A new buddy shows the new badge even if it is also a favorite.
        if (buddy.isNew()) {
            statusImageView.setImageResource(R.drawable.icon_new);
        } else if (buddy.isFavorite()) {
            statusImageView.setImageResource(R.drawable.icon_buddy_favorite);
        } else {
            statusImageView.setImageBitmap(null);
        }

        // The default is the red turn-off button; the disabled branch below swaps it for the green
        // turn-on button.
        buttonLayout.setBackgroundResource(R.color.cpa_red);
        buttonTextView.setText(R.string.cpa_turn_off_button_text);

        // A disabled buddy gets the turn-on button, a 25% alpha row and no type icon. An enabled
        // buddy with neither morning nor evening set still gets type_all_6, unlike the driver row,
        // which blanks it.
        if (!buddy.isEnabled()) {
            buttonLayout.setBackgroundResource(R.color.cpa_green_dark);
            buttonTextView.setText(R.string.cpa_turn_on_button_text);
            mainLayout.setAlpha(0.25f);
            typeImageView.setImageBitmap(null);
        } else
            /*
        enable buddy
         */
            if (buddy.isMorningEnabled() && buddy.isEveningEnabled()) {
                typeImageView.setImageResource(R.drawable.type_all_6);
            } else if (buddy.isEveningEnabled()) {
                typeImageView.setImageResource(R.drawable.type_wth_6);
            } else if (buddy.isMorningEnabled()) {
                typeImageView.setImageResource(R.drawable.type_htw_6);
            } else {
                typeImageView.setImageResource(R.drawable.type_all_6);
            }

        int unreaded = buddy.getUnreadMessages();
        if (unreaded > 0) {
            unreadedTextView.setVisibility(View.VISIBLE);
            unreadedTextView.setText(Integer.toString(unreaded));
        } else {
            unreadedTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main:
                // With the button out, a row tap only collapses it and restores the show arrow.
                if (!isButtonVisible) {
                    onBuddyClickListener.onBuddyClick(buddy);
                } else {
                    hideTurnButton();
                    showButtonImageView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.buttonLayout:
                // Button taps count only while it is expanded; after reporting the toggle, the
                // button collapses.
                if (isButtonVisible) {
                    onBuddyClickListener.onBuddyEnableClick(buddy);
                    hideTurnButton();
                    showButtonImageView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.showImageView:
                if (!isButtonVisible) {
                    showButtonImageView.setVisibility(View.INVISIBLE);
                    showTurnButton();
                }
                break;
            // Any other id behaves like a row tap, except while the button is out.
            default:
                if (!isButtonVisible) {
                    onBuddyClickListener.onBuddyClick(buddy);
                }
                break;
        }
    }

    /**
     * Expands from 0 to the width captured from typeLayout.
     */
    private void showTurnButton() {
        ResizeAnimation a = new ResizeAnimation(buttonLayout, 0, baseButtonPosition);
        isButtonVisible = true;
        buttonLayout.startAnimation(a);
    }

    private void hideTurnButton() {
        ResizeAnimation a = new ResizeAnimation(buttonLayout, baseButtonPosition, 0);
        isButtonVisible = false;
        buttonLayout.startAnimation(a);
    }

    /**
     * Animation that changes a view's layout width linearly over ANIMATION_DURATION_TIME (200 ms).
     * The view must already have layout params.
     */
    public class ResizeAnimation extends Animation {
        private View mView;
        private float mToWidth;
        private float mFromWidth;

        public ResizeAnimation(View v, float fromWidth, float toWidth) {
            mToWidth = toWidth;
            mFromWidth = fromWidth;
            mView = v;
            setDuration(ANIMATION_DURATION_TIME);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation: from 0 to 120 at interpolatedTime 0.5 gives 60 px.
            float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
            ViewGroup.LayoutParams p = mView.getLayoutParams();
            p.width = (int) width;
            // Changing the LayoutParams field alone does not trigger a relayout, so each frame
            // requests one.
            mView.requestLayout();
        }
    }
}
