/*
 * Stand-in for the font library (not served): applies a font from the app's assets to a text
 * view. See README.
 */
package io.github.inflationx.calligraphy3;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class CalligraphyUtils {
    private CalligraphyUtils() {}

    /** @return false when the path is empty or names no font in the assets. */
    public static boolean applyFontToTextView(Context context, TextView textView, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }
        try {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), filePath));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
