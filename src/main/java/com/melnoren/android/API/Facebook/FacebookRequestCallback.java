/*
 * Reports whether a Facebook fetch succeeded, with the raw JSON text.
 */
package com.melnoren.android.API.Facebook;

public interface FacebookRequestCallback {
    void onFetchingCompleted(boolean success, String json);

}
