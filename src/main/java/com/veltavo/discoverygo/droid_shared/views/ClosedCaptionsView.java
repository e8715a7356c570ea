package com.veltavo.discoverygo.droid_shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.List;

/**
 * Hosts a caption renderer child chosen from the type of the cues it is given.
 */
public class ClosedCaptionsView extends FrameLayout {

	private View _closedCaptionsView;

	public ClosedCaptionsView(final Context context) {
		super(context);
	}

	public ClosedCaptionsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCues(final List<?> closedCaptions) {
		// A null list, or an empty one before any captions were shown, is ignored.
		if (closedCaptions == null || (closedCaptions.isEmpty() && _closedCaptionsView == null)) {
			return;
		}

		// The first element decides the renderer for the whole list, so the list is assumed to
		// hold one type of cue. An empty list clears the captions the current child shows.
		final Object closedCaption = closedCaptions.isEmpty() ? null : closedCaptions.get(0);
		final boolean isExoPlayer2Cue = closedCaption == null ? _closedCaptionsView instanceof SubtitleView : closedCaption instanceof Cue;

		// The child is created once, on the first non-empty list. Its type is then fixed, so later
		// lists must hold the same kind of cue or the cast below fails.
		if (_closedCaptionsView == null) {
			if (isExoPlayer2Cue) {
				_closedCaptionsView = new SubtitleView(getContext());
			} else {
				_closedCaptionsView = new com.google.android.exoplayer.text.SubtitleLayout(getContext());
			}
			addView(_closedCaptionsView);
		}

		if (isExoPlayer2Cue) {
			((SubtitleView) _closedCaptionsView).setCues((List<Cue>) closedCaptions);
		} else {
			((com.google.android.exoplayer.text.SubtitleLayout) _closedCaptionsView).setCues(closedCaptions);
		}
	}
}
