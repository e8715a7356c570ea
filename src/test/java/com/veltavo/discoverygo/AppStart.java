package com.veltavo.discoverygo;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its host does, in Robolectric, and prints each
 * screen it moves through with the texts it shows.
 * Run with: mvn -q test -Dtest=AppStart [-DshowId=s1] [-DvideoId=v1]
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
        driver.server.stop();
    }
}
