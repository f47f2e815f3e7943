/*
 * Maps a payment response, through Gson's SerializedName keys, onto a top-level message and status
 * plus a nested transaction and payment method. isSuccess is the single gate for the card data.
 * Each card getter calls it first and returns its field only when it passes; otherwise strings
 * come back null and month and year come back -1, so callers never reach into the nested objects.
 */
package com.melnoren.android.API.Spredly.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpredlyInputModel {

    @SerializedName("message")
    String message;
    @SerializedName("status")
    int status;
    @SerializedName("transaction")
    SpredlyTransaction transaction;

    public String getMessage() {
        return message;
    }

    /**
     * Passes only when a transaction and its payment method were both parsed, succeeded is true,
     * and the errors list is absent or empty; a missing succeeded key leaves Gson's default of
     * false.
     */
    public boolean isSuccess() {
        return transaction != null && transaction.payment_method != null && transaction.succeeded && (transaction.payment_method.errors == null || transaction.payment_method.errors.isEmpty());
    }

    public int getStatus() {
        return status;
    }

    public String getPaymentToken() {
        return isSuccess()? transaction.payment_method.token : null;
    }

    public String getLastFourDigits() {
        return isSuccess()? transaction.payment_method.last_four_digits : null;
    }

    public String getVerificationValue() {
        return isSuccess()? transaction.payment_method.verification_value : null;
    }

    public int getMonth() {
        return isSuccess()? transaction.payment_method.month : -1;
    }

    public int getYear() {
        return isSuccess()? transaction.payment_method.year : -1;
    }

    class SpredlyTransaction {
        @SerializedName("message")
        String message;
        @SerializedName("payment_method")
        PaymentMethod payment_method;
        @SerializedName("succeeded")
        boolean succeeded;
        @SerializedName("token")
        String token;

    }

    class PaymentMethod {

        @SerializedName("card_type")
        String card_type;
        @SerializedName("errors")
        List<Object> errors;
        @SerializedName("last_four_digits")
        String last_four_digits;
        @SerializedName("month")
        int month;
        @SerializedName("payment_method_type")
        String payment_method_type;
        @SerializedName("token")
        String token;
        @SerializedName("verification_value")
        String verification_value;
        @SerializedName("year")
        int year;
    }
}
