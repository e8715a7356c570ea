package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of the com.amazon.alexa.vsk.clientlib.AlexaClientManager.EventManager interface.
 * This implementation will handle delivery of event messages to Alexa.
 * This implementation also keeps track of the following status properties
 *   a. Down Channel Readiness
 *   b. Alexa Enabled Status
 *   c. Visibility Status
 * and performs delivery of Discovery once Alexa is enabled and a status property changes.
 *
 * All messages are posted to a queue and delivered to Alexa by a worker thread.
 * Events other than Discovery are held back until Discovery has been delivered.
 *
 * If the network is not available, pending messages are re-queued and retried every
 * DELAYED_EVENT_POST_INTERVAL (5 secs).
 */
final class AlexaClientEventManager implements AlexaClientManager.EventManager, Runnable {
    static final int PROPERTY_DOWN_CHANNEL_READY = 0;
    static final int PROPERTY_ALEXA_ENABLED = 1;
    static final int PROPERTY_VISIBILITY = 2;

    /**
     * Indexed by the PROPERTY_* constants. The add order in the static block must match indices 0,
     * 1 and 2.
     */
    private static final List<AlexaClientEventProperty> sPropertiesList = new ArrayList<AlexaClientEventProperty>();

    /**
     * Last changed property is used to mark which status property has updated last, in order to
     * send the correct payload in the status message that follows Discovery.
     * The other properties that have not been updated will contain their last known value.
     *
     * Initially, the status property at index PROPERTY_ALEXA_ENABLED will be used as the
     * default; it is also restored on reset.
     */
    private static int sLastChangedProperty = PROPERTY_ALEXA_ENABLED;

    static {
        // Index 0 = PROPERTY_DOWN_CHANNEL_READY, 1 = PROPERTY_ALEXA_ENABLED, 2 =
        // PROPERTY_VISIBILITY.
        sPropertiesList.add(
                new AlexaClientEventProperty(
                        "isDownChannelReady", false,
                        AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY));
        sPropertiesList.add(
                new AlexaClientEventProperty(
                        "isAlexaEnabled", false,
                        AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED));
        sPropertiesList.add(
                new AlexaClientEventProperty(
                        "isAppInForeground", false,
                        AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY));
    }

    private static final String TAG = AlexaClientEventManager.class.getSimpleName();
    private static final String ENDPOINT_ID_SEPARATOR = "##";

    /**
     * Unbounded and static, so offer() always succeeds and all instances share one queue.
     */
    private static final BlockingQueue<AlexaClientEventPostJob> sEventQueue = new LinkedBlockingQueue<AlexaClientEventPostJob>();
    private static Handler sDelayedJobHandler = null;
    private static AtomicBoolean sManagerStarted = new AtomicBoolean(false);
    private static AtomicBoolean sDiscoveryEventPosted = new AtomicBoolean(false);
    private static AtomicBoolean sStatusChangedEventPosted = new AtomicBoolean(false);
    /**
     * Guarded by this. It is read and cleared both on the worker thread and by callers of
     * sendMessage and reset.
     */
    private AlexaClientEventPostJob pendingDiscoveryJob = null;

    private static String packageName = null;

    /**
     * Computed in int arithmetic, giving 86,400,000, which fits in int before widening to long.
     */
    static final long TIME_PERIOD_DAY = 24 * 60 * 60 * 1000; // One day
    static final long TIME_PERIOD_HOUR = 60 * 60 * 1000; // 1 Hour
    static final long TIME_PERIOD_MIN = 60 * 1000; // 1 Minute
    static final long TIME_PERIOD_SEC = 1000;

    /**
     * The backoff grows in 5 s steps and is capped at 60 s by MAX_DELAYED_EVENT_POST_INTERVAL.
     */
    private static final long DELAYED_EVENT_POST_INTERVAL = TIME_PERIOD_SEC * 5;
    private static final long MAX_DELAYED_EVENT_POST_INTERVAL = TIME_PERIOD_MIN * 1;

    AlexaClientEventManager() {
        // Handler() binds to the Looper of the constructing thread, which must have one. Delayed
        // jobs run on that thread. postDelayedJob needs an instance to have been constructed
        // first.
        sDelayedJobHandler = new Handler();
    }

    /**
     * Posts a job to be run after a given delay, in milliseconds.
     *
     * @param job
     *         The job to execute
     * @param delayInMilliseconds
     *         The amount of time to wait
     */
    static void postDelayedJob(Runnable job, long delayInMilliseconds) {
        sDelayedJobHandler.postDelayed(job, delayInMilliseconds);
    }

