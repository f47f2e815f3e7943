/*
 * A list view that watches its own scrolling and asks listeners for the previous or next page when
 * the visible items come within paginationOffset items of either end. Each direction fires once
 * and then waits until finishUpdate is called. Both directions also wait from the start, and
 * nothing fires while pagination is disabled, which is the default.
 */
package com.melnoren.android.UI.Widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PagingListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Both start true, so no request goes out before the first finishUpdate.
     */
    private boolean onGettingPrevious=true;
    private boolean onGettingNext=true;
    private OnLoadPreviousPageListener previousPageListener;
    private OnLoadNextPageListener nextPageListener;
    private boolean isPaginationEnabled = false;
    private int paginationOffset = 7;

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PagingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PagingListView(Context context) {
        this(context, null);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    void init() {
        // The view is its own scroll listener; another setOnScrollListener call replaces it and
        // stops paging.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void setPreviousPageListener(OnLoadPreviousPageListener previousPageListener) {
        this.previousPageListener = previousPageListener;
    }

    public void setNextPageListener(OnLoadNextPageListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isPaginationEnabled) {
            // Example with an offset of 7: a first visible item of 6 asks for the previous page,
            // and 7 does not.
            if(firstVisibleItem<paginationOffset && previousPageListener !=null && !onGettingPrevious) {
                onGettingPrevious=true;
                previousPageListener.onLoadPreviousPage();
            }
            // Example: with 50 items, an offset of 7, first visible item 40 and 4 items visible,
            // 44 >= 43, so the next page is requested. With fewer items than the offset the limit
            // is 0, so this test always holds.
            if(firstVisibleItem+visibleItemCount>=Math.max(0, totalItemCount-paginationOffset) && nextPageListener !=null && !onGettingNext) {
                onGettingNext=true;
                nextPageListener.onLoadNextPage();
            }
        }
    }

    public boolean isPaginationEnabled() {
        return isPaginationEnabled;
    }

    public void setPaginationEnabled(boolean isPaginationEnabled) {
        this.isPaginationEnabled = isPaginationEnabled;
    }

    public int getPaginationOffset() {
        return paginationOffset;
    }

    public void setPaginationOffset(int paginationOffset) {
        this.paginationOffset = paginationOffset;
    }

    /**
     * Call this once loaded data is in place. It clears both flags, so either direction may fire
     * again.
     */
    public void finishUpdate() {
        onGettingPrevious =false;
        onGettingNext =false;
    }

    public interface OnLoadPreviousPageListener {
        void onLoadPreviousPage();
    }

    public interface OnLoadNextPageListener {
        void onLoadNextPage();
    }
}
