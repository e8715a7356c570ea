package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.data.screens.ScreenEvent;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.platform.services.SchedulerProvider;

/**
 * The splash screen's view model. It loads the provider status, on which the launcher decides,
 * then hands the launching intent's extras on to the launcher, also when the load fails.
 */
public class SplashPresenter extends ViewModel implements ScreenEvent {
    private Bundle _launchExtras;

    @Override
    public void onCreate(Bundle extras) {
        _launchExtras = extras;
    }

    @Override
    public String getScreenName() {
        return "splash";
    }

    public void initialize() {
        SchedulerProvider scheduler = ServiceLocator.get(SchedulerProvider.class);
        ContentService.refreshProviderStatus(null).subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                .subscribe(status -> launch(), error -> launch());
    }

    private void launch() {
        navigate(LauncherViewModel.class, null, false, Boolean.FALSE, _launchExtras);
    }
}
