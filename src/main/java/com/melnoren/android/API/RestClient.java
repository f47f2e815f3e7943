/*
 * Builds Retrofit service proxies whose URL is the configured server plus a path prefix, with Gson
 * for bodies, and caches the main API proxy. create makes a new adapter on every call, so each
 * web-service client caches its own result.
 */
package com.melnoren.android.API;

import com.google.gson.Gson;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The backend client. Its base URL is the setting "melnoren.server" (a Java system property,
 * by default this machine), read on every request; the web-service clients share it.
 */
public class RestClient {

    private static CPAAPI api;

    static Endpoint endpoint(final String path) {
        return new Endpoint() {
            @Override
            public String getUrl() {
                // The property is read here, not once at build time, so changing it later
                // redirects proxies that already exist.
                return System.getProperty("melnoren.server", "http://127.0.0.1:8080") + path;
            }

            @Override
            public String getName() {
                return path;
            }
        };
    }

    public static <T> T create(String path, Class<T> service) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint(path))
                .setConverter(new GsonConverter(new Gson()))
                .build()
                .create(service);
    }

    public static synchronized CPAAPI get() {
        if (api == null) {
            api = create("", CPAAPI.class);
        }
        return api;
    }
}
