package com.amazon.alexa.vsk.clientlib;

/**
 * Hands out posters that send an event in place of AlexaClientEventPostJob's own HTTP code.
 */
interface AlexaClientEventPosterManager {
    AlexaClientEventPoster newEventPoster();

    interface AlexaClientEventPoster {
        /**
         * @return true when the gateway accepted the event.
         */
        boolean sendEvent(String serviceUrl, String message, boolean isDiscoveryEvent);

        int getResponseCode();

        String getResponseMessage();
    }
}
