/*
 * Launches the app from the splash screen and checks what it does on start. It logs analytics,
 * keeps the device user agent in the session or falls back to a default, and routes to the
 * launcher, the network error screen or the update error. Analytics are read back from the log
 * under the "AnalyticsService" tag. The last test checks the version comparison behind the update
 * check, part by part.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.discoverygo_firetv.views.video.LauncherView;
import com.veltavo.models.api.ServiceVersion;
import com.veltavo.shared.session.SessionInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SplashViewTest extends AppTestBase {
    /**
     * Collects every message logged under the analytics tag during the test, in order.
     */
    private static List<String> analytics() {
        return ShadowLog.getLogsForTag("AnalyticsService").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theFirstLaunchTracksTheInstallOnceAndGoesOnToTheLauncher() throws Exception {
        driver.launch(extras());
        assertEquals(LauncherView.class.getName(), nextIntent().getComponent().getClassName());
        // A second launch in the same test; the assertion below shows that the install event was
        // not sent again.
        driver.launch(extras());

        // Exactly one install event across both launches.
        assertEquals(1, analytics().stream().filter("event APP_INSTALLED"::equals).count());
        assertTrue(analytics().contains("screen splash"));
    }

    @Test
    public void theDevicesUserAgentIsKeptAndRestoredOnALaterStart() throws Exception {
        SessionInfo session = ServiceLocator.get(SessionInfo.class);
        // The agent property is set only for the first launch and cleared right after, so the
        // later start cannot read it again and must restore the kept value.
        System.setProperty("http.agent", "Device/1.0");
        try {
            driver.launch(extras());
        } finally {
            System.clearProperty("http.agent");
        }
        assertEquals("Device/1.0", session.getUserAgent());

        // Clearing the session's agent makes the second launch prove that the value was stored
        // elsewhere and restored.
        session.setUserAgent(null);
        driver.launch(extras());
        assertEquals("Device/1.0", session.getUserAgent());
    }

    @Test
    public void withNoUserAgentAnywhereTheDefaultIsSet() {
        driver.launch(extras());
        assertTrue(ServiceLocator.get(SessionInfo.class).getUserAgent().startsWith("Mozilla/5.0"));
    }

    @Test
    public void withNoNetworkTheNetworkErrorScreenShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash routes to the network error screen instead of the
        // launcher.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.launch(extras());

        NetworkErrorView screen = next(NetworkErrorView.class);
        assertTrue(AppDriver.texts(screen).contains(screen.getString(com.foodnetwork.watcher.R.string.error_network_connection)));
    }

    @Test
    public void aMinimumVersionAboveTheAppsShowsTheUpdateAndOpensTheStore() throws Exception {
        // A minimum above the app's own version triggers the update error; AppTestBase clears this
        // property after each test.
        System.setProperty("discoverygo.minimum_version", "1.0.1");
        driver.launch(extras());

        ErrorView screen = next(ErrorView.class);
        // Lets the error screen bind its texts before they are read.
        driver.idle();
        List<String> texts = AppDriver.texts(screen);
        assertEquals("An Update is Available", texts.get(0));
        assertEquals("A newer version of Food Network GO is available. Please update to keep watching.", texts.get(1));
        // The store is opened without a click, straight after the update error shows.
        Intent store = nextIntent();
        assertEquals("amzn://apps/android?initiatePurchaseFlow=true&asin=B00FNGOTV0", store.getDataString());
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers: 10 > 9, though "1.10" sorts below "1.9" as text.
        assertTrue(new ServiceVersion("1.10").isGreaterThan("1.9"));
        // "2" is not greater than "2.0".
        assertFalse(new ServiceVersion("2").isGreaterThan("2.0"));
        assertFalse(new ServiceVersion("1.0.0").isGreaterThan("1.0.1"));
    }
}
