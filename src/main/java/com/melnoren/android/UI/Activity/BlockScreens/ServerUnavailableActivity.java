/*
 * Shows one fixed layout over CPABaseActivity and turns the empty-user-info hook into a no-op, so
 * nothing extra happens when no user data exists.
 */
package com.melnoren.android.UI.Activity.BlockScreens;

import android.os.Bundle;

import com.melnoren.android.R;
import com.melnoren.android.UI.Model.CPABaseActivity;

public class ServerUnavailableActivity extends CPABaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_unavailable);
    }

    /**
     * Left empty: this screen shows before any session exists.
     */
    @Override
    protected void processEmptyUserInfo() {

    }
}
