/*
 * Base for activities that host a view model. On creation it builds the view model from the intent
 * extras through the ViewModelFactory, falls back to the class the Navigator maps to this
 * activity, and then inflates the subclass's layout. Subclasses supply the layout and optional
 * menu, content, root and container ids, where 0 means none. The logger and scheduler are looked
 * up when the object is constructed, and subscriptions added to the CompositeDisposable are
 * disposed in onDestroy.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.discoverygo.droid_shared.util.ui.ViewModelFactory;
import com.veltavo.logging.core.Logger;
import com.veltavo.platform.services.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's screens. It makes the screen's view model from its extras (or, when they name
 * none, the view model mapped to the screen), shows its layout and disposes its subscriptions.
 */
public abstract class BaseActivity extends Activity implements ViewModelHost {
    protected final Logger _log;
    protected final SchedulerProvider _scheduler;
    private final CompositeDisposable _subscriptions = new CompositeDisposable();
    private ViewModel _viewModel;

    /**
     * These lookups run at construction, so the ServiceLocator must be set up before Android
     * instantiates any screen.
     */
    public BaseActivity() {
        _log = ServiceLocator.get(LoggerFactory.class).getLogger(getClass());
        _scheduler = ServiceLocator.get(SchedulerProvider.class);
    }

    public abstract int getLayoutId();

    /** The frame content is shown in, or 0 for none. */
    public int getContentViewId() {
        return 0;
    }

    public int getRootViewId() {
        return 0;
    }

    public int getContainerId() {
        return 0;
    }

    /** The options menu, or 0 for none. */
    public int getMenuId() {
        return 0;
    }

    @Override
    public ViewModel getViewModel() {
        return _viewModel;
    }

    @Override
    public void setViewModel(ViewModel viewModel) {
        _viewModel = viewModel;
    }

    public CompositeDisposable getSubscriptions() {
        return _subscriptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewModelFactory factory = ServiceLocator.get(ViewModelFactory.class);
        Bundle extras = getIntent().getExtras();
        // Gives null when the extras are null or lack EXTRA_VIEW_MODEL. An unknown class name, or
        // a class without a no-argument constructor, throws IllegalArgumentException.
        ViewModel viewModel = factory.create(extras);
        if (viewModel == null) {
            Class<?> mapped = ServiceLocator.get(Navigator.class).viewModelFor(getClass());
            // The mapped class gets the same extras, which may be null; the factory then passes
            // the view model an empty Bundle. With no mapping the view model stays null.
            viewModel = mapped == null ? null : factory.create(mapped, extras);
        }
        // Set before super.onCreate and setContentView, so getViewModel already returns it during
        // those calls and during layout inflation.
        setViewModel(viewModel);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        if (getMenuId() == 0) {
            return false;
        }
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Once disposed, the composite also disposes anything added to it later, right away.
        _subscriptions.dispose();
        super.onDestroy();
    }
}
