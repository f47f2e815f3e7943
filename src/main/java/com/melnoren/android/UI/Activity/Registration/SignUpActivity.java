/*
 * Collects the new user's name, email, gender, photo and optional promo code, validates them,
 * submits the sign-up and then opens a location-selection screen chosen by user type. onCreate
 * builds the form in initialize and pre-fills it from the shared UserInfo in fillUserData, which
 * may start an async picture download into userImage. The create button runs
 * addPromoCodeAndCreateAccount, which redeems a non-empty promo code first and calls createAccount
 * only if that succeeds. createAccount validates with testValidity, copies the fields into
 * UserInfo with writeInputsIntoUserInfo, then sends the sign-up request and the photo upload.
 * userImage is written by picker results and downloads, and read by validation and upload.
 */
package com.melnoren.android.UI.Activity.Registration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.Registration.SignUpInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.R;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Registration.Driver.HomeLocationSelectionActivity;
import com.melnoren.android.UI.Activity.Registration.Passenger.DepartureLocationSelectionActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.PictureSelector;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.makeramen.roundedimageview.RoundedImageView;

public class SignUpActivity extends RegistrationActivity implements View.OnClickListener {

    private static final String LOG_TAG = "SignUpActivity";

    CPAEditText firstEditText;
    CPAEditText lastEditText;
    CPAEditText emailEditText;
    CPAEditText promoEditText;
    RadioButton maleRadioButton;
    RadioButton femaleRadioButton;
    RoundedImageView pictureImageView;


