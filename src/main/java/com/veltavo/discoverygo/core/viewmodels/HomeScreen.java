package com.veltavo.discoverygo.core.viewmodels;

/**
 * The main screen opened as home.
 */
public class HomeScreen extends ContentPresenter {
}