    @Override
    public final void onAuthCompleted() {
        // getAndSet starts exactly one worker thread, even when auth completes several times or on
        // several instances, because the flag is static.
        if (!sManagerStarted.getAndSet(true)) {
            Thread t = new Thread(this);
            t.start();
        }
        postDiscoveryEvent();
    }

    @Override
    public final void onVisibilityChanged(boolean isFg) {
        // Nothing is posted unless setValue returns true. Before Discovery has been posted, a
        // change triggers Discovery instead of a status event.
        if (sPropertiesList.get(PROPERTY_VISIBILITY).setValue(isFg)) {
            sLastChangedProperty = PROPERTY_VISIBILITY;

            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_VISIBILITY));
            }
            else {
                postDiscoveryEvent();
            }
        }
    }

    @Override
    public final boolean sendMessage(AlexaClientManager.EventType eventType, String jsonMessage) {
        return sendMessage(eventType, true, jsonMessage);
    }

    @Override
    public final boolean sendMessage(AlexaClientManager.EventType eventType,
                                     boolean resettable,
                                     String jsonMessage) {
        if (!isEventCanBePosted(eventType)) {
            // A Discovery that fails the posting checks clears the posted flag, so the next status
            // change tries Discovery again.
            if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                setToSendDiscoveryAgain();
            }
            return false;
        }
        // Checked after the posting gate, so an empty Discovery message does not clear the posted
        // flag.
        if (TextUtils.isEmpty(jsonMessage)) {
            Log.i(TAG, "Empty JSON message is not allowed!");
            return false;
        }
        AlexaClientEventPostJob job = new AlexaClientEventPostJob(eventType, resettable, jsonMessage);
        if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
            // Only one Discovery may be pending. The previous job is cancelled so that the newest
            // payload wins.
            synchronized (this) {
                if (pendingDiscoveryJob != null) {
                    pendingDiscoveryJob.cancel();
                }
                pendingDiscoveryJob = job;
            }
        }
        sEventQueue.offer(job);
        return true;
    }

    @Override
    public final void reset() {
        Log.i(TAG, "Event Manager reset! Discovery will be resent on next status change.");
        AlexaClientDiscoveryEventManager.clearDiscoveryEventSendToAlexa();
        sDiscoveryEventPosted.set(false);
        synchronized (this) {
            if (pendingDiscoveryJob != null) {
                pendingDiscoveryJob.cancel();
                pendingDiscoveryJob = null;
            }
        }
        // Restores the default that the status following Discovery reports.
        sLastChangedProperty = PROPERTY_ALEXA_ENABLED;
    }

    /**
     * Updates the Alexa Enabled status value.
     */
    static void onAlexaEnabledChanged(boolean isAlexaEnabled) {
        if (sPropertiesList.get(PROPERTY_ALEXA_ENABLED).setValue(isAlexaEnabled)) {
            sLastChangedProperty = PROPERTY_ALEXA_ENABLED;

            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_ALEXA_ENABLED));
            }
            else {
                postDiscoveryEvent();
            }
        }
    }

    /**
     * Updates the Down Channel Ready status value.
     */
    static void onDownChannelReadyChanged(final boolean isDownChannelReady) {
        if (sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).setValue(isDownChannelReady)) {
            sLastChangedProperty = PROPERTY_DOWN_CHANNEL_READY;

            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY));
            }
            else {
                postDiscoveryEvent();
            }
        }
    }

    static void onApplicationInstanceIdSet() {
        if (!sDiscoveryEventPosted.get()) {
            // The instance id makes posting possible. Down-channel readiness is the status
            // reported right after Discovery.
            sLastChangedProperty = PROPERTY_DOWN_CHANNEL_READY;
            postDiscoveryEvent();
        }
    }

    /**
     * Takes queued events and posts them to the event gateway, re-queuing them with a delay
     * while the network, the endpoint or the Discovery delivery is not available.
     */
    @Override
    public final void run() {
        // retryCountAllAlert counts offline rounds and is used only in logs. retryCountDiscovery
        // drives the backoff and is reset when a send completes or the network is down.
        int retryCountAllAlert = 0;
        int retryCountDiscovery = 0;
        while (true) {
            AlexaClientEventPostJob job = null;
            try {
                job = sEventQueue.take();
                if (isNetworkConnected()) {
                    AlexaApiEndpointProvider.AlexaApiEndpointResult endpointResult =
                            AlexaClientManager.getSharedInstance().getAlexaApiEndpointProvider().getAlexaApiEndpoint();
                    AlexaApiEndpoint alexaApiEndpoint = endpointResult.getAlexaApiEndpoint();
                    if (alexaApiEndpoint != null) {
                        final String eventGatewayPath = alexaApiEndpoint.getEventGatewayUrl();
                        // On a realm change a non-Discovery job is not sent. The manager is reset,
                        // Discovery is sent to the new realm, and the job is re-queued with the
                        // Discovery backoff. For example, retry 1 waits 5 s, retry 3 waits 15 s,
                        // and retry 12 or later is capped at 60 s.
                        if (endpointResult.didRealmChange() && !AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(job.getEventType())) {
                            reset();
                            Log.i(TAG, "Realm change detected while sending event " + job.getEventType() + ". Delaying event and resending discovery to new realm.");
                            AlexaClientDiscoveryEvent.sendEvent();
                            retryCountDiscovery++;
                            enqueueForNextDelivery(job, Math.min(retryCountDiscovery * DELAYED_EVENT_POST_INTERVAL, MAX_DELAYED_EVENT_POST_INTERVAL));
                            continue;
                        }
                        retryCountAllAlert = 0;
                        // The testing preference bypasses the Discovery gate. The send result is
                        // ignored and pendingDiscoveryJob is not cleared.
                        if (AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_POST_EVENT_ALWAYS_FOR_TESTING)) {
                            /**
                             * Posting all events for testing scenarios.
                             */
                            job.sendEvent(eventGatewayPath);
                            retryCountDiscovery = 0;
                            continue;
                        }
                        // DISCOVERY is always allowed, other events wait until discovery has been delivered.
                        else if (!AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(job.getEventType())
                                && !AlexaClientDiscoveryEventManager.isDiscoveryEventSentToAlexa()) {
                            // Discovery has been posted but not yet confirmed as delivered, so the
                            // event waits with a growing delay instead of being sent ahead of
                            // Discovery.
                            if (sDiscoveryEventPosted.get()) {
                                retryCountDiscovery++;
                                Log.i(TAG, "Discovery is not delivered yet," + "Event:" + job.getEventType() + ",StatusValue:" + job.getStatusValue() + ",Delayed:" + retryCountDiscovery);
                                enqueueForNextDelivery(job, Math.min(retryCountDiscovery * DELAYED_EVENT_POST_INTERVAL, MAX_DELAYED_EVENT_POST_INTERVAL));
                                continue;
                            }

                            // Discovery was not even posted yet, so cancel all events until discovery gets posted.
                            Log.i(TAG, "Discovery is cancelled due to server-side failure."
                                    + " Drop the Event:" + job.getEventType());
                            retryCountDiscovery = 0;
                            continue;
                        }
                        else {
                            // On a failed send, pendingDiscoveryJob is kept and the Discovery
                            // backoff counter is not reset.
                            if (!job.sendEvent(eventGatewayPath)) {
                                continue;
                            }
                        }
                        synchronized (this) {
                            // Cleared only when it is the same job, so a newer Discovery queued in
                            // the meantime stays tracked and can still be cancelled.
                            if (job == pendingDiscoveryJob) {
                                pendingDiscoveryJob = null;
                            }
                            retryCountDiscovery = 0;
                        }
                    }
                    else {
                        // With no endpoint, the job waits for the provider's retry-after delay
                        // rather than the fixed interval.
                        enqueueForNextDelivery(job, endpointResult.getRetryAfter());
                        Log.w(TAG, "Failed to get event gateway endpoint for "
                                + "Event: " + job.getEventType() + ", "
                                + "StatusValue: " + job.getStatusValue() + ", "
                                + "Delayed for: " + endpointResult.getRetryAfter());
                    }
                }
                else {
                    retryCountAllAlert++;
                    // While offline, Discovery jobs, and any job once Discovery has been posted,
                    // are retried every 5 s with no backoff. All other jobs are dropped.
                    if (job.isDiscoveryEvent() || sDiscoveryEventPosted.get()) {
                        Log.i(TAG, "Network is not available,"
                                + "Event:" + job.getEventType() + ",StatusValue:" + job.getStatusValue() + ",Delayed:" + retryCountAllAlert);
                        enqueueForNextDelivery(job, DELAYED_EVENT_POST_INTERVAL);
                    } else {
                        Log.i(TAG, "Discovery is cancelled due to server-side failure."
                                + " Drop the Event:" + job.getEventType());
                    }
                    retryCountDiscovery = 0;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "Exception while posting event." + e);
            }
        }
    }

    /**
     * If a the status value has changed once the job (event)
     * is enqueued to be sent on a different thread, ignore the enqueuing,
     * since the job represents stale information and no value would be in that.
     *
     * @return true if the job was enqueued
     */
    static boolean enqueueForNextDelivery(AlexaClientEventPostJob job, long delayInMillis) {
        // Stale jobs are dropped here, so a delayed event never overwrites a newer status value.
        if (job.isStatusValueChanged()) {
            Log.i(TAG, "Associated status value was changed. Ignoring Event:" +
                    job.getEventType() + ",StatusValue:" + job.getStatusValue());
            return false;
        }
        // The delay runs on the handler's thread, which only puts the job back in the queue.
        // Sending always happens on the worker thread.
        postDelayedJob(new DelayedEventPostJob(job), delayInMillis);
        return true;
    }

    /**
     * Creates a jsonArray of property strings to be used in status changed
     * events.
     *
     * The array holds the last known values of the status properties other than
     * the one that belongs to the given event type.
     *
     * @param eventType EventType that triggered the request for json property creation
     * @return JSONArray of json properties.
     * @throws JSONException
     */
    static JSONArray getJsonProperties(AlexaClientManager.EventType eventType) throws JSONException {
        // Output order is visibility, Alexa enabled, down channel. A status event type yields two
        // entries, and any other type yields all three.
        JSONArray jsonProperties = new JSONArray();

        // Cycle through status properties to generate json

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(eventType)) {
            JSONObject json = sPropertiesList.get(PROPERTY_VISIBILITY).getJsonProperty();
            jsonProperties.put(json);
        }

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(eventType)) {
            JSONObject json = sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getJsonProperty();
            jsonProperties.put(json);
        }

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(eventType)) {
            JSONObject json = sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).getJsonProperty();
            jsonProperties.put(json);
        }

        return jsonProperties;
    }

    /**
     * Creates an unique id for a uuid message
     *
     * @return unique id for a uuid message.
     */
    static String generateMessageId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Get Application Name
     *
     * @return Application Name
     */
    static String getApplicationName() {
        Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * Get Package Name.
     *
     * @return Application package name
     */
    static String getPackageName() {
        if (packageName == null) {
            Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
            // The "-" fallback is cached as well, so later calls keep returning it even once a
            // context exists.
            packageName = (context != null) ? context.getPackageName() : "-";
        }
        return packageName;
    }

    /**
     * Verifies if the network is connected and available.
     * @return true if a network is connected, else false.
     */
    static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AlexaClientManager.getSharedInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network counts as disconnected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return false;
    }

    static void setToSendDiscoveryAgain() {
        sDiscoveryEventPosted.set(false);
        Log.i(TAG, "Reset to send Discovery event again at next status changed time!");
    }

    /**
     * Creates a unique endpoint identifier for the device
     *
     * @return Endpoint Identifier
     */
    static String getEndpointId() {
        AlexaClientManager alexaClientManager = AlexaClientManager.getSharedInstance();

        String androidIdSafe = getSafeString(AlexaClientManager.getAndroidId());
        String appNameSafe = getSafeString(alexaClientManager.getSkillId());
        String appStageSafe = getSafeString(alexaClientManager.getSkillStage());
        String appPackageNameSafe = getSafeString(getPackageName());
        // Each part contains only ASCII letters, digits and '-', so the "##" separator cannot
        // appear inside a part.
        return androidIdSafe + ENDPOINT_ID_SEPARATOR + appNameSafe + ENDPOINT_ID_SEPARATOR +
                appStageSafe + ENDPOINT_ID_SEPARATOR + appPackageNameSafe;
    }

    /**
     * Replaces all the non Alpha numeric characters with '-'.
     */
    static String getSafeString(String value) {
        // The value must be non-null. Character.isDigit also accepts non-ASCII digits, while
        // letters are limited to ASCII. Example: "my.app_1" becomes "my-app-1".
        StringBuilder strValBuilder = new StringBuilder();
        for (char ch : value.toCharArray()) {
            if (!Character.isDigit(ch) && !((ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z'))) {
                strValBuilder.append("-");
            } else {
                strValBuilder.append(ch);
            }
        }
        return strValBuilder.toString();
    }

    /**
     * Responsible for posting the device discovery event.
     *
     * */
    private static void postDiscoveryEvent() {
        if (!isEventCanBePosted(AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY)) {
            return;
        }
        // A Discovery persisted by an earlier instance counts as both posted and delivered. The
        // follow-up status uses ALEXA_ENABLED, not sLastChangedProperty.
        if (AlexaClientDiscoveryEventManager.getDiscoveryEventStatusFromSharedPreference()) {
            /**
             * Discovery event might already have been posted in a previous instance.
             * Do not re-post the message.
             */
            AlexaClientDiscoveryEventManager.setDiscoveryEventSentToAlexa();
            sDiscoveryEventPosted.set(true);
            Log.i(TAG, "Discovery event had already been posted!");
            if (sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getValue()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_ALEXA_ENABLED));
            }
        }
        else if (!sDiscoveryEventPosted.get() && sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getValue()) {
            /**
             * Discovery must be the first event to post to Alexa.
             * Post this event only once until it is reset.
             */
            sDiscoveryEventPosted.set(true);
            AlexaClientDiscoveryEvent.sendEvent();
            postStatusChangedEvent(sPropertiesList.get(sLastChangedProperty));
        }
    }

    /**
     * Posts a status changed event according to the event type
     */
    private static void postStatusChangedEvent(AlexaClientEventProperty property) {
        if (!isEventCanBePosted(property.eventType)) {
            return;
        }
        // The first status event waits until all three properties are true. After that, every
        // change is sent; reset() leaves this flag set.
        if (!sStatusChangedEventPosted.get()) {
            /**
             * The first status changed event is posted only once all
             * status properties are true.
             */
            if (sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).getValue()
                    && sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getValue()
                    && sPropertiesList.get(PROPERTY_VISIBILITY).getValue()) {
                sStatusChangedEventPosted.set(true);
                AlexaClientStatusChangedEvent.sendEvent(property);
            }
        } else {
            AlexaClientStatusChangedEvent.sendEvent(property);
        }
    }

    /**
     * propertyIndex must be one of the PROPERTY_* constants.
     */
    static AlexaClientEventProperty getEventProperty(int propertyIndex) {
        return sPropertiesList.get(propertyIndex);
    }

    /**
     * Returns an event property according to an EventType
     *
     * @param eventType
     *      The eventType of the property
     * @return
     *      The event property for that type
     */
    static AlexaClientEventProperty getEventProperty(AlexaClientManager.EventType eventType) {
        if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(eventType)) {
            return sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY);
        } else if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(eventType)) {
            return sPropertiesList.get(PROPERTY_ALEXA_ENABLED);
        } else if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(eventType)) {
            return sPropertiesList.get(PROPERTY_VISIBILITY);
        }
        // Any non-status event type, including Discovery, yields null.
        return null;
    }

    static boolean getEventValue(int propertyIndex) {
        return sPropertiesList.get(propertyIndex).getValue();
    }

    /**
     * Returns true if the specified {@link AlexaClientManager.EventType} can be posted. This
     * determination is made by evaluating the state of the {@link AlexaClientManager}.
     *
     * @param eventType
     *     The {@link AlexaClientManager.EventType} to evaluate
     * @return true if the event can be posted to Alexa
     */
    static boolean isEventCanBePosted(AlexaClientManager.EventType eventType) {
        final AlexaClientManager alexaClientManager = AlexaClientManager.getSharedInstance();

        // A missing auth manager returns false without logging. The checks run in this order, and
        // the first failure decides the result.
        if (alexaClientManager.getAuthManager() == null) {
            return false;
        }
        if (!alexaClientManager.getAuthManager().isUserActive()) {
            Log.w(TAG, "Can't post event:" + eventType + ", LWA access token is not valid yet.");
            return false;
        }
        if (TextUtils.isEmpty(alexaClientManager.getApplicationInstanceId())) {
            Log.w(TAG, "Can't post event:" + eventType + ", applicationInstanceId is not valid yet.");
            return false;
        }
        if (!alexaClientManager.isCollectAppUsageDataEnabled()) {
            Log.w(TAG, "'Collect App Usage Data' is disabled. Event:" + eventType + " is dropped.");
            return false;
        }
        return true;
    }

    /**
     * Runs on the handler's thread and only re-queues the job for the worker.
     */
    static class DelayedEventPostJob implements Runnable {
        final AlexaClientEventPostJob delayedJob;

        DelayedEventPostJob(AlexaClientEventPostJob job) {
            this.delayedJob = job;
        }

        @Override
        public void run() {
            sEventQueue.offer(delayedJob);
        }
    }

    static boolean isDiscoveryEventPosted() {
        return sDiscoveryEventPosted.get();
    }
}
