/*
 * Supplies the Fire TV app's modules as lists of lambdas, each applied later to the service
 * registry. The context-free list maps each listed view-model class to the view that shows it on
 * the Navigator. The context list registers a ConnectivityService built from the given context.
 */
package com.veltavo.discoverygo.discoverygo_firetv;

import android.content.Context;

import com.veltavo.discoverygo.core.ServiceRegistry;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.di.modules.Module;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ContentPresenter;
import com.veltavo.discoverygo.core.viewmodels.ErrorViewModel;
import com.veltavo.discoverygo.core.viewmodels.LauncherViewModel;
import com.veltavo.discoverygo.core.viewmodels.NetworkErrorViewModel;
import com.veltavo.discoverygo.core.viewmodels.ShowInfoViewModel;
import com.veltavo.discoverygo.core.viewmodels.SplashPresenter;
import com.veltavo.discoverygo.discoverygo_firetv.views.ConfirmationView;
import com.veltavo.discoverygo.discoverygo_firetv.views.ErrorView;
import com.veltavo.discoverygo.discoverygo_firetv.views.NetworkErrorView;
import com.veltavo.discoverygo.discoverygo_firetv.views.SplashView;
import com.veltavo.discoverygo.discoverygo_firetv.views.main.MainView;
import com.veltavo.discoverygo.discoverygo_firetv.views.showdetails.ShowInfoView;
import com.veltavo.discoverygo.discoverygo_firetv.views.video.LauncherView;
import com.veltavo.discoverygo.droid_shared.viewmodels.BaseViewModel;
import com.veltavo.discoverygo.droid_shared.views.VideoPlayerView;

import java.util.Arrays;
import java.util.List;

/**
 * The Fire TV app's modules.
 */
public final class FireTvModules {
    private FireTvModules() {}

    /** Modules that need no context: the screen each view model shows in. */
    public static List<Module> getModules() {
        // The method reference defers addScreens until the module is applied, so the registry it
        // gets must already hold the Navigator by then.
        return Arrays.asList(FireTvModules::addScreens);
    }

    /** Modules that need the context: the connectivity service. */
    public static List<Module> getModules(Context context) {
        // The lambda captures the context, and a new ConnectivityService is built each time the
        // module is applied.
        return Arrays.asList(registry -> registry.register(ConnectivityService.class, new ConnectivityService(context)));
    }

    /** View models of the classes not listed here show in the main screen's content frame. */
    private static void addScreens(ServiceRegistry registry) {
        // The Navigator is taken from the registry, not made here, and FireTvServiceModule is the
        // code that registers it.
        Navigator navigator = registry.get(Navigator.class);
        navigator.addScreen(SplashPresenter.class, SplashView.class);
        navigator.addScreen(LauncherViewModel.class, LauncherView.class);
        navigator.addScreen(ContentPresenter.class, MainView.class);
        navigator.addScreen(ErrorViewModel.class, ErrorView.class);
        navigator.addScreen(NetworkErrorViewModel.class, NetworkErrorView.class);
        navigator.addScreen(ShowInfoViewModel.class, ShowInfoView.class);
        // BaseViewModel is the shared view model whose _title and _message ConfirmationViewBinding
        // shows, not this package's ViewModel.
        navigator.addScreen(BaseViewModel.class, ConfirmationView.class);
        navigator.addScreen(VideoDataContext.class, VideoPlayerView.class);
    }
}
