/*
 * A ListView that adds a pull-down header to trigger a refresh and a pull-up footer to load more
 * items, driven by a small state machine. dispatchTouchEvent records where a press started, scales
 * the finger travel by RATIO and hands it to processPullDownTouch or processPullUpTouch. Those
 * methods move the header's top padding or the footer's bottom padding and step the state. On
 * release the state decides whether to snap back or to call the refresh or get-more listener.
 * changeHeaderViewByState applies each state to the views and stores it in previousState. Header
 * and footer only take part after addHeader or addFooter, and a running load is ended with
 * refreshComplete or getMoreComplete.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnoren.android.R;

public class PullListView extends ListView {
    private static final String TAG = PullListView.class.getSimpleName();
    //Two ways to get more data
    public static final int GET_MORE_TYPE_AUTO = 0;
    /**
     * In click mode a tap on the footer calls getMore through checkCanClickGetMore. Auto is the
     * default when the plv0GetMoreType attribute is absent.
     */
    public static final int GET_MORE_TYPE_CLICK = 1;
    //the height of the foot view
    public int footViewHeight;
    public String name;
    /**
     * Measured once in init. A top padding of minus this value hides the header, and a scaled pull
     * of this many pixels arms a refresh.
     */
    private int headViewHeight;
    private static final int RETURN_ANIMATION_DURATION = 300;
    /**
     * States of the pull state machine: state holds the current one, and previousState holds the
     * one last applied by changeHeaderViewByState.
     */
    private static final int NONE = 0, PULL_DOWN_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, PULL_UP_TO_GET_MORE = 3, RELEASE_TO_GET_MORE = 4, REFRESHING = 5, GETTING_MORE = 6;
    /**
     * Finger travel is divided by this, so a 200 px drag moves the header 100 px.
     */
    private static final float RATIO = 2.0f;
    private ViewGroup headView;
    private ImageView ivHeadArrow;
    private TextView tvHeadTitle;
    private View footView;
    private TextView tvFootTitle;
    private int state = NONE;
    private int previousState = NONE;
    private boolean isFromReleaseToRefresh;
    private boolean isStartRecorded = false;
    private float startY;
    private AlphaAnimation alphaAnimationSetShowed;
    private AlphaAnimation alphaAnimationSetHided;
    private OnRefreshListener refreshListener;
    private OnGetMoreListener getMoreListener;
    /**
     * Set when a pull is released short of its threshold, so that the next switch to NONE animates
     * the view back instead of jumping.
     */
    private boolean animateHeader;
    private boolean animateFooter;
    private boolean addPullHeaderByUser = false;
    private LayoutInflater inflater;
    private int getMoreType = GET_MORE_TYPE_AUTO;
    private boolean hasHeader = false;
    private boolean addGetMoreFooterFlag = false;
    private boolean hasFooter = false;
    /**
     * Counts consecutive scroll callbacks that show the last adapter item and resets to 0
     * otherwise, so the auto check matches only the first such callback.
     */
    private int reachLastPositionCount = 0;
    /**
     * When false, dispatchTouchEvent skips all pull handling and behaves like a plain ListView.
     */
    private boolean canRefresh = true;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    /**
     * True from the moment getMore calls its listener until getMoreComplete; while it is set,
     * neither a click nor an auto check allows another load.
     */
    private boolean isGetMoreing = false;

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads styled attributes, inflates and measures the header and footer, hides both, and hooks
     * up click and scroll listeners. Neither view is attached to the list here.
     */
    private void init(Context context, AttributeSet attrs) {
        hasFooter = false;
        hasHeader = false;
        Log.d(TAG, "Initialization");
        initAnimation();
        // Each attribute falls back to its default when absent, and the array is recycled once it
        // has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullListView, 0, 0);
        if (typedArray != null) {
            addPullHeaderByUser = typedArray.getBoolean(R.styleable.PullListView_plv1AddPullHeaderByUser, addPullHeaderByUser);

            getMoreType = typedArray.getInt(R.styleable.PullListView_plv0GetMoreType, GET_MORE_TYPE_AUTO);
            typedArray.recycle();
        }

        inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.header_view_layout, null);
        ivHeadArrow = (ImageView) headView.findViewById(R.id.iv_head_arrow);
        tvHeadTitle = (TextView) headView.findViewById(R.id.tv_head_title);
        // The header is measured before any layout so its height is known. A top padding of minus
        // that height then pushes its content out of sight, for example -60 for a 60 px header.
        measureView(headView);
        headViewHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headViewHeight, 0, 0);
        headView.invalidate();
        // A tap on the header calls the listener directly without changing state.
        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        //Footer view
        footView = inflater.inflate(R.layout.footer_view_layout, this, false);
        tvFootTitle = (TextView) footView.findViewById(R.id.tv_foot_title);

        measureView(footView);
        footViewHeight = footView.getMeasuredHeight();
        // The footer stays GONE until addFooter makes it visible.
        footView.setVisibility(View.GONE);
        footView.invalidate();
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in click mode, and not while a load is running.
                if (checkCanClickGetMore()) getMore();
            }
        });


        // Scroll callbacks are forwarded to the public do* methods so that subclasses can override
        // them.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i){
                doOnScrollStateChanged(absListView, i);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                doOnScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

            }

        });
        state = NONE;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (!canRefresh)
            return super.dispatchTouchEvent(ev);
        // Clearing animations first stops a running snap-back from fighting the padding set by
        // this gesture.
        clearAnimations();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press resets the origin, so each gesture's delta is measured from its own
                // start.
                startY = ev.getRawY();
                Log.v(TAG, "Start position recorded " + ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, move events are consumed so the list does not scroll under the
                // header.
                if (state == REFRESHING)
                    return true;
                // For example, a press at y=300 and a move to y=500 give (500-300)/2 = 100.
                realDeltaY = (ev.getRawY() - startY) / RATIO;
                // Pull-up is checked first. Each direction applies only at its matching end of the
                // list and only with its view attached.
                if (checkCanPullUp() && realDeltaY < 0) {
                    processPullUpTouch(realDeltaY);
                } else if (checkCanPullDown() && realDeltaY > 0) {
                    processPullDownTouch(realDeltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Released before the threshold, the view snaps back with animation. Released past
                // it, a refresh or load starts and the event is consumed so the list does not also
                // handle the release.
                if (state == PULL_DOWN_TO_REFRESH) {
                    animateHeader = true;
                    state = NONE;
                    changeHeaderViewByState();
                } else if (state == PULL_UP_TO_GET_MORE) {
                    animateFooter = true;
                    state = NONE;
                    changeHeaderViewByState();
                } else if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    changeHeaderViewByState();
                    refresh();
                    return true;
                } else if (state == RELEASE_TO_GET_MORE) {
                    state = GETTING_MORE;
                    changeHeaderViewByState();
                    getMore();
                    return true;
                }
                isStartRecorded = false;
                isFromReleaseToRefresh = false;

            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    float realDeltaY;

    /**
     * Steps the pull-down state from the scaled drag: any downward drag from NONE starts
     * PULL_DOWN_TO_REFRESH, a drag of headViewHeight or more reaches RELEASE_TO_REFRESH, and
     * shrinking the drag steps back. With a 60 px header, a delta of 30 sets top padding -30 and
     * stays pulling, while a delta of 70 sets padding 10 and arms the refresh.
     */
    void processPullDownTouch(float deltaY) {
        Log.d(TAG, "Processing PULL DOWN");
        if (state == NONE) {
            if (deltaY > 0) {
                state = PULL_DOWN_TO_REFRESH;
                changeHeaderViewByState();
            }
        } else if (state == PULL_DOWN_TO_REFRESH) {
            // The header is revealed by exactly the scaled drag, starting from fully hidden.
            headView.setPadding(0, (int) (-headViewHeight + deltaY), 0, 0);
            if (deltaY >= headViewHeight) {
                state = RELEASE_TO_REFRESH;
                isFromReleaseToRefresh = true;
                changeHeaderViewByState();
            } else if (deltaY <= 0) {
                state = NONE;
                changeHeaderViewByState();
            }
        } else if (state == RELEASE_TO_REFRESH) {
            headView.setPadding(0, (int) (-headViewHeight + deltaY), 0, 0);
            if (deltaY < headViewHeight && deltaY > 0) {
                state = PULL_DOWN_TO_REFRESH;
                changeHeaderViewByState();
            } else if (deltaY <= 0) {
                state = NONE;
                changeHeaderViewByState();
            }
        }
    }

    /**
     * Mirrors the pull-down steps for the footer, using the negative upward drag. A delta of -40
     * adds 40 px of bottom padding, and the state arms once that padding reaches footViewHeight.
     */
    void processPullUpTouch(float deltaY) {
        Log.d(TAG, "Processing PULL UP");
        if (state == NONE) {
            if (deltaY < 0) {
                state = PULL_UP_TO_GET_MORE;
                changeHeaderViewByState();
            }
        } else if (state == PULL_UP_TO_GET_MORE) {
            footView.setPadding(0, 0, 0, (int) (-deltaY));
            if (-deltaY >= footViewHeight) {
                state = RELEASE_TO_GET_MORE;
                changeHeaderViewByState();
            } else if (deltaY >= 0) {
                state = NONE;
                changeHeaderViewByState();
            }
        } else if (state == RELEASE_TO_GET_MORE) {
            footView.setPadding(0, 0, 0, (int) (-deltaY));
            if (-deltaY < footViewHeight && -deltaY > 0) {
                state = PULL_UP_TO_GET_MORE;
                changeHeaderViewByState();
            } else if (deltaY >= 0) {
                state = NONE;
                changeHeaderViewByState();
            }
        }

    }

    private void clearAnimations() {
        headView.clearAnimation();
        footView.clearAnimation();
    }

    /**
     * Returns true after starting a PaddingAnimation on the header, built from -headViewHeight and
     * the current top padding, and it consumes the animateHeader flag. A false result tells the
     * caller to set the padding immediately.
     */
    private boolean hideHeadView() {
        if (animateHeader) {
            PaddingAnimation headViewAnimation = new PaddingAnimation(headView, -headViewHeight, headView.getPaddingTop(), 0, 0);
            headViewAnimation.setDuration(RETURN_ANIMATION_DURATION);
            headView.startAnimation(headViewAnimation);
            animateHeader = false;
            return true;
        }
        return false;
    }

    /**
     * Does the same as hideHeadView for the footer, built from its current bottom padding and
     * consuming animateFooter.
     */
    private boolean hideFootView() {
        if (animateFooter) {
            PaddingAnimation headViewAnimation = new PaddingAnimation(footView, 0, 0, 0, footView.getPaddingBottom());
            headViewAnimation.setDuration(RETURN_ANIMATION_DURATION);
            footView.startAnimation(headViewAnimation);
            animateFooter = false;
            return true;
        }
        return false;
    }

    /**
     * Builds a fade-out and a near-instant animation that holds full opacity, and both keep their
     * end state.
     */
    private void initAnimation() {
        alphaAnimationSetHided = new AlphaAnimation(1, 0);
        alphaAnimationSetHided.setFillAfter(true);
        alphaAnimationSetHided.setDuration(200);
// takes 200ms

        alphaAnimationSetShowed = new AlphaAnimation(1, 1);
        alphaAnimationSetShowed.setFillAfter(true);
        alphaAnimationSetShowed.setDuration(1);
    }

    /**
     * Returns to NONE from any state, restores the header's opacity and clears the running-load
     * flag. refreshComplete, getMoreComplete and the final call each rerun
     * changeHeaderViewByState.
     */
    public void resetState() {
        headView.setAlpha(1);
        isStartRecorded = false;
        isFromReleaseToRefresh = false;
        refreshComplete();
        getMoreComplete();
        previousState = state;
        state = NONE;
        changeHeaderViewByState();
    }

    /**
     * Applies the current state to the views and then records it in previousState, which the NONE
     * case reads on the next call.
     */
    private void changeHeaderViewByState() {
        switch (state) {
            case NONE:
                // When NONE follows REFRESHING, header and footer padding are left unchanged.
                // Otherwise both return to rest, animated if the matching flag is set.
                if (previousState != REFRESHING) {
                    if (!hideHeadView()) {
                        headView.setPadding(0, -headViewHeight, 0, 0);
                    }
                    if (!hideFootView()) {
                        footView.setPadding(0, 0, 0, 0);
                    }
                    Log.d("QWERTY12345", name + ": NONE");
                } else {
                    Log.d("QWERTY12345", name + ": NONE - previousState == REFRESHING");
                }
                break;
            case PULL_DOWN_TO_REFRESH:
                Log.d("QWERTY12345", name + ": PULL_DOWN_TO_REFRESH");
                tvHeadTitle.setVisibility(VISIBLE);
                ivHeadArrow.setVisibility(VISIBLE);
                if (isFromReleaseToRefresh) {
                    isFromReleaseToRefresh = false;
                }
                break;
            case RELEASE_TO_REFRESH:
                Log.d("QWERTY12345", name + ": RELEASE_TO_REFRESH");
                ivHeadArrow.setVisibility(VISIBLE);
                tvHeadTitle.setVisibility(VISIBLE);
                break;
            case PULL_UP_TO_GET_MORE:
                Log.d("QWERTY12345", name + ": PULL_UP_TO_GET_MORE");
                break;
            case RELEASE_TO_GET_MORE:
                Log.d("QWERTY12345", name + ": RELEASE_TO_GET_MORE");
                break;

            case REFRESHING:
                Log.d("QWERTY12345", name + ": REFRESHING");
                break;
        }
        previousState = state;
    }


    /**
     * Only notifies the listener and leaves the state to the caller. Without a listener nothing
     * happens.
     */
    private void refresh() {
        Log.i(TAG, "Refreshing");
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * isGetMoreing is set only when a listener exists, so without a listener no load is marked as
     * running.
     */
    private void getMore() {
        Log.i(TAG, "Getting more");
        if (getMoreListener != null) {
            isGetMoreing = true;
            getMoreListener.onGetMore();
        }
    }


    /**
     * Measures a view that is not in a layout yet. Width comes from its params against a zero
     * parent size, and height is exact for a positive param height and unconstrained otherwise, so
     * wrap_content gets its natural height. Views without params are treated as match_parent by
     * wrap_content.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Allowed only when the list sits at its very top, with position 0 showing and its top not
     * above the padding, and only after addHeader.
     */
    private boolean checkCanPullDown() {
        boolean result = ((getFirstVisiblePosition() <= 0 && !canScroll(DIRECTION_UP)));

        return result && hasHeader;
    }

    private final static int DIRECTION_UP = -1;
    private final static int DIRECTION_DOWN = 1;


    /**
     * Needs an adapter, the last adapter item visible, no room to scroll further down, and an
     * attached footer.
     */
    private boolean checkCanPullUp() {

        boolean result = ((getAdapter() != null) && (getLastVisiblePosition() >= (getAdapter().getCount() - 1)) && !canScroll(DIRECTION_DOWN));
        return result && hasFooter;
    }

    /**
     * Passes only in auto mode with a listener, no load running, a footer, a list that can scroll
     * at all, and the last item shown on exactly the first scroll callback that reaches it.
     */
    private boolean checkCanAutoGetMore() {
        return getMoreType == GET_MORE_TYPE_AUTO
                && footView != null
                && getMoreListener != null
                && !isGetMoreing
                && hasFooter
                && getAdapter() != null
                && (canScroll(DIRECTION_UP) || canScroll(DIRECTION_DOWN))
                && (getLastVisiblePosition() == getAdapter().getCount() - 1 && reachLastPositionCount == 1);

    }

    private boolean checkCanClickGetMore() {
        return getMoreType == GET_MORE_TYPE_CLICK
                && footView != null
                && getMoreListener != null
                && getAdapter() != null
                && !isGetMoreing
                && hasFooter;
    }

    /**
     * check whether the list can be moved in the given direction or not
     */
    private boolean canScroll(final int direction) {
        // With no children, neither direction can scroll.
        final int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }

        final int firstPosition = getFirstVisiblePosition();
        final int listPaddingTop = getPaddingTop();
        final int listPaddingBottom = getPaddingBottom();
        final int itemCount = getAdapter().getCount();

        switch (direction) {
            case DIRECTION_UP:
                final int firstTop = getChildAt(0).getTop();
                // Content is still above when the first child is not position 0 or when its top
                // sits above the top padding.
                return (firstPosition > 0 || firstTop < listPaddingTop);
            case DIRECTION_DOWN:
                final int lastBottom = getChildAt(childCount - 1).getBottom();
                // One past the last visible position: the first at 10 with 5 children gives 15, so
                // 20 items can still scroll down.
                final int lastPosition = firstPosition + childCount;
                return (lastPosition < itemCount || lastBottom > getHeight() - listPaddingBottom);
            default:
                return false;
        }
    }

    public void setCanRefresh(boolean b) {
        canRefresh = b;
    }

    /**
     * Starts a refresh from code. The REFRESHING state does not move the header, and the listener
     * is called at once.
     */
    public void performRefresh() {
        state = REFRESHING;
        changeHeaderViewByState();
        refresh();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.getMoreListener = listener;
    }

    /**
     * After a refresh previousState is REFRESHING, so this transition leaves the padding
     * untouched.
     */
    public void refreshComplete() {
        state = NONE;
        changeHeaderViewByState();
    }

    public void getMoreComplete() {
        isGetMoreing = false;
        state = NONE;
        changeHeaderViewByState();
    }

    /**
     * Shows the footer and enables pull-up checks, only once.
     */
    public void addFooter() {
        // Visibility is restored before attaching because init left the footer GONE.
        if (footView != null && !hasFooter) {
            this.hasFooter = true;
            footView.setVisibility(VISIBLE);
            this.addFooterView(footView);
        }
    }

    /**
     * Attached with no data and as not selectable. The flag keeps it from being added twice.
     */
    public void addHeader() {
        if (headView != null && !hasHeader) {
            this.addHeaderView(headView, null, false);
            hasHeader = true;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * An empty hook that subclasses can override.
     */
    public void doOnScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Keeps reachLastPositionCount in step with whether the last adapter item is visible, which
     * checkCanAutoGetMore reads.
     */
    public void doOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getAdapter() != null) {
            if (getLastVisiblePosition() == getAdapter().getCount() - 1) {
                reachLastPositionCount++;
            } else {
                reachLastPositionCount = 0;
            }
            if (checkCanAutoGetMore()) {

            }
        }
    }

    /**
     * Called when a refresh starts: on release past the threshold, on a header tap, or from
     * performRefresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called by getMore. Until getMoreComplete is called, no further click or auto load is
     * allowed.
     */
    public interface OnGetMoreListener {
        void onGetMore();
    }
}
