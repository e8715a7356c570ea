package com.veltavo.discoverygo.core.services;

import com.veltavo.discoverygo.core.data.auth.ProviderStatus;
import com.veltavo.discoverygo.core.models.activation.ActivationStatus;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * TV-provider activation, as the content service's provider status tells it.
 */
public final class ActivationService {
    static final long POLL_SECONDS = 2;

    private ActivationService() {}

    /** @return whether the last provider status known says activated. */
    public static boolean isActivated() {
        ProviderStatus status = ContentService.getProviderStatus();
        return status != null && status._isActivated;
    }

    /**
     * Asks the provider status every two seconds until it differs from what was known at
     * subscription, and emits that result of activation once.
     */
    public static Observable<ActivationStatus> getActivationStatus() {
        return Observable.defer(() -> {
            boolean before = isActivated();
            return Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS)
                    .concatMapSingle(tick -> ContentService.refreshProviderStatus(null))
                    .filter(status -> status._isActivated != before)
                    .take(1)
                    .map(status -> new ActivationStatus(status._isActivated));
        });
    }
}
