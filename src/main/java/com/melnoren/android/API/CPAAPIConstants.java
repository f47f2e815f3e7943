/*
 * Holds values shared across the API layer: the locale used when formatting numbers, the minute
 * tolerances offered around a commute time, and nested groups for booking and country checks.
 */
package com.melnoren.android.API;

import java.util.Locale;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface CPAAPIConstants {

    /**
     * Used by CPAUtils.format, so numbers sent to the server and to the Google web services always
     * have ASCII digits and a '.' decimal point, whatever the device language is.
     */
    Locale DEFAULT_LOCALE = Locale.US;

    /**
     * The plus/minus tolerances, in minutes, a passenger can pick around a commute time. The
     * dialog shows one label per entry in this order. 10 must stay in the list: it is the default
     * and the fallback for an unknown range.
     */
    int[] RANGES_MINUTES = {5, 10, 15, 20, 30};

    /**
     * Booking constants. Implemented by the booking ticket views.
     */
    interface Booking {
    }

    /**
     * Groups the country list; a device country must match one of these entries to pass the check.
     */
    interface CPALocale {
        /**
         * Upper-case ISO country codes the app runs in, checked by CPAUtils.checkLocale.
         */
        String[] AVAILABLE_LOCALES = {"AE"};
    }
}
