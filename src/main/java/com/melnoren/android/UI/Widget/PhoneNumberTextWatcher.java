/*
 * Attached to an EditText as its TextWatcher. All the work happens in afterTextChanged, which
 * rewrites the Editable in place and then restores the cursor. The formatting flag makes it ignore
 * the second call that its own replace triggers.
 */
package com.melnoren.android.UI.Widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a local phone number as plain digits, at most length of them. A number typed with its
 * leading 0 may have one digit more, because that 0 is dropped before sending (e.g. "0501234567"
 * and "501234567" with a length of 9). No separators are added: the text is sent as it is.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    int length;
    EditText editText;
    /**
     * True only while replace runs, so the re-entrant call returns at once instead of rewriting
     * the text again.
     */
    boolean formatting = false;

    public PhoneNumberTextWatcher(int length, EditText editText) {
        this.length = length;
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
        String digits = text.replaceAll("[^0-9]", "");
        // With length 9, "0501234567" keeps all ten digits, while "5012345678" is cut to
        // "501234567".
        int maxLength = digits.startsWith("0") ? length + 1 : length;
        if (digits.length() > maxLength) {
            digits = digits.substring(0, maxLength);
        }
        // When the text is already only allowed digits, nothing is written, so no further change
        // event fires.
        if (!digits.equals(text)) {
            // Behind the same digit as before.
            int end = Math.min(Math.max(editText.getSelectionEnd(), 0), text.length());
            // Counts the digits left of the old cursor. In "50a1" with the cursor at 4 the count
            // is 3, so the cursor lands after "501".
            int cursor = Math.min(text.substring(0, end).replaceAll("[^0-9]", "").length(), digits.length());
            formatting = true;
            s.replace(0, s.length(), digits);
            formatting = false;
            editText.setSelection(Math.min(cursor, s.length()));
        }
    }
}
