/*
 * An Animation that moves a view's top and bottom padding in a straight line from start values to
 * targets as it runs. It sets left and right padding to zero on every frame.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PaddingAnimation extends Animation {

    private final int targetTop;
    private int startTop;
    private final int targetBottom;
    private int startBottom;
    private View view;

    public PaddingAnimation(View view, int top, int currentTop, int bottom, int currentBottom) {
        this.view = view;
        this.targetTop = top;
        this.startTop = currentTop;
        this.targetBottom = bottom;
        this.startBottom = currentBottom;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Start 0, target 100 at interpolatedTime 0.25 gives 25; the int cast truncates toward
        // zero.
        float top = (targetTop - startTop) * interpolatedTime + startTop;
        float bottom = (targetBottom - startBottom) * interpolatedTime + startBottom;
        view.setPadding(0, (int) top, 0, (int) bottom);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
