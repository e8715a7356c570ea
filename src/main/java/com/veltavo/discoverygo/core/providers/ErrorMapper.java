package com.veltavo.discoverygo.core.providers;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.models.enums.MessageType;
import com.veltavo.platform.services.ConfigProvider;

import io.reactivex.Single;

/**
 * The text for a message type, from the settings value "error_&lt;type in lower case&gt;". Fails
 * when the settings have none.
 */
public final class ErrorMapper {
    private ErrorMapper() {}

    public static Single<String> map(MessageType type) {
        return Single.fromCallable(() -> {
            String text = ServiceLocator.get(ConfigProvider.class).getValue("error_" + type.name().toLowerCase(), String.class);
            if (text == null) {
                throw new IllegalArgumentException("No text for " + type);
            }
            return text;
        });
    }
}
