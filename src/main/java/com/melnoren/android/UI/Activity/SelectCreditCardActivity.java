/*
 * Collects a payment card, either as a step of passenger sign-up or, when started with the "addcc"
 * action, as a standalone add-card screen. The input fields pass focus forward as each one fills.
 * The register button then validates the fields, gets a payment token from SpredlyHelper and
 * registers that token with ApiHelper. In add-card mode, success refreshes the session's card list
 * and closes the screen. During sign-up, success locks the fields, sets creditCardAdded, submits
 * any promo code and opens YallahActivity behind a blur, and later presses of register or skip
 * then skip the card request.
 */
package com.melnoren.android.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Spredly.Models.SpredlyInputModel;
import com.melnoren.android.API.Spredly.SpredlyHelper;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.API.Utils.CreditCardValidator;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.Registration.Passenger.YallahActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPAEditText;
import com.melnoren.android.UI.Widget.CardNumberTextWatcher;
import com.melnoren.android.UI.Widget.FormattedEditText;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;

public class SelectCreditCardActivity extends RegistrationActivity implements View.OnClickListener {

    View freeImageView;
    View freeTextView;

    /**
     * Intent action that switches the screen into add-card mode; any other action, or none, means
     * sign-up mode.
     */
    public static final String ACTION_ADD_CREDIT_CARD = "addcc";

    CPAEditText nameEditText;
    CPAEditText numberEditText;
    FormattedEditText dateEditText;

    CPAEditText cvvEditText;

    CPAEditText promoEditText;

    View skipButton;

    View promoLayout;

    DataStorage ds;

