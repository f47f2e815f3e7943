/*
 * Shows another user's passenger profile and lets the viewer switch the morning and evening rides
 * with that buddy on or off. Control runs from onCreate through initialize to loadData, which
 * reads the buddy id from the intent and requests the profile asynchronously; on success fill
 * populates every view, places four map markers and calls showRoute. The class shares state with
 * BuddyViewActivity: userId, buddy, buddyUser, userInfo, map, scrollView, the marker fields and
 * polylineHomeToWork are read and written here. Check-box changes send one enable or disable
 * operation to the server and update the local models only when the server reports success.
 */
package com.melnoren.android.UI.Activity.Buddys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionUtills;
import com.melnoren.android.API.GoogleDirections.GoogleDirectionsHelper;
import com.melnoren.android.API.GoogleDirections.InputModel;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Model.Operation;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.UI.Adapter.CommunitiesListAdapter;
import com.melnoren.android.UI.Widget.TagView.TagView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Extends BuddyViewActivity and registers itself as the change listener for both direction check
 * boxes, so onCheckedChanged has to tell them apart by view id.
 */
public class BuddyViewPassengerActivity extends BuddyViewActivity implements
        CompoundButton.OnCheckedChangeListener {

    TextView aboutTextView;
    TextView htwTimeTextView;
    TextView wthTimeTextView;
    ImageView avatarImageView;
    TextView nameTextView;
    TextView ratingTextView;
    TextView dateTextView;
    TextView ridesTextView;
    TextView co2TextView;
    TagView tagView;
    View communitiesLayout;
    View layoutAbout;
    View layoutInterests;
    ListView communitiesListView;

    CheckBox htwCheckBox;
    CheckBox wthCheckBox;
    ImageView morningImageView;
    ImageView eveningImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because every findViewById there searches this
        // content view and would return null otherwise.
        setContentView(R.layout.buddy_view_passenger_activity);
        initialize();
        setHomeButtonVisibility(true);
    }

    @Override
    protected void initialize() {
        // The superclass initialization runs first, before this class binds its own views and
        // starts loading.
        super.initialize();
        avatarImageView = findViewById(R.id.avatarImageView);
        morningImageView = findViewById(R.id.morningImageView);
        eveningImageView = findViewById(R.id.eveningImageView);
        nameTextView = findViewById(R.id.nameTextView);
        ratingTextView = findViewById(R.id.ratingTextView);
        dateTextView = findViewById(R.id.joinedTextView);
        ridesTextView = findViewById(R.id.ridesTextView);
        co2TextView = findViewById(R.id.co2TextView);
        aboutTextView = findViewById(R.id.aboutTextView);
        htwTimeTextView = findViewById(R.id.htwTimeTextView);
        wthTimeTextView = findViewById(R.id.wthTimeTextView);
        tagView = findViewById(R.id.tagView);
        layoutAbout = findViewById(R.id.layoutAbout);
        layoutInterests = findViewById(R.id.layoutInterests);
        communitiesLayout = findViewById(R.id.communitiesLayout);

        htwCheckBox = findViewById(R.id.htwCheckBox);
        htwCheckBox.setOnCheckedChangeListener(this);
        wthCheckBox = findViewById(R.id.wthCheckBox);
        wthCheckBox.setOnCheckedChangeListener(this);
        communitiesListView = findViewById(R.id.communitiesListView);
        // Loading starts only after every view field is bound, because the response callback calls
        // fill, which writes to all of them.
        loadData();
    }

    void loadData() {
        // The extra "sender_user_id" overrides userId when present; when it is absent, the current
        // userId is kept as the default.
        userId = this.getIntent().getExtras()
                .getInt("sender_user_id", userId);
        // A negative id skips the request entirely, so the views keep their layout defaults and
        // fill never runs.
        if (userId >= 0) {
            ApiHelper.getUserInfoRequest(userId,
                    new TypedCallback<GetUserInfoInputModel>() {

                        @Override
                        public void onRequestComplete(boolean success,
                                                      GetUserInfoInputModel result, String message) {
                            if (success) {
                                // The result is stored in buddyUser before fill, so a later toggle
                                // callback can update that same object.
                                buddyUser = result;
                                fill(buddyUser);
                            } else {
                                Toast.makeText(BuddyViewPassengerActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        // This scroll runs right after the request is dispatched, before any response arrives, so
        // it resets the position of the empty layout.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Writes one profile into the views, hides optional sections that have no data, and, when the
     * map exists, adds markers, frames the camera and draws the route.
     */
    void fill(GetUserInfoInputModel buddy) {
        CPAUtils.downloadImageAsync(buddy.getAvatarUrl(),
                R.drawable.icon_profile_placeholder, avatarImageView);
        nameTextView.setText(buddy.getFirstName());
        // rating is stored as tenths
        ratingTextView.setText(CPAUtils.format("%.1f", buddy.getRating() / 10f));
        // Multiplying by the long literal 1000L makes Java compute the product as a long, so a
        // value in seconds becomes milliseconds without wrapping around as int arithmetic could.
        dateTextView.setText(DateTimeFormatter.format("LLL yyyy",
                buddy.getRegDate() * 1000L));
        ridesTextView.setText(Integer.toString(buddy.getRides()));
        co2TextView.setText(CPAUtils.format("%.1fkg", buddy.getCo2saved()));
        // Each time range is shown as "start - end"; both ends go through
        // DateTimeFormatter.getTime, and the evening range below follows the same pattern.
        htwTimeTextView.setText(String.format("%s - %s", DateTimeFormatter
                        .getTime(buddy.getTimeMorningStart()),
                DateTimeFormatter.getTime(buddy.getTimeMorningEnd())));
        wthTimeTextView.setText(String.format("%s - %s", DateTimeFormatter
                        .getTime(buddy.getTimeEveningStart()),
                DateTimeFormatter.getTime(buddy.getTimeEveningEnd())));

        // A null or empty about text hides the whole section instead of showing an empty label.
        if (buddy.getAbout() != null && !buddy.getAbout().isEmpty()) {
            layoutAbout.setVisibility(View.VISIBLE);
            aboutTextView.setText(buddy.getAbout());
        } else {
            layoutAbout.setVisibility(View.GONE);
        }

        String[] interests = CPAUtils.stringToArray(buddy.getInterests());
        // A null or zero-length interests array hides the interests section, so the tag view only
        // ever receives a non-empty array.
        if (interests != null && interests.length > 0) {
            layoutInterests.setVisibility(View.VISIBLE);
            tagView.addTags(interests);
        } else {
            layoutInterests.setVisibility(View.GONE);
        }

        // The check box, icon and time colour are set together from the model; the branches use
        // the same drawable and colour pairs as setMorningEnable but send nothing to the server.
        htwCheckBox.setChecked(buddy.isMorningEnabled());
        if (buddy.isMorningEnabled()) {
            morningImageView.setImageResource(R.drawable.type_htw_1);
            htwTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_green_dark));
        } else {
            morningImageView.setImageResource(R.drawable.type_htw_1_disabled);
            htwTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_light_text));
        }
        wthCheckBox.setChecked(buddy.isEveningEnabled());
        if (buddy.isEveningEnabled()) {
            eveningImageView.setImageResource(R.drawable.type_wth_1);
            wthTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_green_dark));
        } else {
            eveningImageView.setImageResource(R.drawable.type_wth_1_disabled);
            wthTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_light_text));
        }
        // The communities list is built only for a non-empty list; the adapter receives this
        // activity, the list, true and null.
        if (buddy.getCommunities() != null
                && !buddy.getCommunities().isEmpty()) {
            communitiesLayout.setVisibility(View.VISIBLE);
            communitiesListView.setAdapter(new CommunitiesListAdapter(this,
                    buddy.getCommunities(), true, null));
        } else {
            communitiesLayout.setVisibility(View.GONE);
        }

        // Without a map, no markers are created and showRoute is not called; showRoute reads all
        // four markers, so the call must stay inside this block.
        if (map != null) {
            // The viewer's first and second locations from userInfo get violet car and flag pins,
            // and the buddy's home and work get grey pins, all resized to the cpa_map_pin_size
            // dimension.
            markerUserHome = map.addMarker(new MarkerOptions()
                    .position(userInfo.getFirstLocation())
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this,
                            R.drawable.violet_marker_icon_car,
                            R.dimen.cpa_map_pin_size)))));
            markerUserWork = map.addMarker(new MarkerOptions()
                    .position(userInfo.getSecondLocation())
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this,
                            R.drawable.violet_marker_icon_flag,
                            R.dimen.cpa_map_pin_size)))));
            markerBuddyHome = map.addMarker(new MarkerOptions()
                    .position(buddy.getHomeGps())
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this,
                            R.drawable.grey_marker_icon,
                            R.dimen.cpa_map_pin_size)))));
            markerBuddyWork = map.addMarker(new MarkerOptions()
                    .position(buddy.getWorkGps())
                    .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(CPAUtils.resizeDrawable(this,
                            R.drawable.grey_marker_icon,
                            R.dimen.cpa_map_pin_size)))));
            // The bounds include all four pins, so the camera animation frames both people's home
            // and work, inset by the cpa_map_bounds_padding dimension.
            LatLngBounds.Builder builder = new LatLngBounds.Builder()
                    .include(markerBuddyHome.getPosition())
                    .include(markerBuddyWork.getPosition())
                    .include(markerUserHome.getPosition())
                    .include(markerUserWork.getPosition());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    getResources().getDimensionPixelSize(
                            R.dimen.cpa_map_bounds_padding)));

            showRoute();
        }
        // Posting the scroll defers it until the view hierarchy processes the queued message,
        // after the views filled above have been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });
    }

    /**
     * The superclass handles the click first; the home and work labels then select the buddy's
     * markers, and any other view id is left to the superclass alone.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.homeTextView:
                selectMarker(markerBuddyHome);
                break;
            case R.id.workTextView:
                selectMarker(markerBuddyWork);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler reads each box's own isChecked, which gives the same value as the isChecked
        // argument for the box that fired.
        switch (buttonView.getId()) {
            case R.id.htwCheckBox:
                setMorningEnable(htwCheckBox.isChecked());
                break;
            case R.id.wthCheckBox:
                setEveningEnable(wthCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Updates the morning icon and time colour immediately, then asks the server to apply the
     * matching operation; the local models change only after a successful reply.
     */
    void setMorningEnable(final boolean enable) {
        String operation;
        if (enable) {
            operation = "enableMorning";
            morningImageView.setImageResource(R.drawable.type_htw_1);
            htwTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_green_dark));
        } else {
            operation = "disableMorning";
            morningImageView.setImageResource(R.drawable.type_htw_1_disabled);
            htwTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_light_text));
        }
        // The id comes from buddy when buddy is non-null and falls back to userId otherwise.
        int id = buddy != null ? buddy.getUserId() : userId;
        // The request carries an array with exactly one Operation, built from the chosen operation
        // name and that id.
        ApiHelper.modifyDriverBuddyRequest(
                new Operation[]{new Operation(operation, id)},
                new TypedCallback<BaseInputModel>() {

                    @Override
                    public void onRequestComplete(boolean success,
                                                  BaseInputModel result, String message) {
                        // Both models get the new flag when they exist, so code reading either
                        // buddy or buddyUser later sees the same state.
                        if (success) {
                            if (buddy != null)
                                buddy.setMorningEnabled(enable);
                            if (buddyUser != null)
                                buddyUser.setMorningEnable(enable);
                        } else {
                            Toast.makeText(BuddyViewPassengerActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Mirrors setMorningEnable for the evening direction, using the enableEvening and
     * disableEvening operations and the evening views.
     */
    void setEveningEnable(final boolean enable) {
        String operation;
        if (enable) {
            operation = "enableEvening";
            eveningImageView.setImageResource(R.drawable.type_wth_1);
            wthTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_green_dark));
        } else {
            operation = "disableEvening";
            eveningImageView.setImageResource(R.drawable.type_wth_1_disabled);
            wthTimeTextView.setTextColor(getResources().getColor(
                    R.color.cpa_light_text));
        }
        int id = buddy != null ? buddy.getUserId() : userId;
        ApiHelper.modifyDriverBuddyRequest(
                new Operation[]{new Operation(operation, id)},
                new TypedCallback<BaseInputModel>() {

                    @Override
                    public void onRequestComplete(boolean success,
                                                  BaseInputModel result, String message) {
                        if (success) {
                            if (buddy != null)
                                buddy.setEveningEnabled(enable);
                            if (buddyUser != null)
                                buddyUser.setEveningEnable(enable);
                        } else {
                            Toast.makeText(BuddyViewPassengerActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Draws the viewer's route between their two points, looking first in a polyline store keyed
     * by the viewer's id, the buddy's id and "morning".
     */
    void showRoute() {
        polylineHomeToWork = GoogleDirectionUtills.getPolyline(
                userInfo.getUserId(), userId, "morning");
        // A stored polyline is drawn directly; only when the lookup returns null is the directions
        // service called.
        if (polylineHomeToWork != null) {
            GoogleDirectionUtills.addPolylineTo(this, polylineHomeToWork, map);
        } else {
            // The route request runs from the viewer's home pin to their work pin and passes the
            // buddy's home and work pins as two extra points, in that order.
            GoogleDirectionsHelper.getRoute(
                    markerUserHome.getPosition(),
                    markerUserWork.getPosition(),
                    new LatLng[]{markerBuddyHome.getPosition(),
                            markerBuddyWork.getPosition()},
                    new TypedCallback<InputModel>() {

                        @Override
                        public void onRequestComplete(boolean isSuccess,
                                                      InputModel result, String message) {
                            if (isSuccess) {
                                polylineHomeToWork = result.getPolyline();
                                // A successful result is saved under the same key used for the
                                // lookup before it is drawn, so a later call for this pair of ids
                                // finds it and skips the request.
                                GoogleDirectionUtills.savePolyline(
                                        userInfo.getUserId(), userId, "morning",
                                        polylineHomeToWork);
                                GoogleDirectionUtills.addPolylineTo(
                                        BuddyViewPassengerActivity.this,
                                        polylineHomeToWork, map);
                            } else {
                                Toast.makeText(BuddyViewPassengerActivity.this,
                                        message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

}
