/*
 * Blurred dialog on a location-selection layout, with the message and image taken from extras. Its
 * positive view returns RESULT_OK and cancelling returns RESULT_CANCELED, neither with data.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnoren.android.R;

public class BlurredSelectLocationDialogActivity extends BlurredDialogActivity {

    @Override
    protected AlertDialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                dialog.dismiss();
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        // Without extras no view is inflated and the dialog is built empty.
        if (extras != null) {
            Log.i(LOG_TAG, "Has extras");
            View root = View.inflate(this, R.layout.select_location_dialog_layout, null);


            initialize(root);

            if (extras.getString(MESSAGE) == null) message.setVisibility(View.GONE);
            else message.setText(extras.getString(MESSAGE));

            builder.setCancelable(extras.getBoolean(CANCELABLE, true));
            builder.setView(root);

            // No POSITIVE extra is read, so positive keeps its layout text and is always wired.
            // The layout must contain R.id.positive.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK);
                    dialog.dismiss();
                    finish();
                }
            });


            // Unlike the base class, a missing IMAGE_RES_ID doesn't hide the image. The view keeps
            // what the layout defines.
            if (extras.getInt(IMAGE_RES_ID, -1) != -1)
                image.setImageResource(extras.getInt(IMAGE_RES_ID));
        }

        return builder.create();
    }
}
