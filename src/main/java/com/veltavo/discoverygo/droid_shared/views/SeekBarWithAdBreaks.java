package com.veltavo.discoverygo.droid_shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.veltavo.discoverygo.droid_shared.R;

import java.util.List;

/**
 * SeekBar that draws a filled circle at each ad break position over the progress bar.
 */
public class SeekBarWithAdBreaks extends SeekBar {
    private Paint _paint;
    private List<Float> _adBreaks;

    public SeekBarWithAdBreaks(final Context context) {
        super(context);
        initPaint();
    }

    public SeekBarWithAdBreaks(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SeekBarWithAdBreaks(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setAdBreaks(final List<Float> adBreaks) {
        // Positions are fractions of the progress width, from 0 to 1. The list is kept by
        // reference and read on each draw.
        _adBreaks = adBreaks;
    }

    private void initPaint() {
        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setColor(getResources().getColor(R.color.ad_break_circle));
        _paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawn after super, so the circles sit on top of the bar and the thumb.
        super.onDraw(canvas);

        if (_adBreaks != null) {
            // Get the progress bar width
            final Rect bounds = getProgressDrawable().getBounds();
            int progressBarWidth = bounds.width();
            // The 0 point on the progress bar is located in the middle of the left thumb but the view
            // is being measured as if it were the whole width of the seekbar.  So the offset is the
            // difference here.
            final int progressBarOffset = (getMeasuredWidth() - progressBarWidth) / 2;
            final int progressBarY = getHeight() / 2; // always centered vertically
            final int progressBarHeight = bounds.height();

            float x;
            int y, radius;
            // Place circles at ad break positions on progress bar
            for (Float adBreak : _adBreaks) {
                // For example, a width of 800, an offset of 20 and a break at 0.25 give x = 20 +
                // 800 * 0.25 = 220.
                x = progressBarOffset + progressBarWidth * adBreak;
                y = progressBarY;
                // The diameter matches the bar height. Integer division means a height of 7 gives
                // a radius of 3.
                radius = progressBarHeight / 2;

                canvas.drawCircle(x, y, radius, _paint);
            }
        }
    }
}
