/*
 * Shows the network error screen through ErrorHandler or the navigator and checks its texts
 * against the app's string resources. It also checks that OK goes home only while a network is
 * active. The connectivity state is switched through Robolectric's shadow and restored within the
 * test.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.AppDriver;
import com.veltavo.discoverygo.AppTestBase;
import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.NetworkErrorViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.models.enums.MessageType;

import java.util.Arrays;

import org.junit.Test;

public class NetworkErrorViewTest extends AppTestBase {
    @Test
    public void theNetworksErrorShowsItsOwnText() throws Exception {
        NetworkErrorView screen = showError(NetworkErrorView.class, new DiscoveryException(MessageType.NETWORKS_ERROR));
        // The expected strings come from resources rather than literals, so this holds whatever
        // the resource texts say.
        assertEquals(Arrays.asList(screen.getString(R.string.error_default_title), screen.getString(R.string.error_networks), "OK"),
                AppDriver.texts(screen));
    }

    @Test
    public void anotherTypeShowsItsTitleAndTheDefaultWhenNoTextIsMapped() throws Exception {
        // Here the navigator shows this screen for a type that has no text of its own on it, so
        // the default message is expected under the type's title.
        ServiceLocator.get(Navigator.class).navigate(NetworkErrorViewModel.class,
                new DiscoveryException(MessageType.GEOBLOCK_ERROR), false, Boolean.FALSE, null);
        NetworkErrorView screen = next(NetworkErrorView.class);
        // Waits for binding before the texts are read.
        driver.idle();
        assertEquals(Arrays.asList(screen.getString(R.string.error_unauthorized_title), screen.getString(R.string.error_default), "OK"),
                AppDriver.texts(screen));
    }

    @Test
    public void okGoesHomeOnlyOnceConnected() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be given back later in the same test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkErrorView screen = showError(NetworkErrorView.class, new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR));

        click(screen, R.id.ok_button);
        // A null after waiting 300 ms means OK started nothing while offline.
        assertNull(driver.awaitStartedIntent(300));

        // Once the saved network is active again, the same OK press goes to the main screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(screen, R.id.ok_button);
        assertEquals(MainView.class.getName(), nextIntent().getComponent().getClassName());
    }
}
