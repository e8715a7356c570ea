/*
 * Dialog fragment with a progress spinner, optionally followed by the app's label. Callers set
 * _manager before show(boolean, boolean). That method adds the dialog under its tag when asked to
 * show and not yet added, dismisses it when asked to hide and already added, and otherwise only
 * updates whether it can be cancelled. _imageIsVisible is read when the view is built, so it must
 * be set before the dialog is shown.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog shown while content loads, with the app's name under it when the image is
 * visible.
 */
public class LoadingDialog extends DialogFragment {
    public boolean _imageIsVisible;
    public FragmentManager _manager;
    private final String _tag;

    /**
     * Framework recreation uses this no-argument constructor, which takes the class's simple name
     * as the tag.
     */
    public LoadingDialog() {
        this(LoadingDialog.class.getSimpleName());
    }

    public LoadingDialog(String tag) {
        _tag = tag;
    }

    /** Shows the dialog, or hides it; a cancelable one closes on back. */
    public void show(boolean visible, boolean cancelable) {
        setCancelable(cancelable);
        if (visible && !isAdded()) {
            show(_manager, _tag);
        } else if (!visible && isAdded()) {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state, where plain dismiss would throw.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(getActivity()));
        if (_imageIsVisible) {
            TextView name = new TextView(getActivity());
            name.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
            layout.addView(name);
        }
        return layout;
    }
}
