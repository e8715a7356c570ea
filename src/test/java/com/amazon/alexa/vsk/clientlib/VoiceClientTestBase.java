/*
 * Base for the library's event tests. Before each test a new AlexaCloudStandIn is started and its
 * lookup URL is written to the library's shared preferences, so endpoint lookups reach it; after
 * each test it is stopped. Subclasses call initialize or start, then call runUntil to advance the
 * main looper until the expected events arrive, and read those events with the JSON helpers.
 */
package com.amazon.alexa.vsk.clientlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AlexaCloudStandIn;

/**
 * Starts the library as an app does, against the stand-in servers. The library keeps its state in
 * statics, so the build gives each test class a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VoiceClientTestBase {
    static final String SKILL_ID = "amzn1.ask.skill.test";
    AlexaCloudStandIn cloud;
    Application app;

    @Before
    public void startCloud() throws Exception {
        cloud = new AlexaCloudStandIn();
        app = RuntimeEnvironment.getApplication();
        // This is written before any test initializes the library, so the library's endpoint
        // lookup uses cloud's URL.
        app.getSharedPreferences("com.amazon.alexa.vskclient.sharedpreference", Context.MODE_PRIVATE).edit()
                .putString(AlexaApiEndpointProvider.PREFERENCE_ENDPOINT_LOOKUP_URL, cloud.lookupUrl()).commit();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    AlexaClientManager initialize(String... capabilities) {
        return AlexaClientManager.getSharedInstance().initialize(app, SKILL_ID,
                AlexaClientManager.SKILL_STAGE_DEVELOPMENT, Arrays.asList(capabilities));
    }

    /** Initializes, shows an activity, enables Alexa and readies the down channel. */
    AlexaClientManager start(String... capabilities) {
        AlexaClientManager manager = initialize(capabilities);
        Robolectric.buildActivity(Activity.class).setup();
        // Returns the manager from the chained setters, which tests keep so they can change its
        // state later.
        return manager.setAlexaEnabled(true).setDownChannelReady(true, "instance-1");
    }

    /** Lets the main looper's delayed jobs run, a second at a time, until count events came. */
    List<AlexaCloudStandIn.Event> runUntil(int count) throws InterruptedException {
        // Runs up to 100 rounds; each waits up to 200 ms for the events, then advances the looper
        // clock by one second so that delayed jobs falling due, such as retries, can run.
        for (int i = 0; i < 100 && cloud.events().size() < count; i++) {
            cloud.awaitEvents(count, 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Returns every event received, which can be fewer than count if the rounds ran out, or
        // more.
        return cloud.events();
    }

    static JSONObject event(AlexaCloudStandIn.Event received) throws JSONException {
        // Each received body holds the event under "event"; getJSONObject throws JSONException if
        // it is missing.
        return new JSONObject(received.body).getJSONObject("event");
    }

    static String name(AlexaCloudStandIn.Event received) throws JSONException {
        return event(received).getJSONObject("header").getString("name");
    }

    static List<String> capabilities(AlexaCloudStandIn.Event discovery) throws JSONException {
        List<String> names = new ArrayList<>();
        // Only the first endpoint's capabilities are read, and the names keep the payload's order,
        // which tests compare with the initialize order.
        org.json.JSONArray caps = event(discovery).getJSONObject("payload").getJSONArray("endpoints")
                .getJSONObject(0).getJSONArray("capabilities");
        for (int i = 0; i < caps.length(); i++) {
            names.add(caps.getJSONObject(i).getString("interface"));
        }
        return names;
    }

    static String changed(AlexaCloudStandIn.Event changeReport) throws JSONException {
        // Reads only the first changed property; for example, name isDownChannelReady with value
        // True gives "isDownChannelReady=True".
        JSONObject property = event(changeReport).getJSONObject("payload").getJSONObject("change")
                .getJSONArray("properties").getJSONObject(0);
        return property.getString("name") + "=" + property.getString("value");
    }
}
