// Stand-in for an indicator of the AVLoadingIndicatorView library (com.wang.avi), which no registry
// here serves: the indicator the app passes to AVLoadingIndicatorView.setIndicator.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/** Three dots in a row; the large one moves along with time. */
public class BallPulseIndicator {
    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 200;

    public void draw(Canvas canvas, Paint paint, int width, int height) {
        int current = (int) (SystemClock.uptimeMillis() / STEP_MILLIS % DOTS);
        float cell = width / (float) DOTS;
        float radius = Math.min(cell, height) / 2f;
        for (int i = 0; i < DOTS; i++) {
            float r = i == current ? radius : radius / 2f;
            canvas.drawCircle(cell * i + cell / 2f, height / 2f, r, paint);
        }
    }
}
