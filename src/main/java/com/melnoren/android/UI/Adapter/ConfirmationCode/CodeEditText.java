/*
 * EditText for one box of a confirmation code that moves focus back to the box set as previous
 * when delete is pressed while it is empty. It wraps the input connection the keyboard talks to,
 * so the check also sees soft-keyboard deletes. deleteSurroundingText calls that remove one
 * character before the cursor are turned into delete key events, so they pass through the same
 * check. initialize must run before typing for the backward step to work.
 */
package com.melnoren.android.UI.Adapter.ConfirmationCode;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class CodeEditText extends EditText{

    public Activity activity;
    public CodeEditText next;
    public CodeEditText previous;
    private static final String LOG_TAG = "CodeEditText";

    public CodeEditText(Context context) {
        super(context);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Of these, the key handling below reads only previous; while it is null, a delete in an empty
     * box moves focus nowhere.
     */
    public void initialize(Activity activity,CodeEditText next, CodeEditText previous){
        this.activity = activity;
        this.next = next;
        this.previous = previous;
    }

    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        // Every connection handed out here goes through the wrapper, so its overrides see keyboard
        // input for this box.
        return new ConnectrionWrapper(super.onCreateInputConnection(outAttrs), true);
    }

    private class ConnectrionWrapper extends InputConnectionWrapper {

        public ConnectrionWrapper(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            Log.d(LOG_TAG,KeyEvent.keyCodeToString(event.getKeyCode()));
            // getText here is the enclosing box's text. Focus moves on key-down only, and the
            // event is still passed on afterwards, so the delete also reaches the target
            // connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && getText().toString().isEmpty()
                    && previous != null){

                previous.requestFocus();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result;

            // Example: a keyboard deleting one character calls this with 1 and 0, which becomes a
            // DEL down and up pair; the && skips the up event if sending the down returns false.
            if (beforeLength == 1 && afterLength == 0) {
                result = this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }

            return result;
        }
    }
}