    PictureSelector pictureSelector;
    /**
     * Photo to upload after sign-up; it stays null until the picker or a download supplies one,
     * and testValidity refuses to continue while it is null.
     */
    Bitmap userImage = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_up_activity);

        // Created before the views are set up so that onActivityResult can pass picker results to
        // it.
        pictureSelector = new PictureSelector(this);
        initialize();
        // Runs after initialize because it writes into the views that initialize looks up.
        fillUserData();

        // Keeps the keyboard hidden on entry even if a field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    void initialize() {
        // Shared by the gender buttons and the background: a tap drops the keyboard from whichever
        // view has focus, and the null check skips the call when nothing is focused.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentFocus() != null)
                    CPAUtils.hideSoftKeyboardFrom(getCurrentFocus());
            }
        };
        firstEditText = (CPAEditText) findViewById(R.id.firstEditText);
        firstEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Next on the first-name field moves focus to the last-name field and reports the
                // action as handled, so the IME does not move focus itself.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    CPAUtils.requestFocus(lastEditText);
                    handled = true;
                }
                return handled;
            }
        });
        lastEditText = (CPAEditText) findViewById(R.id.lastEditText);
        emailEditText = (CPAEditText) findViewById(R.id.emailEditText);
        promoEditText = (CPAEditText) findViewById(R.id.promoEditText);
        promoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next with a non-empty code redeems it at once for the current user, but only if
                // the inherited userInfo exists; otherwise nothing is sent.
                if (actionId == EditorInfo.IME_ACTION_NEXT && !promoEditText.getText().toString().isEmpty() && userInfo != null) {
                    MixpanelHelper.trackEvent("signup_with_promo");

                    ApiHelper.addPromoCodeRequest(userInfo.getUserId(),
                            promoEditText.getText().toString(),
                            new TypedCallback<AddPromoCodeInputModel>() {
                                @Override
                                public void onRequestComplete(boolean success, AddPromoCodeInputModel result, String message) {
                                    if (success) {
                                        CPAUtils.hideSoftKeyboardFrom(promoEditText);
                                        // Clearing the field after a successful redemption means
                                        // the create button finds it empty and goes straight to
                                        // createAccount, and writeInputsIntoUserInfo does not
                                        // store the code.
                                        promoEditText.getEditText().setText("");
                                        Toast.makeText(SignUpActivity.this,
                                                R.string.promo_code_added_text,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        Toast.makeText(SignUpActivity.this,
                                                message,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                }
                // Returns false in every case, so the IME still performs its default Next action
                // even after a request is sent.
                return false;
            }
        });
        maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
        maleRadioButton.setOnClickListener(clickListener);
        femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
        femaleRadioButton.setOnClickListener(clickListener);

        pictureImageView = (RoundedImageView) findViewById(R.id.pictureImageView);
        pictureImageView.setOnClickListener(this);

        findViewById(R.id.background).setOnClickListener(clickListener);
        findViewById(R.id.createButton).setOnClickListener(this);
        findViewById(R.id.termsView).setOnClickListener(this);

        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the email field only hides the keyboard; returning false leaves the
                // default action in place.
                if(actionId == EditorInfo.IME_ACTION_NEXT)
                    CPAUtils.hideSoftKeyboardFrom(emailEditText);
                return false;
            }
        });

        // user type: 0 = driver, 1 = passenger
        switch (getInfo().getType()) {
            case 0:
                setTitle(R.string.cpa_sign_up_as_driver_title_text);
                promoEditText.setVisibility(View.VISIBLE);
                break;
            case 1:
                setTitle(R.string.cpa_sign_up_as_passenger_title_text);
                promoEditText.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Copies whatever UserInfo already holds into the form and skips null fields, so the layout
     * defaults stay for anything not yet known.
     */
    void fillUserData() {
        UserInfo info = getInfo();
        if (info.getFirstName() != null)
            firstEditText.setText(info.getFirstName());

        if (info.getLastName() != null)
            lastEditText.setText(info.getLastName());

        if (info.getEmail() != null)
            emailEditText.setText(info.getEmail());

        // Gender is pre-selected only when a Facebook id above zero is set; getGender true checks
        // male and unchecks female, so exactly one button is on.
        if (info.getFacebookId() > 0) {
            maleRadioButton.setChecked(info.getGender());
            femaleRadioButton.setChecked(!info.getGender());
        }

        if (info.getPromoCode() != null)
            promoEditText.setText(info.getPromoCode());

        // With a Facebook id the sized picture is fetched by id, and that path falls back to the
        // stored image URL on failure; without an id the stored URL is used directly if present.
        if (info.getFacebookId() > 0)
            loadFacebookImage();
        else if (info.getImageUrl() != null)
            loadSimpleFacebookImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap result = pictureSelector.getSelectedImage(requestCode, resultCode, data);
        // A null result leaves the current photo and preview unchanged.
        if (result != null) {
            userImage = result;
            pictureImageView.setImageBitmap(userImage);
            pictureImageView.setOval(true);
        }
        // Runs after the picker check, so every result also reaches the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createButton:
                addPromoCodeAndCreateAccount();
                break;
            case R.id.termsView:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.terms_and_conditions_url))));
                break;
            case R.id.pictureImageView:
                pictureSelector.showWithCameraType(
                        getString(R.string.get_avatar_image_dialog_title),
                        0);
                break;
        }
    }

    /**
     * When validation fails the user only sees the toast from testValidity; otherwise the inputs
     * are stored in UserInfo first, because signUpRequest reads them from getInfo().
     */
    private void createAccount() {
        if (testValidity()) {
            writeInputsIntoUserInfo();

            ProgressDialogShower.show(SignUpActivity.this);
            ApiHelper.signUpRequest(getInfo(), new TypedCallback<SignUpInputModel>() {
                @Override
                public void onRequestComplete(boolean success, SignUpInputModel result, String message) {
                    // Dismissed before either branch runs, so the dialog closes on success and on
                    // failure alike.
                    ProgressDialogShower.dismiss();
                    if (success) {
                        MixpanelHelper.trackEvent("signup_account_details");
                        MixpanelHelper.registrateUser(getInfo());
                        // A nonzero Facebook id selects the analytics event for the Facebook path;
                        // zero selects the phone path.
                        if (getInfo().getFacebookId() != 0) {
                            MixpanelHelper.trackEvent("signup_fb");
                        } else {
                            MixpanelHelper.trackEvent("signup_phone");
                        }
                        // The photo is uploaded under the user id from getInfo after sign-up
                        // succeeds; the empty callback ignores the result, and navigation does not
                        // wait for it.
                        ApiHelper.uploadUserPhotoRequest(getInfo().getUserId(), userImage, new TypedCallback<BaseInputModel>() {
                            @Override
                            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                            }
                        });
                        Intent intent;
                        // Type 0 goes to home-location selection; every other type goes to
                        // departure-location selection.
                        if (getInfo().getType() == 0)
                            intent = new Intent(SignUpActivity.this, HomeLocationSelectionActivity.class);
                        else
                            intent = new Intent(SignUpActivity.this, DepartureLocationSelectionActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes the sign-up screens from the
                        // back stack, so Back from the next screen does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SignUpActivity.this,
                                message,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * The code is trimmed before the check, so a code made only of spaces counts as blank. A blank
     * code or a missing userInfo skips redemption and creates the account directly. A failed
     * redemption shows the server message and stops, so no account is created until the code is
     * changed or cleared.
     */
    void addPromoCodeAndCreateAccount() {
        String promo = promoEditText.getText().toString().trim();
        if (userInfo != null && !promo.isEmpty()) {

            ApiHelper.addPromoCodeRequest(userInfo.getUserId(),
                    promo,
                    new TypedCallback<AddPromoCodeInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, AddPromoCodeInputModel result, String message) {
                            if (success) {
                                MixpanelHelper.trackEvent("signup_with_promo");
                                Toast.makeText(SignUpActivity.this,
                                        R.string.promo_code_added_text,
                                        Toast.LENGTH_LONG)
                                        .show();
                                // Cleared before createAccount so writeInputsIntoUserInfo does
                                // not store the code already redeemed.
                                promoEditText.setText("");
                                createAccount();
                            } else {
                                Toast.makeText(SignUpActivity.this,
                                        message,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });
        } else {
            createAccount();
        }

    }

    /**
     * Empty fields do not overwrite values already in UserInfo; for example, a blank email keeps
     * one that is already stored. Gender is always written from the male button, so false means
     * either female or neither checked.
     */
    void writeInputsIntoUserInfo() {
        UserInfo info = getInfo();

        if (!firstEditText.getText().toString().isEmpty())
            info.setFirstName(firstEditText.getText().toString());

        if (!lastEditText.getText().toString().isEmpty())
            info.setLastName(lastEditText.getText().toString());

        if (!emailEditText.getText().toString().isEmpty())
            info.setEmail(emailEditText.getText().toString());

        if (!promoEditText.getText().toString().isEmpty())
            info.setPromoCode(promoEditText.getText().toString());

        info.setGender(maleRadioButton.isChecked());
    }

    /**
     * Checks first name, last name, email, photo and then gender in that order, shows a toast only
     * for the first failure, and returns true only when all pass.
     */
    boolean testValidity() {
        if (!firstEditText.isValid()) {
            Toast.makeText(this, R.string.invalid_firstname_alert_text, Toast.LENGTH_LONG).show();
        } else if (!lastEditText.isValid()) {
            Toast.makeText(this, R.string.invalid_lastname_alert_text, Toast.LENGTH_LONG).show();
        } else if (!emailEditText.isValid()) {
            Toast.makeText(this, R.string.invalid_email_alert_text, Toast.LENGTH_LONG).show();
        } else if (userImage == null) {
            Toast.makeText(this, R.string.empty_profile_image_alert_text, Toast.LENGTH_LONG).show();
        } else if (!(maleRadioButton.isChecked() || femaleRadioButton.isChecked())) {
            Toast.makeText(this, R.string.empty_sex_alert_text, Toast.LENGTH_LONG).show();
        } else
            return true;

        return false;
    }

    void loadFacebookImage() {
        // Builds the picture address from the Facebook id with %d and asks for a 200 by 200 image;
        // a failed or null result falls back to loadSimpleFacebookImage.
        CPAUtils.downloadImageAsync(CPAUtils.format("http://graph.facebook.com/%d/picture?height=200&width=200",
                getInfo().getFacebookId()),
                new TypedCallback<Bitmap>() {
                    @Override
                    public void onRequestComplete(boolean success,
                                                  Bitmap result,
                                                  String message) {
                        if (success && result != null) {
                            userImage = result;
                            pictureImageView.setOval(true);
                            pictureImageView.setImageBitmap(userImage);
                        } else {
                            loadSimpleFacebookImage();
                        }
                    }
                });
    }

    void loadSimpleFacebookImage() {
        CPAUtils.downloadImageAsync(getInfo().getImageUrl(), new TypedCallback<Bitmap>() {
            @Override
            public void onRequestComplete(boolean success, Bitmap result, String message) {
                // Unlike loadFacebookImage, only success is checked, and a failure shows the
                // downloader's message as a toast with no further fallback.
                if (success) {
                    userImage = result;
                    pictureImageView.setOval(true);
                    pictureImageView.setImageBitmap(userImage);
                } else {
                    Toast.makeText(SignUpActivity.this,
                            message,
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }
}
