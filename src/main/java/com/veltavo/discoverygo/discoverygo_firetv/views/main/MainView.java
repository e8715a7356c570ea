package com.veltavo.discoverygo.discoverygo_firetv.views.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltavo.shared.bundles.ContentBundle;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.navigation.bundles.VideoBundle;
import com.veltavo.discoverygo.core.datacontexts.VideoDataContext;
import com.veltavo.discoverygo.core.data.models.SeriesBundle;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ContentPresenter;
import com.veltavo.discoverygo.core.viewmodels.ContentScreen;
import com.veltavo.discoverygo.discoverygo_firetv.views.BackPressHandler;
import com.veltavo.discoverygo.discoverygo_firetv.views.setup.DeviceSetup;
import com.veltavo.discoverygo.droid_shared.BaseApplication;
import com.veltavo.discoverygo.droid_shared.utils.system.NetworkCallback;
import com.veltavo.discoverygo.droid_shared.views.BaseActivity;
import com.veltavo.discoverygo.droid_shared.views.KeyHandler;
import com.veltavo.discoverygo.droid_shared.views.events.ProgressEvents;
import com.veltavo.discoverygo.droid_shared.views.events.ViewEvents;
import com.foodnetwork.watcher.R;

/**
 * Activity displaying the main menu and currently selected menu item's view in the main content view frame.
 */
public class MainView extends BaseActivity {

    protected MainNavigationView _mainNavigation;
    private FrameLayout _mainContentFrame;

    /** Receives network changes from the connectivity manager. */
    private NetworkCallback _networkCallback;

    @Override // BaseActivity
    public final int getLayoutId() {
        return R.layout.main_view;
    }

    @Override // BaseActivity
    public final int getContentViewId() {
        return R.id.main_content_view;
    }

