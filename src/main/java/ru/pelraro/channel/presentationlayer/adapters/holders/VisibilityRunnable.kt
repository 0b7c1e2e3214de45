/*
 * Scrolls the given RecyclerView to its first position once it is laid out, as a Runnable that can
 * be posted to that view.
 */
package ru.pelraro.channel.presentationlayer.adapters.holders

import androidx.recyclerview.widget.RecyclerView
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

internal class VisibilityRunnable(private val view: RecyclerView) : Runnable {
    override fun run() {
        ViewUtils.scrollToPositionWhenLaidOut(view, 0)
    }
}
