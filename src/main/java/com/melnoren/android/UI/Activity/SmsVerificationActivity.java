/*
 * Runs the phone-number and SMS-code screen in one of three modes, chosen by the launching
 * intent's action: signup, login or phone-number change. The send button checks the phone field
 * first. sendCode then picks one of three server requests and shows the hidden code layout when
 * the server answers. The three single-digit CodeEditText fields pass focus forward as they fill,
 * and filling the third one calls verifyCode. verifyCode joins the digits, shows a progress dialog
 * and again picks a request by mode, reading the logining and changingNumber flags set in
 * initiailize. Answers from the offer dialogs come back through onActivityResult.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.LoginViaSMSVerifyInputModel;
import com.melnoren.android.API.Model.Input.Registration.SendVerifySMSInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Activity.Registration.SignUpActivity;
import com.melnoren.android.UI.Adapter.ConfirmationCode.CodeEditText;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.melnoren.android.UI.Widget.PhoneNumberTextWatcher;

public class SmsVerificationActivity extends RegistrationActivity implements View.OnClickListener {

    /**
     * Extra key for the number to prefill when the activity starts with CHANGE_NUMBER_INTENT.
     */
    public static final String PHONE_TAG = "phone";

    /**
     * Holds the code entry widgets and stays invisible until a send request succeeds, so no code
     * can be typed before one is requested.
     */
    View confirmLayout;

    CPAEditText phoneEditText;

    CodeEditText text1;

    CodeEditText text2;

    CodeEditText text3;

    /**
     * Mode flags set from the intent action in initiailize. Each compares the action with a
     * different string, so at most one is true. When neither is true the screen runs in signup
     * mode.
     */
    boolean logining = false;
    boolean changingNumber = false;

    /**
     * Formats the phone input to the configured length and is attached once, in onCreate.
     */
    PhoneNumberTextWatcher watcher;

    /**
     * Action strings compared with getAction() in initiailize to choose the mode.
     */
    public static final String CHANGE_NUMBER_INTENT = "Change number intent";
    public static final String LOGIN_INTENT = "Login intent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_activity);
        findViewById(R.id.sendButton).setOnClickListener(this);
        findViewById(R.id.verifyButton).setOnClickListener(this);

        confirmLayout = findViewById(R.id.confirmLayout);
        // INVISIBLE rather than GONE keeps the layout's space reserved while it is hidden.
        confirmLayout.setVisibility(View.INVISIBLE);

        phoneEditText = (CPAEditText) findViewById(R.id.phoneEditText);
        if (watcher == null) {
            Log.d("RegistrationActivity", "Add text watcher");
            watcher = new PhoneNumberTextWatcher(getResources().getInteger(R.integer.cpa_phone_number_length),
                    phoneEditText.getEditText());
            phoneEditText.addTextChangedListener(watcher);
        }

        Intent intent = getIntent();

        // onActivityResult calls initiailize again to switch this same instance into login mode.
        initiailize(intent);

        // Asks for the soft keyboard to show, since initiailize puts focus on the phone field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Applies an intent to this instance: mode flags, title, the code widgets (set up once), the
     * prefilled phone and the home button. A null action leaves both flags unchanged.
     */
    void initiailize(Intent intent) {

        Log.d("RegistrationActivity", "Sms verification action " + intent.getAction());

        if (intent.getAction()!= null) {
            logining = LOGIN_INTENT.equals(intent.getAction());
            changingNumber = CHANGE_NUMBER_INTENT.equals(intent.getAction());
        }

        if (logining) {
            setTitle(R.string.title_activity_login);
        } else {
            setTitle(R.string.verification_activity_title);
        }

        // Keeps a second call, such as the one from onActivityResult, from adding a second set of
        // watchers to the code fields.
        if (text1 == null && text2 == null && text3 == null)
            initCodeWidgets();

        // In change-number mode the number comes from the PHONE_TAG extra. Otherwise it comes from
        // the stored user info, if that info has a phone.
        if (changingNumber) {
            phoneEditText.setText(intent.getStringExtra(PHONE_TAG));
        } else
        if (getInfo().getPhone() != null) {
            phoneEditText.setText(getInfo().getPhone());
        }

        CPAUtils.requestFocus(phoneEditText);
        // The home button is visible only in login mode.
        setHomeButtonVisibility(logining);
    }

    /**
     * Chains the three digit fields. When a field gets a character, its watcher moves focus to the
     * next field and hides the matching decorative code view so the digits don't overlap. When a
     * field is cleared, that view shows again.
     */
    void initCodeWidgets() {

        // Обработчики, которые фокусируют поля для ввода цифр проверочного кода
        findViewById(R.id.code1).setOnClickListener(this);
        findViewById(R.id.code2).setOnClickListener(this);
        findViewById(R.id.code3).setOnClickListener(this);

        // Первое поле ввода
        text1 = (CodeEditText) findViewById(R.id.text1);

        // Инициализация виджета, передаются активити, следующий и предыдущий виджеты
        text1.initialize(this, text2, null);
        text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("RegistrationActivity", "After text change " + s);
                if (!s.toString().isEmpty()) {
                    text2.requestFocus();
                    // Скрытие "декоративных" полей ввода чтобы не было наложения цифр
                    findViewById(R.id.code1).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.code1).setVisibility(View.VISIBLE);
                }
            }
        });

        // Второе поле ввода
        text2 = (CodeEditText) findViewById(R.id.text2);
        text2.initialize(this, text3, text1);
        text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("RegistrationActivity", "After text change " + s);
                if (!s.toString().isEmpty()) {
                    text3.requestFocus();
                    findViewById(R.id.code2).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.code2).setVisibility(View.VISIBLE);
                }
            }
        });

        // Третье поле ввода
        text3 = (CodeEditText) findViewById(R.id.text3);
        text3.initialize(this, null, text2);
        text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            // Автоматическая верификация при вводе последней цифры проверочного кода
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    Log.d("RegistrationActivity", "Verify code (from text change)");
                    verifyCode();
                    findViewById(R.id.code3).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.code3).setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Send validates the phone first. A tap on any decorative code view focuses the first digit
     * field, not the one that was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendButton:
                if (checkValidity())
                    sendCode();
                else {
                    phoneEditText.requestInvalidity();
                    Toast.makeText(this, R.string.invalid_phonenumber_alert_text, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.code1:
            case R.id.code2:
            case R.id.code3:
                CPAUtils.requestFocus(text1);
                break;
            case R.id.verifyButton:
                Log.d("RegistrationActivity", "Verify code (from click listener)");
                verifyCode();
                break;
            default:
                break;
        }
    }

    // Ручная проверка номера: валидность поля и достаточная длина
    private boolean checkValidity() {
        // Needs both the widget's own validity and at least cpa_phone_number_length characters. A
        // shorter number fails even when the widget reports it valid.
        return phoneEditText.isValid() && phoneEditText.getText().length() >= getResources().getInteger(R.integer.cpa_phone_number_length);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the blurred alerts. The returned action is compared with the
        // same strings passed as the last argument of blurredAlert.
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                switch (data.getAction()) {
                    case "offer_login":

                        Intent loginIntent = new Intent(this, SmsVerificationActivity.class);
                        loginIntent.setAction(SmsVerificationActivity.LOGIN_INTENT);
                        // The intent is never started; initiailize only reads its action, which
                        // switches this screen into login mode.
                        initiailize(loginIntent);

                        break;
                    case "offer_signup":
                        Intent intent = new Intent(this, PrehomeActivity.class);
                        // Clearing the task removes this screen, so back doesn't return to it.
                        intent.setAction(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * Empty hook that receives the server's confirmation code after each successful send.
     */
    void showCode(String code) {
    }

    // Отправка запроса на сервер на отправку проверочного кода
    void sendCode() {

        // Signup answer: a status of 50 or 9 opens the login offer instead of code entry. Any
        // other status stores the returned user id and shows the code layout.
        TypedCallback<SendVerifySMSInputModel> sendSmsCallback = new TypedCallback<SendVerifySMSInputModel>() {
            @Override
            public void onRequestComplete(boolean result, SendVerifySMSInputModel data, String error) {
                if (result) {
                    if (data.getStatus() == 50 || data.getStatus() == 9) {
                        showLoginOfferDialogRequest();
                    } else {
                        getInfo().setUserId(data.getUserId());
                        confirmLayout.setVisibility(View.VISIBLE);
                        CPAUtils.requestFocus(text1);
                        showCode(data.getConfirmationCode());
                    }
                } else {
                    processError(error);
                }
            }
        };

        // Login answer: a status of 40 opens the signup offer. Otherwise the returned code is also
        // stored in user info along with the user id.
        TypedCallback<SendVerifySMSInputModel> resendCallback = new TypedCallback<SendVerifySMSInputModel>() {

            @Override
            public void onRequestComplete(boolean result, SendVerifySMSInputModel data, String error) {
                if (result) {
                    if (data.getStatus() == 40) {
                        showSignupOfferDialogRequest();
                    } else {
                        getInfo().setUserId(data.getUserId()).setVerificationCode(data.getConfirmationCode());
                        confirmLayout.setVisibility(View.VISIBLE);
                        CPAUtils.requestFocus(text1);
                        showCode(data.getConfirmationCode());
                    }
                } else {
                    processError(error);
                }
            }
        };

        // The change-number answer has no status branch; any successful result shows the code
        // layout.
        TypedCallback<SendVerifySMSInputModel> sendToNewNumberCallback = new TypedCallback<SendVerifySMSInputModel>() {
            @Override
            public void onRequestComplete(boolean result, SendVerifySMSInputModel data, String error) {
                if (result) {
                    getInfo().setUserId(data.getUserId());
                    confirmLayout.setVisibility(View.VISIBLE);
                    CPAUtils.requestFocus(text1);
                    showCode(data.getConfirmationCode());
                } else {
                    processError(error);
                }
            }
        };

        // Old digits are cleared before the new request so a stale code can't mix with the new
        // one. Clearing the fields also makes their watchers show the decorative views again.
        text1.getText().clear();
        text2.getText().clear();
        text3.getText().clear();

        String phone;

        // Only one leading zero is removed: "0987654" becomes "987654", and "00123" becomes
        // "0123". verifyCode does the same, so both requests send the same number.
        if (phoneEditText.getText().toString().startsWith("0"))
            phone = phoneEditText.getText().toString().substring(1);
        else
            phone = phoneEditText.getText().toString();

        // The mode picks the endpoint. Signup also sends the user type from getInfo().
        if (changingNumber)
            ApiHelper.sendVerifySmsToNewPhone(phone, sendToNewNumberCallback);
        else if (logining)
            ApiHelper.resendVerifySmsRequest(phone, resendCallback);
        else
            ApiHelper.sendVerifySmsRequest(phone, getInfo().getType(), sendSmsCallback);
    }
    /**
     * Shows the server error and empties the three digit fields. code1 and code2 are shown
     * directly here; code3 is shown by text3's watcher when that field empties.
     */
    void processError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();

        text1.getText().clear();
        findViewById(R.id.code1).setVisibility(View.VISIBLE);

        text2.getText().clear();
        findViewById(R.id.code2).setVisibility(View.VISIBLE);
        text3.getText().clear();
    }

    // Проверка кода введенного с клавиатуры
    void verifyCode() {

        Log.d("RegistrationActivity", "Verifying code");

        String phone;

        if (phoneEditText.getText().toString().startsWith("0"))
            phone = phoneEditText.getText().toString().substring(1);
        else
            phone = phoneEditText.getText().toString();

        final String phoneNumber = phone;

        // Joins the three fields: "4", "7" and "2" give "472". An empty field makes the code
        // shorter.
        final String code = text1.getText().toString() + text2.getText().toString() + text3.getText().toString();
        getInfo().setVerificationCode(code);

        // On signup success: creates the session, records the validation event, identifies the
        // user, and opens SignUpActivity in a fresh task.
        TypedCallback<BaseInputModel> activateCallback = new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean result, BaseInputModel data, String error) {
                ProgressDialogShower.dismiss();
                if (result) {
                    SessionManager.createSession(getInfo());
                    MixpanelHelper.trackEvent("signup_sms_val");
                    MixpanelHelper.identifyUserById(getInfo().getUserId());

                    Intent intent = new Intent(SmsVerificationActivity.this, SignUpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    processError(error);
                    text1.requestFocus();
                }
            }
        };

        // On login success: stores the phone and the password the server returned, shows the
        // progress dialog again, and hands over to SessionManager.startNewSession.
        TypedCallback<LoginViaSMSVerifyInputModel> loginViaSmsCallback = new TypedCallback<LoginViaSMSVerifyInputModel>() {
            @Override
            public void onRequestComplete(boolean result, LoginViaSMSVerifyInputModel data, String error) {
                ProgressDialogShower.dismiss();
                if (result) {
                    getInfo().setPhone(phoneNumber).setPassword(data.getPassword());
                    ProgressDialogShower.show(SmsVerificationActivity.this);
                    MixpanelHelper.trackEvent("login_with_sms");
                    SessionManager.startNewSession(SmsVerificationActivity.this, getInfo());
                } else {
                    processError(error);
                    text1.requestFocus();
                }
            }
        };

        // On change success: updates the phone in the active session, if there is one, and
        // finishes the screen. Without an active session it still finishes.
        TypedCallback<BaseInputModel> changeNumberCallback = new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean result, BaseInputModel data, String error) {
                ProgressDialogShower.dismiss();
                if (result) {
                    UserInfo userInfo = SessionManager.getActiveSessionInfo();
                    if (userInfo != null) {
                        userInfo.setPhone(phoneNumber);
                        SessionManager.updateSession();
                    }

                    finish();
                } else {
                    processError(error);
                    text1.requestFocus();
                }

            }
        };

        // Each callback dismisses this dialog when its request completes.
        ProgressDialogShower.show(this);

        if (changingNumber)
            ApiHelper.userConfirmNewPhone(phone, code, changeNumberCallback);
        else if (logining)
            ApiHelper.loginViaSmsRequest(phone, code, loginViaSmsCallback);
        else {
            // In signup mode a newly generated password is stored in user info with the phone
            // before the activation request sends that info.
            getInfo().setPhone(phone).setPassword(CPAUtils.generateNewPassword());
            ApiHelper.userActivateRequest(getInfo(), activateCallback);
        }

    }

    /**
     * Only in change-number mode does empty user info get the base class's handling; login and
     * signup ignore it.
     */
    @Override
    protected void processEmptyUserInfo() {
        if (changingNumber)
            super.processEmptyUserInfo();
    }

    /**
     * The last argument, "offer_login", is the action onActivityResult checks for.
     */
    void showLoginOfferDialogRequest() {
        AlertDialogBuilder.blurredAlert(this, null, getString(R.string.offer_login_alert_message),
                getString(R.string.button_text_ok), getString(R.string.button_text_no_thanks), true, null, "offer_login");
    }
    void showSignupOfferDialogRequest() {
        AlertDialogBuilder.blurredAlert(this, null, getString(R.string.offer_signup_alert_message),
                getString(R.string.button_text_ok), getString(R.string.button_text_no_thanks), true, null, "offer_signup");
    }
}
