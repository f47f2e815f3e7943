/*
 * Callback interface taking one int day argument through onSwipe.
 */
package com.melnoren.android.UI.Interfaces;

public interface OnSwipeListener {
    void onSwipe(int day);
}
