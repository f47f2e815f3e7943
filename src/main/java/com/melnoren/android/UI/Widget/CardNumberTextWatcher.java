/*
 * Rewrites the EditText's whole text after every edit. It collects up to 16 digits, counting those
 * left of the cursor, rebuilds the spaced string and writes it back only when it differs. The
 * formatting flag blocks the nested callback caused by that write, and the cursor is then put back
 * behind the same digit.
 */
package com.melnoren.android.UI.Widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a card number in groups of four digits, e.g. "1234 5678 9012 3456". Anything but digits
 * is dropped and at most 16 digits are kept, so the text is at most 19 characters long. The cursor
 * stays behind the same digit.
 */
public class CardNumberTextWatcher implements TextWatcher {

    static final int GROUP_LENGTH = 4;
    static final int MAX_DIGITS = 16;
    static final char SEPARATOR = ' ';

    EditText editText;
    /**
     * This is true only during the watcher's own replace, which would otherwise reformat its own
     * output.
     */
    boolean formatting = false;

    public CardNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below fires this watcher again.
        if (formatting) {
            return;
        }
        String text = s.toString();
        int cursor = editText.getSelectionEnd();
        // A missing selection (-1), or one past the end of the text, puts the cursor at the end.
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        int digitsBeforeCursor = 0;
        StringBuilder digits = new StringBuilder();
        // Digits past the sixteenth are dropped even if they lie before the cursor, so
        // digitsBeforeCursor never exceeds 16.
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }

        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP_LENGTH == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(digits.charAt(i));
        }

        if (!formatted.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // Behind the same digit: one separator precedes every full group before it.
            int position = digitsBeforeCursor == 0 ? 0 : digitsBeforeCursor + (digitsBeforeCursor - 1) / GROUP_LENGTH;
            // With 5 digits before the cursor, the position is 5 + (5 - 1) / 4 = 6, just after the
            // '5' in "1234 5". The min keeps the result within the new text.
            editText.setSelection(Math.min(position, s.length()));
        }
    }
}