    @Override // BaseActivity
    public final int getRootViewId() {
        return R.id.root_view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _mainContentFrame = (FrameLayout) findViewById(R.id.main_content_view);
        // The fragment must be declared in main_view. It is used at the end of onCreate to set up
        // the title transitions on the root view.
        _mainNavigation = (MainNavigationView) getFragmentManager().findFragmentById(R.id.main_navigation_view);
        getSubscriptions().add(ViewEvents.focusRequests().subscribe(this::toggleNavigation));
        // Shifts the content frame below the sidebar on the same progress events that drive the
        // title transition.
        getSubscriptions().add(ProgressEvents.observe().subscribeOn(_scheduler.computation()).observeOn(_scheduler.mainThread()).subscribe(this::updateContentMargin));

        _mainContentFrame.setOnFocusChangeListener(this::onContentFocusChanged);

        //Register the network callback with the connectivity manager to start receiving the callbacks when there is a change.
        _networkCallback = new NetworkCallback();
        // The callback is limited to networks that have the internet capability.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(), _networkCallback);
        _mainNavigation.setupTransitions(findViewById(R.id.root_view));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the onResume that follows read the latest deep-link extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        if(intent != null) {
            final String runtimeKey = intent.getStringExtra("extra_key_type");

            //Only handle the intent extras if we have them.
            if(runtimeKey != null) {
                // Keys are matched against string resources, ignoring case.
                if(runtimeKey.equalsIgnoreCase(getString(R.string.shows_key))) {
                        String url = intent.getStringExtra("extra_key");

                        final ContentBundle bundle = ((ContentPresenter) getViewModel()).mBundle;
                        //A series bundle with a season number is shown directly.
                        boolean sameShow = bundle instanceof SeriesBundle && ((SeriesBundle) bundle)._seasonNumber > 0;
                        if(sameShow) {
                            //Show the new feed in the content view.
                            showContent(bundle);
                        }
                        else if(url != null) {
                            //Load the series for the given key
                            getSubscriptions().add(
                                    ContentService.loadSeries(url)
                                    .subscribeOn(_scheduler.io())
                                    .observeOn(_scheduler.mainThread())
                                    .subscribe(this::showContent));
                        }
                        // As for a video key, a later onResume must not show the series again.
                        intent.removeExtra("extra_key_type");

                } else if(runtimeKey.equalsIgnoreCase(getString(R.string.video_key))) {
                    final ContentBundle streamBundle = ((ContentPresenter) getViewModel()).mBundle;

                    // Only video bundles are flagged as a deep link; any other bundle is navigated
                    // to unchanged.
                    if(streamBundle instanceof VideoBundle) {
                        ((VideoBundle)streamBundle)._isDeeplink = true;
                    }

                    Navigator navigator = ServiceLocator.get(Navigator.class);
                    navigator.navigate(VideoDataContext.class, streamBundle, true, true, null);
                    // Removing the key stops a later onResume, for example on returning from the
                    // video, from opening it again.
                    intent.removeExtra("extra_key_type");
                }
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();

        DeviceSetup.configure();

    }

    @Override public void onDestroy() {
        //Unregister the network callback that onCreate registered.
        ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(_networkCallback);
        super.onDestroy();
    }

    /**
     * Order: the content fragment first, then the sidebar when at most one back stack entry is
     * left, then a pop when more remain, and otherwise exit. The content fragment must implement
     * BackPressHandler or the cast throws.
     */
    @Override public void onBackPressed() {
        //Let the content fragment handle the back press first.
        boolean wasHandled = ((BackPressHandler)getContentFragment()).handleBackPress();

        //Handle back actions that don't pop the backstack but need special consideration.
        if(!wasHandled && getFragmentManager().getBackStackEntryCount() <= 1) {
            _log.debug("onBackPressed no backstack ");
            wasHandled = _mainNavigation.handleBackPress();
        }

        //If no one took it, and there is more than one entry in the backstack pop it. Otherwise exit the app.
        if(!wasHandled) {
            // Only a stack of two or more entries is popped, so the last screen is never popped to
            // an empty frame.
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                _log.debug("onBackPressed with backstack count: " + getFragmentManager().getBackStackEntryCount());
                super.onBackPressed();
                wasHandled = true;
            }
        }

        if(!wasHandled) {
            //We've reached the end of the backstack. Close the app.
            _log.debug("onBackPressed exiting app");
            // The app exits only when nothing handled the press and no entry was popped.
            BaseApplication.getInstance().exit();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment contentFragment = getContentFragment();
        boolean handled = false;
        // Fragments that are not a KeyHandler get the default key handling.
        if(contentFragment != null && contentFragment instanceof KeyHandler) {
            handled = ((KeyHandler) contentFragment).handleKeyDown(keyCode, event);
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    /** Delegates key presses to the content fragment. */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The result is combined with the default handling, so a press the fragment ignores still
        // reaches the activity.
        Fragment contentFragment = getContentFragment();
        boolean handled = false;
        if(contentFragment != null && contentFragment instanceof KeyHandler) {
            handled = ((KeyHandler) contentFragment).handleKeyUp(keyCode, event);
        }
        return handled || super.onKeyUp(keyCode, event);
    }

    private Fragment getContentFragment() {
        return getFragmentManager().findFragmentById(R.id.main_content_view);
    }

    /** Navigates to the content screen with the given bundle. */
    public void showContent(ContentBundle contentBundle) {
        Navigator navigator = ServiceLocator.get(Navigator.class);
        navigator.navigate(ContentScreen.class, contentBundle, true, false, null);
    }

    /** Focuses the first view in the main content frame. */
    public final void focusContent() {
        if (_mainContentFrame.getChildCount() > 0) {
            // Only the first child takes focus; an empty frame leaves focus where it is.
            _mainContentFrame.getChildAt(0).requestFocus();
        }
    }

    /** Updates the content margin according to if the title is being shown or not. */
    private void updateContentMargin(final Boolean isSelectingSubNavItem) throws Exception {
        View sidebar = _mainNavigation.getView();

        // Example: a sidebar bottom at 120 px gives a top margin of 120. The margin is 0 when the
        // flag is false or the sidebar has no view. The other margins are kept.
        int margin = isSelectingSubNavItem && sidebar != null ? sidebar.getBottom() : 0;
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) _mainContentFrame.getLayoutParams();
        marginParams.setMargins(marginParams.leftMargin, margin, marginParams.rightMargin, marginParams.bottomMargin);
        _mainContentFrame.setLayoutParams(marginParams);
    }

    /** Focuses the content frame when it gains focus. */
    private void onContentFocusChanged(final View v, final boolean hasFocus) {
        if (hasFocus) {
            ViewEvents.setCurrentFocus(v);
            focusContent();
        }
    }

    /** Toggles the navigation state when focus changes. */
    private void toggleNavigation(final View v) throws Exception {
        // Navigation is set to the opposite of the frame's current active state, and the value
        // read is written back to the frame.
        boolean hideFrame = ViewEvents.isActive(_mainContentFrame);
        ViewEvents.setNavigationActive(!hideFrame);
        ViewEvents.setActive(_mainContentFrame, hideFrame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

}
