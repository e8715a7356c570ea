package com.veltavo.discoverygo.core.datacontexts;

import com.veltavo.discoverygo.core.viewmodels.ViewModel;

/**
 * The older name of a view model, kept by the video screen.
 */
public abstract class DataContext extends ViewModel {
}
