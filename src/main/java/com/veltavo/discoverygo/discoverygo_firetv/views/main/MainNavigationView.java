package com.veltavo.discoverygo.discoverygo_firetv.views.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.common.navigation.bundles.MenuSelectionBundle;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.common.util.ImageUtils;
import com.veltavo.discoverygo.core.data.models.ImageSet;
import com.veltavo.discoverygo.core.data.auth.ProviderStatus;
import com.veltavo.discoverygo.core.services.ContentService;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ActivateScreen;
import com.veltavo.discoverygo.core.viewmodels.NavMenuItem;
import com.veltavo.discoverygo.discoverygo_firetv.viewmodels.MainNavigationViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.BackPressHandler;
import com.veltavo.discoverygo.discoverygo_firetv.views.NavigationButtonView;
import com.veltavo.discoverygo.droid_shared.util.ui.ThemeColors;
import com.veltavo.discoverygo.droid_shared.utils.ui.ImageLoader;
import com.veltavo.discoverygo.droid_shared.views.BaseFragment;
import com.veltavo.discoverygo.droid_shared.views.ContentFragment;
import com.veltavo.discoverygo.droid_shared.views.events.ProgressEvents;
import com.veltavo.discoverygo.droid_shared.views.events.ViewEvents;
import com.veltavo.models.enums.MessageType;
import com.veltavo.models.enums.StringConfigurationKey;
import com.veltavo.platform.services.ConfigProvider;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

/** Main navigation in the sidebar. */
public class MainNavigationView extends BaseFragment<MainNavigationViewModel> implements BackPressHandler {

    //Buttons of the main activity sidebar
    private NavigationButtonView _authButton;
    private LinearLayout _menuContainer;
    private NavigationButtonView _lastSelectedButton;

    //Active state transitions
    private Object _sceneWithTitle, _sceneWithoutTitle;
    private Object _titleUpTransition, _titleDownTransition;

    @Override // BaseFragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The view model must be created before the loop below reads its _menuItems.
        _viewModel = MainNavigationViewModel.create(getResources());
        final MainNavigationViewModel viewModel = getViewModel();

        //Set the auth button font color according to which theme is active
        _authButton = (NavigationButtonView) rootView.findViewById(R.id.auth_button);
        _authButton.setForegroundColor(ThemeColors.get("colorOne"));
        // The button starts in the signed-out state and sets up its listeners for it until a
        // provider status arrives.
        updateAuthButton(false);

        _menuContainer = (LinearLayout) rootView.findViewById(R.id.menu_container);

        //Build the menu from the view model items.
        for (final NavMenuItem item : viewModel._menuItems) {
            NavigationButtonView navigationButtonView = new NavigationButtonView(getActivity());
            navigationButtonView.setNavigationItem(item);
            // Each listener keeps its own button and item, so a focus change selects or re-shows
            // exactly that entry.
            navigationButtonView.setOnFocusChangeListener((v, focused) ->
                    onMenuItemFocusChanged(navigationButtonView, item, v, focused));
            _menuContainer.addView(navigationButtonView);
        }

        // The logo comes from the network images. Failures go to handleNetworkError as
        // NETWORKS_ERROR.
        _subscriptions.add(ContentService.getNetworkImages()
                .subscribeOn(_scheduler.io())
                .observeOn(_scheduler.mainThread())
                .subscribe(this::showLogo, MainNavigationView::handleNetworkError));

        //Update the provider if the content service refreshes.
        _subscriptions.add(ContentService.refreshProviderStatus(null)
                .subscribeOn(_scheduler.io())
                .observeOn(_scheduler.mainThread())
                .subscribe(this::onProviderRefreshed, MainNavigationView::handleProviderRefreshError));

        //Move focus on focus request events.
        _subscriptions.add(ViewEvents.focusRequests()
                .subscribe(this::moveFocusTo));


        // Progress events drive the title transition. MainView listens to the same events to
        // adjust the content margin.
        _subscriptions.add(ProgressEvents
                .observe()
                .subscribeOn(_scheduler.computation())
                .observeOn(_scheduler.mainThread())
                .subscribe(this::applyTitleTransition));

        //Set the provider rights if they change.
        _subscriptions.add(ContentService.observeProviderStatus()
                .subscribeOn(_scheduler.io())
                .observeOn(_scheduler.mainThread())
                .subscribe(this::onProviderChanged, MainNavigationView::handleProviderChangeError));

