/*
 * Builds and posts an Alexa.Discovery Discover.Response event that describes this app as a single
 * endpoint. sendEvent gets the JSON text from getMessage, which nests getHeader and getPayload
 * under "event". The payload combines getEndpoint, carrying a cookie of app and device details
 * plus the capabilities that AlexaClientManager adds, with getScope, which carries the current LWA
 * access token and skill identity. The event manager sends the text as a discovery message.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientDiscoveryEvent {
    private static final String TAG = "AlexaClientDiscoveryEvent";

    private static final String BEARER_TOKEN_WITH_SKILL_INFORMATION = "BearerTokenWithSkillInformation";
    private static final String ENDPOINT_DESCRIPTION = "Auto paired by Alexa VSK client library on Fire TV";
    private static final String FRIENDLY_NAME_PREFIX = "Alexa VSK at ";
    private static final String KENOBI_DISPLAY_CATEGORY = "APPLICATION";

    static boolean sendEvent() {
        // In discovery test mode nothing is sent and success is reported.
        if (AlexaClientDiscoveryEventManager.isSkipDiscoveryEventForTesting()) {
            // For DiscoveryTest .. do nothing
            return true;
        }
        Log.i(TAG, "Posting Discovery event.");
        // Returns the event manager's result; a null message from getMessage is passed along
        // unchanged.
        return AlexaClientManager.getSharedInstance()
                .getEventManager()
                .sendMessage(AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY,
                                getMessage());
    }

    private static String getMessage() {
        String discoveryEvent = null;

        JSONObject discoveryJSON = new JSONObject();

        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("header", getHeader());
            eventObj.put("payload", getPayload());
            discoveryJSON.put("event", eventObj);

            // Indented by two spaces. Any JSONException drops the whole event and returns null.
            discoveryEvent = discoveryJSON.toString(2);
        } catch (JSONException ex) {
            Log.i(TAG, "JSONException while creating Discovery event.", ex);
            return null;
        }

        return discoveryEvent;
    }

    private static JSONObject getHeader() throws JSONException {
        JSONObject eventHeader = new JSONObject();
        eventHeader.put("namespace", "Alexa.Discovery");
        eventHeader.put("name", "Discover.Response");
        eventHeader.put("payloadVersion", "3");
        // The message id comes from AlexaClientEventManager.generateMessageId, called once for
        // each event built.
        eventHeader.put("messageId", AlexaClientEventManager.generateMessageId());

        return eventHeader;
    }

    private static JSONObject getPayload() throws JSONException {
        JSONObject eventPayload = new JSONObject();
        JSONArray endpointArray = new JSONArray();

        // Holds exactly one endpoint: this app on this device.
        endpointArray.put(getEndpoint());
        eventPayload.put("endpoints", endpointArray);
        eventPayload.put("scope", getScope());

        return eventPayload;
    }

    static JSONObject getScope() throws JSONException {
        AlexaClientManager clientManager = AlexaClientManager.getSharedInstance();

        JSONObject scopeObject = new JSONObject();
        scopeObject.put("type", BEARER_TOKEN_WITH_SKILL_INFORMATION);
        // Before any token has been obtained this value is null, and JSONObject.put with null
        // removes the key, so the scope then has no token field.
        scopeObject.put("token", clientManager.getAuthManager().getAccessToken());
        scopeObject.put("skillId", clientManager.getSkillId());
        scopeObject.put("skillStage", clientManager.getSkillStage());

        return scopeObject;
    }

    private static JSONObject getEndpoint() throws JSONException {
        JSONObject endpointObject = new JSONObject();
        endpointObject.put("endpointId",  AlexaClientEventManager.getEndpointId());
        endpointObject.put("manufacturerName", Build.MANUFACTURER);
        // The friendly name and the cookie's deviceId both come from the DSN.
        endpointObject.put("friendlyName", FRIENDLY_NAME_PREFIX + AlexaClientManager.getDsn());
        endpointObject.put("description", ENDPOINT_DESCRIPTION);

        JSONArray displayCategoryArr = new JSONArray();
        displayCategoryArr.put(KENOBI_DISPLAY_CATEGORY);
        endpointObject.put("displayCategories", displayCategoryArr);

        JSONObject cookiePayloadObj = new JSONObject();
        cookiePayloadObj.put("appName", AlexaClientEventManager.getApplicationName());
        cookiePayloadObj.put("appPackageName", AlexaClientEventManager.getPackageName());
        cookiePayloadObj.put("deviceId", AlexaClientManager.getDsn());
        cookiePayloadObj.put("deviceType", getDeviceType());
        cookiePayloadObj.put("applicationInstanceId", AlexaClientManager.getSharedInstance().getApplicationInstanceId());
        cookiePayloadObj.put("VSKClientVersion", AlexaClientManager.VSK_VERSION); // VSK client version
        endpointObject.put("cookie", cookiePayloadObj);

        // AlexaClientManager adds the capabilities to this object in place, after the cookie has
        // been set.
        AlexaClientManager.getSharedInstance().addCapabilities(endpointObject);

        return endpointObject;
    }

    /**
     * Maps Build.DEVICE to a known device type name; an unknown model, for which fromString
     * returns null, falls back to the raw Build.DEVICE string.
     */
    static String getDeviceType() {
        String deviceModel = Build.DEVICE;
        DeviceType deviceType = DeviceType.fromString(deviceModel);
        String deviceTypeString = "";
        if (deviceType != null) {
            deviceTypeString = deviceType.getDeviceTypeName();
        } else {
            deviceTypeString = deviceModel;
        }

        return deviceTypeString;
    }
}
