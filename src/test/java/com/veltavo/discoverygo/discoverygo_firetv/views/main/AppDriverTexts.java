/*
 * Returns the text of the first direct TextView child of a navigation button, or null when it has
 * none. Deeper descendants are not searched.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The text of a NavigationButtonView's text button. */
final class AppDriverTexts {
    private AppDriverTexts() {}

    static String of(View navigationButton) {
        // The view is cast to ViewGroup, so passing a plain View throws ClassCastException.
        for (int i = 0; i < ((ViewGroup) navigationButton).getChildCount(); i++) {
            View child = ((ViewGroup) navigationButton).getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
