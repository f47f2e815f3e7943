package com.melnoren.android.UI.Activity.Booking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionUtills;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionsHelper;
import com.melnoren.android.API.GoogleDirections.InputModel;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Adapter.CommunitiesListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.Map.ScrollableMapFragment;
import com.melnoren.android.UI.Widget.TagView.TagView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galdevo.apps.CustomRatingBar;

public class PendingTicketViewActivity extends CPABaseActivity implements View.OnTouchListener {
    BookingInfo bookingInfo;
    int bookingIndex;

    ScrollView scrollView;
    ScrollableMapFragment mapFragment;

    View scrollLayout;
    View infoLayout;

    int scrollDistance = 200;
    float coordY = 0f;

    boolean alertDialogShown = false;

    ImageView avatarImageView;
    TextView nameTextView;
    TextView dateTextView;
    TextView ratingTextView;
    TextView ridesTextView;
    TextView co2TextView;
    TextView aboutTextView;

    TextView fromTextView;
    TextView toTextView;

    View layoutAbout;
    View layoutInterests;

    TagView tagView;

    CustomRatingBar ratingBar;

    View communitiesLayout;
    ListView communitiesListView;

    // Markers displayed on the
    // map
    Marker markerUserFrom;
    Marker markerUserTo;
    Marker markerBuddyFrom;
    Marker markerBuddyTo;

    GoogleMap map;
    String polylineRoute;

