/*
 * Static helpers that record which tutorials were already seen, as boolean flags keyed by the four
 * constants in InternalStorageHelper's preferences. They also launch TutorialActivity with a set
 * of images. check and clear do nothing against storage until InternalStorageHelper is
 * initialized; remember writes without that test.
 */
package com.melnoren.android.UI.Tutorial;

import android.app.Activity;
import android.content.Intent;

import com.melnoren.android.Data.InternalStorage.InternalStorageHelper;
import com.melnoren.android.R;

public abstract class TutorialManager {
    public final static String FIRST_RIDE = "first_ride";
    public final static String BL_GENERATED = "bl_generated";
    public final static String FIRST_ACCEPT = "first_accept";
    public final static String FIRST_NOW = "first_now";

    public static boolean check(String tut) {
        InternalStorageHelper ih = InternalStorageHelper.getInstance();
        // Before storage is initialized, every tutorial reads as not seen.
        if (InternalStorageHelper.isInitialized()) {
            return ih.getPreferences().getBoolean(tut, false);
        }
        return false;
    }

    public static void rememberTrue(String tut) {
        remember(tut, true);
    }

    public static void remember(String tut, boolean flag) {
        InternalStorageHelper ih = InternalStorageHelper.getInstance();
        // apply() writes the preference asynchronously; unlike check and clear, this method does
        // not test isInitialized first.
        ih.getPreferences().edit().putBoolean(tut, flag).apply();
    }

    public static void show(Activity parent, int[] resArray) {
        Intent i = new Intent(parent, TutorialActivity.class);
        // The key must match the one TutorialActivity.onCreate reads, or the activity falls back
        // to its default image.
        i.putExtra("res_array", resArray);
        parent.startActivity(i);
        parent.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void clear() {
        if (InternalStorageHelper.isInitialized()) {
            InternalStorageHelper.getInstance().getPreferences().edit()
                    .remove(FIRST_RIDE)
                    .remove(BL_GENERATED)
                    .remove(FIRST_ACCEPT)
                    .remove(FIRST_NOW)
                    .apply();
        }
    }
}
