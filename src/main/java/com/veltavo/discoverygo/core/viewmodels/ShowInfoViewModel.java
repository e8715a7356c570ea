/*
 * Copies the title, description and image URL of the ContentBundle it was opened with, and uses
 * that title as the screen's title.
 */
package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.shared.bundles.ContentBundle;

/**
 * A show's title, description and image, for its info screen.
 */
public class ShowInfoViewModel extends ViewModel {
    public String _title;
    public String _description;
    public String _imageUrl;

    @Override
    public void onCreate(Bundle extras) {
        // The argument must be a ContentBundle; without one, show is null and the next line
        // throws.
        ContentBundle show = (ContentBundle) argument(extras);
        _title = show._title;
        _description = show._description;
        _imageUrl = show._imageUrl;
    }

    @Override
    public String getTitle() {
        return _title;
    }
}
