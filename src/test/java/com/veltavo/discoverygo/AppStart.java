package com.veltavo.discoverygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its host does, in Robolectric, and prints each
 * screen it moves through with the texts it shows.
 * Run with: mvn -q test -Dtest=AppStart [-DshowId=s1] [-DvideoId=v1]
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
        Activity screen = driver.launch(extras);
        for (int i = 0; screen != null && i < 6; i++) {
            driver.idle();
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
            screen = driver.next(5000);
        }
        if (System.getProperty("extra_key_type") != null) {
            Intent card = new Intent(driver.app, MainView.class)
                    .putExtra("extra_key_type", System.getProperty("extra_key_type"))
                    .putExtra("extra_key", System.getProperty("extra_key"));
            screen = driver.start(card);
            for (int i = 0; i < 10; i++) {
                driver.idle();
            }
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
        }
        driver.server.stop();
    }
}
