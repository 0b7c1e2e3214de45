/*
 * Tiles the canvas with copies of `text` in a near-white, anti-aliased paint whose size is half
 * the canvas height (a 100px-tall canvas gives 50px text). Blank text draws nothing, and the one
 * Rect is reused on every call to measure the text.
 */
package ru.pelraro.channel.presentationlayer.widgets.misc

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

class TextWatermark {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#fefefe")
    }
    private val textBounds = Rect()

    var text = ""

    fun drawWatermark(canvas: Canvas) {
        if (text.isBlank()) {
            return
        }
        paint.textSize = canvas.height / 2f
        paint.getTextBounds(text, 0, text.length, textBounds)
        val sw = 1f
        // Columns step by the text width plus 20px and rows by its height plus 8px, until either
        // step passes the canvas edge.
        val dx = textBounds.width() + 20f
        val dy = textBounds.height() + 8f
        var y = 0f
        while (y < canvas.height) {
            var x = 0f
            while (x < canvas.width) {
                canvas.drawText(text, x, y + sw * textBounds.height(), paint)
                x += dx
            }
            y += dy
        }
    }

}
