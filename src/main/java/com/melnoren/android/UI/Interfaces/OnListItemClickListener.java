/*
 * Callback interface that reports a clicked list item as an int.
 */
package com.melnoren.android.UI.Interfaces;

public interface OnListItemClickListener {
    void onItemClick(int item);
}
