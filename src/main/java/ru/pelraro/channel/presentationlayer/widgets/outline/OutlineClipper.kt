/*
 * Sets a rounded-rect outline provider on a view and turns on clipToOutline. The top and bottom
 * variants stretch the rectangle by radius past the opposite edge, so only two corners show
 * rounded, and OutlineClipper forwards to these extensions.
 */
package ru.pelraro.channel.presentationlayer.widgets.outline

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

fun View.clipBottomRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            with(outline) {
                // The rect starts radius pixels above the view, so its top corners fall outside
                // the view and only the bottom corners appear rounded.
                setRoundRect(0, -radius.toInt(), view.width, view.height, radius)
            }
        }
    }
    clipToOutline = true
}

fun View.clipTopRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius)
        }
    }
    clipToOutline = true
}

fun View.clipRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}

fun View.clipCircle() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The corner radius is half the width, so a 100 by 100 view clips to a circle.
            outline.setRoundRect(0, 0, view.width, view.height, (view.width / 2).toFloat())
        }
    }
    clipToOutline = true
}

/**
 * The object form of the clips above, as the views and holders call them.
 */
object OutlineClipper {
    fun clipRadius(view: View, radius: Float) = view.clipRadius(radius)

    fun clipTopRadius(view: View, radius: Float) = view.clipTopRadius(radius)

    fun clipBottomRadius(view: View, radius: Float) = view.clipBottomRadius(radius)

    fun clipCircle(view: View) = view.clipCircle()
}
