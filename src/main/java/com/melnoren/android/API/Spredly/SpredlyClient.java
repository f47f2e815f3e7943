package com.melnoren.android.API.Spredly;

import com.melnoren.android.API.RestClient;

/**
 * The card tokenizer client, on the server of the "melnoren.server" setting (see RestClient).
 */
public class SpredlyClient {

    private static SpredlyAPI api;

    public static synchronized SpredlyAPI get() {
        if (api == null) {
            api = RestClient.create("/v1", SpredlyAPI.class);
        }
        return api;
    }
}
