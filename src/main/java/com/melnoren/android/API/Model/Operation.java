/*
 * Pairs an operation name with a user id, serialized under those JSON keys, and prints as
 * "operation : userId".
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class Operation {
    @SerializedName("operation")
    String operation;
    @SerializedName("userId")
    int userId;

    public Operation(String operation, int userId) {
        this.operation = operation;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return operation + " : " + userId;
    }
}
