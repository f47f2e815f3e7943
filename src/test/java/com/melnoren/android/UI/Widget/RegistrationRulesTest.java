/*
 * Runs under Robolectric so that real Android EditText widgets can be built from the test
 * application context. cardChecks calls the card validator directly. fieldsKeepTheirForm attaches
 * text watchers or uses the formatting field, sets raw text, and checks the text that is left
 * afterwards.
 */
package com.melnoren.android.UI.Widget;

import android.widget.EditText;

import com.melnoren.android.API.Utils.CreditCardValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the sign-up forms: the card checks (J10) and the phone, card and expiry fields (J4, J10). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    @Test
    public void cardChecks() {
        CreditCardValidator check = new CreditCardValidator();
        assertTrue(check.checkNumberValidity("4111 1111 1111 1111"));
        assertFalse(check.checkNumberValidity("4111 1111 1111 1112")); // Luhn
        assertFalse(check.checkNumberValidity("4111 1111 111"));       // too short
        assertFalse(check.checkNumberValidity("4111-1111-1111-1111"));

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month index 2 gives "03", and YEAR % 100 keeps two
        // digits, giving the MM/YY form the validator reads in the default time zone.
        String thisMonth = String.format(Locale.US, "%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        // Calendar.add also moves the year back, so a run in January yields month 12 of the
        // previous year rather than month 00.
        now.add(Calendar.MONTH, -1);
        String lastMonth = String.format(Locale.US, "%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        assertTrue(check.checkExpirationDate(thisMonth));
        assertFalse(check.checkExpirationDate(lastMonth));
        // A month of 13 and text without the slash must both be refused.
        assertFalse(check.checkExpirationDate("13/30"));
        assertFalse(check.checkExpirationDate("1230"));

        assertTrue(check.checkCVV("123") && check.checkCVV("1234"));
        assertFalse(check.checkCVV("12") || check.checkCVV("12a"));

        assertTrue(check.checkNameValidity("SARA TEST"));
        // A name must have two words separated by exactly one space.
        assertFalse(check.checkNameValidity("SARA") || check.checkNameValidity("SARA  TEST"));
    }

    @Test
    public void fieldsKeepTheirForm() {
        EditText phone = field();
        phone.addTextChangedListener(new PhoneNumberTextWatcher(9, phone));
        // The space and dash are stripped, and ten digits stay only because the text starts with
        // 0; the next input lacks that 0 and is cut to the limit of nine.
        phone.setText("050 123-45678");
        assertEquals("0501234567", phone.getText().toString()); // a leading 0 may add one digit
        phone.setText("5012345678");
        assertEquals("501234567", phone.getText().toString());

        EditText number = field();
        number.addTextChangedListener(new CardNumberTextWatcher(number));
        // Dashes become single spaces every four digits, and digits past the sixteenth are
        // dropped.
        number.setText("4111-1111-1111-1111-999");
        assertEquals("4111 1111 1111 1111", number.getText().toString());

        FormattedEditText date = new FormattedEditText(RuntimeEnvironment.getApplication());
        // Four plain digits come back with a slash inserted after the month.
        date.setText("0725");
        assertEquals("07/25", date.getStringText());
        date.setText("07/");
        date.getText().delete(2, 3); // deleting the '/' takes the month digit before it
        assertEquals("0", date.getStringText());
    }

    static EditText field() {
        return new EditText(RuntimeEnvironment.getApplication());
    }
}
