/*
 * Stand-in for the unpublished rating-bar library com.galdevo.apps.CustomRatingBar (its R class is
 * in src/main/java): a row of star ImageViews showing a score from 0 to maxStars, in half stars
 * when halfStars is set. Unless onlyForDisplay is set, touching or dragging along the row sets the
 * score to the touched star (or half star) and tells the listener.
 */
package com.galdevo.apps;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomRatingBar extends LinearLayout {

    public interface IRatingBarCallbacks {
        void scoreChanged(float score);
    }

    private int maxStars = 5;
    private float score;
    private int starOn;
    private int starOff;
    private int starHalf;
    private boolean onlyForDisplay;
    private boolean halfStars;
    private IRatingBarCallbacks callbacks;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int starPadding;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        try {
            maxStars = a.getInt(R.styleable.CustomRatingBar_maxStars, maxStars);
            score = a.getFloat(R.styleable.CustomRatingBar_stars, 0);
            starOff = a.getResourceId(R.styleable.CustomRatingBar_starOff, R.drawable.star_off);
            starOn = a.getResourceId(R.styleable.CustomRatingBar_starOn, R.drawable.star_on);
            starHalf = a.getResourceId(R.styleable.CustomRatingBar_starHalf, R.drawable.star_half);
            starPadding = a.getDimensionPixelSize(R.styleable.CustomRatingBar_starPadding, 0);
            onlyForDisplay = a.getBoolean(R.styleable.CustomRatingBar_onlyForDisplay, false);
            halfStars = a.getBoolean(R.styleable.CustomRatingBar_halfStars, true);
        } finally {
            a.recycle();
        }
        for (int i = 0; i < maxStars; i++) {
            ImageView star = new ImageView(context);
            star.setPadding(starPadding, starPadding, starPadding, starPadding);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        showScore();
    }

    public void setScore(float score) {
        this.score = Math.max(0, Math.min(maxStars, score));
        showScore();
    }

    public float getScore() {
        return score;
    }

    public void setOnScoreChanged(IRatingBarCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onlyForDisplay || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float step = halfStars ? 0.5f : 1f;
                float stars = event.getX() * maxStars / getWidth();
                float touched = Math.max(step, Math.min(maxStars, (float) Math.ceil(stars / step) * step));
                if (touched != score) {
                    score = touched;
                    showScore();
                    if (callbacks != null) {
                        callbacks.scoreChanged(score);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    private void showScore() {
        for (int i = 0; i < getChildCount(); i++) {
            int image = starOff;
            if (score >= i + 1) {
                image = starOn;
            } else if (halfStars && score >= i + 0.5f) {
                image = starHalf;
            }
            ((ImageView) getChildAt(i)).setImageResource(image);
        }
    }
}
