package com.veltavo.discoverygo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavo.discoverygo.discoverygo_firetv.views.SplashView;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServerStandIn;

/**
 * Runs the app as its host does, in Robolectric: starts the launcher screen, then each screen the
 * app starts, against the stand-in content server.
 */
public class AppDriver {
    public static final Path CONTENT = Paths.get("stubs/standin/content");

    public final ContentServerStandIn server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppDriver() throws Exception {
        server = new ContentServerStandIn(CONTENT.toAbsolutePath());
        // The setting that points the app at the stand-in server.
        System.setProperty("discoverygo.api_base_url", server.baseUrl());
    }

    /** Starts the launcher screen with the launching intent's extras. */
    public Activity launch(Bundle extras) {
        return start(new Intent(app, SplashView.class).putExtras(extras));
    }

    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
