package com.veltavo.discoverygo.core.navigation.args.activation;

import java.io.Serializable;

/**
 * Arguments of the activation screen. It needs none yet.
 */
public class ActivationArgs implements Serializable {
    public static ActivationArgs create() {
        return new ActivationArgs();
    }
}
