/*
 * Dims the layout to 30% opacity when its selection state is UNCHECKED and restores full opacity
 * for CHECKED and DEFAULT, after the parent class has stored the state.
 */
package ru.pelraro.channel.presentationlayer.widgets.rate

import android.content.Context
import android.util.AttributeSet
import ru.pelraro.channel.presentationlayer.widgets.rate.AdvancedCheckable.SelectionState

open class AlphaCheckableFrameLayout constructor(
        context: Context,
        attrs: AttributeSet? = null) : CheckableFrameLayout(context, attrs) {

    override fun setSelectionState(selectionState: SelectionState) {
        super.setSelectionState(selectionState)
        when (selectionState) {
            SelectionState.CHECKED -> alpha = 1f
            SelectionState.UNCHECKED -> alpha = 0.3f
            SelectionState.DEFAULT -> alpha = 1f
        }
    }

    companion object
}
