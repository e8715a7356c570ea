package com.veltavo.discoverygo.core.viewmodels;

/**
 * The sidebar's sign-in entry: TV-provider activation.
 */
public class ActivateScreen extends ViewModel {
}
