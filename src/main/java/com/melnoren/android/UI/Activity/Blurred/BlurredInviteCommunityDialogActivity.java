/*
 * Dialog for joining a community. It shows the community's image and name from extras. On the send
 * button, it either sends the typed password to join or, when the password field isn't valid, asks
 * the server to e-mail the password to the typed address. A successful join returns RESULT_OK and
 * cancelling returns RESULT_CANCELED. The e-mail path finishes without setting a result, which
 * leaves the default RESULT_CANCELED. A progress dialog covers each request and is dismissed in
 * the callback before the outcome is handled.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.ProgressDialogShower;
import com.melnoren.android.UI.Widget.CPAEditText;

public class BlurredInviteCommunityDialogActivity extends BlurredDialogActivity {

    public static final String IMAGE_TAG = "image";
    public static final String NAME_TAG = "name";
    public static final String EMAIL_DOMAIN_TAG = "domain";
    public static final String CORPORATION_TAG = "corp";
    public static final String COMMUNITY_ID_TAG = "community_id";
    TextView emailEditText;
    TextView corpLabelTextView;
    CPAEditText passworEditText;
    TextView nameTextView;
    ImageView imageView;
    /**
     * Read from COMMUNITY_ID_TAG. getInt gives 0 when the extra is missing, and that value is sent
     * by both requests.
     */
    int communityId;
    String name;
    String imageUrl;

    @Override
    protected AlertDialog createDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View root = View.inflate(this, R.layout.invite_to_community_dialog_layout, null);
        builder.setView(root);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                dialog.dismiss();
                finish();
            }
        });

        initialize(root);

        Bundle extras = getIntent().getExtras();
        // With no or empty extras, the views stay unfilled and the send button gets no listener,
        // so nothing can be sent.
        if (extras != null && !extras.isEmpty()) {
            imageUrl = extras.getString(IMAGE_TAG);
            name = extras.getString(NAME_TAG);
            communityId = extras.getInt(COMMUNITY_ID_TAG);
            CPAUtils.downloadImageAsync(imageUrl, imageView);
            nameTextView.setText(name);
            root.findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInvitationDialog();
                }
            });

            // The password field holds the initial focus.
            CPAUtils.requestFocus(passworEditText);
            // For example, domain "example.com" extends the hint with " (@example.com)".
            if (extras.getString(EMAIL_DOMAIN_TAG) != null)
                emailEditText.setHint(getString(R.string.cpa_email_edit_text_hint) + String.format(" (@%s)", extras.getString(EMAIL_DOMAIN_TAG)));
            // CORPORATION_TAG defaults to false, so the name-formatted label shows only when the
            // caller sets it.
            if (extras.getBoolean(CORPORATION_TAG, false)) {
                corpLabelTextView.setVisibility(View.VISIBLE);
                corpLabelTextView.setText(CPAUtils.format(getString(R.string.corp_community_information_alert_label_format), name));
            } else {
                corpLabelTextView.setVisibility(View.GONE);
            }
        }

        return builder.create();


    }

    /**
     * Replaces the base lookup entirely, so inherited fields such as positive and message stay
     * null in this dialog.
     */
    @Override
    void initialize(View root) {
        imageView = (ImageView) root.findViewById(R.id.imageView);
        nameTextView = (TextView) root.findViewById(R.id.nameTextView);
        emailEditText = (TextView) root.findViewById(R.id.emailEditText);
        corpLabelTextView = (TextView) root.findViewById(R.id.corpLabelTextView);
        passworEditText = (CPAEditText) root.findViewById(R.id.passwordEditText);
    }

    /**
     * A valid password always wins: the join request is sent whatever the e-mail field holds.
     */
    void showInvitationDialog() {
        if (passworEditText.isValid()) {
            ProgressDialogShower.show(this);

            ApiHelper.entranceToCommunityRequest(communityId, passworEditText.getText().toString(), new TypedCallback<BaseInputModel>() {
                @Override
                public void onRequestComplete(boolean isSuccess, BaseInputModel result, String msg) {
                    // The progress dialog closes first, so it never stays up after a failure.
                    ProgressDialogShower.dismiss();
                    if (isSuccess) {
                        // On success the form closes. On failure it stays open and shows the
                        // server message, so the user can retry.
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(BlurredInviteCommunityDialogActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // With an invalid password and an empty e-mail field, the click does nothing.
            if (!emailEditText.getText().toString().isEmpty()) {
                ProgressDialogShower.show(this);
                ApiHelper.getCommunityPasswordRequest(communityId, emailEditText.getText().toString(), new TypedCallback<BaseInputModel>() {
                    @Override
                    public void onRequestComplete(boolean isSuccess, BaseInputModel result, String msg) {
                        ProgressDialogShower.dismiss();
                        if (isSuccess) {
                            // The password comes by e-mail: the screen closes as on cancel.
                            dialog.dismiss();
                            Toast.makeText(BlurredInviteCommunityDialogActivity.this, R.string.get_community_password_success_toast_text, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(BlurredInviteCommunityDialogActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
