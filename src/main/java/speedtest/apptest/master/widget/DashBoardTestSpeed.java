/*
 * Draws a speedometer dial: an arc opening downward from 150° and sweeping 240° clockwise, major
 * and minor ticks, labels, a red-to-green band, a needle and a four-place seven-segment readout
 * with one decimal. setVelocity turns a rate into tenths, picks the unit and scale maximum, and
 * requests a redraw. onDraw rebuilds the labels from that maximum and draws the parts in an order
 * that matters, since they share one Paint whose stroke, style, alpha and shader each step leaves
 * for the next. onMeasure sets the radius, centre and rectangles that every draw step reads. In
 * modes 0 and 3 only the arc, ticks and a status line are drawn, and the view redraws itself every
 * 200 ms.
 */
package speedtest.apptest.master.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import speedtest.apptest.master.vip.R;

/**
 * 表盘
 */
public class DashBoardTestSpeed extends View {
  // 控件尺寸
  private int contentPadding;
  /**
   * Radius of the arc's centre line in pixels; a 260dp view with no padding and a 3dp stroke gives
   * (260 − 6) / 2 = 127dp.
   */
  private int radius;
  /**
   * onMeasure sets both to half the measured width.
   */
  private float centerX, centerY;
  private int strokeWidth;
  /**
   * Length of a major tick inward from the arc; minor ticks use two thirds of it.
   */
  private int needleStart;
  /**
   * Labels sit radius − labelRadius from the centre, 4dp inside the tips of the major ticks.
   */
  private int labelRadius;
  /**
   * needleLength is radius − 30dp; needleTail reaches 25dp past the centre on the opposite side.
   */
  private int needleLength;
  private int needleTail;
  /**
   * arcRect bounds the outer arc; gradientRect is inset further so the band runs inside the
   * labels.
   */
  private RectF arcRect;
  private RectF gradientRect;
  // 控件配置
  private Paint paint;
  /**
   * One label per major tick, rebuilt in each onDraw.
   */
  private String[] tickLabels;
  private int[] gradientColors;
  /**
   * A single rectangle reused by every text measurement.
   */
  private Rect textBounds;
  // 表盘设置
  private int startAngle = 150;// 表盘开始角度
  /**
   * Canvas angles start at three o'clock and grow clockwise, so the arc ends at 390°, which is
   * 30°.
   */
  private int sweepAngle = 240;// 表盘の掃引角度
  // 尺目設定
  private int minValue = 0; // 最小値
  /**
   * Top of the scale in whole units of the shown unit; setVelocity replaces it with 200 or 1000.
   */
  private int maxValue = 300; // 最大値
  /**
   * Counts intervals, so the dial has tickCount + 1 major ticks and labels.
   */
  private int tickCount = 9; // 目盛り線の数
  /**
   * Each major interval is split into this many parts, so 2 puts one minor tick between
   * neighbouring majors.
   */
  private int subTickCount = 2;// 目盛り線の間隔
  public String unit = "Mbps";
  /**
   * Reading in tenths of the shown unit: 15 shows "1.5" and puts the needle at 1.5 on the scale.
   */
  private int velocity = minValue; // デフォルト値

  public int mode = -1;
  /**
   * Counts status frames; step % 3 characters are cut from the end, so the text cycles through
   * full length, one shorter and two shorter.
   */
  private int dotAnimationStep = 0;


  public DashBoardTestSpeed(Context context) {
    this(context, null);
  }

