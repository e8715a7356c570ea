package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the base class of Alexa C2V VSK library. You need to call
 * AlexaClientManager.initialize() when the APP starts.
 */

public final class AlexaClientManager {
    public static final String SKILL_STAGE_DEVELOPMENT = "development";
    public static final String SKILL_STAGE_CERTIFICATION = "certification";
    public static final String SKILL_STAGE_LIVE = "live";

    public static final String CAPABILITY_PLAY_BACK_CONTROLLER = "Alexa.PlaybackController";
    public static final String CAPABILITY_REMOTE_VIDEO_PLAYER = "Alexa.RemoteVideoPlayer";
    public static final String CAPABILITY_SEEK_CONTROLLER = "Alexa.SeekController";
    public static final String CAPABILITY_CHANNEL_CONTROLLER = "Alexa.ChannelController";

    // package level internal preference values.
    static final String PREFERENCE_SHOW_RECEIVED_PAYLOAD = "showReceivedPayload";
    static final String PREFERENCE_USE_MILTIPART_BODY_PAYLOAD = "useMiltiPartBodyPayload";
    static final String PREFERENCE_USE_LOCAL_TEST_SERVER = "useLocalTestServer";
    static final String PREFERENCE_SKIP_STATUSCHANGED_EVENT_FOR_TESTING = "skipStatusChangedEventTesting";
    static final String PREFERENCE_SKIP_DISCOVERY_EVENT_FOR_TESTING = "skipDiscoveryEventForTesting";
    static final String PREFERENCE_HOOK_EVENT_POSTER = "hookEventPoster";
    static final String PREFERENCE_USE_MOCKED_LWA_SERVICE = "useMockedLWAService";
    static final String PREFERENCE_TEST_LWA_AUTH_FAILURES = "testLwaAuthFailures";
    static final String PREFERENCE_TEST_ASRLS_ERROR_RESPONSE = "testASRLSErrorResponse";
    static final String PREFERENCE_TEST_LWA_AUTH_ERROR = "testLWAAuthError";
    static final String PREFERENCE_POST_EVENT_ALWAYS_FOR_TESTING = "postEventAlwaysForTesting";

    private static final String COLLECT_APP_USAGE_DATA_SETTING = "USAGE_METRICS_UPLOAD_ENABLED";
    private static final String SHARED_PREFERENCE_NAME = "com.amazon.alexa.vskclient.sharedpreference";

    private static final String CLIENT_VERSION_METADATA_NAME
            = "com.amazon.alexa.vsk.clientlib.version";

    public static final String VSK_VERSION = "1.4.4";

    private static final String TAG = AlexaClientManager.class.getSimpleName();

    private static final boolean SUPPOERT_APP_USAGE_CONTROL = false;

    // Error message information when API call out of library initialize() function.
    private static final String INVALID_API_CALL_MESSAGE = "API is called before initialize().\n"
            + "Please call initialize() from your Application.onCreate() before using this function.";

    // class level application context
    private Context applicationContext;
    // App defined application instance id
    private String applicationInstanceId;
    // Skill id for the current app.
    private String skillId;
    // Skill stage for this app
    private String skillStage;
    // Capabilities for this skill.
    private List<String> capabilities;
    // Application preferences
    private SharedPreferences sharedPreferences;

    // Event manager class
    private EventManager eventManager;

    private AuthManager authManager;

    private AlexaApiEndpointProvider endpointProvider;

    // Shared variable to check the version of initialize()'s capabilities
    // so that we can validate all the options and print meaningful message to developer
    private static String capabilitiesHashValue;



    /**
     * Holder class: the instance is created when getSharedInstance() first touches it, and class
     * initialization makes that thread-safe.
     */
    static class AlexaClientManagerHolder {
        static final AlexaClientManager INSTANCE = new AlexaClientManager();

        private AlexaClientManagerHolder() {}
    }

    // This object holds the value of 'key-value' pairs for internal preferences
    private static final Map<String,String> preferences = new HashMap<String,String>();

    private static AtomicBoolean isLibraryInitialized = new AtomicBoolean(false);

    private AlexaClientManager() {
        // This is a singleton class and should be instantiated only through getSharedInstance() API.
    }

    /**
     * static method to support singleton model of AlexaClientManager.
     * @return AlexaClientManager object.
     */
    public static AlexaClientManager getSharedInstance() {
        // Always the same instance. Its fields stay null until initialize() runs.
        return AlexaClientManagerHolder.INSTANCE;
    }