    // Closes the screen on success, otherwise shows the error
    TypedCallback<BaseInputModel> defaultCallback = new TypedCallback<BaseInputModel>() {
        @Override
        public void onRequestComplete(boolean hasNoError, BaseInputModel result, String errorMessage) {
            if (hasNoError)
                finish();
            else
                Toast.makeText(PendingTicketViewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_ticket_view);

        initialize();

        setHomeButtonVisibility(true);
    }

    void initialize() {
        avatarImageView = (ImageView)findViewById(R.id.avatarImageView);

        nameTextView = (TextView)findViewById(R.id.nameTextView);
        ratingTextView = (TextView)findViewById(R.id.ratingTextView);
        dateTextView = (TextView)findViewById(R.id.joinedTextView);
        ridesTextView = (TextView)findViewById(R.id.ridesTextView);
        co2TextView = (TextView)findViewById(R.id.co2TextView);
        aboutTextView = (TextView)findViewById(R.id.aboutTextView);

        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setOnClickListener(this);
        toTextView = (TextView) findViewById(R.id.toTextView);
        toTextView.setOnClickListener(this);

        ratingBar = (CustomRatingBar)findViewById(R.id.ratingBar);
        tagView = (TagView)findViewById(R.id.tagView);

        layoutAbout = findViewById(R.id.layoutAbout);
        layoutInterests = findViewById(R.id.layoutInterests);

        scrollLayout = findViewById(R.id.scrollLayout);
        infoLayout = findViewById(R.id.info);

        communitiesLayout = findViewById(R.id.communitiesLayout);
        communitiesListView = (ListView)findViewById(R.id.communitiesListView);

        findViewById(R.id.declineImageView).setOnClickListener(this);
        findViewById(R.id.acceptImageView).setOnClickListener(this);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(this);

        mapFragment = (ScrollableMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);

        mapFragment.setListener(new ScrollableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                loadData();
            }
        });
    }

    void loadData()
    {
        Bundle extras = getIntent().getExtras();
        bookingIndex = extras.getInt("booking_index", -1);

        if (bookingIndex >= 0) {
            bookingInfo = DataStorage.getInstance().getBookings().get(bookingIndex);

            setTitle(CPAUtils.getDateLabel(bookingInfo.getDate()));
            setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()),
                    DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));

            ProgressDialogShower.show(this);

            // Load user details
            ApiHelper.getUserInfoRequest(bookingInfo.getUserId(), new TypedCallback<GetUserInfoInputModel>() {
                @Override
                public void onRequestComplete(boolean hasNoError, GetUserInfoInputModel userInfo, String errorMessage) {
                    ProgressDialogShower.dismiss();

                    if (hasNoError)
                        fill(userInfo);
                    else
                        Toast.makeText(PendingTicketViewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    void fill(GetUserInfoInputModel info)
    {
        CPAUtils.downloadImageAsync(info.getAvatarUrl(), R.drawable.icon_profile_placeholder, avatarImageView);

        nameTextView.setText(info.getFirstName());

        ratingBar.setScore(info.getRating() / 10f);
        ratingTextView.setText(CPAUtils.format("%.1f", info.getRating() / 10f));
        dateTextView.setText(DateTimeFormatter.format("LLL yyyy", info.getRegDate() * 1000L));

        ridesTextView.setText(Integer.toString(info.getRides()));
        co2TextView.setText(CPAUtils.format("%.1fkg", info.getCo2saved()));

        if (info.getAbout() != null && !info.getAbout().isEmpty()) {
            layoutAbout.setVisibility(View.VISIBLE);
            aboutTextView.setText(info.getAbout());
        } else
            layoutAbout.setVisibility(View.GONE);

        String[] interests = CPAUtils.stringToArray(info.getInterests());

        if (info.getInterests() != null && interests.length > 0) {
            layoutInterests.setVisibility(View.VISIBLE);
            tagView.addTags(interests);
        } else
            layoutInterests.setVisibility(View.GONE);

        if (info.getCommunities() != null && !info.getCommunities().isEmpty()) {
            communitiesLayout.setVisibility(View.VISIBLE);
            communitiesListView.setAdapter(new CommunitiesListAdapter(this,
                    info.getCommunities(), true, null));
        } else
            communitiesLayout.setVisibility(View.GONE);

        if(map != null) {
            LatLng locationFrom = CPAUtils.getLocation(bookingInfo.getGPSFrom());
            LatLng locationTo = CPAUtils.getLocation(bookingInfo.getGPSTo());

            LatLng locationUserFrom = userInfo.getFirstLocation();
            LatLng locationUserTo = userInfo.getSecondLocation();

            switch (bookingInfo.getType()) {
                case "morning":
                    fromTextView.setText(R.string.cpa_view_home_label_text);
                    toTextView.setText(R.string.cpa_view_work_label_text);
                    locationUserFrom = userInfo.getFirstLocation();
                    locationUserTo = userInfo.getSecondLocation();
                    break;

                case "evening":
                    fromTextView.setText(R.string.cpa_view_work_label_text);
                    toTextView.setText(R.string.cpa_view_home_label_text);
                    locationUserFrom = userInfo.getSecondLocation();
                    locationUserTo = userInfo.getFirstLocation();
                    break;
            }

            markerUserFrom = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                            CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car, R.dimen.cpa_map_pin_size))))
                    .position(locationUserFrom));

            markerUserTo = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                            CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag, R.dimen.cpa_map_pin_size))))
                    .position(locationUserTo));

            markerBuddyFrom = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                            CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size))))
                    .position(locationFrom));

            markerBuddyTo = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                            CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size))))
                    .position(locationTo));

            LatLngBounds.Builder builder = new LatLngBounds.Builder().include(markerBuddyFrom.getPosition())
                    .include(markerBuddyTo.getPosition()).include(markerUserFrom.getPosition())
                    .include(markerUserTo.getPosition());

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDimensionPixelSize(R.dimen.cpa_map_bounds_padding)));

            showRoute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            acceptRide();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.cpa_call:
                if (bookingInfo == null) break;
                MixpanelHelper.trackEvent("call");

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED)
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (bookingInfo.getPhone()))));
                else
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, CPAUtils.PERMISSION_REQUEST_CODE_PHONE);

                break;

            case R.id.fromTextView:
                selectMarker(markerBuddyFrom);
                break;

            case R.id.toTextView:
                selectMarker(markerBuddyTo);
                break;

            case R.id.declineImageView:
                if (bookingInfo != null)
                    ApiHelper.driverDeclineRideRequest(bookingInfo.getId(), defaultCallback);

                break;

            case R.id.acceptImageView:
                if (bookingInfo != null) {
                    if (bookingInfo.isFreeRide())
                        acceptRide();
                    else if ((CPAUtils.hasOtherBookingsWithSameRide(bookingInfo))
                            && !alertDialogShown) {
                        alertDialogShown = true;

                        AlertDialogBuilder.blurredAlert(this,
                                getString(R.string.has_other_pending_requests_alert_title),
                                getString(R.string.has_other_pending_requests_alert_message),
                                getString(R.string.accept_button_text), getString(R.string.cancel_button_text));
                    } else
                        acceptRide();
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_PHONE && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED)
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (bookingInfo.getPhone()))));
    }

    @Override
    protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));

        if (actionBar != null) {
            CharSequence name = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_now_ticket_with_call_button);

            title = (TextView) findViewById(R.id.cpa_title);
            title.setText(name);

            subtitle = (TextView) findViewById(R.id.cpa_subtitle);

            actionBarView = actionBar.getCustomView();

            // Actionbar buttons.
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            homeButton.setVisibility(View.INVISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            findViewById(R.id.cpa_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookingInfo == null) return;
                    ChatManager.openChatAsyncWith(PendingTicketViewActivity.this, bookingInfo.getUserId());
                }
            });

            findViewById(R.id.cpa_call).setOnClickListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                coordY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP: {
                scrollLayout.setPadding(scrollLayout.getPaddingLeft(), scrollLayout.getPaddingTop(),
                        scrollLayout.getPaddingRight(),
                        0);

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                scrollLayout.setPadding(scrollLayout.getPaddingLeft(), scrollLayout.getPaddingTop(),
                        scrollLayout.getPaddingRight(),
                        (int)Math.max(0.0f, (event.getRawY() - coordY)));

                if (coordY - event.getRawY() > scrollDistance) {
                    scrollLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);

                    scrollView.setOnTouchListener(null);
                }

                break;
            }
        }

        return v.onTouchEvent(event);
    }

    void acceptRide() {
        ApiHelper.driverAcceptRideRequest(bookingInfo.getId(), defaultCallback);
    }

    private void showRoute() {
        polylineRoute = GoogleDirectionUtills.getPolyline(userInfo.getUserId(), bookingInfo.getUserId(), bookingInfo.getType());

        if (polylineRoute == null)
            GoogleDirectionsHelper.getRoute(markerUserFrom.getPosition(), markerUserTo.getPosition(),
                    new LatLng[]{markerBuddyFrom.getPosition(), markerBuddyTo.getPosition()},
                    new TypedCallback<InputModel>() {
                        @Override
                        public void onRequestComplete(boolean isSuccess, InputModel content,
                                                      String error) {

                            if (isSuccess) {
                            /*Copy data of route for temporary store.*/
                                polylineRoute = content.getPolyline();
                                GoogleDirectionUtills
                                        .savePolyline(userInfo.getUserId(), bookingInfo.getUserId(),
                                                bookingInfo.getType(), polylineRoute);

                                GoogleDirectionUtills.addPolylineTo(PendingTicketViewActivity.this,
                                        polylineRoute, map);
                            } else {
                                Toast.makeText(PendingTicketViewActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        else GoogleDirectionUtills.addPolylineTo(this, polylineRoute, map);
    }

    void selectMarker(Marker marker)
    {
        if (map != null && marker != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            marker.showInfoWindow();
        }
    }
}
