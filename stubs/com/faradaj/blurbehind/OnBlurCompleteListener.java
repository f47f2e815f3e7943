/*
 * Stand-in for BlurBehind's com.faradaj.blurbehind.OnBlurCompleteListener (not served): told when
 * the calling screen has been captured and blurred.
 */
package com.faradaj.blurbehind;

public interface OnBlurCompleteListener {
    void onBlurComplete();
}
