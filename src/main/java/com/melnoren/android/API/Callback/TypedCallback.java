/*
 * Reports an asynchronous request's outcome: a success flag, a typed result and an error message.
 */
package com.melnoren.android.API.Callback;

public interface TypedCallback<T> {
    void onRequestComplete(boolean success, T result, String error);
}
