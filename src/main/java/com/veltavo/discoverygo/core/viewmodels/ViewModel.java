package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;

/**
 * Base of every view model. The view-model factory makes one from the extras its screen was
 * opened with.
 */
public abstract class ViewModel {
    /** Reads what the view model needs from the extras it was opened with. */
    public void onCreate(Bundle extras) {
    }

    /** The plainest text that shows this view model. */
    public String getTitle() {
        return getClass().getSimpleName();
    }

    public void navigate(Class<?> target, Object argument, boolean addToBackStack, Boolean clearTop, Bundle extras) {
        ServiceLocator.get(Navigator.class).navigate(target, argument, addToBackStack, clearTop, extras);
    }

    /** @return the argument the view model was opened with, or null. */
    protected static Object argument(Bundle extras) {
        return extras == null ? null : extras.getSerializable(Navigator.EXTRA_ARGUMENT);
    }
}
