/*
 * Stand-in for ExoPlayer 1's caption view (not served): shows the text of the cues it is given,
 * one line each. See README.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SubtitleLayout extends TextView {
    public SubtitleLayout(Context context) {
        super(context);
    }

    public void setCues(List<?> cues) {
        List<String> lines = new ArrayList<>();
        for (Object cue : cues) {
            lines.add(String.valueOf(cue));
        }
        setText(TextUtils.join("\n", lines));
    }
}
