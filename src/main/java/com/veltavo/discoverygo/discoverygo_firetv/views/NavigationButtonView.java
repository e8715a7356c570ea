/*
 * FrameLayout wrapper that holds an inner Button or ImageButton, or both when XML sets both text
 * and drawable. Colour, text, image and the two font paths come from styled attributes, and the
 * fonts fall back to headline font resources. Listener and colour setters are forwarded to
 * whichever inner buttons the two fields reference, so those fields must match the attached
 * children. setNavigationItem replaces the content and clears the field of the kind it did not
 * create. Selection changes only switch the text font between the selected and unselected paths.
 */
package com.veltavo.discoverygo.discoverygo_firetv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veltavo.discoverygo.core.viewmodels.NavigationItem;
import com.veltavo.discoverygo.droid_shared.util.ui.ThemeColors;
import com.foodnetwork.watcher.R;
import com.google.common.base.Strings;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

public class NavigationButtonView extends FrameLayout {
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////// Attributes /////////////////
	// ////////////////////////////////////////////////////////////////////////
	private final int _buttonColor;
	/**
	 * Font paths applied through Calligraphy; every newly created text button starts with the
	 * unselected one.
	 */
	private String _unselectedFontPath;
	private String _selectedFontPath;

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Views ////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	private ImageButton _imageButton;
	/**
	 * Both can be non-null after inflation when text and drawable attributes are both given; the
	 * setters below act on each non-null one.
	 */
	private Button _textButton;

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////// Constructors /////////////////
	// ////////////////////////////////////////////////////////////////////////
	public NavigationButtonView(Context context) {
		this(context, null);
	}

