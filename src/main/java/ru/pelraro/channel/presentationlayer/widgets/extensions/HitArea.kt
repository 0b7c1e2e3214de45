package ru.pelraro.channel.presentationlayer.widgets.extensions

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * Widens the view's touch area by delta pixels on each side, through a TouchDelegate on its
 * parent, once the parent has laid it out. A parent holds one delegate, so the last call wins.
 */
fun View.increaseHitArea(delta: Int) {
    val parentView = parent as? View ?: return
    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        rect.inset(-delta, -delta)
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

fun View.expandHitArea(delta: Int) = increaseHitArea(delta)
