package com.veltavo.discoverygo.discoverygo_firetv.databinding;

import android.app.Activity;
import android.widget.TextView;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.droid_shared.viewmodels.BaseViewModel;

/**
 * The binding of the confirmation_view layout, written by hand in place of the data-binding
 * compiler's: it shows the view model's title and message in the layout's views.
 */
public class ConfirmationViewBinding {
    private final TextView _titleText;
    private final TextView _messageText;

    private ConfirmationViewBinding(Activity activity) {
        _titleText = (TextView) activity.findViewById(R.id.title_text);
        _messageText = (TextView) activity.findViewById(R.id.message_text);
    }

    /** Binds the layout the activity shows. */
    public static ConfirmationViewBinding bind(Activity activity) {
        return new ConfirmationViewBinding(activity);
    }

    public void setViewModel(BaseViewModel viewModel) {
        _titleText.setText(viewModel == null ? null : viewModel._title);
        _messageText.setText(viewModel == null ? null : viewModel._message);
    }
}
