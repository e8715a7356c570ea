/*
 * Holds one named boolean property for status-changed events together with the UTC time its value
 * was last set, and renders it as JSON. setValue replaces the value and refreshes the timestamp
 * only on a real change, and reports whether one happened. Both JSON forms write the value as the
 * string "True" or "False"; addJsonProperty also adds timeOfSample and an uncertainty of 0 and
 * appends the entry to the given array.
 */
package com.amazon.alexa.vsk.clientlib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * AlexaClientEventProperty class holds property for StatusChanged event.
 * </p>
 */
final class AlexaClientEventProperty {
    private static final String TAG = AlexaClientEventProperty.class.getSimpleName();
    static final String NAMESPACE = "Alexa.Application";
    final String name;
    boolean value;
    /**
     * Set in the constructor and on each real change, not on every setValue call.
     */
    String timeOfSample;
    final AlexaClientManager.EventType eventType;

    AlexaClientEventProperty(String name, boolean value,AlexaClientManager.EventType eventType) {
        this.name = name;
        this.value = value;
        this.timeOfSample = getNowAsISO();
        this.eventType = eventType;
    }

    /**
     * Setting the value it already holds returns false and keeps the old timestamp.
     */
    final boolean setValue(boolean newValue) {
        boolean rc = (this.value != newValue);
        if (rc) {
            Log.i(TAG, this.name + " property is changed from " + this.value + " to " + newValue);
            this.value = newValue;
            this.timeOfSample = getNowAsISO();
        }
        return rc;
    }

    final boolean getValue() {
        return this.value;
    }

    final JSONObject getJsonProperty() throws JSONException {
        JSONObject jsonProperty = new JSONObject();
        jsonProperty.put("namespace", NAMESPACE);
        jsonProperty.put("name", this.name);
        jsonProperty.put("value", (this.value ? "True" : "False"));
        return jsonProperty;
    }

    final void addJsonProperty(final JSONArray propJsonList) throws JSONException {
        JSONObject jsonProperty = new JSONObject();
        jsonProperty.put("namespace", NAMESPACE);
        jsonProperty.put("name", name);
        jsonProperty.put("value", (value ? "True" : "False"));
        jsonProperty.put("timeOfSample", timeOfSample);
        jsonProperty.put("uncertaintyInMilliseconds", 0);
        propJsonList.put(jsonProperty);
    }

    private static String getNowAsISO() {
        // The literal 'Z' in the pattern is correct only because the formatter's zone is set to
        // UTC here.
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        // Milliseconds are padded to three digits: 7 ms gives ".007", 123 ms gives ".123".
        // A new formatter is built per call because SimpleDateFormat isn't thread-safe.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(tz);
        return df.format(new Date());
    }
}