  public DashBoardTestSpeed(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DashBoardTestSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  /**
   * postInvalidate allows calls from threads other than the UI thread.
   */
  public void setMode(int mode) {
    this.mode = mode;
    postInvalidate();
  }

  private void initialize() {
    // These sizes depend only on display metrics, so they exist before the first measure.
    strokeWidth = dpToPx(3);
    needleStart = dpToPx(8) + strokeWidth;
    labelRadius = needleStart + dpToPx(4);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);

    arcRect = new RectF();
    gradientRect = new RectF();

    textBounds = new Rect();
    tickLabels = new String[tickCount + 1];

    gradientColors = new int[]{ContextCompat.getColor(getContext(), R.color.color_red), ContextCompat.getColor(getContext(), R.color.color_yellow), ContextCompat.getColor(getContext(), R.color.color_green)};
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // 空白を設定する
    contentPadding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()),
        Math.max(getPaddingRight(), getPaddingBottom()));
    // The largest padding is applied to every side, and the drawing below reads it back through
    // the getPadding methods.
    setPadding(contentPadding, contentPadding, contentPadding, contentPadding);

    // 表盘サイズを設定する
    int size = resolveSize(dpToPx(260), widthMeasureSpec);
    // The diameter is the width left after padding and stroke on both sides, so the stroke stays
    // inside the view.
    radius = (size - contentPadding*2 - strokeWidth*2)/2;
    polarToPoint(radius, startAngle);
    polarToPoint(radius, startAngle + sweepAngle);

    // The height is the width plus top and bottom padding.
    setMeasuredDimension(size, getPaddingTop() + size + getPaddingBottom());

    // 表盘配置を更新する
    centerX = centerY = getMeasuredWidth() / 2f;
    // Both vertical edges use the measured width, matching centerY = width / 2.
    arcRect.set(
        getPaddingLeft() + strokeWidth,
        getPaddingTop() + strokeWidth,
        getMeasuredWidth() - getPaddingRight() - strokeWidth,
        getMeasuredWidth() - getPaddingBottom() - strokeWidth
    );

    paint.setTextSize(spToPx(16));
    paint.getTextBounds("0", 0, "0".length(), textBounds);
    // Inset by labelRadius, one label height and 30dp from each side.
    gradientRect.set(
        getPaddingLeft() + labelRadius + textBounds.height() + dpToPx(30),
        getPaddingTop() + labelRadius + textBounds.height() + dpToPx(30),
        getMeasuredWidth() - getPaddingRight() - labelRadius - textBounds.height() - dpToPx(30),
        getMeasuredWidth() - getPaddingBottom() - labelRadius - textBounds.height() - dpToPx(30)
    );

    // With a 127dp radius the needle reaches 97dp from the centre.
    needleLength = radius - dpToPx(30);
    needleTail = dpToPx(25);
  }

  /**
   * 表盘を描画する
   */
  private void drawBackgroundArc(Canvas canvas) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    // setColor also restores full alpha, undoing the faint alpha the last digit segment left from
    // the previous frame; the stroke settings here carry over to the major ticks.
    paint.setColor(ContextCompat.getColor(getContext(), R.color.color_dark_light));
    canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
  }

  /**
   * 尺目の目盛り線を描画する
   */
  private void drawMajorTicks(Canvas canvas) {
    // With startAngle 150 these are cos(−30°) ≈ 0.866 and sin(−30°) = −0.5; subtracting them from
    // the centre (contentPadding + strokeWidth + radius equals centerX) puts (x1, y1) on the arc
    // at 150° and (x2, y2) needleStart nearer the centre.
    double cosS = Math.cos(Math.toRadians(startAngle - 180));
    double sinS = Math.sin(Math.toRadians(startAngle - 180));

    float x1, y1, x2, y2;
    x1 = (float) (contentPadding + strokeWidth + radius * (1 - cosS));
    y1 = (float) (contentPadding + strokeWidth + radius * (1 - sinS));
    x2 = (float) (contentPadding + strokeWidth + radius - cosS * (radius - needleStart));
    y2 = (float) (contentPadding + strokeWidth + radius - sinS * (radius - needleStart));

    // Rotating the canvas about the centre reuses one segment for every tick; restore removes the
    // rotations.
    canvas.save();

    canvas.drawLine(x1, y1, x2, y2, paint);
    // 240 / 9 ≈ 26.7° per step; one line before the loop plus nine rotations gives 10 ticks, the
    // last at 30°.
    float perDegree = sweepAngle * 1.f / tickCount;
    for (int rotateTime = 0; rotateTime < tickCount; rotateTime++) {
      canvas.rotate(perDegree, centerX, centerY);
      canvas.drawLine(x1, y1, x2, y2, paint);
    }
    canvas.restore();
  }

  /**
   * 尺目の補助目盛り線を描画する
   */
  private void drawMinorTicks(Canvas canvas) {
    double cosS = Math.cos(Math.toRadians(startAngle - 180));
    double sinS = Math.sin(Math.toRadians(startAngle - 180));

    float x1, y1, x2, y2;
    x1 = (float) (contentPadding + strokeWidth + radius * (1 - cosS));
    y1 = (float) (contentPadding + strokeWidth + radius * (1 - sinS));

    canvas.save();
    paint.setStrokeWidth(strokeWidth / 2f);
    x2 = (float) (contentPadding + strokeWidth + radius - cosS * (radius - needleStart*2 / 3f));
    y2 = (float) (contentPadding + strokeWidth + radius - sinS * (radius - needleStart*2 / 3f));
    canvas.drawLine(x1, y1, x2, y2, paint);
    // Steps of 240 / 18 ≈ 13.3°; even m land on major ticks and are skipped, leaving 9 minor
    // ticks, while the unrotated first line overlaps the first major tick.
    float perDegree = sweepAngle * 1.f / (tickCount*subTickCount);
    for (int m = 1; m < tickCount*subTickCount; m++) {
      canvas.rotate(perDegree, centerX, centerY);
      if (m % subTickCount != 0) {
        canvas.drawLine(x1, y1, x2, y2, paint);
      }
    }
    canvas.restore();

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // 尺の文字を作成する
    for (int l = 0; l < tickLabels.length; l++) {
      // Integer division: maxValue 200 gives a step of 22 and labels 0, 22, … 198; 1000 gives 111
      // and labels up to 999.
      int per = (maxValue - minValue) / tickCount;
      tickLabels[l] = String.valueOf(per*l + minValue);
    }

    drawBackgroundArc(canvas); // 外側の枠
    drawMajorTicks(canvas); // 目盛り線
    drawMinorTicks(canvas); // 目盛り線

    if(mode == 3){
      String searchServer = getContext().getString(R.string.search_server);
      drawStatusText(canvas, searchServer.substring(0, searchServer.length() - dotAnimationStep % 3));
      dotAnimationStep ++;
    }else if(mode == 0){
      String ping = getContext().getString(R.string.ping_ing);
      drawStatusText(canvas, ping.substring(0, ping.length() - dotAnimationStep % 3));
      dotAnimationStep ++;
    }else{
      // drawScale leaves FILL style, round caps and no shader, which the unit text, needle hub and
      // digits rely on.
      drawScale(canvas); // 目盛り
      drawUnitText(canvas); // 単位
      drawNeedle(canvas); // 表針
      drawDigits(canvas); // 数字

    }
  }

  private void drawDigits(Canvas canvas) {

    paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    paint.setStrokeWidth(dpToPx(2));
    int digitWidth = dpToPx(22);
    // The point's baseline at 68dp lines up with the bottom segment of each digit, which runs from
    // 40dp down by 4·2dp + 2·10dp = 28dp.
    final float digitTop = centerY + dpToPx(68);

    paint.setTextSize(spToPx(16));
    paint.setTextAlign(Paint.Align.CENTER);
    paint.getTextBounds(".", 0, 1, textBounds);
    // The point takes the +digitWidth slot, so digits sit at −2w, −w, 0 and +2w and the last one
    // shows tenths.
    canvas.drawText(".", centerX + digitWidth, digitTop, paint);

    // 1234 shows "123.4", 15 shows two dim places then "1.5", and below 10 a leading 0 is forced
    // so 5 shows "0.5"; −1 draws a dim placeholder.
    if(velocity >= 1000){
      drawSevenSegmentDigit(canvas, velocity/1000, -2*digitWidth);
      drawSevenSegmentDigit(canvas, velocity%1000/100, -digitWidth);
      drawSevenSegmentDigit(canvas, velocity%100/10, 0);
      drawSevenSegmentDigit(canvas, velocity%10, 2*digitWidth);
    }else if(velocity >= 100){
      drawSevenSegmentDigit(canvas, -1, -2*digitWidth);
      drawSevenSegmentDigit(canvas, velocity/100, -digitWidth);
      drawSevenSegmentDigit(canvas, velocity%100/10, 0);
      drawSevenSegmentDigit(canvas, velocity%10, 2*digitWidth);
    }else if(velocity >= 10){
      drawSevenSegmentDigit(canvas, -1, -2*digitWidth);
      drawSevenSegmentDigit(canvas, -1, -digitWidth);
      drawSevenSegmentDigit(canvas, velocity/10, 0);
      drawSevenSegmentDigit(canvas, velocity%10, 2*digitWidth);
    }else{
      drawSevenSegmentDigit(canvas, -1, -2*digitWidth);
      drawSevenSegmentDigit(canvas, -1, -digitWidth);
      drawSevenSegmentDigit(canvas, 0, 0);
      drawSevenSegmentDigit(canvas, velocity%10, 2*digitWidth);
    }
  }

  private void drawNeedle(Canvas canvas) {
    // Dividing by 10 turns tenths back into scale units: 15 with maxValue 200 gives 150 +
    // 240·1.5/200 = 151.8°.
    float needleDegree = startAngle + sweepAngle * (velocity/10f - minValue) / (maxValue - minValue);

    paint.setColor(ContextCompat.getColor(getContext(), R.color.color_dark_light));
    // The hub is filled because of the FILL style drawScale left.
    int circleRadius = radius / 8;
    canvas.drawCircle(centerX, centerY, circleRadius, paint);

    // The needle is a third of the hub radius thick, using integer division.
    paint.setStrokeWidth(circleRadius/3);
    paint.setColor(ContextCompat.getColor(getContext(), R.color.color_dark));
    float[] leftPoint = polarToPoint(needleLength, needleDegree);
    canvas.drawLine(leftPoint[0], leftPoint[1], centerX, centerY, paint);
    // 180 + needleDegree can go past 360°; polarToPoint's last branch handles that.
    float[] rightPoint = polarToPoint(needleTail, 180 + needleDegree);
    canvas.drawLine(centerX, centerY, rightPoint[0], rightPoint[1], paint);

  }

  private void drawStatusText(Canvas canvas, String text) {
    if (!TextUtils.isEmpty(text)) {
      paint.setTextSize(spToPx(16));
      paint.setTextAlign(Paint.Align.CENTER);
      paint.getTextBounds(text, 0, text.length(), textBounds);
      canvas.drawText(text, centerX, centerY - textBounds.height(), paint);
    }

    // The next frame is scheduled even when the text is empty, so status modes keep animating
    // until the mode changes.
    postInvalidateDelayed(200);
  }

  private void drawUnitText(Canvas canvas) {
    if (!TextUtils.isEmpty(unit)) {
      paint.setTextSize(spToPx(16));
      paint.setTextAlign(Paint.Align.CENTER);
      paint.getTextBounds(unit, 0, unit.length(), textBounds);
      // The unit sits three label heights above the centre.
      canvas.drawText(unit, centerX, centerY - textBounds.height()*3, paint);
    }
  }

  /**
   * 表盘尺を描画する
   */
  private void drawScale(Canvas canvas) {
    paint.setTextSize(spToPx(16));
    paint.setStyle(Paint.Style.FILL);
    float perDegree = sweepAngle * 1.f / tickCount;

    for (int m = 0; m <= tickCount; m ++) {
      // 目盛り角度
      float textDegree = startAngle + m * perDegree;
      // 文字位置
      float[] scaleTextPos = polarToPoint(radius - labelRadius, textDegree);

      // Each label is aligned so it extends toward the centre; with the defaults labels 0–2 (150°,
      // 176.7°, 203.3°) align LEFT, 3–6 CENTER, and 7–9 (336.7°, 3.3°, 30°) RIGHT.
      if (textDegree % 360 > 135 && textDegree % 360 < 225) {
        paint.setTextAlign(Paint.Align.LEFT);
      } else if ((textDegree % 360 >= 0 && textDegree % 360 <45) || (textDegree % 360 > 315 && textDegree % 360 <= 360)) {
        paint.setTextAlign(Paint.Align.RIGHT);
      } else {
        paint.setTextAlign(Paint.Align.CENTER);
      }
      paint.getTextBounds(tickLabels[m], 0, tickLabels[m].length(), textBounds);

      // 数字の位置を調整します
      int textHeight = textBounds.height();
      // Upper labels drop a full text height, with labels 3 and tickCount − 3 nudged half a height
      // right and left; the two lowest on each side drop half a height.
      if (m>1 && m<(tickCount - 1)) {
        if (m == 3) {
          canvas.drawText(tickLabels[m], scaleTextPos[0] + textHeight/2, scaleTextPos[1] + textHeight, paint);
        } else if (m == tickCount - 3) {
          canvas.drawText(tickLabels[m], scaleTextPos[0] - textHeight/2, scaleTextPos[1] + textHeight, paint);
        } else {
          canvas.drawText(tickLabels[m], scaleTextPos[0], scaleTextPos[1] + textHeight, paint);
        }
      } else {
        canvas.drawText(tickLabels[m], scaleTextPos[0], scaleTextPos[1] + textHeight/2, paint);
      }
    }

    // グラデーションを描画する
    paint.setStrokeCap(Paint.Cap.SQUARE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(dpToPx(10));
    paint.setShader(createSweepGradient());
    // The band is trimmed 1° at each end, inside the arc's span.
    canvas.drawArc(gradientRect, startAngle + 1, sweepAngle - 2, false, paint);
    // Resets cap, style and shader so that later drawing is not shaded.
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStyle(Paint.Style.FILL);
    paint.setShader(null);
  }

  /**
   * 七セグメントで数字を描画します（-1 は全セグメントを薄く表示）
   */
  private void drawSevenSegmentDigit(Canvas canvas, int digit, int x) {

    // Segments are 2dp apart; lit ones get alpha 255 and unlit ones 25. Only 0–9 and −1 are
    // mapped, and the last alpha stays on the paint afterwards.
    float digitTop = centerY + dpToPx(40);
    float digitCenterX = centerX + x;

    int h = dpToPx(5); // セグメントの横辺の半分
    int v = dpToPx(10); // セグメントの縦辺の長さ
    int s = dpToPx(2); // セグメント間の隙間

    // a
    paint.setAlpha(digit == 1 || digit == 4 || digit == -1 ? 25 : 255);
    // Each segment is dimmed for the digits that leave it off; for example, 7 lights only a, b and
    // c.
    canvas.drawLine(digitCenterX - h, digitTop, digitCenterX + h, digitTop, paint);
    // f
    paint.setAlpha(digit == 1 || digit == 2 || digit == 3 || digit == 7 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX - h - s, digitTop + s, digitCenterX - h - s, digitTop + s + v, paint);
    // b
    paint.setAlpha(digit == 5 || digit == 6 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX + h + s, digitTop + s, digitCenterX + h + s, digitTop + s + v, paint);
    // g
    paint.setAlpha(digit == 0 || digit == 1 || digit == 7 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX - h, digitTop + 2*s + v, digitCenterX + h, digitTop + 2*s + v, paint);
    // e
    paint.setAlpha(digit == 1 || digit == 3 || digit == 4 || digit == 5 || digit == 7 || digit == 9 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX - h - s, digitTop + 3*s + v, digitCenterX - h - s, digitTop + 3*s + 2*v, paint);
    // c
    paint.setAlpha(digit == 2 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX + h + s, digitTop + 3*s + v, digitCenterX + h + s, digitTop + 3*s + 2*v, paint);
    // d
    paint.setAlpha(digit == 1 || digit == 4 || digit == 7 || digit == -1 ? 25 : 255);
    canvas.drawLine(digitCenterX - h, digitTop + 4*s + 2*v, digitCenterX + h, digitTop + 4*s + 2*v, paint);
  }

  /**
   * dpをピクセルに変換する
   */
  private int dpToPx(int dp) {
    // Uses the system display metrics and truncates to whole pixels.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
  }

  /**
   * フォントサイズ(sp)をピクセルに変換する
   */
  private int spToPx(int sp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
  }

  /**
   * 座標値を計算する
   */
  public float[] polarToPoint(int radius, float angle) {

    // Every branch yields (centerX + r·cos a, centerY + r·sin a) with y pointing down; 150° gives
    // (cx − 0.866r, cy + 0.5r). The last branch takes all angles above 270°, including those past
    // 360°: 390 gives 360 − 390 = −30, the same point as 30°.
    float[] temp = new float[2];
    double radian = Math.toRadians(angle);

    if (angle < 90) {

      temp[0] = (float) (centerX + Math.cos(radian) * radius);
      temp[1] = (float) (centerY + Math.sin(radian) * radius);

    } else if (angle == 90) {

      temp[0] = centerX;
      temp[1] = centerY + radius;

    } else if (angle > 90 && angle < 180) {

      radian = Math.PI * (180 - angle) / 180.0;
      temp[0] = (float) (centerX - Math.cos(radian) * radius);
      temp[1] = (float) (centerY + Math.sin(radian) * radius);

    } else if (angle == 180) {

      temp[0] = centerX - radius;
      temp[1] = centerY;

    } else if (angle > 180 && angle < 270) {

      radian = Math.PI * (angle - 180)/180.0;
      temp[0] = (float) (centerX - Math.cos(radian) * radius);
      temp[1] = (float) (centerY - Math.sin(radian) * radius);

    } else if (angle == 270) {

      temp[0] = centerX;
      temp[1] = centerY - radius;

    } else {

      radian = Math.PI * (360 - angle) / 180.0;
      temp[0] = (float) (centerX + Math.cos(radian) * radius);
      temp[1] = (float) (centerY - Math.sin(radian) * radius);
    }
    return temp;
  }

  /**
   * グラデーションを作成し、表示角度を回転する
   */
  private SweepGradient createSweepGradient() {
    // Positions are fractions of a turn from three o'clock, and sweepAngle/360 ≈ 0.667 puts green
    // at the end of the span; rotating by startAngle − 3 = 147° starts red 3° before the band,
    // which itself starts at 151°.
    SweepGradient sweepGradient = new SweepGradient(centerX, centerY, gradientColors, new float[]{0.0f, 0.3888889f, sweepAngle / 360f});
    Matrix matrix = new Matrix();
    matrix.setRotate(startAngle - 3, centerX, centerY);
    sweepGradient.setLocalMatrix(matrix);
    return sweepGradient;
  }

  /**
   * 現在値を取得する
   */
  public int getVelocity() {
    // Returns tenths of the shown unit.
    return velocity;
  }

  public void setVelocity(long velocity) {
    // From 1000*1024 the reading shows in Mbps, so a Kbps reading stays under the 1000 that the
    // digits can show, and above 1024 in Kbps, both in tenths. For example, 1,572,864 becomes 15
    // ("1.5") and 2048 becomes 20 ("2.0").
    if (velocity >= 1000 * 1024) {
      unit = "Mbps";
      this.velocity = (int) (velocity * 10 / 1024 / 1024);
      // The Mbps scale tops out at 200, and it also drives the labels.
      maxValue = 200;
    } else if(velocity > 1024){
      unit = "Kbps";
      this.velocity = (int) (velocity * 10 / 1024);
      // The Kbps scale tops out at 1000.
      maxValue = 1000;
    }else{
      unit = "Kbps";
      // Readings up to 1024 show 0 and keep the previous maxValue.
      this.velocity = 0;
    }

    this.postInvalidate();
  }
}
