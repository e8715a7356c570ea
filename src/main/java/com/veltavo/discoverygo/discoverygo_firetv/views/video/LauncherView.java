/*
 * A launch activity that routes the app on each resume, based on the current intent. A showId
 * extra opens that show, a videoId extra starts playback, and a generic deep-link action on the
 * LauncherViewModel is handed to it; anything else shows the main screen. Playback needs
 * activation: when the device is not activated, the activity subscribes to the activation status
 * stream and opens the activation screen, and a later activated result resumes playback of the
 * stored video id. onNewIntent replaces the intent so the next onResume routes the new link, and
 * onDestroy disposes the subscription.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.models.activation.ActivationStatus;
import com.veltavo.discoverygo.core.navigation.args.activation.ActivationArgs;
import com.veltavo.discoverygo.core.services.ActivationService;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ActivationViewModel;
import com.veltavo.discoverygo.core.viewmodels.LauncherViewModel;
import com.veltavo.discoverygo.droid_shared.utils.system.AppInfo;
import com.veltavo.discoverygo.droid_shared.views.BaseActivity;
import com.veltavo.discoverygo.droid_shared.views.LauncherContract;
import com.veltavo.discoverygo.droid_shared.views.LoadingDialog;
import com.veltavo.models.enums.DirectiveType;
import com.veltavo.models.enums.MessageType;
import com.veltavo.platform.services.ConfigProvider;
import com.veltavo.shared.session.SessionInfo;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

import io.reactivex.disposables.Disposable;

public class LauncherView extends BaseActivity implements LauncherContract {

    /**
     * Held so that activation is subscribed to at most once and can be disposed in onDestroy.
     */
    private Disposable _activationSubscription;
    private LoadingDialog _loadingDialog;
    /**
     * Kept in a field because the activation callback arrives later and must replay playback for
     * the same video.
     */
    private String _videoId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.getAppLogger().debug("LauncherView: onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        final SessionInfo session = ServiceLocator.get(SessionInfo.class);
        // The configured "userAgent" value is used only when the session has none. An
        // existing agent is never overwritten.
        final boolean isEmpty = Strings.isNullOrEmpty(session.getUserAgent());
        if (isEmpty) {
            AppInfo.setUserAgent(ServiceLocator.get(ConfigProvider.class).getValue("userAgent", String.class));
        }
        _log.debug("onStart userAgent: " + session.getUserAgent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Routing runs in onResume rather than onCreate, so a link delivered to an existing
        // instance is handled too, after onNewIntent swaps the intent. When both extras are
        // present, showId wins.
        final boolean isAmazonDeepLink = hasShowIdExtra() || hasVideoIdExtra();

        if (isAmazonDeepLink) {
            if (hasShowIdExtra()) {
                final String showId = getIntent().getStringExtra("showId");
                _log.debug("handleDeeplink isAmazonShowLink showId: " + showId);
                ((LauncherViewModel) getViewModel()).openShow(showId);
            } else if (hasVideoIdExtra()) {
                _videoId = getIntent().getStringExtra("videoId");
                _log.debug("handleDeeplink isAmazonVideoLink _videoId: " + _videoId);
                startPlayback(_videoId, false);
            }
        } else {
            // Counts as a generic link only when the view model is a LauncherViewModel whose
            // _action is not DirectiveType.NULL. For example, a launch with no extras and a NULL
            // action falls through to showMainScreen.
            final boolean isGenericDeepLink = getViewModel() != null && getViewModel() instanceof LauncherViewModel
                    && ((LauncherViewModel) getViewModel())._action != DirectiveType.NULL;
            if (isGenericDeepLink) {
                _log.debug("handleDeeplink isGenericDeepLink handleGenericDeeplink");
                ((LauncherViewModel) getViewModel()).handleGenericDeeplink();
            } else {
                _log.debug("handleDeeplink could not resolve showMainScreen");
                ((LauncherViewModel) getViewModel()).showMainScreen();
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        _log.debug("onNewIntent setting new intent");
        // Without this, getIntent would keep returning the original launch intent, and onResume
        // would route the old extras again.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        if (_activationSubscription != null) {
            _activationSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // Home and Back first pop one fragment from the back stack, if there is one; the
                // event still goes on to the default handling.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void startPlayback(final String videoId, final boolean isActivated) {
        // The isActivated flag lets the activation callback skip asking ActivationService again.
        // If neither says activated, the user is sent to the activation screen and playback waits
        // for the status stream.
        if (isActivated || ActivationService.isActivated()) {
            getLoadingDialog().show(true, true);
            ((LauncherViewModel) getViewModel()).playVideo(videoId);
        } else {
            subscribeToActivation();
            ServiceLocator.get(Navigator.class).navigateWithArguments(ActivationViewModel.class, ActivationArgs.create());
        }
    }

    private void subscribeToActivation() {
        // A second unactivated playback request reuses the existing subscription instead of adding
        // another listener.
        if (_activationSubscription == null) {
            // Status is fetched on the io scheduler and delivered on the main thread, because the
            // callbacks show a dialog and call the view model.
            _activationSubscription = ActivationService.getActivationStatus()
                    .subscribeOn(_scheduler.io())
                    .observeOn(_scheduler.mainThread())
                    .subscribe(activation -> LauncherView.this.onActivationResult(activation)
                            ,error -> LauncherView.this.onActivationError(error));
        }
    }

    private void onActivationResult(final ActivationStatus activationResponse) throws Exception {
        // An activated status replays startPlayback with true; a not-activated status is reported
        // as a sign-in error.
        if (activationResponse._isActivated) {
            startPlayback(_videoId, activationResponse._isActivated);
        } else {
            ((LauncherViewModel) getViewModel()).showError(new DiscoveryException(MessageType.SIGN_IN_ERROR));
        }
    }

    private void onActivationError(Throwable error) throws Exception {
        ((LauncherViewModel) getViewModel()).showError(error);
    }

    private boolean hasShowIdExtra() {
        return !Strings.isNullOrEmpty(getIntent().getStringExtra("showId"));
    }

    private boolean hasVideoIdExtra() {
        return !Strings.isNullOrEmpty(getIntent().getStringExtra("videoId"));
    }

    private LoadingDialog getLoadingDialog() {
        // Created on first use and then reused, with its image visible and this activity's
        // fragment manager attached.
        if (_loadingDialog == null) {
            _loadingDialog = new LoadingDialog(getClass().getSimpleName());
            _loadingDialog._imageIsVisible = true;
            _loadingDialog._manager = getFragmentManager();
        }
        return _loadingDialog;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.launcher_view;
    }

    @Override
    public final int getContainerId() {
        return R.id.launcher_layout;
    }
}
