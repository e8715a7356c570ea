package com.veltavo.discoverygo.core.services.app;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltavo.common.utils.ForegroundTracker;
import com.veltavo.discoverygo.core.common.navigation.bundles.MenuSelectionBundle;
import com.veltavo.discoverygo.core.viewmodels.HomeScreen;
import com.veltavo.discoverygo.droid_shared.views.BaseActivity;
import com.veltavo.discoverygo.droid_shared.views.ContentFragment;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a view model: in the screen (activity) mapped to its class, or, for a class with no screen
 * of its own, in a content fragment in the content frame of the screen that has one. It follows
 * the activities through their lifecycle to know the current screen.
 */
public class Navigator implements Application.ActivityLifecycleCallbacks {
    public static final String EXTRA_VIEW_MODEL = "view_model";
    public static final String EXTRA_ARGUMENT = "argument";

    private final Context _context;
    private final Map<Class<?>, Class<? extends Activity>> _screens = new LinkedHashMap<>();
    private Activity _currentActivity;
    private Bundle _pendingContent;
    private boolean _pendingAddToBackStack;

    public Navigator(Application application) {
        _context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** Shows view models of this class, or of a subclass, in the given screen. */
    public void addScreen(Class<?> viewModelClass, Class<? extends Activity> screen) {
        _screens.put(viewModelClass, screen);
    }

    /** @return the view-model class mapped to exactly this screen, or null. */
    public Class<?> viewModelFor(Class<? extends Activity> screen) {
        for (Map.Entry<Class<?>, Class<? extends Activity>> entry : _screens.entrySet()) {
            if (entry.getValue() == screen) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void navigate(Class<?> target) {
        navigate(target, null, true, Boolean.FALSE, null);
    }

    public void navigateWithArguments(Class<?> target, Object arguments) {
        navigate(target, arguments, true, Boolean.FALSE, null);
    }

    /**
     * @param argument handed to the view model; must be Serializable
     * @param addToBackStack for content shown in a frame: whether back returns to what was there
     * @param clearTop for a screen: whether the screens above an instance of it already started close
     * @param extras more extras for the view model, or null
     */
    public void navigate(Class<?> target, Object argument, boolean addToBackStack, Boolean clearTop, Bundle extras) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString(EXTRA_VIEW_MODEL, target.getName());
        if (argument != null) {
            args.putSerializable(EXTRA_ARGUMENT, (Serializable) argument);
        }

        Class<? extends Activity> screen = screenFor(target);
        if (screen == null) {
            showContent(args, addToBackStack);
            return;
        }
        Intent intent = createIntent(screen, args);
        if (Boolean.TRUE.equals(clearTop)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        _context.startActivity(intent);
    }

    /** @return the intent that opens the screen of a view-model class with no argument. */
    public Intent createIntent(Class<?> target) {
        Bundle args = new Bundle();
        args.putString(EXTRA_VIEW_MODEL, target.getName());
        return createIntent(screenFor(target), args);
    }

    private Intent createIntent(Class<? extends Activity> screen, Bundle args) {
        return new Intent(_context, screen).putExtras(args).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Goes back from the current screen as the back key does. */
    public void goBack() {
        if (_currentActivity != null) {
            _currentActivity.onBackPressed();
        }
    }

    /** Pops the content the current screen has stacked above its first (the tab shown). */
    public void clearBackStack(boolean immediate) {
        if (_currentActivity == null || _currentActivity.getFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        FragmentManager fragments = _currentActivity.getFragmentManager();
        int first = fragments.getBackStackEntryAt(0).getId();
        if (immediate) {
            fragments.popBackStackImmediate(first, 0);
        } else {
            fragments.popBackStack(first, 0);
        }
    }

    public Activity getCurrentActivity() {
        return _currentActivity;
    }

    private Class<? extends Activity> screenFor(Class<?> target) {
        for (Class<?> type = target; type != null; type = type.getSuperclass()) {
            Class<? extends Activity> screen = _screens.get(type);
            if (screen != null) {
                return screen;
            }
        }
        return null;
    }

    /**
     * Shows the content in the current screen's content frame; when the current screen has none,
     * opens the home screen and shows it there once that screen is resumed. A sidebar selection
     * (a tab) takes the place of all the content stacked before it.
     */
    private void showContent(Bundle args, boolean addToBackStack) {
        int frame = _currentActivity instanceof BaseActivity ? ((BaseActivity) _currentActivity).getContentViewId() : 0;
        if (frame == 0 || _currentActivity.isFinishing()) {
            _pendingContent = args;
            _pendingAddToBackStack = addToBackStack;
            navigate(HomeScreen.class, null, false, Boolean.TRUE, null);
            return;
        }
        if (args.getSerializable(EXTRA_ARGUMENT) instanceof MenuSelectionBundle) {
            _currentActivity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.app.FragmentTransaction transaction = _currentActivity.getFragmentManager().beginTransaction()
                .replace(frame, ContentFragment.newInstance(args));
        if (addToBackStack) {
            transaction.addToBackStack(args.getString(EXTRA_VIEW_MODEL));
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _currentActivity = activity;
        if (_pendingContent != null && activity instanceof BaseActivity
                && ((BaseActivity) activity).getContentViewId() != 0) {
            Bundle content = _pendingContent;
            _pendingContent = null;
            showContent(content, _pendingAddToBackStack);
        }
    }

    /** The count of started activities is kept where the broadcast receiver reads it. */
    @Override
    public void onActivityStarted(Activity activity) {
        ForegroundTracker.foregroundActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ForegroundTracker.foregroundActivityCount--;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (_currentActivity == activity) {
            _currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        _currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
