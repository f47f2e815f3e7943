/*
 * Callbacks for moving to the next page or the previous page.
 */
package com.melnoren.android.UI.Widget;

public abstract interface OnPageChangeListener {
    void onNextPage();
    void onPreviousPage();
}
