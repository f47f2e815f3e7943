/*
 * Variant watcher that reports a drop in length as PREVIOUS and growth as TEXT_APPEND, both
 * without a character. It sends NEXT on key-down of any non-delete key in a field that already has
 * text, carrying that key's display label. It reuses the base class's before and after fields and
 * keeps the base focus listener.
 */
package com.melnoren.android.UI.Adapter.ConfirmationCode;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ConfirmCodeTextWatcherV14_19 extends ConfirmCodeTextWatcher {
    final String LOG_TAG = "CodeTextWatcherV14_19";

    public ConfirmCodeTextWatcherV14_19(EditText editText, @NonNull OnStatusChangListener listener) {
        super(editText, listener);

        // Replaces the key listener the base constructor installed, since a view holds one. The
        // base constructor used its own keyListener field; this class's field is already set here
        // because its initialisers run after the base constructor returns.
        editText.setOnKeyListener(keyListener);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        before = charSequence.length();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        after = editable.length();
        if (after < before){
            Log.i(LOG_TAG,"Send status change event (PREVIOUS)");
            listener.onStatusChanged(Status.PREVIOUS,null);
        }
        if (after > before){
            Log.i(LOG_TAG,"Send status change event (TEXT_APPEND)");
            listener.onStatusChanged(Status.TEXT_APPEND,null);
        }
    }


    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            Log.i(LOG_TAG,"Code " + keyCode + " characters " + keyEvent.getDisplayLabel());
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                    !((EditText)view).getText().toString().isEmpty() &&
                    keyCode != KeyEvent.KEYCODE_DEL) {
                Log.i(LOG_TAG,"Send status change event (NEXT)");
                listener.onStatusChanged(Status.NEXT,keyEvent.getDisplayLabel());
            }
            return false;
        }
    };
}
