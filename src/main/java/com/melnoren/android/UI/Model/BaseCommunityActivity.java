/*
 * Base activity for day-paged screens. onCreate fills date fields around today, setContentView
 * caches the title view that both setTitle overloads write to, and customizeActionBar wires a menu
 * button and a notification button into a custom action bar. getCurrentIntDate maps the pager's
 * position into the list given to setDates, so pager must be assigned once that list is non-empty.
 */
package com.melnoren.android.UI.Model;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.NotificationsActivity;
import com.melnoren.android.UI.Widget.CPAViewPager.CPAFragmentPagerAdapter;
import com.melnoren.android.UI.Widget.CPAViewPager.CPAVerticalPager;
import com.melnoren.android.UI.Widget.TextInCircle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseCommunityActivity extends NavigationActivity
{
    protected Calendar localCalendarDate;
    protected int currentIntDate;
    protected CPAFragmentPagerAdapter adapter;
    protected CPAVerticalPager pager;
    protected Calendar currentCalendarDate;
    protected Calendar twoWeeksLaterDate;
    protected ImageButton menuButton;
    protected ImageButton notificatinButton;
    protected int yesterdayIntDate;
    protected int tomorrowIntDate;

    private List<Integer> dates = new ArrayList<>();
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when the activity is already finishing, which leaves the calendars null and the
        // int dates at 0.
        if (!isFinishing()) {
            localCalendarDate = Calendar.getInstance();
            currentCalendarDate = Calendar.getInstance();
            twoWeeksLaterDate = Calendar.getInstance();
            // Today plus 13 days, so today and this date together span 14 days inclusive.
            twoWeeksLaterDate.add(Calendar.DAY_OF_YEAR, 13);

            currentIntDate = DateTimeFormatter.getIntDate(localCalendarDate.getTimeInMillis());

           Calendar yesterday = Calendar.getInstance();
            // The variable first holds tomorrow, today plus one; subtracting two from that gives
            // the day before today for yesterdayIntDate.
            yesterday.add(Calendar.DAY_OF_YEAR, 1);
            tomorrowIntDate = DateTimeFormatter.getIntDate(yesterday.getTimeInMillis());

            yesterday.add(Calendar.DAY_OF_YEAR, -2);
            yesterdayIntDate = DateTimeFormatter.getIntDate(yesterday.getTimeInMillis());

        }
    }

    public BaseCommunityActivity() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // title is assigned only here, so both setTitle overloads need setContentView to have run
        // first with a layout containing cpa_title.
        super.setContentView(layoutResID);
        title = (TextView) findViewById(R.id.cpa_title);
    }

    /**Adapter dates**/
    public void setDates(List<Integer> dates)
    {
        this.dates = dates;
    }

    public List<Integer> getDates()
    {
        return dates;
    }


    @Override
    protected void customizeActionBar()
    {
        actionBar = getSupportActionBar();
        // Without an action bar, none of the buttons or the notification counter is wired.
        if(actionBar != null)
        {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_mainscreen);
            actionBarView = actionBar.getCustomView();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            menuButton = (ImageButton)findViewById(R.id.cpa_menu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing while menuHelper is null; otherwise toggle is used when
                    // the menu is showing and showMenu when it is not.
                    if(menuHelper != null) {
                        if(menuHelper.isMenuShowing()) {
                            menuHelper.toggle(true);
                        } else {
                            menuHelper.showMenu(true);
                        }
                    }
                }
            });

            notificatinButton = (ImageButton)findViewById(R.id.cpa_notification);
            notificatinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(BaseCommunityActivity.this, NotificationsActivity.class));
                }
            });

            notificationsCountTextView = (TextInCircle) findViewById(R.id.notificationsCountTextView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    public int getCurrentIntDate() {
        if(dates.size() > 0) {
            // Clamps the pager position into the list's range. Example: with 14 dates and the
            // pager at item 20, the index becomes 13; an empty list returns -1 instead.
            int day = Math.max(0, Math.min(pager.getCurrentItem(), dates.size() - 1));
            Log.d("Days", "Current day " + day);
            return dates.get(day);
        } else {
            return -1;
        }
    }

    @Override
    public void setTitleVisible(boolean isVisible) {
        if(isVisible) {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the title block but keeps its space in the layout.
            findViewById(R.id.title_layout).setVisibility(View.INVISIBLE);
        }
    }
}
