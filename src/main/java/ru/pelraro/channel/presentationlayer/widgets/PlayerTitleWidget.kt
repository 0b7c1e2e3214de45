/*
 * Paints two background plates behind its first child, both anchored at the widget's top-left
 * corner because the rects' left and top stay zero. onMeasure sets the child's end margin to half
 * the widget's width, which caps how wide the child, and so the plates, can get.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import ru.pelraro.channel.features.video.DrawableIds

class PlayerTitleWidget  constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    protected val path = Path()
    protected val rectBack = Rect()
    protected val rectFront = Rect()

    protected val drawableBack = ContextCompat.getDrawable(context, DrawableIds.bg_plate_title_fullscreen_1)
    protected val drawableFront = ContextCompat.getDrawable(context, DrawableIds.bg_plate_title_fullscreen_2)

    init {
        // FrameLayout skips onDraw by default, so without this the plates would never be painted.
        setWillNotDraw(false)
    }

    protected val firstChild
        get() = getChildAt(0)

    override fun onDraw(canvas: Canvas) {
        firstChild?.apply {
            // The back plate spans at least a quarter of this widget's width
            val right = Math.max(right, (this@PlayerTitleWidget.width * 0.25f).toInt())
            val bottom = bottom
            rectBack.right = right
            rectBack.bottom = bottom
            drawPlate(canvas, rectBack, drawableBack)

            // The front plate is half the back plate's width and also reaches down through the
            // child's bottom margin. Example: widget width 1000 and child right 100 give a back
            // plate right of max(100, 250) = 250 and a front plate right of 125.
            rectFront.right = (right * 0.5f).toInt()
            rectFront.bottom = bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            drawPlate(canvas, rectFront, drawableFront)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val lp = firstChild?.layoutParams as? FrameLayout.LayoutParams

        firstChild?.apply {
            // This runs after super.onMeasure, and reassigning layoutParams requests a new layout,
            // so the margin takes effect on a later pass.
            lp?.marginEnd = (width * 0.5f).toInt()
            layoutParams = lp
        }
    }

    protected fun drawPlate(canvas: Canvas, rect: Rect, drawable: Drawable?) {
        drawable?.apply {
            bounds = rect
            draw(canvas)
        }
    }

    companion object

}
