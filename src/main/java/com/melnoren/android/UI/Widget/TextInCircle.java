/*
 * A text view that paints its text centered on a filled circle, with an optional ring around it,
 * instead of the usual text view drawing. The circle color, ring color and width, and the text
 * size come from styled attributes. The text color and content come from the text view itself.
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnoren.android.R;

public class TextInCircle extends TextView {

    private Paint circlePaint;
    private int circleColor;
    private int borderColor;
    private int borderSize;
    private float textSizeOnCircle;

    private void setParams(Context context, AttributeSet attrs) {
        circlePaint = new Paint();
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.TextInCircle,0,0);
        try {
            circleColor = ta.getColor(R.styleable.TextInCircle_tic1CircleColor,0);
            borderColor = ta.getColor(R.styleable.TextInCircle_tic2BorderColor,0);
            borderSize = ta.getDimensionPixelSize(R.styleable.TextInCircle_tic3BorderSize,0);
            textSizeOnCircle = ta.getDimensionPixelSize(R.styleable.TextInCircle_tic0TextSize,0);
            // A missing or zero size falls back to the view's own text size.
            if(textSizeOnCircle==0) textSizeOnCircle= getTextSize();
        }finally {
            ta.recycle();
        }
    }

    public TextInCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setParams(context,attrs);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Redraws after each text change so the circle shows the current text.
        invalidate();
    }

    /**
     * super.onDraw is not called, so only the circle and one line of text appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Point centerPoint = new Point(width/2,height/2);
        // The radius is half the width, so a view taller than it is wide leaves space above and
        // below, and a wider view crops the circle at the top and bottom.
        float radiusCircle =  width/2;
        // With a border, a full-size circle in the border color is drawn first, and the fill
        // circle, shrunk by borderSize, covers its middle. Example: a width of 100 and a border of
        // 4 give radii of 50 and 46, which leaves a 4-pixel ring.
        if(borderSize!=0) {
            circlePaint.setColor(borderColor);
            circlePaint.setAntiAlias(true);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radiusCircle, circlePaint);
        }
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(centerPoint.x, centerPoint.y, radiusCircle-borderSize, circlePaint);
        Paint circleTextPaint = new Paint();
        Rect rect = new Rect();
        circleTextPaint.setTextAlign(Paint.Align.CENTER);
        circleTextPaint.setAntiAlias(true);
        circleTextPaint.setColor(getCurrentTextColor());
        circleTextPaint.setTextSize(textSizeOnCircle);
        circleTextPaint.getTextBounds(getText().toString(), 0, getText().length(), rect);
        // Adding half the text's bounds height moves the baseline down, so the text sits roughly
        // centered vertically.
        int textHeight = rect.height()/2;
        canvas.drawText(getText().toString(),centerPoint.x,centerPoint.y+textHeight,circleTextPaint);
    }

}
