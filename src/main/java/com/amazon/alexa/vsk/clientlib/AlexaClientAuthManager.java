/*
 * Keeps an LWA access token for the Alexa service and tracks the user's sign-in state through five
 * status codes. The Activity lifecycle calls and startLWA ask for a stored token. Failures queue
 * RequestContextCreationRunner, which builds a RequestContext and runs an interactive authorize,
 * with a growing delay and a retry cap. A background LwaTokenAutoRefresherTask watches the token's
 * age and calls refreshAccessToken, which blocks on a one-permit semaphore until
 * LwaRefreshTokenListener hands the permit back. The listeners and the runner are static fields
 * bound to the most recently constructed manager, and reaching ACTIVE resets the retry state and
 * notifies the event manager.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

final class AlexaClientAuthManager implements AlexaClientManager.AuthManager {
    private static final String TAG = "AlexaClientAuthManager";

    // After this time the access token is refreshed in background.
    private static final long LWA_TOKEN_VALID_TIME = 3600000;
    /**
     * Interval, in ms, at which the refresher thread checks the token's age, so a refresh starts
     * within about 5 s of the token turning 3,600,000 ms old.
     */
    private static final long LWA_TOKEN_EXPIRATION_CHECK_TIME = 5000;

    // To prevent updating the user status too fast, we will allow it to happen no more than
    // once every 10 seconds
    private static final long MIN_USER_LOGIN_RETRY_WAIT_TIME = 10000;
    /**
     * Delay before RequestContextCreationRunner tries again when there is no application context
     * yet.
     */
    private static final long REQUEST_CONTEXT_CREATION_WAIT_TIME = 3000;
    /**
     * Failure count at which queueContextCreationAndLogin stops scheduling: the fifth failure
     * since the last success gives up.
     */
    private static final int MAX_AUTHORIZE_RETRY_COUNT = 5;

    private static final String ALEXA_SCOPE_NAME = "alexa::async_event:write";
    private static final String ALEXA_PROACTIVE_SCOPE_NAME = "alexa::skill:proactive_enablement";
    /**
     * Single permit for lockForAccessToken; refreshAccessToken takes it before the request, then
     * waits on a second acquire until a refresh listener returns it.
     */
    private static final int AVAILABLE_ACCESS_TOKEN_ACCESS = 1;

    /**
     * Listener objects passed to the mock service and the RequestContext; each constructor call
     * rebinds them to the new manager.
     */
    private static LwaLoginListener sLwaLoginListener;
    private static LwaGetTokenListener sLwaGetTokenListener;
    private static LwaRefreshTokenListener sLwaRefreshTokenListener;

    /**
     * Sign-in states: OFF before onCreate, OFFLINE when not signed in, SSO while onStart fetches a
     * stored token, SIGNING during startLWA or an interactive login, and ACTIVE once a token is
     * held.
     */
    private static final int USER_STATUS_OFF = 0;
    private static final int USER_STATUS_OFFLINE = 1;
    private static final int USER_STATUS_SSO = 2;
    private static final int USER_STATUS_SIGNING = 3;
    private static final int USER_STATUS_ACTIVE = 4;

    private int curUserStatus = USER_STATUS_OFF;
    /**
     * Null until a get-token or authorize call succeeds; discovery events read it through
     * getAccessToken.
     */
    private String accessToken;

    // LWA request context
    private RequestContext requestContext;

    /**
     * Elapsed-realtime stamp of the last token update, which the refresher thread compares against
     * LWA_TOKEN_VALID_TIME.
     */
    private long lastTokenUpdatedTime;
    /**
     * Only setUserStatus sets this. onCreate changes the status directly and leaves the stamp
     * alone, so it does not hold back canRetryLogin in the following onStart.
     */
    private long lastUserStatusChangedTime;
    private static RequestContextCreationRunner sRequestContextCreationRunner;
    /**
     * True while a context-creation job is queued. It blocks refreshAccessToken and duplicate
     * scheduling, and a queued job that finds it cleared abandons itself.
     */
    private static AtomicBoolean sWaitRequestContextCreation = new AtomicBoolean(false);
    /**
     * Failures since the last success; it scales the retry delay and is reset when status reaches
     * ACTIVE or a refresh succeeds.
     */
    private static int sAuthorizeRetryCount;
    private Semaphore lockForAccessToken;
    private AlexaClientAuthMockLWAService lwaMockService;

    /**
     * Binds the listeners and runner to this instance and starts the refresher thread at once; the
     * thread polls from then on but does nothing until status is ACTIVE.
     */
    AlexaClientAuthManager() {
        sLwaLoginListener = new LwaLoginListener(this);
        sLwaGetTokenListener = new LwaGetTokenListener(this);
        sLwaRefreshTokenListener = new LwaRefreshTokenListener(this);
        sRequestContextCreationRunner = new RequestContextCreationRunner(this);
        lockForAccessToken = new Semaphore(AVAILABLE_ACCESS_TOKEN_ACCESS, true);
        lwaMockService = new AlexaClientAuthMockLWAService();
        (new LwaTokenAutoRefresherTask(this)).start();
    }

    /**
     * Begins sign-in by asking for a cached token; LwaGetTokenListener then either sets ACTIVE or
     * queues an interactive login. Starting the mock service does nothing unless mocking is on.
     */
    public final void startLWA()
    {
        Log.i(TAG, "StartLWA ....");
        lwaMockService.start();

        // We will start the user authorization asynchronously and on its completion
        // notification, we will generate the various events
        this.setUserStatus(USER_STATUS_SIGNING);

        // Next retrieve the access token for Alexa service
        Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
        Scope[] scopes = getScopes();
        lwaMockService.getToken(context, scopes, sLwaGetTokenListener);
    }

    public final boolean isUserActive() {
        return curUserStatus == USER_STATUS_ACTIVE;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Acts only from OFF. It creates the RequestContext when an application context exists, then
     * moves to OFFLINE even if no context could be created yet.
     */
    public final void onCreate(Activity activity) {
        if (curUserStatus == USER_STATUS_OFF) {
            Log.i(TAG, "onCreate");
            createAndSetRequestContextIfUnset();
            curUserStatus = USER_STATUS_OFFLINE;
        }
    }

    /**
     * From OFFLINE, and only if at least 10 s have passed since the last setUserStatus, it tries a
     * silent sign-in by fetching a stored token under SSO status. The throttle keeps repeated
     * onStart calls from firing overlapping requests.
     */
    public final void onStart(Activity activity) {
        if (curUserStatus == USER_STATUS_OFF) {
            onCreate(activity);
        }

        if (curUserStatus == USER_STATUS_OFFLINE && canRetryLogin()) {
            Log.i(TAG, "onStart");
            Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
            Scope[] scopes = getScopes();
            this.setUserStatus(USER_STATUS_SSO);
            lwaMockService.getToken(context, scopes, sLwaGetTokenListener);
        }
    }

    /**
     * Acts only on OFF, delegating to onStart so that a first resume still runs both onCreate and
     * the token fetch.
     */
    public final void onResume(Activity activity) {
        if (curUserStatus == USER_STATUS_OFF) {
           onStart(activity);
        }
    }

    /**
     * Refreshes only when the user is ACTIVE and no context-creation job is pending, and returns
     * whether it tried. It holds the monitor and blocks until a refresh listener releases the
     * permit, which is why the refresher thread rather than the UI thread calls it.
     */
    synchronized public final boolean refreshAccessToken() {
        if (!sWaitRequestContextCreation.get()
                && curUserStatus == USER_STATUS_ACTIVE) {
            try {
                // Takes the only permit, so the second acquire below waits for the listener's
                // release.
                lockForAccessToken.acquire();
            } catch (InterruptedException ex) {
                // Nothing to do
            }

            Scope[] scopes = getScopes();
            Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
            Log.i(TAG, "Try to refresh the LWA access token.");
            lwaMockService.refreshToken(context, scopes, sLwaRefreshTokenListener);
            // Blocks until the refresh listener releases the lock
            try {
                lockForAccessToken.acquire();
            } catch (InterruptedException ex) {
                // Nothing to do
            } finally {
                // Gives the permit back so the next refresh starts with it available.
                lockForAccessToken.release();
            }

            return true;
        }

        return false;
    }

    /**
     * Returns false only when there is no application context. The context is created once and
     * reused, and the login listener is registered on it so that authorize results reach
     * LwaLoginListener.
     */
    private boolean createAndSetRequestContextIfUnset() {
        if (AlexaClientManager.getSharedInstance().getApplicationContext() == null) {
            return false;
        }

        if (requestContext == null) {
            Log.i(TAG, "LWA requestContext created!");
            requestContext = RequestContext.create(AlexaClientManager.getSharedInstance().getApplicationContext());
            requestContext.registerListener(sLwaLoginListener);
        }

        return true;
    }

    /**
     * Builds a fresh array on each call holding the async-event and proactive-enablement scopes,
     * used alike for get-token, refresh and authorize.
     */
    private Scope[] getScopes() {
        return new Scope[] {
                ScopeFactory.scopeNamed(ALEXA_SCOPE_NAME),
                ScopeFactory.scopeNamed(ALEXA_PROACTIVE_SCOPE_NAME),
        };
    }

    /**
     * Every status change stamps the time that canRetryLogin checks. Reaching ACTIVE also clears
     * the retry count and the pending-job flag, so a queued job cancels itself, and tells the
     * event manager that authentication is done.
     */
    private void setUserStatus(int newStatus) {
        curUserStatus = newStatus;
        lastUserStatusChangedTime = SystemClock.elapsedRealtime();

        if (curUserStatus == USER_STATUS_ACTIVE) {
            sAuthorizeRetryCount = 0;
            sWaitRequestContextCreation.set(false);
            AlexaClientManager.getSharedInstance().getEventManager().onAuthCompleted();
        }
    }

    /**
     * Runs an interactive authorize through the RequestContext; only RequestContextCreationRunner
     * calls it, after the context exists, and the outcome arrives at LwaLoginListener.
     */
    private void login() {
        this.setUserStatus(USER_STATUS_SIGNING);
        Log.i(TAG, "doLogin");
        Scope[] scopes = getScopes();
        lwaMockService.authorize(requestContext, scopes, sLwaLoginListener);
    }

    /**
     * True once 10,000 ms have passed since the last setUserStatus; for example, a change at
     * 40,000 ms allows a retry from 50,000 ms.
     */
    private boolean canRetryLogin() {
        long elapsedTime = SystemClock.elapsedRealtime() - lastUserStatusChangedTime;
        return elapsedTime >= MIN_USER_LOGIN_RETRY_WAIT_TIME;
    }

    /**
     * Background poller started by the constructor; its loop never exits.
     */
    static class LwaTokenAutoRefresherTask extends Thread {
        private AlexaClientAuthManager authManager;

        LwaTokenAutoRefresherTask(AlexaClientAuthManager manager) {
            authManager = manager;
        }

        public void run() {
            // Calling refreshAccessToken in another thread to avoid UI thread lock
            while (true) {
                safeWait(LWA_TOKEN_EXPIRATION_CHECK_TIME);
                if (authManager.isUserActive()) {
                    // Example: a token stored at 1,000 ms is refreshed at the first check at or
                    // after 3,601,000 ms.
                    long elapsedTime = SystemClock.elapsedRealtime() - authManager.lastTokenUpdatedTime;
                    if (elapsedTime >= LWA_TOKEN_VALID_TIME) {
                        Log.i(TAG, "Access Token is expired. Try to refresh it in background.");
                        authManager.refreshAccessToken();

                        // Wait for the access token to be refreshed before calling the refresh again
                        safeWait(50000);
                    }
                }
            }
        }

        /**
         * Ignores interrupts, so an interrupt only shortens one wait.
         */
        private void safeWait(long millisecs) {
            try {
                sleep(millisecs);
            } catch (InterruptedException ex) {
                // Nothing to do.
            }
        }
    }

    /**
     * Receives interactive authorize results, both through the RequestContext registration and
     * from the mock service.
     */
    static class LwaLoginListener extends AuthorizeListener {
        AlexaClientAuthManager authManager;

        LwaLoginListener(AlexaClientAuthManager manager) {
            authManager = manager;
        }

        /**
         * Authorization was successful.
         *
         * @param response: result of the authorization, holding the access token.
         */
        @Override
        public void onSuccess(AuthorizeResult response) {
            // The mock passes a null result, so in that case the token comes from the mock instead
            // of the response.
            if (authManager.lwaMockService.isUseMockedService()) {
                authManager.accessToken = authManager.lwaMockService.getLwaToken();
            } else {
                authManager.accessToken = response.getAccessToken();
            }

            Log.i(TAG, "LWA#authorize() success");
            authManager.lastTokenUpdatedTime = SystemClock.elapsedRealtime();
            authManager.setUserStatus(USER_STATUS_ACTIVE);
        }

        /**
         * There was an error during the attempt to authorize the
         * application.
         */
        @Override
        public void onError(AuthError ae) {
            Log.i(TAG, "LWA#authorize() error" + ae.toString());
            // On error, status falls back to OFFLINE and another context creation and login is
            // queued with a longer delay.
            authManager.setUserStatus(USER_STATUS_OFFLINE);
            RequestContextCreationRunner.queueContextCreationAndLogin();
        }

        /**
         * The authorization was cancelled before it completed.
         */
        @Override
        public void onCancel(AuthCancellation cause) {
            Log.i(TAG, "LWA#authorize() canceled");
            // A cancellation only goes OFFLINE and schedules nothing; a later onStart may try
            // again after the 10 s throttle.
            authManager.setUserStatus(USER_STATUS_OFFLINE);
        }
    }

    /**
     * This listener is invoked when the LWA access token is retrieved the first time
     */
    static class LwaGetTokenListener implements Listener<AuthorizeResult, AuthError> {
        private AlexaClientAuthManager authManager;

        LwaGetTokenListener(AlexaClientAuthManager manager) {
            authManager = manager;
        }

        @Override
        public void onSuccess(AuthorizeResult authorizeResult) {
            // A null token means there is no stored authorization, so an interactive login is
            // queued instead. Status stays SSO or SIGNING until that login changes it.
            if (authorizeResult.getAccessToken() != null) {
                authManager.lastTokenUpdatedTime = SystemClock.elapsedRealtime();
                if (authManager.lwaMockService.isUseMockedService()) {
                    authManager.accessToken = authManager.lwaMockService.getLwaToken();
                } else {
                    authManager.accessToken = authorizeResult.getAccessToken();
                }

                Log.i(TAG, "LWA#getToken() success");
                authManager.setUserStatus(USER_STATUS_ACTIVE);
            } else {
                Log.i(TAG, "LWA#getToken() failed");
                RequestContextCreationRunner.queueContextCreationAndLogin();
            }
        }

        @Override
        public void onError(AuthError ae) {
            Log.i(TAG, "LWA#getToken() error" + ae.toString());
            // Handled the same way as the null-token case.
            RequestContextCreationRunner.queueContextCreationAndLogin();
        }
    }

    /**
     * This listener is invoked when the LWA access token is refreshed in background
     */
    static class LwaRefreshTokenListener implements Listener<AuthorizeResult, AuthError> {
        private AlexaClientAuthManager authManager;

        LwaRefreshTokenListener(AlexaClientAuthManager manager) {
            authManager = manager;
        }

        @Override
        public void onSuccess(AuthorizeResult authorizeResult) {
            String token = null;
            if (authManager.lwaMockService.isUseMockedService()) {
                token = authManager.lwaMockService.getLwaToken();
            } else {
                token = authorizeResult.getAccessToken();
            }

            // An empty token leaves the old token and its timestamp unchanged, so the refresher
            // tries again after its 50 s pause.
            if (TextUtils.isEmpty(token)) {
                Log.e(TAG, "Error while refreshing access token!");
            } else {
                // An unchanged token still restarts the one-hour clock.
                if (authManager.accessToken.equals(token)) {
                    authManager.lastTokenUpdatedTime = SystemClock.elapsedRealtime();
                    Log.i(TAG, "Access token refreshed: No changes!");
                } else {
                    authManager.accessToken = token;
                    authManager.lastTokenUpdatedTime = SystemClock.elapsedRealtime();
                    Log.i(TAG, "Access Token refresh success");
                }
            }
            // Any completed refresh clears the retry state. Releasing the permit unblocks the
            // second acquire in refreshAccessToken.
            sAuthorizeRetryCount = 0;
            sWaitRequestContextCreation.set(false);
            authManager.lockForAccessToken.release();
        }

        @Override
        public void onError(AuthError ae) {
            Log.e(TAG, "LWA access token refresh failed: " + ae.toString());
            // The permit is released even on error; otherwise refreshAccessToken would block
            // forever. While the queued login is pending, refreshAccessToken declines to run.
            RequestContextCreationRunner.queueContextCreationAndLogin();
            authManager.lockForAccessToken.release();
        }
    }

    /**
     * Delayed job, posted through AlexaClientEventManager.postDelayedJob, that recreates the
     * RequestContext and starts an interactive login.
     */
    static class RequestContextCreationRunner implements Runnable {
        private AlexaClientAuthManager authManager;

        RequestContextCreationRunner(AlexaClientAuthManager manager) {
           authManager = manager;
        }

        @Override
        public void run() {
            // A cleared flag means status reached ACTIVE or a refresh succeeded in the meantime,
            // so the login is dropped.
            if (!sWaitRequestContextCreation.get()) {
                Log.e(TAG, "RequestContext creation is cancelled.");
                return;
            }

            if (!authManager.createAndSetRequestContextIfUnset()) {
                Log.e(TAG,
                        "Can't create RequestContext for LWA since there's no Main Activity yet.\n" +
                                "Waiting until MainActivity recreated!");
                // Reposts itself every 3 s while the flag stays set; these reposts do not count
                // toward the retry limit.
                AlexaClientEventManager.postDelayedJob(sRequestContextCreationRunner,
                        REQUEST_CONTEXT_CREATION_WAIT_TIME);
            } else {
                // Request context creation is now done. We'll call the AuthManager again
                sWaitRequestContextCreation.set(false);
                Log.i(TAG, "RequestContext re-created.");
                // Login user again
                authManager.login();
            }
        }

        /**
         * Counts a failure and schedules one job with a delay of count × 10 s: the first failure
         * waits 10 s, the second 20 s, the fourth 40 s, and the fifth gives up. Failures that
         * arrive while a job is pending only raise the count.
         */
        static void queueContextCreationAndLogin() {
            sAuthorizeRetryCount++;
            if (sAuthorizeRetryCount >= MAX_AUTHORIZE_RETRY_COUNT) {
                Log.e(TAG, "LWA authentication failed. Voice service will not be available!");
            } else if (!sWaitRequestContextCreation.get()) {
                sWaitRequestContextCreation.set(true);
                long retryTime = sAuthorizeRetryCount * MIN_USER_LOGIN_RETRY_WAIT_TIME;
                Log.e(TAG, "Register LWA authentication after "
                                            + (retryTime / 1000)
                                            + " seconds");
                AlexaClientEventManager.postDelayedJob(sRequestContextCreationRunner,
                                            retryTime);
            }
        }
    }
}
