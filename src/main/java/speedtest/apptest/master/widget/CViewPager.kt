package speedtest.apptest.master.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CViewPager : ViewPager {

    private var disableScroll: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The flag is read only by the touch handlers, so it blocks touch paging without affecting page
     * changes made in code.
     */
    fun setDisableScroll(disableScroll: Boolean) {
        this.disableScroll = disableScroll
    }

    // While scrolling is disabled, a drag that starts on a child is not taken over
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (this.disableScroll) {
            false
        } else super.onInterceptTouchEvent(ev)
    }

    // While scrolling is disabled, touch events are consumed without paging
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (this.disableScroll) {
            true
        } else super.onTouchEvent(ev)
    }
}
