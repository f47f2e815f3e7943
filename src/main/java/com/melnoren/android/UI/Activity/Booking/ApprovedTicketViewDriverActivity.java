/*
 * Shows one booking as a screen with the booked user's profile and a map of both parties' start
 * and end points joined by a route. Control runs in a fixed chain: onCreate binds the widgets, the
 * map loads asynchronously, its ready callback calls loadData, loadData reads the booking from
 * shared storage and requests the booked user's profile, and a successful response calls fill.
 * fill populates the profile views, places four markers and draws the route. The map, markers and
 * bookingInfo are shared fields that stay null until their step of that chain runs, so the click
 * handlers check for null before using them. A custom action bar adds chat and call buttons aimed
 * at the booked user.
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
import com.galdevo.apps.CustomRatingBar;

/**
 * Registers itself as the click listener for the From and To labels and for the action-bar call
 * button, so all three taps arrive in onClick.
 */
public class ApprovedTicketViewDriverActivity extends CPABaseActivity {

    // ---------- FIELDS ---------- //

    // Widgets
    TextView fromTextView;              // [ View ] Ride location FROM
    TextView toTextView;                // [View ] Ride location TO
    ImageView avatarImageView;
    ImageView carImageView;
    TextView nameTextView;              //  [ View ] User first name
    TextView ratingTextView;            // [ View ] User rating
    TextView dateTextView;              // [ View ] Join date
    TextView ridesTextView;             // [ View ] Number of rides done by user
    TextView co2TextView;               // [ View ] CO2 saved
    TextView aboutTextView;             // [ View ] About text
    CustomRatingBar ratingBar;
    TagView tagView;
    View layoutAbout;
    View layoutInterests;
    View infoLayout;
    View communitiesLayout;
    ListView communitiesListView;
    ScrollView scrollView;
    ScrollableMapFragment mapFragment;

    // Map
    GoogleMap map;                      // The Google map object
    /**
     * Created only in fill once the map exists: violet car and flag pins for the current user's
     * own start and end, and grey pins for the booking's start and end. They stay null until then.
     */
    Marker markerUserFrom;
    Marker markerBuddyFrom;
    Marker markerBuddyTo;
    Marker markerUserTo;
    /**
     * Encoded route line, taken from the GoogleDirectionUtills cache or from a directions request
     * in showRoute.
     */
    String polylineRoute;

