/*
 * Sends one event message, either Discovery or a status change, as an authenticated JSON POST and
 * decides what to do when it fails. sendEvent, or sendWithHooker through a poster, delivers the
 * message; any failure goes to onFailed, which uses the recorded responseCode to choose between no
 * retry, a token refresh followed by a freshly built event after a fixed delay, and re-queuing
 * this same job with jittered exponential backoff. The static sFailedCount is shared by all jobs:
 * failures raise it, and a successful sendEvent or a dropped event resets it to 0. After cancel(),
 * sendEvent returns false without sending.
 */
package com.amazon.alexa.vsk.clientlib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * AlexaClientEventPostJob is responsible for sending Discovery and StatusChanged event to VoiceServices Alexa service.
 * </p>
 */
final class AlexaClientEventPostJob {
    static final int INVALID_RESPONSE_EXCEPTION = 400; // Bad Request
    static final int UNAUTHORIZED_RESPONSE_EXCEPTION = 401;
    static final int FORBIDDEN_RESPONSE_EXCEPTION = 403;
    private static final String TAG = AlexaClientEventPostJob.class.getSimpleName();
    private static final String X_AMZ_EVENT_TYPE_HEADER = "x-amz-event-type";
    private static final String X_AMZ_EVENT_TYPE_DISCOVERY = "Discovery";
    private static final String DEVICEID_HEADER = "deviceId";
    private static final String DEVICETYPE_HEADER = "deviceType";
    /**
     * sFailedCount is raised before this check, so failures 1 and 2 re-queue a status event and
     * the third drops it.
     */
    private static final long MAX_STATUS_CHANGED_EVENT_RETRY_COUNT = 2L;
    /**
     * Failures 1 to 5 with 401 or 403 schedule a regenerated event; the sixth drops it and resets
     * the count.
     */
    private static final long MAX_LWA_ERROR_RETRY_COUNT = 5L;
    private static final long DELAYED_EVENT_POST_TIME = 6000L;
    /**
     * Backoff bounds start at 5000 ms and double on each accepted re-queue up to the 3,600,000 ms
     * cap: 5000, 10000, 20000 ... 2,560,000, then 3,600,000 from the eleventh wait on.
     */
    private static final long RETRY_DELAY_START_TIME = 5000L * 1L;
    private static final long RETRY_MAX_DELAY_TIME = 5000L * 2 * 360L; // 1 hour
    private static final long RETRY_TIME_DELAY_FACTOR = 2L;
    private final AlexaClientManager.EventType eventType;
    private final boolean statusValue;
    private final String message;
    private final Random randomJitter = new Random();
    /**
     * Atomic so a cancel() from another thread is seen by the thread running sendEvent.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);
    /**
     * -1 means no HTTP status was obtained; onFailed then takes its generic branch.
     */
    private int responseCode;
    /**
     * Kept per job; because postDelayedEvent re-queues this same object, the doubled bound carries
     * into its next failure.
     */
    private long delayedEventTime;
    /**
     * Shared by all jobs, so failures of different events add up toward the same limits.
     */
    private static int sFailedCount;

    private static AlexaClientEventPosterManager sEventPosterManager = null;

    AlexaClientEventPostJob(@Nonnull AlexaClientManager.EventType type, @Nonnull boolean status, @Nonnull String msg) {
        this.eventType = type;
        this.statusValue = status;
        this.message = msg;
        this.responseCode = -1;
        delayedEventTime = RETRY_DELAY_START_TIME;
    }

    final AlexaClientManager.EventType getEventType() {
        return this.eventType;
    }

    final boolean getStatusValue() {
        return this.statusValue;
    }

    final boolean isDiscoveryEvent() {
        return AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(this.eventType);
    }

    final void cancel() {
        isCanceled.set(true);
    }

    final boolean isCanceled() {
        return isCanceled.get();
    }

    /**
     * True only for the three status event types, and only when the value AlexaClientEventManager
     * now holds for the matching property differs from this job's value; Discovery and any other
     * type give false.
     */
    final boolean isStatusValueChanged() {
       if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(this.eventType) &&
               AlexaClientEventManager.getEventValue(AlexaClientEventManager.PROPERTY_DOWN_CHANNEL_READY) != this.statusValue){
           return true;
       }

