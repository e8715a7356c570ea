/*
 * Sends LWA authorize, get-token and refresh requests either to AuthorizationManager or to an
 * in-process mock. With mocking on, each request stores its listener in a static field and sets
 * actionType. An LwaMockServer thread started by start() then answers the pending action every 2
 * s, calling the listener with a null result and going back to IDLE. isUseMockedService returns
 * false, so start does nothing and every request goes to AuthorizationManager.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

class AlexaClientAuthMockLWAService {
    /**
     * Uses AlexaClientAuthManager's simple name as its log tag, so both classes log under one tag.
     */
    private static final String TAG = AlexaClientAuthManager.class.getSimpleName();
    private static final long LWA_MOCK_SERVER_IDLE_TIME = 2000;

    /**
     * Token returned by getLwaToken; the listeners use it in place of the null result the mock
     * passes.
     */
    private static final String LWA_MOCKED_TEST_ACCESS_KEY = "Atza|MockedTestLWAToken";
    private static AuthorizeListener sAuthorizeListener;
    private static Listener<AuthorizeResult,AuthError> sGetTokenListener;
    private static Listener<AuthorizeResult,AuthError> sRefreshTokenListener;

    /**
     * Holds one pending request at a time; a new request overwrites it if the server thread has
     * not read it yet.
     */
    private ACTION_TYPE actionType = ACTION_TYPE.IDLE;

    void start() {
        if (isUseMockedService()) {
            Log.i(TAG, "LWA mock service is started!");
            LwaMockServer mockServer = new LwaMockServer(this);
            mockServer.start();
        }
    }

    /**
     * In the real branch the listener argument is not passed on; AuthorizationManager reports the
     * outcome to the listener registered on requestContext.
     */
    void authorize(RequestContext requestContext, Scope[] scopes, AuthorizeListener listener) {
        if (this.isUseMockedService()) {
            AlexaClientAuthMockLWAService.sAuthorizeListener = listener;
            this.actionType = ACTION_TYPE.AUTHORIZE;
            Log.i(TAG, "Authorize requested by client");
        } else {
            Log.i(TAG, "LWA Authentication: call Authorize...");
            AuthorizationManager.authorize(
                    new AuthorizeRequest.Builder(requestContext)
                            .addScopes(scopes)
                            .shouldReturnUserData(false)
                            .showProgress(false)
                            .build());
        }
    }

    void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult,AuthError> listener) {
        if (this.isUseMockedService()) {
            AlexaClientAuthMockLWAService.sGetTokenListener = listener;
            this.actionType = ACTION_TYPE.GET_TOKEN;
            Log.i(TAG, "GetToken requested by client");
        } else {
            AuthorizationManager.getToken(context, scopes, listener);
        }
    }

    /**
     * Outside the mock, a refresh makes the same AuthorizationManager.getToken call as getToken,
     * and only the listener differs.
     */
    void refreshToken(Context context, Scope[] scopes, Listener<AuthorizeResult,AuthError> listener) {
        if (this.isUseMockedService()) {
            AlexaClientAuthMockLWAService.sRefreshTokenListener = listener;
            this.actionType = ACTION_TYPE.REFRESH_TOKEN;
            Log.i(TAG, "RefreshToken requested by client");
        } else {
            AuthorizationManager.getToken(context, scopes, listener);
        }
    }

    String getLwaToken() {
        return LWA_MOCKED_TEST_ACCESS_KEY;
    }

    /*
     * The mocked LWA service is disabled.
     */
    boolean isUseMockedService() {
        return false;
    }

    enum ACTION_TYPE {
        IDLE,
        AUTHORIZE,
        GET_TOKEN,
        REFRESH_TOKEN
    }

    /**
     * Polling thread that stands in for the LWA server; its loop never exits.
     */
    static class LwaMockServer extends Thread {
        final AlexaClientAuthMockLWAService mockServer;
        private int authRequestCount;

        LwaMockServer(AlexaClientAuthMockLWAService mockLWAService) {
            mockServer = mockLWAService;
            authRequestCount = 0;
        }

        public void run () {
            while (true) {
                safeWait(LWA_MOCK_SERVER_IDLE_TIME);
                if (mockServer.actionType == ACTION_TYPE.IDLE)
                    continue;

                // Authorize fails until the request count reaches getMaxAuthErrorCount. With 3,
                // the first and second requests get errors and the third succeeds; with -1 the
                // first one succeeds.
                if (mockServer.actionType == ACTION_TYPE.AUTHORIZE) {
                    authRequestCount++;
                    if (authRequestCount < getMaxAuthErrorCount()) {
                        sAuthorizeListener.onError(new AuthError("Authentication is not available yet",
                                AuthError.ERROR_TYPE.ERROR_UNKNOWN));
                    } else {
                        sAuthorizeListener.onSuccess(null);
                    }
                } else if (mockServer.actionType == ACTION_TYPE.GET_TOKEN) {
                    // Get-token and refresh always succeed here, with a null result.
                    sGetTokenListener.onSuccess(null);
                } else if (mockServer.actionType == ACTION_TYPE.REFRESH_TOKEN) {
                    sRefreshTokenListener.onSuccess(null);
                }

                // Reset after each answer, so each request is answered once.
                mockServer.actionType = ACTION_TYPE.IDLE;
            }
        }

        private void safeWait(long millisecs) {
            try {
                sleep(millisecs);
            } catch (InterruptedException ex) {
                // Nothing to do.
            }
        }

        /**
         * Reads the test preference; the "-1" fallback or a non-numeric value gives -1, which
         * makes every authorize succeed.
         */
        private int getMaxAuthErrorCount() {
            int errorCount = -1;
            try {
                String count = AlexaClientManager.getPreferenceValue(AlexaClientManager.PREFERENCE_TEST_LWA_AUTH_FAILURES, "-1");
                errorCount = Integer.parseInt(count);
            } catch (NumberFormatException ex) {
                // Nothing to do
            }

            return errorCount;
        }
    }

}
