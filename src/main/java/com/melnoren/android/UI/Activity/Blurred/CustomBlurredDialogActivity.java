/*
 * Builds a blurred dialog from a layout chosen by the caller, setting the message and optional
 * button texts from extras. The positive view returns RESULT_OK, while the negative view and
 * cancelling return RESULT_CANCELED, none with result data. It binds views into locals instead of
 * the base fields and never calls initialize.
 */
package com.melnoren.android.UI.Activity.Blurred;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnoren.android.R;

/**
 * Shows a layout chosen by the caller through LAYOUT_RES_ID. The layout needs R.id.message, and
 * also R.id.positive and R.id.negative for the button texts passed.
 */
public class CustomBlurredDialogActivity extends BlurredDialogActivity {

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
        // These locals shadow the inherited fields of the same names, which stay null here.
        TextView positive;
        TextView negative;
        TextView message;
        Bundle extras = getIntent().getExtras();
        // Without extras the dialog is built with no view.
        if (extras != null) {
            Log.i(LOG_TAG, "Has extras");
            int layoutRes = extras.getInt(LAYOUT_RES_ID, 0);
            // 0 means no layout was given. The dialog then has no view and stays cancellable,
            // because setCancelable is never reached.
            if (layoutRes == 0) {
                return builder.create();
            }

            View root = View.inflate(this, layoutRes, null);
            builder.setView(root);
            builder.setCancelable(extras.getBoolean(CANCELABLE, true));

            message = (TextView) root.findViewById(R.id.message);
            // A null MESSAGE leaves the text empty rather than hiding the view.
            message.setText(extras.getString(MESSAGE));

            String positiveText = extras.getString(POSITIVE);
            // With no text for a button, that view keeps its layout text and gets no click
            // listener.
            if (positiveText != null) {
                positive = (TextView) root.findViewById(R.id.positive);
                positive.setText(positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            String negativeText = extras.getString(NEGATIVE);
            if (negativeText != null) {
                negative = (TextView) root.findViewById(R.id.negative);
                negative.setText(negativeText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setResult(RESULT_CANCELED);
                        dialog.dismiss();
                        finish();
                    }
                });
            }

        }

        return builder.create();
    }
}