    /**
     * API to initialize the Alexa Client Manager.
     * This API MUST be called in the Application class onCreate() before interacting with C2V
     * library.
     * @param appContext context of the App. Cannot be null
     * @param skillId id of the Alexa Skill to which this App is associated to.
     *                Cannot be null.
     * @param skillStage stage of the Alexa Skill to which this App is associated to.
     *                   Cannot be null.
     * @param capabilites list of C2V skill capabilities.
     *                    Cannot be null. At least one capability must be specified.
     *                    Possible values: {@link AlexaClientManager#CAPABILITY_CHANNEL_CONTROLLER,
     *                                      AlexaClientManager#CAPABILITY_PLAY_BACK_CONTROLLER,
     *                                      AlexaClientManager#CAPABILITY_REMOTE_VIDEO_PLAYER,
     *                                      AlexaClientManager#CAPABILITY_SEEK_CONTROLLER}
     * @return itself
     */
    public final AlexaClientManager initialize(@Nonnull Context appContext,
                                               @Nonnull String skillId,
                                               @Nonnull String skillStage,
                                               @Nonnull List<String> capabilites) {

        // Checked on every call, including repeats, before the capability hash is taken.
        if (capabilites == null || capabilites.isEmpty()) {
            throw new IllegalArgumentException("At least one capability must be provided!");
        }

        // We use a simple trick to detect the capabilities change.
        String currentCapabilitiesHashValue = md5(capabilites);
        // While singleton pattern will be enforce by this AlexaClientManager.initialize()
        // developer might initialize this more than once for testing or special purpose.
        // instead of always returns current instance, we do some additional effort
        // to check it can be reinitialized.
        // If it is already initialized, currently we only accept "Capabilities!" change.
        if (!isLibraryInitialized.getAndSet(true)) {
            // false == isLibraryInitialized : This is first time initialize
            if (appContext == null) {
                // Reached only by the first caller. getAndSet flips the flag atomically, so
                // concurrent initialize() calls run this setup once. A refused call clears the
                // flag again, so a retry with valid arguments sets the library up.
                isLibraryInitialized.set(false);
                throw new IllegalArgumentException(
                        "Valid application context must be provided!");
            }

            if (TextUtils.isEmpty(skillId)) {
                isLibraryInitialized.set(false);
                throw new IllegalArgumentException(
                        "Valid skill id must be provided!");
            }

            if (TextUtils.isEmpty(skillStage)) {
                isLibraryInitialized.set(false);
                throw new IllegalArgumentException("Valid skill stage must be provided!");
            }

            capabilitiesHashValue = currentCapabilitiesHashValue;
            this.sharedPreferences = appContext
                    .getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

            this.authManager = new AlexaClientAuthManager();
            this.eventManager = new AlexaClientEventManager();
            this.endpointProvider = new AlexaApiEndpointProvider(authManager, sharedPreferences);
            this.skillId = skillId;
            this.skillStage = skillStage;
            // Copied so later changes to the caller's list do not alter the capabilities sent.
            this.capabilities = new ArrayList<>(capabilites);

            if (appContext instanceof Activity) {
                Log.i(TAG,"You are calling VSK initialize() from Activity."
                        + "We are recommend to call it from your Application.onCreate() function!");
               // Replaced by the application context so no activity is held and the cast to
               // Application below works.
               this.applicationContext = appContext.getApplicationContext();
            } else {
                // Any other context, such as a service's, is replaced by its application too.
                this.applicationContext = appContext instanceof Application ? appContext : appContext.getApplicationContext();
            }

            Log.i(TAG, "Alexa Client Manager Initialization Started!");
            showClientVersion();
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("SkillId:" + skillId + "\n");
            logMsg.append("SkillStage:" + skillStage + "\n");
            // Only whether an id is present is logged. The id itself comes from
            // setDownChannelReady().
            logMsg.append("has ApplicationInstanceId: " +
                           !TextUtils.isEmpty(this.applicationInstanceId) + "\n");
            logMsg.append("endpointId:" + AlexaClientEventManager.getEndpointId() + "\n");

            logMsg.append("Capabilities:\n");
            for (String capability : capabilites) {
                logMsg.append(" with " + capability + "\n");
            }
            Log.i(TAG, logMsg.toString());

            // Register the global activity listener to monitor the whole activity life cycle.
            ((Application)this.applicationContext).registerActivityLifecycleCallbacks(
                    new AlexaClientLifecycleManager());

            // Main activity is not started yet.
            // Internal activity visibility change detection will depend on the screen on/off
            // event. Therefore a separate background thread can be started without waiting for
            // main activity is detected.
            AlexaClientLifecycleManager.startBackgroundChecking();
            // LWA starts only after the lifecycle callbacks and background checking are in place.
            authManager.startLWA();

        } else if (capabilitiesHashValue.equals(currentCapabilitiesHashValue)) {
                // A repeat call with the same capability set changes nothing. A new context, skill
                // id or stage passed here is ignored.
                Log.i(TAG, "Library had been initialized already!");
        } else {
            // capabilities changed since the previous initialize().
            // we need to force restart the event Manager to properly send back "Discovery" event.
            StringBuilder msg = new StringBuilder();
            msg.append("Capabilities are changed. Restart the event manager!\n");
            msg.append("Capabilities:\n");
            for (String capability : capabilites) {
                msg.append("with " + capability + "\n");
            }
            Log.i(TAG, msg.toString());
            // Only the capability list and its hash are replaced. Skill id, stage and context keep
            // their first values. Resetting the event manager lets discovery go out again with the
            // new list.
            capabilitiesHashValue = currentCapabilitiesHashValue;
            this.capabilities = new ArrayList<>(capabilites);
            this.eventManager.reset();
        }
        return this;
    }

