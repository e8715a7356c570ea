/*
 * Returns the cached realm and base URL from shared preferences while their stored expiry lies
 * ahead. Otherwise it sends an authorized GET to the configured look-up URL. It then stores the
 * answer with a fresh expiry and compares the new realm with the one cached before. Each outcome
 * is wrapped in a result that holds either an endpoint, or a null endpoint with a retry delay in
 * milliseconds.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the Alexa API endpoint of the user's realm. It asks the look-up URL that the library's
 * shared preferences give, with the user's access token, and caches the answer there until the
 * answer's time to live runs out. A look-up that names another realm than the cached one is
 * reported as a realm change.
 *
 * The look-up answers {"realm": "...", "baseUrl": "...", "ttlSeconds": n}.
 */
final class AlexaApiEndpointProvider {
    static final String PREFERENCE_ENDPOINT_LOOKUP_URL = "alexaApiEndpointLookupUrl";
    private static final String PREFERENCE_REALM = "alexaApiEndpointRealm";
    private static final String PREFERENCE_BASE_URL = "alexaApiEndpointBaseUrl";
    private static final String PREFERENCE_EXPIRES_AT = "alexaApiEndpointExpiresAt";

    private static final String TAG = AlexaApiEndpointProvider.class.getSimpleName();
    /**
     * Used when no usable answer exists: no look-up URL, a failed connection, unreadable JSON, or
     * an error status without a numeric Retry-After.
     */
    private static final long DEFAULT_RETRY_AFTER = AlexaClientEventManager.TIME_PERIOD_SEC * 5;
    /**
     * Kept in seconds because the stored expiry multiplies the TTL by 1000 before adding it to the
     * current time.
     */
    private static final long DEFAULT_TTL_SECONDS = AlexaClientEventManager.TIME_PERIOD_HOUR / 1000;

    private final AlexaClientManager.AuthManager authManager;
    private final SharedPreferences preferences;

    AlexaApiEndpointProvider(AlexaClientManager.AuthManager authManager, SharedPreferences preferences) {
        this.authManager = authManager;
        this.preferences = preferences;
    }

    /**
     * Synchronized on this instance so that concurrent callers do not interleave reading, looking
     * up and rewriting the cached entry.
     */
    synchronized AlexaApiEndpointResult getAlexaApiEndpoint() {
        String cachedRealm = preferences.getString(PREFERENCE_REALM, null);
        String cachedBaseUrl = preferences.getString(PREFERENCE_BASE_URL, null);
        // The expiry defaults to 0, so a base URL with no stored expiry counts as expired. A cache
        // hit never reports a realm change.
        if (cachedBaseUrl != null && System.currentTimeMillis() < preferences.getLong(PREFERENCE_EXPIRES_AT, 0)) {
            return new AlexaApiEndpointResult(new AlexaApiEndpoint(cachedRealm, cachedBaseUrl), false, 0);
        }

        String lookupUrl = preferences.getString(PREFERENCE_ENDPOINT_LOOKUP_URL, null);
        if (TextUtils.isEmpty(lookupUrl)) {
            Log.w(TAG, "No endpoint look-up URL is set.");
            return new AlexaApiEndpointResult(null, false, DEFAULT_RETRY_AFTER);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(lookupUrl).openConnection();
            HttpUtils.setDefaultConnectionTimeout(conn);
            HttpUtils.setAuthorizationHeader(conn, authManager.getAccessToken());
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // getHeaderFieldLong gives -1 when the header is missing or not a plain number,
                // such as an HTTP date, and that selects the default. "Retry-After: 30" becomes
                // 30000 ms.
                long retryAfterSeconds = conn.getHeaderFieldLong("Retry-After", -1);
                Log.w(TAG, "Endpoint look-up answered " + responseCode);
                return new AlexaApiEndpointResult(null, false,
                        retryAfterSeconds >= 0 ? retryAfterSeconds * 1000 : DEFAULT_RETRY_AFTER);
            }
            JSONObject answer = new JSONObject(HttpUtils.readResponse(conn.getInputStream()));
            // getString throws JSONException when realm or baseUrl is missing, so control reaches
            // the catch block and the old cache stays as it was.
            AlexaApiEndpoint endpoint = new AlexaApiEndpoint(answer.getString("realm"), answer.getString("baseUrl"));
            long ttlSeconds = answer.optLong("ttlSeconds", DEFAULT_TTL_SECONDS);
            // apply() updates the in-memory preferences at once, so the next call already sees
            // this entry. For example, ttlSeconds 3600 sets the expiry 3,600,000 ms after now.
            preferences.edit()
                    .putString(PREFERENCE_REALM, endpoint.getRealm())
                    .putString(PREFERENCE_BASE_URL, endpoint.getBaseUrl())
                    .putLong(PREFERENCE_EXPIRES_AT, System.currentTimeMillis() + ttlSeconds * 1000)
                    .apply();
            // cachedRealm was read before the expiry check, so an expired entry still serves as
            // the baseline. With no realm cached yet, the result never counts as a change.
            boolean realmChanged = cachedRealm != null && !cachedRealm.equals(endpoint.getRealm());
            if (realmChanged) {
                Log.i(TAG, "Realm changed from " + cachedRealm + " to " + endpoint.getRealm());
            }
            return new AlexaApiEndpointResult(endpoint, realmChanged, 0);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Endpoint look-up failed: " + e);
            return new AlexaApiEndpointResult(null, false, DEFAULT_RETRY_AFTER);
        } finally {
            // Runs on every return path, including the early error returns, so each opened
            // connection is released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * On success the endpoint is set and retryAfter is 0. On failure the endpoint is null and
     * retryAfter holds the delay. realmChanged can be true only together with an endpoint.
     */
    static final class AlexaApiEndpointResult {
        private final AlexaApiEndpoint alexaApiEndpoint;
        private final boolean realmChanged;
        private final long retryAfter;

        AlexaApiEndpointResult(AlexaApiEndpoint alexaApiEndpoint, boolean realmChanged, long retryAfter) {
            this.alexaApiEndpoint = alexaApiEndpoint;
            this.realmChanged = realmChanged;
            this.retryAfter = retryAfter;
        }

        /**
         * @return the endpoint, or null when the look-up failed.
         */
        AlexaApiEndpoint getAlexaApiEndpoint() {
            return alexaApiEndpoint;
        }

        boolean didRealmChange() {
            return realmChanged;
        }

        /**
         * @return milliseconds to wait before asking again after a failed look-up.
         */
        long getRetryAfter() {
            return retryAfter;
        }
    }
}
