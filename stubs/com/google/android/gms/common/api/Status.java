/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome of a
 * stand-in Places call (code 0 is success).
 */
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Status, this one has no getStatusCode(); use isSuccess().
 */
public final class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
