/*
 * Receives the outcome of Session.logout and writes it to the app logger, naming the requester's
 * class; the requester must be non-null, since both methods call getClass on it.
 */
package com.veltavo.shared.session;

import com.veltavo.discoverygo.core.ServiceLocator;

/**
 * Logs the end of a sign-out asked for by a component.
 */
public class LogoutCallback {
    private final Object _requester;

    public LogoutCallback(Object requester) {
        _requester = requester;
    }

    public void onLogout() {
        ServiceLocator.getAppLogger().info("Signed out for " + _requester.getClass().getSimpleName());
    }

    public void onError(Throwable error) {
        ServiceLocator.getAppLogger().error("Sign-out for " + _requester.getClass().getSimpleName() + " failed", error);
    }
}
