/*
 * Checks that a Discovery recorded in the library's shared preferences as sent for the current
 * capability hash is skipped on the next start, so only the status ChangeReport reaches the cloud.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class DiscoveryDeliveredEarlierTest extends VoiceClientTestBase {
    @Test
    public void discoveryDeliveredByAnEarlierStartWithTheSameCapabilitiesIsNotPostedAgain() throws Exception {
        // The hash is read after initialize with the same list that start passes again.
        AlexaClientManager manager = initialize(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);
        // What an earlier start left after delivering Discovery.
        manager.getClientLibrarySharedPrefernces().edit().putString(
                AlexaClientDiscoveryEventManager.PREFERENCE_DISCOVERY_SENT_CAPABILITIES,
                AlexaClientManager.getCapabilitiesHashValue()).commit();
        start(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);

        List<AlexaCloudStandIn.Event> events = runUntil(1);
        // The half-second wait gives a late Discovery time to arrive, so the size check of 1
        // covers it too.
        Thread.sleep(500);

        assertEquals(1, cloud.events().size());
        assertEquals("ChangeReport", name(events.get(0)));
    }
}
