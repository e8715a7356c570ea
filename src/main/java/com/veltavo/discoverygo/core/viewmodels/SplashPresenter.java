package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.data.screens.ScreenEvent;

/**
 * The splash screen's view model. It hands the launching intent's extras on to the launcher.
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
        navigate(LauncherViewModel.class, null, false, Boolean.FALSE, _launchExtras);
    }
}
