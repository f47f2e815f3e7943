/*
 * Shows the signed-in user's profile summary and links to the commute, about, communities and
 * interests screens. Every onResume asks SessionManager to refresh the user info and then refills
 * the views from the info read in onCreate, whatever the outcome of that refresh. The action bar
 * gets a custom layout with a hidden home button and an edit button that opens
 * EditProfileActivity. The commute row and a "commute" start action both pick the driver or
 * passenger screen by user type.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.DateTimeFormatter;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Model.CPABaseActivity;

public class UserProfileActivity extends CPABaseActivity {

    final int REQUEST_ID = 123;

    UserInfo userInfo;
    ImageButton editButton;

    /**
     * Request code for the edit-profile screen started from the action bar.
     */
    private static final int EDIT_PROFILE_INTENT = 157;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        // Click listeners are attached to the four rows before the session info is read.
        initialize();

        userInfo = SessionManager.getActiveSessionInfo();
        setHomeButtonVisibility(true);

        // With session info, a "commute" action opens the commute screen on top right away. Type 0
        // opens the driver screen and any other type the passenger screen.
        if (userInfo != null && getIntent() != null && "commute".equals(getIntent().getAction())) {
            if (userInfo.getType() == 0) startActivity(new Intent(this, MyCommuteDriverActivity.class));
            else startActivity(new Intent(this, MyCommutePassengerActivity.class));
        }
    }

    @Override protected void onResume() {
        // fill runs in the callback even on failure, so the views still show the cached info when
        // the refresh fails.
        SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetUserInfoInputModel result, String errorData) {
                fill();
            }
        });
        super.onResume();
    }

    @Override protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        // Logs whether an action bar exists before customising it.
        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));
        if (actionBar != null) {
            CharSequence name = actionBar.getTitle();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_profile);
            TextView title = (TextView) findViewById(R.id.cpa_title);
            title.setText(name);
            actionBarView = actionBar.getCustomView();
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // The home button is hidden but still wired to finish, so making it visible again is
            // enough for it to work.
            homeButton.setVisibility(View.INVISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });


            editButton = (ImageButton) actionBarView.findViewById(R.id.cpa_edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    startActivityForResult(new Intent(UserProfileActivity.this,
                            EditProfileActivity.class), EDIT_PROFILE_INTENT);
                }
            });
        }
    }

    void initialize() {
        findViewById(R.id.commute).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.communities).setOnClickListener(this);
        findViewById(R.id.interests).setOnClickListener(this);
    }

    /**
     * Fills the avatar and the text fields from userInfo. The rating is divided by 10 as a float,
     * so 47 shows as "4.7"; the join date is multiplied by 1000 in long arithmetic before it is
     * formatted as month and year; the CO2 figure gets one decimal and a "kg" suffix.
     */
    void fill() {
        // Without session info every view keeps what it already shows.
        if (userInfo != null) {
            CPAUtils.downloadUserImage(userInfo.getImageUrl(),
                    ((ImageView) findViewById(R.id.avatarImageView)));
            ((TextView) findViewById(R.id.nameTextView)).setText(userInfo.getFirstName());
            ((TextView) findViewById(R.id.phoneTextView)).setText(userInfo.getPhone());
            ((TextView) findViewById(R.id.emailTextView)).setText(userInfo.getEmail());
            ((TextView) findViewById(R.id.ratingTextView))
                    .setText(CPAUtils.format("%.1f", userInfo.getRating() / 10F));
            ((TextView) findViewById(R.id.joinedTextView))
                    .setText(DateTimeFormatter.format("LLL yyyy",
                            userInfo.getRegDate() * 1000L));
            ((TextView) findViewById(R.id.ridesTextView))
                    .setText(Integer.toString(userInfo.getRides()));
            ((TextView) findViewById(R.id.co2TextView))
                    .setText(CPAUtils.format("%.1fkg", userInfo.getCo2saved()));
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four rows opens its own screen; for the commute row a user type of 0 opens
        // the driver screen and any other type the passenger screen.
        switch (v.getId()) {
            case R.id.commute:
                if (userInfo.getType() == 0) startActivity(new Intent(this, MyCommuteDriverActivity.class));
                else startActivity(new Intent(this, MyCommutePassengerActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, UserAboutMeActivity.class));
                break;
            case R.id.communities:
                startActivity(new Intent(this, MyCommunitiesActivity.class));
                break;
            case R.id.interests:
                startActivity(new Intent(this, UserInterestsActivity.class));
                break;
        }
    }
}