    /**
     * Decides which addCreditCardRequest overload is used, what happens after success, whether
     * back is allowed, and which extra views are shown.
     */
    boolean isOnRegistration = true;
    /**
     * Set only after the server accepts the card during sign-up. From then on, register and skip
     * no longer resend the card, so a failed promo request can be retried without adding the card
     * twice.
     */
    boolean creditCardAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_credit_card_activity);
        ds = DataStorage.getInstance();
        initialize();

        // Calling equals on the constant also handles an intent with no action, which falls into
        // sign-up mode.
        isOnRegistration = !ACTION_ADD_CREDIT_CARD.equals(getIntent().getAction());
        if(!isOnRegistration)
        {
            setTitle(R.string.title_activity_select_credit_card);
            // Add-card mode hides everything that belongs only to sign-up: skip, the promo field
            // and the free-offer image and text.
            skipButton.setVisibility(View.INVISIBLE);
            promoLayout.setVisibility(View.INVISIBLE);
            freeTextView.setVisibility(View.INVISIBLE);
            freeImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            setTitle(R.string.title_activity_select_credit_card_registration);
            // Even during sign-up, skipping the card is offered only when DataStorage allows it.
            if(ds.canSkipCreditCard())
                skipButton.setVisibility(View.VISIBLE);
            else skipButton.setVisibility(View.INVISIBLE);
        }

        // skipButton is assigned only in customizeActionBar, so the branches above rely on that
        // method having already run.
        setHomeButtonVisibility(true);
    }

    void initialize(){
        //views
        freeImageView = findViewById(R.id.freeImageView);
        freeTextView = findViewById(R.id.freeTextView);
        promoLayout = findViewById(R.id.promoLayout);

        findViewById(R.id.background).setOnClickListener(this);
        nameEditText = (CPAEditText) findViewById(R.id.nameEditText);
        numberEditText = (CPAEditText) findViewById(R.id.numberEditText);
        dateEditText = (FormattedEditText) findViewById(R.id.dateEditText);
        cvvEditText = (CPAEditText) findViewById(R.id.cvvEditText);
        promoEditText = (CPAEditText) findViewById(R.id.promoEditText);

        // The formatting watcher is added before the focus watcher below, and the length check
        // there counts the text as it stands after every watcher has run.
        numberEditText.addTextChangedListener(new CardNumberTextWatcher(numberEditText.getEditText()));

        numberEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Once the formatted number reaches 19 characters, focus jumps to the expiry date.
                if (s.length() >= 19)
                    CPAUtils.requestFocus(dateEditText);
            }
        });

        numberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    CPAUtils.requestFocus(dateEditText);
                // Returning true consumes the action, so the keyboard's own next-field handling
                // does not run on top of the explicit jump.
                return true;
            }
        });

        dateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    CPAUtils.requestFocus(cvvEditText);
                return true;
            }
        });

        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves on once the date is complete, "MM/YY".
                if (s.length() == 5)
                    CPAUtils.requestFocus(cvvEditText);
            }
        });

        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    CPAUtils.requestFocus(nameEditText);
                return true;
            }
        });

        cvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three characters complete the CVV, and focus moves on to the name field.
                if (s.length() == 3)
                    CPAUtils.requestFocus(nameEditText);
            }
        });

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                    CPAUtils.hideSoftKeyboardFrom(nameEditText);
                // Unlike the other fields, this one returns false, so the default editor action
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            // Length before each edit. It lets afterTextChanged tell a real edit from the
            // uppercase rewrite it triggers itself.
            int length=0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                length = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" after "JO" changes the length from 2 to 3, so the text is rewritten
                // as "JOA". If the rewrite reaches this watcher again, the length stays 3, so it
                // stops there instead of looping.
                if(length!=s.length()) {
                    int start = nameEditText.getEditText().getSelectionStart();
                    int end = nameEditText.getEditText().getSelectionEnd();

                    nameEditText.setText(s.toString().toUpperCase());
                    // The cursor and selection are put back after setText, so the caret does not
                    // jump while the user types.
                    nameEditText.getEditText().setSelection(start, end);

                }
            }
        });

        findViewById(R.id.registerButton).setOnClickListener(this);

        // A promo code already stored on the user info is shown and can no longer be edited.
        if(getInfo().getPromoCode() != null) {
            promoEditText.setText(getInfo().getPromoCode());
            promoEditText.setFocusable(false);
        }
    }

    /**
     * The stored promo code is replaced only when the field is non-empty; an empty field keeps the
     * earlier value.
     */
    void writeInputs() {
        if(!promoEditText.getText().toString().isEmpty())
            getInfo().setPromoCode(promoEditText.getText().toString());
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skipButton:
                // After a card has been added, skip goes straight on, without the skip analytics
                // or the promo save.
                if(creditCardAdded) {
                    startYallah();
                } else {
                    continueWithoutCard();
                }
                break;
            case R.id.background:
                CPAUtils.hideSoftKeyboardFrom(getCurrentFocus());
                break;
            case R.id.registerButton:
                // A second press after success submits only the promo code and moves on, so a
                // failed promo can be retried.
                if(creditCardAdded) {
                    addPromoAndStartYallah();
                } else {
                    continueWithCard();
                }
                break;
            default:
                break;
        }
    }

    private void continueWithCard() {

        UserInfo info = getInfo();

        // Validation runs first, so its error toast appears even when there is no user info to
        // submit.
        if (validateFields() && info != null) {
            MixpanelHelper.trackEvent("credit_card_validated");
            writeInputs();
            addCreditCardAndContinue();
        }
    }

    void addCreditCardAndContinue() {
        // Shared by both addCreditCardRequest branches. It closes the progress dialog opened
        // before tokenizing, so every path that ends the request must reach it or dismiss the
        // dialog itself.
        final TypedCallback<GetCreditCardsInputModel> defaultCallback = new TypedCallback<GetCreditCardsInputModel>() {

            @Override
            public void onRequestComplete(boolean success, GetCreditCardsInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    if (!isOnRegistration) {
                        // In add-card mode, the session's card list is reloaded before the screen
                        // closes; if that fails, the screen stays open and shows the message.
                        SessionManager.updateCreditCardList(new TypedCallback<GetCreditCardsInputModel>() {

                            @Override
                            public void onRequestComplete(boolean success, GetCreditCardsInputModel result, String message) {
                                if (success)
                                    finish();
                                else {
                                    Toast.makeText(SelectCreditCardActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    } else {
                        MixpanelHelper.trackEvent("signup_done");
                        MixpanelHelper.trackEvent("signup_done_pax");
                        SimpleAnalyticHelper.trackEvent("signup_done_pax");
                        SimpleAnalyticHelper.trackFacebookEvent("signup_done_pax");
                        MixpanelHelper.trackEvent("credit_card");
                        creditCardAdded = true;
                        // The card has been accepted, so its fields are frozen and cannot be
                        // edited afterwards.
                        numberEditText.setFocusable(false);
                        dateEditText.setFocusable(false);
                        cvvEditText.setFocusable(false);
                        nameEditText.setFocusable(false);
                        addPromoAndStartYallah();
                    }
                } else {
                    showErrorDialog();
                }
            }
        };
        String owner, number;
        String cvv;
        String date;
        owner = nameEditText.getText().toString().trim();
        number = numberEditText.getText().toString();
        cvv = cvvEditText.getText().toString();
        date = dateEditText.getStringText();

        // The name is split on single spaces, and only the first two words are sent: "JOHN PAUL
        // SMITH" gives first name JOHN and last name PAUL.
        final String[] names = owner.split(" ");
        String[] dates = date.split("/");
        // The date field holds "MM/YY", so "03/29" gives month 3 and year 29 + 2000 = 2029.
        int month = Integer.valueOf(dates[0]);
        int year = Integer.valueOf(dates[1]) + 2000;

        ProgressDialogShower.show(this, getString(R.string.adding_credit_card_progress_label_text));

        // The raw card details go only to SpredlyHelper. The backend then receives the number, the
        // returned month/year and the payment token.
        SpredlyHelper.verifyCreditCardRequest(
                names[0],
                names[1],
                number,
                cvv,
                month,
                year,
                new TypedCallback<SpredlyInputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, SpredlyInputModel model, String message) {
                        if (success) {
                            // Add-card mode sends no user id, while sign-up passes the id from the
                            // current user info; both pass the mode flag along.
                            if (!isOnRegistration)
                                ApiHelper.addCreditCardRequest(
                                        number,
                                        model.getMonth() + "/" + model.getYear(),
                                        model.getPaymentToken(),
                                        isOnRegistration,
                                        defaultCallback);
                            else {
                                ApiHelper.addCreditCardRequest(
                                        getInfo().getUserId(),
                                        number,
                                        model.getMonth() + "/" + model.getYear(),
                                        model.getPaymentToken(),
                                        isOnRegistration,
                                        defaultCallback);
                            }
                        } else {
                            // defaultCallback never runs on this path, so the dialog has to be
                            // dismissed here.
                            ProgressDialogShower.dismiss();
                            showErrorDialog();
                        }
                    }
                });
    }

    /**
     * Checks the fields in this order: number, date, CVV, then name. It stops at the first
     * failure, marks that field and shows one toast, so the user sees only one error at a time.
     */
    boolean validateFields() {
        boolean valid = false;
        String owner, number;
        String cvv;
        String date;

        owner = nameEditText.getText().toString().trim();
        number = numberEditText.getText().toString();
        cvv = cvvEditText.getText().toString();
        date = dateEditText.getStringText();

        CreditCardValidator validator = new CreditCardValidator();
        if (!validator.checkNumberValidity(number)) {
            numberEditText.requestInvalidity();
            Toast.makeText(this, "Invalid card number", Toast.LENGTH_LONG).show();
        } else if (!validator.checkExpirationDate(date)) {
            dateEditText.requestInvalidity();
            Toast.makeText(this, "Invalid expiration date", Toast.LENGTH_LONG).show();
        } else if (!validator.checkCVV(cvv)) {
            cvvEditText.requestInvalidity();
            Toast.makeText(this, "Invalid CVV", Toast.LENGTH_LONG).show();
        } else if (!validator.checkNameValidity(owner)) {
            nameEditText.requestInvalidity();
            Toast.makeText(this, "Invalid owner name", Toast.LENGTH_LONG).show();
        } else valid = true;

        return valid;
    }

    void showErrorDialog() {
        // The same generic alert covers both a tokenizing failure and a backend rejection.
        AlertDialogBuilder.CreateSimpleAlert(this,  getString(R.string.credit_card_adding_error_alert_message) ).show();
    }

    /**
     * Skipping saves the promo code onto the user info but sends no promo request; only the card
     * path calls addPromoCodeRequest.
     */
    private void continueWithoutCard() {
        writeInputs();
        MixpanelHelper.trackEvent("credit_card_skip");
        MixpanelHelper.trackEvent("signup_done_pax");
        SimpleAnalyticHelper.trackEvent("signup_done_pax");
        SimpleAnalyticHelper.trackFacebookEvent("signup_done_pax");

        startYallah();
    }

    void startYallah() {
        // The blur of the current screen is built first. YallahActivity starts only when the blur
        // is ready, with its default animation off and a fade used instead.
        BlurBehind.getInstance().execute(this, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent intent = new Intent(SelectCreditCardActivity.this, YallahActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    void addPromoAndStartYallah() {
        String promo = promoEditText.getText().toString().trim();
        // With no user info or an empty promo field, the user goes straight to the next screen. A
        // rejected code shows the server message and keeps the user here.
        if (userInfo != null && !promo.isEmpty())
            ApiHelper.addPromoCodeRequest(userInfo.getUserId(), promo, new TypedCallback<AddPromoCodeInputModel>() {
                @Override
                public void onRequestComplete(boolean success, AddPromoCodeInputModel object, String message) {
                    if (success) {
                        MixpanelHelper.trackEvent("signup_with_promo");
                        startYallah();
                    } else {
                        Toast.makeText(SelectCreditCardActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        else startYallah();
    }

    @Override
    protected void customizeActionBar() {
        // Swaps in a custom action bar view and copies the current title into its own TextView,
        // because the standard title display is not used.
        actionBar = getSupportActionBar();
        if (actionBar != null) {

            CharSequence name = actionBar.getTitle();

            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setCustomView(R.layout.actionbar_add_creditcard);
            title = (TextView) findViewById(R.id.cpa_title);
            title.setText(name);

            actionBarView = actionBar.getCustomView();

            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            homeButton = (ImageButton) actionBarView.findViewById(R.id.cpa_home);
            // The custom home button finishes the screen directly and does not go through
            // onBackPressed, so it works during sign-up too.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            //find the button
            skipButton = actionBarView.findViewById(R.id.skipButton);
            // Skip lives in the action bar layout, not the content layout, so its click handling
            // goes through this activity's onClick like the register button.
            skipButton.setOnClickListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // During sign-up the back key does nothing, so leaving the screen takes register, skip or
        // the custom home button.
        if(isOnRegistration)
            return;

        super.onBackPressed();
    }
}
