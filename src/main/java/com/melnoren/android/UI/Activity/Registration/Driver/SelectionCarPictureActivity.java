/*
 * Lets a registering driver optionally attach a car photo before registration ends. Tapping the
 * image opens the picture selector, whose result comes back through onActivityResult and is kept
 * in bitmap; Next then branches on whether bitmap is set. A RESULT_OK from the blurred dialog
 * records the sign-up events and starts a new session tagged "reg_end". Every finish call is
 * intercepted by a quit confirmation, so leaving this screen needs an explicit Yes.
 */
package com.melnoren.android.UI.Activity.Registration.Driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.AlertDialogBuilder;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;
import com.melnoren.android.Data.DataStorage;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Activity.Blurred.BlurredBuildingCommunityDialogActivity;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.melnoren.android.UI.Model.RegistrationActivity;
import com.melnoren.android.UI.PictureSelector;
import com.melnoren.android.UI.Widget.CarSelectionBlurredDialogAlert;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Registration step where a driver may add a car picture. Next either uploads the picture or skips
 * it, and both paths open a blurred dialog under BLURRED_ALERT_REQUEST_CODE.
 */
public class SelectionCarPictureActivity extends RegistrationActivity implements View.OnClickListener
{
    /**
     * Last non-null picture returned by the selector; it stays null until one is picked, and while
     * it is null Next skips the upload.
     */
    Bitmap bitmap;
    RoundedImageView carImageView;
    DataStorage ds;

    PictureSelector pictureSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_car_picture_activity);

        pictureSelector = new PictureSelector(this);
        ds = DataStorage.getInstance();
        initialize();
    }
    void initialize()
    {
        findViewById(R.id.nextButton).setOnClickListener(this);
        carImageView = (RoundedImageView) findViewById(R.id.carImageView);
        carImageView.setOnClickListener(this);
    }

    /**
     * Any request code other than the blurred dialog's is handed to the picture selector, so the
     * selector's own codes must differ from BLURRED_ALERT_REQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Result of the blurred registration dialogs
        if (requestCode == BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE)
        {
            // Only RESULT_OK completes registration; any other result leaves the user on this
            // screen with nothing recorded.
            if (resultCode == RESULT_OK)
            {
                MixpanelHelper.trackEvent("signup_done");
                MixpanelHelper.trackEvent("signup_done_driver");
                SimpleAnalyticHelper.trackEvent("signup_done_driver");
                SimpleAnalyticHelper.trackFacebookEvent("signup_done_driver");
                SessionManager.startNewSession(this, getInfo(), "reg_end", null);
            }
        } else
        {
            bitmap = pictureSelector.getSelectedImage(requestCode, resultCode, data);
            // A null result keeps the earlier picture and the earlier bitmap unchanged.
            if (bitmap != null)
            {
                carImageView.setImageBitmap(bitmap);
                // The oval shape is applied only once a real picture has replaced the placeholder.
                carImageView.setOval(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Any finish() call shows a yes/no quit prompt instead of closing at once; No only dismisses
     * the prompt.
     */
    @Override
    public void finish()
    {
        AlertDialog.Builder alertDialogBuilder = AlertDialogBuilder.CreateSimpleAlert(this, getString(R.string.quit_application_alert_message_text));
        alertDialogBuilder.setNegativeButton(R.string.button_text_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Calling the superclass directly bypasses this override, whereas calling finish()
                // here would just reopen the prompt.
                SelectionCarPictureActivity.super.finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.carImageView:
                pictureSelector.showWithCameraType(getString(R.string.select_car_picture_alert_title), 1);
                break;
            case R.id.nextButton:
                // A picked picture leads to the upload path; without one the user goes straight to
                // the car selection dialog.
                if (bitmap != null)
                    continueWithImage();
                else
                    continueWithoutImage();
                break;
        }
    }
    void continueWithoutImage()
    {
        // The blur capture runs first, and the dialog is started only in its completion callback,
        // so it opens over the blurred screen without an animation.
        BlurBehind.getInstance().execute(SelectionCarPictureActivity.this, new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(SelectionCarPictureActivity.this, CarSelectionBlurredDialogAlert.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE);
            }
        });
    }
    void continueWithImage()
    {
        // The upload is asynchronous: this callback runs later, while runBlurredDialog below is
        // started immediately without waiting for it.
        ApiHelper.uploadCarPhotoRequest(getInfo().getUserId(), bitmap, new TypedCallback<BaseInputModel>()
        {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String errorMessage)
            {
                // On success the session is started from here, independently of the dialog's
                // result; on failure the error text from the request is shown as a long toast.
                if (success)
                {
                    MixpanelHelper.trackEvent("signup_done_driver");
                    SimpleAnalyticHelper.trackEvent("signup_done_driver");
                    SimpleAnalyticHelper.trackFacebookEvent("signup_done_driver");
                    MixpanelHelper.trackEvent("car_pic_uploaded");
                    SessionManager.startNewSession(SelectionCarPictureActivity.this, getInfo(), "reg_end", null);
                } else
                {
                    Toast.makeText(SelectionCarPictureActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
        runBlurredDialog();
    }
    /**
     * Same blur-then-launch sequence as continueWithoutImage, but it opens the building-community
     * dialog; its result also comes back to onActivityResult.
     */
    void runBlurredDialog()
    {
        BlurBehind.getInstance().execute(SelectionCarPictureActivity.this, new OnBlurCompleteListener()
        {
            @Override
            public void onBlurComplete()
            {
                Intent intent = new Intent(SelectionCarPictureActivity.this, BlurredBuildingCommunityDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE);
            }
        });
    }
}
