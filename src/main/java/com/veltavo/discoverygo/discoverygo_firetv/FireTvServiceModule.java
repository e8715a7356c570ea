/*
 * Creates the Fire TV app's services and registers each one under its class in a single
 * registerServices pass. The order matters where one service is built from another: ConfigService
 * from the ConfigProvider, PlaybackReset from the ServiceCache, and the analytics service from a
 * logger made by the LoggerFactory. register reports readiness to the listener at once.
 */
package com.veltavo.discoverygo.discoverygo_firetv;

import android.app.Application;
import android.content.Context;

import com.veltavo.config.service.ConfigService;
import com.veltavo.discoverygo.core.ServiceRegistry;
import com.veltavo.discoverygo.core.app.services.ServiceCache;
import com.veltavo.discoverygo.core.common.parsing.services.ListingService;
import com.veltavo.discoverygo.core.data.analytics.AnalyticsService;
import com.veltavo.discoverygo.core.providers.ServiceProvider;
import com.veltavo.discoverygo.core.providers.interfaces.ServiceListener;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.services.app.PreferenceStore;
import com.veltavo.discoverygo.core.services.playback.PlaybackReset;
import com.veltavo.discoverygo.core.services.playback.WatchedAdService;
import com.veltavo.discoverygo.core.services.playback.WatchedVideoService;
import com.veltavo.discoverygo.droid_shared.player.video.VideoPlayer;
import com.veltavo.discoverygo.droid_shared.util.ui.ViewModelFactory;
import com.veltavo.discoverygo.droid_shared.views.ContinueWatchingView;
import com.veltavo.platform.services.ConfigProvider;
import com.veltavo.platform.services.SchedulerProvider;
import com.veltavo.shared.session.SessionInfo;

/**
 * Registers the Fire TV app's services.
 */
public class FireTvServiceModule implements ServiceProvider {
    private final Context _context;

    public FireTvServiceModule(Context context) {
        _context = context;
    }

    @Override
    public void registerServices(ServiceRegistry registry) {
        // Kept in a local so that the analytics service below gets its logger from the same
        // factory instance that is registered.
        LoggerFactory loggerFactory = new LoggerFactory();
        // Kept in a local so that ConfigService wraps the very ConfigProvider that is registered.
        ConfigProvider config = new ConfigProvider(_context);
        registry.register(LoggerFactory.class, loggerFactory);
        registry.register(SchedulerProvider.class, new SchedulerProvider());
        registry.register(ConfigProvider.class, config);
        registry.register(ConfigService.class, new ConfigService(config));
        registry.register(SessionInfo.class, new SessionInfo());
        registry.register(PreferenceStore.class, new PreferenceStore(_context));
        // The cast requires the context given to the constructor to be the Application; any other
        // Context throws ClassCastException here.
        registry.register(Navigator.class, new Navigator((Application) _context));
        registry.register(ViewModelFactory.class, new ViewModelFactory());
        // This one cache is both registered and handed to PlaybackReset, so reset() clears the
        // same cache that other services get from the registry.
        ServiceCache cache = new ServiceCache();
        registry.register(ServiceCache.class, cache);
        registry.register(WatchedAdService.class, new WatchedAdService());
        registry.register(WatchedVideoService.class, new WatchedVideoService(_context));
        registry.register(PlaybackReset.class, new PlaybackReset(cache));
        registry.register(ListingService.class, new ListingService());
        // This instance serves only as a factory; working players come from its create method.
        registry.register(VideoPlayer.class, new VideoPlayer());
        registry.register(ContinueWatchingView.class, new ContinueWatchingView());
        registry.register(AnalyticsService.class, new AnalyticsService(loggerFactory.getLogger(AnalyticsService.class)));
    }

    /** The services are registered by then, so the listener is told at once. */
    public void register(ServiceListener listener) {
        listener.onServicesReady();
    }
}
