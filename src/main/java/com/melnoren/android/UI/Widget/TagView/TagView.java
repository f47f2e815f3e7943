/*
 * Lays out tags like wrapped text. drawTags rebuilds all child views from the tags list whenever
 * that list or the delete listener changes. onMeasure wraps the children into rows to size the
 * view, and onLayout repeats the same wrapping to place them. The two passes must wrap
 * identically, or children overlap or are clipped. spacing, in pixels, is both the gap between
 * tags in a row and the gap between rows.
 */
package com.melnoren.android.UI.Widget.TagView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoren.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags in rows, left to right, starting a new row when the next tag does not fit. Positions
 * follow the order the tags were added in. A tap on a tag goes to the click listener; with a
 * delete listener set, every tag shows a delete mark whose tap goes to that listener, which then
 * removes the tag with remove(position).
 */
public class TagView extends RelativeLayout {

    /**
     * Converted to pixels once in initialize, so at density 2 the gap is 12 px.
     */
    static final int TAG_SPACING_DP = 6;

    List<Tag> tags = new ArrayList<Tag>();
    OnTagClickListener onTagClickListener;
    OnTagDeleteListener onTagDeleteListener;
    int spacing;

    public TagView(Context context) {
        super(context);
        initialize();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Every constructor calls this, so spacing is set before any measure or layout pass.
     */
    void initialize() {
        spacing = Math.round(TAG_SPACING_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Also shows or hides the delete mark of every tag.
     */
    public void setOnTagDeleteListener(OnTagDeleteListener onTagDeleteListener) {
        this.onTagDeleteListener = onTagDeleteListener;
        drawTags();
    }

    /**
     * Adds to the end, after the tags already shown.
     */
    public void addTag(Tag tag) {
        tags.add(tag);
        drawTags();
    }

    public void addTags(String[] texts) {
        for (String text : texts) {
            tags.add(new Tag(text));
        }
        drawTags();
    }

    /**
     * The tags behind it move up one position.
     */
    public void remove(int position) {
        // An out-of-range position is ignored and nothing is redrawn.
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            drawTags();
        }
    }

    /**
     * Builds one child view per tag, in order, so a child's index is its tag's position.
     */
    void drawTags() {
        // Old children are dropped because their click listeners hold positions from the previous
        // draw.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            // The position is fixed when drawn, so every change to the list must redraw for the
            // listeners to report current positions.
            final int position = i;
            // Inflated without a parent; the wrap-content layout params are given at addView.
            View tagLayout = inflate(getContext(), R.layout.tagview_tag, null);
            ((TextView) tagLayout.findViewById(R.id.tagview_text)).setText(tag.getText());
            tagLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position);
                    }
                }
            });
            View deleteView = tagLayout.findViewById(R.id.tagview_delete);
            // GONE rather than hidden, so the mark takes no width when there is no delete
            // listener.
            deleteView.setVisibility(onTagDeleteListener != null ? VISIBLE : GONE);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagDeleteListener != null) {
                        onTagDeleteListener.onTagDeleted(TagView.this, tag, position);
                    }
                }
            });
            addView(tagLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The height is that of all rows; a width that is not fixed is the widest row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the row never wraps, so all tags sit in one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        // Children may be at most one row wide, which keeps a long tag inside the padding.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxRowWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            // The rowWidth > 0 check keeps an oversized tag from opening an empty row. With
            // maxRowWidth 100, spacing 12 and tags 50 and 40, 50 + 12 + 40 = 102 > 100, so the 40
            // starts row two.
            if (rowWidth > 0 && rowWidth + spacing + childWidth > maxRowWidth) {
                // The finished row's height plus one gap between rows.
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, rowWidth);
        }
        // The last row is only added here; with no children the height stays 0.
        height += rowHeight;

        // resolveSize keeps the counted size within what the parent's spec allows.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Places the children as onMeasure counted them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The right edge relative to this view, since children are laid out in its own
        // coordinates.
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the trailing gap, so this is the same test as in onMeasure, and
            // both passes break rows at the same tags.
            if (x > left && x + childWidth > right) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }
}
