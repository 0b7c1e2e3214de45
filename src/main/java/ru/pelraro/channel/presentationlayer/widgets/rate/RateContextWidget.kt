/*
 * Extends the rate widget with a subtitle that follows the rating, rewritten from a per-state
 * string resource both for user picks, through notifyRateChanged, and for programmatic selection,
 * through setSelected.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ru.pelraro.channel.presentationlayer.StringResources
import ru.pelraro.channel.presentationlayer.ViewIds

class RateContextWidget constructor(
        context: Context,
        attrs: AttributeSet? = null) : RateWidget(context, attrs) {

    /**
     * Looked up on first use, so it must be read after inflation, and a missing subtitle view
     * throws.
     */
    val subtitle by lazy { findViewById<TextView>(ViewIds.subtitle)!! }

    override fun notifyRateChanged(rateState: RateState) {
        super.notifyRateChanged(rateState)
        updateSubtitle(rateState)
    }

    fun updateSubtitle(rate: RateState) {
        val text = when (rate) {
            RateState.DISLIKE -> resources.getString(StringResources.rate_subtitle_dislike)
            RateState.NORM -> resources.getString(StringResources.rate_subtitle_norm)
            RateState.LIKE -> resources.getString(StringResources.rate_subtitle_like)
            RateState.DEFAULT -> resources.getString(StringResources.rate_subtitle_default)
        }
        subtitle.text = text
    }

    override fun setSelected(rateState: RateState) {
        // The subtitle is updated before the group selection changes.
        updateSubtitle(rateState)
        super.setSelected(rateState)
    }
}
