/*
 * A settings-screen button whose text font follows focus. Every constructor chains into the
 * four-argument one, which fetches a logger for this class from the service locator. Each focus
 * change then swaps the typeface through Calligraphy.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views.settings;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.veltavo.logging.core.Logger;
import com.veltavo.discoverygo.core.ServiceLocator;
import com.veltavo.discoverygo.core.services.api.LoggerFactory;
import com.foodnetwork.watcher.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

public class SettingButtonView extends Button {

	protected Logger  _log;

	public SettingButtonView(final Context context) {
		this(context, null);
	}

	public SettingButtonView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingButtonView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public SettingButtonView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		_log = ServiceLocator.get(LoggerFactory.class).getLogger(getClass());
	}

	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus selects the bold body font and losing it selects the light one, so the
		// focused entry stands out when moving with a remote. The font path comes from a string
		// resource rather than a fixed asset name.
		final int fontId = gainFocus ? R.string.font_path_body_bold : R.string.font_path_body_light;
		final String font = getResources().getString(fontId);
		CalligraphyUtils.applyFontToTextView(getContext(), this, font);
	}
}