        //Move between menu items on next and previous events.
        _subscriptions.add(ViewEvents.onNext(this::selectNextItem));
        _subscriptions.add(ViewEvents.onPrevious(this::selectPreviousItem));

        // Focus landing on the root is passed on as current focus to the last selected button.
        rootView.setOnFocusChangeListener(this::onLastSelectedFocusChanged);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Select the first menu item if none is selected yet.
        if(_lastSelectedButton == null) {
            //Default to the first entry
            final NavMenuItem defaultItem = getViewModel()._menuItems.get(0);

            // findButton looks the button up by tag and needs the view to exist. The get(0) above
            // throws if the menu has no items.
            final NavigationButtonView button = findButton(defaultItem);

            ViewEvents.requestFocus(button);
            selectMenuItem(button, defaultItem);
        }
    }

    @Override
    public void onDestroy() {
        //Clear any ref to this fragment to prevent leaks.
        try {
            // Drops the listener that holds a reference to this fragment.
            final View view = getView();
            if(view != null) {
                view.setOnFocusChangeListener(null);
            }
        } catch (Exception e) {
            _log.error("error destroying ViewModel ", e);
        }

        super.onDestroy();
    }

    @Override // BackPressHandler
    public final boolean handleBackPress() {
        // Moves focus back to the sidebar only when a button has been selected and does not
        // already have focus. Otherwise it returns false so MainView can pop the back stack or
        // exit.
        if (_lastSelectedButton != null && !_lastSelectedButton.hasFocus()) {
            ViewEvents.setCurrentFocus(_lastSelectedButton);
            ProgressEvents.publish(true);
            return true;
        }
        return false;
    }

    /** Navigates to the activation view when the auth button gains focus while signed out. */
    private void onAuthFocusChanged(final boolean isSignedIn, final View v, final boolean hasFocus) {
        // Focusing the auth button while signed out opens activation. The item is built fresh each
        // time, so repeat navigation is avoided by the equals check in isCurrentMenuItem.
        if(!isSignedIn && //Only navigate to activation if the user is not signed in
                hasFocus && //Change focus state to relevant state when this button is in focus.
                isDifferentFromLastSelected(_authButton)) {
            selectMenuItem(_authButton, new NavMenuItem("menu_activate", "activate", ActivateScreen.class));
        }
    }

    /**
     * If an item on the side navigation is focused, set that to the last selected item and navigate to the associated view.
     */
    private void onMenuItemFocusChanged(final NavigationButtonView button, final NavMenuItem menuItem, final View v, final boolean hasFocus) {
        // Refocusing the active item navigates only if its screen is no longer shown. The back
        // stack is cleared first, so the tab does not open on top of deeper content.
        if(hasFocus) {
            if (isDifferentFromLastSelected(button)) {
                //User selected different menu item
                selectMenuItem(findButton(menuItem), menuItem);
            }
            //User selected the currently active menu item.
            else if (!isMenuItemShowing(menuItem)) {
                //Pop previous content views off before going to a tab.
                ServiceLocator.get(Navigator.class).clearBackStack(true);
                navigateToMenuItem(menuItem);
            }
        }
    }

    /** Focuses the given view. */
    private void moveFocusTo(View view) throws Exception {
        // Only navigation buttons mark the sidebar as active; any other view marks it inactive.
        final boolean isMainNav = view instanceof NavigationButtonView;

        ViewGroup parentView = (ViewGroup) getView();
        if(parentView != null) {
            ViewEvents.setNavigationActive(isMainNav);
            ViewEvents.setActive(parentView, isMainNav);
        }

        //The requested view takes the focus, a content view as well as a navigation button.
        view.requestFocus();
    }

    private void onLastSelectedFocusChanged(final View v, final boolean hasFocus) {
        if (hasFocus) {
            ViewEvents.setCurrentFocus(_lastSelectedButton);
        }
    }

    private void focusMenuItem(final NavMenuItem menuItem) {
        final NavigationButtonView button = findButton(menuItem);
        button.requestFocus();
    }

    private void selectMenuItem(final NavigationButtonView button, final NavMenuItem menuItem) {
        setActiveButton(button);
        navigateToMenuItem(menuItem);
    }

    private NavigationButtonView findButton(final NavMenuItem menuItem) {
        // Requires getView() to be non-null. If no view carries the item's tag the result is null,
        // and the caller's requestFocus would throw.
        return (NavigationButtonView) getView().findViewWithTag(menuItem._resourceTag);
    }

    private void navigateToMenuItem(final NavMenuItem menuItem) {
        // Read before the overwrite below so the bundle carries both the previous and the new
        // item. It is null on the first navigation.
        final NavMenuItem previousMenuItem = getViewModel()._lastSelectedMenuItem;

        //If the view is already displayed don't navigate.
        if (isCurrentMenuItem(menuItem)) return;

        final MainNavigationViewModel viewModel = getViewModel();
        //Store the menu item so we know which one is currently navigated to.
        viewModel._lastSelectedMenuItem = menuItem;

        viewModel.navigate(menuItem._navigationClass, new MenuSelectionBundle(previousMenuItem, menuItem), true, false, null);
    }

    private boolean isCurrentMenuItem(final NavMenuItem menuItem) {
        return getViewModel() != null &&
                getViewModel()._lastSelectedMenuItem != null &&
                getViewModel()._lastSelectedMenuItem.equals(menuItem);
    }

    private boolean isMenuItemShowing(final NavMenuItem menuItem) {
        try {
            // A content fragment of another type throws when cast, and that case is reported as
            // not showing.
            ContentFragment currentFragment = (ContentFragment) getFragmentManager().findFragmentById(R.id.main_content_view);
            if(currentFragment == null) {
                return false;
            }
            // Compares by type: the item counts as showing when the current fragment's view model
            // is an instance of its navigation class.
            return menuItem._navigationClass.isInstance(currentFragment.getViewModel());
        }
        //Catch cast exceptions.
        catch (Exception e) {
            return false;
        }
    }

    private void showLogo(final ImageSet imageSet) {
        ImageView logoView = (ImageView) getView().findViewById(R.id.logo_image);

        String primaryImageUrl = ImageUtils.findImageUrl(imageSet.alternateImages, "gologo");
        final String imageUrl = ImageUtils.formatImageUrl(
                primaryImageUrl,
                ServiceLocator.get(ConfigProvider.class).getString(StringConfigurationKey.API_IMAGE_ORIGINAL_ASPECT_RATIO));
        ImageLoader.load(logoView.getContext(), imageUrl, logoView);
    }

    /** Shows the provider with the given imageUrl. */
    private void showProvider(final String imageUrl, final boolean isSignedIn) {
        ImageView providerView = (ImageView) getView().findViewById(R.id.provider_image);

        // A provider image needs both a sign-in and a non-empty URL. Signed in with no URL shows
        // the auth button with Sign out instead.
        if(isSignedIn && !Strings.isNullOrEmpty(imageUrl)) {
            _authButton.setVisibility(View.INVISIBLE);
            ImageLoader.load(providerView.getContext(), imageUrl, providerView);
            providerView.setVisibility(ImageView.VISIBLE);
        }
        else {
            providerView.setVisibility(ImageView.INVISIBLE);
            _authButton.setVisibility(View.VISIBLE);
            updateAuthButton(isSignedIn);
        }
    }

    /** Updates the auth button text and listeners for the sign-in state. */
    private void updateAuthButton(final boolean isSignedIn) {
        _authButton.setButtonText(getResources().getString(isSignedIn ? R.string.sign_out : R.string.sign_in));
        // Both listeners are replaced on every call and capture the sign-in state current at that
        // moment.
        _authButton.setOnClickListener(v -> onAuthClick(isSignedIn, v));

        //Capture the state of the auth button in the focus listener so the body can quickly refer to it.
        _authButton.setOnFocusChangeListener((v, focus) -> onAuthFocusChanged(isSignedIn, v, focus));
    }

    /** Signs out the user if they're clicked while signed in. */
    private void onAuthClick(final boolean isSignedIn, final View v) {
        // A click while signed out does nothing; activation is reached through focus in
        // onAuthFocusChanged.
        if(isSignedIn) {
            // After sign-out, ViewEvents.onSignedOut is notified. Failures are reported as
            // SIGN_IN_ERROR.
            ContentService
                    .signOut()
                    .observeOn(_scheduler.io())
                    .observeOn(_scheduler.mainThread())
                    .subscribe(ViewEvents::onSignedOut, MainNavigationView::handleSignInError);
        }
    }

    private static void handleSignInError(final Throwable throwable) throws Exception {
        ErrorHandler.handle(throwable, MessageType.SIGN_IN_ERROR);
    }

    //BUTTON

    private void setActiveButton(final NavigationButtonView button) {
        // Reset previously active button to inactive state
        if(_lastSelectedButton != null && _lastSelectedButton != button) {
            // Reselecting the same button leaves it active; only a different previous button is
            // reset.
            _lastSelectedButton.setButtonActiveState(false);
        }

        //Set new active button.
        button.setButtonActiveState(true);
        _lastSelectedButton = button;
    }

    private boolean isDifferentFromLastSelected(final NavigationButtonView button) {
        // No previous selection counts as different, so the first focus always selects.
        return _lastSelectedButton == null || (button != _lastSelectedButton);
    }

    //PROVIDER

    private void onProviderChanged(ProviderStatus status) throws Exception {
        //If the user has signed out of a provider, switch the active button to sign in.
        showProvider(status._imageUrl, status._isActivated);
    }

    private static void handleProviderChangeError(final Throwable throwable) throws Exception {
        ErrorHandler.handle(throwable, MessageType.SIGN_IN_ERROR);
    }

    private void onProviderRefreshed(ProviderStatus status) throws Exception {
        // A refresh and a status change update the sidebar the same way.
        showProvider(status._imageUrl, status._isActivated);
    }

    private static void handleProviderRefreshError(final Throwable throwable) throws Exception {
        ErrorHandler.handle(throwable, MessageType.SIGN_IN_ERROR);
    }

    /** Transitions the title in or out of the view. */
    private void applyTitleTransition(final Boolean isSelectingSubNavItem) throws Exception {
        // Events that arrive before setupTransitions has stored all four objects are ignored.
        if(_sceneWithoutTitle != null &&
                _sceneWithTitle != null &&
                _titleDownTransition != null &&
                _titleUpTransition != null) {
            // True pairs the title-down transition with showTitle; false pairs the title-up
            // transition with hideTitle.
            if (isSelectingSubNavItem) {
                androidx.leanback.transition.TransitionHelper.runTransition(_sceneWithTitle, _titleDownTransition);
            } else {
                androidx.leanback.transition.TransitionHelper.runTransition(_sceneWithoutTitle, _titleUpTransition);
            }
        }
    }

    private static void handleNetworkError(final Throwable throwable) throws Exception {
        ErrorHandler.handle(throwable, MessageType.NETWORKS_ERROR);
    }

    /** Sets up the leanback title transitions and scenes. */
    public final void setupTransitions(final View parentView) {
        _titleUpTransition = androidx.leanback.transition.LeanbackTransitionHelper.loadTitleOutTransition(parentView.getContext());
        _titleDownTransition = androidx.leanback.transition.LeanbackTransitionHelper.loadTitleInTransition(parentView.getContext());

        ViewGroup parent = (ViewGroup) parentView;
        // showTitle and hideTitle check getView() because they may run after the fragment's view
        // is gone.
        _sceneWithTitle = androidx.leanback.transition.TransitionHelper.createScene(parent, this::showTitle);
        _sceneWithoutTitle = androidx.leanback.transition.TransitionHelper.createScene(parent, this::hideTitle);
    }

    private void showTitle() {
        if(getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    private void hideTitle() {
        if(getView() != null) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

    /** Focuses the menu item before the last selected one. */
    private void selectPreviousItem(Object motionEvent) throws Exception {
        final MainNavigationViewModel viewModel = getViewModel();
        // indexOf gives -1 when the last selected item is not in the list, such as the activate
        // item. That makes previousIndex -2, so nothing moves.
        int indexOfSelectedMenuItem = viewModel._menuItems.indexOf(viewModel._lastSelectedMenuItem);
        int previousIndex = indexOfSelectedMenuItem - 1;
        if (previousIndex >= 0) {
            focusMenuItem(viewModel._menuItems.get(previousIndex));
        }
    }

    /** Focuses the menu item after the last selected one. */
    private void selectNextItem(Object motionEvent) throws Exception {
        final MainNavigationViewModel viewModel = getViewModel();
        final int indexOfSelectedMenuItem = viewModel._menuItems.indexOf(viewModel._lastSelectedMenuItem);
        // Max array index is size minus 1.
        final int nextIndex = indexOfSelectedMenuItem + 1;
        // With 5 items, index 4 gives nextIndex 5 > 4 and nothing moves. Index -1 gives 0 and
        // focuses the first item.
        if (nextIndex <= viewModel._menuItems.size() - 1) {
            focusMenuItem(viewModel._menuItems.get(nextIndex));
        }
    }

    @Override
    public final String getViewTag() {
        return "MAIN_NAVIGATION_VIEW";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_navigation_view;
    }
}
