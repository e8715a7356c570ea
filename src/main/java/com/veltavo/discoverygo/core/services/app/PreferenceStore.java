package com.veltavo.discoverygo.core.services.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps on the device.
 */
public class PreferenceStore {
    private final SharedPreferences _preferences;

    public PreferenceStore(Context context) {
        _preferences = context.getSharedPreferences("discoverygo", Context.MODE_PRIVATE);
    }

    /** Keeps a String, Boolean, Integer or Long. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = _preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** @return the kept value, or null when none of that type is kept. */
    public <T> T get(String key, Class<T> type) {
        Object value = _preferences.getAll().get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
