/*
 * Every screen extends this class. onCreate opens internal storage if needed, clears the launcher
 * badge, registers the screen as top and loads the session's user info, sending the user to the
 * splash screen when there is none. setContentView swaps in a custom action bar; the title,
 * subtitle and home-button setters drive that view, so they do nothing until a layout is set. The
 * static top field follows onResume, onPause and onDestroy, and other code reads it to find the
 * screen in front.
 */
package com.melnoren.android.UI.Model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.SplashActivity;
import com.melnoren.android.UI.NotificationBadger;

/**
 * Base of every screen: the custom action bar, the session's user info and the registry of the
 * screen in front.
 */
public class CPABaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The screen currently in front, or null. Read from the push worker thread too.
     */
    private static volatile CPABaseActivity top;

    protected ActionBar actionBar;
    protected View actionBarView;
    protected TextView title;
    protected TextView subtitle;
    protected ImageButton homeButton;
    protected ImageButton chatButton;
    protected UserInfo userInfo;

    /**
     * Returns null between screens, for example after one pauses and before the next resumes.
     */
    public static Activity getTop() {
        return top;
    }

    public static boolean hasInstance() {
        return top != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The storage is opened by the first screen: a push that finds it closed raises the
        // launcher badge, which the user clears by opening the app.
        if (!InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().createPreferences(this);
        }
        NotificationBadger.clearBadge(this);
        top = this;
        userInfo = SessionManager.getActiveSessionInfo();
        if (userInfo == null) {
            // The subclass's onCreate still runs after this, so subclasses check userInfo for null
            // before using it.
            processEmptyUserInfo();
        }
    }

    /**
     * Without a session this screen can't show anything: the app starts again from the splash.
     */
    protected void processEmptyUserInfo() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so Back cannot return to a
        // screen with no session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        customizeActionBar();
    }

    protected void customizeActionBar() {
        actionBar = getSupportActionBar();
        Log.i("Base CPA Activity", "Actionbar " + (actionBar != null));
        if (actionBar != null) {
            // The title set before the layout, such as the activity label, is read here and copied
            // into the custom title view.
            CharSequence name = actionBar.getTitle();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_default);
            actionBarView = actionBar.getCustomView();
            title = (TextView) actionBarView.findViewById(R.id.cpa_title);
            title.setText(name);
            subtitle = (TextView) actionBarView.findViewById(R.id.cpa_subtitle);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // Hidden by default; screens show it with setHomeButtonVisibility, and a tap calls
            // finish, which reaches any override such as CarActivity's.
            homeButton.setVisibility(View.INVISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        top = this;
    }

    @Override
    protected void onPause() {
        // Clearing only when top is still this screen stops a late pause or destroy from wiping
        // the registration of a screen that has already resumed.
        if (top == this) {
            top = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (top == this) {
            top = null;
        }
        super.onDestroy();
    }

    /**
     * Called by a screen once its views exist.
     */
    protected void onViewCreated() {
    }

    /**
     * Refreshes this screen; screens with server data override it.
     */
    public void updateActivity() {
        // Re-reads the session so overrides see info replaced by a server reload.
        userInfo = SessionManager.getActiveSessionInfo();
    }

    public int getUserId() {
        // -1 stands for no session.
        return userInfo != null ? userInfo.getUserId() : -1;
    }

    @Override
    public void onClick(View v) {
    }

    public void setHomeButtonVisibility(boolean visible) {
        if (homeButton != null) {
            homeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSubtitle(String text) {
        if (subtitle != null) {
            subtitle.setText(text);
        }
    }

    public void setTitleVisible(boolean isVisible) {
        if (title != null) {
            title.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        // super keeps the window title in step even before the custom title view exists.
        super.setTitle(text);
        if (title != null) {
            title.setText(text);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }
}
