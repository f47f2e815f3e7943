/*
 * Holds at most one indeterminate progress dialog in a static field. show always dismisses the
 * previous dialog first, and dismiss clears the field, so callers need not track which activity
 * owns the dialog.
 */
package com.melnoren.android.UI;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Keeps one modal progress dialog for the whole app. Callers show it before a request and dismiss
 * it in the request's callback.
 */
public class ProgressDialogShower {

    /**
     * This is null when nothing has been shown or the last dialog was dismissed; between show and
     * dismiss it holds that activity's dialog.
     */
    static ProgressDialog dialog;

    public static void show(Activity activity) {
        show(activity, null);
    }

    /**
     * A dialog that is still showing is closed first, so only one is ever on screen. The dialog
     * cannot be cancelled by the user; only dismiss closes it. A finishing activity gets none.
     */
    public static void show(Activity activity, String message) {
        // This runs before the finishing check, so a call with a null or finishing activity still
        // closes any earlier dialog.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    /**
     * Safe to call when nothing is showing, and when the dialog's activity is already gone.
     */
    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window of a destroyed activity is already detached; there is nothing to close.
        }
        // The field is cleared even if dismissing threw, so the next show starts from nothing.
        dialog = null;
    }
}
