/*
 * Opens the confirmation screen through the navigator with a title and a message in the extras. It
 * then checks that the screen's visible texts are exactly those two strings, in layout order.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.droid_shared.viewmodels.BaseViewModel;

import java.util.Arrays;

import org.junit.Test;

public class ConfirmationViewTest extends AppTestBase {
    @Test
    public void itsLayoutIsBoundToItsViewModel() throws Exception {
        Bundle extras = extras("title", "Signed out", "message", "You can sign in again from the menu.");
        // No launch is needed: the navigator starts the screen for the view model, and next waits
        // for that start and checks its class.
        ServiceLocator.get(Navigator.class).navigate(BaseViewModel.class, null, false, Boolean.FALSE, extras);

        ConfirmationView screen = next(ConfirmationView.class);
        assertEquals(Arrays.asList("Signed out", "You can sign in again from the menu."), AppDriver.texts(screen));
    }
}
