/*
 * Stand-in for the login SDK (a sign-in service, not served). See README.
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
