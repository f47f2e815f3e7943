/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a client
 * of the stand-in Places service. It is connected from connect() to disconnect(); there is no
 * Play services app to bind to.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
    private boolean connected;

    private GoogleApiClient() {
    }

    /**
     * This connects at once and calls no connection callbacks, unlike Play services, where
     * connecting is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
