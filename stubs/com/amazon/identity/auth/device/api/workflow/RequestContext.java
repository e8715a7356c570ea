/*
 * Stand-in for the login SDK (a sign-in service, not served). See README.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestContext {
    private final List<AuthorizeListener> listeners = new CopyOnWriteArrayList<>();

    private RequestContext() {}

    /**
     * The context is ignored here; the login SDK ties the request to it.
     */
    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public List<AuthorizeListener> getListeners() {
        return listeners;
    }
}
