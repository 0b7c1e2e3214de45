/*
 * Maps a radio group of three rating buttons to RateState values. Selection events from the group
 * are translated by view id and passed to rateChangesListener, while setSelected drives the group
 * from a RateState. The group's listener is attached only in onFinishInflate, so events arrive
 * only after inflation.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import ru.pelraro.channel.presentationlayer.ViewIds

open class RateWidget constructor(
        context: Context,
        attrs: AttributeSet? = null) : FrameLayout(context, attrs),
        AdvancedRadioGroupWidget.CheckedChangeListener {

    val rateGroup by lazy { findViewById<AdvancedRadioGroupWidget>(ViewIds.rate_group)!! }

    var rateChangesListener: (RateState) -> Unit = { }

    override fun onFinishInflate() {
        super.onFinishInflate()
        rateGroup.checkedChangeListener = this
    }

    override fun onItemSelected(newToggledButton: Int) {
        // Ids other than the three rating buttons yield DEFAULT.
        val state = when (newToggledButton) {
            ViewIds.rating_dislike -> RateState.DISLIKE
            ViewIds.rating_norm -> RateState.NORM
            ViewIds.rating_like -> RateState.LIKE
            else -> RateState.DEFAULT
        }
        notifyRateChanged(state)
    }

    public open fun setSelected(rateState: RateState) {
        val viewId = when (rateState) {
            RateState.DISLIKE -> ViewIds.rating_dislike
            RateState.NORM -> ViewIds.rating_norm
            RateState.LIKE -> ViewIds.rating_like
            // DEFAULT has no button, so the group is cleared and the method returns before the
            // lookup below.
            RateState.DEFAULT -> {
                rateGroup.clearSelection()
                return
            }
        }
        rateGroup.setSelected(rateGroup.findViewById<View>(viewId)!!)
    }

    /**
     * Clearing the group reports DEFAULT through the same path as a user pick.
     */
    override fun onCleared() {
        notifyRateChanged(RateState.DEFAULT)
    }

    enum class RateState {
        DISLIKE,
        NORM,
        LIKE,
        DEFAULT
    }

    open fun notifyRateChanged(rateState: RateState) {
        rateChangesListener.invoke(rateState)
    }
}
