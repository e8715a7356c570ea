/*
 * Keeps the last fetched image and the last set gradient, and whenever either changes it sets the
 * background of the activity's content view from both. The image is fetched on the IO scheduler
 * and applied on the main thread. A failed fetch is only logged and leaves the background as it
 * was.
 */
package com.veltavo.discoverygo.discoverygo_firetv.ui.images;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.droid_shared.utils.ui.ImageLoader;
import com.veltavo.platform.services.SchedulerProvider;

/**
 * Shows an image as a screen's background, under a gradient when one is set.
 */
public class BackgroundImageLoader {
    private final Activity _activity;
    private Drawable _image;
    private Drawable _gradient;

    public BackgroundImageLoader(Activity activity) {
        _activity = activity;
    }

    public void loadImage(String url) {
        SchedulerProvider scheduler = ServiceLocator.get(SchedulerProvider.class);
        ImageLoader.fetch(url).subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                .subscribe(bitmap -> {
                    _image = new BitmapDrawable(_activity.getResources(), bitmap);
                    apply();
                }, error -> ServiceLocator.getAppLogger().error("Background not loaded: " + url, error));
    }

    @SuppressWarnings("deprecation")
    public void setGradient(int drawableId) {
        _gradient = _activity.getResources().getDrawable(drawableId);
        apply();
    }

    private void apply() {
        View root = _activity.findViewById(android.R.id.content);
        if (_image != null && _gradient != null) {
            // The image is the first layer, so the gradient is drawn over it.
            root.setBackground(new LayerDrawable(new Drawable[] {_image, _gradient}));
        } else {
            // With only one of the two set, that one is used alone; with neither set, the
            // background is cleared to null.
            root.setBackground(_image != null ? _image : _gradient);
        }
    }
}
