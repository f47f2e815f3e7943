/*
 * Sets the message, buttons and picture of the shared blurred dialog by writing them into this
 * activity's own launch intent. The base createDialog then builds the dialog from them.
 */
package com.melnoren.android.UI.Widget;

import android.app.AlertDialog;
import android.content.Intent;

import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;

/**
 * Asks, over the blurred car-picture screen, whether the driver goes on without a car photo.
 * RESULT_OK continues without it; the other button or a cancel returns RESULT_CANCELED, and the
 * driver stays on the picture screen.
 */
public class CarSelectionBlurredDialogAlert extends BlurredDialogActivity {

    @Override
    protected AlertDialog createDialog() {
        // The starter passes no extras, so this screen supplies the texts the base dialog shows.
        Intent intent = getIntent();
        intent.putExtra(MESSAGE, getString(R.string.car_selection_no_photo_alert_message));
        intent.putExtra(POSITIVE, getString(R.string.car_selection_continue_button_text));
        intent.putExtra(NEGATIVE, getString(R.string.car_selection_add_photo_button_text));
        intent.putExtra(IMAGE_RES_ID, R.drawable.icon_car_placeholder);
        // The extras must already be in the intent when this call runs, because they are what the
        // base dialog shows.
        return super.createDialog();
    }
}
