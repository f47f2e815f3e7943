/*
 * Loads the session's name, e-mail and photo into the form and refreshes the phone label on every
 * resume. It offers three actions: pick a photo, change the number through SMS verification, or
 * save. Saving validates the trimmed fields and sends them, and only then uploads a picked photo,
 * chaining both requests under one progress dialog. The session info is updated once the text
 * request succeeds, and the screen closes with RESULT_OK only after every step has succeeded.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.SmsVerificationActivity;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.PictureSelector;
import com.melnoren.android.UI.ProgressDialogShower;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Edits the user's name, e-mail and photo, and opens SMS verification to change the phone number.
 * Saving returns RESULT_OK; the profile screen reloads the user info when it resumes.
 */
public class EditProfileActivity extends CPABaseActivity {

    EditText firstEditText;
    EditText lastEditText;
    EditText emailEditText;
    TextView phoneTextView;
    RoundedImageView pictureImageView;

    PictureSelector pictureSelector;
    /**
     * A newly picked photo, uploaded on save; null keeps the current one.
     */
    Bitmap userImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        setTitle(R.string.edit_profile_title);
        setHomeButtonVisibility(true);

        pictureSelector = new PictureSelector(this);

        firstEditText = (EditText) findViewById(R.id.firstEditText);
        lastEditText = (EditText) findViewById(R.id.lastEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        pictureImageView = (RoundedImageView) findViewById(R.id.pictureImageView);

        pictureImageView.setOnClickListener(this);
        findViewById(R.id.changePhoneButton).setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);

        // Without a session the base has already redirected, so the fields stay empty while the
        // screen finishes.
        if (userInfo != null) {
            firstEditText.setText(userInfo.getFirstName());
            lastEditText.setText(userInfo.getLastName());
            emailEditText.setText(userInfo.getEmail());
            CPAUtils.downloadUserImage(userInfo.getImageUrl(), pictureImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The number changes in SMS verification, which stores it on the session info.
        if (userInfo != null) {
            phoneTextView.setText(userInfo.getPhone());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap result = pictureSelector.getSelectedImage(requestCode, resultCode, data);
        if (result != null) {
            userImage = result;
            pictureImageView.setImageBitmap(userImage);
            // The new photo is shown round at once, but nothing is sent until save.
            pictureImageView.setOval(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pictureImageView:
                pictureSelector.showWithCameraType(getString(R.string.get_avatar_image_dialog_title), 0);
                break;
            case R.id.changePhoneButton:
                Intent intent = new Intent(this, SmsVerificationActivity.class);
                intent.setAction(SmsVerificationActivity.CHANGE_NUMBER_INTENT);
                // The current number is passed so the verification screen starts from it.
                intent.putExtra(SmsVerificationActivity.PHONE_TAG, userInfo.getPhone());
                startActivity(intent);
                break;
            case R.id.saveButton:
                save();
                break;
        }
    }

    /**
     * Checks run in this order and only the first failure is shown.
     */
    boolean testValidity() {
        // Fields holding only spaces count as empty because of trim; a first name of "  " shows
        // the first-name toast, and the later fields are not checked.
        if (firstEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.invalid_firstname_alert_text, Toast.LENGTH_LONG).show();
        } else if (lastEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.invalid_lastname_alert_text, Toast.LENGTH_LONG).show();
        } else if (emailEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.invalid_email_alert_text, Toast.LENGTH_LONG).show();
        } else
            return true;

        return false;
    }

    /**
     * Sends the names and e-mail, then the new photo if one was picked, and closes once both are
     * stored. A failure shows the server's message and keeps the screen open.
     */
    void save() {
        if (!testValidity()) {
            return;
        }
        // Trimmed copies are final so the callback stores exactly what was sent.
        final String firstName = firstEditText.getText().toString().trim();
        final String lastName = lastEditText.getText().toString().trim();
        final String email = emailEditText.getText().toString().trim();

        // One progress dialog spans both requests; each final branch below dismisses it once.
        ProgressDialogShower.show(this);
        ApiHelper.changeUserInfoRequest(firstName, lastName, email, new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                if (success) {
                    // The session copy changes only after the server accepts, so a failure leaves
                    // the session's names as they were.
                    userInfo.setFirstName(firstName).setLastName(lastName).setEmail(email);
                    if (userImage != null) {
                        // The dialog is still showing; uploadPhoto dismisses it when the upload
                        // replies.
                        uploadPhoto();
                    } else {
                        ProgressDialogShower.dismiss();
                        closeSaved();
                    }
                } else {
                    ProgressDialogShower.dismiss();
                    Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void uploadPhoto() {
        // If this upload fails, the text changes are already saved, the screen stays open and
        // userImage stays set, so saving again resends both the text and the photo.
        ApiHelper.uploadUserPhotoRequest(userInfo.getUserId(), userImage, new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    // The cached picture is dropped so the new photo is loaded next time.
                    CPAUtils.invalidateUserImageCache();
                    closeSaved();
                } else {
                    Toast.makeText(EditProfileActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void closeSaved() {
        // The caller gets RESULT_OK only from here, after every request has succeeded.
        setResult(RESULT_OK);
        finish();
    }
}
