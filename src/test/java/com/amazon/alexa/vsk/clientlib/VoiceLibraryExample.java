package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AlexaCloudStandIn;

/**
 * The README's example: a short app that uses the voice client library in Robolectric, against
 * the stand-in servers, and prints what the event gateway received.
 * Run with: mvn -q test -Dtest=VoiceLibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLibraryExample {
    @Test
    public void run() throws Exception {
        AlexaCloudStandIn cloud = new AlexaCloudStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // The setting that points the library at the endpoint look-up.
        app.getSharedPreferences("com.amazon.alexa.vskclient.sharedpreference", Context.MODE_PRIVATE).edit()
                .putString("alexaApiEndpointLookupUrl", cloud.lookupUrl()).commit();

        AlexaClientManager.getSharedInstance().initialize(app, "amzn1.ask.skill.example",
                AlexaClientManager.SKILL_STAGE_DEVELOPMENT,
                Arrays.asList(AlexaClientManager.CAPABILITY_REMOTE_VIDEO_PLAYER,
                        AlexaClientManager.CAPABILITY_PLAY_BACK_CONTROLLER));
        Robolectric.buildActivity(Activity.class).setup();
        AlexaClientManager.getSharedInstance()
                .setAlexaEnabled(true)
                .setDownChannelReady(true, "example-app-instance");

        for (AlexaCloudStandIn.Event event : cloud.awaitEvents(2, 20000)) {
            JSONObject header = new JSONObject(event.body).getJSONObject("event").getJSONObject("header");
            System.out.println("== gateway received " + header.getString("namespace") + " "
                    + header.getString("name") + " (realm " + event.realm + ", answered " + event.answeredStatus + ")");
            System.out.println(event.body);
        }
        cloud.stop();
    }
}
