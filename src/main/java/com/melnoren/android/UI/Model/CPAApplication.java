package com.melnoren.android.UI.Model;

import android.support.multidex.MultiDexApplication;

import com.melnoren.android.API.GooglePlaces.GooglePlacesApiHelper;
import com.melnoren.android.API.Utils.CPAUtils;
import com.melnoren.android.Analytics.MixpanelHelper;
import com.melnoren.android.Analytics.SimpleAnalyticHelper;

/**
 * Extends MultiDexApplication so multidex is installed before the app code runs.
 */
public class CPAApplication extends MultiDexApplication
{

    @Override
    public void onCreate() {
        super.onCreate();
        // The helpers that the screens and the push service read keep nothing until these run.
        CPAUtils.initialize(this);
        MixpanelHelper.initialize(this);
        SimpleAnalyticHelper.initialize(this);
        GooglePlacesApiHelper.initialize(this);
    }
}
