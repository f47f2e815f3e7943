/*
 * A plain PagerAdapter whose page object is itself a SwipablePullListView built for each date. It
 * picks a driver or passenger booking adapter from the session's user type. Each created view is
 * kept in listViews by page index, so getItem can return the view of a given page. destroyItem
 * removes the view and empties its slot. Pulling past either end of a list becomes a next-page or
 * previous-page request through the OnPageChangeListener.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Adapter.DriverBookingListAdapter;
import com.melnoren.android.UI.Adapter.PassengerBookingListAdapter;
import com.melnoren.android.UI.Widget.OnPageChangeListener;

import java.util.List;
import java.util.Map;

public class CPAVerticalPagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = "CPAPagerAdapter";

    private Context context;
    Map<Integer, List<BookingInfo>> bookings;
    private List<Integer> dates;
    OnPageChangeListener pageChangeListener;
    SwipablePullListView[] listViews;
    ViewGroup containter;

    // 0 = driver
    int userType = 0;

    public CPAVerticalPagerAdapter(Context context, List<Integer> dates, Map<Integer, List<BookingInfo>> bookings, OnPageChangeListener pageChangeListener) {
        this.context = context;
        this.dates = dates;
        this.bookings = bookings;
        this.pageChangeListener = pageChangeListener;

        int size = dates.size();
        // Sized from dates at construction; update reallocates it.
        listViews = new SwipablePullListView[size];

        UserInfo userInfo = SessionManager.getActiveSessionInfo();
        if(userInfo != null) {
            userType = userInfo.getType();
        }
    }

    @Override
    public int getCount() {
        return dates != null ? dates.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the view itself as the page object.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        containter = container;
        container.removeView((View) object);
        // The bound check covers positions left over from before update shrank the array.
        if (position < listViews.length) listViews[position] = null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        containter = container;
        SwipablePullListView lv = new SwipablePullListView(context);
        lv.setSelector(android.R.color.transparent);
        // Pulling beyond the bottom of the list asks for the next page.
        lv.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                if(pageChangeListener != null) {
                    pageChangeListener.onNextPage();
                }
            }
        });

        // Pulling down from the top asks for the previous page.
        lv.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(pageChangeListener != null) {
                    pageChangeListener.onPreviousPage();
                }
            }
        });

        // User type 0 gets the swipable driver adapter; any other value gets the passenger
        // adapter.
        lv.setIsSwipable(userType == 0);
        lv.setAdapter(userType == 0 ?
                new DriverBookingListAdapter(context, bookings.get(dates.get(position)), dates.get(position)) :
                new PassengerBookingListAdapter(context, bookings.get(dates.get(position)), dates.get(position)));
        Log.d(LOG_TAG, "Instantiate (" + position + ") " + lv);

        // With three dates, page 0 gets only a footer, page 2 only a header, and page 1 both.
        if(position > 0) {
            lv.addHeader();
        }

        if(position < getCount() - 1) {
            lv.addFooter();
        }

        container.addView(lv);
        listViews[position] = lv;

        return lv;
    }

    public View getItem(int pos) {
        // The container's children are in the order they were added, not by page.
        View v = null;
        // Positions outside the array return null.
        if(pos >= 0 && pos < listViews.length) {
            v = listViews[pos];
        }

        Log.d(LOG_TAG, CPAUtils.format("Get item (%d) %s", pos, v));
        return v;
    }

    public void update(List<Integer> dates, Map<Integer, List<BookingInfo>> bookings) {
        this.dates = dates;
        this.bookings = bookings;
        // Forgets every tracked view; views already in the container stay there until destroyItem
        // removes them.
        listViews = new SwipablePullListView[dates.size()];
    }
}
