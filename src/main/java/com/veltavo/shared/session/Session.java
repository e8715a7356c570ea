/*
 * A single shared instance that starts a sign-out through ContentService.signOut and hands its
 * completion or error to the LogoutCallback on SchedulerProvider's main-thread scheduler. logout
 * returns at once, and the callback runs later, once the main looper runs the posted task.
 */
package com.veltavo.shared.session;

import android.content.Context;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.platform.services.SchedulerProvider;

/**
 * The TV-provider session, signed out through the content service.
 */
public final class Session {
    private static final Session INSTANCE = new Session();

    private Session() {}

    public static Session getInstance() {
        return INSTANCE;
    }

    public void logout(Context context, LogoutCallback callback) {
        ContentService.signOut().observeOn(ServiceLocator.get(SchedulerProvider.class).mainThread())
                .subscribe(callback::onLogout, callback::onError);
    }
}
