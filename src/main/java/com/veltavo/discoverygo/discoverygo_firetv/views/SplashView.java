package com.veltavo.discoverygo.discoverygo_firetv.views;

import android.os.Bundle;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.data.analytics.AnalyticsEvent;
import com.veltavo.discoverygo.core.models.events.VideoEvent;
import com.veltavo.discoverygo.core.data.screens.ScreenEvent;
import com.veltavo.discoverygo.core.services.app.PreferenceStore;
import com.veltavo.discoverygo.core.viewmodels.SplashPresenter;
import com.veltavo.discoverygo.droid_shared.utils.system.AppInfo;
import com.veltavo.discoverygo.droid_shared.views.BaseMessageView;
import com.veltavo.shared.session.SessionInfo;
import com.veltavo.config.service.ConfigService;
import com.veltavo.models.api.ServiceVersion;
import com.veltavo.models.enums.MessageType;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

/**
 * Splash screen shown while the app starts up. Tracks the install and screen analytics and checks the minimum version.
 */
public class SplashView extends BaseMessageView {

    //State Variables
    private boolean _launched;

    @Override // BaseMessageView
    public final int getLayoutId() {
        return R.layout.splash_view;
    }

    @Override // BaseMessageView
    public final int getContentViewId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The install event is sent only when AppInfo reports a first launch, so later launches go
        // straight to the normal start-up.
        super.onCreate(savedInstanceState);

        //Track install if this is the first launch.
        boolean isFirstLaunch = AppInfo.isFirstLaunch();
        if(isFirstLaunch) {
            _log.debug("First time launch");
            ServiceLocator.getAnalytics().track(new AnalyticsEvent(VideoEvent.APP_INSTALLED));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();

        final SessionInfo session = ServiceLocator.get(SessionInfo.class);
        final PreferenceStore prefs = ServiceLocator.get(PreferenceStore.class);

        //Store the device user agent if the session doesn't have one yet.
        if(Strings.isNullOrEmpty(session.getUserAgent())) {
            final String userAgent = AppInfo.getUserAgent(this);
            if(!Strings.isNullOrEmpty(userAgent)) {
                prefs.put("userAgent", userAgent);
            }
        }

        //If the user agent isn't set we need to programatically set it.
        if(Strings.isNullOrEmpty(session.getUserAgent())) {
            final String userAgentPref = prefs.get("userAgent", String.class);
            if(!Strings.isNullOrEmpty(userAgentPref)) {
                AppInfo.setUserAgent(userAgentPref);
            }
            //Default in case no user agent was stored
            else {
                // Fixed fallback, used only when neither the session nor the preferences hold a
                // user agent.
                AppInfo.setUserAgent("Mozilla/5.0 (Linux; Android 5.1.1; AFTX Build/LVY48F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36");
            }
        }


        _log.debug("onStart userAgent: " + session.getUserAgent());
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        //Don't allow launch logic to happen more than once.
        if(_launched) {
            return;
        }
        _launched = true;

        boolean hasNetworkConnection = ServiceLocator.get(ConnectivityService.class).isConnected();
        if(hasNetworkConnection) {
            // The screen is tracked only when a connection is present, and at most once per
            // instance.
            ServiceLocator.getAnalytics().track((ScreenEvent)getViewModel());

            //Check if the version update is required before initializing content.
            boolean versionUpdateRequired = isVersionUpdateRequired();
            if(versionUpdateRequired) {
                _log.info("onResume version update required");
                // The presenter is not initialized when an update is required, so start-up stops
                // at the version error.
                ErrorHandler.handle(new DiscoveryException(MessageType.MINIMUM_VERSION_ERROR));
            }
            else {
                ((SplashPresenter)getViewModel()).initialize();
            }
        }
        else {
            // No retry follows: _launched is already true, so a later resume skips the whole
            // launch logic.
            ErrorHandler.handle(new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR));
        }
    }

    /** Returns true if the current version of the app is smaller than the minimum version required. */
    private boolean isVersionUpdateRequired() {
        try {
            ConfigService configService = ServiceLocator.get(ConfigService.class);
            String appVersion = AppInfo.getAppVersion();

            ServiceVersion serviceVersion = configService.getSettings().getEntries().getVersion();
            _log.info(String.format("versionUpdateRequired min: %s current: %s", serviceVersion.getMinimumVersionRequired(), appVersion));

            // True when the configured minimum version is greater than the installed version.
            return serviceVersion.isGreaterThan(appVersion);
        } catch (Exception e) {
            _log.error("versionUpdateRequired error accessing config service settings", e);
            // Any config failure counts as no update required, so start-up goes on and does not
            // block.
            return false;
        }
    }
}
