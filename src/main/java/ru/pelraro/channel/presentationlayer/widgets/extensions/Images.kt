package ru.pelraro.channel.presentationlayer.widgets.extensions

import android.view.View
import ru.pelraro.channel.objects.Images
import ru.pelraro.channel.objects.getImageAt

/**
 * Picks the image url that fits the view's width and hands it to block. Before the first layout
 * the width is unknown, so the pick waits for it; a view laid out with no width takes the
 * screen's. Nothing is handed on when the images hold no url.
 */
fun View.withImageUrl(images: Images?, block: (String) -> Unit) {
    if (width > 0) {
        images.getImageAt(width)?.let(block)
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            v.removeOnLayoutChangeListener(this)
            val px = if (v.width > 0) v.width else v.resources.displayMetrics.widthPixels
            images.getImageAt(px)?.let(block)
        }
    })
    requestLayout()
}

fun View.bindImage(images: Images?, block: (String) -> Unit) = withImageUrl(images, block)

fun View.loadImageAsync(images: Images?, block: (String) -> Unit) = withImageUrl(images, block)

fun withUrl(view: View, images: Images?, block: (String) -> Unit) = view.withImageUrl(images, block)

fun resolveImageUrl(view: View, images: Images?, block: (String) -> Unit) = view.withImageUrl(images, block)

fun loadPoster(view: View, images: Images?, onSuccess: (String) -> Unit) = view.withImageUrl(images, onSuccess)
