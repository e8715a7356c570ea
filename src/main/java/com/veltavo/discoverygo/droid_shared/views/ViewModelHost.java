package com.veltavo.discoverygo.droid_shared.views;

import com.veltavo.discoverygo.core.viewmodels.ViewModel;

/**
 * A screen that shows a view model.
 */
public interface ViewModelHost {
    ViewModel getViewModel();

    void setViewModel(ViewModel viewModel);
}
