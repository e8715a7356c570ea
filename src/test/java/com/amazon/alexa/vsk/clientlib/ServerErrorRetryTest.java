/*
 * Checks that a 503 answer to the first Discovery is retried after a back-off on the main looper,
 * and that the status ChangeReport is held back until the retried Discovery succeeds.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class ServerErrorRetryTest extends VoiceClientTestBase {
    @Test
    public void a5xxIsRetriedAfterABackOffAndTheStatusWaitsForDiscovery() throws Exception {
        cloud.failNext(503);
        start(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);

        cloud.awaitEvents(1, 10000);
        // The retry and the held-back status wait on the main looper, which stands still here.
        Thread.sleep(1500);
        assertEquals(1, cloud.events().size());

        // runUntil advances the looper one second at a time, letting the back-off elapse, so the
        // events arrive as the failed Discovery, the retried Discovery, then the status.
        List<AlexaCloudStandIn.Event> events = runUntil(3);
        assertEquals(3, events.size());
        assertEquals("Discover.Response", name(events.get(0)));
        assertEquals(503, events.get(0).answeredStatus);
        assertEquals("Discover.Response", name(events.get(1)));
        assertEquals(200, events.get(1).answeredStatus);
        assertEquals("ChangeReport", name(events.get(2)));
    }
}
