/*
 * Turns edits and key presses in one EditText into status events for a listener. The constructor
 * installs a key listener and a focus listener on the field, but the watcher itself receives text
 * events only once it is also added with addTextChangedListener. beforeTextChanged saves the
 * length and afterTextChanged compares against it, so any growth sends TEXT_APPEND and then NEXT,
 * both without a character. A delete key-up sends PREVIOUS with the key's display label.
 */
package com.melnoren.android.UI.Adapter.ConfirmationCode;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ConfirmCodeTextWatcher implements TextWatcher {
    final String LOG_TAG = "CodeTextWatcher";
    int before;
    int after;

    public interface OnStatusChangListener {
        public void onStatusChanged(Status status,Character keyText);
    }

    public enum Status {
        NEXT,TEXT_APPEND,PREVIOUS
    }

    OnStatusChangListener listener;

    public ConfirmCodeTextWatcher(EditText editText,@NonNull OnStatusChangListener listener){
        this.listener = listener;
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusChangeListener);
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
        // Example: typing 7 into an empty field gives lengths 0 then 1, so both events fire;
        // replacing a selected 7 with 8 gives 1 and 1, so nothing is sent.
        if (after > before){
            Log.i(LOG_TAG,"Send status change event (TEXT_APPEND)");
            listener.onStatusChanged(Status.TEXT_APPEND,null);

            Log.i(LOG_TAG,"Send status change event (NEXT)");
            listener.onStatusChanged(Status.NEXT,null);
        }
    }


    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            Log.i(LOG_TAG,"Code " + keyCode + " characters " + keyEvent.getDisplayLabel());
            // Delete is acted on at key-up. Returning false lets the field still handle the key.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_DEL){
                Log.i(LOG_TAG,"Send status change event (PREVIOUS)");
                listener.onStatusChanged(Status.PREVIOUS,keyEvent.getDisplayLabel());
            }
            return false;
        }
    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Puts the caret after the existing text whenever the field gains focus, so the next
            // typed character follows it.
            if (hasFocus){
                ((EditText)view).setSelection(((EditText)view).length());
            }
        }
    };
}
