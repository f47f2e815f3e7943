/*
 * Entry screen for sign-up that takes either a phone number or a Facebook login and then opens SMS
 * verification. The phone path checks format and length in checkValidity, stores the number in the
 * shared UserInfo and continues. The Facebook path fetches the profile through FacebookApiHelper,
 * copies name, email, gender, picture URL and id into UserInfo, and continues only if every field
 * parsed. onActivityResult passes every result on to FacebookApiHelper.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Facebook.FacebookApiHelper;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.melnoren.android.UI.Widget.PhoneNumberTextWatcher;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpBaseActivity extends RegistrationActivity implements View.OnClickListener
{
    private static final String LOG_TAG = "SignUpActivity";

    CPAEditText phoneEditText;
    Button signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_base_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initialize();

        setHomeButtonVisibility(true);
    }

    void initialize()
    {
        findViewById(R.id.facebookSignUpButton).setOnClickListener(this);

        signupButton = (Button)findViewById(R.id.signupButton);
        signupButton.setOnClickListener(this);

        phoneEditText = (CPAEditText)findViewById(R.id.phoneEditText);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the phone field hides the keyboard and submits the phone sign-up;
                // returning false leaves the IME default in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    CPAUtils.hideSoftKeyboardFrom(phoneEditText);
                    baseSignUp();
                }
                return false;
            }
        });
        // The watcher receives the configured phone length, the same value that checkValidity uses
        // as the minimum, and the inner EditText it formats.
        phoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(getResources().getInteger(R.integer.cpa_phone_number_length),
                phoneEditText.getEditText()));

        findViewById(R.id.background).setOnClickListener(this);

        // user type: 0 = driver, 1 = passenger
        switch (getInfo().getType())
        {
            case 0:
                setTitle(R.string.cpa_sign_up_as_driver_title_text);
                break;
            case 1:
                setTitle(R.string.cpa_sign_up_as_passenger_title_text);
                break;
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.facebookSignUpButton:
                facebookSignUp();
                break;

            case R.id.signupButton:
                baseSignUp();
                break;
            case R.id.background:
                CPAUtils.hideSoftKeyboardFrom(getCurrentFocus());
                break;
        }
    }

    void baseSignUp()
    {
        // Invalid input marks the field invalid and shows a toast; valid input stores the field
        // text as the phone number before moving on.
        if (checkValidity())
        {
            getInfo().setPhone(phoneEditText.getText().toString());
            createSessionAndContinue();
        }
        else
        {
            phoneEditText.requestInvalidity();
            Toast.makeText(SignUpBaseActivity.this, R.string.invalid_phonenumber_alert_text, Toast.LENGTH_LONG).show();
        }
    }

    void facebookSignUp()
    {
        Log.i(LOG_TAG, "Signing up with facebook");
        getFacebookUserInfo(new TypedCallback<Object>() {
            @Override
            public void onRequestComplete(boolean success, Object result, String message) {
                if (success)
                    createSessionAndContinue();
                else
                {
                    Toast.makeText(SignUpBaseActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookApiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The empty body replaces whatever RegistrationActivity does when user info is empty, so
     * nothing happens here.
     */
    @Override
    protected void processEmptyUserInfo() {}

    void getFacebookUserInfo(final TypedCallback<Object> callback)
    {
        FacebookApiHelper.getFacebookUserData(this, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response)
            {
                // A null response is reported as a connection failure with a fixed message; a
                // response error passes its own message on.
                if(response == null)
                {
                    Log.i(LOG_TAG, "Getting data failure without message!");
                    callback.onRequestComplete(false, null, "Cannot connect to facebook service.");
                    return;
                }
                if(response.getError() != null)
                {
                    Log.i(LOG_TAG, "Getting data failure with message " + response.getError().getErrorMessage());
                    callback.onRequestComplete(false, null, response.getError().getErrorMessage());
                }
                else
                {
                    Log.i(LOG_TAG, "Getting data success. Fetching...");
                    try
                    {
                        Log.i(LOG_TAG, object.toString());
                        // A missing key or wrong type throws JSONException before setFacebookId
                        // runs, so the callback reports failure while the fields set earlier in
                        // the chain stay in UserInfo. Gender becomes true only for the exact
                        // string male.
                        getInfo()
                                .setFirstName(object.getString("first_name"))
                                .setLastName(object.getString("last_name"))
                                .setEmail(object.getString("email"))
                                .setGender(object.getString("gender").equals("male"))
                                .setImageUrl(object.getJSONObject("picture").getJSONObject("data").getString("url"))
                                .setFacebookId(object.getLong("id"));
                        Log.i(LOG_TAG, "Fetching success");
                        callback.onRequestComplete(true, null, null);
                    }
                    catch (JSONException ex)
                    {
                        Log.e(LOG_TAG, "Fetching error " + ex.getMessage());
                        callback.onRequestComplete(false, null, ex.getMessage());
                    }
                }
            }
        });
    }

    private boolean checkValidity()
    {
        // Requires both the field's own validity and at least the configured length; for example,
        // with a configured length of 10, a 9-character entry fails even if the field accepts it.
        return phoneEditText.isValid() && phoneEditText.getText().length() >= getResources().getInteger(R.integer.cpa_phone_number_length);
    }

    void createSessionAndContinue()
    {
        // The phone number or Facebook data is already in UserInfo when SmsVerificationActivity
        // starts, so no extras are passed.
        Intent intent = new Intent(this, SmsVerificationActivity.class);
        startActivity(intent);
    }
}
