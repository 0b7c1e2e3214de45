/*
 * A nested scroll view that leaves mostly horizontal drags to its children and can be locked
 * against all touches. onInterceptTouchEvent adds up the absolute x and y movement since
 * ACTION_DOWN and declines to intercept once the horizontal share is large enough. setScrollLock
 * switches off both interception and the view's own scrolling.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView

class ScrollWidget(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    companion object
    
    protected val mSLop: Int
    protected var xDistance = 0f
    protected var yDistance = 0f
    protected var lastX = 0f
    protected var lastY = 0f
    protected var mInitialMotionX = 0f
    protected var mInitialMotionY = 0f
    protected var hasScrollLock = false

    init {
        ViewConfiguration.get(context).apply {
            mSLop = this.scaledEdgeSlop
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While locked, touches are never intercepted, so children receive the whole gesture.
        if (hasScrollLock) return false
        ev.x
        ev.y
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Both totals restart at each ACTION_DOWN, so every gesture is judged on its own.
                xDistance = 0F
                yDistance = xDistance
                lastX = ev.x
                lastY = ev.y
                computeScroll()
            }
            MotionEvent.ACTION_MOVE -> {
                val curX = ev.x
                val curY = ev.y
                xDistance += Math.abs(curX - lastX)
                yDistance += Math.abs(curY - lastY)
                lastX = curX
                lastY = curY
                // a mostly horizontal gesture is left to the children
                if (xDistance > yDistance * 0.66f) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // While locked, touches are not consumed, so they pass on to the views behind this one.
        return if (hasScrollLock) false else super.onTouchEvent(ev)
    }

    fun setScrollLock(hasScrollLock: Boolean) {
        this.hasScrollLock = hasScrollLock
    }
}