    /**
     * Notifies the library whether Alexa is enabled on this device.
     * @param enabled true if alexa is enabled, false otherwise.
     * @return itself.
     */
    public final AlexaClientManager setAlexaEnabled(boolean enabled) {
        Log.i(TAG, "setAlexaEnabled as " + enabled);
        AlexaClientEventManager.onAlexaEnabledChanged(enabled);
        return this;
    }

    public final AlexaClientManager setDownChannelReady(boolean ready,
                                                        @Nullable String appInstanceId) {
        Log.i(TAG, "setDownChannelReady as " + ready);
        if (ready) {
            // This application requires a valid instance id for the event services.
            if (TextUtils.isEmpty(appInstanceId)) {
                // The id is required only when ready is true. For false it is neither checked nor
                // cleared.
                throw new IllegalArgumentException("Valid application instance id must be provided when setDownChannelReady as True!");
            }
            Log.i(TAG, "ApplicationInstanceId set.");
            // If there is change between the application instance id, we need to reset the server
            // and re-post discovery and other statuses.
            if (!AlexaClientEventManager.isDiscoveryEventPosted()) {
                // set value and set some flag to notify the event_loop.
                this.applicationInstanceId = appInstanceId;
                // Before discovery is posted, each call overwrites the id and signals the event
                // loop again.
                AlexaClientEventManager.onApplicationInstanceIdSet();
            }
            else {
                // if discovery event is already posted.
                if (!this.applicationInstanceId.equalsIgnoreCase(appInstanceId)) {
                    // application instance id was changed, we need to reset the event server and
                    // also flip value for discovery event
                    this.applicationInstanceId = appInstanceId;
                    // Reached only when the new id differs from the stored one. The comparison
                    // ignores case, so an id differing only in case is treated as a duplicate.
                    this.eventManager.reset();
                    // property of the discovery event
                    AlexaClientEventProperty prop
                            = AlexaClientEventManager.getEventProperty(AlexaClientEventManager.PROPERTY_DOWN_CHANNEL_READY);
                    if (prop.getValue())
                        prop.setValue(false);
                }
                else {
                    // DO NOTHING
                    // If discovery event is already posted, we can ignore the duplicate call to setDownChannelReady().
                }
            }
        }

        // Forwarded for both true and false, after any id update above.
        AlexaClientEventManager.onDownChannelReadyChanged(ready);
        return this;
    }

    /* Package level Getter/Setter */

    /**
     * @return application context
     */
    final Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * @return application instance id
     */
    final String getApplicationInstanceId() {
        return this.applicationInstanceId;
    }

    /**
     * @return skill id
     */
    final String getSkillId() {
        return this.skillId;
    }

    /**
     * @return skill stage
     */
    final String getSkillStage() {
        return this.skillStage;
    }

    /**
     * Export DSN id
     * Return
     */
    static String getDsn() {
        return Build.SERIAL;
    }

