package com.veltavo.discoverygo.discoverygo_firetv.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.common.navigation.bundles.VideoBundle;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ActivateScreen;
import com.veltavo.discoverygo.core.viewmodels.ContentPresenter;
import com.veltavo.discoverygo.discoverygo_firetv.views.NavigationButtonView;
import com.veltavo.discoverygo.droid_shared.views.VideoPlayerView;
import com.veltavo.discoverygo.droid_shared.views.events.ViewEvents;
import com.veltavo.shared.bundles.ContentBundle;

import org.junit.Test;

public class MainViewTest extends AppTestBase {
    /**
     * Entries are found by tag inside the menu container; child 0 is the part that takes focus.
     */
    private static View button(MainView main, String tag) {
        return ((ViewGroup) main.findViewById(R.id.menu_container).findViewWithTag(tag)).getChildAt(0);
    }

    private static String authText(MainView main) {
        return AppDriverTexts.of(main.findViewById(R.id.auth_button));
    }

    /**
     * Launches through the launcher to the main screen, then idles so the first content is bound.
     */
    private MainView open(String... extras) throws InterruptedException {
        MainView main = launchTo(MainView.class, extras);
        driver.idle();
        return main;
    }

    @Test
    public void focusingAnEntryShowsItAndRefocusingTheActiveOneReshowsItOverDeeperContent() throws Exception {
        MainView main = open();
        assertEquals("Home", content(main).getTitle());

        // Focusing an entry alone, with no click, replaces the content.
        button(main, "menu_videos").requestFocus();
        driver.idle();
        assertEquals("Videos", content(main).getTitle());
        button(main, "menu_shows").requestFocus();
        driver.idle();
        assertEquals("Shows", content(main).getTitle());

        ContentBundle series = new ContentBundle();
        series._title = "Kitchen Classics";
        // Pushes deeper content over the Shows entry, as opening a series would.
        main.showContent(series);
        driver.idle();
        assertEquals("Kitchen Classics", content(main).getTitle());

        // Moving focus into the content and back to the same active entry must reshow Shows, not
        // keep the series.
        main.findViewById(R.id.main_content_view).requestFocus();
        button(main, "menu_shows").requestFocus();
        driver.idle();
        assertEquals("Shows", content(main).getTitle());
        // After reshowing, one back stack entry remains.
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void nextAndPreviousMoveBetweenTheEntries() throws Exception {
        MainView main = open();
        // Channel down from Home moves to the next entry, which is Shows.
        main.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        driver.idle();
        assertEquals("Shows", content(main).getTitle());
        // Both previous events are posted before a single idle; starting from Shows they end at
        // Home.
        ViewEvents.previous(new Object());
        ViewEvents.previous(new Object());
        driver.idle();
        assertEquals("Home", content(main).getTitle());
    }

    @Test
    public void signedOutTheAuthButtonSaysSignInAndFocusingItOpensActivation() throws Exception {
        MainView main = open();
        // With the default provider status the button offers sign in.
        assertEquals("Sign in", authText(main));

        ((ViewGroup) main.findViewById(R.id.auth_button)).getChildAt(0).requestFocus();
        driver.idle();
        assertTrue(content(main) instanceof ActivateScreen);
    }

    @Test
    public void signedInTheAuthButtonSaysSignOutAndClickingItSignsOut() throws Exception {
        driver.server.put("/provider/status", "{\"isActivated\": true}");
        MainView main = open();
        assertEquals("Sign out", authText(main));

        // The click goes to the wrapped child of the navigation button, and signing out turns the
        // text back to sign in.
        click(main, R.id.auth_button);
        driver.idle();
        assertEquals("Sign in", authText(main));
    }

    @Test
    public void theLogoAndTheProvidersImageComeFromTheServer() throws Exception {
        // The status carries an image path, which is loaded from the same server.
        driver.server.put("/provider/status", "{\"isActivated\": true, \"imageUrl\": \"/images/provider.png\"}");
        MainView main = open();
        assertNotNull(((ImageView) main.findViewById(R.id.logo_image)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.provider_image)).getDrawable());
        // The auth button is hidden while the provider image shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.auth_button).getVisibility());
    }

    @Test
    public void aFocusRequestForTheContentMovesTheFocusFromTheSidebar() throws Exception {
        MainView main = open();
        View frame = main.findViewById(R.id.main_content_view);
        button(main, "menu_home").requestFocus();
        // The request moves focus into the content frame even though a sidebar button held it.
        ViewEvents.requestFocus(frame);
        assertTrue(frame.hasFocus());
    }

    /** With deeper content stacked, back pops it through the activity (Robolectric's host finishes instead). */
    @Test
    public void backFromTheContentFocusesTheSidebarThenExits() throws Exception {
        MainView main = open();
        main.findViewById(R.id.main_content_view).requestFocus();

        // The first back moves focus to the Home entry and keeps the screen open; only the second
        // finishes it.
        main.onBackPressed();
        assertTrue(button(main, "menu_home").hasFocus());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aShowsKeyOpensTheSeriesAndAVideoKeyTheVideoScreen() throws Exception {
        MainView main = open();
        // Setting the intent and calling onResume acts as a shows key arriving while the screen is
        // already open.
        main.setIntent(new Intent().putExtra("extra_key_type", "shows").putExtra("extra_key", "/shows/s1"));
        main.onResume();
        // The series loads asynchronously; this idles at most 50 times until its title appears.
        for (int i = 0; i < 50 && !"Kitchen Classics".equals(content(main).getTitle()); i++) {
            driver.idle();
        }
        assertEquals("Kitchen Classics", content(main).getTitle());
        // A later resume with the same intent must not reopen the series, so the Shows list stays
        // shown.
        button(main, "menu_shows").requestFocus();
        main.onResume();
        driver.idle();
        assertEquals("Shows", content(main).getTitle());

        VideoBundle video = new VideoBundle();
        video._id = "v1";
        // A video key names ContentPresenter and carries the video bundle, and it is started as a
        // new intent.
        Intent videoKey = new Intent(driver.app, MainView.class).putExtra("extra_key_type", "video")
                .putExtra(Navigator.EXTRA_VIEW_MODEL, ContentPresenter.class.getName())
                .putExtra(Navigator.EXTRA_ARGUMENT, video);
        driver.start(videoKey);
        VideoDataContext shown = next(VideoPlayerView.class).findDataContext();
        assertEquals("v1", shown._videoId);
        // Content opened from a key is marked as a deep link.
        assertTrue(shown._isDeeplink);
    }
}
