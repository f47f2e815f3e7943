/*
 * A ViewPager that stacks its pages vertically: a page transformer cancels the horizontal slide
 * and replaces it with a vertical one. Touches go to the current DayContentFragment's list rather
 * than to the pager's own dragging. Page changes pass through the setCurrentItem overrides, which
 * reset the target day's list first. setAdapter must be given a CPAFragmentPagerAdapter before any
 * touch or setCurrentItem call, because both read it.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CPAVerticalPager extends ViewPager {
    /**
     * Turned into a duration multiplier of 1/0.85, about 1.18, so a 250 ms page animation lasts
     * about 294 ms.
     */
    private static final float SCROLL_SPEED_FACTOR = 0.85f;

    private CPAFragmentPagerAdapter adapter;
    private FactoredScroller mScroller;

    public CPAVerticalPager(Context context) {
        super(context);
        init();
    }

    public CPAVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            //Workaround to change ViewPager's Scrolling Speed: Need to alter fields by Java Reflection
            Class<?> c = ViewPager.class;
            // The fields are looked up by name; if the lookup fails, the exception is logged, the
            // default scroller stays, and the transformer below is still installed.
            Field scroller = c.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = c.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new FactoredScroller(this.getContext(), new AccelerateDecelerateInterpolator());
            mScroller.setScrollFactor(SCROLL_SPEED_FACTOR);

            scroller.set(this, mScroller);
        } catch (Exception e) {
            Log.e(CPAVerticalPager.class.getSimpleName(), e.getMessage());
        }

        // The majority of the magic happens here
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Pages more than one page away keep whatever translation they last had.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.

            } else if (position <= 1) { // [-1,1]

                // For a page at position 0.5, translationX pulls it back by half its width so it
                // stays aligned, while translationY pushes it down by half its height.
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }

    /**
     * Maps x to y and y to x in proportion to the view's size, changing the event in place. On a
     * 1000x2000 view, (250, 1000) becomes (500, 500), and a second call restores (250, 1000).
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no adapter, every touch is dropped.
        if(adapter == null) {
            return false;
        }

        Fragment f = adapter.getItem(getCurrentItem());
        if(f != null && f instanceof DayContentFragment) {
            DayContentFragment df = (DayContentFragment)f;
            // The event goes straight to the day's list and is always reported as consumed, so in
            // this case the pager never drags pages from touches.
            df.dispatchTouchEvent(ev);
            return true;
        } else {
            MotionEvent intercepted = swapXY(ev);
            boolean ret = super.onInterceptTouchEvent(intercepted);
            // Swapping again undoes the in-place change, so the caller's event keeps its original
            // coordinates.
            swapXY(ev);
            return ret;
        }
    }

    public void scrollUp() {
        // Out-of-range targets such as -1 make adapter.getItem return null, which skips the reset.
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void scrollDown() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void setAdapter(CPAFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setCurrentItem(int item) {
        // Resets the target day's list before moving, so the page appears from its starting state.
        Fragment f = adapter.getItem(item);
        if(f != null && f instanceof DayContentFragment) {
            Log.d("ASDASDAS", "Reset state " + item);
            ((DayContentFragment)f).reset();
        }
        // Unlike the base single-argument form, this one always animates.
        super.setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        Fragment f = adapter.getItem(item);
        if(f != null && f instanceof DayContentFragment) {
            ((DayContentFragment)f).reset();
        }
        super.setCurrentItem(item, smoothScroll);
    }

    private class FactoredScroller extends Scroller {
        private float scrollFactor = 1;

        public FactoredScroller(Context context) {
            super(context);
        }

        public FactoredScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FactoredScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        //scroll factor is a percentage of 1. 0.5 == 1/2 as fast
        public void setScrollFactor(float scrollFactor){
            // Stores the reciprocal, so a factor of 0.5 becomes 2 and doubles every duration.
            this.scrollFactor = 1/scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Only scrolls started with an explicit duration are stretched.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}
