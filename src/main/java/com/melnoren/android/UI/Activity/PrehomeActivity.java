/*
 * Entry screen offering passenger, driver and login paths. Passenger and driver record analytics
 * events, set the user type on the UserInfo created in onCreate, and open HelpActivity. Login goes
 * to SmsVerificationActivity with the action "Login intent".
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Registration.HelpActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;

public class PrehomeActivity extends RegistrationActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prehome_activity_layout);

        initialize();

        // A new UserInfo replaces any earlier one, so a type chosen on an earlier visit is not
        // kept.
        setInfo(new UserInfo());
    }

    void initialize() {
        findViewById(R.id.passengerButton).setOnClickListener(this);
        findViewById(R.id.driverButton).setOnClickListener(this);
        findViewById(R.id.loginButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.passengerButton: {
                MixpanelHelper.trackEvent("tutorial");
                MixpanelHelper.trackEvent("pax_tutorial");

                // The passenger path sets type 1 and the driver path type 0.
                getInfo().setType(1);

                Intent intent = new Intent(this, HelpActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Clears the action so HelpActivity gets no action on this path, unlike the login
                // path, which sets one.
                intent.setAction(null);

                startActivity(intent);
            }
            break;
            case R.id.driverButton: {
                // Starts timing "tutorial_end" so that event carries a duration when it is tracked
                // later; of these paths only the driver path starts the timer.
                MixpanelHelper.timeEvent("tutorial_end");
                MixpanelHelper.trackEvent("tutorial");
                MixpanelHelper.trackEvent("driver_tutorial");

                getInfo().setType(0);

                Intent intent = new Intent(this, HelpActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(null);

                startActivity(intent);
            }
            break;
            case R.id.loginButton: {
                Intent intent = new Intent(this, SmsVerificationActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("Login intent");

                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void processEmptyUserInfo() {

    }
}
