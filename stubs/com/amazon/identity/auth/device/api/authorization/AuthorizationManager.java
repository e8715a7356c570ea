/*
 * Stand-in for the login SDK (a sign-in service, not served): signs in at once and answers each
 * request with a new access token that it issues itself. See README.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public final class AuthorizationManager {
    private AuthorizationManager() {}

    private static AuthorizeResult issueToken() {
        return new AuthorizeResult("Atza|" + UUID.randomUUID());
    }

    /**
     * The result goes to the listeners registered on the request's context.
     */
    public static void authorize(AuthorizeRequest request) {
        AuthorizeResult result = issueToken();
        for (AuthorizeListener listener : request.requestContext.getListeners()) {
            listener.onSuccess(result);
        }
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(issueToken());
    }
}
