package com.veltavo.discoverygo.droid_shared.util.ui;

import android.os.Bundle;

import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;

/**
 * Makes the view model a screen was opened with, from the screen's extras.
 */
public class ViewModelFactory {
    /** @return the view model the extras name, or null when they name none. */
    public ViewModel create(Bundle extras) {
        String name = extras == null ? null : extras.getString(Navigator.EXTRA_VIEW_MODEL);
        return name == null ? null : create(forName(name), extras);
    }

    public ViewModel create(Class<?> viewModelClass, Bundle extras) {
        try {
            ViewModel viewModel = (ViewModel) viewModelClass.getDeclaredConstructor().newInstance();
            viewModel.onCreate(extras == null ? new Bundle() : extras);
            return viewModel;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make " + viewModelClass, e);
        }
    }

    private static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
