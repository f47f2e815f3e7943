/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in login answers without
 * opening a Facebook screen (see FacebookSdk), so no activity result is ever one of its own and
 * onActivityResult always returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
