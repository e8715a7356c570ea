/*
 * Fragment that shows a view model as a single focusable TextView holding its title. The view
 * model is created from the fragment arguments by the ViewModelFactory on the first getViewModel
 * call and then cached. As a KeyHandler it turns channel-down and channel-up presses into
 * ViewEvents next and previous requests. It declines back presses and key-ups, so the host handles
 * them.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.viewmodels.ViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.views.BackPressHandler;
import com.veltavo.discoverygo.droid_shared.util.ui.ViewModelFactory;
import com.veltavo.discoverygo.droid_shared.views.events.ViewEvents;

/**
 * Shows a view model that has no screen of its own in a screen's content frame, in its plainest
 * form: its title.
 */
public class ContentFragment extends Fragment implements BackPressHandler, KeyHandler {
    private ViewModel _viewModel;

    /**
     * Arguments given through setArguments survive fragment recreation, so the view model can be
     * rebuilt from them.
     */
    public static ContentFragment newInstance(Bundle args) {
        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ViewModel getViewModel() {
        if (_viewModel == null) {
            // The arguments must name a view model, since onCreateView calls getTitle on the
            // result; null arguments or arguments without EXTRA_VIEW_MODEL give null.
            _viewModel = ServiceLocator.get(ViewModelFactory.class).create(getArguments());
        }
        return _viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText(getViewModel().getTitle());
        // Focusable so D-pad focus can land on the content.
        title.setFocusable(true);
        return title;
    }

    @Override
    public boolean handleBackPress() {
        // Returning false leaves the back press to the host.
        return false;
    }

    /** Channel up and down move to the sidebar's previous and next entries. */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            ViewEvents.next(event);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            ViewEvents.previous(event);
            return true;
        }
        // Other keys return false so the host screen handles them.
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
