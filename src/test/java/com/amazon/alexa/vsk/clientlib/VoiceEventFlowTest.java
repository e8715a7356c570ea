/*
 * Checks the first start's delivery: one Discover.Response carrying the Discovery event-type
 * header and the auth manager's bearer token, and listing both capabilities in initialize order,
 * followed by a ChangeReport for the ready down channel.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class VoiceEventFlowTest extends VoiceClientTestBase {
    @Test
    public void discoveryGoesFirstThenTheStatusChange() throws Exception {
        AlexaClientManager manager = start(AlexaClientManager.CAPABILITY_REMOTE_VIDEO_PLAYER,
                AlexaClientManager.CAPABILITY_SEEK_CONTROLLER);

        List<AlexaCloudStandIn.Event> events = runUntil(2);

        // Exactly two events, so nothing else came before or between them.
        assertEquals(2, events.size());
        AlexaCloudStandIn.Event discovery = events.get(0);
        assertEquals("Discover.Response", name(discovery));
        assertEquals("Discovery", discovery.eventTypeHeader);
        assertEquals("Bearer " + manager.getAuthManager().getAccessToken(), discovery.authorization);
        assertEquals(Arrays.asList(AlexaClientManager.CAPABILITY_REMOTE_VIDEO_PLAYER,
                AlexaClientManager.CAPABILITY_SEEK_CONTROLLER), capabilities(discovery));
        assertEquals("ChangeReport", name(events.get(1)));
        assertEquals("isDownChannelReady=True", changed(events.get(1)));
    }
}
