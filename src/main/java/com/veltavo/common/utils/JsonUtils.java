package com.veltavo.common.utils;

import org.json.JSONObject;

/**
 * Writes objects as JSON for the logs: collections as arrays, beans by their getters.
 */
public final class JsonUtils {
    private JsonUtils() {}

    public static String toJson(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }
}
