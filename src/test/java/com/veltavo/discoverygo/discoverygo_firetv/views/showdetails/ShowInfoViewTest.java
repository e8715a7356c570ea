/*
 * Launches with a show id, which lands on the show info screen, and checks its texts and its image
 * background. Pressing OK then opens the main screen with that show's details.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views.showdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.viewmodels.ShowDetailsViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;

import java.util.Arrays;

import org.junit.Test;

public class ShowInfoViewTest extends AppTestBase {
    @Test
    public void showsAboutTheShowOverItsImageAndOkOpensItsDetails() throws Exception {
        ShowInfoView screen = launchTo(ShowInfoView.class, "showId", "s1");
        // The image loads asynchronously, so this idles at most 50 times until the content
        // background becomes a LayerDrawable, the image under the text.
        for (int i = 0; i < 50 && !(screen.findViewById(android.R.id.content).getBackground() instanceof LayerDrawable); i++) {
            driver.idle();
        }
        assertEquals(Arrays.asList("About Kitchen Classics", "Chefs cook the dishes everyone grew up with.", "OK"),
                AppDriver.texts(screen));
        assertTrue(screen.findViewById(android.R.id.content).getBackground() instanceof LayerDrawable);

        click(screen, R.id.ok_button);
        // OK starts the main screen, and after an idle its content is the show details view model.
        MainView main = next(MainView.class);
        driver.idle();
        assertTrue(content(main) instanceof ShowDetailsViewModel);
    }
}
