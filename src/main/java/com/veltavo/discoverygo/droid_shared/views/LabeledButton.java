/*
 * A compound control that inflates a button and a text label into this LinearLayout and makes the
 * pair act as one focusable, clickable item. initView reads the optional background and label
 * attributes, then binds the focus listeners. Focus on the container is passed to the inner button
 * and turns the label black, and the label returns to light when the button loses focus. Click
 * listeners and backgrounds set on the control are forwarded to the inner button.
 */
package com.veltavo.discoverygo.droid_shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.discoverygo.droid_shared.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

public class LabeledButton extends LinearLayout {

    private Button _button;
    private TextView _textView;

    public LabeledButton(final Context context) {
        super(context);
        initView(null);
    }

    public LabeledButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LabeledButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
        // Set on both, so a click reaches the listener whether the container or the inner button
        // has focus.
        _button.setOnClickListener(l);
    }

    private void initView(final AttributeSet attrs) {
        final Context context = getContext();

        inflate(context, R.layout.labeled_button, this);
        setFocusable(true);

        // ui references
        _button = (Button) findViewById(R.id.button);
        _textView = (TextView) findViewById(R.id.textView);

        // apply custom attributes
        if (attrs != null) {
            // Attributes are read only when the control is inflated from XML; the one-argument
            // constructor keeps the inflated layout's background and text and applies no initial
            // font.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabeledButton);
            try {
                _button.setBackground(typedArray.getDrawable(R.styleable.LabeledButton_buttonBackground));
                _textView.setText(typedArray.getText(R.styleable.LabeledButton_buttonText));
                setTextViewTypeface(R.string.font_path_headline_light);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading an attribute
                // throws.
                typedArray.recycle();
            }
        }

        bindFocusListeners();
    }

    @Override
    public void setBackground(final Drawable background) {
        // The base constructor sets a layout's background before initView creates the button; the
        // container keeps that one.
        if (_button == null) {
            super.setBackground(background);
        } else {
            _button.setBackground(background);
        }
    }

    private void bindFocusListeners() {
        setOnFocusChangeListener((v, hasFocus) -> onContainerFocusChange(v, hasFocus));
        _button.setOnFocusChangeListener((v, hasFocus) -> onButtonFocusChange(v, hasFocus));
    }

    private void onContainerFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // The container holds focus only briefly before handing it to the button. The label
            // stays black until the button itself loses focus.
            _button.requestFocus();
            setTextViewTypeface(R.string.font_path_headline_black);
        }
    }

    private void onButtonFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            setTextViewTypeface(R.string.font_path_headline_light);
        }
    }

    private void setTextViewTypeface(final int font) {
        final String fontPath = getResources().getString(font);
        CalligraphyUtils.applyFontToTextView(getContext(), _textView, fontPath);
    }
}
