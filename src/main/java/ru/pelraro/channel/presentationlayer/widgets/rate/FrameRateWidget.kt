/*
 * Rating row of three checkable images mapped to LIKE, DISLIKE and NORM. A click does not change
 * the images; it only reports a state to the registered listeners, DEFAULT if the clicked image
 * was already checked. The images change only when setState is called: it checks the matching
 * image and hides the others, or shows all of them unchecked for DEFAULT.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.transition.TransitionManager
import java.util.Collections
import java.util.WeakHashMap
import ru.pelraro.channel.presentationlayer.R
import ru.pelraro.channel.presentationlayer.adapters.holders.LazyFactory
import ru.pelraro.channel.presentationlayer.widgets.CheckableImageView
import ru.pelraro.channel.presentationlayer.widgets.ViewUtils

class FrameRateWidget(context: Context, attrs: AttributeSet?) : LinearLayoutCompat(context, attrs) {

    interface RateListener {
        fun onRateSelected(state: RateWidget.RateState)
    }

    /**
     * Built on first access, and each `!!` throws if a child id is missing, so the first read must
     * come after the children are inflated, as in onFinishInflate.
     */
    private val itemsLazy = LazyFactory.createLazy {
        mapOf(
            findViewById<CheckableImageView>(R.id.rating_like)!! to RateWidget.RateState.LIKE,
            findViewById<CheckableImageView>(R.id.rating_dislike)!! to RateWidget.RateState.DISLIKE,
            findViewById<CheckableImageView>(R.id.rating_norm)!! to RateWidget.RateState.NORM
        )
    }

    protected val items: Map<CheckableImageView, RateWidget.RateState>
        get() = itemsLazy.value

    /**
     * Backed by a WeakHashMap, so the set does not keep listeners alive; a listener with no other
     * reference can be collected and stop getting calls.
     */
    protected val listeners = Collections.newSetFromMap(WeakHashMap<RateListener, Boolean>())

    protected val clickHandler = ClickHandler()

    inner class ClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            if ((v as? Checkable)?.isChecked == true) {
                listeners.forEach {
                    it.onRateSelected(RateWidget.RateState.DEFAULT)
                }
            } else {
                // A clicked view that is not in items reports nothing.
                items[v]?.let { state ->
                    listeners.forEach {
                        it.onRateSelected(state)
                    }
                }
            }
        }
    }

    protected var mState = RateWidget.RateState.DEFAULT

    fun addListener(listener: RateListener) : Boolean {
        // Returns false when the listener is already registered.
        return listeners.add(listener)
    }

    fun removeListener(listener: RateListener) : Boolean {
        return listeners.remove(listener)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        items.forEach { (view, _) ->
            view.setOnClickListener(clickHandler)
        }
    }

    fun setState(state: RateWidget.RateState) {
        mState = state
        // For DEFAULT no item matches, so every image is unchecked but visible; for NORM,
        // rating_norm is checked and the like and dislike images are hidden.
        val neutral = state == RateWidget.RateState.DEFAULT
        for ((view, currentState) in items) {
            val checked = currentState == state
            view.isChecked = checked
            ViewUtils.setVisible(view, neutral || checked)
        }
        TransitionManager.beginDelayedTransition(this)
    }

    private companion object
}
