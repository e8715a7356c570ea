/*
 * Holds one realm with its base URL, and derives the event gateway URL by appending the events
 * path to that base.
 */
package com.amazon.alexa.vsk.clientlib;

/**
 * The Alexa API endpoint of the user's realm.
 */
final class AlexaApiEndpoint {
    private static final String EVENTS_PATH = "/v20160207/events";

    private final String realm;
    private final String baseUrl;

    AlexaApiEndpoint(String realm, String baseUrl) {
        this.realm = realm;
        this.baseUrl = baseUrl;
    }

    String getRealm() {
        return realm;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    String getEventGatewayUrl() {
        // Plain concatenation, so a base URL ending in a slash gives a double slash before the
        // events path.
        return baseUrl + EVENTS_PATH;
    }
}
