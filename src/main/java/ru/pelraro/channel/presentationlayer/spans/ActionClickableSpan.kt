package ru.pelraro.channel.presentationlayer.spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Runs action when the spanned text is tapped. The text stays underlined and keeps the colour
 * that other spans give it, instead of the theme's link colour.
 */
class ActionClickableSpan(private val action: () -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) = action()

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
}
