package com.veltavo.discoverygo.discoverygo_firetv.views.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.viewmodels.ActivationViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.discoverygo.discoverygo_firetv.views.showdetails.ShowInfoView;
import com.veltavo.discoverygo.droid_shared.views.VideoPlayerView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * In name order: the host keeps the app's classes, and so the provider status a test leaves known,
 * for the tests after it; the activated video link runs before any test has left one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherViewTest extends AppTestBase {
    /** The video screen the app starts next plays the video with that id. */
    private void assertPlays(String videoId) throws InterruptedException {
        assertEquals(videoId, next(VideoPlayerView.class).findDataContext()._videoId);
    }

    @Test
    public void aShowIdOpensTheShow() throws Exception {
        ShowInfoView show = launchTo(ShowInfoView.class, "showId", "s1");
        assertEquals("About Kitchen Classics", AppDriver.texts(show).get(0));
    }

    @Test
    public void aGenericDeepLinkOpensWhatItsDirectiveNames() throws Exception {
        ShowInfoView show = launchTo(ShowInfoView.class, "directive", "show", "directive_id", "s1");
        assertEquals("About Kitchen Classics", AppDriver.texts(show).get(0));
    }

    @Test
    public void withoutADeepLinkTheMainScreenShows() throws Exception {
        MainView main = launchTo(MainView.class);
        assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("Home", "Shows", "Videos")));
    }

    @Test
    public void aVideoIdWhenNotActivatedOpensActivationAndPlaysOnceActivated() throws Exception {
        MainView main = launchTo(MainView.class, "videoId", "v1");
        driver.idle();
        assertTrue(content(main) instanceof ActivationViewModel);

        driver.server.put("/provider/status", "{\"isActivated\": true}");
        assertPlays("v1");
    }

    @Test
    public void aVideoIdWhenActivatedPlaysAtOnce() throws Exception {
        driver.server.put("/provider/status", "{\"isActivated\": true}");

        driver.launch(extras("videoId", "v1"));
        next(LauncherView.class);
        assertPlays("v1");
        // Nothing else was started: no main screen showing activation.
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }
}
