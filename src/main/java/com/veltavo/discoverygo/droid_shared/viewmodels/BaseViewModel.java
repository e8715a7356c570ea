package com.veltavo.discoverygo.droid_shared.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.viewmodels.ViewModel;

/**
 * A title and a message to confirm, from the extras "title" and "message".
 */
public class BaseViewModel extends ViewModel {
    public String _title;
    public String _message;

    @Override
    public void onCreate(Bundle extras) {
        _title = extras.getString("title");
        _message = extras.getString("message");
    }

    @Override
    public String getTitle() {
        return _title;
    }
}
