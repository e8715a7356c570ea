/*
 * Exposes the minimum service version through Settings and Entries objects, which read the outer
 * instance's ConfigProvider. Nothing is cached between calls.
 */
package com.veltavo.config.service;

import com.veltavo.models.api.ServiceVersion;
import com.veltavo.platform.services.ConfigProvider;

/**
 * The service settings, read from the same settings file as ConfigProvider.
 */
public class ConfigService {
    private final ConfigProvider _config;

    public ConfigService(ConfigProvider config) {
        _config = config;
    }

    public Settings getSettings() {
        return new Settings();
    }

    public class Settings {
        public Entries getEntries() {
            return new Entries();
        }
    }

    public class Entries {
        public ServiceVersion getVersion() {
            // Each call reads "minimum_version" again and wraps it in a new ServiceVersion, so a
            // changed setting shows on the next call.
            return new ServiceVersion(_config.getValue("minimum_version", String.class));
        }
    }
}
