/*
 * Downloads an image from a URL and decodes it to a bitmap. fetch wraps the blocking read in a
 * lazy Single, and load runs it on the IO scheduler, hands the bitmap to an ImageView on the main
 * thread, and logs failures.
 */
package com.veltavo.discoverygo.droid_shared.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.platform.services.SchedulerProvider;

import java.io.InputStream;
import java.net.URL;

import io.reactivex.Single;

/**
 * Loads images from the network.
 */
public final class ImageLoader {
    private ImageLoader() {}

    /** Shows the image at the URL in the view; a failed load leaves the view as it is. */
    public static void load(Context context, String url, ImageView view) {
        SchedulerProvider scheduler = ServiceLocator.get(SchedulerProvider.class);
        // Subscribing on io keeps the network read off the main thread, and observing on
        // mainThread is required because views may only be touched there.
        fetch(url).subscribeOn(scheduler.io()).observeOn(scheduler.mainThread())
                .subscribe(view::setImageBitmap, error -> ServiceLocator.getAppLogger().error("Image not loaded: " + url, error));
    }

    public static Single<Bitmap> fetch(String url) {
        // Nothing is read until subscription, and each subscriber opens its own connection.
        return Single.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it can't decode, so that case becomes an
                // error instead of a null value.
                if (bitmap == null) {
                    throw new IllegalArgumentException("Not an image: " + url);
                }
                return bitmap;
            }
        });
    }
}
