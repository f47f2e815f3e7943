/*
 * Fills the shared blurred dialog with the favourite message, buttons and heart image, then moves
 * the dialog to the top of the window with a vertical offset taken from the launching intent.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;

import com.melnoren.android.R;

/**
 * Asks, over the blurred buddy screen, whether the driver becomes a favourite. The heart is drawn
 * at the "padding" extra, the heart icon's height on the screen behind. RESULT_OK means yes; the
 * other button or a cancel returns RESULT_CANCELED.
 */
public class BlurredFavoriteActivity extends BlurredDialogActivity {

    public static final String PADDING_TAG = "padding";

    @Override
    protected AlertDialog createDialog() {
        Intent intent = getIntent();
        // These extras are written onto the activity's own intent just before super.createDialog
        // builds the dialog.
        intent.putExtra(MESSAGE, getString(R.string.favorite_alert_message));
        intent.putExtra(POSITIVE, getString(R.string.favorite_alert_positive_button_text));
        intent.putExtra(NEGATIVE, getString(R.string.favorite_alert_negative_button_text));
        intent.putExtra(IMAGE_RES_ID, R.drawable.icon_buddy_favorite);
        AlertDialog alertDialog = super.createDialog();

        // The dialog hangs from the top of the window, its heart at the heart icon's position.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // With Gravity.TOP, y is measured from the top edge; a missing padding extra gives 0, so
        // the dialog sits flush with the top.
        params.y = intent.getIntExtra(PADDING_TAG, 0);
        alertDialog.getWindow().setAttributes(params);
        return alertDialog;
    }
}
