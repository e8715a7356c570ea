/*
 * Builds a StateListDrawable from a base drawable and an optional checked-state drawable;
 * withCheckedDrawable returns the builder so calls can be chained.
 */
package com.veltavo.discoverygo.droid_shared.helpers.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a drawable that shows another drawable while its view is checked.
 */
public class DrawableBuilder {
    private final Context _context;
    private final int _drawableId;
    private int _checkedDrawableId;

    public DrawableBuilder(Context context, int drawableId) {
        _context = context;
        _drawableId = drawableId;
    }

    public DrawableBuilder withCheckedDrawable(int drawableId) {
        _checkedDrawableId = drawableId;
        return this;
    }

    public Drawable build() {
        StateListDrawable states = new StateListDrawable();
        // 0, the field's default, means no checked drawable was set.
        if (_checkedDrawableId != 0) {
            // The checked state must be added before the default, because a StateListDrawable uses
            // the first state that matches and the empty set matches every state.
            states.addState(new int[] {android.R.attr.state_checked}, _context.getDrawable(_checkedDrawableId));
        }
        states.addState(new int[0], _context.getDrawable(_drawableId));
        return states;
    }
}
