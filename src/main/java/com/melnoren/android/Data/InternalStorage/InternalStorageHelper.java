/*
 * Singleton wrapper over two private SharedPreferences files: a general one exposed by
 * getPreferences and a string key-value map. createPreferences must run first with a Context;
 * until then isInitialized is false and the map methods have no file to use. The map file stores a
 * version number, and opening it with a stored version below the current one wipes it.
 */
package com.melnoren.android.Data.InternalStorage;

import android.content.Context;
import android.content.SharedPreferences;

public class InternalStorageHelper {

    private static final String FOLDER_NAME = ".CPA";
    private static final String FOLDER_NAME_MAP = ".CPA_map";
    private static final String FOLDER_MAP_VERSION_TAG = "version";
    private static final int FOLDER_MAP_VERSION = 1;

    public static InternalStorageHelper getInstance() {
        return instance;
    }

    private static InternalStorageHelper instance = new InternalStorageHelper();

    SharedPreferences preferences;
    SharedPreferences mapPreferences;

    private InternalStorageHelper() {
    }

    public void createPreferences(Context context) {
        preferences = context.getSharedPreferences(FOLDER_NAME, Context.MODE_PRIVATE);
        mapPreferences = context.getSharedPreferences(FOLDER_NAME_MAP, Context.MODE_PRIVATE);
        // A fresh file reads 0, so the first run clears it and writes version 1. Raising
        // FOLDER_MAP_VERSION to 2 would drop every stored map entry once.
        if (mapPreferences.getInt(FOLDER_MAP_VERSION_TAG, 0) < FOLDER_MAP_VERSION) {
            mapPreferences.edit().clear().putInt(FOLDER_MAP_VERSION_TAG, FOLDER_MAP_VERSION).apply();
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public static boolean isInitialized() {
        return instance.preferences != null && instance.mapPreferences != null;
    }

    /**
     * Returns whether the tag existed before this write, so true means an overwrite. apply updates
     * memory at once and writes to disk in the background.
     */
    public boolean putToMap(String tag, String value){
        boolean result = false;
        if (mapPreferences.contains(tag))
            result = true;

        mapPreferences.edit().putString(tag, value).apply();
        return result;
    }

    /**
     * Null when the tag was never stored.
     */
    public String getFromMap(String tag) {
        return mapPreferences.getString(tag, null);
    }
}
