/*
 * Shows the user's invite code and free credit, redeems typed promo codes, and shares the invite
 * code through the system chooser. onCreate draws from the cached session info at once, then
 * reloads user info from the server and redraws on success. A redeemed code triggers another
 * reload only when the server reports its type as instant.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.Input.AddPromoCodeInputModel;
import com.melnoren.android.API.Model.Input.User.GetUserInfoInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.ProgressDialogShower;

/**
 * Free credit: the user's own invite code to share, the free credit they hold, and a field to
 * redeem a promo code.
 */
public class FreeCreditActivity extends CPABaseActivity {

    TextView promoCodeTextView;
    TextView creditsTextView;
    EditText promoEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_credit_activity);
        setTitle(R.string.free_credit_title);
        setHomeButtonVisibility(true);

        promoCodeTextView = (TextView) findViewById(R.id.promoCodeTextView);
        creditsTextView = (TextView) findViewById(R.id.creditsTextView);
        promoEditText = (EditText) findViewById(R.id.promoEditText);
        findViewById(R.id.sendButton).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);

        // Drawing first shows the cached values while the reload is in flight.
        updateActivity();
        updateUserInfoAndUpdateActivity();
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
        // The view check lets this public refresh run before onCreate has found the views; in that
        // case it only re-reads userInfo.
        if (userInfo != null && promoCodeTextView != null) {
            // Below, integer division drops the remainder, so 1250 free points show as 12AED, and
            // CPAUtils.format keeps ASCII digits whatever the device language.
            promoCodeTextView.setText(userInfo.getPromoCode());
            // Free points are kept in hundredths, as on the payment options screen.
            creditsTextView.setText(CPAUtils.format("%dAED", userInfo.getFreePoints() / 100));
        }
    }

    /**
     * Reloads user info, then redraws so the code and credit are current. A failure is silent.
     */
    void updateUserInfoAndUpdateActivity() {
        // The base updateActivity re-reads the session, so the redraw picks up the reloaded info.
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendButton:
                String promo = promoEditText.getText().toString().trim();
                // An empty code or a missing session sends nothing and shows no message.
                if (promo.isEmpty() || userInfo == null) {
                    break;
                }
                ProgressDialogShower.show(this);
                ApiHelper.addPromoCodeRequest(userInfo.getUserId(), promo, new TypedCallback<AddPromoCodeInputModel>() {
                    @Override
                    public void onRequestComplete(boolean success, AddPromoCodeInputModel result, String errorData) {
                        ProgressDialogShower.dismiss();
                        if (success) {
                            // The field is cleared and the keyboard hidden only on success; on
                            // failure the typed code stays, shown with the server's message.
                            promoEditText.setText("");
                            CPAUtils.hideSoftKeyboardFrom(promoEditText);
                            Toast.makeText(FreeCreditActivity.this,
                                    R.string.promo_code_added_text, Toast.LENGTH_LONG).show();
                            // Only "instant" codes change the credit right away.
                            if ("instant".equals(result.getPromoType())) {
                                updateUserInfoAndUpdateActivity();
                            }
                        } else {
                            Toast.makeText(FreeCreditActivity.this, errorData, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.shareButton:
                // Without a code there is nothing to share, so the button does nothing.
                if (userInfo == null || userInfo.getPromoCode() == null) {
                    break;
                }
                // ACTION_SEND with plain text lets any sharing app receive the formatted invite
                // message.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        CPAUtils.format(getString(R.string.free_credit_share_text_format), userInfo.getPromoCode()));
                startActivity(Intent.createChooser(share, getString(R.string.free_credit_share_button_text)));
                break;
        }
    }
}
