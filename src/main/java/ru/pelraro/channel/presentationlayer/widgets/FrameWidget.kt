/*
 * A FrameLayout base that clips its children's drawing to a shape from RoundedClipper, draws a
 * text watermark in its own onDraw, reports a checked flag as the activated and checked drawable
 * states, and filters scale values before they reach the view. The clipper reads XML attributes at
 * construction and gets the new size in onSizeChanged; dispatchDraw then applies it around child
 * drawing. setChecked and setMark change state and then request a redraw or a drawable-state
 * refresh.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.widgets.misc.RoundedClipper
import ru.pelraro.channel.presentationlayer.widgets.misc.TextWatermark

open class FrameWidget(context : Context, attrs : AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Added to the drawable state only while mChecked is true. onCreateDrawableState reserves
         * exactly two slots for these entries.
         */
        private val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_activated,
                android.R.attr.state_checked
        )

        fun mergeStates(a : IntArray, b : IntArray) = View.mergeDrawableStates(a, b)
    }

    protected var mChecked = false
    protected val mWatermark : TextWatermark = TextWatermark()
    protected val mCanvasClipper : RoundedClipper = RoundedClipper()

    init {
        mCanvasClipper.readAttributes(context, attrs)
    }

    override fun dispatchDraw(canvas : Canvas) {
        // The save/restore pair limits the clip to child drawing, so later drawing on this canvas
        // is not clipped.
        val s = canvas.save()
        this.mCanvasClipper.clip(canvas)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(s)
    }

    override fun onCreateDrawableState(extraSpace : Int) : IntArray {
        // The +2 reserves room for CHECKED_STATE_SET. mergeDrawableStates writes into the array in
        // place and does not grow it, so a smaller array would overflow.
        val states = super.onCreateDrawableState(extraSpace + 2)
        if (mChecked) {
            mergeStates(states, CHECKED_STATE_SET)
        }
        return states
    }

    override fun onDraw(canvas : Canvas) {
        super.onDraw(canvas)
        mWatermark.drawWatermark(canvas)
    }

    override fun onSizeChanged(width : Int, height : Int, oldw : Int, oldh : Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        mCanvasClipper.updatePath(width, height, oldw, oldh)
    }

    fun setChecked(checked : Boolean) {
        // Returning early on an unchanged value skips a redundant invalidate and drawable-state
        // rebuild.
        if (mChecked == checked) {
            return
        }
        mChecked = checked
        invalidate()
        // This call makes the view run onCreateDrawableState again, so state-based drawables pick
        // up the new checked flag.
        refreshDrawableState()
    }

    fun setMark(mark : String?) {
        // A null mark is stored as an empty string.
        if(mark == null) {
            mWatermark.text = ""
        }else {
            mWatermark.text = mark
        }
        invalidate()
    }

    override fun setScaleX(scaleX : Float) {
        super.setScaleX(safeFloat(scaleX))
    }

    override fun setScaleY(scaleY : Float) {
        super.setScaleY(safeFloat(scaleY))
    }

    // Clamps the value to [min, max] and replaces NaN with 0, logging each correction.
    protected fun safeFloat(float : Float, min : Float = -Float.MAX_VALUE, max : Float = Float.MAX_VALUE) : Float {
        // NaN fails every comparison and reaches the else branch, so safeFloat(NaN) returns 0.
        // With the default bounds, +Infinity > Float.MAX_VALUE, so it becomes Float.MAX_VALUE.
        return when {
            float < min || float == Float.NEGATIVE_INFINITY -> {
                RemoteLogHolder.log("FrameWidget", "safeFloat ($float -> $min)")
                min
            }
            float > max || float == Float.POSITIVE_INFINITY -> {
                RemoteLogHolder.log("FrameWidget", "safeFloat ($float -> $max)")
                max
            }
            else -> {
                if (float.isNaN()) {
                    RemoteLogHolder.log("FrameWidget", "safeFloat ($float -> 0)")
                    0f
                } else {
                    float
                }
            }
        }
    }
}
