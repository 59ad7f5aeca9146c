/*
 * CircleView draws a square ring gauge: a thin circle, a thicker arc drawn clockwise from the top,
 * and a value string with a unit below it. onMeasure sets the center, radius and arc bounds, and
 * onDraw needs these values. The arc length comes from mCurDegree. A one-second animator raises it
 * from 0 to endDegree and redraws on each frame. setValue and visibility changes restart this
 * sweep, and detaching the view stops it.
 */
package speedtest.apptest.master.widget

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import speedtest.apptest.master.vip.R

class CircleView : View {
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @TargetApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    lateinit var mTextPaint: Paint
    var mColor: Int = 0
    lateinit var mDPaint: Paint
    lateinit var mRectText: Rect
    var mUnit = "--"
    var mCenterX: Float = 0F
    var mCenterY: Float = 0F
    /**
     * These sizes are converted from dp once, using the system display metrics, not the view's own
     * context.
     */
    var mValueSize = toPx(25)
    var mUnitSize = toPx(15)
    var mRadius: Float = 0F
    var mCircleWidth = toPx(2)
    /**
     * The sweep stops at this angle, so 360 gives a full ring.
     */
    var endDegree: Float = 360F
    var mCurDegree = 0F
    var mArcWidth = toPx(6)
    var mWidth = 0
    var mHeight = 0
    var mValue: String? = "--"
    lateinit var mAnimation: ValueAnimator
    lateinit var mRect: RectF

    private fun initView() {
        mTextPaint = Paint()
        mTextPaint.isAntiAlias = true
        mDPaint = Paint()
        mDPaint.isAntiAlias = true
        mRectText = Rect()
        mRect = RectF()
        mAnimation = ValueAnimator.ofFloat(0F, 1F)
        mAnimation.duration = 1000
        mAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // For example, a fraction of 0.5 with endDegree 360 gives a 180-degree arc, which
                // reaches the bottom of the ring.
                mCurDegree = animation.animatedFraction * endDegree
                postInvalidate()
            }
        })
        mColor = resources.getColor(R.color.awesome)
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Cancelling first makes the sweep start again from an empty arc.
        mAnimation.cancel()
        mAnimation.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        mHeight = View.getDefaultSize(suggestedMinimumWidth, heightMeasureSpec)
        // The view is a square that uses the smaller side, so a 300x200 space gives 200x200.
        mWidth = if (mWidth < mHeight)
            mWidth
        else
            mHeight
        mHeight = mWidth
        mCenterX = mWidth / 2F
        mCenterY = mHeight / 2F
        // Half the arc width is kept on each side so the stroke stays inside the view. For
        // example, 200px wide with an 18px arc and no padding gives a radius of 91. Only
        // horizontal padding is subtracted.
        mRadius = (mWidth - mArcWidth - paddingLeft - paddingRight) / 2F
        mRect = RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius)
        this.setMeasuredDimension(mWidth, mWidth)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arc is drawn over the circle, and the text is drawn last so it sits on top.
        drawBackground(canvas)
        drawProgress(canvas)
        drawText(canvas)
    }

    private fun drawText(canvas: Canvas) {
        mTextPaint.textAlign = Paint.Align.CENTER
        mTextPaint.color = context.resources.getColor(R.color.black)
        mTextPaint.textSize = mValueSize.toFloat()
        if (!TextUtils.isEmpty(mValue)) {
            // The value's text baseline is at the exact center.
            canvas.drawText(mValue, mCenterX, mCenterY, mTextPaint)
        }
        if (!TextUtils.isEmpty(mUnit)) {
            mTextPaint.textSize = mUnitSize.toFloat()
            mTextPaint.getTextBounds(mUnit, 0, mUnit.length, mRectText)
            // The unit's baseline sits below the center by the unit's own text height plus 10dp.
            val textY = mCenterY + mRectText.height() + toPx(10)
            canvas.drawText(mUnit, mCenterX, textY, mTextPaint)
        }
    }

    private fun drawProgress(canvas: Canvas) {
        mDPaint.strokeWidth = mArcWidth.toFloat()
        mDPaint.color = mColor
        // An angle of 270 points to 12 o'clock. The arc uses the STROKE style and round cap that
        // drawBackground has already set on the same paint.
        canvas.drawArc(mRect, 270F, mCurDegree, false, mDPaint)
    }

    private fun drawBackground(canvas: Canvas) {
        // mDPaint is shared, so drawProgress keeps this style and cap because it is called second.
        mDPaint.style = Paint.Style.STROKE
        mDPaint.strokeWidth = mCircleWidth.toFloat()
        mDPaint.strokeCap = Paint.Cap.ROUND
        mDPaint.color = mColor
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mDPaint)
    }

    fun setValue(value: String) {
        this.mValue = value
        // No invalidate is needed here, because each animation frame redraws the view.
        mAnimation.cancel()
        mAnimation.start()
    }

    /**
     * Unlike setValue, this redraws at once and does not restart the sweep.
     */
    fun setUnit(unit: String) {
        this.mUnit = unit
        invalidate()
    }

    fun setColor(color: Int) {
        this.mColor = color
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mAnimation.cancel()
        mAnimation.removeAllUpdateListeners()
    }

    private companion object {
        // Converts dp to pixels using the system display metrics
        fun toPx(dp: Int): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp.toFloat(),
                    Resources.getSystem().displayMetrics).toInt()
        }
    }
}
