/*
 * Renders the wrapped drawable once into a bitmap tile on every bounds change, then fills the
 * bounds with a repeating shader of that tile. draw only paints a rect, so the tile keeps its size
 * until the next bounds change.
 */
package ru.pelraro.channel.presentationlayer.widgets.drawables

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Tiles drawable over the bounds (a shimmer skeleton). With colCount > 0 the tile is scaled so
 * that colCount tiles span the width, keeping the tile's aspect; otherwise it keeps its own size.
 */
class PatternDrawable(
        private val drawable: Drawable,
        private val tileX: Shader.TileMode,
        private val tileY: Shader.TileMode = tileX,
        private val colCount: Int = -1
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // A drawable with no intrinsic size (a plain colour, for instance) takes the bounds' size,
        // so one tile covers the whole bounds.
        val ownWidth = drawable.intrinsicWidth.takeIf { it > 0 } ?: bounds.width()
        val ownHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: bounds.height()
        // With no size from either source there is nothing to tile; clearing the shader makes draw
        // paint nothing.
        if (ownWidth <= 0 || ownHeight <= 0) {
            paint.shader = null
            return
        }
        // A 40x20 drawable in bounds 300 wide with colCount 4 gives tileWidth 300/4 = 75 and
        // tileHeight 20*75/40 = 37, using integer division. Bounds narrower than colCount give a
        // width of 0, which maxOf raises to 1.
        val tileWidth = if (colCount > 0 && bounds.width() > 0) bounds.width() / colCount else ownWidth
        val tileHeight = maxOf(1, ownHeight * tileWidth / ownWidth)
        val tile = Bitmap.createBitmap(maxOf(1, tileWidth), tileHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, tile.width, tile.height)
        drawable.draw(Canvas(tile))
        paint.shader = BitmapShader(tile, tileX, tileY)
    }

    override fun draw(canvas: Canvas) {
        if (paint.shader == null) return
        val saved = canvas.save()
        // The shader is anchored at the canvas origin, so translating makes the pattern start at
        // the bounds' top-left.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), paint)
        canvas.restoreToCount(saved)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
