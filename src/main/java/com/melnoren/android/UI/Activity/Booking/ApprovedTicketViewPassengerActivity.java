/*
 * Shows an approved booking from the passenger side: the booked user's profile and a map with both
 * trips. initialize binds the views and asks for the map. Only once the map is ready does loadData
 * read the booking from DataStorage by the "booking_index" extra and request the booked user's
 * profile. On success, fill populates the views, places four markers and calls showRoute.
 * bookingInfo, map and the markers are set by these callbacks and then read by the chat, call and
 * label click handlers, which check for null where the data may not have arrived yet.
 */
package com.melnoren.android.UI.Activity.Booking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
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
import com.melnoren.android.API.Model.BookingInfo;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.ChatManager;
import com.melnoren.android.UI.Adapter.CommunitiesListAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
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

public class ApprovedTicketViewPassengerActivity extends CPABaseActivity {

    ImageView avatarImageView;

    TextView nameTextView;
    TextView dateTextView;

    TextView ratingTextView;
    TextView ridesTextView;
    TextView co2TextView;
    TextView aboutTextView;

    ScrollableMapFragment mapFragment;
    ScrollView scrollView;

    TextView fromTextView;
    TextView toTextView;
    TagView tagView;

    View layoutAbout;
    View layoutInterests;
    View infoLayout;

    View communitiesLayout;
    ListView communitiesListView;

    /**
     * Assigned in onMapReady and null before that; fill and selectMarker skip their map work while
     * it is null.
     */
    GoogleMap map;
    /**
     * The two buddy markers hold the booked user's trip ends, and the two user markers hold the
     * ends taken from userInfo. All four are created only in fill, so they stay null until the
     * profile request succeeds.
     */
    Marker markerBuddyFrom;
    Marker markerBuddyTo;
    Marker markerUserFrom;
    Marker markerUserTo;

    /**
     * Position in DataStorage's bookings list, or -1 when the intent carries no booking_index
     * extra.
     */
    int bookingIndex;
    BookingInfo bookingInfo;
    /**
     * Encoded route, taken either from GoogleDirectionUtills' saved copy or from a fresh
     * directions request in showRoute.
     */
    String polylineRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because every findViewById there looks up
        // views in it.
        setContentView(R.layout.activity_approved_ticket_passenger);

        initialize();

