/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (not served; tokens
 * come from Google's servers): getToken makes a token from its input, the app's package, the
 * sender id and the scope (a SHA-1 digest in hex), so the same app and sender always get the same
 * token.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InstanceID {
    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getPackageName());
    }

    /**
     * Makes no network call and never blocks, unlike the library's getToken, which waits on
     * Google's servers.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (packageName + "|" + authorizedEntity + "|" + scope).getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
