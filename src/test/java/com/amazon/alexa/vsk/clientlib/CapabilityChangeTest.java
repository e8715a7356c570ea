/*
 * Checks that initializing again with a different capability list makes the next delivery a
 * Discover.Response that lists the new capabilities, while repeating the same list only produces
 * ChangeReports.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class CapabilityChangeTest extends VoiceClientTestBase {
    @Test
    public void newCapabilitiesResetTheEventsSoDiscoveryListsThemOnTheNextChange() throws Exception {
        AlexaClientManager manager = start(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);
        // Waits for the start's Discovery and its status report, which are events 0 and 1.
        runUntil(2);

        // The same set with a repeat is no change: only status events follow.
        initialize(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER, AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);
        manager.setAlexaEnabled(false).setAlexaEnabled(true);
        runUntil(4);
        // Index 2 is the first event after re-initializing with the repeated capability; a
        // ChangeReport there shows that no Discovery was sent.
        assertEquals("ChangeReport", name(cloud.events().get(2)));

        initialize(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER, AlexaClientManager.CAPABILITY_CHANNEL_CONTROLLER);
        manager.setDownChannelReady(false, null);
        // Marking the down channel not ready brings events 4 and 5, and event 4 must be a
        // Discovery that lists both capabilities in the order given.
        List<AlexaCloudStandIn.Event> events = runUntil(6);

        assertEquals("Discover.Response", name(events.get(4)));
        assertEquals(Arrays.asList(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER,
                AlexaClientManager.CAPABILITY_CHANNEL_CONTROLLER), capabilities(events.get(4)));
    }
}
