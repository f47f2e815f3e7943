/*
 * Shows and edits the driver's car. fill copies the photo and option flags from the session's user
 * info into the views; a tap on the photo opens the picture selector, and a returned bitmap is
 * shown and uploaded at once. The checkboxes are compared with the user info only when the screen
 * finishes: if any differ, the finish override sends them and closes only after the reply. Both
 * the women-only box's visibility and the request variant follow isWoman.
 */
package com.melnoren.android.UI.Activity.User;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.melnoren.android.API.ApiHelper;
import com.melnoren.android.API.Callback.TypedCallback;
import com.melnoren.android.API.Model.BaseInputModel;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.R;
import com.melnoren.android.Session.SessionManager;
import com.melnoren.android.UI.Model.CPABaseActivity;
import com.melnoren.android.UI.PictureSelector;
import com.melnoren.android.UI.ProgressDialogShower;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The driver's car: its photo and its options (Wi-Fi, no smoking and, for women drivers, women
 * only). A picked photo is uploaded at once; changed options are saved when the screen closes.
 */
public class CarActivity extends CPABaseActivity {

    RoundedImageView carImageView;
    CheckBox wifiCheckBox;
    CheckBox noSmokingCheckBox;
    CheckBox womanOnlyCheckBox;
    View proLayout;

    PictureSelector pictureSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_activity);
        setTitle(R.string.car_title);
        setHomeButtonVisibility(true);

        pictureSelector = new PictureSelector(this);

        carImageView = (RoundedImageView) findViewById(R.id.carImageView);
        carImageView.setOnClickListener(this);
        wifiCheckBox = (CheckBox) findViewById(R.id.wifiCheckBox);
        noSmokingCheckBox = (CheckBox) findViewById(R.id.noSmokingCheckBox);
        womanOnlyCheckBox = (CheckBox) findViewById(R.id.womanOnlyCheckBox);
        proLayout = findViewById(R.id.proLayout);

        fill();
    }

    void fill() {
        // The base onCreate has already sent a user with no session to the splash screen;
        // returning here avoids reading the missing info.
        if (userInfo == null) {
            return;
        }
        if (userInfo.getCarPhotoUrl() != null && !userInfo.getCarPhotoUrl().isEmpty()) {
            CPAUtils.downloadCarImage(userInfo.getCarPhotoUrl(), R.drawable.icon_car_placeholder, carImageView);
        } else {
            carImageView.setImageResource(R.drawable.icon_car_placeholder);
        }
        wifiCheckBox.setChecked(userInfo.isCarWifi());
        noSmokingCheckBox.setChecked(userInfo.isNoSmoking());
        // Only women drivers may offer women-only rides; gender true means male.
        womanOnlyCheckBox.setVisibility(isWoman() ? View.VISIBLE : View.GONE);
        // The box is filled even when hidden; for men, finish ignores its state.
        womanOnlyCheckBox.setChecked(userInfo.isWomanOnly());
        proLayout.setVisibility(userInfo.isProDriver() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads getGender, where true means male, so userInfo must not be null here.
     */
    boolean isWoman() {
        return !userInfo.getGender();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null bitmap changes the photo; the result reaches super either way.
        Bitmap bitmap = pictureSelector.getSelectedImage(requestCode, resultCode, data);
        if (bitmap != null) {
            carImageView.setImageBitmap(bitmap);
            uploadPhoto(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void uploadPhoto(Bitmap bitmap) {
        ProgressDialogShower.show(this);
        ApiHelper.uploadCarPhotoRequest(userInfo.getUserId(), bitmap, new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String message) {
                ProgressDialogShower.dismiss();
                if (success) {
                    // The cached car picture is dropped, and the user info brings the new URL.
                    CPAUtils.invalidateCarImageCache();
                    SessionManager.updateUserInfo();
                } else {
                    Toast.makeText(CarActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.carImageView) {
            pictureSelector.showWithCameraType(getString(R.string.select_car_picture_alert_title), 1);
        }
    }

    @Override
    public void finish() {
        // Unchanged options close at once without a request, as does a screen closed before its
        // views were set up.
        if (userInfo == null || wifiCheckBox == null) {
            super.finish();
            return;
        }
        // Captured as finals so the callback stores the values that were sent, even if the boxes
        // change before the reply.
        final boolean carWifi = wifiCheckBox.isChecked();
        final boolean noSmoking = noSmokingCheckBox.isChecked();
        final boolean womanOnly = womanOnlyCheckBox.isChecked();
        if (carWifi == userInfo.isCarWifi() && noSmoking == userInfo.isNoSmoking()
                && (!isWoman() || womanOnly == userInfo.isWomanOnly())) {
            super.finish();
            return;
        }
        TypedCallback<BaseInputModel> callback = new TypedCallback<BaseInputModel>() {
            @Override
            public void onRequestComplete(boolean success, BaseInputModel result, String errorData) {
                if (success) {
                    // The setters take 1 or 0 and chain; the session copy changes only after the
                    // server accepts.
                    userInfo.setCarWifi(carWifi ? 1 : 0).setNoSmoking(noSmoking ? 1 : 0);
                    if (isWoman()) {
                        userInfo.setWomanOnly(womanOnly ? 1 : 0);
                    }
                } else {
                    Toast.makeText(CarActivity.this, errorData, Toast.LENGTH_LONG).show();
                }
                // Closing waits for the reply, and happens on failure too.
                CarActivity.super.finish();
            }
        };
        // Two request variants: only women drivers send the women-only flag.
        if (isWoman()) {
            ApiHelper.setCarOptionsRequest(womanOnly, carWifi, noSmoking, callback);
        } else {
            ApiHelper.setCarOptionsRequest(carWifi, noSmoking, callback);
        }
    }
}
