/*
 * Sends the auth session broadcast to the app and checks what its receiver does. When the
 * auth_session_ttl extra holds "auth_session_ttl", the receiver logs the session-expired event,
 * blanks the session token and marks the provider not activated. It also opens MainView with the
 * affiliate_logout flag, but only while an activity is running. Any other extra value leaves the
 * token and the status as they were. The @Before step activates the provider and stores a token,
 * so each test starts signed in.
 */
package com.veltavo.discoverygo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.discoverygo.core.services.app.PreferenceStore;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class DiscoveryBroadcastReceiverTest extends AppTestBase {
    private PreferenceStore prefs;

    @Before
    public void signIn() throws Exception {
        driver.server.put("/provider/status", "{\"isActivated\": true}");
        // blockingGet waits for the activated status to be fetched, so getProviderStatus reads
        // true before any broadcast.
        ContentService.refreshProviderStatus(null).blockingGet();
        prefs = ServiceLocator.get(PreferenceStore.class);
        prefs.put("sessionToken", "token-1");
    }

    /** Sends the broadcast to the receivers the manifest registers. */
    private void broadcast(String ttl) throws InterruptedException {
        // setPackage limits delivery to this app's own receivers.
        driver.app.sendBroadcast(new Intent("com.foodnetwork.watcher.AUTH_SESSION")
                .setPackage(driver.app.getPackageName()).putExtra("auth_session_ttl", ttl));
        driver.idle();
    }

    private static boolean tracked() {
        return ShadowLog.getLogsForTag("AnalyticsService").stream().anyMatch(log -> log.msg.equals("event TV provider session expired"));
    }

    @Test
    public void anExpiredSessionSignsOutAndReopensTheMainScreenWhileAScreenIsOpen() throws Exception {
        // A set-up activity stands for a screen in the foreground; it is paused and stopped at the
        // end.
        ActivityController<Activity> open = Robolectric.buildActivity(Activity.class).setup();
        broadcast("auth_session_ttl");

        assertTrue(tracked());
        assertEquals("", prefs.get("sessionToken", String.class));
        assertFalse(ContentService.getProviderStatus()._isActivated);
        Intent main = nextIntent();
        assertEquals(MainView.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("affiliate_logout", false));
        // SINGLE_TOP is checked as a bit, since other flags may be set as well.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        open.pause().stop();
    }

    @Test
    public void inTheBackgroundItSignsOutWithoutOpeningAScreen() throws Exception {
        broadcast("auth_session_ttl");

        assertEquals("", prefs.get("sessionToken", String.class));
        // null after waiting 300 ms means no activity start was requested.
        assertNull(driver.awaitStartedIntent(300));
    }

    @Test
    public void anyOtherBroadcastChangesNothing() throws Exception {
        // Same action as the other tests; only the extra's value differs.
        broadcast("other");

        assertFalse(tracked());
        assertEquals("token-1", prefs.get("sessionToken", String.class));
        assertTrue(ContentService.getProviderStatus()._isActivated);
    }
}
