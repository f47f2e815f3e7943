/*
 * Moves a separate row view sideways in response to touch events that a caller passes to
 * processTouch, and reports clicks and finished swipes through listeners. The first move that
 * travels further on one axis than the other marks the gesture as horizontal or vertical, and only
 * a horizontal gesture drags the row. On release, a horizontal drag either sends the row off the
 * screen edge, if it passed a fixed share of the screen width, or slides it back to where it
 * started. Once the row has gone off screen, touch is ignored, and the swipe listener hears the
 * outcome when the animation ends.
 */
package com.melnoren.android.UI.Widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melnoren.android.R;

public class MovingListItem extends View {
    private static final String LOG_TAG = "Moving view";
    private static final float SCREEN_PART_PERCENT_TO_SWIPE=0.4f;
    private static final int SWIPE_ANIMATION_DURATION=300;
    private static final int ANIMATION_DURATION = 2000;
    View.OnClickListener clickListener;
    /**
     * Log pattern for the gesture's start point and the current raw position.
     */
    final String FORMAT = "start: (%f,%f) current:(%f,%f)";
    /**
     * Raw screen coordinates of the gesture start; 0 on either axis means unset, so the next move
     * records a new start.
     */
    private float startX, startY;
    private int swipeDistance;
    private Point displaySize;
    private OnSwipeFinishedListener swipeFinishedListener;
    private MoveType moveType = MoveType.NONE;
    private final View movingView;
    /**
     * Resting x of the moving view; it stays -1 until it is read on attach or on the first touch.
     */
    private float defaultX=-1;
    /**
     * Set when the row is sent off screen; processTouch then ignores every event, and nothing in
     * this class clears it.
     */
    private boolean isBlockedMove=false;
    private boolean click=false;
    private float clickRange;

    public MovingListItem(Context context, View movingView) {
        super(context);
        this.movingView = movingView;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displaySize = new Point();
        display.getSize(displaySize);
        // Example: a display 1080 pixels wide gives (int)(1080*0.4) = 432 pixels.
        swipeDistance = (int) (displaySize.x*SCREEN_PART_PERCENT_TO_SWIPE);
        // A release within this many pixels of the start on both axes still counts as a click,
        // even after a direction was chosen.
        clickRange = getResources().getDimensionPixelSize(R.dimen.click_range);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        defaultX = movingView.getX();
    }

    /**
     * The caller feeds each touch event here. The return value says whether the event was used by
     * the normal View dispatch, by a horizontal drag, or as a click.
     */
    public boolean processTouch(MotionEvent event) {
        if(isBlockedMove) return false;
        if(defaultX<0) {
            defaultX = movingView.getX();
            Log.d(LOG_TAG, "Default x " + defaultX);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                click = false;
                break;
            case MotionEvent.ACTION_UP:
                // A release with no direction chosen, or one close to the start on both axes, is a
                // click. The click listener gets the moving view, not this one.
                if(moveType==MoveType.NONE || Math.abs(event.getRawX()-startX)<clickRange && Math.abs(event.getRawY()-startY)<clickRange) {
                    click=true;
                    if(clickListener != null) clickListener.onClick(movingView);
                }
                // Only a horizontal drag moved the row, so only that case needs a snap back or a
                // swipe off.
                if(moveType==MoveType.HORIZONTAL) resetState();
                moveType = MoveType.NONE;
                // Zeroing the start marks it unset for the next gesture.
                startY=0;
                startX=0;
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away, so it is no click and no swipe: the view goes back.
                if(moveType==MoveType.HORIZONTAL) animateSwipe(SwipeType.NONE, defaultX);
                moveType = MoveType.NONE;
                startY=0;
                startX=0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture's first move records its start, so its own offsets are 0 and 0 and the
                // direction waits for a later move.
                if (startX==0 || startY==0) {
                    startX = event.getRawX();
                    startY = event.getRawY();
                }
                if (moveType == MoveType.NONE) {
                    Log.d(LOG_TAG, String.format(FORMAT, startX, startY, event.getRawX(), event.getRawY()));
                    float moveX = Math.abs(event.getRawX() - startX);
                    float moveY = Math.abs(event.getRawY() - startY);
                    // direction stays undecided while both offsets are equal
                    if(moveX!=moveY) {
                        // Ties were ruled out above, so a larger x offset means horizontal and
                        // anything else means vertical. Example: offsets of 12 and 5 give
                        // horizontal.
                        if (Math.abs(event.getRawX() - startX) > Math.abs(event.getRawY() - startY)) {
                            moveType = MoveType.HORIZONTAL;
                        } else {
                            moveType = MoveType.VERTICAL;
                        }
                    }
                }
                if(moveType == MoveType.HORIZONTAL) {
                    // Zero duration makes the row follow the finger at once, at the resting x plus
                    // the finger's travel since the start.
                    movingView.animate().x(defaultX + event.getRawX() - startX)
                            .setDuration(0);
                }
                break;
        }
        Log.d(LOG_TAG, "Moving type " + moveType);
        return super.dispatchTouchEvent(event) || moveType == MoveType.HORIZONTAL || click;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnSwipeFinishedListener(OnSwipeFinishedListener swipeFinishedListener) {
        this.swipeFinishedListener = swipeFinishedListener;
    }

    /**
     * Sends the row away without a gesture. LEFT goes to minus the display width, RIGHT goes to
     * plus it, and NONE goes back to the resting x; every case blocks further touch.
     */
    public void swipeAnyway(final SwipeType type) {
        float to = defaultX;
        isBlockedMove = true;
        if(type==SwipeType.LEFT) to = -displaySize.x;
        else if (type==SwipeType.RIGHT) to = displaySize.x;
        animateSwipe(type, to);
    }

    /**
     * Compares the row's current x with plus or minus swipeDistance. Example with 432 on a
     * 1080-pixel display: an x of -500 swipes left to -1080, and an x of 200 slides back to the
     * resting x and reports NONE.
     */
    void resetState() {
        float to = defaultX;
        SwipeType type = SwipeType.NONE;
        if(movingView.getX() < -swipeDistance) {
            to = -displaySize.x;
            type = SwipeType.LEFT;
            isBlockedMove = true;
        }
        else if (movingView.getX() > swipeDistance) {
            to = displaySize.x;
            type = SwipeType.RIGHT;
            isBlockedMove = true;
        }
        animateSwipe(type, to);
    }

    /**
     * Animates over SWIPE_ANIMATION_DURATION milliseconds and reports the type when the animation
     * ends, including NONE for a snap back.
     */
    void animateSwipe(final SwipeType type, final float to) {
        movingView.animate().x(to)
                .setDuration(SWIPE_ANIMATION_DURATION)
                .setListener(new SwipeAnimationAdapter(new SwipeAnimationAdapter.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(swipeFinishedListener!=null) swipeFinishedListener.onSwipeFinished(type);
                        }
                    }))
                .start();
    }

    public interface OnSwipeFinishedListener {
        void onSwipeFinished(SwipeType type);
    }

    /**
     * Turns the four-method Animator listener into a single end callback; start, cancel and repeat
     * do nothing.
     */
    static class SwipeAnimationAdapter implements Animator.AnimatorListener{
        interface OnAnimationEndListener {
            void onAnimationEnd(Animator animation);
        }

        public SwipeAnimationAdapter(OnAnimationEndListener animationEndListener) {
            this.animationEndListener = animationEndListener;
        }

        OnAnimationEndListener animationEndListener;

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(animationEndListener!=null) animationEndListener.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public enum SwipeType {LEFT, RIGHT, NONE};

    public enum MoveType {HORIZONTAL,VERTICAL,NONE}

}
