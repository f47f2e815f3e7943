/*
 * A PullListView that first offers each touch event to the list item its adapter reports as
 * touched. Pull and scroll handling receive the event only when swiping is off or that item
 * declines it. The adapter is kept from setAdapter and cast to DriverBookingListAdapter to find
 * the item.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.melnoren.android.UI.Adapter.DriverBookingListAdapter;
import com.melnoren.android.UI.Widget.MovingListItem;

public class SwipablePullListView extends PullListView {
    public SwipablePullListView(Context context) {
        super(context);
    }

    public SwipablePullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipablePullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true consumes the event, so neither pull handling nor list scrolling sees it.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (isSwiplable && requestToMovingItem(ev)) {
            Log.d("SwipeList", "Processing ticket touch");
            return true;
        } else {
            Log.d("SwipeList", "Processing default touch");

            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Set by setAdapter, and requestToMovingItem casts it to DriverBookingListAdapter.
     */
    ListAdapter adapter;
    boolean isSwiplable = false;

    /**
     * Passes flings to the default handler, which does not consume them.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Returns false with no adapter or no touched item. Otherwise the item's own answer decides.
     */
    boolean requestToMovingItem(MotionEvent e) {
        if (adapter != null) {
            MovingListItem o = ((DriverBookingListAdapter) adapter).getTouchedItem();
            if (o != null) {
                return o.processTouch(e);
            }
        }
        return false;
    }

    /**
     * Swiping is off by default.
     */
    public void setIsSwipable(boolean b) {
        isSwiplable = b;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        super.setAdapter(adapter);
    }
}
