/*
 * A radio button that can draw a round badge with short text near its right edge, underneath the
 * normal button drawing. Every constructor reads the same styled attributes once in setParams.
 * onDraw then uses the badge size, margin, colors and text, and picks the circle color from the
 * checked state. setTextCircle and setIsCircleTextVisible change the badge and request a redraw.
 */
package com.melnoren.android.UI.Widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.melnoren.android.R;

public class NotificationRadioButton extends RadioButton{
    /**
     * Text drawn inside the badge; if the attribute is absent it becomes the empty string.
     */
    private String textCircle;
    private boolean isCircleTextVisible = false;
    private int textCircleColor;
    public NotificationRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParams(context,attrs);
    }

    public NotificationRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setParams(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setParams(context,attrs);
    }

    private void setParams(Context context, AttributeSet attrs) {
        // Attributes are read through the theme with no default style. Every color defaults to 0,
        // which is fully transparent, and both booleans default to true when unset.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.NotificationRadioButton,0,0);
        backgroundPaint = new Paint();
        circlePaint = new Paint();
        circleTextPaint = new Paint();
        try {
            textEnableColor = a.getColor(R.styleable.NotificationRadioButton_nrb03TextEnabledColor, 0);
            textDisableColor = a.getColor(R.styleable.NotificationRadioButton_nrb02TextDisabledColor, 0);
            backgroundEnableColor = a.getColor(R.styleable.NotificationRadioButton_nrb05BackgroundEnabledColor, 0);
            backgroundDisableColor = a.getColor(R.styleable.NotificationRadioButton_nrb04BackgroundDisabledColor, 0);
            circleEnableColor = a.getColor(R.styleable.NotificationRadioButton_nrb06CircleCheckedColor, 0);
            circleDisableColor = a.getColor(R.styleable.NotificationRadioButton_nrb07CircleUncheckedColor, 0);
            textCircleColor = a.getColor(R.styleable.NotificationRadioButton_nrb08CircleTextColor,0);
            left = a.getBoolean(R.styleable.NotificationRadioButton_nrb00Left,true);
            enable = a.getBoolean(R.styleable.NotificationRadioButton_nrb01Enable,true);
            textCircle = a.getString(R.styleable.NotificationRadioButton_nrb09CircleText);
            if(textCircle==null) textCircle="";
            // Pixel distance of the badge center from the right edge, and the badge diameter.
            rightMarginCircle = a.getDimensionPixelSize(R.styleable.NotificationRadioButton_nrb10CircleMarginRight,0);
            sizeCircle= a.getDimensionPixelSize(R.styleable.NotificationRadioButton_nrb11CircleSize,0);
        }finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }
    }

    private int backgroundEnableColor;
    private int backgroundDisableColor;
    private int circleEnableColor;
    private int circleDisableColor;
    private boolean left;
    private boolean enable;
    private int textEnableColor;
    private int textDisableColor;


    private Paint backgroundPaint;
    private Paint circlePaint;
    private Paint circleTextPaint;
    private int rightMarginCircle;
    private int sizeCircle;

    @Override
    protected void onDraw(@NonNull Canvas canvas) {

        // Without a visible badge the button draws as usual.
        if (!isCircleTextVisible) {
            super.onDraw(canvas);
        } else {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The badge center starts at the right edge, half way down, then moves left by the
            // right margin. With no margin, half of the circle falls outside the canvas.
            Point centerPoint = new Point(width, height / 2);
            centerPoint.offset(-rightMarginCircle, 0);
            circlePaint.setColor(isChecked() ? circleEnableColor : circleDisableColor);
            circlePaint.setAntiAlias(true);
            // The radius uses integer division, so a size of 25 pixels gives 12.
            canvas.drawCircle(centerPoint.x, centerPoint.y, sizeCircle / 2, circlePaint);
            Rect rect = new Rect();
            circleTextPaint.setTextAlign(Paint.Align.CENTER);
            circleTextPaint.setAntiAlias(true);
            circleTextPaint.setColor(textCircleColor);
            // A single character keeps the button's text size, and longer text shrinks by its
            // length times 0.6. Example with a text size of 36: "7" draws at 36, "12" at 30 and
            // "123" at 20.
            float koeff = textCircle.length()==1?1f:0.6f;
            circleTextPaint.setTextSize(getTextSize()/(textCircle.length()*koeff));
            circleTextPaint.getTextBounds(textCircle, 0, textCircle.length(), rect);
            // Adding half the text's bounds height to the center moves the baseline down, so the
            // glyphs sit roughly centered in the circle.
            int textHeight = rect.height()/2;
            canvas.drawText(textCircle, centerPoint.x, centerPoint.y + textHeight, circleTextPaint);
            // This is drawn last, so the button's own content paints over the badge.
            super.onDraw(canvas);
        }
    }

    public void setTextCircle(String text) {
        // null clears the badge text; onDraw calls length() on it.
        textCircle = text != null ? text : "";
        invalidate();
    }

    public void setIsCircleTextVisible(boolean isCircleTextVisible) {
        this.isCircleTextVisible = isCircleTextVisible;
        invalidate();
    }

    /**
     * Returns the enable attribute as it was read at construction; nothing in this class changes
     * it.
     */
    public boolean isEnable() {
        return enable;
    }
}