    // Data
    int bookingIndex;
    /**
     * Entry of DataStorage's bookings at bookingIndex; it stays null unless loadData finds a
     * non-negative index, which the chat and call handlers check.
     */
    BookingInfo bookingInfo;
    // ---------- ACTIVITY CALLBACKS ---------- //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approved_ticket_driver);
        // Data loading does not start here; it waits for the map-ready callback set up in
        // initialize.
        initialize();
        setHomeButtonVisibility(true);
    }

    // ---------- STARTUP ---------- //

    /**
     * Initializes all dependent resources and widgets
     */
    void initialize() {
        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setOnClickListener(this);
        toTextView = (TextView) findViewById(R.id.toTextView);
        toTextView.setOnClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        carImageView = (ImageView) findViewById(R.id.carImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        ratingTextView = (TextView) findViewById(R.id.ratingTextView);
        dateTextView = (TextView) findViewById(R.id.joinedTextView);
        ridesTextView = (TextView) findViewById(R.id.ridesTextView);
        co2TextView = (TextView) findViewById(R.id.co2TextView);
        aboutTextView = (TextView) findViewById(R.id.aboutTextView);
        ratingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        tagView = (TagView) findViewById(R.id.tagView);
        layoutAbout = findViewById(R.id.layoutAbout);
        layoutInterests = findViewById(R.id.layoutInterests);
        infoLayout = findViewById(R.id.info);
        communitiesLayout = findViewById(R.id.communitiesLayout);
        communitiesListView = (ListView) findViewById(R.id.communitiesListView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapFragment = (ScrollableMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.setListener(new ScrollableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // While a finger is on the map, the parent scroll view stops intercepting touch
                // events, so a drag pans the map instead of scrolling the page.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // loadData runs only after the map is ready, so fill normally finds a non-null
                // map.
                loadData();
            }
        });
    }

    // ---------- DATA LOAD & POPULATE ---------- //

    void loadData() {
        // A missing booking_index extra gives -1, and then nothing is loaded: the title, profile
        // and map stay empty.
        bookingIndex = getIntent().getExtras().getInt("booking_index", -1);
        if(bookingIndex >= 0) {
            bookingInfo = DataStorage.getInstance().getBookings().get(bookingIndex);
            setTitle(CPAUtils.getDateLabel(bookingInfo.getDate()));
            // The subtitle is the booking's time window, with start and end each formatted by
            // DateTimeFormatter and joined by " - ".
            setSubtitle(String.format("%s - %s", DateTimeFormatter.getTime(bookingInfo.getTimeStart()), DateTimeFormatter.getTime(bookingInfo.getTimeEnd())));
            // Requests the profile of the booking's user. Success passes it to fill; failure only
            // shows the returned message as a long toast, leaving the profile and map empty.
            ApiHelper.getUserInfoRequest(bookingInfo.getUserId(), new TypedCallback<GetUserInfoInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String message) {
                    if (isSuccess) {
                        fill(result);
                    } else {
                        Toast.makeText(ApprovedTicketViewDriverActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Copies the profile into the views, hiding each optional section whose data is absent, then
     * builds the map from bookingInfo and userInfo. It relies on loadData having set bookingInfo
     * first.
     */
    void fill(GetUserInfoInputModel model) {
        CPAUtils.downloadImageAsync(model.getAvatarUrl(), R.drawable.icon_profile_placeholder, avatarImageView);
        CPAUtils.downloadImageAsync(model.getCarPhotoUrl(), R.drawable.icon_car_placeholder, carImageView);
        nameTextView.setText(model.getFirstName());
        // The rating arrives in tenths: 45 gives a score of 4.5 on the bar and the text "4.5".
        ratingBar.setScore(model.getRating() / 10f);
        ratingTextView.setText(CPAUtils.format("%.1f", model.getRating() / 10f));
        // The registration time is in seconds and is multiplied by 1000 into milliseconds before
        // formatting as month and year.
        dateTextView.setText(DateTimeFormatter.format("LLL yyyy", model.getRegDate() * 1000L));
        ridesTextView.setText(Integer.toString(model.getRides()));
        // One decimal plus a kg suffix, so 12.34 is shown as "12.3kg".
        co2TextView.setText(CPAUtils.format("%.1fkg", model.getCo2saved()));
        // The About section is hidden when the text is null or empty.
        if(model.getAbout() != null && !model.getAbout().isEmpty()) {
            layoutAbout.setVisibility(View.VISIBLE);
            aboutTextView.setText(model.getAbout());
        } else {
            layoutAbout.setVisibility(View.GONE);
        }
        String[] interests = CPAUtils.stringToArray(model.getInterests());
        // The interests string is split into tags; the section is hidden when the source is null
        // or yields no entries.
        if(model.getInterests() != null && interests.length > 0) {
            layoutInterests.setVisibility(View.VISIBLE);
            tagView.addTags(interests);
        } else {
            layoutInterests.setVisibility(View.GONE);
        }
        // The communities list appears only when at least one community is present.
        if(model.getCommunities() != null && !model.getCommunities().isEmpty()) {
            communitiesLayout.setVisibility(View.VISIBLE);
            CommunitiesListAdapter adapter = new CommunitiesListAdapter(ApprovedTicketViewDriverActivity.this, model.getCommunities(), true, null);
            communitiesListView.setAdapter(adapter);
        } else {
            communitiesLayout.setVisibility(View.GONE);
        }

        if(map != null) {
            // The booking's own start and end points, converted from its GPS values by
            // CPAUtils.getLocation.
            LatLng locationFrom = CPAUtils.getLocation(bookingInfo.getGPSFrom());
            LatLng locationTo = CPAUtils.getLocation(bookingInfo.getGPSTo());
            // These defaults apply when the type is neither morning nor evening: the first
            // location is the start, the second is the end, and the labels keep their layout text.
            LatLng locationUserFrom = userInfo.getFirstLocation();
            LatLng locationUserTo = userInfo.getSecondLocation();

            // Home/work direction depends on the booking type
            switch (bookingInfo.getType()) {
                // Morning: the trip runs from home, the first location, to work, the second.
                case "morning":
                    fromTextView.setText(R.string.cpa_view_home_label_text);
                    toTextView.setText(R.string.cpa_view_work_label_text);
                    locationUserFrom = userInfo.getFirstLocation();
                    locationUserTo = userInfo.getSecondLocation();
                    break;
                // Evening reverses the morning case: from work, the second location, back home to
                // the first.
                case "evening":
                    fromTextView.setText(R.string.cpa_view_work_label_text);
                    toTextView.setText(R.string.cpa_view_home_label_text);
                    locationUserFrom = userInfo.getSecondLocation();
                    locationUserTo = userInfo.getFirstLocation();
                    break;

            }

            // Each pin drawable is resized to the cpa_map_pin_size dimension and converted to a
            // bitmap before it becomes a marker icon.
            markerUserFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car, R.dimen.cpa_map_pin_size)))).position(locationUserFrom));
            markerUserTo = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag, R.dimen.cpa_map_pin_size)))).position(locationUserTo));
            markerBuddyFrom = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationFrom));
            markerBuddyTo = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon, R.dimen.cpa_map_pin_size)))).position(locationTo));

            // The bounds cover all four markers, so the camera move shows both trips at once.
            LatLngBounds.Builder builder = new LatLngBounds.Builder()
                    .include(markerBuddyFrom.getPosition())
                    .include(markerBuddyTo.getPosition())
                    .include(markerUserFrom.getPosition())
                    .include(markerUserTo.getPosition());

            // The padding dimension is in pixels and keeps the pins off the map edges.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.cpa_map_bounds_padding)));

            // This must run after the markers exist, because showRoute reads its endpoints and
            // waypoints from their positions.
            showRoute();
        }

        // Posted so the scroll runs after the content filled above has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });
    }

    // ---------- EVENTS ---------- //

    @Override
    public void onClick(View v) {
        // The base class sees every click first; this switch then handles only the three ids wired
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cpa_call:
                // Before loadData has read a valid index there is no phone to call.
                if (bookingInfo == null) break;
                MixpanelHelper.trackEvent("call");
                // Places the call at once if CALL_PHONE is already granted; otherwise it asks for
                // the permission, and onRequestPermissionsResult places the call once it is
                // granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone()));
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CPAUtils.PERMISSION_REQUEST_CODE_PHONE);
                }
                break;
            // The From and To labels move the map to the current user's own start and end pins.
            // These are null until fill has run, and selectMarker ignores null.
            case R.id.fromTextView:
                selectMarker(markerUserFrom);
                break;
            case R.id.toTextView:
                selectMarker(markerUserTo);
                break;
        }
    }

    /**
     * The permission is re-checked instead of reading grantResults, so a denial does nothing.
     * Within this class the request is sent only from onClick, after bookingInfo was found
     * non-null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once CALL_PHONE is granted, the call that the tap asked for is placed.
        if (requestCode == CPAUtils.PERMISSION_REQUEST_CODE_PHONE && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bookingInfo.getPhone())));
        }
    }

    // ---------- CUSTOM METHODS ---------- //

    @Override
    protected void customizeActionBar() {
        // Replaces the standard bar with a custom layout that has a title, a subtitle, and home,
        // chat and call buttons.
        actionBar = getSupportActionBar();
        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));
        if (actionBar != null) {
            // The current title is read before the custom view is set, so it can be copied into
            // the custom title view.
            CharSequence name = actionBar.getTitle();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_now_ticket_with_call_button);
            // These lookups must follow setCustomView, since the title, subtitle and buttons exist
            // only once the custom layout is in the bar.
            title = (TextView) findViewById(R.id.cpa_title);
            title.setText(name);
            subtitle = (TextView) findViewById(R.id.cpa_subtitle);
            actionBarView = actionBar.getCustomView();
            // The default home and up affordances are turned off; the custom home button takes
            // their place.
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            //get toolbar views
            homeButton = (ImageButton)actionBarView.findViewById(R.id.cpa_home);
            // The button starts invisible but already closes the screen when tapped.
            homeButton.setVisibility(View.INVISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Opens a chat with the booking's user.
            findViewById(R.id.cpa_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bookingInfo is null until loadData has read a valid index; until then a tap
                    // does nothing.
                    if (bookingInfo == null) return;
                    ChatManager.openChatAsyncWith(ApprovedTicketViewDriverActivity.this, bookingInfo.getUserId());
                }
            });
            // The call button goes to this activity's onClick, which handles it in the cpa_call
            // case.
            findViewById(R.id.cpa_call).setOnClickListener(ApprovedTicketViewDriverActivity.this);
        }

    }

    /**
     * Draws the route from the current user's start to end, passing through the booking's start
     * and end. It prefers a cached line and otherwise requests one and caches it.
     */
    private void showRoute() {
        // The cache is keyed by the current user's id, the booked user's id and the booking type,
        // so the morning and evening routes for the same pair are stored apart.
        polylineRoute = GoogleDirectionUtills.getPolyline(userInfo.getUserId(), bookingInfo.getUserId(), bookingInfo.getType());
        if(polylineRoute == null) {
            // The origin and destination are the current user's pins, and the two grey booking
            // pins are sent as waypoints in from-then-to order.
            GoogleDirectionsHelper.getRoute(markerUserFrom.getPosition(), markerUserTo.getPosition(), new LatLng[]{markerBuddyFrom.getPosition(), markerBuddyTo.getPosition()}, new TypedCallback<InputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, InputModel result, String message) {
                    if (isSuccess) {
                        polylineRoute = result.getPolyline();
                        // Saved before drawing, so the next time the same pair and type are shown
                        // the line is drawn without a request.
                        GoogleDirectionUtills.savePolyline(userInfo.getUserId(), bookingInfo.getUserId(), bookingInfo.getType(), polylineRoute);
                        GoogleDirectionUtills.addPolylineTo(ApprovedTicketViewDriverActivity.this, polylineRoute, map);
                    } else {
                        Toast.makeText(ApprovedTicketViewDriverActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            GoogleDirectionUtills.addPolylineTo(ApprovedTicketViewDriverActivity.this, polylineRoute, map);
        }
    }

    /**
     * Centers the map on the marker at zoom level 15 and opens its info window; it does nothing
     * while the map or the marker is still null.
     */
    void selectMarker(Marker marker) {
        if(map != null && marker != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            marker.showInfoWindow();
        }
    }
}
