/*
 * Builds alerts in two ways: a platform AlertDialog.Builder preset with an OK button, and a
 * blurred alert shown as a separate activity. Each shorter blurredAlert overload forwards to the
 * eight-argument version, filling omitted texts, options and action with null and cancelable with
 * true. That version blurs the parent's screen first and only then launches the dialog activity
 * for a result, so the user's answer comes back to the parent's onActivityResult.
 */
package com.melnoren.android.API.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnoren.android.R;
import com.melnoren.android.UI.Activity.Blurred.BlurredDialogActivity;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;

public class AlertDialogBuilder {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_BLURRED_BACKGROUND = 1;
    
    public static AlertDialog.Builder CreateSimpleAlert(Context context, String message) {
        AlertDialog.Builder alertBuilder = createDefault(context);
        alertBuilder.setMessage(message);
        return alertBuilder;
    }

    public static void blurredAlert(final Activity parent) {
        blurredAlert(parent, null, null, null, null, true, null, null);
    }

    public static void blurredAlert(final Activity parent, String title) {
        blurredAlert(parent, title, null, null, null, true, null, null);
    }

    public static void blurredAlert(final Activity parent, String title, String message) {
        blurredAlert(parent, title, message, null, null, true, null, null);
    }

    public static void blurredAlert(final Activity parent, String title, String message, String positiveButtonText) {
        blurredAlert(parent, title, message, positiveButtonText, null, true, null, null);
    }

    public static void blurredAlert(final Activity parent, String title, String message, String positiveButtonText, String negativeButtonText) {
        blurredAlert(parent, title, message, positiveButtonText, negativeButtonText, true, null, null);
    }

    public static void blurredAlert(final Activity parent, String title, String message, String positiveButtonText, String negativeButtonText, boolean cancelable) {
        blurredAlert(parent, title, message, positiveButtonText, negativeButtonText, cancelable, null, null);
    }

    public static void blurredAlert(final Activity parent, final String title, final String message, final String positiveButtonText, final String negativeButtonText, final boolean cancelable, final Bundle options, final String action) {
        // The intent is built and started only inside the completion callback, so the dialog
        // activity does not open until BlurBehind reports the blur as done.
        BlurBehind.getInstance().execute(parent, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent intent = new Intent(parent, BlurredDialogActivity.class);
                // NO_ANIMATION suppresses the default activity transition; the fade passed to
                // overridePendingTransition right after startActivityForResult takes its place.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // These extra keys are what BlurredDialogActivity receives for its title, button
                // texts, cancelability and option bundle, so they must stay in step with what that
                // activity reads.
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("positiveText", positiveButtonText);
                intent.putExtra("negativeText", negativeButtonText);
                intent.putExtra("cancelable", cancelable);
                intent.putExtra("options", options);
                if (action != null) {
                    intent.setAction(action);
                }
                // This request code lets the parent's onActivityResult tell this dialog's result
                // apart from other activities it starts.
                parent.startActivityForResult(intent, BlurredDialogActivity.BLURRED_ALERT_REQUEST_CODE);
                parent.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    static AlertDialog.Builder createDefault(Context context) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setInverseBackgroundForced(true);
        // A positive button with a null listener still dismisses the dialog when tapped, so a
        // simple alert needs no handler of its own.
        alertBuilder.setPositiveButton(context.getResources().getString(android.R.string.ok), null);
        return alertBuilder;
    }

}
