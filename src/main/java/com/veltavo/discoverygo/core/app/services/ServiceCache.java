/*
 * Stores response text by URL in a ConcurrentHashMap. get returns null for a URL never stored, or
 * for any URL after clear.
 */
package com.veltavo.discoverygo.core.app.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content service's answers by URL, kept until cleared.
 */
public class ServiceCache {
    private final Map<String, String> _responses = new ConcurrentHashMap<>();

    public String get(String url) {
        return _responses.get(url);
    }

    public void put(String url, String response) {
        // ConcurrentHashMap rejects nulls, so a null URL or response throws NullPointerException
        // here.
        _responses.put(url, response);
    }

    public void clear() {
        _responses.clear();
    }
}
