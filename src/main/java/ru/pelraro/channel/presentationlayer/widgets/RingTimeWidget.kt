/*
 * Draws a circular countdown ring with centered text, driven through the ValueListener callback.
 * Each onValueChanged call logs the values, stores them and invalidates the view. onDraw paints a
 * filled disc, an arc for the progress and then the text. onSizeChanged computes the center,
 * radius and arc bounds that onDraw depends on.
 */
package ru.pelraro.channel.presentationlayer.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ru.pelraro.channel.logger.RemoteLogHolder
import ru.pelraro.channel.presentationlayer.AppColors
import ru.pelraro.channel.presentationlayer.DimenRes

class RingTimeWidget : View, ValueListener {

    companion object
    
    protected val mPieBounds = RectF()
    protected val mPiePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val mPieBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Android arc angles start at 3 o'clock and run clockwise, so -90 starts the arc at 12
     * o'clock.
     */
    protected val mStartAngle = -90f
    protected val mTextBounds = Rect()
    protected val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected var mProgress = 0F
    protected var mText: String = ""
    protected var centerPoint = PointF(0f, 0f)
    protected var radius = 0F
    protected val strokeWidth: Float
    protected val strokePadding: Float

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mPiePaint.apply {
            color = ContextCompat.getColor(context, AppColors.night_rider)
            style = Paint.Style.STROKE
        }
        strokeWidth = resources.getDimension(DimenRes.ring_time_widget_stroke_width)
        mPiePaint.strokeWidth = strokeWidth

        strokePadding = resources.getDimension(DimenRes.ring_time_widget_stroke_padding)

        mPieBackgroundPaint.apply {
            color = ContextCompat.getColor(context, AppColors.black)
        }

        mTextPaint.apply {
            color = ContextCompat.getColor(context, AppColors.white)
            textSize = context.resources.getDimension(DimenRes.ring_time_widget_text_size)
        }
    }

    override fun onValueChanged(progress: Float, text: String) {
        RemoteLogHolder.instance.log("RingTimeWidget", "progress=$progress; text=$text")
        this.mProgress = progress
        this.mText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A negative progress hides the disc and the ring, but the text is still drawn.
        if (mProgress >= 0) {
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, mPieBackgroundPaint)
            // The sweep (progress - 1) * 360 is never positive for progress up to 1, so the arc
            // runs counter-clockwise from the top. Progress 0.75 sweeps -90 degrees, a quarter
            // ring; progress 1 draws nothing and progress 0 draws a full circle.
            canvas.drawArc(mPieBounds, mStartAngle, (mProgress - 1) * 360, false, mPiePaint)
        }


        if (mText.isNotBlank()) {
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextBounds)
            // Subtracting the bounds' left and bottom offsets corrects for where the glyphs sit
            // relative to the text origin, so the text's visual box is centered on the ring.
            val x = mPieBounds.centerX() - mTextBounds.width() / 2f - mTextBounds.left
            val y = mPieBounds.centerY() + mTextBounds.height() / 2f - mTextBounds.bottom
            canvas.drawText(mText, x, y, mTextPaint)
        }
    }

    override fun onSizeChanged(width: Int, height: Int, old_width: Int, old_height: Int) {
        super.onSizeChanged(width, height, old_width, old_height)

        centerPoint.set(width / 2f, height / 2f)
        // The disc uses half the smaller side, but the arc bounds use the full width and height,
        // so on a non-square view the arc is an ellipse around a circular disc.
        radius = Math.min(width, height) / 2f

        val paddingLeft = 0
        val paddingTop = 0
        val paddingRight = 0
        val paddingBottom = 0
        val w: Float = width.toFloat()
        val h: Float = height.toFloat()

        // Insetting by half the stroke width keeps the whole stroke inside the view. Example: a
        // 100x100 view with padding 4 and stroke 6 gives bounds of 7..93 on both axes.
        mPieBounds.left = paddingLeft + strokePadding + strokeWidth / 2f
        mPieBounds.right = w - paddingRight - strokePadding - strokeWidth / 2f
        mPieBounds.top = paddingTop + strokePadding + strokeWidth / 2f
        mPieBounds.bottom = h - paddingBottom - strokePadding - strokeWidth / 2f
    }
}
