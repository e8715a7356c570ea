/*
 * Shows or hides a view either at once or with a 200 ms fade, cancelling any running animation
 * first so an earlier fade cannot undo the new state.
 */
package com.veltavo.discoverygo.droid_shared.helpers.ui;

import android.view.View;

/**
 * Shows and hides views, fading them when asked to animate.
 */
public final class ViewUtils {
    private static final long FADE_DURATION_MS = 200;

    private ViewUtils() {}

    public static void show(View view, boolean animate) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (animate) {
            // Starting from alpha 0 makes the fade visible even when the view was already showing.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(FADE_DURATION_MS);
        } else {
            view.setAlpha(1f);
        }
    }

    public static void hide(View view, boolean animate) {
        view.animate().cancel();
        if (animate) {
            view.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(() -> view.setVisibility(View.INVISIBLE));
        } else {
            // INVISIBLE, not GONE, so the hidden view keeps its place in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
