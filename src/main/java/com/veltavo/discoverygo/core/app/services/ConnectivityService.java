package com.veltavo.discoverygo.core.app.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Whether the device has a network connection, now and as it changes. The main screen's network
 * callback feeds the changes.
 */
public class ConnectivityService {
    private final ConnectivityManager _connectivityManager;
    private final PublishSubject<Boolean> _changes = PublishSubject.create();

    public ConnectivityService(Context context) {
        _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo network = _connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Emits the current state on subscription, then each change of it.
     */
    public Observable<Boolean> observeConnected() {
        return _changes.startWith(Observable.fromCallable(this::isConnected)).distinctUntilChanged();
    }

    public void onConnectionChanged(boolean connected) {
        _changes.onNext(connected);
    }
}
