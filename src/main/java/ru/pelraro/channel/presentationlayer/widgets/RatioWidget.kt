/*
 * Forces its measured size to a fixed aspect ratio and draws an optional vector foreground over
 * its children. The ratio values, the strong flag and the foreground resource come from XML
 * attributes at construction. onMeasure first measures normally, then measures again with exact
 * specs built from the ratio. The foreground drawable is kept in step with the view through
 * dispatchDraw, onSizeChanged, the drawable-state overrides and verifyDrawable.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ru.pelraro.channel.presentationlayer.StyleableIds

class RatioWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    protected var mForeground: Drawable? = null
    protected var mRatioByHeight = 0F
    protected var mRatioByWidth = 0F
    /**
     * When true, the ratio-derived size may exceed the first-pass measurement instead of being
     * capped to it.
     */
    protected var strong = false

    init {
        var inAttrs: TypedArray? = null
        var foregroundDrawable: Drawable? = null
        try {
            inAttrs = context.obtainStyledAttributes(attrs, StyleableIds.RatioWidget)
            mRatioByHeight = inAttrs.getFloat(StyleableIds.RatioWidget_ratio_by_height, 0F)
            mRatioByWidth = inAttrs.getFloat(StyleableIds.RatioWidget_ratio_by_width, 0F)
            strong = inAttrs.getBoolean(StyleableIds.RatioWidget_strong, strong)
            try {
                // A resource id of 0 means the attribute is absent, so no foreground is created.
                val id = inAttrs.getResourceId(StyleableIds.RatioWidget_front, 0)
                if (id > 0) {
                    foregroundDrawable = VectorDrawableCompat.create(resources, id, null)
                }
                
            } catch (t: Throwable) {
                // A failed foreground load is only printed, and the ratios already read stay in
                // effect.
                t.printStackTrace()
            }
        } finally {
            inAttrs?.recycle()
        }


        if (foregroundDrawable != null) {
            setForegroundDrawable(foregroundDrawable)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val foreground = this.mForeground
        foreground?.draw(canvas)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        val foreground = this.mForeground
        if (foreground != null && foreground.isStateful) {
            foreground.state = drawableState
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        val currentDrawable = mForeground
        currentDrawable?.jumpToCurrentState()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The maximum serves only to test whether either ratio is set; the by-height branch below
        // wins whenever mRatioByHeight is non-zero.
        val ratio = Math.max(mRatioByHeight, mRatioByWidth)
        if (ratio == 0F) return


        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec
        val width = measuredWidth
        val height = measuredHeight
        var targetWidth = width
        var targetHeight = height

        // Example: ratio_by_height 1.5 with a first pass of 300x200 gives 1.5 / 1.5 = 1, so no
        // second pass is needed; 400x200 gives 0.75, so the view is re-measured.
        val relativeRatio = if (mRatioByHeight != 0F) mRatioByHeight / (1F * width / height) else mRatioByWidth / (1F * height / width)
        // Skips the second pass when the measured proportion is already within 1% of the ratio.
        if (Math.abs(relativeRatio - 1) <= 0.01F) {
            return
        }

        if (mRatioByHeight != 0F) {
            // width follows the height
            targetWidth = (height * mRatioByHeight).toInt()
            // Example: ratio 1.5, measured 150x200. The target width of 300 exceeds 150, so
            // without strong the width stays 150 and the height drops to 100, keeping the ratio
            // inside the first-pass bounds.
            if (!strong && targetWidth > width && width > 0) {
                targetWidth = width
                targetHeight = (targetWidth * 1F / mRatioByHeight).toInt()
            }
            widthSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        } else if (mRatioByWidth != 0F) {
            // height follows the width
            targetHeight = (width * mRatioByWidth).toInt()
            // Mirror of the by-height case. The height is capped to the first-pass height and the
            // width is recomputed from it, unless strong is set or the height was 0.
            if (!strong && targetHeight > height && height > 0) {
                targetHeight = height
                targetWidth = (targetHeight * 1F / mRatioByWidth).toInt()
            }
            widthSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        }
        // The second pass with exact specs makes the children measure at the final ratio-bound
        // size.
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The foreground always covers the whole view and is resized only here.
        mForeground?.setBounds(0, 0, w, h)
    }

    fun setForegroundDrawable(drawable: Drawable?) {
        // The old drawable's callback is detached and its scheduled work is cancelled, so it can
        // no longer invalidate or animate this view.
        if (mForeground != drawable) {
            mForeground?.let { foreground ->
                foreground.callback = null
                unscheduleDrawable(foreground)
            }

            mForeground = drawable
            if (drawable != null) {
                setWillNotDraw(false)
                drawable.callback = this
                if (drawable.isStateful) {
                    drawable.state = drawableState
                }
            } else {
                setWillNotDraw(true)
            }

            requestLayout()
            invalidate()
        }
    }


    /**
     * Lets invalidation and scheduling callbacks from the foreground through, since the base class
     * does not know about this drawable.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || who === mForeground
    }
}
