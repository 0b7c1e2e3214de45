/*
 * Drives a countdown overlay inside the given root view. The container, a ring timer and a message
 * are each looked up by ID on first access, cached by lazy, and throw if the ID is absent.
 * showProgress updates the ring, sets the message and then shows the container.
 */
package ru.pelraro.channel.presentationlayer.widgets.holders

import android.view.View
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.RingTimeWidget
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

public class AdvertiseCountdownHolder(rootView: View) {

    public val rootView: View = rootView

    protected val container: View by lazy {
        rootView.container
    }

    /**
     * The timer and the message are searched inside the container, not the whole root, so the
     * container is resolved first.
     */
    protected val timer: RingTimeWidget by lazy {
        container.timer
    }

    protected val message: TextView by lazy {
        container.message
    }

    public fun showProgress(progress: Float, progressText: String, textResId: Int) {
        timer.onValueChanged(progress, progressText)
        message.setText(textResId)
        setContainerVisible(true)
    }

    public fun setVisible(visible: Boolean) {
        container.setVisible(visible)
    }

    // Extensions
    private inline fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

    // IDs
    private inline val View.container: View get() = findViewById<View>(ViewIds.player_timer_container)!!
    private inline val View.timer: RingTimeWidget get() = findViewById<RingTimeWidget>(ViewIds.player_timer_timer)!!
    private inline val View.message: TextView get() = findViewById<TextView>(ViewIds.player_timer_message)!!

    /**
     * This has the same effect as setVisible. Neither method changes the ring or the message, so
     * hiding and re-showing keeps the last progress.
     */
    public fun setContainerVisible(visible: Boolean) {
        container.setVisible(visible)
    }
}
