/*
 * Shows a driver's profile with a map of both users' commutes. onCreate inflates the layout, binds
 * the views in initialize, then loadData fetches the user by the id from the intent; on success
 * fill writes the texts, hides empty sections, places four map pins, fits the camera and draws the
 * route. The heart toggles favorite state: an unfavorited buddy first opens a blurred dialog for a
 * result and is enabled only when it returns OK, while a favorited buddy is disabled at once. The
 * route polyline comes from a cache keyed by both user ids and "morning", or is fetched and then
 * saved.
 */
package com.melnoren.android.UI.Activity.Buddys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Model.Operation;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Blurred.BlurredFavoriteActivity;
import com.melnoren.android.UI.Adapter.CommunitiesListAdapter;
import com.melnoren.android.UI.Widget.TagView.TagView;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class BuddyViewDriverActivity extends BuddyViewActivity {
    /**
     * Ties the startActivityForResult call in showFavoriteDialog to the check in onActivityResult;
     * only that request with RESULT_OK enables the favorite.
     */
    private final static int FAVORITE_REQUEST_CODE = 5;

    ImageView avatarImageView;
    ImageView carImageView;
    protected TextView nameTextView;
    protected TextView ratingTextView;
    protected TextView joinedTextView;
    protected TextView ridesTextView;
    protected TextView co2TextView;
    ImageView morningImageView;
    ImageView eveningImageView;

    View layoutAbout;
    View layoutInterests;
    View communitiesLayout;
    View carLayout;
    ListView communitiesListView;
    View proLayout;
    View womanLayout;
    View wifiLayout;
    View noSmokingLayout;

    ImageView heartImageView;

    protected TextView aboutTextView;
    TagView tagView;

    UserInfo info;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initialize, since every findViewById there needs it;
        // initialize must come before loadData because the callback's fill writes into the bound
        // views.
        setContentView(R.layout.buddy_view_driver_activity);

        initialize();
        loadData();

        setHomeButtonVisibility(true);
    }

    protected void loadData() {
        Bundle extras = getIntent().getExtras();
        // Falls back to the inherited userId when the extras lack "sender_user_id", so a caller
        // may preset the field instead.
        userId = extras.getInt("sender_user_id", userId);
        // A negative id sends no request, leaving the views as initialize set them.
        if (userId >= 0) {
            ApiHelper.getUserInfoRequest(userId, new TypedCallback<GetUserInfoInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, GetUserInfoInputModel result, String errorMessage) {
                    if (isSuccess) {
                        // buddyUser is stored before fill so that onClick and setFavorite can use
                        // it once loading has succeeded.
                        buddyUser = result;
                        fill(buddyUser);
                    } else {
                        // On failure buddyUser stays as it was, so with no buddy a heart tap is
                        // ignored.
                        Toast.makeText(BuddyViewDriverActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    void fill(final GetUserInfoInputModel buddy) {
        // Set avatar
        CPAUtils.downloadImageAsync(buddy.getAvatarUrl(), R.drawable.icon_profile_placeholder, avatarImageView);
        // Set car photo
        CPAUtils.downloadImageAsync(buddy.getCarPhotoUrl(), R.drawable.icon_car_placeholder, carImageView);

        nameTextView.setText(buddy.getFirstName());
        // The rating arrives scaled by ten: 45 becomes 4.5 and is shown as "4.5".
        ratingTextView.setText(CPAUtils.format("%.1f", buddy.getRating() / 10f));
        // The registration date is in seconds; the long literal forces long arithmetic, so a value
        // such as 1500000000 does not overflow int when turned into milliseconds.
        joinedTextView.setText(DateTimeFormatter.format("LLL yyyy", buddy.getRegDate() * 1000L));
        // Converted to a String because setText(int) would treat the count as a resource id.
        ridesTextView.setText(Integer.toString(buddy.getRides()));
        co2TextView.setText(CPAUtils.format("%.1fkg", buddy.getCo2saved()));
        heartImageView.setSelected(buddy.isFavorite());

        // A null or empty about text hides the whole section rather than showing an empty block.
        if ((buddy.getAbout() != null) && !buddy.getAbout().isEmpty()) {
            layoutAbout.setVisibility(View.VISIBLE);
            aboutTextView.setText(buddy.getAbout());
        } else {
            layoutAbout.setVisibility(View.GONE);
        }

        String[] interests = CPAUtils.stringToArray(buddy.getInterests());
        // stringToArray may yield null; both null and a zero-length array hide the interests
        // section.
        if (interests != null && interests.length > 0) {
            layoutInterests.setVisibility(View.VISIBLE);
            tagView.addTags(interests);
        } else {
            layoutInterests.setVisibility(View.GONE);
        }
        // Each commute direction shows its enabled or greyed icon; both are set every time, so
        // neither keeps a stale image.
        if (buddy.isMorningEnabled()) {
            morningImageView.setImageResource(R.drawable.type_htw_1);
        } else {
            morningImageView.setImageResource(R.drawable.type_htw_1_disabled);
        }
        if (buddy.isEveningEnabled()) {
            eveningImageView.setImageResource(R.drawable.type_wth_1);
        } else {
            eveningImageView.setImageResource(R.drawable.type_wth_1_disabled);
        }

        if ((buddy.getCommunities() != null) && !buddy.getCommunities().isEmpty()) {
            communitiesLayout.setVisibility(View.VISIBLE);
            communitiesListView.setAdapter(new CommunitiesListAdapter(this,
                    buddy.getCommunities(), true, null));
        } else {
            communitiesLayout.setVisibility(View.GONE);
        }

        // The car section shows only when at least one flag equals 1; any other value counts as
        // off. With wifi 1 and the rest 0, the section shows only the wifi row.
        if ((buddy.getCarWifi() == 1)
                || (buddy.getNoSmoking() == 1)
                || (buddy.getWomanOnly() == 1)
                || (buddy.getProDriver() == 1)) {
            carLayout.setVisibility(View.VISIBLE);

            if (buddy.getCarWifi() == 1) {
                wifiLayout.setVisibility(View.VISIBLE);
            } else {
                wifiLayout.setVisibility(View.GONE);
            }
            if (buddy.getNoSmoking() == 1) {
                noSmokingLayout.setVisibility(View.VISIBLE);
            } else {
                noSmokingLayout.setVisibility(View.GONE);
            }
            if (buddy.getWomanOnly() == 1) {
                womanLayout.setVisibility(View.VISIBLE);
            } else {
                womanLayout.setVisibility(View.GONE);
            }
            if (buddy.getProDriver() == 1) {
                proLayout.setVisibility(View.VISIBLE);
            } else {
                proLayout.setVisibility(View.GONE);
            }
        } else {
            carLayout.setVisibility(View.GONE);
        }

        // With no map, markers, camera and route are all skipped.
        if (map != null) {
            // Buddy pins use violet car and flag icons; the user's own first and second locations
            // get grey pins, all resized to the same pin dimension.
            markerBuddyHome = map.addMarker(new MarkerOptions()
                            .position(buddy.getHomeGps())
                            .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                                                    CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_car,
                                                            R.dimen.cpa_map_pin_size))))
            );
            markerBuddyWork = map.addMarker(new MarkerOptions()
                            .position(buddy.getWorkGps())
                            .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                                                    CPAUtils.resizeDrawable(this, R.drawable.violet_marker_icon_flag,
                                                            R.dimen.cpa_map_pin_size))))
            );
            markerUserHome = map.addMarker(new MarkerOptions()
                            .position(userInfo.getFirstLocation())
                            .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                                                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon,
                                                            R.dimen.cpa_map_pin_size))))
            );
            markerUserWork = map.addMarker(new MarkerOptions()
                            .position(userInfo.getSecondLocation())
                            .icon(BitmapDescriptorFactory.fromBitmap(CPAUtils.drawableToBitmap(
                                                    CPAUtils.resizeDrawable(this, R.drawable.grey_marker_icon,
                                                            R.dimen.cpa_map_pin_size))))
            );
            // The bounds cover all four pins, so both commutes fit on screen inside the padding
            // from cpa_map_bounds_padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder()
                    .include(markerBuddyHome.getPosition())
                    .include(markerBuddyWork.getPosition())
                    .include(markerUserHome.getPosition())
                    .include(markerUserWork.getPosition());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDimensionPixelSize(R.dimen.cpa_map_bounds_padding)));

            // Must run after the markers exist, since showRoute reads their positions.
            showRoute();
        }

        // Posted to the view's queue, so the scroll runs after the layout changes made above are
        // applied.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });
    }

    @Override
    protected void initialize() {
        // The parent's setup runs first; the bindings below then add this screen's own views.
        super.initialize();

        avatarImageView = (ImageView)findViewById(R.id.avatarImageView);
        carImageView = (ImageView)findViewById(R.id.carImageView);
        morningImageView = (ImageView)findViewById(R.id.morningImageView);
        eveningImageView = (ImageView)findViewById(R.id.eveningImageView);
        heartImageView = (ImageView)findViewById(R.id.heartImageView);
        // This activity handles the heart taps itself, in onClick by view id.
        heartImageView.setOnClickListener(this);

        nameTextView = (TextView)findViewById(R.id.nameTextView);
        ratingTextView = (TextView)findViewById(R.id.ratingTextView);
        joinedTextView = (TextView)findViewById(R.id.joinedTextView);
        ridesTextView = (TextView)findViewById(R.id.ridesTextView);
        co2TextView = (TextView)findViewById(R.id.co2TextView);
        aboutTextView = (TextView)findViewById(R.id.aboutTextView);
        tagView = (TagView)findViewById(R.id.tagView);

        layoutAbout = findViewById(R.id.layoutAbout);
        layoutInterests = findViewById(R.id.layoutInterests);
        communitiesLayout = findViewById(R.id.communitiesLayout);
        carLayout = findViewById(R.id.carLayout);
        proLayout = findViewById(R.id.proLayout);
        womanLayout = findViewById(R.id.womenLayout);
        wifiLayout = findViewById(R.id.wifiLayout);
        noSmokingLayout = findViewById(R.id.noSmokingLayout);
        communitiesListView = (ListView)findViewById(R.id.communitiesListView);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        info = SessionManager.getActiveSessionInfo();

        updateActivity();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or otherwise finished dialog leaves the favorite state unchanged.
        if (requestCode == FAVORITE_REQUEST_CODE && resultCode == RESULT_OK) {
            setFavorite(true);
        }
    }

    @Override
    public void onClick(final View view) {
        // The parent handles its own clicks first; the ids below are handled in addition.
        super.onClick(view);

        switch (view.getId()) {
            // The home and work labels pass the user's own grey-pin markers to selectMarker, not
            // the buddy's.
            case R.id.homeTextView:
                selectMarker(markerUserHome);
                break;
            case R.id.workTextView:
                selectMarker(markerUserWork);
                break;
            case R.id.heartImageView:
                // buddy takes priority over buddyUser. buddyUser is set only once loading
                // succeeds; until then, with no buddy, a tap does nothing.
                if (buddy == null && buddyUser == null) break;
                // Reads the current state from the same object setFavorite updates, so repeated
                // taps alternate between the dialog and disabling.
                boolean alreadyFavorite = false;
                if (buddy != null) {
                    alreadyFavorite = buddy.isFavorite();
                } else {
                    alreadyFavorite = buddyUser.isFavorite();
                }
                // Enabling waits for the dialog's result, while disabling needs no confirmation.
                if (!alreadyFavorite) {
                    showFavoriteDialog();
                } else {
                    setFavorite(false);
                }
        }
    }

    /**
     * The blur must finish before the dialog starts, so the intent is built in the completion
     * listener.
     */
    void showFavoriteDialog() {
        BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                // The heart's y position in the window, less the status bar height, goes to the
                // dialog as "padding"; a heart at y 420 under a 63-pixel bar gives 357.
                int[] locations = new int[2];
                heartImageView.getLocationInWindow(locations);
                int padding = locations[1];

                // getIdentifier returns 0 when the dimension is missing, and then the
                // window-relative y is passed unchanged.
                int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resId > 0) {
                    padding -= getResources().getDimensionPixelSize(resId);
                    Log.d("Padding", "Padding : " + padding);
                }

                Intent favoriteActivityIntent = new Intent(BuddyViewDriverActivity.this, BlurredFavoriteActivity.class);
                // The no-animation flag together with the fade override makes the dialog fade in
                // over the blurred screen instead of sliding.
                favoriteActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                favoriteActivityIntent.putExtra("padding", padding);
                startActivityForResult(favoriteActivityIntent, FAVORITE_REQUEST_CODE);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    void setFavorite(final boolean favorite) {
        String operation = "";
        if (favorite) {
            operation = "favoriteEnable";
        } else {
            operation = "favoriteDisable";
        }

        // A local that shadows the field; it takes the buddy's id when buddy is set, else the id
        // this screen loaded.
        int userId = 0;
        if (buddy != null) {
            userId = buddy.getUserId();
        } else {
            userId = this.userId;
        }

        // Sends one operation, "favoriteEnable" or "favoriteDisable", for that id.
        ApiHelper.modifyPassengerBuddyRequest(
                new Operation[] { new Operation(operation, userId) },
                new TypedCallback<BaseInputModel>() {
                    @Override
                    public void onRequestComplete(boolean isSuccess, BaseInputModel result, String errorMessage) {
                        if (isSuccess) {
                            // The heart and the model change only after the server succeeds, so a
                            // failed request leaves both showing the old state next to the toast.
                            heartImageView.setSelected(favorite);
                            // Uses the same buddy-before-buddyUser priority as onClick, so the
                            // state read there is the one updated.
                            if (buddy != null) {
                                buddy.setFavorite(favorite);
                            } else {
                                buddyUser.setFavorite(favorite);
                            }
                        } else {
                            Toast.makeText(BuddyViewDriverActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                );
    }

    void showRoute() {
        // The cache key is the buddy's id, the session user's id and "morning"; a null result
        // means no saved polyline.
        polylineHomeToWork = GoogleDirectionUtills.getPolyline(userId, userInfo.getUserId(), "morning");
        if (polylineHomeToWork == null) {
            // On a cache miss, directions are requested from the buddy's home pin to their work
            // pin, together with the user's two pin positions.
            GoogleDirectionsHelper.getRoute(markerBuddyHome.getPosition(), markerBuddyWork.getPosition(),
                    new LatLng[] {markerUserHome.getPosition(), markerUserWork.getPosition()},
                    new TypedCallback<InputModel>() {
                        @Override
                        public void onRequestComplete(final boolean isSuccess, final InputModel result, final String errorMessage) {
                            if (isSuccess) {
                                polylineHomeToWork = result.getPolyline();
                                // Saved before drawing, so later openings for the same pair of
                                // users skip the request.
                                GoogleDirectionUtills.savePolyline(userId, userInfo.getUserId(), "morning", polylineHomeToWork);
                                GoogleDirectionUtills.addPolylineTo(BuddyViewDriverActivity.this, polylineHomeToWork, map);
                            } else {
                                Toast.makeText(BuddyViewDriverActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        } else {
            // On a cache hit the saved polyline is drawn at once, with no network call.
            GoogleDirectionUtills.addPolylineTo(this, polylineHomeToWork, map);
        }
    }
}
