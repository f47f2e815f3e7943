/*
 * One day's page: a fragment holding that day's bookings, date, user type, first and last flags
 * and listener, shown in a SwipablePullListView from its layout. Its data arrives through
 * newInstance or initialize before any view exists. onViewCreated applies the data through
 * updateWidgets, and update replaces the data and applies it again. The pager sends touches here
 * through dispatchTouchEvent and clears the list's state through reset.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.DriverBookingListAdapter;
import com.melnoren.android.UI.Adapter.PassengerBookingListAdapter;
import com.melnoren.android.UI.Widget.OnPageChangeListener;

import java.util.List;

public class DayContentFragment extends Fragment {

    int userType;
    List<BookingInfo> bookings;
    Context context;
    boolean isFirst;
    boolean isLast;
    OnPageChangeListener pageChangeListener;
    /**
     * Null until onViewCreated; reset and dispatchTouchEvent check for this, but updateWidgets and
     * update do not, so they need the view to exist.
     */
    SwipablePullListView listView;
    int date;

    public static DayContentFragment newInstance(Context context, int userType, List<BookingInfo> bookings, int unixDate, boolean isFirst, boolean isLast, OnPageChangeListener pageChangeListener) {
        DayContentFragment contentFragment = new DayContentFragment();
        // Data is stored in fields, not an arguments bundle, so a fragment the system recreates
        // has none until initialize is called on it.
        contentFragment.initialize(context, userType, bookings, unixDate, isFirst, isLast, pageChangeListener);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_day_content, container, false);
    }

    void initialize(Context context, int userType, List<BookingInfo> bookings, int date, boolean isFirst, boolean isLast, OnPageChangeListener pageChangeListener) {
        this.context = context;
        this.userType = userType;
        this.bookings = bookings;
        this.date = date;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (SwipablePullListView)view.findViewById(R.id.listView);
        // Populates the list before the listeners are attached; both listeners read
        // pageChangeListener when they fire, so later changes to it are seen.
        updateWidgets();

        listView.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // Pulling past the end of the day's list asks for the next day.
                if(pageChangeListener != null) {
                    pageChangeListener.onNextPage();
                }
            }
        });

        listView.setOnRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(pageChangeListener != null) {
                    pageChangeListener.onPreviousPage();
                }
            }
        });
    }

    void updateWidgets() {
        // The first day gets no header and the last day gets no footer, so the outer ends of the
        // sequence offer no page change.
        if(!isFirst) {
            listView.addHeader();
        }

        if(!isLast) {
            listView.addFooter();
        }

        // Without a context, or with a user type other than 0 or 1, the list is given no adapter.
        if(context != null) {
            // 0 = driver, 1 = passenger
            if (userType == 0) {
                listView.setAdapter(new DriverBookingListAdapter(context, bookings, date));
                listView.setIsSwipable(true);
            } else if (userType == 1) {
                listView.setAdapter(new PassengerBookingListAdapter(context, bookings, date));
                listView.setIsSwipable(false);
            }
        }
    }

    public void update(List<BookingInfo> bookings, int unixDate, boolean isFirst, boolean isLast) {
        this.bookings = bookings;
        this.date = unixDate;
        this.isFirst = isFirst;
        this.isLast = isLast;
        // Reapplies the data to the existing list, so the view must already be created.
        updateWidgets();
    }

    public void reset() {
        if(listView != null) {
            listView.resetState();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent e) {
        // Returns false while there is no view, for example before onViewCreated.
        return listView != null ? listView.dispatchTouchEvent(e) : false;
    }

}
