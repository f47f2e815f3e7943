/*
 * Adds a length filter and a text watcher to the inner editText of CPAEditText. The watcher
 * records in beforeTextChanged whether the edit removes characters. In afterTextChanged it strips
 * the text to digits, applies the backspace rule and rewrites the text through format, guarding
 * its own replace with a flag. Typing "0", "7", "2", "5" shows "0", "07/", "07/2", "07/25".
 */
package com.melnoren.android.UI.Widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * CPAEditText for a card expiry date in the form "MM/YY". Only digits are kept, at most four, and
 * the '/' follows as soon as the month has two digits. Deleting the '/' also deletes the month
 * digit before it.
 */
public class FormattedEditText extends CPAEditText {

    static final int MONTH_LENGTH = 2;
    static final int DIGITS_LENGTH = 4;
    static final char SEPARATOR = '/';

    public FormattedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initializeFormat();
    }

    public FormattedEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initializeFormat();
    }

    public FormattedEditText(final Context context) {
        super(context);
        initializeFormat();
    }

    /**
     * Registered before any caller's watcher, so those only see formatted text.
     */
    void initializeFormat() {
        // "MM/YY" is five characters, whatever maxLength the layout gives.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS_LENGTH + 1)});
        editText.addTextChangedListener(new TextWatcher() {
            boolean deleting;
            boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A deletion replaces count characters with fewer. The flag carries over to
                // afterTextChanged for the same edit.
                deleting = after < count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                String digits = text.replaceAll("[^0-9]", "");
                // A deleted '/' takes the month digit before it along.
                if (deleting && digits.length() == MONTH_LENGTH && text.indexOf(SEPARATOR) < 0) {
                    // Backspace on "07/" leaves "07" with no '/', so the digits become "0" and the
                    // text becomes "0". Without this step, format would put the '/' straight back
                    // and the user could not get past it.
                    digits = digits.substring(0, MONTH_LENGTH - 1);
                }
                String formatted = format(digits);
                // Comparing first skips the replace, and the nested callback it would cause, when
                // the text is already formatted.
                if (!formatted.equals(text)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    /**
     * "0725" gives "07/25" and "07" gives "07/".
     */
    static String format(String digits) {
        // Digits beyond the fourth are dropped.
        if (digits.length() > DIGITS_LENGTH) {
            digits = digits.substring(0, DIGITS_LENGTH);
        }
        if (digits.length() >= MONTH_LENGTH) {
            return digits.substring(0, MONTH_LENGTH) + SEPARATOR + digits.substring(MONTH_LENGTH);
        }
        // A single digit gets no separator yet.
        return digits;
    }

    /**
     * The date as shown, "MM/YY" once complete, e.g. "07/25".
     */
    public String getStringText() {
        return getText().toString();
    }
}
