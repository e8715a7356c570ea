/*
 * Activity that shows an error's title and message, tints the icon with the theme colour colorOne,
 * and wires the OK button according to the ErrorViewModel's message type. Text comes from the view
 * model when it is present. Otherwise it comes from fixed strings, ConfigProvider keys, or
 * ErrorMapper lookups that run on the io scheduler and deliver to the main thread. Resolved
 * messages are written back into the view model. Finishing a root error view first goes home, or
 * reports a network connection error through ErrorHandler when the device is offline.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.discoverygo.core.DiscoveryException;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.common.util.ErrorHandler;
import com.veltavo.discoverygo.core.providers.ErrorMapper;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.AbstractScreen;
import com.veltavo.discoverygo.core.viewmodels.ErrorViewModel;
import com.veltavo.discoverygo.droid_shared.util.app.AppRestarter;
import com.veltavo.discoverygo.droid_shared.util.ui.ThemeColors;
import com.veltavo.discoverygo.droid_shared.utils.system.AppInfo;
import com.veltavo.discoverygo.droid_shared.views.BaseMessageView;
import com.veltavo.models.enums.MessageType;
import com.veltavo.models.enums.StringConfigurationKey;
import com.veltavo.platform.services.ConfigProvider;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

public class ErrorView extends BaseMessageView {
	// ////////////////////////////////////////////////////////////////////////
	// ////////// Members
	// ////////////////////////////////////////////////////////////////////////
	ConfigProvider _config;

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Constructors
	// ////////////////////////////////////////////////////////////////////////
	public ErrorView() {
		// Looked up in the constructor, so ServiceLocator must be configured before the activity
		// is instantiated; every default-text helper below reads it.
		_config = ServiceLocator.get(ConfigProvider.class);
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Screen Handling
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public final int getLayoutId() {
		return R.layout.error_view;
	}

	@Override
	public final int getMenuId() {
		return 0;
	}

	/**
	 * Only a view model marked as root triggers a redirect before finishing; super.finish runs in
	 * every case, including a null view model.
	 */
	@Override
	public void finish() {
		// If this is the root view on the stack
		if (getViewModel() != null && ((ErrorViewModel) getViewModel())._isRootView) {
			// If we're connected, then go home, otherwise post a network error
			if (ServiceLocator.get(ConnectivityService.class).isConnected()) {
				((ErrorViewModel) getViewModel()).goHome();
			} else {
				ErrorHandler.handle(new DiscoveryException(MessageType.NETWORK_CONNECTION_ERROR));
			}
		}
		super.finish();
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Lifecycle
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; the title, message and button sections each check for this separately and
		// fall back to the configured default message.
		final ErrorViewModel viewModel = (ErrorViewModel) getViewModel();

		ImageView errorIcon = (ImageView) findViewById(R.id.error_icon);
		errorIcon.setColorFilter(ThemeColors.get("colorOne"), PorterDuff.Mode.MULTIPLY);

		// Resolve the title string and display it
		if (viewModel == null) {
			_log.error("bindTitle error displaying the message.  The ViewModel was null.");
			showDefaultMessage();
		} else if (viewModel._title == null) {
			// For specific error types we will have a predetermined title,
			// otherwise we need to resolve it via service lookup.
			switch (viewModel._messageType) {
				case UNAUTHORIZED_NETWORK_ERROR:
				case GEOBLOCK_ERROR:
					// Both unauthorized and geoblock errors share one configured title.
					showTitle(_config.getString(StringConfigurationKey.ERROR_UNKNOWN_UNAUTHORIZED_CONTENT));
					break;

				case MINIMUM_VERSION_ERROR:
					showTitle("An Update is Available");
					break;

				default:
					// The title arrives asynchronously; if the lookup fails, showDefaultTitle
					// passes null, which hides the title view.
					ErrorMapper.map(viewModel._messageType)
							.subscribeOn(_scheduler.io())
							.observeOn(_scheduler.mainThread())
							.subscribe(
									title -> showTitle(title),
									error -> showDefaultTitle(error));

					break;
			}
		} else {
			showTitle(viewModel._title);
		}

		// Resolve the message string and display it
		if (viewModel == null) {
			_log.error("bindMessage error displaying the message.  The ViewModel was null.");
			showDefaultMessage();
		} else if (viewModel._message == null) {
			// Same mapper as the title lookup; the result, or null if the lookup fails, goes
			// through applyMessageDefaults, which also stores it in the view model.
			ErrorMapper.map(viewModel._messageType)
					.subscribeOn(_scheduler.io())
					.observeOn(_scheduler.mainThread())
					.subscribe(
							message -> showResolvedMessage(viewModel, message),
							error -> showMessageError(viewModel, error));
		} else {
			showMessage(viewModel._message);
		}

		NavigationButtonView okButton = (NavigationButtonView) findViewById(R.id.ok_button);

		// Apply special handling for the button
		if (viewModel == null) {
			_log.error("initListeners error displaying the message.  The ViewModel was null.");
			showDefaultMessage();
			// Set the click to default
			okButton.setOnClickListener(v -> onOkClick(v));
		} else {
			switch (viewModel._messageType) {
				// Special hook to take the user to the amazon store if there is
				// a minimum update error
				case MINIMUM_VERSION_ERROR:
					// For this type no OK listener is attached here; the store is opened right
					// away from onCreate.
					showAmazonStore();
					break;

				// For certain action errors, the action would be to perform a
				// "nav.back".
				case NETWORK_CONNECTION_ERROR:
					// Connection errors make OK navigate back instead of going home.
					okButton.setOnClickListener(v -> onBackClick(v));
					break;

				// Set the click to default
				default:
					okButton.setOnClickListener(v -> onOkClick(v));
					break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Display
	// ////////////////////////////////////////////////////////////////////////
	private void showDefaultTitle(Throwable error) throws Exception {
		// The error itself is ignored; a null title makes showTitle hide the title view.
		showTitle(null);
	}

	private void showResolvedMessage(ErrorViewModel viewModel, String message) throws Exception {
		applyMessageDefaults(viewModel, message);
	}

	private void showMessageError(ErrorViewModel viewModel, Throwable error) throws Exception {
		applyMessageDefaults(viewModel, null);
	}

	/**
	 * Fills in configured defaults per message type and substitutes "{0}". Example: an
	 * unauthorized error whose mapped text is empty takes DEFAULT_UNAUTHORIZED_CONTENT, then has
	 * "{0}" replaced by the view model's network name. For types other than the two named cases,
	 * the mapped text is kept only when the view model also has a non-empty title; otherwise
	 * DEFAULT_ERROR_MESSAGE is used.
	 */
	private void applyMessageDefaults(ErrorViewModel viewModel, String message) {
		switch (viewModel._messageType) {

			// Defaults on unauthorized messages
			case UNAUTHORIZED_NETWORK_ERROR:
				if (Strings.isNullOrEmpty(message)) {
					message = _config.getString(StringConfigurationKey.DEFAULT_UNAUTHORIZED_CONTENT);
				}
				message = message.replace("{0}", viewModel._contentsNetworkName);
				break;

			// Defaults on minimum version messages
			case MINIMUM_VERSION_ERROR:
				if (Strings.isNullOrEmpty(message)) {
					message = _config.getString(StringConfigurationKey.DEFAULT_MINIMUM_VERSION_ERROR);
				}
				String appName = AppInfo.getAppName();
				// If the app name is null or empty, a generic phrase is put into the placeholder
				// instead.
				if (Strings.isNullOrEmpty(appName)) appName = "this application";
				message = message.replace("{0}", appName);
				break;

			// Default for every other message
			default:
				// Unless both a title and a message are present, fall back to
				// the app default message
				if (!(!Strings.isNullOrEmpty(viewModel._title)
						&& !Strings.isNullOrEmpty(message))) {
					message = _config.getString(StringConfigurationKey.DEFAULT_ERROR_MESSAGE);
				}
				break;
		}

		// Written back so the view model holds exactly the text that is displayed.
		viewModel._message = message;
		showMessage(viewModel._message);
	}

	/**
	 * Null or empty text sets the view to GONE, so it takes no layout space; any other text makes
	 * it visible.
	 */
	private void showTitle(String title) {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (Strings.isNullOrEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
	}

	private void showMessage(String message) {
		TextView messageText = (TextView) findViewById(R.id.message_text);
		if (Strings.isNullOrEmpty(message)) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
	}

	/**
	 * Used on the null-view-model paths, where no message type is available to resolve.
	 */
	private void showDefaultMessage() {
		showMessage(_config.getString(StringConfigurationKey.DEFAULT_ERROR_MESSAGE));
	}

	/**
	 * Opens a store deep link for the configured ASIN, with the purchase flow requested. When no
	 * ASIN is configured, it goes home instead and starts no intent.
	 */
	private void showAmazonStore() {
		_log.debug("showAmazonStore");

		String asin = _config.getString(StringConfigurationKey.AMAZON_ASIN);
		if (Strings.isNullOrEmpty(asin)) {
			_log.error("showAmazonStore error showing the amazon store. The ASIN is null");
			((ErrorViewModel) getViewModel()).goHome();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("amzn://apps/android?initiatePurchaseFlow=true&asin=" + asin));
		startActivity(intent);
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Event Handling
	// ////////////////////////////////////////////////////////////////////////
	private void onOkClick(View view) {
		// A view model that asks for a restart takes priority over going home. With no view model,
		// an empty anonymous AbstractScreen is created only so that its goHome can be called.
		_log.debug("onClickShowMainScreen");
		if (getViewModel() != null) {
			// If this message should restart the app, then restart it and skip
			// going home
			if (((ErrorViewModel) getViewModel())._clickShouldRestartApp) {
				_log.debug("restartTheApp triggering rebirth");
				AppRestarter.restart(this);
			} else {
				((ErrorViewModel) getViewModel()).goHome();
			}
		} else {
			// Since we don't know what the error was, lets just go
			// home and try again
			new AbstractScreen() {
			}.goHome();
		}
	}

	private void onBackClick(View view) {
		_log.debug("onClickGoBackScreen");
		// Delegates to the shared Navigator rather than finishing this activity directly.
		ServiceLocator.get(Navigator.class).goBack();
	}
}
