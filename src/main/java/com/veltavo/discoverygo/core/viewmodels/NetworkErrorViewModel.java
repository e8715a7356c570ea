package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.models.enums.MessageType;

/**
 * The network error screen's view model, made from the error shown.
 */
public class NetworkErrorViewModel extends ViewModel {
    public MessageType _messageType;
    public String _title;

    @Override
    public void onCreate(Bundle extras) {
        DiscoveryException error = (DiscoveryException) argument(extras);
        _messageType = error._errorType;
        _title = error._title;
    }
}
