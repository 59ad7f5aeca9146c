/*
 * Draws a dial for a signal reading in dBm. setRealTimeValue stores the reading and asks for a
 * redraw, and onDraw does all the drawing: a grey full-length track, then a coloured arc whose
 * length is the clamped reading's share of the -100..0 range, then the raw reading in the centre
 * and the two end labels below it. The fill colour is one of three colour resources, chosen by
 * that same share.
 */
package speedtest.apptest.master.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import speedtest.apptest.master.vip.R;

/**
 * The signal dial: a 270 degree arc from -100 dBm (left end) to 0 dBm (right end), filled up to
 * the current reading, with the reading written in the middle.
 */
public class DashboardView1 extends View {
    private static final int MIN_DBM = -100;
    private static final int MAX_DBM = 0;
    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 begins
     * at the lower left, passes over the top and ends at the lower right, leaving a gap at the
     * bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value = MIN_DBM;

    public DashboardView1(Context context) {
        this(context, null);
    }

    public DashboardView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 12dp converted to pixels, for example 36px at density 3.
        arcPaint.setStrokeWidth(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /** Shows a reading in dBm; values outside -100..0 are drawn at the nearest end of the dial. */
    public void setRealTimeValue(int dBm) {
        value = dBm;
        // postInvalidate rather than invalidate, so a reading can be pushed from a background
        // thread.
        postInvalidate();
    }

    public int getRealTimeValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The smaller inner side minus one stroke width, because the stroke is centred on the
        // oval's edge; a 300x200 view with no padding and a 36px stroke gives 164.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, arcPaint);

        // The share drives length and colour: -60 gives 40/100 = 0.4 (ok colour), -40 gives 0.6
        // (awesome), -80 gives 0.2 (poor), and -120 is clamped to -100, giving 0.
        int clamped = Math.max(MIN_DBM, Math.min(MAX_DBM, value));
        float share = (clamped - MIN_DBM) / (float) (MAX_DBM - MIN_DBM);
        int level = share > 0.5f ? R.color.awesome : share > 0.3f ? R.color.ok : R.color.poor;
        arcPaint.setColor(getResources().getColor(level));
        // At share 0 only the grey track shows.
        if (share > 0) {
            canvas.drawArc(oval, START_ANGLE, SWEEP * share, false, arcPaint);
        }

        textPaint.setTextSize(size / 6);
        // The text shows the unclamped value, so -120 reads "-120 dBm" on an empty dial; a third
        // of the text size lowers the baseline so the digits sit about on the centre.
        canvas.drawText(value + " dBm", cx, cy + textPaint.getTextSize() / 3, textPaint);
        textPaint.setTextSize(size / 14);
        canvas.drawText(MIN_DBM + "", cx - size / 3, cy + size / 2.5f, textPaint);
        canvas.drawText(MAX_DBM + "", cx + size / 3, cy + size / 2.5f, textPaint);
    }
}
