/*
 * Base for video activities. onCreate builds a view model through the ViewModelFactory from the
 * bundle Android passes it. onSaveInstanceState copies the intent's extras into the saved state,
 * so a recreated activity receives a bundle naming the same view model. findDataContext returns
 * that view model as the subclass's data context type.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.Activity;
import android.os.Bundle;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.datacontexts.DataContext;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.discoverygo.droid_shared.util.ui.ViewModelFactory;
import com.veltavo.logging.core.Logger;
import com.veltavo.platform.services.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the video screens. Its data context is made from the data the screen is created with
 * (the intent's extras, or the state saved from them), and its layout is shown.
 */
public abstract class BaseVideoActivity<T extends DataContext> extends Activity {
    protected final Logger _log = ServiceLocator.get(LoggerFactory.class).getLogger(getClass());
    protected final SchedulerProvider _scheduler = ServiceLocator.get(SchedulerProvider.class);
    protected final CompositeDisposable _subscriptions = new CompositeDisposable();
    protected ViewModel _viewModel;

    protected abstract int getLayoutId();

    protected abstract int getTypeCode();

    /**
     * The cast is unchecked, so a view model of another type fails only where the caller uses it
     * as T.
     */
    @SuppressWarnings("unchecked")
    public T findDataContext() {
        return (T) _viewModel;
    }

    @Override
    protected void onCreate(Bundle data) {
        // data is the saved state, which is null on a first creation. The factory returns null for
        // a null bundle or one without EXTRA_VIEW_MODEL, leaving _viewModel null.
        _viewModel = ServiceLocator.get(ViewModelFactory.class).create(data);
        super.onCreate(data);
        setContentView(getLayoutId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Added after super, so the extras sit alongside the framework's own saved entries.
        outState.putAll(getIntent().getExtras());
    }

    @Override
    public void onDestroy() {
        _subscriptions.dispose();
        super.onDestroy();
    }
}