	public NavigationButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	@SuppressWarnings("deprecation")
	public NavigationButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Attributes are read with no default style; the array is recycled in finally even if a
		// lookup throws.
		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				com.veltavo.discoverygo.discoverygo_firetv.R.styleable.NavigationButtonView, 0, 0);

		try {
			// Attribute indices: 0 color, 1 drawable, 2 text, 3 selected font, 4 unselected font
			_buttonColor = attrArray.getColor(R.styleable.NavigationButtonView_buttonColor, Color.WHITE);

			// Set up the fonts
			_unselectedFontPath = attrArray.getString(R.styleable.NavigationButtonView_unselectedFontPath);
			// An empty attribute counts as missing, so it also gets the resource default.
			if (Strings.isNullOrEmpty(_unselectedFontPath))
				_unselectedFontPath = getResources().getString(R.string.font_path_headline_bold);
			_selectedFontPath = attrArray.getString(R.styleable.NavigationButtonView_selectedFontPath);
			if (Strings.isNullOrEmpty(_selectedFontPath))
				_selectedFontPath = getResources().getString(R.string.font_path_headline_black);

			// Check if there is a button text
			final String textString = attrArray.getString(R.styleable.NavigationButtonView_buttonText);
			// The text button is added first, so when both attributes are set, the image button is
			// drawn over it in the FrameLayout.
			if (textString != null) {
				addView(createTextButton(textString));
			}

			// Check if there is a button image
			final Drawable buttonDrawable = attrArray.getDrawable(R.styleable.NavigationButtonView_buttonDrawable);
			if (buttonDrawable != null) {
				addView(createImageButton(buttonDrawable));
			}

		} finally {
			attrArray.recycle();
		}
	}

	@SuppressWarnings("deprecation")
	public final void setNavigationItem(NavigationItem navItem) {
		View button;

		// Should have ability to do both icon and text to avoid
		// having this check
		// The field of the kind not created is cleared, since removeAllViews detaches its button.
		if (navItem._imageResourceId > 0) {
			// Any positive image resource id wins; zero or a negative id falls back to a text
			// button labelled with the display name.
			button = createImageButton(getResources().getDrawable(navItem._imageResourceId));
			_textButton = null;
		} else {
			button = createTextButton(navItem._displayName);
			_imageButton = null;
		}

		// Old children are removed only after the new button is built, and the create method has
		// already pointed its field at that new button.
		removeAllViews();
		addView(button);

		// The item's resource tag replaces any previous tag on this wrapper view.
		setTag(navItem._resourceTag);

	}

	private View createTextButton(String text) {
		_textButton = new Button(getContext());
		_textButton.setText(text);
		_textButton.setTextColor(_buttonColor);
		// New text buttons always start in the unselected font; setButtonActiveState switches
		// fonts later.
		CalligraphyUtils.applyFontToTextView(getContext(), _textButton, _unselectedFontPath);

		setCommonButtonProperties(_textButton);

		return _textButton;
	}

	private View createImageButton(Drawable buttonDrawable) {
		_imageButton = new ImageButton(getContext());
		_imageButton.setImageDrawable(buttonDrawable);
		_imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A colour value of 0 (fully transparent) skips the tint and leaves the drawable's own
		// colours.
		if (_buttonColor != 0) {
			_imageButton.setColorFilter(_buttonColor);
		}

		setCommonButtonProperties(_imageButton);

		return _imageButton;
	}

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Methods ////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private void setCommonButtonProperties(View button) {
		// The themed background is shared by the pressed and focused states; no other state has an
		// entry, so the StateListDrawable draws nothing when neither applies.
		Drawable backgroundDrawable = getResources().getDrawable(R.drawable.button_navigation);
		backgroundDrawable.setColorFilter(ThemeColors.get("colorOne"), PorterDuff.Mode.MULTIPLY);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, backgroundDrawable);
		states.addState(new int[] {android.R.attr.state_focused}, backgroundDrawable);

		button.setBackground(states);

		// Set up button size and padding
		int navButtonDim = getResources().getDimensionPixelSize(R.dimen.navigationButton_minSize);
		// Height is fixed to the minimum-size dimension and width wraps the content; the minimum
		// setters below keep the width from going under that size.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, navButtonDim);
		button.setLayoutParams(params);

		// TextView keeps its own minimum height and width separately from View's minimum, so text
		// buttons get both sets of calls.
		if (button == _textButton) {
			_textButton.setMinHeight(navButtonDim);
			_textButton.setMinWidth(navButtonDim);
		}
		button.setMinimumHeight(navButtonDim);
		button.setMinimumWidth(navButtonDim);

		int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.navigationButton_padding_horizontal);
		// Horizontal padding goes on this container; the inner button gets its own padding below.
		this.setPadding(horizontalPadding, 0, horizontalPadding, 0);

		// Top and bottom padding differ by button kind, chosen by comparing identity with
		// _textButton.
		int paddingTop = getResources()
				.getDimensionPixelSize(button == _textButton
						? R.dimen.navigationButton_textButton_padding_top
						: R.dimen.navigationButton_imageButton_padding_top);
		int paddingBottom = getResources()
				.getDimensionPixelSize(button == _textButton
						? R.dimen.navigationButton_textButton_padding_bottom
						: R.dimen.navigationButton_imageButton_padding_bottom);
		int buttonPadding = getResources().getDimensionPixelSize(R.dimen.navigationButton_button_padding_horizontal);
		button.setPadding(buttonPadding, paddingTop, buttonPadding, paddingBottom);
	}

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////// Public Methods /////////////////
	// ////////////////////////////////////////////////////////////////////////
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		// Forwarded to the inner buttons instead of being set on the frame; null fields are
		// skipped, so a call made before any button exists has no effect.
		if (_imageButton != null)
			_imageButton.setOnFocusChangeListener(onFocusChangeListener);
		if (_textButton != null)
			_textButton.setOnFocusChangeListener(onFocusChangeListener);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Same forwarding rule as the focus listener; a button created later does not receive an
		// earlier listener.
		if (_imageButton != null)
			_imageButton.setOnClickListener(listener);
		if (_textButton != null)
			_textButton.setOnClickListener(listener);
	}

	public void setButtonActiveState(boolean isSelected) {
		// Only need to set font if button is text
		if (_textButton != null) {
			String fontPath = isSelected ? _selectedFontPath : _unselectedFontPath;
			CalligraphyUtils.applyFontToTextView(getContext(), _textButton, fontPath);
		}
	}

	/**
	 * Accepts either the wrapper itself or one of its direct children; any other view is ignored.
	 */
	public static void setActiveStateFor(View button, boolean isSelected) {
		NavigationButtonView navButton = null;
		if (button instanceof NavigationButtonView) {
			navButton = (NavigationButtonView) button;
		} else if (button.getParent() instanceof NavigationButtonView) {
			navButton = (NavigationButtonView) button.getParent();
		}

		if (navButton != null) {
			navButton.setButtonActiveState(isSelected);
		}

	}

	/**
	 * Image buttons get a colour filter and text buttons a text colour; _buttonColor is not
	 * changed, so buttons created later still use the attribute colour.
	 */
	public void setForegroundColor(int color) {
		if (_imageButton != null)
			_imageButton.setColorFilter(color);
		if (_textButton != null)
			_textButton.setTextColor(color);
	}

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Getters/Setters ////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	public void setUnselectedFontPath(String _unselectedFontPath) {
		// Affects only fonts applied afterwards; the current text button's font is not reapplied.
		this._unselectedFontPath = _unselectedFontPath;
	}

	public void setSelectedFontPath(String _selectedFontPath) {
		this._selectedFontPath = _selectedFontPath;
	}

	public void setButtonText(CharSequence text) {
		// Without an existing text button, a new one is created and added next to any image
		// button.
		if (_textButton != null) {
			_textButton.setText(text);
		} else {
			addView(createTextButton(text.toString()));
		}
	}
}
