package com.veltavo.discoverygo.core.viewmodels;

/**
 * A show's details, shown in the main screen's content frame.
 */
public class ShowDetailsViewModel extends ViewModel {
}
