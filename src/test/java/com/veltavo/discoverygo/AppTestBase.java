package com.veltavo.discoverygo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.NavigationButtonView;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.discoverygo.droid_shared.views.ContentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs the app from its start against a fresh stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stopServer() {
        driver.server.stop();
        System.clearProperty("discoverygo.minimum_version");
    }

    protected static Bundle extras(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return extras;
    }

    /** The next screen the app starts, checked to be of the given class. */
    protected <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Activity next = driver.next(5000);
        assertNotNull("no screen started", next);
        assertEquals(screen, next.getClass());
        return screen.cast(next);
    }

    /** The view model shown in the main screen's content frame. */
    protected static ViewModel content(MainView main) {
        return ((ContentFragment) main.getFragmentManager().findFragmentById(R.id.main_content_view)).getViewModel();
    }

    /** Clicks a button, or the button a NavigationButtonView wraps. */
    protected static void click(Activity screen, int id) {
        View button = screen.findViewById(id);
        (button instanceof NavigationButtonView ? ((ViewGroup) button).getChildAt(0) : button).performClick();
    }

    protected Intent nextIntent() throws InterruptedException {
        return driver.awaitStartedIntent(5000);
    }

    /** Launches the app and follows it through the launcher to the screen after it. */
    protected <T extends Activity> T launchTo(Class<T> screen, String... extras) throws InterruptedException {
        driver.launch(extras(extras));
        next(com.veltavo.discoverygo.discoverygo_firetv.views.video.LauncherView.class);
        return next(screen);
    }

    /** Shows the error as the app does, and returns the screen that shows it. */
    protected <T extends Activity> T showError(Class<T> screen, DiscoveryException error) throws InterruptedException {
        ErrorHandler.handle(error);
        return next(screen);
    }
}
