/*
 * Shows the about screen of a show, using the ShowInfoViewModel supplied by BaseActivity. onCreate
 * fills in the title and description, wires the OK button to return to show details, and loads the
 * show image as the background with a gradient. BaseActivity builds the screen from the layout,
 * container and root view ids returned here.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views.showdetails;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.app.Navigator;
import com.veltavo.discoverygo.core.viewmodels.ShowDetailsViewModel;
import com.veltavo.discoverygo.core.viewmodels.ShowInfoViewModel;
import com.veltavo.discoverygo.discoverygo_firetv.ui.images.BackgroundImageLoader;
import com.veltavo.discoverygo.discoverygo_firetv.views.NavigationButtonView;
import com.veltavo.discoverygo.droid_shared.views.BaseActivity;
import com.foodnetwork.watcher.R;

public class ShowInfoView extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ShowInfoViewModel show = (ShowInfoViewModel) getViewModel();
        final TextView title = (TextView) findViewById(R.id.info_title_text);
        if (title != null) {
            // The label and the show title are joined by one space; for example, an "About" label
            // and a title "Kitchen" give "About Kitchen".
            title.setText(String.format("%s %s", getString(R.string.about), show._title));
        }

        final TextView description = (TextView) findViewById(R.id.info_description_text);
        if (description != null) {
            description.setText(show._description);
        }

        final NavigationButtonView okButton = (NavigationButtonView) findViewById(R.id.ok_button);
        final Navigator router = ServiceLocator.get(Navigator.class);
        // The navigator is fetched once here and captured by the listener, so the click handler
        // can stay static and still navigate to ShowDetailsViewModel.
        okButton.setOnClickListener(v -> onOkClicked(router, v));

        final BackgroundImageLoader imageLoader = new BackgroundImageLoader(this);
        imageLoader.loadImage(show._imageUrl);
        imageLoader.setGradient(R.drawable.gradient_show_detail);
    }

    private static void onOkClicked(final Navigator router, final View v) {
        router.navigate(ShowDetailsViewModel.class);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.show_info_view;
    }

    @Override
    public final int getContainerId() {
        return R.id.root_view;
    }

    @Override
    public final int getRootViewId() {
        return R.id.root_view;
    }
}
