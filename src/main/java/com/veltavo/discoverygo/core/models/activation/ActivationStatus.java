/*
 * Carries whether activation succeeded, as the activation poll emits it.
 */
package com.veltavo.discoverygo.core.models.activation;

/**
 * The result of activation.
 */
public class ActivationStatus {
    public final boolean _isActivated;

    public ActivationStatus(boolean isActivated) {
        _isActivated = isActivated;
    }
}
