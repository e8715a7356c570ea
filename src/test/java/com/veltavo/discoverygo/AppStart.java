package com.veltavo.discoverygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.foodnetwork.watcher.R;

import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.discoverygo.droid_shared.views.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its host does, in Robolectric, and prints each
 * screen it moves through with the texts it shows.
 * Run with: mvn -q test -Dtest=AppStart [-DshowId=s1] [-DvideoId=v1] [-Dactivated=true]
 * With -Dextra_key_type=shows -Dextra_key=/shows/s1 it then opens the main screen with those
 * extras, as a launcher card of the host does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        Bundle extras = new Bundle();
        for (String extra : new String[] {"showId", "videoId"}) {
            if (System.getProperty(extra) != null) {
                extras.putString(extra, System.getProperty(extra));
            }
        }
        if (Boolean.getBoolean("activated")) {
            driver.server.put("/provider/status", "{\"isActivated\": true}");
        }
        Activity screen = driver.launch(extras);
        for (int i = 0; screen != null && i < 6; i++) {
            driver.idle();
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
            if (screen instanceof VideoPlayerView) {
                // Plays on: every five seconds of the stream, what the video screen shows.
                for (int second = 5; second <= 110 && !screen.isFinishing(); second += 5) {
                    driver.play(5);
                    System.out.println("   " + second + " s: " + playback(screen));
                }
            }
            screen = driver.next(5000);
        }
        openCard(driver);
        driver.server.stop();
    }

    /** The video screen's title, times and ad counter, shown or not. */
    private static String playback(Activity screen) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.title, R.id.current_time, R.id.end_time, R.id.ad_counter, R.id.ad_current_time}) {
            TextView view = screen.findViewById(id);
            text.append(view.getText()).append(" | ");
        }
        return text.append(screen.findViewById(R.id.ad_controls).getVisibility() == View.VISIBLE ? "in ad break" : "content").toString();
    }

    private void openCard(AppDriver driver) throws Exception {
        if (System.getProperty("extra_key_type") != null) {
            Intent card = new Intent(driver.app, MainView.class)
                    .putExtra("extra_key_type", System.getProperty("extra_key_type"))
                    .putExtra("extra_key", System.getProperty("extra_key"));
            Activity screen = driver.start(card);
            for (int i = 0; i < 10; i++) {
                driver.idle();
            }
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
        }
    }
}
