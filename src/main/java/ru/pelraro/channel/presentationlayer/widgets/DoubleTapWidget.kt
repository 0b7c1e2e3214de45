/*
 * Turns touches on a RelativeLayout into double-tap and confirmed single-tap callbacks, each
 * carrying the touch position in the view's own coordinates. Every touch event passes through
 * handleTouch into a GestureDetectorCompat, and that detector reports back to the inner
 * GestureListener. The listener then forwards to the public DoubleTapListener. Long press is
 * turned off, so a long hold does not produce a long-press gesture.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout
import androidx.core.view.GestureDetectorCompat

class DoubleTapWidget(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    protected val mDoubleTapListener = GestureListener()
    protected val mDetector: GestureDetectorCompat = GestureDetectorCompat(context, mDoubleTapListener)
    var listener: DoubleTapListener? = null

    init {
        mDetector.setIsLongpressEnabled(false)
        // Without this registration the detector would never call onDoubleTap or
        // onSingleTapConfirmed.
        mDetector.setOnDoubleTapListener(mDoubleTapListener)
    }

    protected fun handleTouch(event: MotionEvent): Boolean {
        mDoubleTapListener.setTapsEnabled(false)
        return mDetector.onTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The superclass only sees the event when the detector returns false.
        return handleTouch(event) || super.onTouchEvent(event)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true for the down event makes this view claim the gesture, so the rest of the
         * touch stream reaches the detector.
         */
        override fun onDown(event: MotionEvent): Boolean = true

        override fun onDoubleTap(event: MotionEvent): Boolean {
            listener?.onDoubleTap(this@DoubleTapWidget, event.x, event.y)
            return super.onDoubleTap(event)
        }

        /**
         * Consumes the down, move and up events that follow the second tap.
         */
        override fun onDoubleTapEvent(event: MotionEvent): Boolean = true

        /**
         * Called only after the double-tap timeout passes with no second tap, so a double tap
         * never also produces a single-tap callback.
         */
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            listener?.onSingleTapConfirmed(this@DoubleTapWidget, event.x, event.y)
            return true
        }

        fun setTapsEnabled(enabled: Boolean) {
        }

    }

    interface DoubleTapListener {
        fun onDoubleTap(view: DoubleTapWidget, x: Float, y: Float)
        fun onSingleTapConfirmed(view: DoubleTapWidget, x: Float, y: Float)
    }
}
