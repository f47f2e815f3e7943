package com.melnoren.android.UI.Model;

import android.support.multidex.MultiDexApplication;

/**
 * Extends MultiDexApplication so multidex is installed before the app code runs.
 */
public class CPAApplication extends MultiDexApplication
{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