    /**
     * Routine to export Android ID (different from DSN)
     * Return android device id
     */
    static String getAndroidId() {
        AlexaClientManager manager = AlexaClientManager.getSharedInstance();
        final String androidId = Settings.Secure.getString(manager.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Falls back to Build.SERIAL when ANDROID_ID is null or empty. Needs initialize() first,
        // since it reads the stored application context.
        if (TextUtils.isEmpty(androidId)) {
            return getDsn();
        } else {
            return androidId;
        }
    }

    /**
     * @return capbilities hash value
     */
    static String getCapabilitiesHashValue() {
        return capabilitiesHashValue;
    }

    /**
     * @param capObject : the root JSONObject for capabilities.
     * @throws JSONException
     */
    final void addCapabilities(JSONObject capObject) throws JSONException {
        JSONArray capArray = new JSONArray();
        // Entries keep the order given to initialize(). Only PlaybackController gets a
        // supportedOperations list, fixed at these eight.
        for (String capability : capabilities) {
            JSONObject obj = new JSONObject();
            obj.put("type", "AlexaInterface");
            obj.put("interface", capability);
            obj.put("version", "1.0");
            if (capability.equals(CAPABILITY_PLAY_BACK_CONTROLLER)) {
                // Add supported operationsg for PlayBackController
                JSONArray arry = new JSONArray();
                arry.put("Play");
                arry.put("Pause");
                arry.put("Stop");
                arry.put("StartOver");
                arry.put("Previous");
                arry.put("Next");
                arry.put("Rewind");
                arry.put("FastForward");
                obj.put("supportedOperations", arry);
            }
            capArray.put(obj);
        }
        capObject.put("capabilities", capArray);
    }

    final EventManager getEventManager() {
        return this.eventManager;
    }

    final AuthManager getAuthManager() {
        return this.authManager;
    }

    final AlexaApiEndpointProvider getAlexaApiEndpointProvider() {
        return this.endpointProvider;
    }

    final SharedPreferences getClientLibrarySharedPrefernces() {
        return sharedPreferences;
    }

    static boolean isPreferenceSet(String preferenceName) {
        // Only a stored value equal to "true", ignoring case, counts as set. A missing key gives
        // false.
        return (preferences.containsKey(preferenceName) ? "true".equalsIgnoreCase(preferences.get(preferenceName)) : false);
    }
    static boolean isPreferenceExist(String preferenceName) {
        return preferences.containsKey(preferenceName);
    }
    static String getPreferenceValue(String preferenceName, String defaultValue) {
        // The default is used only when the key is absent.
        return (preferences.containsKey(preferenceName) ? preferences.get(preferenceName) : defaultValue);
    }

    final boolean isCollectAppUsageDataEnabled() {
        return true;
    }

    final AlexaClientManager setPreference(@Nonnull String preferenceName, @Nonnull String value) {
        return this;
    }

    private void showClientVersion()
    {
        try {
            ApplicationInfo ai = this.applicationContext.getPackageManager().
                    getApplicationInfo(this.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // Without any meta-data the built-in VSK_VERSION is logged. With meta-data but no
            // version key, String.valueOf logs "null".
            if (ai.metaData != null)
            {
                Object obj = ai.metaData.get(CLIENT_VERSION_METADATA_NAME);
                Log.i(TAG, "VSK Client Library: " + String.valueOf(obj));
            }
            else
                Log.i(TAG, "VSK Client Library: " + AlexaClientManager.VSK_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and initialization goes on.
            Log.i(TAG, "Exception while getting meta-data for VSK client library");
        }
    }

    /**
     * Capabilities are sorted and deduplicated before hashing, so order and repeats do not count
     * as a change. For ["b", "a", "a"] the hashed text is "a-b-".
     */
    private static String md5(List<String> list) {
        Set<String> set = new TreeSet<String>();
        for (String string: list) {
            set.add(string);
        }
        StringBuilder md5String = new StringBuilder();
        for (String str : set) {
            md5String.append(str).append("-");
        }
        return md5(md5String.toString());
    }

    private static String md5(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255, and the padding keeps two
                // digits per byte, so the 16-byte digest gives 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Specific interface to help authentication manager.
     * The real authentication manager will be invoked depending on different platform.
     */
    interface AuthManager {
        // Get the access token for the event server
        String getAccessToken();

        // return device is user active or not, please check LWA callback for more details.
        boolean isUserActive();

        // Lifecycle callback.
        void onCreate(final Activity activity);
        void onStart(final Activity activity);
        void onResume(final Activity activity);

        // Refresh the cache access token.
        // Return: true if successfully get new access token, otherwise false.
        boolean refreshAccessToken();

        /**
          * This API will help to let auth_manger start the LWA service and
          * return authenticate status back to client manager.
          */
        void startLWA();
    }

    /**
     * Event Manager for Alexa client library.
     * This class handles all Interactvity with Alexa Server.
     */
    interface EventManager {
        // This call will reset event server
        void reset();

        // Every time auth completed, we need to signal the event server to make
        // it available
        void onAuthCompleted();

        void onVisibilityChanged(final boolean visibility);

        boolean sendMessage(final EventType type, final boolean value, final String payload);
        boolean sendMessage(final EventType type, final String payload);
    }

    /**
     * Enum class for event type in event server.
     */
    enum EventType {
        EVENT_TYPE_DISCOVERY,   // Discovery event
        EVENT_TYPE_STATUS_DOWN_CHANNEL_READY, // true/false DownChannel ready.
        EVENT_TYPE_STATUS_ALEXA_ENABLED,     // true/false alexa enable status
        EVENT_TYPE_STATUS_VISIBILITY,    // true/false activity visibility status.
        EVENT_TYPE_USER,         // JSON based event type.
    }
}
