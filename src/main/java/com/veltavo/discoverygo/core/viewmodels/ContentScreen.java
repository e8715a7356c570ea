package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.shared.bundles.ContentBundle;

/**
 * A piece of content shown in the main screen's content frame.
 */
public class ContentScreen extends ViewModel {
    public ContentBundle _bundle;

    @Override
    public void onCreate(Bundle extras) {
        _bundle = (ContentBundle) argument(extras);
    }

    @Override
    public String getTitle() {
        return _bundle != null && _bundle._title != null ? _bundle._title : super.getTitle();
    }
}
