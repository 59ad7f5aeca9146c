// Stand-in for AVLoadingIndicatorView (com.wang.avi), the loading-animation view library, which no
// registry here serves. It keeps only what the app calls: setIndicator, hide and show.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.BallPulseIndicator;

/** A view that animates its indicator while shown. */
public class AVLoadingIndicatorView extends View {
    private static final long FRAME_MILLIS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BallPulseIndicator indicator = new BallPulseIndicator();
    private boolean running;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setIndicator(BallPulseIndicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    /** Hides the view and stops the animation. */
    public void hide() {
        running = false;
        setVisibility(GONE);
    }

    /** Shows the view and starts the animation. */
    public void show() {
        running = true;
        setVisibility(VISIBLE);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas, paint, getWidth(), getHeight());
        if (running && getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
