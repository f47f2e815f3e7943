/*
 * Shows one buddy on a map in a scroll view. initialize binds the home and work labels and the map
 * fragment, and makes each map touch stop the scroll view from taking the gesture, so the map can
 * be panned inside the page. Every resume refreshes the unread-message badge in the action bar. A
 * static flag records whether any instance is between onResume and onPause. selectMarker zooms the
 * map to a marker and opens its info window.
 */
package com.melnoren.android.UI.Activity.Buddys;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnoren.android.API.Model.BuddyModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.R;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.Widget.Map.ScrollableMapFragment;
import com.melnoren.android.UI.Widget.TextInCircle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class BuddyViewActivity extends CPABaseActivity {

    protected TextView workTextView;
    protected TextView homeTextView;

    TextInCircle notificationsCountTextView;

    protected GoogleMap map;
    protected int userId = -1;
    /**
     * buddy, buddyUser, the four markers and the route string are not assigned in this class, so
     * the badge and selectMarker do nothing until they are set.
     */
    protected BuddyModel buddy;
    GetUserInfoInputModel buddyUser;

    Marker markerUserHome;
    Marker markerUserWork;
    Marker markerBuddyHome;
    Marker markerBuddyWork;

    String polylineHomeToWork;

    protected ScrollableMapFragment mapFragment;
    ScrollView scrollView;

    /**
     * Static, so one value is shared by all instances; it is true only while some buddy view is in
     * the foreground.
     */
    static boolean isActive = false;

    void initialize() {
        homeTextView = (TextView) findViewById(R.id.homeTextView);
        homeTextView.setOnClickListener(this);

        workTextView = (TextView) findViewById(R.id.workTextView);
        workTextView.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapFragment = ((ScrollableMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.mapFragment));
        mapFragment.setListener(new ScrollableMapFragment.OnTouchListener() {

            @Override
            public void onTouch() {
                // Without this, the ScrollView would take vertical drags, and the map could not be
                // moved inside it.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        map = mapFragment.getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        updateActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void updateActivity() {
        super.updateActivity();

        // When both sources are set, buddyUser's count wins because it is checked last; for
        // example, buddy 2 and buddyUser 0 hide the badge.
        int unreadMessages = 0;
        if (buddy != null)
            unreadMessages = buddy.getUnreadMessages();
        if (buddyUser != null)
            unreadMessages = buddyUser.getUnreadMessages();

        if (unreadMessages > 0) {
            notificationsCountTextView.setVisibility(View.VISIBLE);
            notificationsCountTextView.setText(Integer.toString(unreadMessages));
        } else {
            notificationsCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The existing title is read before the custom bar replaces it, then copied into
            // cpa_title.
            CharSequence title = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_with_chat);

            actionBarView = actionBar.getCustomView();
            TextView titleView = (TextView) findViewById(R.id.cpa_title);
            titleView.setText(title);

            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) findViewById(R.id.cpa_home);
            homeButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // The home button closes this screen instead of
                                                  // navigating up.
                                                  finish();
                                              }
                                          }
            );
            chatButton = (ImageButton) findViewById(R.id.cpa_chat);
            // The chat button is hidden but keeps its space in the layout.
            chatButton.setVisibility(View.INVISIBLE);

            notificationsCountTextView = (TextInCircle) findViewById(R.id.notificationsCountTextView);
        }
    }

    public static boolean isActive() {
        return isActive;
    }

    void selectMarker(Marker marker)
    {
        // Does nothing when the map or the marker is not available yet.
        if(map != null && marker != null) {
            // Zoom level 15 centres the map closely on the marker's position.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            marker.showInfoWindow();
        }
    }
}
