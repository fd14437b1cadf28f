package com.dorromex.rumu.wedgt

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off, so that pages change only through setCurrentItem.
 */
class NoSlideViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var slidingEnable = true

    fun setSlidingEnable(enable: Boolean) {
        slidingEnable = enable
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false leaves the touch unconsumed while swiping is off.
        return slidingEnable && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Because nothing is intercepted, touches still reach the pages' own children.
        return slidingEnable && super.onInterceptTouchEvent(ev)
    }
}
