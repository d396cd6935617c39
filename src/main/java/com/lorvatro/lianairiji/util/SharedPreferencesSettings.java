/*
 * Wraps one private SharedPreferences file so that string and boolean settings are read with a
 * caller-given fallback and written without blocking.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesSettings {
    /**
     * Every instance opens this same file, whatever Context it gets, so a value written through
     * one instance is seen by the others.
     */
    public static final String PREFERENCE_NAME = "lianairiji_settings";
    private final SharedPreferences settings;

    public SharedPreferencesSettings(Context context) {
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defValue) {
        return settings.getString(key, defValue);
    }

    public boolean getPreferenceValue(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply() updates memory at once and the disk later, so a read right after sees the new
        // value.
        settings.edit().putString(key, value).apply();
    }

    public void setPreferenceValue(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }
}
