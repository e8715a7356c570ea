/*
 * Base for fragments typed by their view model. It inflates the subclass's layout, tags the root
 * view with the subclass's view tag so the view can be found by that tag, and disposes the
 * subscriptions on destroy. Nothing here assigns the view model field; subclasses set it.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.logging.core.Logger;
import com.veltavo.platform.services.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's fragments: shows its layout, holds its view model and disposes its
 * subscriptions.
 */
public abstract class BaseFragment<T extends ViewModel> extends Fragment {
    /**
     * Field initialisers run at construction, so these lookups need the ServiceLocator ready
     * before the fragment is made.
     */
    protected final Logger _log = ServiceLocator.get(LoggerFactory.class).getLogger(getClass());
    protected final SchedulerProvider _scheduler = ServiceLocator.get(SchedulerProvider.class);
    protected final CompositeDisposable _subscriptions = new CompositeDisposable();
    protected T _viewModel;

    public abstract int getLayoutId();

    public abstract String getViewTag();

    public T getViewModel() {
        return _viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        root.setTag(getViewTag());
        return root;
    }

    @Override
    public void onDestroy() {
        _subscriptions.dispose();
        super.onDestroy();
    }
}
