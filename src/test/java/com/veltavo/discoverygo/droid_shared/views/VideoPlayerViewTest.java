/*
 * Drives the video player screen end to end against the test server and a simulated stream. Tests
 * launch the screen for a video id, advance playback with driver.play, and then check the screen's
 * texts, its visible controls, the progress kept between launches and the analytics messages
 * logged under the AnalyticsService tag. The helpers share a few conventions: a launch is always
 * followed by idling, TextViews are read by id, and a remote key is sent as a down and up pair. A
 * visible ad_controls view counts as being inside an ad break.
 */
package com.veltavo.discoverygo.droid_shared.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.foodnetwork.watcher.R;
import com.google.android.exoplayer2.text.Cue;
import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.utils.EventSubject;
import com.veltavo.discoverygo.core.models.events.PlayheadEvent;
import com.veltavo.discoverygo.core.models.events.VideoEvent;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.services.playback.WatchedAdService;
import com.veltavo.discoverygo.discoverygo_firetv.views.ErrorView;
import com.veltavo.discoverygo.discoverygo_firetv.views.NetworkErrorView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class VideoPlayerViewTest extends AppTestBase {
    /**
     * Runs before each test, so every screen launched here sees the provider status answered as
     * activated.
     */
    @Before
    public void activate() {
        driver.server.put("/provider/status", "{\"isActivated\": true}");
    }

    private VideoPlayerView play(String videoId) throws InterruptedException {
        // Idling after the launch lets the work that the launch queued run before a test reads the
        // screen.
        VideoPlayerView screen = launchTo(VideoPlayerView.class, "videoId", videoId);
        driver.idle();
        return screen;
    }

    private static String text(VideoPlayerView screen, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A key press as the remote sends it: down, then up. */
    private static void press(VideoPlayerView screen, int keyCode) {
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static boolean inAdBreak(VideoPlayerView screen) {
        // Any visibility other than VISIBLE, such as GONE or INVISIBLE, counts as outside a break.
        return screen.findViewById(R.id.ad_controls).getVisibility() == View.VISIBLE;
    }

    private static List<String> tracked() {
        // Returns the message of each log line tagged AnalyticsService, in the order ShadowLog
        // kept them, so tests match events by text such as "event CLIP_25".
        return ShadowLog.getLogsForTag("AnalyticsService").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void aVideoPlaysWithItsTitleAndTimesAndMovesItsSeekBar() throws Exception {
        VideoPlayerView screen = play("v1");
        assertTrue(AppDriver.texts(screen).contains("Sunday Roast"));

        driver.play(10);
        assertEquals("1:00", text(screen, R.id.end_time));
        // The current time may read 0:0x or 0:10, so the check allows either rather than one exact
        // second.
        assertTrue(text(screen, R.id.current_time).startsWith("0:0") || text(screen, R.id.current_time).equals("0:10"));
        // Only checks that the seek bar's progress passed 100, not its exact value.
        assertTrue(((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress() > 100);
    }

    @Test
    public void aReachedBreakPlaysWithItsCounterIsMarkedWatchedAndIsThenSkipped() throws Exception {
        VideoPlayerView screen = play("v1");
        driver.play(22);
        assertTrue(inAdBreak(screen));
        assertEquals("Ad 1 of 2", text(screen, R.id.ad_counter));
        // The content clock stays at 0:19, where the break was reached, although 22 seconds of
        // play have passed.
        assertEquals("0:19", text(screen, R.id.current_time));

        // Ten more seconds finish the break, after which WatchedAdService has break b1 of v1
        // marked watched.
        driver.play(10);
        assertFalse(inAdBreak(screen));
        assertTrue(ServiceLocator.get(WatchedAdService.class).isWatched("v1", "b1"));

        // Replay lands at 0:12, before the break. Playing forward again does not enter the break
        // because b1 is now watched, and the clock gets past 0:20.
        screen.findViewById(R.id.replay).performClick();
        assertEquals("0:12", text(screen, R.id.current_time));
        driver.play(10);
        assertFalse(inAdBreak(screen));
        // compareTo compares the times as strings, which orders m:ss values correctly only while
        // the minutes stay one digit.
        assertTrue(text(screen, R.id.current_time).compareTo("0:20") > 0);
    }

    @Test
    public void anAdLongerThanTenSecondsTracksItsProgress() throws Exception {
        // The single 25000 ms ad starts 5000 ms into v3, so twenty seconds of play run well into
        // it, long enough for an AD_PROGRESS event.
        driver.server.put("/videos/v3", "{\"id\": \"v3\", \"title\": \"Long Ad\", \"streamUrl\": \"/streams/v1.mp4\","
                + " \"durationInSeconds\": 40, \"adBreaks\": [{\"breakId\": \"b1\", \"position\": \"midroll\","
                + " \"startPosition\": 5000, \"ads\": [{\"id\": \"a1\", \"duration\": 25000}]}]}");
        play("v3");
        driver.play(20);
        // Only the prefix is matched, because the value after = is not fixed by the test.
        assertTrue(tracked().stream().anyMatch(event -> event.startsWith("event AD_PROGRESS=")));
    }

    @Test
    public void aRemoteSeekAfterTheScreenStoppedLeavesTheRemoteEventsOpen() throws Exception {
        VideoPlayerView screen = play("v1");
        driver.play(3);
        driver.stop(screen);
        // Both events are pushed straight into the shared EventSubject after the screen stopped,
        // and the test expects at least one observer to be left.
        EventSubject._instance.onNext(new PlayheadEvent(VideoEvent.PLAYHEAD_SEEK, 10_000));
        EventSubject._instance.onNext(new PlayheadEvent(VideoEvent.FULL_EPISODE_START, 0));
        driver.idle();
        assertTrue(EventSubject._instance.hasObservers());
    }

    @Test
    public void playPauseReplayAndSkipKeysAndButtonsMoveThePlayback() throws Exception {
        VideoPlayerView screen = play("v1");
        driver.play(5);
        CheckBox play = screen.findViewById(R.id.play);

        // Checked means paused here: the clock then stays still through three seconds of play.
        press(screen, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(play.isChecked());
        String paused = text(screen, R.id.current_time);
        driver.play(3);
        assertEquals(paused, text(screen, R.id.current_time));
        play.performClick();
        assertFalse(play.isChecked());

        // Left from about five seconds in lands on 0:00.
        press(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("0:00", text(screen, R.id.current_time));
        driver.idle();
        // Skipping past the unwatched break plays the break first, then goes on to the skip's end.
        screen.findViewById(R.id.skip).performClick();
        // The clock shows the skip's end, 0:30, at once, yet one second of play then enters the
        // break that lies before it.
        assertEquals("0:30", text(screen, R.id.current_time));
        driver.play(1);
        assertTrue(inAdBreak(screen));
        driver.play(11);
        assertFalse(inAdBreak(screen));
        // Only "0:3" is compared, with a 0 appended, so any time from 0:30 to 0:39 passes after
        // the time spent in the break.
        assertEquals("0:30", text(screen, R.id.current_time).substring(0, 3) + "0");
    }

    @Test
    public void captionsTurnOnAndOffAndAnEmptyCueListClearsThem() throws Exception {
        VideoPlayerView screen = play("v1");
        screen.findViewById(R.id.captions_checkbox).performClick();
        assertEquals("On", text(screen, R.id.captions_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subtitles).getVisibility());
        // A cue list followed by an empty one must leave the cues field of the subtitles view's
        // first child empty. The field is read by reflection, so this ties the test to that
        // field's name.
        screen.onCaptionsUpdated(Collections.singletonList(new Cue.Builder().setText("Salt the water").build()));
        screen.onCaptionsUpdated(Collections.emptyList());
        View shown = ((ViewGroup) screen.findViewById(R.id.subtitles)).getChildAt(0);
        assertTrue(((List<?>) ReflectionHelpers.getField(shown, "cues")).isEmpty());

        screen.findViewById(R.id.captions_checkbox).performClick();
        assertEquals("Off", text(screen, R.id.captions_text));
        // Turning captions off hides the subtitles view with GONE, not INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.subtitles).getVisibility());
    }

    @Test
    public void progressIsKeptAndALaterStartOffersToResumeOrStartOver() throws Exception {
        VideoPlayerView first = play("v1");
        // Twelve seconds of play followed by a close leave a kept position that the next launch
        // offers to resume.
        driver.play(12);
        driver.close(first);

        VideoPlayerView later = play("v1");
        driver.idle();
        assertTrue(AppDriver.texts(later).contains("Continue watching Sunday Roast?"));
        AppDriver.texts(later);
        clickText(later, "Resume");
        driver.play(1);
        // Resume must land at 0:10 or later, near the kept position, while Start over below must
        // land at 0:02 or earlier.
        assertTrue(text(later, R.id.current_time).compareTo("0:10") >= 0);
        driver.close(later);

        VideoPlayerView again = play("v1");
        clickText(again, "Start over");
        driver.play(1);
        assertTrue(text(again, R.id.current_time).compareTo("0:02") <= 0);
        driver.close(again);

        VideoPlayerView fresh = play("v1");
        // The third launch played only about a second from the start before closing, so nothing
        // was kept and no prompt appears.
        assertFalse(AppDriver.texts(fresh).contains("Continue watching Sunday Roast?"));
    }

    @Test
    public void progressWithinTheFirstTwoPercentIsNotKept() throws Exception {
        VideoPlayerView first = play("v1");
        driver.play(11);
        // Back ten seconds lands under a second in: a marker there (1.5 %) is dropped, not kept.
        first.findViewById(R.id.replay).performClick();
        assertEquals("0:01", text(first, R.id.current_time));
        driver.close(first);

        // A fresh launch shows no prompt, so the marker near the start was not kept.
        assertFalse(AppDriver.texts(play("v1")).contains("Continue watching Sunday Roast?"));
    }

    private static void clickText(VideoPlayerView screen, String text) {
        List<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches by case-insensitive containment over the window's view tree.
        // The first match is clicked, and get(0) throws IndexOutOfBoundsException when nothing
        // matches.
        screen.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theProgressPointsFireAtTheirContentPositionsPastTheBreak() throws Exception {
        play("v1");
        // 36 seconds of play, the break included, pass the 25% point of the content but not 50%.
        // Six more seconds pass 50%, so time in ads does not count toward these points.
        driver.play(36);
        assertTrue(tracked().contains("event CLIP_25"));
        assertFalse(tracked().contains("event CLIP_50"));
        driver.play(6);
        assertTrue(tracked().contains("event CLIP_50"));
    }

    @Test
    public void theEndPlaysTheNextEpisodeWhoseProgressIsKept() throws Exception {
        VideoPlayerView screen = play("v1");
        // 72 seconds play v1 through to its end, which loads v2 in the same screen. Fifteen
        // seconds of v2 then leave progress that a later launch of v2 offers to resume.
        driver.play(72);
        assertEquals("Weeknight Pasta", text(screen, R.id.title));
        driver.play(15);
        driver.close(screen);

        assertTrue(AppDriver.texts(play("v2")).contains("Continue watching Weeknight Pasta?"));
    }

    @Test
    public void aLiveStreamWithAdBreaksShowsTheCurrentAndNextProgram() throws Exception {
        driver.server.put("/videos/live", "{\"id\": \"live\", \"title\": \"Food Network Live\", \"streamUrl\": \"/streams/live.m3u8\","
                + " \"isLive\": true, \"adBreaks\": [{\"breakId\": \"l1\", \"startPosition\": 600000, \"ads\": [{\"id\": \"a1\", \"duration\": 30000}]}]}");
        VideoPlayerView screen = play("live");
        // Two seconds of play are enough for the current and next program rows; the break at
        // 600000 is not reached.
        driver.play(2);
        assertEquals("Kitchen Classics", text(screen, R.id.show_name));
        assertEquals("8:00 PM", text(screen, R.id.live_start_time));
        assertEquals("Bake Off Live", text(screen, R.id.live_next_show_name));
        assertEquals("9:00 PM", text(screen, R.id.live_next_time));
    }

    @Test
    public void aPlayerErrorShowsTheErrorScreen() throws Exception {
        // The simulated stream fails 3000 ms in, and four seconds of play pass that point.
        driver.stream("/streams/v1.mp4", 70_000).scheduleErrorAtOffset(3000, 1, -1004);
        play("v1");
        driver.play(4);
        // next takes the screen started after the player, here expected to be an ErrorView.
        ErrorView error = next(ErrorView.class);
        driver.idle();
        assertTrue(AppDriver.texts(error).contains("This video can't be played right now."));
    }

    @Test
    public void aPlayerErrorAfterTheConnectionIsLostShowsTheNetworkError() throws Exception {
        driver.stream("/streams/v1.mp4", 70_000).scheduleErrorAtOffset(3000, 1, -1004);
        play("v1");
        // Reporting the connection lost before the error turns the screen shown into
        // NetworkErrorView instead of ErrorView.
        ServiceLocator.get(ConnectivityService.class).onConnectionChanged(false);
        driver.play(4);
        assertNotNull(next(NetworkErrorView.class));
    }
}
