package com.amazon.alexa.vsk.clientlib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the Alexa ChangeReport event for one status property. The other status
 * properties go in the context with their last known values.
 */
final class AlexaClientStatusChangedEvent {
    private static final String TAG = "AlexaClientStatusChangedEvent";
    private static final String CHANGE_CAUSE_TYPE = "APP_INTERACTION";

    private AlexaClientStatusChangedEvent() {}

    /**
     * Returns the result of sendMessage, or true without sending when status events are skipped
     * for testing.
     */
    static boolean sendEvent(AlexaClientEventProperty property) {
        if (AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_SKIP_STATUSCHANGED_EVENT_FOR_TESTING)) {
            return true;
        }
        Log.i(TAG, "Posting StatusChanged event: " + property.name + "=" + property.getValue());
        return AlexaClientManager.getSharedInstance()
                .getEventManager()
                .sendMessage(property.eventType, property.getValue(), getMessage(property));
    }

    /**
     * Returns null on any JSONException, and sendMessage refuses that empty message.
     */
    private static String getMessage(AlexaClientEventProperty property) {
        try {
            JSONObject header = new JSONObject();
            header.put("namespace", "Alexa");
            header.put("name", "ChangeReport");
            header.put("payloadVersion", "3");
            header.put("messageId", AlexaClientEventManager.generateMessageId());

            JSONObject endpoint = new JSONObject();
            endpoint.put("scope", AlexaClientDiscoveryEvent.getScope());
            endpoint.put("endpointId", AlexaClientEventManager.getEndpointId());

            JSONArray changed = new JSONArray();
            property.addJsonProperty(changed);
            JSONObject change = new JSONObject();
            change.put("cause", new JSONObject().put("type", CHANGE_CAUSE_TYPE));
            change.put("properties", changed);

            JSONObject event = new JSONObject();
            event.put("header", header);
            event.put("endpoint", endpoint);
            event.put("payload", new JSONObject().put("change", change));

            JSONObject context = new JSONObject();
            context.put("properties", AlexaClientEventManager.getJsonProperties(property.eventType));

            JSONObject message = new JSONObject();
            message.put("context", context);
            message.put("event", event);
            return message.toString(2);
        } catch (JSONException ex) {
            Log.i(TAG, "JSONException while creating StatusChanged event.", ex);
            return null;
        }
    }
}
