/*
 * Callback interface whose single method passes a day as an int.
 */
package com.melnoren.android.UI.Interfaces;

public interface OnChangeDayListener
{
    void OnChangeDay(int dayName);
}
