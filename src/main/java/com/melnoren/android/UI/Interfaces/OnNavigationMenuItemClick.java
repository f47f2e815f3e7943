/*
 * Callback for a clicked navigation entry, given its position, AdapterView and item View.
 */
package com.melnoren.android.UI.Interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface OnNavigationMenuItemClick
{
    void onNavigationItemClick(int position, AdapterView<?> parent, View view);
}
