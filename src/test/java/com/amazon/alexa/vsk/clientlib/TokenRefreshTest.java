/*
 * Checks that a 401 on the first Discovery leads to a new access token and a resent Discovery that
 * is accepted.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class TokenRefreshTest extends VoiceClientTestBase {
    @Test
    public void a401RefreshesTheTokenAndSendsDiscoveryAgain() throws Exception {
        cloud.failNext(401);
        AlexaClientManager manager = start(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);

        List<AlexaCloudStandIn.Event> events = runUntil(2);

        assertEquals(401, events.get(0).answeredStatus);
        assertEquals("Discover.Response", name(events.get(1)));
        assertEquals(200, events.get(1).answeredStatus);
        // The two requests carry different Authorization headers, and the second matches the auth
        // manager's current token, so the resend used the refreshed token.
        assertNotEquals(events.get(0).authorization, events.get(1).authorization);
        assertEquals("Bearer " + manager.getAuthManager().getAccessToken(), events.get(1).authorization);
    }
}
