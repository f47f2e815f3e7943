/*
 * Screen for a ride booked for now, tied to the BookingNowProcessor singleton that supplies the
 * booking and pushes status and location updates. setContentView does the setup: it registers this
 * activity as both update listeners, copies the processor's booking, and shows its time range as
 * the subtitle. It also loads the session user and asks for the map, calling onViewCreated once
 * the map is ready. Because of this, the processor must already hold a booking, and the layout
 * must contain a mapFragment. The action bar offers chat and call for the booked user.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.Service.BookingNowProcessor;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

public class BookingNowActivity extends CPABaseActivity implements BookingNowProcessor.OnBookingNowStatusUpdate,
        BookingNowProcessor.OnMyLocationUpdate {

    /**
     * Shared singleton; setContentView registers this activity on it for status and location
     * updates.
     */
    protected BookingNowProcessor nowProcessor;

    protected BookingInfo bookingInfo;
    protected UserInfo userInfo;

    protected GoogleMap map;
    protected Marker markerBuddyFrom;
    protected Marker markerBuddyTo;
    protected Marker markerUserFrom;
    protected Marker markerUserTo;
    protected TextView fromTextView;
    protected TextView toTextView;

    protected String polylineRoute;

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated first, so the mapFragment lookup below can find it.
        super.setContentView(layoutResID);

        nowProcessor = BookingNowProcessor.getInstance();
        nowProcessor.setBookingNowStatusUpdateListener(this);
        nowProcessor.setOnMyLocationUpdate(this);

        bookingInfo = nowProcessor.getBookingInfo();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                map = googleMap;
                onViewCreated();
            }
        });

        // bookingInfo is read right away, so the processor must already hold a booking when the
        // layout is set.
        setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()),
                DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));

        userInfo = SessionManager.getActiveSessionInfo();

        setHomeButtonVisibility(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the activity started with request code 10 returns, its result code is passed on to
        // this activity's caller and this screen closes.
        if(requestCode == 10) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onNowStatusUpdate(boolean isSuccess, Object object, boolean isToFinish) {}

    @Override
    public void onLocationUpdate(Location location) {}

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.cpa_call) {
            MixpanelHelper.trackEvent("call");
            // Calls at once with CALL_PHONE granted; otherwise it only asks for permission and
            // places no call.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                        CPAUtils.PERMISSION_REQUEST_CODE_PHONE);
            }
        }
    }

    /***
     * ActionBar layout
     */
    @Override
    protected void customizeActionBar() {
        // Installs the custom bar with chat and call buttons, copying the existing title into the
        // custom title view.
        actionBar = getSupportActionBar();

        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null) );

        if(actionBar != null) {
            CharSequence name = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_now_ticket_with_call_button);

            title = (TextView) findViewById(R.id.cpa_title);
            title.setText(name);
            subtitle = (TextView) findViewById(R.id.cpa_subtitle);
            actionBarView = actionBar.getCustomView();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // Kept invisible even though a finish listener is attached below.
            homeButton.setVisibility(View.INVISIBLE);

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            findViewById(R.id.cpa_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with the booked user taken from the processor's booking.
                    ChatManager.openChatAsyncWith(BookingNowActivity.this, bookingInfo.getUserId());
                }
            });

            findViewById(R.id.cpa_call).setOnClickListener(this);
        }
    }

    void selectMarker(Marker marker) {
        if (map != null && marker != null) {
            // Centres at zoom 15 and opens the marker's info window; the checks skip the call
            // while the map or the marker is still null.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            marker.showInfoWindow();
        }
    }
}
