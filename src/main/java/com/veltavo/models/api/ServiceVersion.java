package com.veltavo.models.api;

/**
 * The minimum app version the service still accepts.
 */
public class ServiceVersion {
    private final String _minimumVersionRequired;

    public ServiceVersion(String minimumVersionRequired) {
        _minimumVersionRequired = minimumVersionRequired;
    }

    public String getMinimumVersionRequired() {
        return _minimumVersionRequired;
    }

    /**
     * Compares dotted numbers part by part: "1.10" is greater than "1.9", and a missing part
     * counts as 0, so "2.0" equals "2".
     */
    public boolean isGreaterThan(String version) {
        String[] minimum = _minimumVersionRequired.split("\\.");
        String[] other = version.split("\\.");
        for (int i = 0; i < Math.max(minimum.length, other.length); i++) {
            int a = i < minimum.length ? Integer.parseInt(minimum[i].trim()) : 0;
            int b = i < other.length ? Integer.parseInt(other[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
