/*
 * Supplies one DayContentFragment per date to a ViewPager and caches each one by page index in the
 * fragments array. getItem builds a page the first time it is asked for. destroyItem empties that
 * page's slot, and update replaces the whole array, so the next getItem builds the page again.
 * instantiateItem makes the cache and the shown fragment the same object, so getItem and the
 * pager's touch routing reach the fragment on screen. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
 */
package com.melnoren.android.UI.Widget.CPAViewPager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.CPALog;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Widget.OnPageChangeListener;

import java.util.List;
import java.util.Map;

public class CPAFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String LOG_TAG = "CPAPagerAdapter";

    private Context context;
    Map<Integer, List<BookingInfo>> bookings;
    private List<Integer> dates;
    OnPageChangeListener pageChangeListener;
    Fragment[] fragments;

    // 0 = driver
    int userType = 0;

    public CPAFragmentPagerAdapter(Context context, FragmentManager fm, Map<Integer, List<BookingInfo>> bookings, List<Integer> dates, OnPageChangeListener pageChangeListener) {
        super(fm);
        this.bookings = bookings;
        this.dates = dates;
        this.context = context;
        this.pageChangeListener = pageChangeListener;
        // Falls back to 0 when no session is active, and this single value is handed to every
        // fragment this adapter builds.
        userType = SessionManager.getActiveSessionInfo() != null ? SessionManager.getActiveSessionInfo().getType() : 0;
        // One cache slot per date, so dates must be non-null here even though getCount tolerates
        // null.
        fragments = new Fragment[dates.size()];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Out-of-range positions yield null instead of throwing, for example getItem(3) with three
        // dates; the pager treats null as "not a day fragment".
        if(position >= 0 && fragments.length > 0 && position < fragments.length) {
            f = fragments[position];
            if(f == null) {
                // The first and last flags come from the position: with three dates, page 0 is
                // first, page 2 is last, and page 1 is neither.
                f = DayContentFragment.newInstance(context, userType, bookings.get(dates.get(position)), dates.get(position), position == 0, position == getCount() - 1, pageChangeListener);
                fragments[position] = f;
            }

            Log.d(LOG_TAG, "Get item " + position + " = " + f);
        }
        return f;
    }

    /**
     * After the activity is made anew, the base class hands back the day it restored, which has
     * none of its data: it gets this day's, and is the one getItem returns (touches go to it).
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Only a fragment other than the cached one is fed data; updateWidgets runs now only if
        // its view already exists, otherwise onViewCreated applies the data later.
        if (f != fragments[position] && f instanceof DayContentFragment) {
            fragments[position] = f;
            DayContentFragment day = (DayContentFragment) f;
            day.initialize(context, userType, bookings.get(dates.get(position)), dates.get(position), position == 0, position == getCount() - 1, pageChangeListener);
            if (day.listView != null) day.updateWidgets();
        }
        return f;
    }

    @Override
    public int getCount() {
        return dates != null ? dates.size() : 0;
    }

    public void update(List<Integer> dates, Map<Integer, List<BookingInfo>> bookings) {
        this.dates = dates;
        this.bookings = bookings;
        // Dropping the old fragments must happen before notifyDataSetChanged, so the rebuilt pages
        // are built from the new dates and bookings.
        fragments = new Fragment[dates.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(position >= 0 && fragments.length > 0 && position < fragments.length) {
            // Emptying the slot stops getItem from returning a fragment whose view is being torn
            // down.
            fragments[position] = null;
        }
        // Errors from the base class are logged and swallowed, so a failed destroy never reaches
        // the caller.
        try {
            super.destroyItem(container, position, object);
        } catch(Exception e) {
            CPALog.e(LOG_TAG, "Error while destroying item. " + e.getMessage());
        }
    }
}
