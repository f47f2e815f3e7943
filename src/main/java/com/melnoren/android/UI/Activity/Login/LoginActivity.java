/*
 * Collects a phone number and hands it on to SMS verification. The entry field formats input
 * through a PhoneNumberTextWatcher sized by the phone number length resource. A tap on the sign-in
 * button stores the number in the shared registration info from getInfo(), but only when the field
 * reports it valid, and then starts SmsVerificationActivity with the action "Login intent".
 */
package com.melnoren.android.UI.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.melnoren.android.UI.Widget.PhoneNumberTextWatcher;

public class LoginActivity extends RegistrationActivity implements View.OnClickListener {
    Button signinButton;
    DataStorage ds;
    CPAEditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        ds = DataStorage.getInstance();
        initialize();

        // Opens the soft keyboard with the screen so the number can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setHomeButtonVisibility(true);
    }

    void initialize() {
        signinButton = (Button) findViewById(R.id.signinButton);
        signinButton.setOnClickListener(this);
        phoneEditText = (CPAEditText) findViewById(R.id.phoneEditText);
        phoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(getResources().getInteger(R.integer.cpa_phone_number_length), phoneEditText.getEditText()));
    }

    @Override
    protected void processEmptyUserInfo() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signinButton:
                // An invalid number does nothing here and shows no message from this method.
                if (phoneEditText.isValid()) {
                    vlaidateNumber();
                }
                break;
        }
    }

    void vlaidateNumber() {
        // Stored before the next screen is started.
        getInfo().setPhone(phoneEditText.getText().toString());
        Intent intent = new Intent(this, SmsVerificationActivity.class);
        intent.setAction("Login intent");
        startActivity(intent);


    }
}
