package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.shared.bundles.ContentBundle;

/**
 * The main screen's view model: the content it was opened with, if any.
 */
public class ContentPresenter extends AbstractScreen {
    public ContentBundle mBundle;

    @Override
    public void onCreate(Bundle extras) {
        Object argument = argument(extras);
        mBundle = argument instanceof ContentBundle ? (ContentBundle) argument : null;
    }
}