       if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(this.eventType) &&
               AlexaClientEventManager.getEventValue(AlexaClientEventManager.PROPERTY_ALEXA_ENABLED) != this.statusValue){
           return true;
       }

       if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(this.eventType) &&
               AlexaClientEventManager.getEventValue(AlexaClientEventManager.PROPERTY_VISIBILITY) != this.statusValue) {
           return true;
       }

       return false;
    }

    /**
     * Returns true only after the body is written, a status is read and the response stream opens;
     * HttpURLConnection.getInputStream throws IOException for statuses of 400 and above, so those
     * reach the IOException branch with responseCode already set.
     */
    final boolean sendEvent(String url) {
        // true once the request has been delivered and the response stream opened
        boolean rc = false;
        if (isCanceled.get()) {
            Log.i(TAG, "Event is canceled, ignoring");
            return false;
        }
        Log.d(TAG, "Sending event to " + url);

        // Reset so that a failure before a response leaves -1 instead of a status from an earlier
        // attempt.
        this.responseCode = -1;

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            final URL obj = new URL(url);
            conn = (HttpURLConnection) obj.openConnection();
            HttpUtils.setDefaultConnectionTimeout(conn);

            // getBytes uses the platform default charset, and this byte count fixes the streamed
            // body length.
            byte[] msgBytes = this.message.getBytes();
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(msgBytes.length);
            conn.setRequestMethod("POST");
            addHttpHeaders(conn);

            final DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.write(msgBytes);
            os.flush();
            os.close();

            // Read before getInputStream, which throws on error statuses, so onFailed sees the
            // real code.
            this.responseCode = conn.getResponseCode();
            is = conn.getInputStream();

            if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(this.eventType)) {
                // Marked only after a successful response, so a failed discovery is not recorded
                // as sent.
                AlexaClientDiscoveryEventManager.setDiscoveryEventSentToAlexa();
            }
            rc = true;

            sFailedCount = 0;
            String respMsg = HttpUtils.readResponse(is);
            Log.i(TAG, "HTTP StatusCode:" + responseCode +
                    ", Event:" + eventType + ", Response Message: " + respMsg);
        } catch (final MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: URL=" + url);
        } catch (final ProtocolException e) {
            Log.e(TAG, "ProtocolException while interfacing with server: " + url + ", Message=" + e.getMessage());
        } catch (final IOException e) {
            is = conn.getErrorStream();
            final String errorMsg = "Error response from server:" + url;
            showErrorResponse(is, errorMsg);
            onFailed();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return rc;
    }

    /**
     * Same outcome rules as sendEvent, but delivery goes through a poster from
     * sEventPosterManager; unlike sendEvent, success here leaves sFailedCount unchanged.
     */
    private boolean sendWithHooker(final String serviceUrl) {
        final AlexaClientEventPosterManager.AlexaClientEventPoster eventPoster = AlexaClientEventPostJob.sEventPosterManager.newEventPoster();
        final boolean isDiscoveryEvent = isDiscoveryEvent();
        if (eventPoster.sendEvent(serviceUrl, this.message, isDiscoveryEvent)) {
            this.responseCode = eventPoster.getResponseCode();
            if (isDiscoveryEvent) {
                AlexaClientDiscoveryEventManager.setDiscoveryEventSentToAlexa();
            }
            Log.i(TAG, "HTTP StatusCode:" + this.responseCode + ", Event:" + this.eventType + ", Response Message: " + eventPoster.getResponseMessage());
            return true;
        } else {
            this.responseCode = eventPoster.getResponseCode();
            onFailed();
            final String errorMsg = "Error response from server:" + serviceUrl + ", Event:" + this.eventType + ", Response Code: " + this.responseCode + ", Response: " + eventPoster.getResponseMessage();
            Log.e(TAG, errorMsg);
            return false;
        }
    }

    /**
     * Counts the failure first, then branches on responseCode: 400 is only logged, 401 and 403
     * refresh the access token and may schedule a regenerated event, and anything else, including
     * -1, re-queues this job.
     */
    private void onFailed() {
        sFailedCount++;
        if (this.responseCode == INVALID_RESPONSE_EXCEPTION) {
            Log.e(TAG,"INVALID_RESPONSE_EXCEPTION response from AlexaService" + ", Event:" + getEventType());
        } else if ((this.responseCode == FORBIDDEN_RESPONSE_EXCEPTION) ||
                (this.responseCode == UNAUTHORIZED_RESPONSE_EXCEPTION)) {
            Log.e(TAG,"UNAUTHORIZED_RESPONSE_EXCEPTION response from AlexaService" + ", Event:" + getEventType());
            AlexaClientManager.getSharedInstance().getAuthManager().refreshAccessToken();
            if (sFailedCount <= MAX_LWA_ERROR_RETRY_COUNT) {
                // DelayedEventPoster rebuilds the event from current state after 6000 ms rather
                // than resending this message.
                AlexaClientEventManager.postDelayedJob(new DelayedEventPoster(this.eventType), DELAYED_EVENT_POST_TIME);
            } else {
                // Resetting lets the next auth failure start a new count of 5; a dropped discovery
                // is flagged to be sent again.
                sFailedCount = 0;
                Log.e(TAG,"UNAUTHORIZED_RESPONSE_EXCEPTION more than 5 times. Event is dropped.");
                if (isDiscoveryEvent()) {
                    AlexaClientEventManager.setToSendDiscoveryAgain();
                }
            }
        } else {
            Log.e(TAG, ": " + this.responseCode + " response from AlexaService" + ", Event:" + getEventType());
            // Discovery events are re-queued on every such failure with no count limit; status
            // events only while within MAX_STATUS_CHANGED_EVENT_RETRY_COUNT.
            if (isDiscoveryEvent()) {
                postDelayedEvent();
            } else {
                if (sFailedCount <= MAX_STATUS_CHANGED_EVENT_RETRY_COUNT) {
                    postDelayedEvent();
                } else {
                    sFailedCount = 0;
                    Log.e(TAG, this.responseCode + "response for 2 times. " +
                            "StatusChange Event is dropped.");
                    return;
                }
            }
        }
    }

    /**
     * A null stream still logs, with a fixed message; an IOException while reading ends the method
     * with nothing logged.
     */
    private void showErrorResponse(final InputStream is,  final String errorMsg) {
        try {
            String respMsg;

            if (is != null) {
                String response = HttpUtils.readResponse(is);
                respMsg = getErrorResponseMessage(response);
            } else {
                respMsg = "Can't read response from server side.";
            }
            Log.e(TAG, errorMsg + ", Response Code: " + this.responseCode + ", Event:" + this.eventType + ", Response: " + respMsg);
        } catch (IOException e) {
            return;
        }
    }

    private void postDelayedEvent() {
        // The wait is drawn uniformly from 0 up to, not including, the current bound; with the
        // first bound of 5000 it lies between 0 and 4999 ms.
        int waitTime = this.randomJitter.nextInt((int)delayedEventTime);
        // The bound doubles only when the queue accepts the job, so a refused enqueue keeps the
        // same range for next time.
        if (AlexaClientEventManager.enqueueForNextDelivery(this, waitTime)) {
            delayedEventTime = (Math.min(RETRY_MAX_DELAY_TIME, RETRY_TIME_DELAY_FACTOR * delayedEventTime));
        }
    }

    /**
     * <p>
     * Sets common http headers to the connection.  This includes:
     * <ul>
     *     <li>Authorization header</li>
     *     <li>deviceId and deviceType headers</li>
     *     <li>Content-Type and Content-Length headers</li>
     *     <li>x-amz-event-type header for discover event type</li>
     * </ul>
     * </p>
     */
    private void addHttpHeaders(HttpURLConnection conn){
        HttpUtils.setAuthorizationHeader(conn, AlexaClientManager.getSharedInstance().getAuthManager().getAccessToken());
        conn.setRequestProperty(DEVICEID_HEADER, AlexaClientManager.getDsn());
        conn.setRequestProperty(DEVICETYPE_HEADER, AlexaClientDiscoveryEvent.getDeviceType());
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Content-Length", String.valueOf(message.length()));
        if (isDiscoveryEvent()) {
            conn.setRequestProperty(X_AMZ_EVENT_TYPE_HEADER, X_AMZ_EVENT_TYPE_DISCOVERY);
        }
    }

    /**
     * Prefers payload.description, then error.message, else returns the raw text; e.g.
     * {"payload":{"description":"OK"}} gives "OK". Non-JSON text, or a payload without
     * description, raises JSONException and the raw text is returned.
     */
    private String getErrorResponseMessage(final String inputErrorResponseMsg) throws IOException {
        String respMsg = inputErrorResponseMsg;
        try {
            JSONObject jsonErrorObject = new JSONObject(inputErrorResponseMsg);
            final JSONObject payloadObject = jsonErrorObject.optJSONObject("payload");
            if (payloadObject != null) {
                respMsg = payloadObject.getString("description");
            } else {
                final JSONObject errorObject = jsonErrorObject.optJSONObject("error");
                if (errorObject != null) {
                    respMsg = errorObject.getString("message");
                }
            }
        } catch (final JSONException e) {
        }
        return respMsg;
    }

    static class DelayedEventPoster implements Runnable {
        private AlexaClientManager.EventType eventToPost;

       DelayedEventPoster(final AlexaClientManager.EventType eventType) {
            this.eventToPost = eventType;
        }

        @Override
        public void run() {
            Log.i(TAG, "Regenerate event due to LWA authentication error");
            // Discovery is rebuilt and sent anew; a status event is rebuilt from the property
            // AlexaClientEventManager holds now, so the value sent is the current one, and nothing
            // is sent if no property exists for the type.
            if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(this.eventToPost)) {
                AlexaClientDiscoveryEvent.sendEvent();
            } else {
                AlexaClientEventProperty property = AlexaClientEventManager.getEventProperty(this.eventToPost);
                if (property != null) {
                    AlexaClientStatusChangedEvent.sendEvent(property);
                }
            }
        }
    }

    /**
     * <p>
     * Does nothing; the given manager is ignored.
     * </p>
     *
     * @param mgr AlexaClientEventPosterManager
     */
    static void setEventPosterManager(AlexaClientEventPosterManager mgr) {

    }
}
