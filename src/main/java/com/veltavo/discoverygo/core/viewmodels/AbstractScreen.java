package com.veltavo.discoverygo.core.viewmodels;

/**
 * A screen's view model that can go to the home screen.
 */
public abstract class AbstractScreen extends ViewModel {
    public void goHome() {
        navigate(HomeScreen.class, null, false, Boolean.TRUE, null);
    }
}
