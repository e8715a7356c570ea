/*
 * Activity that shows the confirmation_view layout, offers no options menu id, and binds the
 * layout to the view model supplied by BaseActivity.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import android.os.Bundle;

import com.veltavo.discoverygo.discoverygo_firetv.databinding.ConfirmationViewBinding;
import com.veltavo.discoverygo.droid_shared.viewmodels.BaseViewModel;
import com.veltavo.discoverygo.droid_shared.views.BaseActivity;
import com.foodnetwork.watcher.R;

public class ConfirmationView extends BaseActivity {
	// ////////////////////////////////////////////////////////////////////
	// //////// Screen Handling
	// ////////////////////////////////////////////////////////////////////
	@Override
	public final int getLayoutId() {
		return R.layout.confirmation_view;
	}

	@Override
	public final int getMenuId() {
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////
	// //////// Lifecycle
	// ////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This assumes confirmation_view is a data-binding layout that generates
		// ConfirmationViewBinding.
		ConfirmationViewBinding binding = ConfirmationViewBinding.bind(this);
		// The view model is read only after super.onCreate has run; the cast throws
		// ClassCastException for any view model that is not a BaseViewModel.
		binding.setViewModel((BaseViewModel) getViewModel());
	}
}
