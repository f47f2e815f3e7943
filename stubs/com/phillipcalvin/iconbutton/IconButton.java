/*
 * Stand-in for IconButton's com.phillipcalvin.iconbutton.IconButton (not served): a plain Button
 * with the constructors its subclass CPAButton calls.
 */
package com.phillipcalvin.iconbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class IconButton extends Button {
    public IconButton(Context context) {
        super(context);
    }

    /**
     * Any icon attributes in attrs go unread, so no icon is drawn beside the text.
     */
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
