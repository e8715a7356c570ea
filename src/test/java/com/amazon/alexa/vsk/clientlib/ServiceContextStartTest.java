/*
 * Starts the library from a ContextWrapper around the application, enables Alexa and readies the
 * down channel, and only then shows an activity, expecting Discovery followed by an
 * isAppInForeground=True report.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContextWrapper;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AlexaCloudStandIn;

/** The library started from a service's context, which is neither an activity nor the application. */
public class ServiceContextStartTest extends VoiceClientTestBase {
    @Test
    public void initializeFromAServiceWatchesTheApplicationsActivities() throws Exception {
        AlexaClientManager manager = AlexaClientManager.getSharedInstance().initialize(new ContextWrapper(app), SKILL_ID,
                AlexaClientManager.SKILL_STAGE_DEVELOPMENT, Collections.singletonList(AlexaClientManager.CAPABILITY_SEEK_CONTROLLER));
        manager.setAlexaEnabled(true).setDownChannelReady(true, "instance-1");
        // The activity starts after all other state is set, so the foreground report can only come
        // from the library noticing this later activity.
        Robolectric.buildActivity(Activity.class).setup();

        List<AlexaCloudStandIn.Event> events = runUntil(2);
        assertEquals("Discover.Response", name(events.get(0)));
        assertEquals("isAppInForeground=True", changed(events.get(1)));
    }
}
