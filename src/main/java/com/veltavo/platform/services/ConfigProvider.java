package com.veltavo.platform.services;

import android.content.Context;

import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.enums.StringConfigurationKey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from the settings file that ships with it (assets/settings.json):
 * "strings" and "ints" by configuration key in lower case, "values" by name. A system property
 * "discoverygo.&lt;name&gt;" overrides a named value, so a run can point the app elsewhere.
 */
public class ConfigProvider {
    static final String SETTINGS_FILE = "settings.json";
    private static final String OVERRIDE_PREFIX = "discoverygo.";

    private final Context _context;
    private JSONObject _settings;

    public ConfigProvider(Context context) {
        _context = context;
    }

    public String getString(StringConfigurationKey key) {
        return settings().optJSONObject("strings").optString(key.name().toLowerCase(), null);
    }

    public int getInt(IntConfigurationKey key) {
        return settings().optJSONObject("ints").optInt(key.name().toLowerCase());
    }

    /**
     * @return the named value as the given type, or null when the settings have none.
     */
    public <T> T getValue(String name, Class<T> type) {
        String override = System.getProperty(OVERRIDE_PREFIX + name);
        Object value = override != null ? override : settings().optJSONObject("values").opt(name);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private synchronized JSONObject settings() {
        if (_settings == null) {
            try (InputStream in = _context.getAssets().open(SETTINGS_FILE)) {
                _settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("The settings file can't be read", e);
            }
        }
        return _settings;
    }
}
