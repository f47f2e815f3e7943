/*
 * Base for parsed server replies carrying a numeric status and a message; subclasses read both
 * fields directly.
 */
package com.melnoren.android.API.Model;

import com.google.gson.annotations.SerializedName;

public class BaseInputModel {
    @SerializedName("status")
    int status;
    @SerializedName("message")
    String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
