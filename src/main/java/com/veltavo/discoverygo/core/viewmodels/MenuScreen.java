package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.common.navigation.bundles.MenuSelectionBundle;

/**
 * What a sidebar entry shows in the main screen's content frame: the entry's name.
 */
public class MenuScreen extends ViewModel {
    public MenuSelectionBundle _selection;

    @Override
    public void onCreate(Bundle extras) {
        _selection = (MenuSelectionBundle) argument(extras);
    }

    @Override
    public String getTitle() {
        return _selection._title;
    }
}
