/*
 * Shows the user's saved payment cards in a spinner, their free credit balance, and a field for
 * redeeming promo codes. On creation it asks SessionManager to refresh the card list and redraws
 * through updateActivity when that succeeds, and onResume redraws again from the cards kept in the
 * shared DataStorage. Picking a card and leaving the screen both send the chosen card's id as the
 * new default, and only a successful reply stores it as the selected card in DataStorage. The edit
 * button that updateActivity shows or hides is set up in customizeActionBar, so that must run
 * before any redraw.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Model.CardModel;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.User.GetCreditCardsInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.Session.UserInfo;
import com.melnoren.android.UI.Activity.SelectCreditCardActivity;
import com.melnoren.android.UI.Adapter.CardSpinnerAdapter;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.ProgressDialogShower;

public class PaymentOptionsActivity
        extends CPABaseActivity
        implements android.widget.AdapterView.OnItemSelectedListener {
    /**
     * Request code used for both the add-card and the edit-card screens started from here.
     */
    public static final int EDIT_INTENT = 123;
    ImageButton editButton;
    Spinner spinner;
    TextView creditsTextView;
    /**
     * Shared DataStorage instance holding the card list and the selected card; every redraw and
     * default-card request reads from it.
     */
    DataStorage ds;
    EditText promoEditText1;
    View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_payment_options_activity);

        // Taken before updateData so that the refresh callback can read the card list.
        ds = DataStorage.getInstance();
        updateData();
        sendButton = findViewById(R.id.sendButton);
        // Clicks go to onClick below, which handles both this button and the add button.
        sendButton.setOnClickListener(this);

        promoEditText1 = (EditText) findViewById(R.id.promoEditText1);
        promoEditText1.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send button is shown only while the promo field holds at least one character, so
            // an empty code can't be submitted; a single space still counts as text.
            @Override public void afterTextChanged(Editable s) {
                    if(s.toString().isEmpty()) {
                        sendButton.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.VISIBLE);
                    }
            }
        });

        spinner = (Spinner) findViewById(R.id.cardSpinner);
        creditsTextView = (TextView) findViewById(R.id.creditsTextView);

        spinner.setOnItemSelectedListener(this);

        findViewById(R.id.addButton).setOnClickListener(this);
    }

    /**
     * Asks SessionManager to reload the cards; on success the screen redraws from the stored list,
     * and on failure the server's error text appears as a long toast while the old view stays.
     */
    void updateData(){
        SessionManager.updateCreditCardList(new TypedCallback<GetCreditCardsInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetCreditCardsInputModel result, String errorData) {
                if (success) {
                    updateActivity();
                } else {
                    Toast.makeText(PaymentOptionsActivity.this, errorData, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @Override
    public void updateActivity() {
        UserInfo info = SessionManager.getActiveSessionInfo();
        // The adapter is rebuilt from the current list on every redraw, before the
        // selection, which a new adapter resets to the first card.
        spinner.setAdapter(new CardSpinnerAdapter(this, ds.getCardModels()));
        // A null or empty list hides both the spinner and the edit button, leaving only the
        // credits and promo parts visible.
        if (ds.getCardModels() == null || ds.getCardModels().isEmpty()) {
            editButton.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);
            // The stored selection is restored only while it is still in the list; otherwise the
            // spinner stays on the first card shown by the new adapter.
            if (ds.getSelectedCard() != null
                    && ds.getCardModels().contains(ds.getSelectedCard())) {
                spinner.setSelection(ds.getCardModels().indexOf(ds.getSelectedCard()));
            }
        }
        if (info != null) {
            // The stored points are divided by 100 before display, so a value of 1200 shows as
            // "12AED"; without session info the previous text stays.
            creditsTextView.setText(CPAUtils.format("%dAED", info.getFreePoints() / 100));
        }
    }

    @Override
    public void finish() {
        if (ds.getCardModels() != null &&
            spinner.getSelectedItemPosition() >= 0 &&
                spinner.getSelectedItemPosition() < ds.getCardModels().size()) {
            final CardModel c = ds.getCardModels().get(spinner.getSelectedItemPosition());
            ApiHelper.setDefaultCreditCardRequest(c.getCardId(),
                    new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                            if (success) {
                                ds.setSelectedCard(c);
                            }
                        }
                    });
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                // The "addcc" action tells SelectCreditCardActivity to add a card; when it
                // returns, onResume redraws from the stored list.
                Intent intent = new Intent(this, SelectCreditCardActivity.class);
                intent.setAction("addcc");
                startActivityForResult(intent, EDIT_INTENT);
                break;
            case R.id.sendButton:
                // The progress dialog stays up until the reply arrives and is dismissed on both
                // outcomes.
                ProgressDialogShower.show(PaymentOptionsActivity.this);
                ApiHelper.addPromoCodeRequest(userInfo.getUserId(),
                        promoEditText1.getText().toString(), new TypedCallback<AddPromoCodeInputModel>() {
                    @Override public void onRequestComplete(boolean success, AddPromoCodeInputModel result, String errorData) {
                        ProgressDialogShower.dismiss();
                        if(success) {
                            // Clearing the field after a successful code also hides the send
                            // button again through the text watcher.
                            promoEditText1.setText("");
                            CPAUtils.hideSoftKeyboardFrom(promoEditText1);
                            Toast.makeText(PaymentOptionsActivity.this,
                                    R.string.promo_code_added_text, Toast.LENGTH_LONG).show();
                            // Only an "instant" promo changes the balance right away, so only then
                            // are the user info and the credits text reloaded.
                            if(result.getPromoType().equals("instant")) {
                                updateUserInfoAndUpdateActivity();
                            }
                        } else {
                            Toast.makeText(PaymentOptionsActivity.this,
                                    errorData, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        }
        // Runs after the switch so that the base class also sees every click.
        super.onClick(v);
    }

    /**
     * Redraws from stored data each time the screen comes back, for example after the add or edit
     * screens close.
     */
    @Override protected void onResume() {
        super.onResume();
        updateActivity();
    }

    /**
     * Replaces the action bar with the profile layout and copies the current title into it; the
     * home button closes the screen through finish, and the edit button opens PaymentEditActivity.
     */
    @Override protected void customizeActionBar() {
        actionBar = getSupportActionBar();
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
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });


            editButton = (ImageButton) actionBarView.findViewById(R.id.cpa_edit);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(PaymentOptionsActivity.this,
                            PaymentEditActivity.class), EDIT_INTENT);
                }
            });
        }
    }

    /**
     * Reloads the user's info and redraws only on success, which refreshes the credits text; a
     * failure is ignored silently.
     */
    void updateUserInfoAndUpdateActivity() {
        SessionManager.updateUserInfo(new TypedCallback<GetUserInfoInputModel>() {
            @Override
            public void onRequestComplete(boolean success, GetUserInfoInputModel result, String errorData) {
                if (success) {
                    updateActivity();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (ds.getCardModels() != null &&
                spinner.getSelectedItemPosition() >= 0 &&
                position < ds.getCardModels().size()) {
            final CardModel c = ds.getCardModels().get(spinner.getSelectedItemPosition());
            ApiHelper.setDefaultCreditCardRequest(c.getCardId(),
                    new TypedCallback<BaseInputModel>() {
                        @Override
                        public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                            if (success) {
                                MixpanelHelper.trackEvent("pax_changed_crdit_card");
                                ds.setSelectedCard(c);
                            }
                        }
                    });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
