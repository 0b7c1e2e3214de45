/*
 * Controls the advertising overlay of a player view: an ad controls block, a call-to-action
 * caption in its own container, a skip banner, and a separate countdown ring with a message. Every
 * view is found by ID on first access, cached by lazy, and throws if the ID is absent. showCta
 * fills in and reveals the controls, and hide conceals them again. showProgress updates and
 * reveals the timer independently of the controls, so the timer and the controls can be visible
 * together or apart.
 */
package ru.pelraro.channel.presentationlayer.widgets.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.ViewIds
import ru.pelraro.channel.presentationlayer.widgets.RingTimeWidget
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

public class AdvertiseTimerHolder(rootView: View) {

    public val rootView: View = rootView

    private val container: View by lazy {
        rootView.container
    }

    protected val advertiseControls: View by lazy {
        rootView.advertiseControls
    }

    private val advertisePlaceholder: ViewGroup by lazy {
        rootView.advertisePlaceholder
    }

    protected val skipBanner: View by lazy {
        rootView.skipBanner
    }

    protected val cta: TextView by lazy {
        rootView.cta
    }

    protected val ctaContainer : View by lazy {
        rootView.ctaContainer
    }

    protected val timerContainer: View by lazy {
        rootView.timerContainer
    }

    /**
     * The ring and message are searched inside the timer container using the same IDs as the
     * countdown holder. Only the copies under advertise_timer_container are affected.
     */
    protected val timer: RingTimeWidget by lazy {
        timerContainer.timer
    }

    protected val timerMessage: TextView by lazy {
        timerContainer.message
    }

    public fun showProgress(progress: Float, progressText: String, textResId: Int) {
        timer.onValueChanged(progress, progressText)
        timerMessage.setText(textResId)
        setTimerVisible(true)
    }

    public fun setTimerVisible(visible: Boolean) {
        return timerContainer.setVisible(visible)
    }

    /**
     * The CTA container and the skip banner are hidden as well as the controls block. Timer
     * visibility is left unchanged, so a running countdown stays on screen.
     */
    public fun hide() {
        ctaContainer.setVisible(false)
        skipBanner.setVisible(false)
        setAdvertiseControlsVisible(false)
    }

    /**
     * The caption is always set, but its container is shown only for non-blank text. For example,
     * null text gets the Visit caption yet stays hidden, because null counts as blank.
     */
    public fun showCta(text: String?, isSkipBannerVisible: Boolean) {
        cta.text = text.localizeCta()
        ctaContainer.setVisible(!text.isNullOrBlank())
        skipBanner.setVisible(isSkipBannerVisible)
        setAdvertiseControlsVisible(true)
    }

    public fun setAdvertiseControlsVisible(visible: Boolean) {
        advertiseControls.setVisible(visible)
    }

    // A missing caption falls back to the "Visit" caption.
    protected fun String?.localizeCta(): String {
        // Matching is exact and case-sensitive. "Install" maps to a string resource, while
        // "install" or "Download" is shown verbatim.
        return when (this) {
            "Install" -> rootView.context.getString(StringResources.caption_advertise_cta_install)
            "Visit", null -> rootView.context.getString(StringResources.caption_advertise_cta_visit)
            else -> this
        }
    }

    // Extensions

    private inline fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

    // IDs

    private inline val View.container: View get() = findViewById<View>(ViewIds.advertise)!!
    private inline val View.advertiseControls: View get() = findViewById<View>(ViewIds.advertise_controls)!!
    private inline val View.advertisePlaceholder: ViewGroup get() = findViewById<ViewGroup>(ViewIds.advertise_placeholder)!!
    private inline val View.skipBanner: View get() = findViewById<View>(ViewIds.skip_banner)!!
    private inline val View.cta: TextView get() = findViewById<TextView>(ViewIds.cta)!!
    private inline val View.ctaContainer: View get() = findViewById<View>(ViewIds.cta_container)!!
    private inline val View.timerContainer: View get() = findViewById<View>(ViewIds.advertise_timer_container)!!
    private inline val View.timer: RingTimeWidget get() = findViewById<RingTimeWidget>(ViewIds.player_timer_timer)!!
    private inline val View.message: TextView get() = findViewById<TextView>(ViewIds.player_timer_message)!!
}
