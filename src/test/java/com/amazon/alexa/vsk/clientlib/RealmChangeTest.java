/*
 * Checks that once the cloud reports a new realm, the next status change first sends Discovery to
 * that realm and then sends the status there too.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import standin.AlexaCloudStandIn;

public class RealmChangeTest extends VoiceClientTestBase {
    @Test
    public void aRealmChangeSendsDiscoveryToTheNewRealmBeforeTheStatus() throws Exception {
        // A zero TTL lets the realm set later take effect for the next events, which the EU
        // assertions below rely on.
        cloud.setTtlSeconds(0);
        AlexaClientManager manager = start(AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER);
        runUntil(2);

        cloud.setRealm("EU");
        manager.setAlexaEnabled(false);
        List<AlexaCloudStandIn.Event> events = runUntil(4);

        assertEquals(4, events.size());
        // Event 1 is the first start's status report, still sent to NA; events 2 and 3 come after
        // the switch.
        assertEquals("NA", events.get(1).realm);
        assertEquals("EU", events.get(2).realm);
        assertEquals("Discover.Response", name(events.get(2)));
        assertEquals("EU", events.get(3).realm);
        assertEquals("isAlexaEnabled=False", changed(events.get(3)));
    }
}
