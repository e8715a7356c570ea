package com.veltavo.discoverygo.core.viewmodels;

import android.os.Bundle;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.models.enums.MessageType;

/**
 * The error screen's view model, made from the error shown. OK restarts the app after an unknown
 * application error and goes home after any other.
 */
public class ErrorViewModel extends AbstractScreen {
    public MessageType _messageType;
    public String _title;
    public String _message;
    public String _contentsNetworkName;
    public boolean _isRootView;
    public boolean _clickShouldRestartApp;

    @Override
    public void onCreate(Bundle extras) {
        DiscoveryException error = (DiscoveryException) argument(extras);
        _messageType = error._errorType;
        _title = error._title;
        _contentsNetworkName = error._contentsNetworkName;
        _isRootView = extras.getBoolean(ErrorHandler.EXTRA_IS_ROOT_VIEW);
        _clickShouldRestartApp = _messageType == MessageType.UNKNOWN_APPLICATION_ERROR;
    }
}
