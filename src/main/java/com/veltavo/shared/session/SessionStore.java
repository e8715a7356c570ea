/*
 * Writes the session token to the PreferenceStore from the ServiceLocator under the key TOKEN; the
 * class is used only through its static method.
 */
package com.veltavo.shared.session;

import android.content.Context;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.PreferenceStore;

/**
 * The session's token, kept on the device.
 */
public final class SessionStore {
    static final String TOKEN = "sessionToken";

    private SessionStore() {}

    public static void setToken(Context context, String token) {
        ServiceLocator.get(PreferenceStore.class).put(TOKEN, token);
    }
}
