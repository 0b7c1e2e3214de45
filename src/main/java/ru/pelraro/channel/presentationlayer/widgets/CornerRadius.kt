package ru.pelraro.channel.presentationlayer.widgets

import android.view.View
import ru.pelraro.channel.presentationlayer.widgets.outline.clipRadius

/**
 * Rounded corners, by the outline: the name some views and holders use for OutlineClipper.
 */
object CornerRadius {
    val OutlineClipper = ru.pelraro.channel.presentationlayer.widgets.outline.OutlineClipper

    fun clipRadius(view: View, radius: Float) = view.clipRadius(radius)
}
