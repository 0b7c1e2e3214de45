/*
 * A FrameLayout that keeps a three-way selection state, read from the AdvancedToggleButton styled
 * attributes during construction, and exposes it as an extra drawable state so that a state-list
 * background can style checked and unchecked items. DEFAULT adds no state.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import ru.pelraro.channel.presentationlayer.AttrIds
import ru.pelraro.channel.presentationlayer.StyleableIds
import ru.pelraro.channel.presentationlayer.widgets.rate.AdvancedCheckable.SelectionState

open class CheckableFrameLayout constructor(
        context: Context,
        attrs: AttributeSet? = null) : FrameLayout(context, attrs), AdvancedCheckable {

    /**
     * Single-entry arrays passed to mergeDrawableStates, so each fits in the one slot reserved in
     * onCreateDrawableState.
     */
    private val selectedStateDrawable = intArrayOf(AttrIds.selection_state)
    private val deselectedStateDrawable = intArrayOf(AttrIds.deselect_state)

    protected var mSelectionState: SelectionState? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AdvancedToggleButton)

        // When the checked_state attribute is absent, the value 0 is passed to fromInt.
        mSelectionState = SelectionState.fromInt(typedArray.getInt(StyleableIds.AdvancedToggleButton_checked_state, 0))

        typedArray.recycle()
    }

    /**
     * Throws if the state is still null.
     */
    open fun getSelectionState(): SelectionState = mSelectionState!!

    override fun setSelectionState(selectionState: SelectionState) {
        mSelectionState = selectionState
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val extra = 1
        // One extra slot is reserved so the merged selection entry has room at the end of the
        // array the super call returns.
        val drawableState = super.onCreateDrawableState(extraSpace + extra)
        // The View constructor asks for the drawable state of a stateful background before this
        // class's fields are set, so the state is read from the field, which may still be null.
        when (mSelectionState) {
            SelectionState.CHECKED -> View.mergeDrawableStates(drawableState, selectedStateDrawable)
            SelectionState.UNCHECKED -> View.mergeDrawableStates(drawableState, deselectedStateDrawable)
            else -> {}
        }
        return drawableState
    }
}
