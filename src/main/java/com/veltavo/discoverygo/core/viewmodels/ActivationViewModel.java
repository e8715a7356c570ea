package com.veltavo.discoverygo.core.viewmodels;

/**
 * TV-provider activation, shown in the main screen's content frame while activation is awaited.
 */
public class ActivationViewModel extends ViewModel {
}
