package com.veltavo.discoverygo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavo.discoverygo.discoverygo_firetv.views.SplashView;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ContentServerStandIn;

/**
 * Runs the app as its host does, in Robolectric: starts the launcher screen, then each screen the
 * app starts, against the stand-in content server.
 */
public class AppDriver {
    public static final Path CONTENT = Paths.get("stubs/standin/content");

    public final ContentServerStandIn server;
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public AppDriver() throws Exception {
        server = new ContentServerStandIn(CONTENT.toAbsolutePath());
        // The setting that points the app at the stand-in server.
        System.setProperty("discoverygo.api_base_url", server.baseUrl());
        // The host's media engine plays the stand-in streams for their length (content and ads).
        stream("/streams/v1.mp4", 70_000);
        stream("/streams/v2.mp4", 30_000);
        stream("/streams/live.m3u8", 3_600_000);
    }

    /** The media engine's stream at this path of the server, and its length. */
    public ShadowMediaPlayer.MediaInfo stream(String path, int lengthMs) {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(lengthMs, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(server.baseUrl() + path)), media);
        return media;
    }

    /** Starts the launcher screen with the launching intent's extras. */
    public Activity launch(Bundle extras) {
        return start(new Intent(app, SplashView.class).putExtras(extras));
    }

    /** Starts the screen the intent names; an intent that leaves the app is printed, and null returned. */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("== left the app: " + intent.getAction() + " " + intent.getData());
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes a started screen through pause, stop and destroy, as leaving it does. */
    public void close(Activity screen) {
        controllers.remove(screen).pause().stop().destroy();
    }

    /** Takes a started screen through pause and stop, as the host does when it goes to the background. */
    public void stop(Activity screen) {
        controllers.get(screen).pause().stop();
    }

    /** Lets the app work until it starts another screen, which is started; null if none within the time. */
    public Activity next(long timeoutMillis) throws InterruptedException {
        Intent intent = awaitStartedIntent(timeoutMillis);
        return intent == null ? null : start(intent);
    }

    public Intent awaitStartedIntent(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs what the main thread has been handed, after the background work has had a moment. */
    public void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the app run for this long on the main looper's clock, a second at a time. */
    public void play(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            idle();
        }
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