        setHomeButtonVisibility(true);
    }

    void initialize() {
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        ratingTextView = (TextView) findViewById(R.id.ratingTextView);

        dateTextView = (TextView) findViewById(R.id.joinedTextView);
        ridesTextView = (TextView) findViewById(R.id.ridesTextView);
        co2TextView = (TextView) findViewById(R.id.co2TextView);

        aboutTextView = (TextView) findViewById(R.id.aboutTextView);

        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setOnClickListener(this);
        toTextView = (TextView) findViewById(R.id.toTextView);
        toTextView.setOnClickListener(this);

        tagView = (TagView) findViewById(R.id.tagView);

        layoutAbout = findViewById(R.id.layoutAbout);
        layoutInterests = findViewById(R.id.layoutInterests);
        infoLayout = findViewById(R.id.info);

        communitiesLayout = findViewById(R.id.communitiesLayout);
        communitiesListView = (ListView) findViewById(R.id.communitiesListView);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapFragment = (ScrollableMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // Each touch on the map stops the enclosing ScrollView from taking over the gesture, so
        // dragging the map pans it instead of scrolling the page.
        mapFragment.setListener(new ScrollableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // Loading is chained to map readiness, so fill normally runs with map already set.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                map = googleMap;
                loadData();
            }
        });
    }

    void loadData() {
        // With no extra or a negative index nothing is loaded, and the title, views and map stay
        // empty.
        bookingIndex = getIntent().getExtras().getInt("booking_index", -1);
        if (bookingIndex >= 0) {
            bookingInfo = DataStorage.getInstance().getBookings().get(bookingIndex);

            setTitle(CPAUtils.getDateLabel(bookingInfo.getDate()));
            setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()),
                    DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));

            // The profile arrives asynchronously; failures only show the server's error message in
            // a toast and leave the views unfilled.
            ApiHelper.getUserInfoRequest(bookingInfo.getUserId(), new TypedCallback<GetUserInfoInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, final GetUserInfoInputModel result, String errorMessage) {
                    if (isSuccess) {
                        fill(result);
                    } else {
                        Toast.makeText(ApprovedTicketViewPassengerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /***
     * Fill views with the booked user's profile and show both routes on the map
     */
    void fill(final GetUserInfoInputModel model) {
        CPAUtils.downloadImageAsync(model.getAvatarUrl(), R.drawable.icon_profile_placeholder, avatarImageView);
        nameTextView.setText(model.getFirstName());
        // The rating comes as an integer ten times the shown value, so 47 is divided to 4.7f and
        // printed as "4.7".
        ratingTextView.setText(CPAUtils.format("%.1f", model.getRating() / 10.f));

        // Registration date is in seconds and is multiplied as a long, so 1500000000 becomes
        // 1500000000000 ms with no int overflow. Shown as month and year only.
        dateTextView.setText(DateTimeFormatter.format("LLL yyyy", model.getRegDate() * 1000L));

        ridesTextView.setText(Integer.toString(model.getRides()));
        co2TextView.setText(CPAUtils.format("%.1fkg", model.getCo2saved()));

        if (model.getAbout() != null && !model.getAbout().isEmpty()) {
            layoutAbout.setVisibility(View.VISIBLE);
            aboutTextView.setText(model.getAbout());
        } else {
            layoutAbout.setVisibility(View.GONE);
        }

        // Interests arrive as one string and are split by CPAUtils.stringToArray; the section is
        // shown only when the raw string is non-null and the split gives at least one tag.
        String[] interests = CPAUtils.stringToArray(model.getInterests());
        if (model.getInterests() != null && interests.length > 0) {
            layoutInterests.setVisibility(View.VISIBLE);
            tagView.addTags(interests);
        } else {
            layoutInterests.setVisibility(View.GONE);
        }

        if (model.getCommunities() != null && !model.getCommunities().isEmpty()) {
            communitiesLayout.setVisibility(View.VISIBLE);

            // The adapter is given the profile's communities list for display in the list view.
            communitiesListView.setAdapter(new CommunitiesListAdapter(this, model.getCommunities(), true, null));
        } else {
            communitiesLayout.setVisibility(View.GONE);
        }

        if (map != null) {
            // Before the switch the buddy points default to userInfo's own two locations, and the
            // user points to null; only "morning" and "evening" replace them.
            LatLng locationUserFrom = null, locationUserTo = null, locationFrom = userInfo.getFirstLocation(), locationTo = userInfo.getSecondLocation();

            // "morning" runs from home to work, so the user route goes from userInfo's first
            // location to its second and the buddy route from the model's home to its work.
            // "evening" swaps both pairs and the labels.
            switch (bookingInfo.getType()) {
                case "morning": // from Home to Work
                    fromTextView.setText(R.string.cpa_view_home_label_text);
                    toTextView.setText(R.string.cpa_view_work_label_text);

                    locationUserFrom = userInfo.getFirstLocation();
                    locationUserTo = userInfo.getSecondLocation();
                    locationFrom = model.getHomeGps();
                    locationTo = model.getWorkGps();
                    break;
                case "evening": // from Work to Home
                    fromTextView.setText(R.string.cpa_view_work_label_text);
                    toTextView.setText(R.string.cpa_view_home_label_text);

                    locationUserFrom = userInfo.getSecondLocation();
                    locationUserTo = userInfo.getFirstLocation();
                    locationFrom = model.getWorkGps();
                    locationTo = model.getHomeGps();
                    break;
                default:
                    break;
            }

            // All four markers use a pin icon resized to cpa_map_pin_size; violet car and flag
            // icons mark the buddy's start and end, and grey icons mark the user's two points.
            markerBuddyFrom = map.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(
                    CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car, R.dimen.cpa_map_pin_size))))
            .position(locationFrom));

            markerBuddyTo = map.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(
                    CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag, R.dimen.cpa_map_pin_size))))
            .position(locationTo));

            markerUserFrom = map.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(
                    CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size))))
            .position(locationUserFrom));

            markerUserTo = map.addMarker(new MarkerOptions()
            .icon(BitmapDescriptorFactory.fromBitmap(
                    CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size))))
            .position(locationUserTo));

            // The camera fits all four marker positions with cpa_map_bounds_padding pixels of
            // margin, so both trips are fully in view.
            LatLngBounds.Builder builder = new LatLngBounds.Builder().
                    include(markerBuddyFrom.getPosition())
                    .include(markerBuddyTo.getPosition())
                    .include(markerUserFrom.getPosition())
                    .include(markerUserTo.getPosition());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    getResources().getDimensionPixelSize(R.dimen.cpa_map_bounds_padding)));

            showRoute();
        }

        // Posted so that it runs after the layout caused by the newly filled views, which could
        // otherwise leave the page scrolled away from its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The call button and the from and to labels all route here, because their listener is set
        // to this activity.
        switch (v.getId()) {
            case R.id.cpa_call: {
                // Before loadData has read a valid index there is no phone to call.
                if (bookingInfo == null) break;
                MixpanelHelper.trackEvent("call");
                // The call starts directly only with CALL_PHONE already granted; otherwise
                // permission is requested and onRequestPermissionsResult places the call.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                            CPAUtils.PERMISSION_REQUEST_CODE_PHONE);
                }
                break;
            }
            case R.id.fromTextView: {
                // Tapping a label centres the map on the current user's own start or end point,
                // not on the buddy's.
                selectMarker(markerUserFrom);
                break;
            }
            case R.id.toTextView: {
                selectMarker(markerUserTo);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once CALL_PHONE is granted, the call that the tap asked for is placed.
        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_PHONE && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
        }
    }

    /***
     * ActionBar layout
     */
    @Override
    protected void customizeActionBar() {
        // Replaces the standard action bar with a custom view holding title, subtitle, home, chat
        // and call buttons; the title the bar already had is copied into the custom title view.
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
            // The built-in home, up and home-icon displays are all turned off, so the custom home
            // button is the only back control in the bar.
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // The home button stays invisible here even though a finish listener is attached.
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
                    // bookingInfo is null until loadData has read a valid index.
                    if (bookingInfo == null) return;
                    ChatManager.openChatAsyncWith(ApprovedTicketViewPassengerActivity.this, bookingInfo.getUserId());
                }
            });

            // The call button shares this activity's onClick, which runs the permission check
            // before calling.
            findViewById(R.id.cpa_call).setOnClickListener(this);
        }
    }

    private void showRoute() {
            // The route is cached by booked user id, own user id and booking type, so each ride
            // direction between the same two users is fetched once.
            polylineRoute = GoogleDirectionUtills.getPolyline(bookingInfo.getUserId(), userInfo.getUserId(), bookingInfo.getType());

            // Without a saved copy, directions are requested from the buddy's start to the buddy's
            // end, passing the user's start and end as waypoints in that order.
            if (polylineRoute == null)
                GoogleDirectionsHelper.getRoute(markerBuddyFrom.getPosition(),
                        markerBuddyTo.getPosition(),
                        new LatLng[] {markerUserFrom.getPosition(), markerUserTo.getPosition()},
                        new TypedCallback<InputModel>() {

                            @Override
                            public void onRequestComplete(boolean isSuccess, InputModel result, String errorMessage) {
                                if (isSuccess) {
                                    polylineRoute = result.getPolyline();

                                    // The fetched polyline is saved under the same key that was
                                    // read above before it is drawn, so a later visit draws it
                                    // without a request.
                                    GoogleDirectionUtills.savePolyline(bookingInfo.getUserId(), userInfo.getUserId(), bookingInfo.getType(), polylineRoute);
                                    GoogleDirectionUtills.addPolylineTo(ApprovedTicketViewPassengerActivity.this, polylineRoute, map);
                                } else {
                                    Toast.makeText(ApprovedTicketViewPassengerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            else
                GoogleDirectionUtills.addPolylineTo(this, polylineRoute, map);
    }

    void selectMarker(Marker marker) {
        if (map != null && marker != null) {
            // Zoom level 15 centres closely on the chosen point; the null checks make taps before
            // the map or markers exist do nothing.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            marker.showInfoWindow();
        }
    }
}
