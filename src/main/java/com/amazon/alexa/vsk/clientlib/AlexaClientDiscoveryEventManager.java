package com.amazon.alexa.vsk.clientlib;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps whether Discovery has been delivered to Alexa. The delivery is also kept in the library's
 * shared preferences, together with the capabilities it listed, so that a later start with the
 * same capabilities does not post Discovery again.
 */
final class AlexaClientDiscoveryEventManager {
    static final String PREFERENCE_DISCOVERY_SENT_CAPABILITIES = "discoveryEventSentForCapabilities";

    private static final AtomicBoolean sDiscoveryEventSentToAlexa = new AtomicBoolean(false);

    private AlexaClientDiscoveryEventManager() {}

    static boolean isDiscoveryEventSentToAlexa() {
        return sDiscoveryEventSentToAlexa.get();
    }

    static void setDiscoveryEventSentToAlexa() {
        sDiscoveryEventSentToAlexa.set(true);
        AlexaClientManager.getSharedInstance().getClientLibrarySharedPrefernces().edit()
                .putString(PREFERENCE_DISCOVERY_SENT_CAPABILITIES, AlexaClientManager.getCapabilitiesHashValue())
                .apply();
    }

    static void clearDiscoveryEventSendToAlexa() {
        sDiscoveryEventSentToAlexa.set(false);
        AlexaClientManager.getSharedInstance().getClientLibrarySharedPrefernces().edit()
                .remove(PREFERENCE_DISCOVERY_SENT_CAPABILITIES)
                .apply();
    }

    /**
     * @return true when an earlier start delivered Discovery with the current capabilities.
     */
    static boolean getDiscoveryEventStatusFromSharedPreference() {
        String sent = AlexaClientManager.getSharedInstance().getClientLibrarySharedPrefernces()
                .getString(PREFERENCE_DISCOVERY_SENT_CAPABILITIES, null);
        return sent != null && sent.equals(AlexaClientManager.getCapabilitiesHashValue());
    }

    static boolean isSkipDiscoveryEventForTesting() {
        return AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_SKIP_DISCOVERY_EVENT_FOR_TESTING);
    }
}
