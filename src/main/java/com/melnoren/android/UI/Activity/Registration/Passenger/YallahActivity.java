/*
 * Summary screen opened after a commute is changed. It lays itself over the blurred screen behind
 * it, asks the server for cost and savings figures for a user id, and fills four labels. The id
 * comes from the active session when changing a commute, and from the registration info otherwise.
 * The button starts a new session from the same source, and back does nothing.
 */
package com.melnoren.android.UI.Activity.Registration.Passenger;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.Registration.YallahInpulModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.faradaj.blurbehind.BlurBehind;

public class YallahActivity extends RegistrationActivity {
    /**
     * The fractional part at or above which round goes up.
     */
    private static final float ROUND_TRESHOLD = 0.6f;

    TextView priceTextView;
    TextView timeTextView;
    TextView co2TextView;
    TextView saveMoneyTaxiTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yallah_activity);
        // Draws the blur captured by BlurBehind.execute before this screen opened, dimmed with
        // black.
        BlurBehind.getInstance().withAlpha(80).withFilterColor(Color.BLACK).setBackground(this);

        initialize();
        loadInfo();
    }

    void initialize() {
        priceTextView = (TextView)findViewById(R.id.priceTextView);
        timeTextView = (TextView)findViewById(R.id.timeTextView);
        co2TextView = (TextView)findViewById(R.id.co2TextView);
        saveMoneyTaxiTextView = (TextView)findViewById(R.id.price2TextView);

        findViewById(R.id.yallahButton).setOnClickListener(this);
    }

    void loadInfo() {
        ProgressDialogShower.show(this);
        // Stays 0 if a commute is being changed with no active session, and the request is still
        // sent with it.
        int id = 0;
        if (isChangingCommute) {
            if (SessionManager.getActiveSessionInfo() != null)
                id = SessionManager.getActiveSessionInfo().getUserId();
        } else {
            id = getInfo().getUserId();
        }

        ApiHelper.getYallahInfoRequest(id, new TypedCallback<YallahInpulModel>() {
            @Override
            public void onRequestComplete(boolean success, YallahInpulModel model, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    priceTextView.setText(CPAUtils.format("%d AED", model.getRideCost()));
                    saveMoneyTaxiTextView.setText(CPAUtils.format("%d AED", model.getSaveTaxi()));
                    timeTextView.setText(CPAUtils.format(getString(R.string.cpa_hours_text_format), model.getSaveTime()));
                    // The CO2 saving is the only figure passed through round before display.
                    co2TextView.setText(CPAUtils.format(getString(R.string.cpa_yallah_co2_weight_label_text_format), round(model.getSaveCO2())));
                } else {
                    Toast.makeText(YallahActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rounds up only when the fraction is at least 0.6, so 2.6 gives 3 and 2.5 gives 2. For
     * negatives the cast truncates toward zero, so the fraction is never that high and -2.7 gives
     * -2.
     */
    int round(float value) {
        return (value - (int)(value)) >= ROUND_TRESHOLD ? (int)value + 1 : (int) value;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.yallahButton:
                ProgressDialogShower.show(this);
                // Uses the same source of user info as loadInfo, so the session matches the
                // figures shown.
                if (isChangingCommute)
                    SessionManager.startNewSession(this, SessionManager.getActiveSessionInfo());
                else
                    SessionManager.startNewSession(this, getInfo());
                break;
        }
    }

    /**
     * The empty body stops the back key from leaving this screen.
     */
    @Override
    public void onBackPressed() {

    }


}
