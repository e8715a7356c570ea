/*
 * Activity built directly on Activity rather than BaseActivity. It creates its own view model from
 * the intent extras, then shows an error title, a message and a red-tinted icon. Titles and the
 * two network message types use local string resources, while other types are resolved through
 * ErrorMapper on the io scheduler and shown on the main thread. The single OK button waits for
 * connectivity and then navigates to the home screen.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.app.services.ConnectivityService;
import com.veltavo.discoverygo.core.providers.ErrorMapper;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.HomeScreen;
import com.veltavo.discoverygo.core.viewmodels.NetworkErrorViewModel;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.discoverygo.droid_shared.util.ui.ViewModelFactory;
import com.veltavo.discoverygo.droid_shared.views.ViewModelHost;
import com.veltavo.logging.core.Logger;
import com.veltavo.models.enums.StringConfigurationKey;
import com.veltavo.platform.services.ConfigProvider;
import com.veltavo.platform.services.SchedulerProvider;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

public class NetworkErrorView extends Activity implements ViewModelHost {
	// ////////////////////////////////////////////////////////////////////////
	// ////////// Members
	// ////////////////////////////////////////////////////////////////////////
	Logger _log;
	/**
	 * Supplies the io and main-thread schedulers for the ErrorMapper lookup.
	 */
	SchedulerProvider _scheduler;
	private ViewModel _viewModel;
	ConfigProvider _config;

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Constructors
	// ////////////////////////////////////////////////////////////////////////
	public NetworkErrorView() {
		// All three services are fetched in the constructor, so ServiceLocator must be ready
		// before Android instantiates the activity.
		_config = ServiceLocator.get(ConfigProvider.class);
		_log = ServiceLocator.get(LoggerFactory.class).getLogger(getClass());
		_scheduler = ServiceLocator.get(SchedulerProvider.class);
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// ViewModel Handling
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public final ViewModel getViewModel() {
		return _viewModel;
	}

	@Override
	public final void setViewModel(ViewModel viewModel) {
		_viewModel = viewModel;
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Lifecycle
	// ////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewModelFactory viewModelFactory = ServiceLocator.get(ViewModelFactory.class);
		// The view model is built from the launching intent's extras before super.onCreate; the
		// cast below requires a NetworkErrorViewModel or null.
		ViewModel createdViewModel = viewModelFactory.create(getIntent().getExtras());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_error_view);

		setViewModel(createdViewModel);

		final NetworkErrorViewModel viewModel = (NetworkErrorViewModel) getViewModel();

		ImageView errorIcon = (ImageView) findViewById(R.id.error_icon);
		// The icon tint is a fixed red, not a theme colour.
		errorIcon.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

		// Resolve the title string and display it
		if (viewModel == null) {
			_log.error("bindTitle error displaying the message.  The ViewModel was null.");
			showDefaultError();
		} else if (viewModel._title == null) {
			// For specific error types we will have a predetermined title,
			// otherwise the default title is used.
			switch (viewModel._messageType) {
				case UNAUTHORIZED_NETWORK_ERROR:
				case GEOBLOCK_ERROR:
					// Unauthorized and geoblock errors share one local title string; every other
					// type gets the default title.
					showTitle(getResources().getString(R.string.error_unauthorized_title));
					break;

				default:
					showTitle(getResources().getString(R.string.error_default_title));
					break;
			}
		} else {
			showTitle(viewModel._title);
		}

		// Resolve the message string and display it
		if (viewModel == null) {
			_log.error("bindMessage error displaying the message.  The ViewModel was null.");
			showDefaultError();
		} else if (viewModel._title == null) {
			switch (viewModel._messageType) {
				case NETWORKS_ERROR:
					showMessage(getResources().getString(R.string.error_networks));
					break;

				case NETWORK_CONNECTION_ERROR:
					showMessage(getResources().getString(R.string.error_network_connection));
					break;

				default:
					// If the lookup fails, the local error_default string is shown instead.
					ErrorMapper.map(viewModel._messageType)
							.subscribeOn(_scheduler.io())
							.observeOn(_scheduler.mainThread()).subscribe(
									message -> showMessageValue(message),
									fault -> showDefaultMessage(fault));
					break;
			}
		} else {
			showMessage(viewModel._title);
		}

		// Network Page will only ever have one action
		Button okButton = (Button) findViewById(R.id.ok_button);
		// One handler for every message type.
		okButton.setOnClickListener((view) -> onOkClick(view));
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Display
	// ////////////////////////////////////////////////////////////////////////
	private void showMessageValue(String message) throws Exception {
		showMessage(message);
	}

	private void showDefaultMessage(Throwable fault) throws Exception {
		showMessage(getResources().getString(R.string.error_default));
	}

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

	private void showDefaultError() {
		showMessage(_config.getString(StringConfigurationKey.DEFAULT_ERROR_MESSAGE));
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////// Event Handling
	// ////////////////////////////////////////////////////////////////////////
	private static void onOkClick(View view) {
		// Subscribes to connectivity updates; navigation happens only when a true value arrives,
		// so a tap while offline waits for the connection to return.
		ServiceLocator.get(ConnectivityService.class).observeConnected().subscribe(connected -> launchHomeIfConnected(connected));
	}

	private static void launchHomeIfConnected(Boolean isConnected) throws Exception {
		if (isConnected) {
			// Goes to HomeScreen with no argument object, passing false for the remaining flags.
			ServiceLocator.get(Navigator.class).navigate(HomeScreen.class, null, false, Boolean.FALSE, null);
		}
	}
}
