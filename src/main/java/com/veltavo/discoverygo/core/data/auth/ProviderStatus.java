package com.veltavo.discoverygo.core.data.auth;

/**
 * The TV provider sign-in: whether the device is activated, and the provider's image.
 */
public class ProviderStatus {
    public final boolean _isActivated;
    public final String _imageUrl;

    public ProviderStatus(boolean isActivated, String imageUrl) {
        _isActivated = isActivated;
        _imageUrl = imageUrl;
    }
}
