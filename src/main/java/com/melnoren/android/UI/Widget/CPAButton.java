/*
 * IconButton that scales its compound drawables to the text size times a factor read from the
 * cpab0SizeFactor XML attribute (default 1.5). The scaling happens only in the two constructors
 * that receive attributes; the plain code constructor leaves the drawables as they are.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melnoren.android.API.CPAAPIConstants;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.phillipcalvin.iconbutton.IconButton;

public class CPAButton extends IconButton implements CPAAPIConstants {

    /**
     * Drawable size is the text size times this value, e.g. 32 px text gives 48 px drawables.
     */
    float sizeFactor = 1.5f;

    public CPAButton(Context context) {
        super(context);
    }

    public CPAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImage(context, attrs);
    }

    public CPAButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImage(context, attrs);
    }


    /**
     * The factor is read before the drawables are scaled. resizeDrawables is expected to return
     * four entries in left, top, right, bottom order, the same order
     * setCompoundDrawablesWithIntrinsicBounds takes.
     */
    private void setImage(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CPAButton);
        try {
            // The finally block recycles the TypedArray even if reading throws.
            sizeFactor = a.getFloat(R.styleable.CPAButton_cpab0SizeFactor, sizeFactor);
        } finally {
            a.recycle();
        }

        Drawable[] drs = CPAUtils.resizeDrawables(getContext(), getCompoundDrawables(), getTextSize() * sizeFactor);
        setCompoundDrawablesWithIntrinsicBounds(drs[0], drs[1], drs[2], drs[3]);
        requestLayout();
    }

}
