/*
 * Drives the error screen in two ways: through ErrorHandler, via showError, and through the
 * navigator directly. Each test reads the visible texts to check which title and message a
 * MessageType maps to, then checks where OK, or finishing the screen, leads. The last two tests
 * differ only in the shadowed connectivity state, which decides whether leaving goes home or to
 * the network error screen.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ErrorViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.models.enums.MessageType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ErrorViewTest extends AppTestBase {
    /**
     * The idle lets the screen finish binding its texts before they are read; without it the
     * assertions could see the layout's initial text.
     */
    private ErrorView show(DiscoveryException error) throws InterruptedException {
        ErrorView screen = showError(ErrorView.class, error);
        driver.idle();
        return screen;
    }

    @Test
    public void anUntitledErrorShowsTheMappedTitleWithTheDefaultMessageAndOkRestartsTheApp() throws Exception {
        // The exception is built with a type only and no title, so the title comes from the type's
        // mapping.
        ErrorView screen = show(new DiscoveryException(MessageType.UNKNOWN_APPLICATION_ERROR));
        assertEquals(Arrays.asList("An unexpected error happened.", "Something went wrong. Please try again later.", "OK"),
                AppDriver.texts(screen));

        click(screen, R.id.ok_button);
        Intent restart = nextIntent();
        assertEquals(SplashView.class.getName(), restart.getComponent().getClassName());
        // OK restarts from the splash screen with the clear-task flag, so the old activities are
        // not kept under it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aTitledSignInErrorShowsTheMappedMessageAndOkGoesHome() throws Exception {
        // A title passed to the exception replaces the mapped title, while the message still comes
        // from the type.
        ErrorView screen = show(new DiscoveryException(MessageType.SIGN_IN_ERROR, null, "Sign In Failed"));
        assertEquals(Arrays.asList("Sign In Failed", "We couldn't verify your TV provider. Please sign in again.", "OK"),
                AppDriver.texts(screen));

        click(screen, R.id.ok_button);
        assertEquals(MainView.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void anUnauthorizedNetworkShowsTheSettingsTitleAndNamesTheNetwork() throws Exception {
        // The map's network name is put into the message text, giving "on Food".
        ErrorView screen = show(new DiscoveryException(MessageType.UNAUTHORIZED_NETWORK_ERROR,
                Collections.singletonMap("contentsNetworkName", "Food")));
        assertEquals(Arrays.asList("Content Not Available", "This content is not available on Food.", "OK"),
                AppDriver.texts(screen));
    }

    @Test
    public void aTypeWithNoMappedTextShowsTheDefaultMessage() throws Exception {
        // Index 1 is the message, after the title.
        ErrorView screen = show(new DiscoveryException(MessageType.GEOBLOCK_ERROR));
        assertEquals("Something went wrong. Please try again later.", AppDriver.texts(screen).get(1));
    }

    @Test
    public void aConnectionErrorsOkGoesBack() throws Exception {
        // A connection error shown through the navigator is not the root screen; its OK finishes
        // it rather than starting another.
        ServiceLocator.get(Navigator.class).navigate(ErrorViewModel.class,
                new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR), false, Boolean.FALSE, null);
        ErrorView screen = next(ErrorView.class);

        click(screen, R.id.ok_button);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheRootErrorScreenGoesHomeWhenConnected() throws Exception {
        // Finishing the root error screen while a network is active starts the main screen.
        show(new DiscoveryException(MessageType.SIGN_IN_ERROR)).finish();
        assertEquals(MainView.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void leavingTheRootErrorScreenWithNoConnectionShowsTheNetworkError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        show(new DiscoveryException(MessageType.SIGN_IN_ERROR)).finish();
        assertEquals(NetworkErrorView.class.getName(), nextIntent().getComponent().getClassName());
    }
}
