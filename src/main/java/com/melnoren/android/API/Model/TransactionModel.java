/*
 * Gson-mapped transaction with an amount, a type string and a timestamp stored in seconds.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class TransactionModel {
    @SerializedName("amount")
    int amount;
    @SerializedName("timestamp")
    int timestamp;
    @SerializedName("type")
    String type;

    /**
     * The value widens to long before the multiply, so seconds become milliseconds without int
     * overflow: 86400 becomes 86400000.
     */
    public long getTimestamp() {
        return timestamp*1000L;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
