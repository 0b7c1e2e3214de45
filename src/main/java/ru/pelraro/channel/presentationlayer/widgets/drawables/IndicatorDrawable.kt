/*
 * Strokes part of a rounded-rectangle outline, with the drawn length set by the clamped progress.
 * Each draw rebuilds the full outline, measures it and copies out the leading share, so changes to
 * bounds or progress need no other update.
 */
package ru.pelraro.channel.presentationlayer.widgets.drawables

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded border of borderWidth around the bounds, drawn clockwise from the top-left corner
 * over the share that setProgress gives (0 to 100, clamped): a progress ring around an image.
 */
class IndicatorDrawable(
        private val cornerRadius: Float,
        private val borderWidth: Float
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        color = Color.WHITE
    }
    private val border = Path()
    private val drawn = Path()
    private var progress = 0

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidateSelf()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // Progress 0 or empty bounds draws nothing, so the path is not built.
        if (progress == 0 || bounds.isEmpty) return
        // The stroke is centred on the path, so insetting by half the width keeps it inside the
        // bounds: borderWidth 4 on 100x100 bounds gives a rect from 2 to 98.
        val half = borderWidth / 2
        val rect = RectF(bounds).apply { inset(half, half) }
        border.reset()
        border.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // forceClosed true measures the closing side too, so progress 100 reaches all the way
        // round.
        val measure = PathMeasure(border, true)
        drawn.reset()
        // With an outline 400 long, progress 25 copies 0 to 100. startWithMoveTo true starts the
        // copy as a new contour at the top-left.
        measure.getSegment(0f, measure.length * progress / 100f, drawn, true)
        canvas.drawPath(drawn, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent, because the stroke leaves the inside of the bounds transparent.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
