/*
 * Validates card form input with pure string checks: number length and Luhn checksum, MM/YY expiry
 * against the device clock, CVV digit count and a two-word owner name. Every method returns false
 * for null, and each parse runs only after a regex has accepted the shape, so malformed text never
 * throws.
 */
package com.melnoren.android.API.Utils;

import java.util.Calendar;

/**
 * Checks the fields of the card form before the card is sent for tokenisation. Each check takes
 * the text as the form shows it.
 */
public class CreditCardValidator {

    static final int MIN_NUMBER_LENGTH = 13;
    static final int MAX_NUMBER_LENGTH = 19;

    /**
     * The number may be grouped with spaces, e.g. "4111 1111 1111 1111". The digits must have a
     * card number's length and pass the Luhn check.
     */
    public boolean checkNumberValidity(String number) {
        if (number == null) {
            return false;
        }
        // Only spaces are removed; dashes or other separators stay in, and the digit regex below
        // then rejects the number.
        String digits = number.replaceAll(" ", "");
        if (digits.length() < MIN_NUMBER_LENGTH || digits.length() > MAX_NUMBER_LENGTH || !digits.matches("[0-9]+")) {
            return false;
        }
        // Luhn: from the right, every second digit is doubled, and 9 is taken off a result above
        // 9. The sum must end in 0.
        int sum = 0;
        boolean doubled = false;
        // For 4111111111111111, the seven doubled 1s give 14 and the leading 4 doubles to 8, while
        // the eight undoubled 1s add 8, so the sum is 30 and the number passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * "MM/YY" with a month from 01 to 12, e.g. "07/25" for July 2025. A card is valid to the end
     * of its month, so the current month still passes.
     */
    public boolean checkExpirationDate(String date) {
        if (date == null || !date.matches("[0-9]{2}/[0-9]{2}")) {
            return false;
        }
        int month = Integer.parseInt(date.substring(0, 2));
        // Two-digit years map to 2000 through 2099, so 99 means 2099.
        int year = Integer.parseInt(date.substring(3, 5)) + 2000;
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to match the 01-12 field; in March 2025,
        // "03/25" passes and "02/25" fails.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    /**
     * Three digits, or four as on the front of some cards.
     */
    public boolean checkCVV(String cvv) {
        return cvv != null && cvv.matches("[0-9]{3,4}");
    }

    /**
     * The owner is split at single spaces into first and last name, so at least two words are
     * needed and neither of the first two may be empty.
     */
    public boolean checkNameValidity(String owner) {
        if (owner == null) {
            return false;
        }
        // Splitting on a single space means a double space yields an empty second word, so "Ana
        // Ruiz" fails.
        String[] names = owner.trim().split(" ");
        return names.length >= 2 && !names[0].isEmpty() && !names[1].isEmpty();
    }
}
