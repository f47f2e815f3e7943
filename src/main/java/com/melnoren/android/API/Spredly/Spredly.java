/*
 * Constant query values that SpredlyHelper passes to each card verification request.
 */
package com.melnoren.android.API.Spredly;

public interface Spredly {
    static final String ENVIRONMENT_KEY = "YOUR_SPREEDLY_ENVIRONMENT_KEY";
    static final String KIND_CREDIT_CARD = "credit_card";
}
