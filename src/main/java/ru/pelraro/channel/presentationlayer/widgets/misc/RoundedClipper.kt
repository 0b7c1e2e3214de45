package ru.pelraro.channel.presentationlayer.widgets.misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import ru.pelraro.channel.presentationlayer.StyleableIds

class RoundedClipper() {

    private var radius: Float = 0f

    private val clipPath: Path = Path()

    fun readAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.FrameWidget, 0, 0)
        try {
            // Falls back to the current radius when the attribute is absent.
            radius = typedArray.getDimension(StyleableIds.FrameWidget_radius, radius)
        } catch (e: Throwable) {
            // keep the current radius when the attribute cannot be read
        }
        typedArray.recycle()
    }

    /**
     * Clip the canvas.
     */
    fun clip(canvas: Canvas) {
        // With a zero or negative radius nothing is clipped, so the path is ignored.
        if (radius > 0)
            canvas.clipPath(clipPath)

    }

    /**
     * Rebuild the clipPath for the current size
     */
    fun updatePath(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        // With radius zero the path is left unchanged. clip skips it anyway.
        if (radius == 0f) return // If we dont have a radius to clip shortcut the call

        clipPath.reset()

        // The path is in view-local coordinates. It must be rebuilt on every size change before
        // clip is used.
        clipPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CW)
        clipPath.close()
    }

    companion object

}
